// Stand-in for Minecraft's Attributes holders.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    public static final Holder<Attribute> MOVEMENT_SPEED = get("generic.movement_speed");
    public static final Holder<Attribute> ATTACK_SPEED = get("generic.attack_speed");
    public static final Holder<Attribute> ATTACK_DAMAGE = get("generic.attack_damage");

    private static Holder<Attribute> get(String id) {
        return BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(id)).orElseThrow();
    }

    private Attributes() {}
}
