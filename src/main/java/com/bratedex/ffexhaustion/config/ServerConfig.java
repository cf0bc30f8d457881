/*
 * Declares the server-side configuration schema for the exhaustion system as one NeoForge
 * ModConfigSpec, with every setting exposed as a public static handle for other code to read. A
 * single shared builder is fed in strict textual order. Field initializers define the values,
 * while the static blocks between them push and pop named sections, so each key lands under a
 * dotted path such as gain.sprinting.enabled. Java runs these initializers and blocks top to
 * bottom, so moving a field across a push or pop silently changes its path. All nineteen pushes
 * are matched by pops before the spec is built at the very end.
 */
package com.bratedex.ffexhaustion.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static members; class initialization runs every define, push and pop below, in order,
 * before SPEC is assigned at the end.
 */
public class ServerConfig {
    /**
     * Shared by every initializer in the class and mutated as it goes: each push extends the
     * current path and each pop shortens it, so its state at any point decides where the next
     * define lands. It is declared first so it is initialized before any define uses it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // ── General ───────────────────────────────────────────────────────────────
    public static final ModConfigSpec.BooleanValue COPY_ON_DEATH = BUILDER
            .comment(
                "If true, the player's exhaustion level carries over on death/respawn.",
                "If false (default), exhaustion resets to 0 on death."
            )
            .define("copyOnDeath", false);

    /**
     * Defined before any push, so like copyOnDeath it sits at the root of the file as
     * disableInCreative rather than inside a section.
     */
    public static final ModConfigSpec.BooleanValue DISABLE_IN_CREATIVE = BUILDER
            .comment(
                "If true (default), players in creative mode are fully exempt from exhaustion:",
                "no gain, no recovery processing, no speed/attack penalties, and the HUD is hidden."
            )
            .define("disableInCreative", true);

    // ── Recovery ──────────────────────────────────────────────────────────────
    static {
        // Opens the "recovery" section. Every value defined until the matching pop below lives
        // under recovery.*.
        BUILDER.comment("Recovery settings").push("recovery");
    }

    /**
     * Bounded from 0 to 1200 ticks, so the base wait is at most 60 seconds; the default of 40
     * ticks is 2 seconds before any level reduction.
     */
    public static final ModConfigSpec.IntValue RECOVERY_DELAY_TICKS = BUILDER
            .comment(
                "Base ticks to wait after an exhaustion-increasing action before recovery begins.",
                "20 ticks = 1 second. Modified further by player level when level modifiers are enabled."
            )
            .defineInRange("recoveryDelayTicks", 40, 0, 1200);

    /**
     * Under the default equation x - rate, exhaustion drops by this amount each tick. From 1.0 at
     * 0.005 that takes 200 ticks, or 10 seconds. With the 0.003 standing bonus added the rate
     * becomes 0.008, and the same descent takes 125 ticks.
     */
    public static final ModConfigSpec.DoubleValue RECOVERY_RATE_PER_TICK = BUILDER
            .comment(
                "Base recovery rate passed to the equation as the variable 'rate'.",
                "Standing/sneaking bonuses are added to this value before the equation runs."
            )
            .defineInRange("recoveryRatePerTick", 0.005, 0.0, 1.0);

    // e.g. "x - rate" reduces exhaustion towards zero
    public static final ModConfigSpec.ConfigValue<String> RECOVERY_EQUATION = BUILDER
            .comment(
                "Equation used to recover exhaustion toward zero.",
                "Variables: x (current exhaustion), rate (effective recovery rate including bonuses).",
                "Supported: +, -, *, /, (), min(), max(), abs(). Default: \"x - rate\""
            )
            .define("recoveryEquation", "x - rate");

    // standing still gives standingBonus on top of the base rate
    public static final ModConfigSpec.DoubleValue RECOVERY_STANDING_BONUS = BUILDER
            .comment(
                "Extra recovery rate added only when truly stationary (horizontal speed < 0.01 and on ground).",
                "Set to 0 to disable."
            )
            .defineInRange("standingBonus", 0.003, 0.0, 1.0);

    // sneaking on the ground gives sneakingBonus on top
    public static final ModConfigSpec.DoubleValue RECOVERY_SNEAKING_BONUS = BUILDER
            .comment(
                "Extra recovery rate added while sneaking/crouching AND standing on the ground.",
                "Holding shift in fluid (sinking) does not apply this bonus. Set to 0 to disable."
            )
            .defineInRange("sneakingBonus", 0.002, 0.0, 1.0);
    static {
        // Closes recovery and returns to the root, so gain must push its own path below.
        BUILDER.pop();
    }

    // ── Exhaustion gain activities ────────────────────────────────────────────
    static {
        // Opens "gain". The push below nests "sprinting" inside it, so keys there resolve as
        // gain.sprinting.*.
        BUILDER.comment(
            "Activities that add exhaustion (sprint, swim-sprint, jump, fall, attack, shield, floating, …).",
            "Put new exhaustion-gain features in this group so they stay together in the config screen."
        ).push("gain");
        // Pushed while gain is still open, making this the first nested gain subsection; each one
        // below is popped before the next sibling is pushed.
        BUILDER.comment("Ground sprinting settings").push("sprinting");
    }

    /**
     * Resolves to gain.sprinting.enabled. The same short key enabled is reused in many sections,
     * which only works because each sits under a different pushed path.
     */
    public static final ModConfigSpec.BooleanValue SPRINT_ENABLED = BUILDER
            .comment("Enable ground-sprint exhaustion gain and speed decay.")
            .define("enabled", true);

    // exhaustion accrued per tick while ground-sprinting
    public static final ModConfigSpec.DoubleValue SPRINT_INCREASE_PER_TICK = BUILDER
            .comment("Exhaustion added per tick while sprinting on ground.")
            .defineInRange("increasePerTick", 0.002, 0.0, 1.0);

    // speed decay only kicks in once exhaustion crosses this threshold
    public static final ModConfigSpec.DoubleValue SPRINT_SPEED_DECAY_START = BUILDER
            .comment("Exhaustion level at which ground-sprint speed decay begins.")
            .defineInRange("speedDecayStart", 0.5, 0.0, 1.0);

    // up to this fraction of movement speed is stripped at 100% exhaustion
    public static final ModConfigSpec.DoubleValue SPRINT_SPEED_DECAY_TOTAL = BUILDER
            .comment("Max movement-speed reduction at full exhaustion while ground-sprinting.")
            .defineInRange("speedDecayTotal", 0.3, 0.0, 1.0);

    // the equation receives variables: t (0→1 progress), x (exhaustion), start, total
    public static final ModConfigSpec.ConfigValue<String> SPRINT_SPEED_DECAY_EQUATION = BUILDER
            .comment(
                "Decay factor equation. Variables: t (0-1 progress), x, start, total. Default: \"t\""
            )
            .define("speedDecayEquation", "t");
    static {
        // Leaves sprinting but stays inside gain, so the next push makes gain.swim_sprinting a
        // sibling of gain.sprinting.
        BUILDER.pop();
        // The keys in this section mirror the sprinting ones exactly; only the section path tells
        // the two sets apart.
        BUILDER.comment(
            "Swim-sprint settings (sprinting while swimming / underwater)."
        ).push("swim_sprinting");
    }

    /**
     * Resolves to gain.swim_sprinting.enabled, kept apart from gain.sprinting.enabled by the push
     * above.
     */
    public static final ModConfigSpec.BooleanValue SWIM_SPRINT_ENABLED = BUILDER
            .comment("Enable swim-sprint exhaustion gain and speed decay.")
            .define("enabled", true);

    // by default swim-sprint costs more exhaustion per tick than ground sprint
    public static final ModConfigSpec.DoubleValue SWIM_SPRINT_INCREASE_PER_TICK = BUILDER
            .comment("Exhaustion added per tick while swim-sprinting.")
            .defineInRange("increasePerTick", 0.003, 0.0, 1.0);

    /**
     * Defaults to 0.4 against 0.5 for ground sprinting, so decay begins earlier. At the default
     * 0.003 per tick, reaching it from zero takes about 133 ticks, against 250 ticks at 0.002 on
     * ground, before any multipliers.
     */
    public static final ModConfigSpec.DoubleValue SWIM_SPRINT_SPEED_DECAY_START = BUILDER
            .comment("Exhaustion level at which swim-sprint speed decay begins.")
            .defineInRange("speedDecayStart", 0.4, 0.0, 1.0);

    /**
     * Defaults to 0.4, above the 0.3 ground-sprint total, so at full exhaustion swim-sprinting can
     * lose up to 40% of movement speed against 30% on ground.
     */
    public static final ModConfigSpec.DoubleValue SWIM_SPRINT_SPEED_DECAY_TOTAL = BUILDER
            .comment("Max movement-speed reduction at full exhaustion while swim-sprinting.")
            .defineInRange("speedDecayTotal", 0.4, 0.0, 1.0);

    /**
     * Defined with no validator, so the spec accepts any string here. A malformed equation is not
     * caught at this point.
     */
    public static final ModConfigSpec.ConfigValue<String> SWIM_SPRINT_SPEED_DECAY_EQUATION = BUILDER
            .comment("Decay factor equation. Variables: t, x, start, total. Default: \"t\"")
            .define("speedDecayEquation", "t");
    static {
        // Closes swim_sprinting; gain remains open for floating.
        BUILDER.pop();
        // Pushed under gain like the other activities, so its path is gain.floating.
        BUILDER.comment(
            "Floating in water — exhaustion while in water and not standing on a block.",
            "Does not apply while swim-sprinting (that uses swim_sprinting). Disabled by default."
        ).push("floating");
    }

    /**
     * Defaults to false, unlike the other toggles in the gain group, which all default to true.
     */
    public static final ModConfigSpec.BooleanValue FLOATING_ENABLED = BUILDER
            .comment("Enable exhaustion gain while floating in water (in water and not on a block).")
            .define("enabled", false);

    /**
     * At 0.001 per tick, floating from zero up to 1.0 takes 1000 ticks, or 50 seconds, before any
     * gain multipliers.
     */
    public static final ModConfigSpec.DoubleValue FLOATING_INCREASE_PER_TICK = BUILDER
            .comment(
                "Exhaustion added per tick while floating in water. Example: 0.001"
            )
            .defineInRange("increasePerTick", 0.001, 0.0, 1.0);
    static {
        BUILDER.pop();
        // Jumping keeps separate delay switches for normal and sprint jumps, and their defaults
        // are opposite.
        BUILDER.comment("Jumping settings").push("jumping");
    }

    public static final ModConfigSpec.BooleanValue JUMP_ENABLED = BUILDER
            .comment("Enable exhaustion gain from jumping.")
            .define("enabled", true);

    // base cost of any jump; sprint jumps add jumpSprintExtra on top
    public static final ModConfigSpec.DoubleValue JUMP_INCREASE = BUILDER
            .comment("Exhaustion added on each jump.")
            .defineInRange("increase", 0.03, 0.0, 1.0);

    /**
     * Added on top of the base increase, so with defaults a sprint jump costs 0.03 + 0.02 = 0.05,
     * while a normal jump costs 0.03.
     */
    public static final ModConfigSpec.DoubleValue JUMP_SPRINT_EXTRA = BUILDER
            .comment("Additional exhaustion when jumping while sprinting.")
            .defineInRange("sprintExtra", 0.02, 0.0, 1.0);

    // if true, a normal (non-sprint) jump resets the recovery delay timer
    public static final ModConfigSpec.BooleanValue JUMP_CAUSES_DELAY = BUILDER
            .comment("If true, a normal (non-sprint) jump starts/resets the recovery delay.")
            .define("causesDelay", false);

    /**
     * Defaults to true while causesDelay defaults to false, so with default settings only sprint
     * jumps hold off recovery.
     */
    public static final ModConfigSpec.BooleanValue JUMP_SPRINT_CAUSES_DELAY = BUILDER
            .comment("If true, a sprint-jump starts/resets the recovery delay.")
            .define("sprintCausesDelay", true);

    /**
     * Stays in the jumping section under the longer key sprintJumpVelocityDecay. It has no start,
     * total or equation of its own, because it borrows the ground-sprint decay.
     */
    public static final ModConfigSpec.BooleanValue JUMP_SPRINT_VELOCITY_DECAY = BUILDER
            .comment(
                "If true, sprint-jump horizontal velocity is scaled down using the same",
                "exhaustion decay as ground sprinting (Y velocity / jump height is unchanged).",
                "Vanilla adds a fixed ~0.2 horizontal boost on sprint-jump that ignores movement-speed attributes."
            )
            .define("sprintJumpVelocityDecay", true);
    static {
        // Closes jumping; gain is still open.
        BUILDER.pop();
        // Falling is the only gain subsection with a distance threshold and a per-event cap,
        // rather than a per-tick or flat cost.
        BUILDER.comment(
            "Falling / landing settings — exhaustion applied when landing after a fall.",
            "Amount scales with fall distance above the minimum threshold."
        ).push("falling");
    }

    public static final ModConfigSpec.BooleanValue FALL_ENABLED = BUILDER
            .comment("Enable exhaustion gain when landing after falling.")
            .define("enabled", true);

    /**
     * Ranges from 0 to 256 blocks, unlike the 0 to 1 bounds on exhaustion amounts, because this
     * value is a distance.
     */
    public static final ModConfigSpec.DoubleValue FALL_MIN_DISTANCE = BUILDER
            .comment(
                "Minimum fall distance (blocks) before landing adds exhaustion.",
                "Falls shorter than this are ignored. Vanilla fall damage typically starts around 3 blocks."
            )
            .defineInRange("minFallDistance", 3.0, 0.0, 256.0);

    /**
     * With defaults, a 10-block fall gives (10 - 3) × 0.015 = 0.105 exhaustion, and a 3-block fall
     * gives 0 × 0.015 = 0.
     */
    public static final ModConfigSpec.DoubleValue FALL_INCREASE_PER_BLOCK = BUILDER
            .comment("Exhaustion added per block of fall distance above minFallDistance.")
            .defineInRange("increasePerBlock", 0.015, 0.0, 1.0);

    /**
     * At 0.015 per block, the default cap of 0.4 is reached once a fall exceeds 3 + 0.4 / 0.015,
     * about 29.7 blocks; every longer fall adds the same 0.4.
     */
    public static final ModConfigSpec.DoubleValue FALL_MAX_INCREASE = BUILDER
            .comment(
                "Hard cap on exhaustion gained from a single landing (0 = no cap beyond the 0-1 exhaustion range)."
            )
            .defineInRange("maxIncrease", 0.4, 0.0, 1.0);

    /**
     * Applies only to landings that actually add exhaustion, so falls under minFallDistance do not
     * reset the delay.
     */
    public static final ModConfigSpec.BooleanValue FALL_CAUSES_DELAY = BUILDER
            .comment("If true, landing that adds exhaustion starts/resets the recovery delay.")
            .define("causesDelay", true);
    static {
        BUILDER.pop();
        // Covers both the flat hit and miss costs and the swing-interval decay, all gated by one
        // enabled flag.
        BUILDER.comment("Attack settings").push("attacking");
    }

    public static final ModConfigSpec.BooleanValue ATTACK_ENABLED = BUILDER
            .comment("Enable exhaustion gain from attacks and attack-speed decay.")
            .define("enabled", true);

    // flat exhaustion cost for any swing that hits an entity
    public static final ModConfigSpec.DoubleValue ATTACK_HIT_INCREASE = BUILDER
            .comment("Exhaustion added when the player successfully hits an entity.")
            .defineInRange("hitIncrease", 0.04, 0.0, 1.0);

    // charged for swinging at air or blocks that don't produce a hit
    public static final ModConfigSpec.DoubleValue ATTACK_MISS_INCREASE = BUILDER
            .comment("Exhaustion added when the player swings and misses (air or block).")
            .defineInRange("missIncrease", 0.02, 0.0, 1.0);

    // swing interval decay begins once exhaustion reaches this threshold
    public static final ModConfigSpec.DoubleValue ATTACK_SPEED_DECAY_START = BUILDER
            .comment("Exhaustion level at which attack-speed (swing interval) decay begins.")
            .defineInRange("speedDecayStart", 0.5, 0.0, 1.0);

    // 0.5 = swings are up to 50% slower at full exhaustion
    public static final ModConfigSpec.DoubleValue ATTACK_SPEED_DECAY_TOTAL = BUILDER
            .comment("Max attack-speed reduction at full exhaustion (0.5 = 50% slower swings).")
            .defineInRange("speedDecayTotal", 0.5, 0.0, 1.0);

    /**
     * Takes the same variable set as the sprint decay equations, and like them it is stored as
     * unchecked text.
     */
    public static final ModConfigSpec.ConfigValue<String> ATTACK_SPEED_DECAY_EQUATION = BUILDER
            .comment("Decay factor equation for attack speed. Variables: t, x, start, total. Default: \"t\"")
            .define("speedDecayEquation", "t");
    static {
        // Closes attacking; shield is the last subsection pushed under gain.
        BUILDER.pop();
        BUILDER.comment(
            "Shield / blocking settings — exhaustion while holding block only."
        ).push("shield");
    }

    public static final ModConfigSpec.BooleanValue SHIELD_ENABLED = BUILDER
            .comment("Enable exhaustion gain while blocking with a shield.")
            .define("enabled", true);

    /**
     * At 0.004 this is the highest default per-tick gain in the group. Blocking from zero reaches
     * 1.0 after 250 ticks, or 12.5 seconds, before multipliers.
     */
    public static final ModConfigSpec.DoubleValue SHIELD_INCREASE_PER_TICK = BUILDER
            .comment("Exhaustion added per tick while actively blocking with a shield.")
            .defineInRange("increasePerTick", 0.004, 0.0, 1.0);
    static {
        // Two pops are needed: the first leaves shield, and the second leaves gain, returning to
        // the root before potion_effects. Dropping either pop would nest every later section under
        // gain.
        BUILDER.pop();  // exit shield
        BUILDER.pop();  // exit gain
    }

    // ── Potion effects at exhaustion thresholds ──────────────────────────────────
    static {
        // Pushed at the root, so the keys are potion_effects.enabled and potion_effects.entries.
        BUILDER.comment(
            "Potion effects applied while exhaustion is at or above a threshold.",
            "Disabled by default. Each entry: minExhaustion;effect_id;amplifier;duration_ticks",
            "Example: \"0.5;minecraft:slowness;0;40\" — Slowness I while exhaustion >= 0.5.",
            "Effects are refreshed while above the threshold (use duration > ~20 so they do not flicker).",
            "Amplifier is 0-based (0 = level I). Invalid entries are skipped with a warning."
        ).push("potion_effects");
    }

    public static final ModConfigSpec.BooleanValue POTION_EFFECTS_ENABLED = BUILDER
            .comment("Master toggle for threshold potion effects.")
            .define("enabled", false);

    /**
     * The validator only checks that each element is a non-blank String, so the four-field layout
     * is not enforced here. The empty default gives a fresh file no entries, and the supplier
     * provides the text for a newly added element.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> POTION_EFFECT_ENTRIES =
            BUILDER.comment("List of effect entries. Format: minExhaustion;effect_id;amplifier;duration_ticks")
                    .defineListAllowEmpty(
                            "entries",
                            List.of(),
                            () -> "0.5;minecraft:slowness;0;40",
                            o -> o instanceof String s && !s.isBlank());
    static {
        // Closes potion_effects and opens attributes at the root in the same block; threshold is
        // then pushed inside it, giving attributes.threshold.*.
        BUILDER.pop();

        // ── Attribute modifiers (step + scaling) ───────────────────────────────────
        BUILDER.comment(
            "Attribute modifiers driven by exhaustion.",
            "Two independent systems (both disabled by default):",
            "  threshold — fixed modifier while exhaustion >= min",
            "  scaling — modifier amount = amountAtFull * currentExhaustion (0..1)",
            "Operation values: add_value | add_multiplied_base | add_multiplied_total",
            "These are separate from the built-in sprint/attack speed decay."
        ).push("attributes");
        BUILDER.comment("Fixed attribute modifiers applied while exhaustion is at or above a threshold.").push("threshold");
    }

    public static final ModConfigSpec.BooleanValue ATTR_THRESHOLD_ENABLED = BUILDER
            .comment("Enable threshold (step) attribute modifiers.")
            .define("enabled", false);

    /**
     * Validated the same way as the potion list, so only the element type and blankness are
     * checked; the field count and the operation names are not.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ATTR_THRESHOLD_ENTRIES =
            BUILDER.comment(
                            "Format: minExhaustion;attribute_id;amount;operation",
                            "Example: \"0.7;minecraft:generic.movement_speed;-0.15;add_multiplied_total\"")
                    .defineListAllowEmpty(
                            "entries",
                            List.of(),
                            () -> "0.7;minecraft:generic.movement_speed;-0.15;add_multiplied_total",
                            o -> o instanceof String s && !s.isBlank());
    static {
        // Leaves threshold but stays in attributes, so scaling becomes a sibling at
        // attributes.scaling.
        BUILDER.pop();
        // A worked case of the stated formula: with amountAtFull -0.25 and exhaustion 0.6, the
        // applied amount is -0.25 × 0.6 = -0.15.
        BUILDER.comment(
            "Scaling attribute modifiers — magnitude scales linearly with current exhaustion.",
            "Applied amount = amountAtFull * exhaustion (exhaustion in [0, 1])."
        ).push("scaling");
    }

    public static final ModConfigSpec.BooleanValue ATTR_SCALING_ENABLED = BUILDER
            .comment("Enable continuous scaling attribute modifiers.")
            .define("enabled", false);

    /**
     * Entries have three fields rather than four, with no minimum exhaustion, because the amount
     * scales continuously. Again only non-blank Strings are enforced.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ATTR_SCALING_ENTRIES =
            BUILDER.comment(
                            "Format: attribute_id;amountAtFull;operation",
                            "Example: \"minecraft:generic.attack_damage;-0.25;add_multiplied_total\"")
                    .defineListAllowEmpty(
                            "entries",
                            List.of(),
                            () -> "minecraft:generic.attack_damage;-0.25;add_multiplied_total",
                            o -> o instanceof String s && !s.isBlank());
    static {
        // Two pops close scaling and then attributes, returning to the root before compat is
        // opened.
        BUILDER.pop();
        BUILDER.pop();

        // ── Optional mod compat (only active when the mod is installed) ─────────
        BUILDER.comment(
            "Optional mod compatibility settings. Only active when the matching mod is installed."
        ).push("compat");
        // Nested inside compat, giving compat.better_combat.*.
        BUILDER.comment(
            "Better Combat compatibility (only active when bettercombat is installed).",
            "Multi-target swings are taxed once for the primary hit, plus a per-extra-target bonus.",
            "Combo scaling adds extra exhaustion as the combo index increases."
        ).push("better_combat");
    }

    public static final ModConfigSpec.BooleanValue BETTER_COMBAT_ENABLED = BUILDER
            .comment("Enable Better Combat-specific exhaustion handling for attributed weapons.")
            .define("enabled", true);

    /**
     * Shares the 0.04 and 0.02 defaults of attacking.hitIncrease and missIncrease but uses
     * separate keys, so the two paths are tuned independently.
     */
    public static final ModConfigSpec.DoubleValue BETTER_COMBAT_HIT_INCREASE = BUILDER
            .comment("Exhaustion for the primary (first) target of a Better Combat swing.")
            .defineInRange("hitIncrease", 0.04, 0.0, 1.0);

    public static final ModConfigSpec.DoubleValue BETTER_COMBAT_MISS_INCREASE = BUILDER
            .comment("Exhaustion when a Better Combat swing hits no entity (block/air miss approximation).")
            .defineInRange("missIncrease", 0.02, 0.0, 1.0);

    /**
     * With the default 0.01, a swing that hits three targets adds 2 × 0.01 = 0.02 on top of the
     * primary-hit cost.
     */
    public static final ModConfigSpec.DoubleValue BETTER_COMBAT_MULTI_HIT_BONUS = BUILDER
            .comment("Extra exhaustion per additional target beyond the first in a multi-hit swing.")
            .defineInRange("multiHitBonus", 0.01, 0.0, 1.0);

    /**
     * Combo index times this value: at index 4 with the default 0.005, the extra is 0.02.
     */
    public static final ModConfigSpec.DoubleValue BETTER_COMBAT_COMBO_SCALING = BUILDER
            .comment("Extra exhaustion added per combo step (combo index * this value) on primary hits.")
            .defineInRange("comboScaling", 0.005, 0.0, 1.0);

    /**
     * Per its description, setting this to false lets Better Combat weapons be charged by both
     * this section and attacking.
     */
    public static final ModConfigSpec.BooleanValue BETTER_COMBAT_SUPPRESS_VANILLA = BUILDER
            .comment(
                "When true, the vanilla attacking configs are not applied to Better Combat weapons",
                "(avoids double-taxing). Non-BC weapons still use the attacking category."
            )
            .define("suppressVanillaAttackTax", true);
    static {
        // Closes better_combat but keeps compat open, so gliders becomes its sibling.
        BUILDER.pop();

        // Opened inside compat, giving compat.gliders.*.
        BUILDER.comment(
            "VentureCraft Gliders compatibility (only active when vc_gliders is installed).",
            "When exhaustion reaches the drop threshold while gliding, the player is forced out of the glider."
        ).push("gliders");
    }

    public static final ModConfigSpec.BooleanValue GLIDERS_ENABLED = BUILDER
            .comment("Enable VC Gliders exhaustion gain and forced drop-out.")
            .define("enabled", true);

    /**
     * At 0.002 per tick, a glide from zero reaches the default drop threshold of 1.0 after 500
     * ticks, or 25 seconds, before multipliers.
     */
    public static final ModConfigSpec.DoubleValue GLIDERS_INCREASE_PER_TICK = BUILDER
            .comment("Exhaustion added per tick while actively gliding with a VC Glider.")
            .defineInRange("increasePerTick", 0.002, 0.0, 1.0);

    /**
     * The range tops out at 1.0, so the threshold can be lowered to force an earlier drop-out but
     * never set beyond full exhaustion.
     */
    public static final ModConfigSpec.DoubleValue GLIDERS_DROP_THRESHOLD = BUILDER
            .comment("Exhaustion level at which an active glider is forced off (1.0 = full exhaustion).")
            .defineInRange("dropThreshold", 1.0, 0.0, 1.0);
    static {
        // Closes gliders; item_weight is the last compat subsection.
        BUILDER.pop();

        // Opened inside compat, giving compat.item_weight.*.
        BUILDER.comment(
            "FFItemWeight compatibility (only active when ffitemweight is installed).",
            "Scales all non-raw exhaustion gains by the player's current encumbrance level.",
            "Keys are integer levels from ffitemweight datapack bands (0 = lightest).",
            "Display names still work as a fallback. Unlisted levels use 1.0."
        ).push("item_weight");
    }

    public static final ModConfigSpec.BooleanValue ITEM_WEIGHT_ENABLED = BUILDER
            .comment("Enable encumbrance-based exhaustion gain multipliers.")
            .define("enabled", true);

    /**
     * The validator accepts any String containing a colon, so the multiplier after it is not
     * checked here, and a lone ":" passes. The default rises from 1.0 at level 0 to 2.0 at level
     * 5; for example, level 2 scales a 0.04 hit to 0.04 × 1.25 = 0.05.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ITEM_WEIGHT_GAIN_MULTIPLIERS =
            BUILDER.comment(
                    "Per-level gain multipliers. Format: level:multiplier",
                    "Example: 3:1.5 means 50% more exhaustion gain at encumbrance level 3.",
                    "Default FFItemWeight levels: 0 Unencumbered, 1 Light, 2 Medium, 3 Heavy, 4 Overloaded, 5 Immobile.",
                    "Legacy Name:multiplier entries still match the band display name.")
                    .defineListAllowEmpty(
                            "gainMultipliers",
                            List.of("0:1.0", "1:1.1", "2:1.25", "3:1.5", "4:1.75", "5:2.0"),
                            () -> "3:1.5",
                            o -> o instanceof String s && s.contains(":"));
    static {
        // Two pops leave item_weight and then compat, returning to the root before player_level.
        BUILDER.pop();
        BUILDER.pop();

        BUILDER.comment(
            "Level-based exhaustion modifiers (uses Minecraft's vanilla experience level).",
            "Disabling this only turns off the gain/delay modifiers; vanilla leveling is unaffected."
        ).push("player_level");
    }

    /**
     * Uses the key modifiersEnabled rather than enabled. With the defaults, a level-60 player gets
     * a gain factor of 1 - 59 × 0.01 = 0.41, and the 40-tick base delay becomes 40 × 0.41 = 16.4
     * ticks.
     */
    public static final ModConfigSpec.BooleanValue LEVEL_MODIFIERS_ENABLED = BUILDER
            .comment("When true, higher vanilla XP levels reduce exhaustion gain and recovery delay.")
            .define("modifiersEnabled", true);

    /** Vanilla levels above this are treated as this value for modifier calculations. */
    public static final ModConfigSpec.IntValue LEVEL_MAX_FOR_MODIFIERS = BUILDER
            .comment("Vanilla levels above this are treated as this value for modifier calculations.")
            .defineInRange("maxLevelForModifiers", 60, 1, 1000);

    /** Per-level multiplier applied to all exhaustion gains: gain × (1 - (level - 1) * value). */
    public static final ModConfigSpec.DoubleValue LEVEL_GAIN_MULTIPLIER_PER_LEVEL = BUILDER
            .comment(
                "Per-level multiplier applied to all exhaustion gains.",
                "Effective gain = base * (1 - (level-1) * thisValue), floored at 0.1.",
                "Example: 0.01 at level 11 → 10% less gain.")
            .defineInRange("gainMultiplierPerLevel", 0.01, 0.0, 1.0);

    /** Fraction of base recovery delay removed per level above 1: delay × (1 - (level - 1) * value). */
    public static final ModConfigSpec.DoubleValue LEVEL_DELAY_REDUCTION_PER_LEVEL = BUILDER
            .comment(
                "Fraction of base recovery delay removed per level above 1.",
                "Effective delay = base * (1 - (level-1) * thisValue), floored at 0.",
                "Example: 0.01 at level 11 → 10% shorter delay.")
            .defineInRange("delayReductionPerLevel", 0.01, 0.0, 1.0);
    static {
        // Closes player_level, returning to the root before the DEBUG section.
        BUILDER.pop();
    }

    // Debug options (server side only).
    static {
        // Uses the uppercase key DEBUG, unlike the lowercase section names elsewhere.
        BUILDER.comment("Debug options (server)").push("DEBUG");
    }
    static {
        // Popped straight after its push, so no value is defined under DEBUG. This pop balances
        // the nineteenth push and leaves the builder at the root.
        BUILDER.pop();
    }

    /**
     * Must remain the last static initializer, so that every define, push and pop above has run
     * before build is called.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
