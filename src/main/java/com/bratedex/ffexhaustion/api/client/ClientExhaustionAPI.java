package com.bratedex.ffexhaustion.api.client;

import com.bratedex.ffexhaustion.client.ClientExhaustionCache;

/** Safe querying of the current client-side exhaustion value. */
public final class ClientExhaustionAPI {
    private ClientExhaustionAPI() {}

    /** @return the last synced exhaustion for the local player, 0.0 – 1.0 */
    public static float getExhaustion() { return ClientExhaustionCache.get(); }

    /** @return {@code true} if the local player's exhaustion is at least {@code threshold} (0.0 – 1.0). */
    public static boolean isAtLeast(float threshold) {
        // Compares against the clamped cache, so a threshold above 1 is never met and one at or
        // below 0 always is.
        return ClientExhaustionCache.get() >= threshold;
    }
}
