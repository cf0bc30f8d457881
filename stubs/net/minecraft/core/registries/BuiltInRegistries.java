// Stand-in for Minecraft's built-in registries, holding the attributes and effects that the mod
// and its settings' examples name.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class BuiltInRegistries {
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>();
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>();

    static {
        // Base values are a player's.
        ATTRIBUTE.register(ResourceLocation.parse("generic.movement_speed"), new Attribute(0.1, 0.0, 1024.0));
        ATTRIBUTE.register(ResourceLocation.parse("generic.attack_speed"), new Attribute(4.0, 0.0, 1024.0));
        ATTRIBUTE.register(ResourceLocation.parse("generic.attack_damage"), new Attribute(1.0, 0.0, 2048.0));
        MOB_EFFECT.register(ResourceLocation.parse("slowness"), new MobEffect());
    }

    private BuiltInRegistries() {}
}
