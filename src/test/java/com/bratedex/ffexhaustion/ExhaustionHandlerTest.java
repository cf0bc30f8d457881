/*
 * Tests what the tick handler and the event listeners do to a player. It checks gains from
 * sprinting, swim sprinting, floating, shield use, jumps, falls, hits and block clicks, and the
 * speed and attack-speed slowdowns that follow exhaustion. It also checks recovery through the
 * configurable equation, creative exemption, clone, respawn and login handling, and level-based
 * gain and delay modifiers. Values are driven through ModTestBase helpers and posted events. The
 * three attribute readers return final values, whose unmodified bases are 0.1, 1.0 and 4.0 in
 * these tests.
 */
package com.bratedex.ffexhaustion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratedex.ffexhaustion.api.ExhaustionAPI;
import com.bratedex.ffexhaustion.api.client.ClientExhaustionAPI;
import com.bratedex.ffexhaustion.config.ServerConfig;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

class ExhaustionHandlerTest extends ModTestBase {

    private static double speed(ServerPlayer p) {
        return p.getAttribute(Attributes.MOVEMENT_SPEED).getValue();
    }

    private static double swimSpeed(ServerPlayer p) {
        return p.getAttribute(NeoForgeMod.SWIM_SPEED).getValue();
    }

    private static double attackSpeed(ServerPlayer p) {
        return p.getAttribute(Attributes.ATTACK_SPEED).getValue();
    }

    @Test
    void groundSprintGainsSetsDelayAndSlowsAlongTheEquationUntilItStops() {
        // The equation "t * t" replaces the default curve, and a 0.05 rate makes the step easy to
        // trace.
        ServerConfig.SPRINT_INCREASE_PER_TICK.set(0.05);
        ServerConfig.SPRINT_SPEED_DECAY_EQUATION.set("t * t");
        ServerPlayer p = at(0.75f);
        p.setSprinting(true);
        tick(p, 1);
        // 0.75 + 0.05 = 0.8.
        assertEquals(0.8f, exhaustion(p), EPS);
        // Set to the 40-tick delay, then counted down once in the same tick.
        assertEquals(39, ExhaustionAPI.getRecoveryDelayTicks(p));
        // t = (0.8 - 0.5) / 0.5 = 0.6; reduction = 0.36 * 0.3.
        assertEquals(0.1 * (1 - 0.36 * 0.3), speed(p), 1e-6);

        // The slowdown applies only while sprinting; once sprinting stops, speed returns to 0.1
        // although exhaustion is still 0.8.
        p.setSprinting(false);
        tick(p, 1);
        assertEquals(0.1, speed(p), 1e-9);
    }

    @Test
    void swimSprintUsesItsOwnRateAndSlowsSwimmingUntilAGroundSprint() {
        ServerConfig.SWIM_SPRINT_INCREASE_PER_TICK.set(0.05);
        ServerPlayer p = at(0.7f);
        p.setSprinting(true);
        p.setInWater(true);
        p.setSwimming(true);
        tick(p, 1);
        assertEquals(0.75f, exhaustion(p), EPS);
        // Swim sprinting is slowed from 0.4 over a 0.6 range, up to 0.4: (0.75 - 0.4) / 0.6 × 0.4
        // ≈ 0.233. It lowers both movement and swim speed.
        double reduction = (0.75 - 0.4) / 0.6 * 0.4;
        assertEquals(0.1 * (1 - reduction), speed(p), 1e-6);
        assertEquals(1.0 - reduction, swimSpeed(p), 1e-6);

        p.setInWater(false);
        p.setSwimming(false);
        // Out of water but still sprinting, the swim slowdown is removed and the ground sprint
        // curve from 0.5 applies to the new value.
        tick(p, 1);
        assertEquals(1.0, swimSpeed(p), 1e-9);
        assertEquals(0.1 * (1 - (exhaustion(p) - 0.5) / 0.5 * 0.3), speed(p), 1e-6);
    }

    @Test
    void floatingGainsOnlyWhenOnInWaterOffTheGroundAndNotSwimSprinting() {
        ServerPlayer p = player();
        p.setInWater(true);
        p.setOnGround(false);
        tick(p, 1);
        // Floating is off by default, so nothing is gained.
        assertEquals(0.0f, exhaustion(p), 0.0f);

        ServerConfig.FLOATING_ENABLED.set(true);
        tick(p, 1);
        assertEquals(0.001f, exhaustion(p), EPS);

        p.setSprinting(true);
        p.setSwimming(true);
        tick(p, 1);
        // While swim sprinting, only the swim sprint rate of 0.003 is added, not the 0.001
        // floating rate as well.
        assertEquals(0.001f + 0.003f, exhaustion(p), EPS);
    }

    @Test
    void shieldGainsWhileBlockingOrUsingABlockAnimationItem() {
        ServerPlayer blocking = player();
        blocking.setBlocking(true);
        tick(blocking, 1);
        // Blocking costs 0.004 per tick.
        assertEquals(0.004f, exhaustion(blocking), EPS);

        ServerPlayer using = player();
        using.setUseItem(new ItemStack(new Item() {
            @Override
            public UseAnim getUseAnimation(ItemStack stack) {
                return UseAnim.BLOCK;
            }
        }));
        tick(using, 1);
        // Using any item with the BLOCK animation is charged the same as blocking.
        assertEquals(0.004f, exhaustion(using), EPS);
    }

    @Test
    void jumpsChargeTheirAmountsAndDelaysAndSprintJumpsLoseHorizontalSpeed() {
        ServerPlayer plain = player();
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(plain));
        // A plain jump costs 0.03 and sets no recovery delay.
        assertEquals(0.03f, exhaustion(plain), EPS);
        assertEquals(0, ExhaustionAPI.getRecoveryDelayTicks(plain));

        ServerPlayer sprinter = at(0.8f);
        sprinter.setSprinting(true);
        sprinter.setDeltaMovement(0.3, 0.42, -0.2);
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(sprinter));
        // A sprint jump costs 0.05 and sets the 40-tick delay.
        assertEquals(0.85f, exhaustion(sprinter), EPS);
        assertEquals(40, ExhaustionAPI.getRecoveryDelayTicks(sprinter));
        // The horizontal scale uses the value before this jump's charge: 1 - (0.8 - 0.5) / 0.5 ×
        // 0.3 = 0.82.
        double scale = 1 - (0.8 - 0.5) / 0.5 * 0.3;
        assertEquals(0.3 * scale, sprinter.getDeltaMovement().x, 1e-6);
        assertEquals(0.42, sprinter.getDeltaMovement().y, 0.0);
        assertEquals(-0.2 * scale, sprinter.getDeltaMovement().z, 1e-6);
        // hurtMarked is set after the velocity is changed.
        assertTrue(sprinter.hurtMarked);

        ServerConfig.JUMP_ENABLED.set(false);
        sprinter.setDeltaMovement(0.3, 0.42, 0.0);
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(sprinter));
        assertEquals(0.85f, exhaustion(sprinter), EPS);
        // With jump costs off, nothing is charged, but the sprint-jump slowdown still applies, now
        // from 0.85: a scale of 0.79.
        assertEquals(0.3 * (1 - (0.85 - 0.5) / 0.5 * 0.3), sprinter.getDeltaMovement().x, 1e-6);
    }

    @Test
    void fallsChargePerBlockAboveTheMinimumUpToTheCap() {
        ServerPlayer p = player();
        NeoForge.EVENT_BUS.post(new LivingFallEvent(p, 2.9f));
        // 2.9 blocks is below the 3-block minimum and costs nothing.
        assertEquals(0.0f, exhaustion(p), 0.0f);
        NeoForge.EVENT_BUS.post(new LivingFallEvent(p, 13.0f));
        // (13 - 3) × 0.015 = 0.15.
        assertEquals(0.15f, exhaustion(p), EPS);

        ServerPlayer far = player();
        NeoForge.EVENT_BUS.post(new LivingFallEvent(far, 50.0f));
        // 47 × 0.015 = 0.705, capped at 0.4.
        assertEquals(0.4f, exhaustion(far), EPS);

        ServerConfig.FALL_MAX_INCREASE.set(0.0);
        ServerPlayer uncapped = player();
        NeoForge.EVENT_BUS.post(new LivingFallEvent(uncapped, 50.0f));
        // A cap of 0 means no cap, so the full 0.705 is charged.
        assertEquals(47 * 0.015f, exhaustion(uncapped), EPS);
    }

    @Test
    void hitsAndChargedBlockClicksChargeAndHighExhaustionSlowsAttacks() {
        ServerPlayer p = player();
        NeoForge.EVENT_BUS.post(new AttackEntityEvent(p, new LivingEntity(level)));
        assertEquals(0.04f, exhaustion(p), EPS);
        // A hit costs 0.04 and sets the 40-tick delay.
        assertEquals(40, ExhaustionAPI.getRecoveryDelayTicks(p));

        p.setAttackStrengthScale(0.5f);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(p));
        // A block click is charged only at full attack strength: nothing at 0.5, and 0.02 at 1.0.
        assertEquals(0.04f, exhaustion(p), EPS);
        p.setAttackStrengthScale(1.0f);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(p));
        assertEquals(0.06f, exhaustion(p), EPS);

        ServerPlayer tired = at(0.75f);
        // The delay keeps recovery from lowering 0.75 during the tick, so the slowdown is measured
        // at 0.75: 4.0 × 0.75 = 3.0.
        ExhaustionAPI.setRecoveryDelayTicks(tired, 10);
        tick(tired, 1);
        assertEquals(4.0 * (1 - 0.5 * 0.5), attackSpeed(tired), 1e-6);
        ServerConfig.ATTACK_ENABLED.set(false);
        tick(tired, 1);
        // Turning attack effects off restores the base attack speed on the next tick.
        assertEquals(4.0, attackSpeed(tired), 1e-9);
    }

    @Test
    void recoveryWaitsForTheDelayThenAddsBonusesThroughTheEquation() {
        ServerPlayer p = at(0.5f);
        ExhaustionAPI.setRecoveryDelayTicks(p, 2);
        tick(p, 2);
        // The two delay ticks only count down and change nothing.
        assertEquals(0.5f, exhaustion(p), 0.0f);
        // The first recovery tick has no earlier position, so it is not standing still.
        tick(p, 1);
        assertEquals(0.495f, exhaustion(p), EPS);
        tick(p, 1);
        // Standing still adds 0.003 to the base 0.005: 0.495 - 0.008 = 0.487.
        assertEquals(0.487f, exhaustion(p), EPS);
        p.setShiftKeyDown(true);
        tick(p, 1);
        // Sneaking adds another 0.002, so the rate is 0.010.
        assertEquals(0.477f, exhaustion(p), EPS);

        ServerConfig.RECOVERY_EQUATION.set("x - 2 * rate");
        tick(p, 1);
        // 0.477 - 2 × 0.010 = 0.457.
        assertEquals(0.457f, exhaustion(p), EPS);
        ServerConfig.RECOVERY_EQUATION.set("x - unknown");
        tick(p, 1);
        // An equation with an unknown variable falls back to plain subtraction of the rate: 0.457
        // - 0.010.
        assertEquals(0.447f, exhaustion(p), EPS);
    }

    @Test
    void creativePlayersGainNothingAndLoseEverySlowdownAndModifier() {
        ServerConfig.ATTR_THRESHOLD_ENABLED.set(true);
        ServerConfig.ATTR_THRESHOLD_ENTRIES.set(List.of("0.5;minecraft:generic.attack_damage;-0.5;add_value"));
        ServerPlayer p = at(0.9f);
        p.setSprinting(true);
        tick(p, 1);
        ResourceLocation thresholdId = ResourceLocation.fromNamespaceAndPath("ffexhaustion", "threshold_attr_0");
        // The threshold entry at 0.5 applies -0.5 to a base attack damage of 1.0. Its id ends in
        // the entry's index, 0.
        assertEquals(0.5, p.getAttribute(Attributes.ATTACK_DAMAGE).getValue(), 1e-9);

        p.setCreative(true);
        float before = exhaustion(p);
        tick(p, 5);
        NeoForge.EVENT_BUS.post(new LivingFallEvent(p, 20.0f));
        // In creative, neither ticks nor a 20-block fall add anything.
        assertEquals(before, exhaustion(p), 0.0f);
        assertEquals(0.1, speed(p), 1e-9);
        assertEquals(4.0, attackSpeed(p), 1e-9);
        // Every slowdown is reset to base and the threshold modifier is removed, not left in
        // place.
        assertNull(p.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(thresholdId));
    }

    @Test
    void cloneResetsOnDeathUnlessCopiedKeepsOnDimensionChangeAndRespawnAndLoginSync() {
        ServerPlayer original = at(0.6f);
        ExhaustionAPI.setRecoveryDelayTicks(original, 30);

        ServerPlayer dead = player();
        ExhaustionAPI.setExhaustion(dead, 0.2f, true);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(dead, original, true));
        // A death clone resets the new player to 0 and no delay. The new player's own 0.2 is
        // overwritten, not kept.
        assertEquals(0.0f, exhaustion(dead), 0.0f);
        assertEquals(0, ExhaustionAPI.getRecoveryDelayTicks(dead));

        ServerPlayer travelled = player();
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(travelled, original, false));
        assertEquals(0.6f, exhaustion(travelled), 0.0f);
        // A non-death clone copies both value and delay.
        assertEquals(30, ExhaustionAPI.getRecoveryDelayTicks(travelled));

        ServerConfig.COPY_ON_DEATH.set(true);
        ServerPlayer copied = player();
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(copied, original, true));
        assertEquals(0.6f, exhaustion(copied), 0.0f);

        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(copied));
        // Respawn syncs the player's value to the client cache.
        assertEquals(0.6f, ClientExhaustionAPI.getExhaustion(), 0.0f);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player()));
        // Login syncs the logging-in player's own value, 0.0 here, replacing the cached 0.6.
        assertEquals(0.0f, ClientExhaustionAPI.getExhaustion(), 0.0f);
    }

    @Test
    void higherLevelsGainLessAndWaitLessWithinTheCapAndFloors() {
        ServerConfig.SPRINT_INCREASE_PER_TICK.set(0.1);
        ServerConfig.LEVEL_GAIN_MULTIPLIER_PER_LEVEL.set(0.02);
        ServerConfig.LEVEL_DELAY_REDUCTION_PER_LEVEL.set(0.05);
        ServerConfig.LEVEL_MAX_FOR_MODIFIERS.set(11);
        ServerPlayer p = player();
        p.experienceLevel = 100;
        p.setSprinting(true);
        tick(p, 1);
        // Level 100 counts as 11: gain x 0.8 and a delay of 40 x 0.5, counted down once.
        assertEquals(0.08f, exhaustion(p), EPS);
        assertEquals(19, ExhaustionAPI.getRecoveryDelayTicks(p));

        ServerConfig.LEVEL_GAIN_MULTIPLIER_PER_LEVEL.set(1.0);
        ServerConfig.LEVEL_DELAY_REDUCTION_PER_LEVEL.set(1.0);
        tick(p, 1);
        // Gain floored at x 0.1; with no delay left, recovery runs in the same tick.
        assertEquals(0, ExhaustionAPI.getRecoveryDelayTicks(p));
        // 40 × (1 - 10 × 1.0) is negative, so the delay is 0. 0.1 × 0.1 = 0.01 is gained, then
        // 0.005 is recovered in the same tick.
        assertEquals(0.08f + 0.01f - 0.005f, exhaustion(p), EPS);
    }
}
