// Stand-in for NeoForgeMod: the swim-speed attribute that NeoForge registers.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * Registered at class load, not deferred as in NeoForge.
 */
public final class NeoForgeMod {
    public static final Holder<Attribute> SWIM_SPEED = BuiltInRegistries.ATTRIBUTE.register(
            ResourceLocation.fromNamespaceAndPath("neoforge", "swim_speed"), new Attribute(1.0, 0.0, 1024.0));

    private NeoForgeMod() {}
}
