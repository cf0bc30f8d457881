/*
 * Tests how exhaustion drives status effects. Potion entries read
 * "threshold;effect;amplifier;duration", threshold attribute entries read
 * "threshold;attribute;amount;operation", and scaling entries read "attribute;amount;operation".
 * The tests check that entries apply at or above their thresholds on tick, that each feature has
 * its own switch, that malformed lines are skipped while edited lists are parsed again, and that
 * the API views report parsed entries, active thresholds and scaling amounts.
 */
package com.bratedex.ffexhaustion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratedex.ffexhaustion.api.ExhaustionAPI;
import com.bratedex.ffexhaustion.config.ServerConfig;
import com.bratedex.ffexhaustion.effect.ExhaustionStatusApplier;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

class ExhaustionStatusApplierTest extends ModTestBase {
    /**
     * Looked up once from the registry, so expected entries and live effects compare against the
     * same holder.
     */
    private static final Holder<MobEffect> SLOWNESS =
            BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse("minecraft:slowness")).orElseThrow();

    @Test
    void potionEntriesApplyAtOrAboveTheirThresholdKeepTheStrongerAndRunOutBelow() {
        ServerConfig.POTION_EFFECT_ENTRIES.set(List.of("0.6;minecraft:slowness;1;60", "0.3;minecraft:slowness;0;30"));
        ServerPlayer off = at(0.9f);
        tick(off, 1);
        // Potion effects are off by default, so even 0.9 applies none.
        assertNull(off.getEffect(SLOWNESS));

        ServerConfig.POTION_EFFECTS_ENABLED.set(true);
        ServerPlayer below = at(0.29f);
        tick(below, 1);
        assertNull(below.getEffect(SLOWNESS));
        ServerPlayer at = at(0.3f);
        tick(at, 1);
        // The threshold is inclusive: 0.29 gets nothing, 0.3 gets amplifier 0.
        assertEquals(0, at.getEffect(SLOWNESS).getAmplifier());

        ServerPlayer p = at(0.7f);
        tick(p, 1);
        MobEffectInstance effect = p.getEffect(SLOWNESS);
        // At 0.7 both entries qualify, and the stronger amplifier 1 with its 60-tick duration
        // wins.
        assertEquals(1, effect.getAmplifier());
        assertEquals(60, effect.getDuration());
        ExhaustionAPI.setExhaustion(p, 0.2f, true);
        // Falling below every threshold does not remove the effect. It runs out its 60 ticks and
        // is gone on the 60th.
        tick(p, 59);
        assertEquals(1, p.getEffect(SLOWNESS).getAmplifier());
        tick(p, 1);
        assertNull(p.getEffect(SLOWNESS));
    }

    @Test
    void thresholdModifiersFollowTheThresholdAndTheSwitch() {
        ServerConfig.ATTR_THRESHOLD_ENABLED.set(true);
        ServerConfig.ATTR_THRESHOLD_ENTRIES.set(
                List.of("0.7;minecraft:generic.movement_speed;-0.15;add_multiplied_total"));
        ServerPlayer p = at(0.7f);
        tick(p, 1);
        // -0.15 of the total gives 0.1 × 0.85 at the inclusive 0.7 threshold.
        assertEquals(0.1 * 0.85, p.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);

        ExhaustionAPI.setExhaustion(p, 0.69f, true);
        tick(p, 1);
        // Just below the threshold, the modifier is removed on the next tick.
        assertEquals(0.1, p.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);

        ExhaustionAPI.setExhaustion(p, 0.9f, true);
        tick(p, 1);
        ServerConfig.ATTR_THRESHOLD_ENABLED.set(false);
        tick(p, 1);
        // Turning the switch off removes the modifier even though 0.9 is above the threshold.
        assertEquals(0.1, p.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
    }

    @Test
    void scalingModifiersScaleWithExhaustionAndVanishAtZero() {
        ServerConfig.ATTR_SCALING_ENABLED.set(true);
        ServerConfig.ATTR_SCALING_ENTRIES.set(List.of("minecraft:generic.attack_damage;-0.25;add_multiplied_total"));
        ServerPlayer p = at(0.5f);
        tick(p, 1);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("ffexhaustion", "scaling_attr_0");
        AttributeModifier modifier = p.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(id);
        // The amount scales linearly with exhaustion: -0.25 × 0.5 = -0.125.
        assertEquals(-0.125, modifier.amount(), 1e-9);
        assertEquals(1.0 * 0.875, p.getAttribute(Attributes.ATTACK_DAMAGE).getValue(), 1e-9);

        ExhaustionAPI.setExhaustion(p, 0.0f, true);
        tick(p, 1);
        // At zero the modifier is removed, not kept with a zero amount.
        assertNull(p.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(id));
    }

    @Test
    void malformedLinesAreSkippedAndEditedListsReparsed() {
        // Each line here is skipped except the last, whose amplifier of -2 is read as 0. The
        // others fail for too few fields, an unknown effect, a non-numeric threshold, a zero
        // duration or an invalid id.
        ServerConfig.POTION_EFFECT_ENTRIES.set(List.of("0.5;minecraft:slowness;0", "0.5;minecraft:nope;0;40",
                "half;minecraft:slowness;0;40", "0.5;minecraft:slowness;0;0", "0.5;Bad Id;0;40",
                "0.6;minecraft:slowness;-2;60"));
        // "sideways" is not an operation, and the luck line is skipped. "Add-Value" is accepted as
        // ADD_VALUE.
        ServerConfig.ATTR_THRESHOLD_ENTRIES.set(List.of("0.5;minecraft:generic.attack_damage;1;sideways",
                "0.5;minecraft:generic.luck;1;add", "0.5;minecraft:generic.attack_damage;1;Add-Value"));
        // A non-numeric amount and a fourth field are each rejected; "base" maps to
        // ADD_MULTIPLIED_BASE.
        ServerConfig.ATTR_SCALING_ENTRIES.set(List.of("minecraft:generic.attack_damage;lots;total",
                "minecraft:generic.attack_speed;-1;base;extra", "minecraft:generic.attack_speed;-1;base"));

        List<ExhaustionStatusApplier.PotionEntry> potions = ExhaustionAPI.getPotionEffectEntries();
        assertEquals(List.of(new ExhaustionStatusApplier.PotionEntry(0.6f, SLOWNESS, 0, 60)), potions);
        assertEquals(List.of(new ExhaustionStatusApplier.ThresholdAttrEntry(0.5f, Attributes.ATTACK_DAMAGE, 1.0,
                AttributeModifier.Operation.ADD_VALUE)), ExhaustionAPI.getThresholdAttributeEntries());
        assertEquals(List.of(new ExhaustionStatusApplier.ScalingAttrEntry(Attributes.ATTACK_SPEED, -1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE)), ExhaustionAPI.getScalingAttributeEntries());

        // Setting a new list is picked up on the next read. An id without a namespace resolves to
        // minecraft.
        ServerConfig.POTION_EFFECT_ENTRIES.set(List.of("0.2;slowness;3;100"));
        assertEquals(List.of(new ExhaustionStatusApplier.PotionEntry(0.2f, SLOWNESS, 3, 100)),
                ExhaustionAPI.getPotionEffectEntries());
    }

    @Test
    void apiViewsReportEntriesAmountsActiveThresholdsAndSwitches() {
        ServerConfig.POTION_EFFECT_ENTRIES.set(List.of("0.5;minecraft:slowness;0;40"));
        ServerConfig.ATTR_THRESHOLD_ENTRIES.set(List.of("0.8;minecraft:generic.attack_damage;-1;add_value"));
        ServerConfig.ATTR_SCALING_ENTRIES.set(List.of("minecraft:generic.attack_damage;-0.4;add_value"));
        ServerPlayer p = at(0.6f);
        assertFalse(ExhaustionAPI.arePotionEffectsEnabled());
        // With potions switched off, a met threshold (0.6 against 0.5) still does not count as
        // active.
        assertFalse(ExhaustionAPI.hasActivePotionThreshold(p));
        ServerConfig.POTION_EFFECTS_ENABLED.set(true);
        ServerConfig.ATTR_THRESHOLD_ENABLED.set(true);
        ServerConfig.ATTR_SCALING_ENABLED.set(true);
        assertTrue(ExhaustionAPI.arePotionEffectsEnabled());
        assertTrue(ExhaustionAPI.areThresholdAttributesEnabled());
        assertTrue(ExhaustionAPI.areScalingAttributesEnabled());
        assertTrue(ExhaustionAPI.hasActivePotionThreshold(p));
        // 0.6 is below the 0.8 threshold; the threshold is inclusive, so 0.8 then counts.
        assertFalse(ExhaustionAPI.hasActiveThresholdAttribute(p));
        ExhaustionAPI.setExhaustion(p, 0.8f, true);
        assertTrue(ExhaustionAPI.hasActiveThresholdAttribute(p));

        ExhaustionStatusApplier.ScalingAttrEntry scaling = ExhaustionAPI.getScalingAttributeEntries().get(0);
        // -0.4 × 0.8 = -0.32.
        assertEquals(-0.32, ExhaustionAPI.getScalingAmount(p, scaling), 1e-6);
        assertEquals(-0.4, ExhaustionAPI.getScalingAmountAt(scaling, 1.5f), 1e-9);
        // Exhaustion outside 0–1 is clamped first: 1.5 gives the full -0.4, and -0.2 gives 0.
        assertEquals(0.0, ExhaustionAPI.getScalingAmountAt(scaling, -0.2f), 0.0);
    }
}
