// Stand-in for Minecraft's GuiGraphics. No renderer: each draw call is recorded, and a texture
// must load from the class path under assets/<namespace>/<path>.
package net.minecraft.client.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /** A texture (its id) or a text drawn at x, y. */
    public record Drawn(String what, int x, int y, int color, boolean shadow) {}

    public final List<Drawn> drawn = new ArrayList<>();

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream(path)) {
            // Throws on a missing texture, where Minecraft draws its missing-texture pattern.
            if (in == null || ImageIO.read(in) == null) throw new IllegalStateException("Missing texture " + texture);
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable texture " + texture, e);
        }
        drawn.add(new Drawn(texture.toString(), x, y, -1, false));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(new Drawn(text, x, y, color, dropShadow));
        return x + font.width(text);
    }
}
