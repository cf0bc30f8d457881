// Replacement for the ffutilities library mod: the style of HUD text.
package com.bratedex.ffutilities.api.hud;

public enum HudTextStyle { NONE, SHADOW }
