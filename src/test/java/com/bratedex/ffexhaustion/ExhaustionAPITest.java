/*
 * Tests the public exhaustion API. It covers how set, increase and decrease clamp to 0–1 and apply
 * the level gain multiplier and recovery delay, and how they ignore zero, negative, null and
 * client-side input. It also checks the query helpers, that change listeners can cancel or rewrite
 * a change before the changed event reports the outcome, that every change is synced to the client
 * cache, and what the saved attachment contains. Listeners are registered through listen and
 * removed after each test so they cannot leak into others.
 */
package com.bratedex.ffexhaustion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratedex.ffexhaustion.api.ExhaustionAPI;
import com.bratedex.ffexhaustion.api.ExhaustionChangeEvent;
import com.bratedex.ffexhaustion.api.ExhaustionChangedEvent;
import com.bratedex.ffexhaustion.api.client.ClientExhaustionAPI;
import com.bratedex.ffexhaustion.config.ServerConfig;
import com.bratedex.ffexhaustion.data.ExhaustionData;
import com.bratedex.ffexhaustion.data.ModAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ExhaustionAPITest extends ModTestBase {
    /**
     * Kept so each registered listener can be unregistered after the test; the event bus is shared
     * across tests.
     */
    private final List<Object> listeners = new ArrayList<>();

    private <E extends Event> void listen(Class<E> type, Consumer<E> listener) {
        NeoForge.EVENT_BUS.addListener(type, listener);
        listeners.add(listener);
    }

    @AfterEach
    void unlisten() {
        // Runs after every test, whether it passed or failed.
        listeners.forEach(NeoForge.EVENT_BUS::unregister);
    }

    @Test
    void changesApplyMultipliersAndDelaysWithinRangeAndIgnoreBadInput() {
        ServerPlayer p = player();
        p.experienceLevel = 11;
        ExhaustionAPI.setExhaustion(p, 1.5f, false);
        // 1.5 is clamped to 1.0.
        assertEquals(1.0f, exhaustion(p), 0.0f);
        ExhaustionAPI.decreaseExhaustion(p, 0.95f, false);
        assertEquals(0.05f, exhaustion(p), EPS);
        // Level 11: gain x 0.9, delay 40 x 0.9.
        ExhaustionAPI.increaseExhaustion(p, 0.1f, true);
        // Level 11 gives 1 - 10 × 0.01 = 0.9, so 0.05 + 0.09 = 0.14.
        assertEquals(0.14f, exhaustion(p), EPS);
        assertEquals(36, ExhaustionAPI.getRecoveryDelayTicks(p));
        ExhaustionAPI.increaseExhaustionRaw(p, 0.1f);
        ExhaustionAPI.increaseExhaustionNoDelay(p, 0.1f);
        // The raw increase adds an unscaled 0.1. The no-delay increase is still scaled, adding
        // 0.09, for 0.14 + 0.1 + 0.09 = 0.33.
        assertEquals(0.33f, exhaustion(p), EPS);
        ExhaustionAPI.decreaseExhaustionNoDelay(p, 0.5f);
        // Decreasing past zero clamps to 0.0.
        assertEquals(0.0f, exhaustion(p), 0.0f);

        ExhaustionAPI.setExhaustion(p, 0.5f, true);
        ExhaustionAPI.increaseExhaustion(p, 0.0f, true);
        ExhaustionAPI.decreaseExhaustion(p, -0.2f, true);
        ExhaustionAPI.increaseExhaustion(null, 0.2f, true);
        Player clientSide = new Player(new Level(true));
        ExhaustionAPI.setExhaustion(clientSide, 0.7f, true);
        ExhaustionAPI.increaseExhaustion(clientSide, 0.2f, true);
        // A zero amount, a negative decrease, a null player and a player in a client-side level
        // all leave values untouched, and none of them throws.
        assertEquals(0.5f, exhaustion(p), 0.0f);
        assertEquals(0.0f, ExhaustionAPI.getExhaustion(clientSide), 0.0f);

        ExhaustionAPI.setRecoveryDelayTicks(p, 99);
        assertEquals(99, ExhaustionAPI.getRecoveryDelayTicks(p));
        ExhaustionAPI.resetExhaustion(p);
        assertEquals(0.0f, exhaustion(p), 0.0f);
        // Reset clears both the value and the recovery delay.
        assertEquals(0, ExhaustionAPI.getRecoveryDelayTicks(p));
    }

    @Test
    void queriesReadTheStoredStateAndTheSettings() {
        ServerPlayer p = player();
        assertTrue(ExhaustionAPI.isEmpty(p));
        assertFalse(ExhaustionAPI.isRecovering(p));
        ExhaustionAPI.setExhaustion(p, 0.6f, true);
        assertEquals(0.6f, exhaustion(p), 0.0f);
        // Setting with a delay at level 0 uses the full 40 ticks.
        assertEquals(40, ExhaustionAPI.getRecoveryDelayTicks(p));
        // No recovery while the delay is above zero.
        assertFalse(ExhaustionAPI.isRecovering(p));
        assertTrue(ExhaustionAPI.isAtLeast(p, 0.6f));
        assertFalse(ExhaustionAPI.isAtLeast(p, 0.61f));
        // isFull holds only at exactly 1.0.
        assertFalse(ExhaustionAPI.isFull(p));
        ExhaustionAPI.setRecoveryDelayTicks(p, 0);
        assertTrue(ExhaustionAPI.isRecovering(p));
        ExhaustionAPI.setExhaustion(p, 1.0f, false);
        assertTrue(ExhaustionAPI.isFull(p));
        assertFalse(ExhaustionAPI.isEmpty(p));

        p.experienceLevel = 1000;
        // Level 1000 is capped at 60. The gain multiplier is 1 - 59 × 0.01 = 0.41, and the delay
        // is round(40 × 0.41) = round(16.4) = 16.
        assertEquals(60, ExhaustionAPI.getEffectiveLevel(p));
        assertEquals(1.0f - 59 * 0.01f, ExhaustionAPI.getGainMultiplier(p), EPS);
        assertEquals(Math.round(40 * (1 - 59 * 0.01)), ExhaustionAPI.getEffectiveDelayTicks(p));
        ServerConfig.LEVEL_MODIFIERS_ENABLED.set(false);
        assertEquals(1.0f, ExhaustionAPI.getGainMultiplier(p), 0.0f);
        // With level modifiers off, the gain is unscaled and the delay is the full 40.
        assertEquals(40, ExhaustionAPI.getEffectiveDelayTicks(p));

        assertFalse(ExhaustionAPI.isDisabledFor(p));
        p.setCreative(true);
        // Creative disables exhaustion only while DISABLE_IN_CREATIVE is on.
        assertTrue(ExhaustionAPI.isDisabledFor(p));
        ServerConfig.DISABLE_IN_CREATIVE.set(false);
        assertFalse(ExhaustionAPI.isDisabledFor(p));
    }

    @Test
    void listenersCanCancelOrReplaceAChangeAndAreToldOfTheResult() {
        ServerPlayer p = player();
        List<ExhaustionChangedEvent> changed = new ArrayList<>();
        listen(ExhaustionChangedEvent.class, changed::add);
        // Cancels every decrease. It pushes every increase up by 0.9 and forces the recovery
        // delay.
        listen(ExhaustionChangeEvent.class, e -> {
            if (e.getCause() == ExhaustionChangeEvent.Cause.DECREASE) e.setCanceled(true);
            if (e.getCause() == ExhaustionChangeEvent.Cause.INCREASE) {
                e.setNewValue(e.getNewValue() + 0.9f);
                e.setTriggerDelay(true);
            }
        });

        ExhaustionAPI.setExhaustion(p, 0.3f, false);
        // apply reports false when cancelled. Both the server value and the client cache keep 0.3.
        assertFalse(ExhaustionAPI.apply(p, 0.1f, false, ExhaustionChangeEvent.Cause.DECREASE, false));
        assertEquals(0.3f, exhaustion(p), 0.0f);
        assertEquals(0.3f, ClientExhaustionAPI.getExhaustion(), 0.0f);

        ExhaustionAPI.increaseExhaustion(p, 0.1f, false);
        // 0.3 + 0.1 + 0.9 exceeds 1 and is clamped. The listener's trigger delay wins over the
        // caller's false, so the delay is 40.
        assertEquals(1.0f, exhaustion(p), 0.0f);
        assertEquals(40, ExhaustionAPI.getRecoveryDelayTicks(p));
        // One changed event for the set to 0.3 and one for the increase; the cancelled decrease
        // posts none. The new value reported is the clamped 1.0.
        assertEquals(2, changed.size());
        ExhaustionChangedEvent last = changed.get(1);
        assertEquals(0.3f, last.getOldValue(), 0.0f);
        assertEquals(1.0f, last.getNewValue(), 0.0f);
        assertEquals(ExhaustionChangeEvent.Cause.INCREASE, last.getCause());

        p.setCreative(true);
        ExhaustionAPI.setExhaustion(p, 0.2f, false);
        assertEquals(1.0f, exhaustion(p), 0.0f);
        // In creative the set is ignored and no changed event is posted.
        assertEquals(2, changed.size());
    }

    @Test
    void everyApiChangeReachesTheClient() {
        ServerPlayer p = player();
        ExhaustionAPI.setExhaustion(p, 0.4f, false);
        assertEquals(0.4f, ClientExhaustionAPI.getExhaustion(), 0.0f);
        ExhaustionAPI.increaseExhaustion(p, 0.2f, false);
        assertEquals(0.6f, ClientExhaustionAPI.getExhaustion(), EPS);
        ExhaustionAPI.decreaseExhaustion(p, 0.5f, false);
        assertEquals(0.1f, ClientExhaustionAPI.getExhaustion(), EPS);
        ExhaustionAPI.resetExhaustion(p);
        assertEquals(0.0f, ClientExhaustionAPI.getExhaustion(), 0.0f);
    }

    @Test
    void savedDataKeepsValueAndDelayOnlyAndIsClampedOnLoad() {
        ServerPlayer p = player();
        ExhaustionAPI.setExhaustion(p, 0.7f, true);
        p.getData(ModAttachments.EXHAUSTION).updateTrackedFall(9.0f, false);

        Map<String, Object> saved = p.saveAttachments();
        // Only value and delay are saved. The tracked fall distance is not saved and loads back as
        // 0.
        assertEquals(Map.of("ffexhaustion:exhaustion", Map.of("value", 0.7f, "recoveryDelayTicks", 40)), saved);
        ServerPlayer loaded = player();
        loaded.loadAttachments(saved);
        assertEquals(0.7f, exhaustion(loaded), 0.0f);
        assertEquals(40, ExhaustionAPI.getRecoveryDelayTicks(loaded));
        assertEquals(0.0f, loaded.getData(ModAttachments.EXHAUSTION).getTrackedFallDistance(), 0.0f);

        ServerPlayer outOfRange = player();
        outOfRange.loadAttachments(Map.of("ffexhaustion:exhaustion", Map.of("value", 1.7f, "recoveryDelayTicks", -5)));
        ExhaustionData data = outOfRange.getData(ModAttachments.EXHAUSTION);
        assertEquals(1.0f, data.getValue(), 0.0f);
        // Out-of-range saved values are clamped on load: 1.7 becomes 1.0 and -5 becomes 0.
        assertEquals(0, data.getRecoveryDelayTicks());
    }
}
