/*
 * Tests the client side of exhaustion: values set or recovered on the server reach the client
 * cache, the HUD layer draws a stage icon placed by the anchor and offset settings and shifted
 * down once exhaustion is high, optional text sits beside the icon, and the config screen lists
 * both client and server settings. frameAt and icon build the actual and expected draw lists that
 * the HUD test compares. Players and ticking come from ModTestBase helpers.
 */
package com.bratedex.ffexhaustion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratedex.ffexhaustion.api.ExhaustionAPI;
import com.bratedex.ffexhaustion.api.client.ClientExhaustionAPI;
import com.bratedex.ffexhaustion.config.ClientConfig;
import com.bratedex.ffutilities.api.hud.HudAnchorHorizontal;
import com.bratedex.ffutilities.api.hud.HudAnchorVertical;
import com.bratedex.ffutilities.api.hud.HudTextRelativePosition;
import com.bratedex.ffutilities.api.hud.HudTextStyle;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.Drawn;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

class ClientSideTest extends ModTestBase {

    /** Puts the server player at this value (synced to the client) and draws one HUD frame. */
    private List<Drawn> frameAt(ServerPlayer p, float exhaustion) {
        // The server player is also made the client player, so the render sees the same object and
        // its game mode (the creative check below relies on this).
        Minecraft.getInstance().player = p;
        // false leaves the recovery delay alone; the change is synced, so the HUD reads the new
        // value from the client cache.
        ExhaustionAPI.setExhaustion(p, exhaustion, false);
        // A fresh GuiGraphics per frame, so the returned list holds only this frame's draws.
        GuiGraphics graphics = new GuiGraphics();
        Minecraft.getInstance().gui.render(graphics, DeltaTracker.ZERO);
        return graphics.drawn;
    }

    private static Drawn icon(int stage, int x, int y) {
        // Icons are recorded with colour -1 and no shadow; only the stage number in the texture
        // path and the position vary.
        return new Drawn("ffexhaustion:textures/gui/exhaustion_" + stage + ".png", x, y, -1, false);
    }

    @Test
    void recoveryOnTheServerReachesTheClientCache() {
        ServerPlayer p = at(0.5f);
        ExhaustionAPI.setRecoveryDelayTicks(p, 0);
        tick(p, 1);
        // With the delay at zero, recovery runs in the first tick: 0.5 - 0.005 = 0.495, matched
        // exactly in the cache. isAtLeast is inclusive, so 0.495 passes and 0.5 does not.
        assertEquals(0.495f, ClientExhaustionAPI.getExhaustion(), 0.0f);
        assertTrue(ClientExhaustionAPI.isAtLeast(0.495f));
        assertFalse(ClientExhaustionAPI.isAtLeast(0.5f));
    }

    @Test
    void hudLayerDrawsTheStageIconAtTheAnchorAndShakesWhenHigh() {
        List<ResourceLocation> layers = Minecraft.getInstance().gui.ids();
        // The exhaustion layer must sit directly after the vanilla hotbar layer.
        assertEquals(ResourceLocation.fromNamespaceAndPath("ffexhaustion", "exhaustion"),
                layers.get(layers.indexOf(ResourceLocation.parse("minecraft:hotbar")) + 1));
        // 310 = 205 + 105, where 205 is the left edge of a 16 px icon centred in 427 px, and 200 =
        // 240 - 16 - 24.
        ServerPlayer p = player();
        // Bottom-middle of 427 x 240 with offset (105, -24).
        assertEquals(List.of(icon(0, 310, 200)), frameAt(p, 0.0f));
        // The stage rises at 0.25, 0.5, 0.75 and 0.9; 0.99 already shows stage 5.
        assertEquals(List.of(icon(1, 310, 200)), frameAt(p, 0.25f));
        assertEquals(List.of(icon(2, 310, 200)), frameAt(p, 0.5f));
        // From the 0.75 shake threshold, game time 0 shifts by (0, round(1.5)).
        assertEquals(List.of(icon(3, 310, 202)), frameAt(p, 0.75f));
        assertEquals(List.of(icon(4, 310, 202)), frameAt(p, 0.9f));
        assertEquals(List.of(icon(5, 310, 202)), frameAt(p, 0.99f));
        // 1.0 stays on stage 5, the highest texture.
        assertEquals(List.of(icon(5, 310, 202)), frameAt(p, 1.0f));

        ClientConfig.ICON_HORIZONTAL_ANCHOR.set(HudAnchorHorizontal.RIGHT);
        ClientConfig.ICON_VERTICAL_ANCHOR.set(HudAnchorVertical.TOP);
        ClientConfig.ICON_OFFSET_X.set(-4);
        ClientConfig.ICON_OFFSET_Y.set(6);
        // From the right edge: 427 - 16 - 4 = 407. From the top: 6. At 0.1 the icon is stage 0 and
        // below the shake threshold, so it is not shifted.
        assertEquals(List.of(icon(0, 427 - 16 - 4, 6)), frameAt(p, 0.1f));

        // A hidden GUI draws nothing. The flag is reset before the creative check, so each case is
        // tested alone.
        Minecraft.getInstance().options.hideGui = true;
        assertEquals(List.of(), frameAt(p, 0.1f));
        Minecraft.getInstance().options.hideGui = false;
        p.setCreative(true);
        assertEquals(List.of(), frameAt(p, 0.1f));
        // With no client player the layer draws nothing, and the render must not fail.
        Minecraft.getInstance().player = null;
        GuiGraphics graphics = new GuiGraphics();
        Minecraft.getInstance().gui.render(graphics, DeltaTracker.ZERO);
        assertEquals(List.of(), graphics.drawn);
    }

    @Test
    void hudTextShowsTwoDecimalsBesideTheUnshakenIcon() {
        // Text is off by default, as the config screen test shows.
        ClientConfig.TEXT_ENABLED.set(true);
        // 0.456 rounds to "0.46"; 306 = 310 + (16 - 24) / 2 and 218 = 200 + 16 + 2.
        ServerPlayer p = player();
        // "0.46" is 24 px wide: centred under the 16 px icon, 2 px below it.
        assertEquals(List.of(icon(1, 310, 200), new Drawn("0.46", 306, 218, 0xFFFFFF, false)), frameAt(p, 0.456f));

        ClientConfig.TEXT_POSITION.set(HudTextRelativePosition.RIGHT);
        ClientConfig.TEXT_STYLE.set(HudTextStyle.SHADOW);
        // At 0.8 the icon is stage 3 and shaken to y 202. The text goes right of the icon at x 328
        // = 310 + 16 + 2, and its y follows the unshaken icon at 200.
        assertEquals(List.of(icon(3, 310, 202), new Drawn("0.80", 328, 203, 0xFFFFFF, true)), frameAt(p, 0.8f));
    }

    @Test
    void configScreenFromTheContainerListsClientAndServerSettings() {
        // The screen comes through the IConfigScreenFactory extension registered on the mod
        // container. Its entries are read as "SIDE path = value" with default values.
        ModContainer mod = ModLoader.load().get(FFExhaustion.MODID);
        ConfigurationScreen screen = (ConfigurationScreen) mod.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow().createScreen(mod, null);
        assertTrue(screen.getEntries().contains("CLIENT hud_text.enabled = false"));
        assertTrue(screen.getEntries().contains("CLIENT hud_icon.stages.stage4Max = 0.99"));
        assertTrue(screen.getEntries().contains("SERVER gain.sprinting.increasePerTick = 0.002"));
        assertTrue(screen.getEntries().contains("SERVER compat.better_combat.suppressVanillaAttackTax = true"));
    }
}
