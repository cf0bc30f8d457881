package com.bratedex.ffexhaustion.client;

/** Caches the local player's exhaustion, clamped to the valid range. */
public final class ClientExhaustionCache {
    /**
     * Reads 0 until the first set call arrives.
     */
    private static float exhaustion = 0f;

    private ClientExhaustionCache() {}

    /** @return the local player's current exhaustion, 0.0 – 1.0 */
    public static float get() { return exhaustion; }

    /** Stores a new exhaustion value, clamped to [0, 1]. */
    public static void set(float value) {
        // Out-of-range input is pinned to the nearest bound, e.g. 1.3 stores 1.0 and -0.2 stores
        // 0.0.
        exhaustion = Math.max(0f, Math.min(1f, value));
    }
}
