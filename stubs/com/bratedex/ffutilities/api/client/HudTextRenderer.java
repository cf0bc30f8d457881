// Replacement for the ffutilities library mod: draws HUD text in a style.
package com.bratedex.ffutilities.api.client;

import com.bratedex.ffutilities.api.hud.HudTextStyle;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class HudTextRenderer {
    private HudTextRenderer() {}

    public static void draw(GuiGraphics graphics, Font font, String text, int x, int y, int color, HudTextStyle style) {
        graphics.drawString(font, text, x, y, color, style == HudTextStyle.SHADOW);
    }
}
