// Replacement for the ffutilities library mod: the vertical screen anchor.
package com.bratedex.ffutilities.api.hud;

public enum HudAnchorVertical { TOP, MIDDLE, BOTTOM }
