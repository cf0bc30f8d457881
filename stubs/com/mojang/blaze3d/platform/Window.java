// Stand-in for Mojang's Window: the GUI-scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed at 427 by 240, unlike Minecraft, where the scaled size follows the window size and GUI
     * scale.
     */
    private final int guiScaledWidth = 427;
    private final int guiScaledHeight = 240;

    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
}
