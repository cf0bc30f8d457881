// Replacement for the ffutilities library mod: the side of an icon that its text sits on.
package com.bratedex.ffutilities.api.hud;

public enum HudTextRelativePosition { ABOVE, BELOW, LEFT, RIGHT }
