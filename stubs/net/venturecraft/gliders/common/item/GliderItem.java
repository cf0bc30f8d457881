// Stand-in for VC Gliders' glider item: a stack's deployed (gliding enabled) flag.
package net.venturecraft.gliders.common.item;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GliderItem extends Item {
    private static final Set<ItemStack> DEPLOYED = Collections.newSetFromMap(new WeakHashMap<>());

    public static void setGlide(ItemStack stack, boolean glide) {
        if (glide) DEPLOYED.add(stack);
        else DEPLOYED.remove(stack);
    }

    public static boolean isGlidingEnabled(ItemStack stack) {
        return DEPLOYED.contains(stack);
    }
}
