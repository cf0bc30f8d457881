// Stand-in for the Minecraft client: the local player and level, options, font, window and the
// HUD layers. No renderer: see GuiGraphics.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Player player;
    public Level level;
    public final Options options = new Options();
    public final Font font = new Font();
    /**
     * Only the hotbar layer, unlike Minecraft's full vanilla HUD.
     */
    public final LayeredDraw gui = new LayeredDraw().add(VanillaGuiLayers.HOTBAR, (graphics, delta) -> {});
    private final Window window = new Window();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }
}
