// Stand-in for VC Gliders' GliderUtil: gliding with a deployed glider worn in the chest slot.
package net.venturecraft.gliders.util;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.venturecraft.gliders.common.item.GliderItem;
import net.venturecraft.gliders.data.GliderData;

public final class GliderUtil {
    private GliderUtil() {}

    public static boolean isGlidingWithActiveGlider(LivingEntity entity) {
        ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);
        return GliderData.isGliding(entity) && chest.getItem() instanceof GliderItem && GliderItem.isGlidingEnabled(chest);
    }
}
