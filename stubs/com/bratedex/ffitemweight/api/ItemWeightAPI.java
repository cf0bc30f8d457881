// Stand-in for the FFItemWeight mod's API: a player's encumbrance band, set directly (the item
// weights it would be worked out from are not modelled).
package com.bratedex.ffitemweight.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

public final class ItemWeightAPI {
    private static final String[] BANDS = {"Unencumbered", "Light", "Medium", "Heavy", "Overloaded", "Immobile"};
    private static final Map<Player, Integer> LEVELS = new WeakHashMap<>();

    private ItemWeightAPI() {}

    public static void setPlayerEncumbranceLevel(Player player, int level) {
        LEVELS.put(player, level);
    }

    public static Integer getPlayerEncumbranceLevel(Player player) {
        return LEVELS.getOrDefault(player, 0);
    }

    public static String getPlayerEncumbranceName(Player player) {
        return BANDS[Math.max(0, Math.min(BANDS.length - 1, getPlayerEncumbranceLevel(player)))];
    }
}
