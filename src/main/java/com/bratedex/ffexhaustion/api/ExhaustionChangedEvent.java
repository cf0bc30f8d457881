package com.bratedex.ffexhaustion.api;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Fired on the server after an exhaustion value change has been applied.
 * <p>
 * This event is informational — cancellation is no longer possible.
 */
public class ExhaustionChangedEvent extends Event {

    private final ServerPlayer player;
    private final float oldValue;
    private final float newValue;
    private final ExhaustionChangeEvent.Cause cause;

    /**
     * This event is posted after the data is written and synced, so newValue is the stored value,
     * including any change made by a pre-event listener.
     */
    public ExhaustionChangedEvent(ServerPlayer player, float oldValue, float newValue, ExhaustionChangeEvent.Cause cause) {
        this.player = player;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.cause = cause;
    }

    public ServerPlayer getPlayer() { return player; }
    public float getOldValue() { return oldValue; }
    public float getNewValue() { return newValue; }
    public ExhaustionChangeEvent.Cause getCause() { return cause; }
    /**
     * The delta is 0 when the value did not change, because the event is posted even for no-op
     * writes.
     */
    public float getDelta() { return newValue - oldValue; }
}
