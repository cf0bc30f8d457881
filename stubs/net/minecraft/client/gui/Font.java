// Stand-in for Minecraft's Font: a fixed-width font of 6 pixels a character, 9 a line.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // Every character is 6 wide here, unlike Minecraft's per-glyph widths.
        return text.length() * 6;
    }
}
