// Stand-in for VC Gliders' per-entity glider data: the gliding flag, and how often it was synced.
package net.venturecraft.gliders.data;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public final class GliderData {
    private static final Map<LivingEntity, Boolean> GLIDING = new WeakHashMap<>();
    private static final Map<LivingEntity, Integer> SYNCS = new WeakHashMap<>();

    private GliderData() {}

    public static void setIsGliding(LivingEntity entity, boolean gliding) {
        GLIDING.put(entity, gliding);
    }

    public static boolean isGliding(LivingEntity entity) {
        return GLIDING.getOrDefault(entity, false);
    }

    public static void sync(LivingEntity entity) {
        SYNCS.merge(entity, 1, Integer::sum);
    }

    public static int syncCount(LivingEntity entity) {
        return SYNCS.getOrDefault(entity, 0);
    }
}
