// Stand-in for Minecraft's LivingEntity: attributes, effects, equipment and item use.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private ItemStack useItem = ItemStack.EMPTY;
    private boolean blocking;

    public LivingEntity(Level level) {
        super(level);
    }

    /**
     * Makes an instance for any attribute; Minecraft gives null for one the entity lacks.
     */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    /** As the game does, the active effect of a kind gives way only to a higher amplifier, or to the same one with
     *  a longer duration; otherwise it stays and this returns false. */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance active = effects.get(effect.getEffect());
        if (active != null && (effect.getAmplifier() < active.getAmplifier()
                || effect.getAmplifier() == active.getAmplifier() && effect.getDuration() <= active.getDuration())) {
            return false;
        }
        effects.put(effect.getEffect(), effect);
        return true;
    }

    /** The game's own tick, run between PlayerTickEvent.Pre and .Post: the active effects count down one tick and
     *  leave at zero. */
    public void tick() {
        effects.values().removeIf(effect -> !effect.tick());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    /**
     * Set apart from the used item here; Minecraft derives blocking from it.
     */
    public boolean isBlocking() { return blocking; }
    public void setBlocking(boolean blocking) { this.blocking = blocking; }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    /** Starts using the stack, or stops with EMPTY. */
    public void setUseItem(ItemStack stack) { this.useItem = stack; }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
}
