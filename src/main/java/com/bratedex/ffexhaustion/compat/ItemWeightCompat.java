/*
 * Turns the player's FFItemWeight encumbrance into a multiplier for exhaustion gain.
 * getGainMultiplier checks the config switch and mod presence, then resolves the ItemWeightAPI
 * query methods once by reflection. It rebuilds the parsed multiplier map only when the config
 * list changes. It then looks up the numeric level first, falls back to the lowercased tier name,
 * and defaults to 1.0. The resolved methods and the parsed map are static state shared by every
 * caller, and the query helpers rely on ensureResolved having run first.
 */
package com.bratedex.ffexhaustion.compat;

import com.bratedex.ffexhaustion.FFExhaustion;
import com.bratedex.ffexhaustion.config.ServerConfig;
import com.bratedex.ffutilities.api.Mods;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

/** Opt-in bridge for FFItemWeight encumbrance gain multipliers. */
public final class ItemWeightCompat {
    public static final String MOD_ID = "ffitemweight";

    private static final boolean LOADED = Mods.isLoaded(MOD_ID);

    private static Method getPlayerEncumbranceLevel;
    private static Method getPlayerEncumbranceName;
    private static boolean resolved;
    private static boolean available;

    /** Parsed multipliers and the hash code of the config list they were built from. */
    private static Map<String, Double> multiplierCache = Map.of();
    /**
     * Holds the hashCode of the list the cache was built from; the map is rebuilt whenever the
     * current list's hash differs.
     */
    private static int listHash = Integer.MIN_VALUE;

    private ItemWeightCompat() {}

    public static boolean isLoaded() {
        return LOADED;
    }

    /** Resolves the FFItemWeight encumbrance level and name queries. Returns whether any query is usable. */
    private static boolean ensureResolved() {
        if (resolved) {
            return available;
        }
        // Set before the LOADED check, so resolution runs at most once and a failed or absent
        // result is cached as well.
        resolved = true;
        if (!LOADED) {
            available = false;
            return false;
        }

        try {
            Class<?> api = Class.forName("com.bratedex.ffitemweight.api.ItemWeightAPI");

            // Each query is looked up on its own, so either method alone is enough; a missing one
            // stays null and its query helper returns null.
            try {
                getPlayerEncumbranceLevel = api.getMethod("getPlayerEncumbranceLevel", Player.class);
            } catch (NoSuchMethodException ignored) {
                getPlayerEncumbranceLevel = null;
            }

            try {
                getPlayerEncumbranceName = api.getMethod("getPlayerEncumbranceName", Player.class);
            } catch (NoSuchMethodException ignored) {
                getPlayerEncumbranceName = null;
            }

            available = getPlayerEncumbranceLevel != null || getPlayerEncumbranceName != null;
            if (available) {
                FFExhaustion.LOGGER.info("FFItemWeight detected — encumbrance gain multipliers available");
            } else {
                FFExhaustion.LOGGER.warn("FFItemWeight present but no encumbrance query methods found");
            }
        } catch (Throwable t) {
            available = false;
            FFExhaustion.LOGGER.warn("FFItemWeight present but API resolve failed: {}", t.toString());
        }

        return available;
    }

    /**
     * @return the configured non-negative gain multiplier for the player's encumbrance tier,
     *         or {@code 1.0f} if FFItemWeight is absent, unavailable, or unconfigured
     */
    public static float getGainMultiplier(Player player) {
        if (!ServerConfig.ITEM_WEIGHT_ENABLED.get()) return 1.0f;
        if (!LOADED) return 1.0f;
        if (player == null) return 1.0f;
        if (!ensureResolved()) return 1.0f;

        ensureMultiplierCache();

        // The level key is its decimal string: level 2 looks up "2", so a config line "2:1.5"
        // yields 1.5f. Negative values clamp to 0. If there is no entry for the level, the name is
        // tried next.
        Integer level = queryEncumbranceLevel(player);
        if (level != null) {
            Double byLevel = multiplierCache.get(Integer.toString(level));
            if (byLevel != null) {
                return (float) Math.max(0, byLevel);
            }
        }

        String name = queryEncumbranceName(player);
        if (name != null && !name.isBlank()) {
            // Keys were lowercased during parsing, so a tier name "Heavy" matches the line
            // "heavy:1.25". A name with no entry returns 1.0 directly.
            Double byName = multiplierCache.get(name.toLowerCase(Locale.ROOT));
            return byName == null ? 1.0f : (float) Math.max(0, byName);
        }

        return 1.0f;
    }

    /** @return the player's numeric encumbrance level, or {@code null} if unavailable */
    public static Integer getEncumbranceLevel(Player player) {
        if (!LOADED || player == null) return null;
        if (!ensureResolved()) return null;
        return queryEncumbranceLevel(player);
    }

    /** @return the player's named encumbrance, or {@code null} if unavailable */
    public static String getEncumbranceName(Player player) {
        if (!LOADED || player == null) return null;
        if (!ensureResolved()) return null;
        return queryEncumbranceName(player);
    }

    private static Integer queryEncumbranceLevel(Player player) {
        if (getPlayerEncumbranceLevel == null) return null;
        try {
            Object result = getPlayerEncumbranceLevel.invoke(null, player);
            if (result instanceof Integer i) return i;
            // Other Number types, such as Long or Double, are truncated through intValue.
            if (result instanceof Number n) return n.intValue();
        } catch (Throwable t) {
            FFExhaustion.LOGGER.debug("FFItemWeight encumbrance level query failed", t);
        }
        return null;
    }

    private static String queryEncumbranceName(Player player) {
        if (getPlayerEncumbranceName == null) return null;
        try {
            Object result = getPlayerEncumbranceName.invoke(null, player);
            return result instanceof String s ? s : null;
        } catch (Throwable t) {
            FFExhaustion.LOGGER.debug("FFItemWeight encumbrance name query failed", t);
        }
        return null;
    }

    /** Rebuilds the level→multiplier map only when the config list's hash code changes, staying live to config reloads. */
    private static void ensureMultiplierCache() {
        List<? extends String> raw = ServerConfig.ITEM_WEIGHT_GAIN_MULTIPLIERS.get();
        int hash = raw.hashCode();
        if (hash == listHash) return;
        // The hash is stored before parsing, so a list whose lines are all rejected still replaces
        // the cache with an empty map. After that, every lookup yields the 1.0 default until the
        // list changes.
        listHash = hash;

        Map<String, Double> map = new HashMap<>();
        for (String line : raw) {
            if (line == null || line.isBlank() || line.trim().startsWith("#")) continue;
            // The split limit of 2 keeps everything after the first colon as the value. For
            // "heavy:1.5:x", the value "1.5:x" fails to parse and the line is skipped with a
            // warning.
            String[] parts = line.split(":", 2);
            if (parts.length != 2) {
                FFExhaustion.LOGGER.warn("FFItemWeight gain multiplier ignored (need level:multiplier): {}", line);
                continue;
            }
            try {
                String key = parts[0].trim().toLowerCase(Locale.ROOT);
                double val = Double.parseDouble(parts[1].trim());
                // When keys repeat, the later line overwrites the earlier one.
                map.put(key, val);
            } catch (NumberFormatException ex) {
                FFExhaustion.LOGGER.warn("FFItemWeight gain multiplier ignored (bad number): {}", line);
            }
        }
        // The finished map is assigned in a single step, so readers see either the old map or the
        // new one.
        multiplierCache = Collections.unmodifiableMap(map);
    }
}
