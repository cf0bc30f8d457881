// Replacement for the ffutilities library mod: asks the loader whether a mod is installed.
package com.bratedex.ffutilities.api;

import net.neoforged.fml.ModList;

public final class Mods {
    private Mods() {}

    public static boolean isLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
