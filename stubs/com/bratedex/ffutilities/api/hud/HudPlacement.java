// Replacement for the ffutilities library mod: places a HUD element from an anchor and offset,
// and its text beside it.
package com.bratedex.ffutilities.api.hud;

public final class HudPlacement {
    /** Pixels between an icon and its text. */
    private static final int TEXT_GAP = 2;

    private HudPlacement() {}

    /** @return the element's left edge */
    public static int anchorX(int screenWidth, int size, HudAnchorHorizontal anchor, int offset) {
        return switch (anchor) {
            case LEFT -> offset;
            case MIDDLE -> (screenWidth - size) / 2 + offset;
            case RIGHT -> screenWidth - size + offset;
        };
    }

    /** @return the element's top edge */
    public static int anchorY(int screenHeight, int size, HudAnchorVertical anchor, int offset) {
        return switch (anchor) {
            case TOP -> offset;
            case MIDDLE -> (screenHeight - size) / 2 + offset;
            case BOTTOM -> screenHeight - size + offset;
        };
    }

    /** @return {x, y} of text on the given side of the icon, centred along it */
    public static int[] relativeText(int iconX, int iconY, int iconSize, int textWidth, int textHeight,
                                     HudTextRelativePosition position) {
        int centredX = iconX + (iconSize - textWidth) / 2;
        int centredY = iconY + (iconSize - textHeight) / 2;
        return switch (position) {
            case ABOVE -> new int[]{centredX, iconY - textHeight - TEXT_GAP};
            case BELOW -> new int[]{centredX, iconY + iconSize + TEXT_GAP};
            case LEFT -> new int[]{iconX - textWidth - TEXT_GAP, centredY};
            case RIGHT -> new int[]{iconX + iconSize + TEXT_GAP, centredY};
        };
    }
}
