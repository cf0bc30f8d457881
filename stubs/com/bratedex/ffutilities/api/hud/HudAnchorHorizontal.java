// Replacement for the ffutilities library mod: the horizontal screen anchor.
package com.bratedex.ffutilities.api.hud;

public enum HudAnchorHorizontal { LEFT, MIDDLE, RIGHT }
