package com.bratedex.ffexhaustion.compat;

import com.bratedex.ffexhaustion.FFExhaustion;
import com.bratedex.ffexhaustion.api.ExhaustionAPI;
import com.bratedex.ffexhaustion.config.ServerConfig;
import com.bratedex.ffutilities.api.Mods;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Opt-in bridge for Better Combat combo and missed-swing fatigue. */
public final class BetterCombatCompat {
    public static final String MOD_ID = "bettercombat";

    /** Which tax applies to a hit within a swing. */
    public enum HitTax { PRIMARY, ADDITIONAL, NONE }

    /**
     * Checked once when the class loads; later mod-list changes are not seen.
     */
    private static final boolean LOADED = Mods.isLoaded(MOD_ID);

    private static Method getAttributesMethod;
    private static boolean resolved;
    private static boolean available;

    /** Per-player swing state keyed by UUID. */
    private static final Map<UUID, SwingState> STATE = new ConcurrentHashMap<>();

    private static final class SwingState {
        boolean active;
        int comboCount;
        boolean hitThisSwing;
        int hitsThisSwing;
        boolean missTaxed;
    }

    private BetterCombatCompat() {}

    public static boolean isLoaded() {
        return LOADED;
    }

    /** Reflectively resolves Better Combat's public weapon-registry entry points. Returns whether they are available and caches the result. */
    private static boolean ensureResolved() {
        if (!LOADED) {
            return false;
        }
        if (resolved) {
            return available;
        }
        // Set before the lookup, so a failed resolution is never retried and the warning is logged
        // only once.
        resolved = true;
        try {
            Class<?> registry = Class.forName("net.bettercombat.logic.WeaponRegistry");
            getAttributesMethod = registry.getMethod("getAttributes", ItemStack.class);

            available = true;
            FFExhaustion.LOGGER.info("Better Combat compatibility enabled");
        } catch (Throwable t) {
            available = false;
            FFExhaustion.LOGGER.warn("Better Combat is present but compat hooks failed: {}", t.toString());
        }
        return available;
    }

    /** @return whether {@code stack} is known by Better Combat's weapon registry */
    public static boolean isBetterCombatWeapon(ItemStack stack) {
        if (!ensureResolved() || stack == null || stack.isEmpty()) {
            return false;
        }
        try {
            Object attrs = getAttributesMethod.invoke(null, stack);
            // The registry returns attributes only for items it knows, so non-null means a Better
            // Combat weapon.
            return attrs != null;
        } catch (Throwable t) {
            // Don't spam, but treat as non-weapon if the runtime API shifts.
            return false;
        }
    }

    /** @return whether either hand contains a Better Combat weapon */
    public static boolean isHoldingBetterCombatWeapon(Player player) {
        if (player == null) return false;
        return isBetterCombatWeapon(player.getMainHandItem()) || isBetterCombatWeapon(player.getOffhandItem());
    }

    /**
     * Best-effort combo read from Better Combat's player-attack properties. Returns 0
     * if the accessor is missing or returns a non-integer, failing soft.
     */
    public static int getComboCount(Player player) {
        if (!LOADED || player == null) return 0;
        try {
            // The runtime class is probed first, and a negative count is clamped to 0.
            Method m = player.getClass().getMethod("getComboCount");
            Object result = m.invoke(player);
            // A non-Integer result returns 0 here without trying the interface probe.
            if (result instanceof Integer i) return Math.max(0, i);
            return 0;
        } catch (Throwable ignored) {
            // Fall through to interface probe below.
        }
        try {
            // Reached only if the direct lookup threw. Only interfaces whose name ends with
            // PlayerAttackProperties are tried.
            for (Class<?> iface : player.getClass().getInterfaces()) {
                if (!iface.getName().endsWith("PlayerAttackProperties")) continue;
                Method m = iface.getMethod("getComboCount");
                Object result = m.invoke(player);
                if (result instanceof Integer i) return Math.max(0, i);
            }
        } catch (Throwable ignored) {
            // Soft fallback.
        }
        return 0;
    }

    /**
     * Misses are tracked only for Better Combat weapons, so swings with other items are never
     * miss-taxed.
     */
    public static void beginSwing(ServerPlayer player, int comboCount) {
        if (!ServerConfig.BETTER_COMBAT_ENABLED.get()) return;
        if (ExhaustionAPI.isDisabledFor(player)) return;
        if (!isHoldingBetterCombatWeapon(player)) return;
        // One state object per UUID is reused across swings. Every per-swing field is reset so
        // hits from the previous swing don't count here.
        SwingState state = STATE.computeIfAbsent(player.getUUID(), id -> new SwingState());
        state.active = true;
        state.comboCount = Math.max(0, comboCount);
        state.hitThisSwing = false;
        state.hitsThisSwing = 0;
        state.missTaxed = false;
    }

    public static void endSwing(ServerPlayer player) {
        if (!ServerConfig.BETTER_COMBAT_ENABLED.get()) return;
        if (ExhaustionAPI.isDisabledFor(player)) return;
        SwingState state = STATE.get(player.getUUID());
        // active is cleared below, so a repeated endSwing for the same swing returns here and
        // cannot tax twice.
        if (state == null || !state.active) return;
        state.active = false;
        if (!state.hitThisSwing && !state.missTaxed) {
            state.missTaxed = true;
            float amount = ServerConfig.BETTER_COMBAT_MISS_INCREASE.get().floatValue();
            // A zero or negative configured amount turns the miss tax off.
            if (amount > 0f) {
                ExhaustionAPI.increaseExhaustion(player, amount, true);
            }
        }
    }

    /**
     * Primary gives primary tax. Second+ connecting hit in same swing gives additional tax.
     */
    public static HitTax recordHit(ServerPlayer player) {
        // Works even without beginSwing. Hitting three targets in one swing returns PRIMARY,
        // ADDITIONAL, ADDITIONAL.
        SwingState state = STATE.computeIfAbsent(player.getUUID(), id -> new SwingState());
        state.hitThisSwing = true;
        state.hitsThisSwing++;
        // Marks the swing active, but hitThisSwing is already true, so the following endSwing
        // charges no miss tax.
        state.active = true;
        return state.hitsThisSwing <= 1 ? HitTax.PRIMARY : HitTax.ADDITIONAL;
    }

    /** @return always {@code false}; missed swings are taxed in {@link #endSwing} */
    public static boolean pollMiss(ServerPlayer player) {
        return false;
    }

    public static void clear(ServerPlayer player) {
        // This is the only place entries leave STATE; without it, state for every player UUID seen
        // stays in the map.
        STATE.remove(player.getUUID());
    }
}
