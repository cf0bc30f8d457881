package com.bratedex.ffexhaustion.api;

import com.bratedex.ffexhaustion.compat.ItemWeightCompat;
import com.bratedex.ffexhaustion.config.ServerConfig;
import com.bratedex.ffexhaustion.data.ExhaustionData;
import com.bratedex.ffexhaustion.data.ModAttachments;
import com.bratedex.ffexhaustion.effect.ExhaustionStatusApplier;
import com.bratedex.ffexhaustion.network.SyncExhaustionPayload;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Public API for FFExhaustion.
 * <p>
 * All core exhaustion operations are routed through this class. This API
 * provides a public surface for other mods or commands.
 */
public final class ExhaustionAPI {

    private ExhaustionAPI() {}

    /**
     * Returns the player's raw exhaustion value (0.0 to 1.0).
     *
     * @param player the player
     * @return the exhaustion value, or 0.0f if player is null
     */
    public static float getExhaustion(@Nullable Player player) {
        if (player == null) return 0.0f;
        return player.getData(ModAttachments.EXHAUSTION).getValue();
    }

    /**
     * Returns the recovery delay remaining in ticks.
     *
     * @param player the player
     * @return ticks remaining until recovery begins, or 0 if player is null
     */
    public static int getRecoveryDelayTicks(@Nullable Player player) {
        if (player == null) return 0;
        return player.getData(ModAttachments.EXHAUSTION).getRecoveryDelayTicks();
    }

    /**
     * Returns whether exhaustion is currently recovering.
     *
     * @param player the player
     * @return true if the player's exhaustion data reports recovery, false if player is null
     */
    public static boolean isRecovering(@Nullable Player player) {
        if (player == null) return false;
        return player.getData(ModAttachments.EXHAUSTION).isRecovering();
    }

    // ------------------------------------------------------------------
    // Helper methods
    // ------------------------------------------------------------------

    /**
     * Returns true if the player's exhaustion is at zero (fully rested).
     *
     * @param player the player
     * @return true if exhaustion is 0.0
     */
    public static boolean isEmpty(@Nullable Player player) {
        // The read value stays within 0.0 to 1.0 only if the data was written through apply or the
        // clamping setter. A null player counts as empty.
        return getExhaustion(player) <= 0.0f;
    }

    /**
     * Returns true if the player's exhaustion is at 1.0 (fully exhausted).
     *
     * @param player the player
     * @return true if exhaustion is 1.0
     */
    public static boolean isFull(@Nullable Player player) {
        return getExhaustion(player) >= 1.0f;
    }

    /**
     * Returns true if the player's exhaustion is at or above the given threshold.
     *
     * @param player    the player
     * @param threshold threshold value (0.0 to 1.0)
     * @return true if exhaustion >= threshold
     */
    public static boolean isAtLeast(@Nullable Player player, float threshold) {
        return getExhaustion(player) >= threshold;
    }

    /**
     * Returns true if exhaustion is disabled for the given player based on
     * rule flags such as creative mode.
     * <p>
     * Currently checks: {@code disableInCreative}.
     *
     * @param player the player
     * @return true if exhaustion system should be disabled for this player
     */
    public static boolean isDisabledFor(@Nullable Player player) {
        if (player == null) return false;
        // A creative player only counts as disabled when the flag is set.
        return ServerConfig.DISABLE_IN_CREATIVE.get() && player.isCreative();
    }

    // ------------------------------------------------------------------
    // Setters routed through apply()
    // ------------------------------------------------------------------

    /**
     * Sets the player's exhaustion to an absolute value.
     * Public-facing convenience; fires {@link ExhaustionChangeEvent}.
     *
     * @param player        the player
     * @param value         new exhaustion value (clamped to 0.0–1.0)
     * @param triggerDelay  whether to reset the recovery delay timer
     */
    public static void setExhaustion(@Nullable Player player, float value, boolean triggerDelay) {
        apply(player, value, triggerDelay, ExhaustionChangeEvent.Cause.SET, false);
    }

    /**
     * Increases the player's exhaustion by the given amount.
     * <p>
     * Applies the gain multiplier from {@link #getGainMultiplier(Player)}.
     * Use {@link #increaseExhaustionRaw(Player, float)} to bypass modifiers.
     *
     * @param player       the player
     * @param amount       amount to add (non-positive amounts are ignored)
     * @param triggerDelay whether to reset the recovery delay timer
     */
    public static void increaseExhaustion(@Nullable Player player, float amount, boolean triggerDelay) {
        increaseExhaustion(player, amount, triggerDelay, false);
    }

    /**
     * Increases the player's exhaustion by the given amount with optional
     * control over gain multipliers.
     *
     * @param player       the player
     * @param amount       amount to add (non-positive amounts are ignored)
     * @param triggerDelay whether to reset the recovery delay timer
     * @param raw          if true, bypasses gain multipliers
     */
    public static void increaseExhaustion(@Nullable Player player, float amount, boolean triggerDelay, boolean raw) {
        // Non-positive amounts and client-side players are rejected before the multiplier is
        // applied, so a zero multiplier still runs apply with the current value and fires both
        // events.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        if (amount <= 0.0f) return;

        float effectiveAmount = amount;
        if (!raw) {
            effectiveAmount = amount * getGainMultiplier(serverPlayer);
        }

        // The new value is computed from the current value here, and apply clamps it. For example,
        // 0.9 plus 0.3 is stored as 1.0.
        float current = getExhaustion(serverPlayer);
        apply(serverPlayer, current + effectiveAmount, triggerDelay, ExhaustionChangeEvent.Cause.INCREASE, false);
    }

    /**
     * Decreases the player's exhaustion by the given amount.
     * This is the manual removal path (debug, commands, etc.).
     *
     * @param player       the player
     * @param amount       amount to subtract (non-positive amounts are ignored)
     * @param triggerDelay whether to reset the recovery delay timer
     */
    public static void decreaseExhaustion(@Nullable Player player, float amount, boolean triggerDelay) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        if (amount <= 0.0f) return;
        // Subtracting below zero clamps to 0.0. For example, 0.2 minus 0.5 is stored as 0.0.
        float current = getExhaustion(serverPlayer);
        apply(serverPlayer, current - amount, triggerDelay, ExhaustionChangeEvent.Cause.DECREASE, false);
    }

    /**
     * Convenience: increases exhaustion without triggering recovery delay.
     *
     * @param player the player
     * @param amount amount to add
     */
    public static void increaseExhaustionNoDelay(@Nullable Player player, float amount) {
        increaseExhaustion(player, amount, false);
    }

    /**
     * Convenience: decreases exhaustion without triggering recovery delay.
     *
     * @param player the player
     * @param amount amount to subtract
     */
    public static void decreaseExhaustionNoDelay(@Nullable Player player, float amount) {
        decreaseExhaustion(player, amount, false);
    }

    /**
     * Convenience: increases exhaustion bypassing gain multipliers.
     *
     * @param player the player
     * @param amount amount to add
     */
    public static void increaseExhaustionRaw(@Nullable Player player, float amount) {
        increaseExhaustion(player, amount, false, true);
    }

    /**
     * Resets the player's exhaustion to zero and clears the recovery delay.
     * Manual admin/debug reset.
     *
     * @param player the player
     */
    public static void resetExhaustion(@Nullable Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        apply(serverPlayer, 0.0f, false, ExhaustionChangeEvent.Cause.SET, true);
    }

    /**
     * Sets the recovery delay ticks remaining. Use to enforce a delay
     * without changing the exhaustion value.
     *
     * @param player the player
     * @param ticks  ticks to set
     */
    public static void setRecoveryDelayTicks(@Nullable Player player, int ticks) {
        // This bypasses apply: no events fire, no creative check runs, and nothing is synced to
        // the client.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        ExhaustionData data = serverPlayer.getData(ModAttachments.EXHAUSTION);
        data.setRecoveryDelayTicks(ticks);
    }

    // ------------------------------------------------------------------
    // Level-based helpers
    // ------------------------------------------------------------------

    /**
     * Returns the player's effective Minecraft XP level for modifier calculations,
     * clamped between 0 and the configured maximum.
     *
     * @param player the player
     * @return effective level
     */
    public static int getEffectiveLevel(@Nullable Player player) {
        if (player == null) return 0;
        int level = player.experienceLevel;
        int max = ServerConfig.LEVEL_MAX_FOR_MODIFIERS.get();
        // For example, with a max of 30, a level of 45 counts as 30.
        return Math.max(0, Math.min(max, level));
    }

    /**
     * Returns the multiplier applied to exhaustion gain amounts before
     * they are added. Always clamped to at least 0.0f.
     *
     * @param player the player
     * @return gain multiplier (1.0 = no change, 0.5 = half, 0.0 = immune)
     */
    public static float getGainMultiplier(@Nullable Player player) {
        if (player == null) return 1.0f;

        float multiplier = 1.0f;

        // Level-based multiplier
        if (ServerConfig.LEVEL_MODIFIERS_ENABLED.get()) {
            int level = getEffectiveLevel(player);
            // Levels 0 and 1 get no reduction. For example, at level 11 with 0.02 per level, the
            // factor is 1 - 10*0.02 = 0.8. The factor never drops below 0.1, so the level alone
            // can't grant immunity.
            if (level > 1) {
                double perLevel = ServerConfig.LEVEL_GAIN_MULTIPLIER_PER_LEVEL.get();
                multiplier *= (float) Math.max(0.1, 1.0 - ((level - 1) * perLevel));
            }
        }

        // Item weight multiplier
        multiplier *= ItemWeightCompat.getGainMultiplier(player);

        // Only a zero result from the item weight part can make the multiplier 0.0, since the
        // level part has a floor of 0.1.
        return Math.max(0.0f, multiplier);
    }

    /**
     * Returns the effective recovery delay ticks for the given player,
     * applying level-based reduction if {@code levelModifiersEnabled} is true.
     * <p>
     * Higher levels cause a shorter delay.
     *
     * @param player the player
     * @return effective delay ticks before natural recovery begins
     */
    public static int getEffectiveDelayTicks(@Nullable Player player) {
        return getEffectiveDelayTicks(player,
                player != null ? player.getData(ModAttachments.EXHAUSTION) : null);
    }

    /**
     * Returns the effective recovery delay ticks using a supplied data instance,
     * applying level-based reduction if {@code levelModifiersEnabled} is true.
     *
     * @param player the player
     * @param data   the player's exhaustion data (may be null)
     * @return effective delay ticks before natural recovery begins
     */
    public static int getEffectiveDelayTicks(@Nullable Player player, @Nullable ExhaustionData data) {
        // The data argument is not used by this calculation; only the config and the player's
        // level matter.
        int base = ServerConfig.RECOVERY_DELAY_TICKS.get();

        if (!ServerConfig.LEVEL_MODIFIERS_ENABLED.get() || player == null) {
            return base;
        }

        int level = getEffectiveLevel(player);
        if (level <= 1) return base;

        double perLevel = ServerConfig.LEVEL_DELAY_REDUCTION_PER_LEVEL.get();
        // For example, base 100 at level 6 with 0.1 per level gives 1 - 5*0.1 = 0.5, so the delay
        // is 50 ticks. If the factor goes negative it is clamped to 0, so the delay is 0.
        double reductionFactor = 1.0 - ((level - 1) * perLevel);
        int effectiveDelay = (int) Math.round(base * Math.max(0.0, reductionFactor));
        return Math.max(0, effectiveDelay);
    }

    // ------------------------------------------------------------------
    // Feature flags
    // ------------------------------------------------------------------

    /**
     * Returns whether malus potion effects are enabled in server config.
     *
     * @return true if potion effects are enabled
     */
    public static boolean arePotionEffectsEnabled() {
        return ServerConfig.POTION_EFFECTS_ENABLED.get();
    }

    /**
     * Returns whether threshold-based attribute modifiers are enabled.
     *
     * @return true if threshold attributes are enabled
     */
    public static boolean areThresholdAttributesEnabled() {
        return ServerConfig.ATTR_THRESHOLD_ENABLED.get();
    }

    /**
     * Returns whether scaling attribute modifiers are enabled.
     *
     * @return true if scaling attributes are enabled
     */
    public static boolean areScalingAttributesEnabled() {
        return ServerConfig.ATTR_SCALING_ENABLED.get();
    }

    // ------------------------------------------------------------------
    // Status effect helpers
    // ------------------------------------------------------------------

    /**
     * Returns the parsed list of potion effect entries from config.
     *
     * @return list of potion entries
     */
    public static List<ExhaustionStatusApplier.PotionEntry> getPotionEffectEntries() {
        return ExhaustionStatusApplier.getParsedPotionEntries();
    }

    /**
     * Returns the parsed list of threshold attribute entries from config.
     *
     * @return list of threshold entries
     */
    public static List<ExhaustionStatusApplier.ThresholdAttrEntry> getThresholdAttributeEntries() {
        return ExhaustionStatusApplier.getParsedThresholdEntries();
    }

    /**
     * Returns the parsed list of scaling attribute entries from config.
     *
     * @return list of scaling entries
     */
    public static List<ExhaustionStatusApplier.ScalingAttrEntry> getScalingAttributeEntries() {
        return ExhaustionStatusApplier.getParsedScalingEntries();
    }

    /**
     * Returns the effective scaling amount for a player at their current
     * exhaustion value, given a parsed scaling entry.
     *
     * @param player the player
     * @param entry  the scaling entry
     * @return computed amount
     */
    public static double getScalingAmount(@Nullable Player player, ExhaustionStatusApplier.ScalingAttrEntry entry) {
        float exhaustion = getExhaustion(player);
        return ExhaustionStatusApplier.scalingAmountAt(entry, exhaustion);
    }

    /**
     * Returns the effective scaling amount for a given exhaustion value
     * and scaling entry.
     *
     * @param entry      the scaling entry
     * @param exhaustion the exhaustion value (0.0 to 1.0)
     * @return computed amount
     */
    public static double getScalingAmountAt(ExhaustionStatusApplier.ScalingAttrEntry entry, float exhaustion) {
        return ExhaustionStatusApplier.scalingAmountAt(entry, exhaustion);
    }

    /**
     * Returns true if the player currently meets any potion threshold.
     * Convenience over iterating entries manually.
     *
     * @param player the player
     * @return true if at least one potion entry is active
     */
    public static boolean hasActivePotionThreshold(@Nullable Player player) {
        if (!arePotionEffectsEnabled() || player == null) return false;
        float exhaustion = getExhaustion(player);
        for (ExhaustionStatusApplier.PotionEntry entry : getPotionEffectEntries()) {
            // This returns on the first entry met. An empty entry list yields false.
            if (exhaustion >= entry.minExhaustion()) return true;
        }
        return false;
    }

    /**
     * Returns true if the player currently meets any threshold attribute.
     *
     * @param player the player
     * @return true if at least one threshold attribute is active
     */
    public static boolean hasActiveThresholdAttribute(@Nullable Player player) {
        if (!areThresholdAttributesEnabled() || player == null) return false;
        float exhaustion = getExhaustion(player);
        for (ExhaustionStatusApplier.ThresholdAttrEntry entry : getThresholdAttributeEntries()) {
            if (exhaustion >= entry.minExhaustion()) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Single mutation path
    // ------------------------------------------------------------------

    /**
     * The single mutation path for all exhaustion changes.
     * <p>
     * Disabled rules are checked inside this method. Fires {@link ExhaustionChangeEvent}
     * (cancellable, mutable) before applying, then {@link ExhaustionChangedEvent} after applying.
     * Treats null and non-server players as a no-op.
     *
     * @param player        the player to modify
     * @param proposedValue the requested new exhaustion value
     * @param triggerDelay  whether to reset the recovery delay timer
     * @param cause         the reason for the change
     * @param clearDelay    if true, forcibly resets delay to zero (used by reset)
     * @return true if the value was changed
     */
    public static boolean apply(@Nullable Player player, float proposedValue, boolean triggerDelay, ExhaustionChangeEvent.Cause cause, boolean clearDelay) {
        // Null and client-side players are ignored here, so every change is made on the server and
        // then synced out; a client copy is never written here.
        if (!(player instanceof ServerPlayer serverPlayer)) return false;
        // In creative with the config flag set, all changes are dropped, including reset, so a
        // player's stored value stays frozen until they leave creative.
        if (isDisabledFor(serverPlayer)) return false;

        ExhaustionData data = serverPlayer.getData(ModAttachments.EXHAUSTION);
        float oldValue = data.getValue();

        // Clamp proposed value
        float clamped = Math.max(0.0f, Math.min(1.0f, proposedValue));

        // Fire pre-change event (cancellable, mutable)
        ExhaustionChangeEvent preEvent = new ExhaustionChangeEvent(serverPlayer, oldValue, clamped, triggerDelay, cause);
        // Listeners see the value after clamping and may replace it. setNewValue clamps again, so
        // the stored value always stays within 0.0 to 1.0.
        NeoForge.EVENT_BUS.post(preEvent);

        if (preEvent.isCanceled()) return false;

        float newValue = preEvent.getNewValue();
        // The value set by listeners is written even if it equals the old value. Sync and the
        // post-event below still run in that case.
        data.setValue(newValue);

        // Apply delay logic
        if (clearDelay) {
            data.setRecoveryDelayTicks(0);
        } else if (preEvent.isTriggerDelay()) {
            int effectiveDelay = getEffectiveDelayTicks(serverPlayer, data);
            data.setRecoveryDelayTicks(effectiveDelay);
        }

        // The client is sent only the value, not the delay or recovery state, so client reads of
        // getRecoveryDelayTicks or isRecovering may not match the server.
        syncToClient(serverPlayer);

        NeoForge.EVENT_BUS.post(new ExhaustionChangedEvent(serverPlayer, oldValue, newValue, cause));

        // The result is true only when the stored value actually changed. The post-event fires
        // either way, so listeners must check the delta themselves.
        return Float.compare(oldValue, newValue) != 0;
    }

    private static void syncToClient(ServerPlayer player) {
        ExhaustionData data = player.getData(ModAttachments.EXHAUSTION);
        PacketDistributor.sendToPlayer(player, new SyncExhaustionPayload(data.getValue()));
    }
}
