package com.bratedex.ffexhaustion.api;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Fired on the server before an exhaustion value change is applied.
 * <p>
 * Cancellable and mutable — listeners can set a different {@link #getNewValue()}
 * or toggle {@link #isTriggerDelay()}.
 */
public class ExhaustionChangeEvent extends Event implements ICancellableEvent {

    private final ServerPlayer player;
    private final float oldValue;
    private float newValue;
    private boolean triggerDelay;
    private final Cause cause;

    public enum Cause {
        SET,
        INCREASE,
        DECREASE,
        /**
         * The constants RECOVERY, SYSTEM and OTHER are not passed by any ExhaustionAPI method;
         * they exist as causes for other callers.
         */
        RECOVERY,
        SYSTEM,
        OTHER
    }

    /**
     * newValue is not clamped here; only setNewValue clamps. apply passes in a value it has
     * already clamped.
     */
    public ExhaustionChangeEvent(ServerPlayer player, float oldValue, float newValue, boolean triggerDelay, Cause cause) {
        this.player = player;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.triggerDelay = triggerDelay;
        this.cause = cause;
    }

    public ServerPlayer getPlayer() { return player; }
    public float getOldValue() { return oldValue; }
    public float getNewValue() { return newValue; }
    /**
     * Any value a listener sets is kept within 0.0 to 1.0. For example, 1.4 becomes 1.0.
     */
    public void setNewValue(float newValue) { this.newValue = Math.max(0.0f, Math.min(1.0f, newValue)); }
    public boolean isTriggerDelay() { return triggerDelay; }
    public void setTriggerDelay(boolean triggerDelay) { this.triggerDelay = triggerDelay; }
    public Cause getCause() { return cause; }

    /**
     * Convenience delta: positive = gain, negative = loss.
     *
     * @return the exhaustion delta (newValue - oldValue)
     */
    public float getDelta() { return newValue - oldValue; }
}
