/*
 * Tracks a per-player exhaustion value on the server: it rises from continuous activity each tick
 * and from single actions, and falls through recovery. The post-tick handler adds this tick's
 * gains, turns the new value into movement, swim and attack speed modifiers and status tiers, then
 * either counts down the recovery delay or applies recovery. At most one sync packet is sent per
 * tick, and only when the value changed. Jumps, falls, hits and block clicks add their cost
 * through ExhaustionAPI.increaseExhaustion. Clone, respawn and login handlers copy or reset the
 * data and resend it. All of this shares the player's ExhaustionData attachment, and each speed
 * modifier uses a fixed id so that re-adding it replaces the previous one.
 */
package com.bratedex.ffexhaustion;

import com.bratedex.ffexhaustion.api.ExhaustionAPI;
import com.bratedex.ffexhaustion.compat.BetterCombatCompat;
import com.bratedex.ffexhaustion.compat.VCGlidersCompat;
import com.bratedex.ffexhaustion.config.ServerConfig;
import com.bratedex.ffexhaustion.data.ExhaustionData;
import com.bratedex.ffexhaustion.data.ModAttachments;
import com.bratedex.ffexhaustion.effect.ExhaustionStatusApplier;
import com.bratedex.ffexhaustion.network.SyncExhaustionPayload;
import com.bratedex.ffutilities.api.math.ExpressionEvaluator;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side game-loop handler: drives all gain sources (sprint, swim-sprint,
 * floating, shield, jump, fall, attack/miss, BetterCombat hits,
 * VC-Gliders flight + crash), recovery, movement/attack speed
 * decay, status tiers, copy-on-death, and client sync.
 *
 * <p>Instantaneous actions (jump/fall/attack/click-miss) go through
 * {@link ExhaustionAPI#increaseExhaustion(ServerPlayer, float, boolean)}.</p>
 */
@EventBusSubscriber(modid = "ffexhaustion")
public final class ExhaustionHandler {

    /**
     * Holds only static event handlers, so the private constructor keeps it from being
     * instantiated.
     */
    private ExhaustionHandler() {
    }

    //  Per-tick main loop

    @SubscribeEvent
    public static void onPlayerTickPre(PlayerTickEvent.Pre event) {
        // Runs before the player's own tick, so a player already at the drop threshold is crashed
        // out of the glider early; the post-tick handler checks again after adding this tick's
        // gains.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        if (ExhaustionAPI.isDisabledFor(player)) return;

        // GLIDERS — update the tracked fall distance and check for a crash
        // before the main tick runs.
        if (ServerConfig.GLIDERS_ENABLED.get() && VCGlidersCompat.isLoaded()) {
            ExhaustionData data = player.getData(ModAttachments.EXHAUSTION);
            // Track the falling distance for the crash damage calc.
            data.updateTrackedFall(player.fallDistance, player.onGround());
            // No gains have been added yet this tick, so this compares the value left by the
            // previous tick's post handler.
            if (data.getValue() >= ServerConfig.GLIDERS_DROP_THRESHOLD.get()) {
                boolean deployed = VCGlidersCompat.isGliderDeployed(player);
                boolean gliding  = VCGlidersCompat.isGliding(player);
                // Either state is enough, so a glider that is open but not yet gliding is also
                // crashed.
                if (deployed || gliding) {
                    VCGlidersCompat.crashGlider(player, data.getTrackedFallDistance());
                }
            }
        }
    }

    /**
     * Order matters here: gains come first, then decay and status tiers are computed from the
     * updated value, then recovery runs, so a tick that adds exhaustion is judged at its new
     * level.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        // Disabled for this player -> strip the speed decay and attribute
        // modifiers, then do no gains, no recovery and no syncing.
        if (ExhaustionAPI.isDisabledFor(player)) {
            removeMoveSpeedDecay(player);
            removeAttackSpeedDecay(player);
            ExhaustionStatusApplier.clearAttributeModifiers(player);
            return;
        }

        // The attachment is changed in place, and every later step reads and writes this same
        // object.
        ExhaustionData data = player.getData(ModAttachments.EXHAUSTION);
        // Records whether the value moved this tick, so that one sync packet goes out at the end
        // (or before the early return) and none goes out when nothing changed.
        boolean changed = false;

        //  Sprint / swim-sprint gain + movement decay
        //  - Swim-sprint is sprinting while in water and swimming or underwater.
        //  - Each has its own gain rate and movement-decay curve.
        boolean inWater = isInWaterBody(player);
        boolean isSwimSprint = player.isSprinting() && inWater
                               && (player.isSwimming() || player.isUnderWater());
        // Any sprint that is not a swim-sprint counts as a ground sprint. Sprinting through
        // shallow water while neither swimming nor underwater is therefore charged at the sprint
        // rate.
        boolean isGroundSprint = player.isSprinting() && !isSwimSprint;

        // Sprint and swim-sprint are exclusive branches. If the matching toggle is off, control
        // falls to the else branch, which removes the movement decay so no slowdown lingers.
        if (ServerConfig.SPRINT_ENABLED.get() && isGroundSprint) {
            double amt = ServerConfig.SPRINT_INCREASE_PER_TICK.get();
            // A zero or negative rate skips only the gain and the delay reset; the speed decay
            // below still follows the current value.
            if (amt > 0) {
                data.addValue((float) (amt * ExhaustionAPI.getGainMultiplier(player)));
                // The delay is reset on every gaining tick, so recovery stays paused for as long
                // as the activity goes on.
                data.setRecoveryDelayTicks(ExhaustionAPI.getEffectiveDelayTicks(player, data));
                changed = true;
            }
            // The decay uses the value after this tick's gain, and false removes any swim-speed
            // modifier left over from swim-sprinting.
            applyMoveSpeedDecay(player,
                    data.getValue(),
                    ServerConfig.SPRINT_SPEED_DECAY_START.get(),
                    ServerConfig.SPRINT_SPEED_DECAY_TOTAL.get(),
                    ServerConfig.SPRINT_SPEED_DECAY_EQUATION.get(),
                    false);
        } else if (ServerConfig.SWIM_SPRINT_ENABLED.get() && isSwimSprint) {
            double amt = ServerConfig.SWIM_SPRINT_INCREASE_PER_TICK.get();
            if (amt > 0) {
                data.addValue((float) (amt * ExhaustionAPI.getGainMultiplier(player)));
                data.setRecoveryDelayTicks(ExhaustionAPI.getEffectiveDelayTicks(player, data));
                changed = true;
            }
            // true applies the same reduction to swim speed as well as to movement speed.
            applyMoveSpeedDecay(player,
                    data.getValue(),
                    ServerConfig.SWIM_SPRINT_SPEED_DECAY_START.get(),
                    ServerConfig.SWIM_SPRINT_SPEED_DECAY_TOTAL.get(),
                    ServerConfig.SWIM_SPRINT_SPEED_DECAY_EQUATION.get(),
                    true);
        } else {
            // Reached when not sprinting, or when the active kind of sprint is disabled.
            removeMoveSpeedDecay(player);
        }

        //  Floating — passive in-water drain, no movement decay
        if (ServerConfig.FLOATING_ENABLED.get()
            // Don't double-gain while actually swim-sprinting
            && !isSwimSprint
            && inWater
            && !player.onGround()) {
            // Only swim-sprint is excluded. A ground sprint through water while airborne, or
            // holding a shield, can add to the floating gain in the same tick.
            double amt = ServerConfig.FLOATING_INCREASE_PER_TICK.get();
            if (amt > 0) {
                data.addValue((float) (amt * ExhaustionAPI.getGainMultiplier(player)));
                data.setRecoveryDelayTicks(ExhaustionAPI.getEffectiveDelayTicks(player, data));
                changed = true;
            }
        }

        //  Shield — passive block-hold drain, no movement decay
        //    Either the `blocking` state or using a shield-like stack
        //    triggers it.
        if (ServerConfig.SHIELD_ENABLED.get()
            && (player.isBlocking() || isUsingShield(player))) {
            // Shield drain stacks with any movement gain already added this tick.
            double amt = ServerConfig.SHIELD_INCREASE_PER_TICK.get();
            if (amt > 0) {
                data.addValue((float) (amt * ExhaustionAPI.getGainMultiplier(player)));
                data.setRecoveryDelayTicks(ExhaustionAPI.getEffectiveDelayTicks(player, data));
                changed = true;
            }
        }

        //  VC-Gliders integration
        //    Gliding or having the glider deployed drains at the glider rate;
        //    at or above the drop threshold the glider is crashed.
        if (ServerConfig.GLIDERS_ENABLED.get() && VCGlidersCompat.isLoaded()) {
            // Keep the tracked fall distance up to date for the crash.
            data.updateTrackedFall(player.fallDistance, player.onGround());

            boolean gliding  = VCGlidersCompat.isGliding(player);
            boolean deployed = VCGlidersCompat.isGliderDeployed(player);

            if (gliding || deployed) {
                // Charged at the glider rate on every tick the glider is open, whether or not the
                // player is actually gliding.
                double amt = ServerConfig.GLIDERS_INCREASE_PER_TICK.get();
                if (amt > 0) {
                    data.addValue((float) (amt * ExhaustionAPI.getGainMultiplier(player)));
                    data.setRecoveryDelayTicks(ExhaustionAPI.getEffectiveDelayTicks(player, data));
                    changed = true;
                }
            }

            // Re-check after this tick's gains, which may have pushed the
            // value over the threshold.
            if (data.getValue() >= ServerConfig.GLIDERS_DROP_THRESHOLD.get()
                && (gliding || deployed)) {
                VCGlidersCompat.crashGlider(player, data.getTrackedFallDistance());
            }
        }

        //  Attack-speed decay
        if (ServerConfig.ATTACK_ENABLED.get()) {
            // Attack-speed decay shares the attack toggle, so turning attacks off also removes the
            // slowdown.
            applyAttackSpeedDecay(player, data.getValue());
        } else {
            removeAttackSpeedDecay(player);
        }

        //  Status effect tiers
        ExhaustionStatusApplier.tick(player, data.getValue());

        //  Recovery
        if (data.getRecoveryDelayTicks() > 0) {
            // Recovery is paused until the delay reaches zero. The early return also skips the
            // stationary tracker, so that tracker is not updated during the delay.
            data.setRecoveryDelayTicks(data.getRecoveryDelayTicks() - 1);
            // The final sync is skipped by this return, so the changed value has to be sent here.
            if (changed) sync(player, data.getValue());
            return;
        }

        if (data.getValue() > 0.0f) {
            // The bonuses stack. For example, base 0.002, standing 0.003 and sneaking 0.001 give
            // 0.006 per tick for a player crouching still on the ground.
            float rate = ServerConfig.RECOVERY_RATE_PER_TICK.get().floatValue();
            // The tracker call comes first in the && chain, so it runs on every recovery tick even
            // when a later condition fails.
            boolean stationary = data.updateAndCheckStationary(player.getX(), player.getZ(), STATIONARY_POSITION_DELTA)
                                 && player.onGround()
                                 && !player.isSprinting()
                                 && !player.isSwimming();

            if (stationary) {
                rate += ServerConfig.RECOVERY_STANDING_BONUS.get().floatValue();
            }
            if (player.isShiftKeyDown() && player.onGround()) {
                rate += ServerConfig.RECOVERY_SNEAKING_BONUS.get().floatValue();
            }
            // A combined rate of zero or below skips the equation altogether.
            if (rate > 0.0f) {
                // The recovery equation is evaluated with x as the current value and rate as this
                // tick's rate, then clamped to 0..1.
                float newValue = applyRecovery(
                        data.getValue(),
                        rate,
                        ServerConfig.RECOVERY_EQUATION.get());
                // Only a real change counts, so an equation that leaves the value where it is
                // sends no packet.
                if (newValue != data.getValue()) {
                    data.setValue(newValue);
                    changed = true;
                }
            }
        } else {
            // Keep the stationary tracker up to date while not recovering.
            data.updateAndCheckStationary(player.getX(), player.getZ(), STATIONARY_POSITION_DELTA);
        }

        if (changed) sync(player, data.getValue());
    }

    /**
     * Threshold in blocks on X/Z movement, passed to the stationary tracker in both recovery
     * branches.
     */
    private static final double STATIONARY_POSITION_DELTA = 0.02;

    /**
     * True for a {@link ShieldItem} or any item whose use animation is
     * {@code BLOCK}.
     */
    private static boolean isShieldStack(ItemStack stack) {
        // An empty stack cannot block, so the item checks are skipped.
        if (stack.isEmpty()) return false;
        // The use-animation check also lets items block when they are not ShieldItem subclasses
        // but have the BLOCK use animation.
        return stack.getItem() instanceof ShieldItem
               || stack.getUseAnimation() == UseAnim.BLOCK;
    }

    /** True when the player is mid-use of an item that should count as blocking. */
    private static boolean isUsingShield(ServerPlayer player) {
        // getUseItem is checked only while an item is actually in use, so merely holding a shield
        // does not count.
        return player.isUsingItem()
               && isShieldStack(player.getUseItem());
    }

    //  Copy / respawn / login

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Both players must be server players; otherwise the new player's data is left untouched.
        if (!(event.getOriginal() instanceof ServerPlayer original)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ExhaustionData neu = player.getData(ModAttachments.EXHAUSTION);
        // Clones that are not deaths, such as returning from the End, keep the value; deaths keep
        // it only when COPY_ON_DEATH is on.
        boolean keep = !event.isWasDeath() || ServerConfig.COPY_ON_DEATH.get();

        if (keep) {
            ExhaustionData old = original.getData(ModAttachments.EXHAUSTION);
            neu.setValue(old.getValue());
            // The delay is copied too, so a player who was mid-delay does not begin recovering at
            // once.
            neu.setRecoveryDelayTicks(old.getRecoveryDelayTicks());
        } else {
            neu.setValue(0.0f);
            neu.setRecoveryDelayTicks(0);
        }
        // No sync is sent here; the respawn and login handlers send the value to the client.
        BetterCombatCompat.clear(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ExhaustionData data = player.getData(ModAttachments.EXHAUSTION);
        BetterCombatCompat.clear(player);
        // Sends the value copied or reset in the clone handler, since the client's copy is out of
        // date.
        sync(player, data.getValue());
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ExhaustionData data = player.getData(ModAttachments.EXHAUSTION);
        // Sends the stored value on login; otherwise the client would wait until the value next
        // changes.
        sync(player, data.getValue());
    }

    //  Jump

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        if (ExhaustionAPI.isDisabledFor(player)) return;

        // Read once, so the velocity decay and the extra jump cost agree on whether this was a
        // sprint jump.
        boolean sprintJump = player.isSprinting();

        // The velocity decay runs before the JUMP_ENABLED check, so it still applies when jump
        // costs are turned off.
        if (sprintJump && ServerConfig.SPRINT_ENABLED.get()
            && ServerConfig.JUMP_SPRINT_VELOCITY_DECAY.get()) {
            applySprintJumpVelocityDecay(player);
        }

        if (!ServerConfig.JUMP_ENABLED.get()) return;
        // For example, a base cost of 0.01 plus a sprint extra of 0.02 makes a sprint jump cost
        // 0.03.
        float amount = ServerConfig.JUMP_INCREASE.get().floatValue();
        if (sprintJump) {
            amount += ServerConfig.JUMP_SPRINT_EXTRA.get().floatValue();
        }
        if (amount <= 0) return;

        // Sprint jumps and plain jumps have their own setting for whether they reset the recovery
        // delay.
        boolean triggerDelay = sprintJump
                ? ServerConfig.JUMP_SPRINT_CAUSES_DELAY.get()
                : ServerConfig.JUMP_CAUSES_DELAY.get();
        ExhaustionAPI.increaseExhaustion(player, amount, triggerDelay);
    }

    //  Fall

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        if (ExhaustionAPI.isDisabledFor(player)) return;
        if (!ServerConfig.FALL_ENABLED.get()) return;

        float distance = event.getDistance();
        double min = ServerConfig.FALL_MIN_DISTANCE.get();
        // Falls shorter than the minimum add nothing.
        if (distance < min) return;

        // Only the distance beyond the minimum is charged. For example, min 3, 0.01 per block and
        // a fall of 10 give an excess of 7, which is 0.07.
        double excess = distance - min;
        double perBlock = ServerConfig.FALL_INCREASE_PER_BLOCK.get();
        // An excess of zero, when the fall equals the minimum exactly, adds nothing.
        if (perBlock <= 0 || excess <= 0) return;

        float amount = (float) (excess * perBlock);
        double max = ServerConfig.FALL_MAX_INCREASE.get();
        // A max of zero or below means no cap; otherwise, with max 0.05, the 0.07 above is cut to
        // 0.05.
        if (max > 0 && amount > max) amount = (float) max;
        if (amount <= 0.0f) return;

        ExhaustionAPI.increaseExhaustion(player, amount, ServerConfig.FALL_CAUSES_DELAY.get());
    }

    /**
     * Slows the takeoff from a sprint-jump by reducing the player's
     * horizontal velocity by an exhaustion-scaled percentage, using
     * the sprint speed decay curve.
     */
    private static void applySprintJumpVelocityDecay(ServerPlayer player) {
        // Runs before the jump cost is added in onJump, so the decay uses the value as it was
        // before this jump.
        ExhaustionData data = player.getData(ModAttachments.EXHAUSTION);
        float exhaustion = data.getValue();

        // Reuse the sprint speed decay curve settings.
        double reduction = computeDecayReduction(
                exhaustion,
                ServerConfig.SPRINT_SPEED_DECAY_START.get(),
                ServerConfig.SPRINT_SPEED_DECAY_TOTAL.get(),
                ServerConfig.SPRINT_SPEED_DECAY_EQUATION.get());

        if (reduction <= 0) return;
        // The scale is floored at zero because the reduction can exceed 1 when total is above 1. A
        // reduction of 0.25 keeps 75% of the horizontal speed and leaves the vertical speed
        // unchanged.
        double scale = Math.max(0.0, 1.0 - reduction);

        Vec3 motion = player.getDeltaMovement();
        player.setDeltaMovement(motion.x * scale, motion.y, motion.z * scale);
        // The client moves its own player, so the new motion is flagged to be sent to it.
        player.hurtMarked = true;
    }

    /**
     * Fractional reduction from a decay curve: zero at or below {@code start},
     * otherwise the equation's factor (clamped to 0..1) times {@code total}.
     */
    private static double computeDecayReduction(float exhaustion, double start,
                                                double total, String equation) {
        // t maps the value from start..1 onto 0..1. For example, start 0.5 and exhaustion 0.75
        // give t 0.5, and with the equation "t" and total 0.4 the reduction is 0.2.
        if (exhaustion <= start || total <= 0) return 0.0;
        // The 1e-6 floor keeps the divisor positive when start is 1 or more, and min caps t at 1.
        double t = Math.min(1.0, (exhaustion - start) / Math.max(1.0e-6, (1.0 - start)));
        Map<String, Double> vars = Map.of("t", t, "x", (double) exhaustion,
                "start", start, "total", total);
        double factor = ExpressionEvaluator.evaluate(equation, vars);
        // A NaN result from the evaluator falls back to the linear curve t.
        if (Double.isNaN(factor)) factor = t;
        // The factor is clamped so the reduction stays between 0 and total.
        factor = Math.max(0.0, Math.min(1.0, factor));
        return factor * total;
    }

    //  Attack & click-on-block (miss)

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        if (ExhaustionAPI.isDisabledFor(player)) return;

        // Hits with a held BetterCombat weapon are charged through the
        // BetterCombat hit tax, instead of the vanilla hit cost while
        // suppressVanillaAttackTax is on.
        if (ServerConfig.BETTER_COMBAT_ENABLED.get()
            && BetterCombatCompat.isLoaded()
            && BetterCombatCompat.isHoldingBetterCombatWeapon(player)) {
            // The BetterCombat tax is charged even when ATTACK_ENABLED is off.
            applyBetterCombatHit(player);
            // With suppressVanillaAttackTax off, the vanilla hit cost below is charged on top.
            if (ServerConfig.BETTER_COMBAT_SUPPRESS_VANILLA.get()) return;
        }

        // The vanilla hit cost always resets the recovery delay.
        if (!ServerConfig.ATTACK_ENABLED.get()) return;
        ExhaustionAPI.increaseExhaustion(player,
                ServerConfig.ATTACK_HIT_INCREASE.get().floatValue(),
                true);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        if (ExhaustionAPI.isDisabledFor(player)) return;
        // Clicks made before the attack cooldown is at least 90% recharged are not charged, so
        // rapid clicking is not taxed on every click.
        if (player.getAttackStrengthScale(0.5f) < 0.9f) return;

        // A BetterCombat weapon swung on a block is not charged as a vanilla miss while
        // suppressVanillaAttackTax is on.
        if (ServerConfig.BETTER_COMBAT_ENABLED.get()
                && ServerConfig.BETTER_COMBAT_SUPPRESS_VANILLA.get()
                && BetterCombatCompat.isLoaded()
                && BetterCombatCompat.isHoldingBetterCombatWeapon(player)) {
            return;
        }

        // A miss shares the attack toggle with hits but has its own cost.
        if (!ServerConfig.ATTACK_ENABLED.get()) return;
        ExhaustionAPI.increaseExhaustion(player,
                ServerConfig.ATTACK_MISS_INCREASE.get().floatValue(),
                true);
    }

    private static void applyBetterCombatHit(ServerPlayer player) {
        // recordHit decides whether this hit is the primary hit of a swing, an additional target,
        // or neither; anything else adds nothing.
        BetterCombatCompat.HitTax tax = BetterCombatCompat.recordHit(player);
        float amount = 0.0f;
        if (tax == BetterCombatCompat.HitTax.PRIMARY) {
            amount = ServerConfig.BETTER_COMBAT_HIT_INCREASE.get().floatValue();
            // The combo count is read after recordHit. For example, base 0.02, combo 3 and scaling
            // 0.005 give 0.035.
            int combo = BetterCombatCompat.getComboCount(player);
            amount += combo * ServerConfig.BETTER_COMBAT_COMBO_SCALING.get().floatValue();
        } else if (tax == BetterCombatCompat.HitTax.ADDITIONAL) {
            amount = ServerConfig.BETTER_COMBAT_MULTI_HIT_BONUS.get().floatValue();
        }
        if (amount > 0) {
            ExhaustionAPI.increaseExhaustion(player, amount, true);
        }
    }

    //  Helpers

    private static float applyRecovery(float current, float rate, String equation) {
        // The recovery equation sees only x and rate. If it yields NaN, the value falls back to
        // subtracting the rate linearly, so 0.5 with rate 0.006 becomes 0.494.
        Map<String, Double> vars = Map.of("x", (double) current, "rate", (double) rate);
        double result = ExpressionEvaluator.evaluate(equation, vars);
        if (Double.isNaN(result)) result = current - rate;
        // The result is clamped to 0..1, so recovery never drives the value negative.
        return (float) Math.max(0.0, Math.min(1.0, result));
    }

    /** True while the player is in, swimming in or under water. */
    private static boolean isInWaterBody(Player player) {
        // Any one of these four checks counts as being in water, which covers bubble columns as
        // well as swimming and being submerged.
        return player.isInWater()
               || player.isInWaterOrBubble()
               || player.isSwimming()
               || player.isUnderWater();
    }

    //  Movement speed decay

    private static final ResourceLocation MOVE_SPEED_DECAY_ID = ResourceLocation.fromNamespaceAndPath(
            "ffexhaustion", "move_speed_decay");
    /**
     * Swim speed has its own id, so its modifier can be removed on its own when a swim-sprint
     * ends.
     */
    private static final ResourceLocation SWIM_SPEED_DECAY_ID = ResourceLocation.fromNamespaceAndPath(
            "ffexhaustion", "swim_speed_decay");

    private static void applyMoveSpeedDecay(ServerPlayer player,
                                            float exhaustion,
                                            double start,
                                            double total,
                                            String equation,
                                            boolean applySwimSpeed) {
        // A single reduction drives both the movement modifier and the swim-speed modifier.
        double reduction = computeDecayReduction(exhaustion, start, total, equation);

        // ADD_MULTIPLIED_TOTAL with -reduction multiplies the final speed by 1 - reduction, so a
        // reduction of 0.2 leaves 80% speed.
        applyMultiplierDecay(player.getAttribute(Attributes.MOVEMENT_SPEED),
                MOVE_SPEED_DECAY_ID, reduction);

        if (applySwimSpeed) {
            applyMultiplierDecay(player.getAttribute(NeoForgeMod.SWIM_SPEED),
                    SWIM_SPEED_DECAY_ID, reduction);
        } else {
            removeModifier(player.getAttribute(NeoForgeMod.SWIM_SPEED), SWIM_SPEED_DECAY_ID);
        }
    }

    private static void applyMultiplierDecay(AttributeInstance attribute,
                                             ResourceLocation id,
                                             double reduction) {
        // A player without this attribute is skipped instead of failing.
        if (attribute == null) return;
        // The old modifier is removed first because an attribute rejects a second modifier with
        // the same id. This also clears it when the reduction drops to zero.
        attribute.removeModifier(id);
        if (reduction > 0.0) {
            attribute.addTransientModifier(new AttributeModifier(
                    id, -reduction, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Null-safe removal, for attributes the player may not have.
     */
    private static void removeModifier(AttributeInstance attribute, ResourceLocation id) {
        if (attribute != null) attribute.removeModifier(id);
    }

    /**
     * Clears both movement modifiers together, so neither outlasts a sprint or swim-sprint.
     */
    private static void removeMoveSpeedDecay(ServerPlayer player) {
        removeModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), MOVE_SPEED_DECAY_ID);
        removeModifier(player.getAttribute(NeoForgeMod.SWIM_SPEED), SWIM_SPEED_DECAY_ID);
    }

    //  Attack speed decay

    private static final ResourceLocation ATTACK_SPEED_DECAY_ID = ResourceLocation.fromNamespaceAndPath(
            "ffexhaustion", "attack_speed_decay");

    /**
     * Uses the same start/t/equation curve as computeDecayReduction, with the attack settings, and
     * applies the result to attack speed.
     */
    private static void applyAttackSpeedDecay(ServerPlayer player, float exhaustion) {
        double start = ServerConfig.ATTACK_SPEED_DECAY_START.get();
        double total = ServerConfig.ATTACK_SPEED_DECAY_TOTAL.get();
        AttributeInstance atkSpeed = player.getAttribute(Attributes.ATTACK_SPEED);
        if (atkSpeed == null) return;
        // At or below start, or with no total, the modifier is removed and nothing is added back.
        if (exhaustion <= start || total <= 0) {
            atkSpeed.removeModifier(ATTACK_SPEED_DECAY_ID);
            return;
        }
        double t = Math.min(1.0, (exhaustion - start) / Math.max(1.0e-6, (1.0 - start)));
        Map<String, Double> vars = Map.of("t", t, "x", (double) exhaustion,
                "start", start, "total", total);
        double factor = ExpressionEvaluator.evaluate(ServerConfig.ATTACK_SPEED_DECAY_EQUATION.get(), vars);
        if (Double.isNaN(factor)) factor = t;
        factor = Math.max(0.0, Math.min(1.0, factor));
        double reduction = factor * total;
        // Removed before being re-added, for the same duplicate-id reason as in
        // applyMultiplierDecay.
        atkSpeed.removeModifier(ATTACK_SPEED_DECAY_ID);
        atkSpeed.addTransientModifier(new AttributeModifier(
                ATTACK_SPEED_DECAY_ID, -reduction,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    private static void removeAttackSpeedDecay(ServerPlayer player) {
        AttributeInstance atkSpeed = player.getAttribute(Attributes.ATTACK_SPEED);
        // Missing attribute instances are skipped.
        if (atkSpeed != null) atkSpeed.removeModifier(ATTACK_SPEED_DECAY_ID);
    }

    private static void sync(ServerPlayer player, float value) {
        // The packet goes only to this player's client and carries the current value.
        PacketDistributor.sendToPlayer(player, new SyncExhaustionPayload(value));
    }
}
