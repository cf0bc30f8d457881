package com.bratedex.ffexhaustion.compat;

import com.bratedex.ffexhaustion.FFExhaustion;
import com.bratedex.ffutilities.api.Mods;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Opt-in bridge for VC Gliders, including glider lookup, crash handling, and player-view reset. */
public final class VCGlidersCompat {
    public static final String MOD_ID = "vc_gliders";

    private static final boolean LOADED = Mods.isLoaded(MOD_ID);

    private static Method isGlidingMethod;
    private static Method setGlideMethod;
    private static Method isGlidingEnabledMethod;
    private static Method setIsGlidingMethod;
    private static Method syncMethod;
    private static Method curiosGetInstanceMethod;
    private static Method curiosGetFirstFoundGliderMethod;

    // Optional common-networking hooks used to reset the player's view after a crash.
    private static Method networkGetHandlerMethod;
    private static Method networkSendToClientMethod;
    private static Constructor<?> messagePovCtor;
    private static Class<?> gliderItemClass;

    private static boolean resolved;
    private static boolean available;

    private VCGlidersCompat() {}

    public static boolean isLoaded() {
        return LOADED;
    }

    /** Resolves VC Gliders' runtime hooks by reflection and remembers whether the required glide hooks are available. */
    private static boolean ensureResolved() {
        if (!LOADED) return false;
        if (resolved) return available;
        // Set before the attempt, so a failed resolution is never retried.
        resolved = true;

        try {
            Class<?> util = Class.forName("net.venturecraft.gliders.util.GliderUtil");
            // These lookups are required. Any that is missing throws to the outer catch and
            // disables the whole bridge.
            isGlidingMethod = util.getMethod("isGlidingWithActiveGlider", LivingEntity.class);

            gliderItemClass = Class.forName("net.venturecraft.gliders.common.item.GliderItem");
            setGlideMethod = gliderItemClass.getMethod("setGlide", ItemStack.class, boolean.class);
            isGlidingEnabledMethod = gliderItemClass.getMethod("isGlidingEnabled", ItemStack.class);

            Class<?> curios = Class.forName("net.venturecraft.gliders.common.compat.trinket.CuriosTrinketsUtil");
            curiosGetInstanceMethod = curios.getMethod("getInstance");
            curiosGetFirstFoundGliderMethod = curios.getMethod("getFirstFoundGlider", LivingEntity.class);

            Class<?> data = Class.forName("net.venturecraft.gliders.data.GliderData");
            // Optional. If absent, the field stays null and crashGlider skips that step.
            try {
                setIsGlidingMethod = data.getMethod("setIsGliding", LivingEntity.class, boolean.class);
            } catch (NoSuchMethodException e) {
                setIsGlidingMethod = null;
            }
            try {
                syncMethod = data.getMethod("sync", LivingEntity.class);
            } catch (NoSuchMethodException e) {
                syncMethod = null;
            }

            // Networking is optional. Any failure nulls all three handles, and clearPov then does
            // nothing.
            try {
                Class<?> networkApi = Class.forName("commonnetwork.api.Network");
                networkGetHandlerMethod = networkApi.getMethod("getNetworkHandler");
                Class<?> pov = Class.forName("net.venturecraft.gliders.network.MessagePOV");
                messagePovCtor = pov.getConstructor(String.class);
                // Pick the handler's sendToClient by name and arity.
                for (Method m : networkGetHandlerMethod.getReturnType().getMethods()) {
                    if (m.getName().equals("sendToClient") && m.getParameterCount() == 2) {
                        networkSendToClientMethod = m;
                        break;
                    }
                }
            } catch (Throwable ignored) {
                networkGetHandlerMethod = null;
                messagePovCtor = null;
                networkSendToClientMethod = null;
            }

            // Reported available even when some optional hooks resolved to null.
            available = true;
            FFExhaustion.LOGGER.info("VC Gliders compatibility enabled");
        } catch (Throwable t) {
            available = false;
            FFExhaustion.LOGGER.warn("VC Gliders is present but compat hooks failed to resolve: {}", t.toString());
        }

        return available;
    }

    /** @return whether VC Gliders reports this living entity as currently gliding */
    public static boolean isGliding(LivingEntity entity) {
        if (!ensureResolved() || entity == null) return false;
        try {
            Object result = isGlidingMethod.invoke(null, entity);
            // A null or non-Boolean result counts as not gliding.
            return result instanceof Boolean b && b;
        } catch (Throwable t) {
            FFExhaustion.LOGGER.debug("VC Gliders isGliding check failed", t);
            return false;
        }
    }

    /** @return whether the living entity's glider item is present and deployed */
    public static boolean isGliderDeployed(LivingEntity entity) {
        if (!ensureResolved() || entity == null) return false;
        try {
            ItemStack glider = findGliderStack(entity);
            // isGlidingEnabled is only invoked on a GliderItem stack.
            if (glider.isEmpty() || !gliderItemClass.isInstance(glider.getItem())) {
                return false;
            }
            Object result = isGlidingEnabledMethod.invoke(null, glider);
            return result instanceof Boolean b && b;
        } catch (Throwable t) {
            // Any reflection failure reads as not deployed.
            return false;
        }
    }

    /** Disables a crashed glider, restores the fall distance, syncs the glider state and resets the player's view. */
    public static void crashGlider(LivingEntity entity, float restoreFall) {
        if (!ensureResolved() || entity == null) return;
        try {
            ItemStack glider = findGliderStack(entity);

            // Turn the glider item off and clear the entity's gliding flag.
            if (!glider.isEmpty() && gliderItemClass.isInstance(glider.getItem())) {
                setGlideMethod.invoke(null, glider, false);
            }

            if (setIsGlidingMethod != null) {
                setIsGlidingMethod.invoke(null, entity, false);
            }

            // Raise the fall distance to the given height if it is currently lower.
            if (restoreFall > 0f && entity.fallDistance < restoreFall) {
                entity.fallDistance = restoreFall;
            }

            // Push the updated glider state to clients.
            if (syncMethod != null) {
                // Sync runs after both state changes, so clients receive the disabled glider
                // state.
                syncMethod.invoke(null, entity);
            }

            // The view reset runs last and only if every earlier step succeeded, because a throw
            // jumps to the catch.
            clearPov(entity);
        } catch (Throwable t) {
            // Keep exhaustion resilient even if VC Gliders changes internals.
            FFExhaustion.LOGGER.debug("VC Gliders crashGlider failed", t);
        }
    }

    /**
     * Passing 0 leaves the fall distance untouched.
     */
    public static void crashGlider(LivingEntity entity) { crashGlider(entity, 0f); }

    /** Sends an empty MessagePOV to a server player through common-networking to reset their view. */
    private static void clearPov(LivingEntity entity) {
        // Only server players can be sent the reset packet.
        if (!(entity instanceof ServerPlayer serverPlayer)) return;
        if (networkGetHandlerMethod == null || messagePovCtor == null || networkSendToClientMethod == null) return;
        try {
            Object handler = networkGetHandlerMethod.invoke(null);
            // An empty POV string is what the reset sends.
            Object msg = messagePovCtor.newInstance("");
            networkSendToClientMethod.invoke(handler, msg, serverPlayer);
        } catch (Throwable ignored) {
            // Best-effort: a failed POV reset must not affect exhaustion accounting.
        }
    }

    /** Locates the equipped glider item stack, preferring Curios and falling back to the vanilla chest slot. */
    private static ItemStack findGliderStack(LivingEntity entity) {
        // Curios is tried first. An empty result or any failure falls through to the chest slot.
        if (curiosGetInstanceMethod != null && curiosGetFirstFoundGliderMethod != null) {
            try {
                Object util = curiosGetInstanceMethod.invoke(null);
                Object stack = curiosGetFirstFoundGliderMethod.invoke(util, entity);
                if (stack instanceof ItemStack itemStack && !itemStack.isEmpty()) {
                    return itemStack;
                }
            } catch (Throwable ignored) {
            }
        }

        ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);
        // The chest item counts only if it is a GliderItem. Otherwise EMPTY is returned, never
        // null, so callers can call isEmpty safely.
        if (gliderItemClass != null && gliderItemClass.isInstance(chest.getItem())) {
            return chest;
        }
        return ItemStack.EMPTY;
    }
}
