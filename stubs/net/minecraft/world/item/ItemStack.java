// Stand-in for Minecraft's ItemStack: one item, or EMPTY.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    /**
     * Only a null item is empty here, while Minecraft's stack is also empty for air or a zero
     * count.
     */
    public boolean isEmpty() {
        return item == null;
    }

    public Item getItem() {
        return item;
    }

    public UseAnim getUseAnimation() {
        return isEmpty() ? UseAnim.NONE : item.getUseAnimation(this);
    }
}
