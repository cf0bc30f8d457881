/*
 * Checks that, with the mod loaded, one sprinting tick raises a fresh player's exhaustion by the
 * configured per-tick sprint increase and that the client API reports that value.
 */
package com.bratedex.ffexhaustion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bratedex.ffexhaustion.api.client.ClientExhaustionAPI;
import com.bratedex.ffexhaustion.config.ServerConfig;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ModLoadingTest extends ModTestBase {

    @Test
    void loadedModRaisesSprintExhaustionAndSyncsItToTheClient() {
        ServerPlayer player = player();
        player.setSprinting(true);

        tick(player, 1);

        float rate = ServerConfig.SPRINT_INCREASE_PER_TICK.get().floatValue();
        assertEquals(rate, exhaustion(player), EPS);
        // A tolerance of zero demands the very float the server holds, with no rounding on the way
        // to the client.
        assertEquals(exhaustion(player), ClientExhaustionAPI.getExhaustion(), 0.0f);
    }
}
