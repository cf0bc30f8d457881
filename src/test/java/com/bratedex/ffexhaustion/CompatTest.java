/*
 * Tests the bridges to other mods. A registered Better Combat weapon is charged per swing: combo
 * and extra-target costs, a one-time miss cost, and vanilla attack and block-click costs are
 * suppressed unless that is switched off. Gliding gains exhaustion, and the glider is forced off
 * at a threshold, restoring the highest fall distance tracked. Item-weight encumbrance scales
 * non-raw gains. hit and swordsman post a single attack and equip the test sword.
 */
package com.bratedex.ffexhaustion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.bratedex.ffexhaustion.api.ExhaustionAPI;
import com.bratedex.ffexhaustion.compat.BetterCombatCompat;
import com.bratedex.ffexhaustion.config.ServerConfig;
import com.bratedex.ffitemweight.api.ItemWeightAPI;

import commonnetwork.api.Network;

import java.util.List;

import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.venturecraft.gliders.common.item.GliderItem;
import net.venturecraft.gliders.data.GliderData;
import net.venturecraft.gliders.network.MessagePOV;

import org.junit.jupiter.api.Test;

class CompatTest extends ModTestBase {
    /**
     * Registered once in the static block with Better Combat's weapon registry, so every player
     * holding it counts as a Better Combat wielder.
     */
    private static final Item SWORD = new Item();

    static {
        WeaponRegistry.register(SWORD, new WeaponRegistry.WeaponAttributes("sword"));
    }

    private void hit(ServerPlayer p) {
        // Each post is one hit on a new target through the event bus.
        NeoForge.EVENT_BUS.post(new AttackEntityEvent(p, new LivingEntity(level)));
    }

    private ServerPlayer swordsman(EquipmentSlot hand) {
        ServerPlayer p = player();
        p.setItemSlot(hand, new ItemStack(SWORD));
        return p;
    }

    @Test
    void betterCombatChargesPrimaryComboAndExtraTargetsMissesOnceAndClearsOnCloneAndRespawn() {
        ServerPlayer p = swordsman(EquipmentSlot.OFFHAND);
        p.setComboCount(3);
        BetterCombatCompat.beginSwing(p, 3);
        hit(p);
        // In a swing with combo 3: 0.04 + 3 × 0.005 = 0.055. A second hit in the same swing adds
        // only 0.01, giving 0.065.
        assertEquals(0.04f + 3 * 0.005f, exhaustion(p), EPS);
        hit(p);
        assertEquals(0.065f, exhaustion(p), EPS);
        BetterCombatCompat.endSwing(p);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(p));
        // With suppression on, the vanilla block-click cost is not charged to a Better Combat
        // weapon.
        assertEquals(0.065f, exhaustion(p), EPS);

        BetterCombatCompat.beginSwing(p, 0);
        BetterCombatCompat.endSwing(p);
        BetterCombatCompat.endSwing(p);
        // A swing that hits nothing costs 0.02, charged once even though endSwing is called twice.
        assertEquals(0.085f, exhaustion(p), EPS);

        p.setComboCount(0);
        hit(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        hit(p);
        ServerPlayer cloned = swordsman(EquipmentSlot.MAINHAND);
        cloned.setUUID(p.getUUID());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(cloned, p, false));
        hit(cloned);
        // The three later hits cost the plain 0.04 each. The value carries across the respawn and
        // the non-death clone: 0.085 + 0.12 = 0.205.
        assertEquals(0.085f + 3 * 0.04f, exhaustion(cloned), EPS);
    }

    @Test
    void betterCombatWeaponsPayVanillaCostsWhenNotSuppressedOrWithTheBridgeOff() {
        ServerConfig.BETTER_COMBAT_SUPPRESS_VANILLA.set(false);
        ServerPlayer p = swordsman(EquipmentSlot.MAINHAND);
        hit(p);
        // Without suppression the weapon pays both the bridge's 0.04 and the vanilla 0.04 per hit.
        // The block click then adds the vanilla 0.02.
        assertEquals(0.04f + 0.04f, exhaustion(p), EPS);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(p));
        assertEquals(0.08f + 0.02f, exhaustion(p), EPS);

        // With the bridge off, the weapon is charged as any other.
        ServerConfig.BETTER_COMBAT_SUPPRESS_VANILLA.set(true);
        ServerConfig.BETTER_COMBAT_ENABLED.set(false);
        hit(p);
        assertEquals(0.1f + 0.04f, exhaustion(p), EPS);
    }

    /**
     * Sets up an airborne player actively gliding with a glider that is switched on, at the given
     * exhaustion with delay.
     */
    private ServerPlayer glider(float exhaustion) {
        ServerPlayer p = player();
        ItemStack glider = new ItemStack(new GliderItem());
        GliderItem.setGlide(glider, true);
        p.setItemSlot(EquipmentSlot.CHEST, glider);
        GliderData.setIsGliding(p, true);
        p.setOnGround(false);
        ExhaustionAPI.setExhaustion(p, exhaustion, true);
        return p;
    }

    /**
     * A crash turns the glider off and clears the gliding flag. It restores the fall distance,
     * syncs glider data once, and sends exactly one MessagePOV("").
     */
    private static void assertCrashed(ServerPlayer p, float restoredFall) {
        assertFalse(GliderItem.isGlidingEnabled(p.getItemBySlot(EquipmentSlot.CHEST)));
        assertFalse(GliderData.isGliding(p));
        assertEquals(restoredFall, p.fallDistance, 0.0f);
        assertEquals(1, GliderData.syncCount(p));
        assertEquals(List.of(new MessagePOV("")), Network.getNetworkHandler().sentTo(p));
    }

    @Test
    void glidingGainsAndTheGliderIsForcedOffAtTheThresholdBeforeOrAfterTheGains() {
        ServerConfig.GLIDERS_DROP_THRESHOLD.set(0.5);
        ServerPlayer p = glider(0.2f);
        p.fallDistance = 12.0f;
        tick(p, 1);
        // Gliding adds 0.002 per tick; 0.202 is below the 0.5 threshold, so no sync happens.
        assertEquals(0.202f, exhaustion(p), EPS);
        assertEquals(0, GliderData.syncCount(p));

        // The glider resets the fall distance; the crash restores the highest one tracked.
        p.fallDistance = 0.0f;
        ExhaustionAPI.setExhaustion(p, 0.499f, true);
        tick(p, 1);
        // 0.499 + 0.002 = 0.501 crosses 0.5 after the gain, so the crash happens in the same tick.
        assertEquals(0.501f, exhaustion(p), EPS);
        assertCrashed(p, 12.0f);

        ServerPlayer over = glider(0.6f);
        over.fallDistance = 5.0f;
        tick(over, 1);
        // Already over the threshold, the glider is dropped before any gain, so the value stays at
        // 0.6.
        assertEquals(0.6f, exhaustion(over), EPS);
        assertCrashed(over, 5.0f);
    }

    @Test
    void encumbranceScalesNonRawGainsByLevelThenBandName() {
        ServerPlayer p = player();
        ItemWeightAPI.setPlayerEncumbranceLevel(p, 3);
        p.setSprinting(true);
        tick(p, 1);
        // Encumbrance level 3 multiplies by 1.5 by default: the sprint tick gives 0.002 × 1.5 =
        // 0.003.
        assertEquals(0.002f * 1.5f, exhaustion(p), EPS);
        ExhaustionAPI.increaseExhaustion(p, 0.1f, false);
        ExhaustionAPI.increaseExhaustionRaw(p, 0.1f);
        // The scaled increase adds 0.1 × 1.5 = 0.15, and the raw increase adds an unscaled 0.1.
        assertEquals(0.003f + 0.15f + 0.1f, exhaustion(p), EPS);

        ServerConfig.ITEM_WEIGHT_GAIN_MULTIPLIERS.set(List.of("Heavy:2.0", "2:-1"));
        // Level 3 has no numeric entry in this list, so it takes 2.0 from the band-name entry.
        assertEquals(2.0f, ExhaustionAPI.getGainMultiplier(p), 0.0f);
        ItemWeightAPI.setPlayerEncumbranceLevel(p, 2);
        // The level-2 entry of -1 yields 0.0, never a negative multiplier. Level 1 has no entry
        // and falls back to 1.0.
        assertEquals(0.0f, ExhaustionAPI.getGainMultiplier(p), 0.0f);
        ItemWeightAPI.setPlayerEncumbranceLevel(p, 1);
        assertEquals(1.0f, ExhaustionAPI.getGainMultiplier(p), 0.0f);
        ItemWeightAPI.setPlayerEncumbranceLevel(p, 3);
        ServerConfig.ITEM_WEIGHT_ENABLED.set(false);
        // With item weight disabled, the multiplier is 1.0 at any level.
        assertEquals(1.0f, ExhaustionAPI.getGainMultiplier(p), 0.0f);
    }
}
