// Stand-in for Better Combat's weapon registry: the attributes registered for weapon items.
package net.bettercombat.logic;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class WeaponRegistry {
    /** A weapon's attack attributes. */
    public record WeaponAttributes(String category) {}

    private static final Map<Item, WeaponAttributes> ATTRIBUTES = new HashMap<>();

    private WeaponRegistry() {}

    public static void register(Item item, WeaponAttributes attributes) {
        ATTRIBUTES.put(item, attributes);
    }

    public static WeaponAttributes getAttributes(ItemStack stack) {
        return stack.isEmpty() ? null : ATTRIBUTES.get(stack.getItem());
    }
}
