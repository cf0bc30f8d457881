// Stand-in for VC Gliders' Curios/Trinkets bridge. No accessory slots are modelled here, so it
// finds no glider and gliders are worn in the chest slot.
package net.venturecraft.gliders.common.compat.trinket;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class CuriosTrinketsUtil {
    private static final CuriosTrinketsUtil INSTANCE = new CuriosTrinketsUtil();

    public static CuriosTrinketsUtil getInstance() {
        return INSTANCE;
    }

    public ItemStack getFirstFoundGlider(LivingEntity entity) {
        return ItemStack.EMPTY;
    }
}
