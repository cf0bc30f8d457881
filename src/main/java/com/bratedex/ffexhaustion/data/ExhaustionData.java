package com.bratedex.ffexhaustion.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Per-player exhaustion state held as a NeoForge data attachment.
 *
 * <p>Persisted fields (via codec):
 * <ul>
 *   <li>{@link #value} — current exhaustion level, clamped to [0, 1].
 *   <li>{@link #recoveryDelayTicks} — countdown before recovery may start.
 * </ul>
 *
 * <p>Non-persisted transient fields are used for stationary and fall
 * tracking across ticks. They are not part of the codec.
 */
public final class ExhaustionData {

    /**
     * Deserialising goes through the two-argument constructor, so a saved value outside [0, 1] or
     * a negative delay is clamped on load.
     */
    public static final Codec<ExhaustionData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("value").forGetter(d -> d.value),
            Codec.INT.fieldOf("recoveryDelayTicks").forGetter(d -> d.recoveryDelayTicks)
    ).apply(instance, ExhaustionData::new));

    private float value;
    private int recoveryDelayTicks;

    // --- Transient tracking (not persisted) ---
    /** Last recorded X position for stationary detection. NaN on first tick. */
    private transient double lastX = Double.NaN;
    /** Last recorded Z position for stationary detection. NaN on first tick. */
    private transient double lastZ = Double.NaN;
    /** Highest fall distance reported since last landing. */
    private transient float trackedFallDistance = 0f;

    public ExhaustionData() {
        this(0.0f, 0);
    }

    public ExhaustionData(float value, int recoveryDelayTicks) {
        this.value = clamp(value);
        this.recoveryDelayTicks = Math.max(0, recoveryDelayTicks);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float newValue) {
        this.value = clamp(newValue);
    }

    public int getRecoveryDelayTicks() {
        return recoveryDelayTicks;
    }

    public void setRecoveryDelayTicks(int ticks) {
        this.recoveryDelayTicks = Math.max(0, ticks);
    }

    /** Adds {@code amount} (may be negative) and clamps the result to [0, 1]. */
    public void addValue(float amount) {
        setValue(this.value + amount);
    }

    public boolean isRecovering() {
        // A value of exactly 0 is not recovering even when the delay has run out, since there is
        // nothing left to recover.
        return recoveryDelayTicks <= 0 && value > 0.0f;
    }

    /**
     * Updates stationary tracking with the player's current position and returns
     * whether the player has moved less than {@code maxDelta} blocks since the
     * last call.
     */
    public boolean updateAndCheckStationary(double x, double z, double maxDelta) {
        boolean stationary = false;
        // The first call after creation or load has no previous position and always reports not
        // stationary.
        if (!Double.isNaN(this.lastX)) {
            double dx = x - this.lastX;
            double dz = z - this.lastZ;
            // Compares squared distances to avoid a square root; with maxDelta 0.1 the limit is
            // 0.01, so a move of 0.05 on each axis (0.005) counts as stationary.
            stationary = (dx * dx + dz * dz) < (maxDelta * maxDelta);
        }
        this.lastX = x;
        this.lastZ = z;
        return stationary;
    }

    /**
     * Tracks a player's fall distance across ticks.
     *
     * <p>When the player is on the ground, the tracked fall resets to 0.
     * Otherwise, if the player's fall distance has grown since last tick,
     * the tracked value is overwritten; if it shrank, the previous high
     * value is kept.
     */
    public void updateTrackedFall(float currentFall, boolean onGround) {
        if (onGround) {
            this.trackedFallDistance = 0f;
        } else if (currentFall > this.trackedFallDistance) {
            this.trackedFallDistance = currentFall;
        }
    }

    public float getTrackedFallDistance() {
        return trackedFallDistance;
    }

    /**
     * Math.max(0, NaN) yields NaN in Java, so a NaN input is stored as NaN rather than clamped.
     */
    private static float clamp(float v) {
        return Math.max(0.0f, Math.min(1.0f, v));
    }
}
