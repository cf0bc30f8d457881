package com.bratedex.ffexhaustion.effect;

import com.bratedex.ffexhaustion.config.ServerConfig;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.slf4j.Logger;

/**
 * Applies configurable status effects and attribute modifiers based on the
 * player's current exhaustion level.
 *
 * <p>Three independent systems:
 * <ol>
 *   <li><b>Potion effects</b> — on/off gated by
 *       {@link ServerConfig#POTION_EFFECTS_ENABLED}; driven by
 *       {@link ServerConfig#POTION_EFFECT_ENTRIES}. Apply every tick while
 *       exhaustion is at or above the entry's threshold; duration is refreshed so
 *       effects persist continuously. Not ambient; particles and icon shown.
 *   <li><b>Threshold attribute modifiers</b> — on/off gated by
 *       {@link ServerConfig#ATTR_THRESHOLD_ENABLED}; driven by
 *       {@link ServerConfig#ATTR_THRESHOLD_ENTRIES}. Transient modifiers
 *       applied while exhaustion &gt;= entry threshold; removed otherwise.
 *   <li><b>Scaling attribute modifiers</b> — on/off gated by
 *       {@link ServerConfig#ATTR_SCALING_ENABLED}; driven by
 *       {@link ServerConfig#ATTR_SCALING_ENTRIES}. Transient modifiers whose
 *       amount varies continuously with exhaustion.
 * </ol>
 *
 * <p><b>Modifier ID scheme:</b> {@code ffexhaustion:threshold_attr_<index>}
 * and {@code ffexhaustion:scaling_attr_<index>} where {@code <index>} is the
 * zero-based position in the respective parsed entry list. Removal iterates
 * all slots ever allotted (grown-only) so modifiers left over after a list
 * shrinks are cleaned up too.
 *
 * <p><b>Cache invalidation:</b> each parsed-entry cache is keyed on the
 * {@code List.hashCode()} of the config's raw string list. When the list
 * contents change, a fresh parse is performed.
 */
public final class ExhaustionStatusApplier {

    private static final Logger LOGGER = LogUtils.getLogger();

    /* ----- Attribute modifier id prefixes ----- */
    private static final String THRESHOLD_ATTR_PREFIX = "threshold_attr_";
    private static final String SCALING_ATTR_PREFIX = "scaling_attr_";

    /* ----- Parsed caches (lazily refreshed on config change) ----- */
    private static List<PotionEntry> cachedPotions = List.of();
    private static List<ThresholdAttrEntry> cachedThreshold = List.of();
    private static List<ScalingAttrEntry> cachedScaling = List.of();

    /** Hash of the raw config list that was last parsed. Sentinel = unparsed. */
    private static int potionListHash = Integer.MIN_VALUE;
    private static int thresholdListHash = Integer.MIN_VALUE;
    private static int scalingListHash = Integer.MIN_VALUE;

    /**
     * Every attribute each threshold-attr slot has ever used. The list and its
     * sets only grow, so modifier removal also covers slots beyond the current
     * entry count and attributes an entry named before a config change.
     */
    private static final List<Set<Holder<Attribute>>> thresholdAttrSlots = new ArrayList<>();

    /** Same pattern as {@link #thresholdAttrSlots} but for scaling-attr entries. */
    private static final List<Set<Holder<Attribute>>> scalingAttrSlots = new ArrayList<>();

    private ExhaustionStatusApplier() {}

    /* ====================================================================== */
    /*  Public entry point                                                   */
    /* ====================================================================== */

    public static void tick(ServerPlayer player, float exhaustion) {
        applyPotionEffects(player, exhaustion);
        applyThresholdAttributes(player, exhaustion);
        applyScalingAttributes(player, exhaustion);
    }

    /** Removes all exhaustion-driven attribute modifiers from the player. */
    public static void clearAttributeModifiers(ServerPlayer player) {
        clearThresholdModifiers(player);
        clearScalingModifiers(player);
    }

    /* ====================================================================== */
    /*  Potion effects                                                       */
    /* ====================================================================== */

    private static void applyPotionEffects(ServerPlayer player, float exhaustion) {
        // When disabled, active effects are not removed and run out at their own duration.
        if (!ServerConfig.POTION_EFFECTS_ENABLED.get()) return;

        ensurePotionCache();

        for (PotionEntry entry : cachedPotions) {
            if (exhaustion < entry.minExhaustion) continue;

            MobEffectInstance instance = new MobEffectInstance(
                    entry.effect,
                    entry.durationTicks,
                    entry.amplifier,
                    /* ambient = */ false,
                    /* showParticles = */ true,
                    /* showIcon = */ true
            );
            // Re-adding each tick resets the remaining duration, so an entry only needs a duration
            // long enough to bridge until the next refresh.
            player.addEffect(instance);
        }
        // Effects are not removed explicitly when below threshold;
        // they expire naturally once no longer refreshed.
    }

    /* ====================================================================== */
    /*  Threshold attribute modifiers                                        */
    /* ====================================================================== */

    private static void applyThresholdAttributes(ServerPlayer player, float exhaustion) {
        // Disabling clears modifiers every tick, so turning the feature off takes effect without a
        // restart.
        if (!ServerConfig.ATTR_THRESHOLD_ENABLED.get()) {
            clearThresholdModifiers(player);
            return;
        }

        ensureThresholdCache();

        // Always purge old modifiers first — makes the add step idempotent.
        clearThresholdModifiers(player);

        for (int i = 0; i < cachedThreshold.size(); i++) {
            ThresholdAttrEntry entry = cachedThreshold.get(i);
            if (exhaustion < entry.minExhaustion) continue;

            AttributeInstance inst = player.getAttribute(entry.attribute);
            if (inst == null) continue;

            // The id uses the index in the parsed list, not the raw line, so skipped malformed
            // lines shift the ids of later entries.
            ResourceLocation id = modifierId(THRESHOLD_ATTR_PREFIX, i);
            inst.addTransientModifier(new AttributeModifier(id, entry.amount, entry.operation));
        }
    }

    private static void clearThresholdModifiers(ServerPlayer player) {
        // Refreshing the cache first keeps the slot list in step with the current config before
        // removal.
        ensureThresholdCache();
        for (int i = 0; i < thresholdAttrSlots.size(); i++) {
            for (Holder<Attribute> attribute : thresholdAttrSlots.get(i)) {
                AttributeInstance inst = player.getAttribute(attribute);
                if (inst == null) continue;
                inst.removeModifier(modifierId(THRESHOLD_ATTR_PREFIX, i));
            }
        }
    }

    /* ====================================================================== */
    /*  Scaling attribute modifiers                                          */
    /* ====================================================================== */

    private static void applyScalingAttributes(ServerPlayer player, float exhaustion) {
        if (!ServerConfig.ATTR_SCALING_ENABLED.get()) {
            clearScalingModifiers(player);
            return;
        }

        ensureScalingCache();

        // Purge stale modifiers before re-applying.
        clearScalingModifiers(player);

        // At zero exhaustion every scaling modifier stays removed instead of being added with
        // amount 0.
        if (exhaustion <= 0.0f) return;

        for (int i = 0; i < cachedScaling.size(); i++) {
            ScalingAttrEntry entry = cachedScaling.get(i);
            // Linear in exhaustion: amountAtFull -0.3 at exhaustion 0.5 gives -0.15.
            double amount = entry.amountAtFull * exhaustion;
            // Amounts this close to zero are skipped so a negligible modifier is not attached.
            if (Math.abs(amount) < 1.0e-8) continue;

            AttributeInstance inst = player.getAttribute(entry.attribute);
            if (inst == null) continue;

            ResourceLocation id = modifierId(SCALING_ATTR_PREFIX, i);
            inst.addTransientModifier(new AttributeModifier(id, amount, entry.operation));
        }
    }

    private static void clearScalingModifiers(ServerPlayer player) {
        ensureScalingCache();
        for (int i = 0; i < scalingAttrSlots.size(); i++) {
            for (Holder<Attribute> attribute : scalingAttrSlots.get(i)) {
                AttributeInstance inst = player.getAttribute(attribute);
                if (inst == null) continue;
                inst.removeModifier(modifierId(SCALING_ATTR_PREFIX, i));
            }
        }
    }

    private static ResourceLocation modifierId(String prefix, int index) {
        return ResourceLocation.fromNamespaceAndPath("ffexhaustion", prefix + index);
    }

    /* ====================================================================== */
    /*  Parsed caches — lazy parse with hash-based invalidation              */
    /* ====================================================================== */

    private static void ensurePotionCache() {
        List<? extends String> raw = ServerConfig.POTION_EFFECT_ENTRIES.get();
        // Keying on hashCode means two different lists with equal hashes are treated as unchanged
        // and keep the old parse.
        int hash = raw.hashCode();
        if (hash == potionListHash) return; // unchanged
        potionListHash = hash;
        List<PotionEntry> parsed = new ArrayList<>();
        for (String line : raw) {
            PotionEntry e = parsePotion(line);
            if (e != null) parsed.add(e);
        }
        // An immutable copy is stored so callers of the public getters cannot alter the cache.
        cachedPotions = List.copyOf(parsed);
    }

    private static void ensureThresholdCache() {
        List<? extends String> raw = ServerConfig.ATTR_THRESHOLD_ENTRIES.get();
        int hash = raw.hashCode();
        if (hash == thresholdListHash) return;
        thresholdListHash = hash;

        List<ThresholdAttrEntry> parsed = new ArrayList<>();
        for (String line : raw) {
            ThresholdAttrEntry e = parseThreshold(line);
            if (e != null) parsed.add(e);
        }
        cachedThreshold = List.copyOf(parsed);

        // Keep high-water slot list grown; never shrink so stale slots get cleaned.
        for (int i = 0; i < parsed.size(); i++) {
            if (i < thresholdAttrSlots.size()) {
                // A slot keeps its previous attributes, so a modifier left on an old attribute
                // under this id is still removed by clear.
                thresholdAttrSlots.get(i).add(parsed.get(i).attribute());
            } else {
                thresholdAttrSlots.add(new HashSet<>(List.of(parsed.get(i).attribute())));
            }
        }
    }

    private static void ensureScalingCache() {
        List<? extends String> raw = ServerConfig.ATTR_SCALING_ENTRIES.get();
        int hash = raw.hashCode();
        if (hash == scalingListHash) return;
        scalingListHash = hash;

        List<ScalingAttrEntry> parsed = new ArrayList<>();
        for (String line : raw) {
            ScalingAttrEntry e = parseScaling(line);
            if (e != null) parsed.add(e);
        }
        cachedScaling = List.copyOf(parsed);

        for (int i = 0; i < parsed.size(); i++) {
            if (i < scalingAttrSlots.size()) {
                scalingAttrSlots.get(i).add(parsed.get(i).attribute());
            } else {
                scalingAttrSlots.add(new HashSet<>(List.of(parsed.get(i).attribute())));
            }
        }
    }

    /* ====================================================================== */
    /*  Parsers                                                              */
    /* ====================================================================== */

    /** Parsed representation of a potion config entry. */
    public record PotionEntry(float minExhaustion, Holder<MobEffect> effect, int amplifier, int durationTicks) {}

    private static PotionEntry parsePotion(String line) {
        String[] parts = split(line, 4);
        if (parts == null) {
            warn("potion", line, "expected 4 fields: minExhaustion;effect_id;amplifier;duration_ticks");
            return null;
        }
        try {
            float min = Float.parseFloat(parts[0].trim());
            ResourceLocation id = ResourceLocation.parse(parts[1].trim());
            Optional<Holder.Reference<MobEffect>> holder = BuiltInRegistries.MOB_EFFECT.getHolder(id);
            if (holder.isEmpty()) {
                warn("potion", line, "unknown effect " + id);
                return null;
            }
            int amp = Integer.parseInt(parts[2].trim());
            int dur = Integer.parseInt(parts[3].trim());
            if (dur < 1) {
                warn("potion", line, "duration must be >= 1");
                return null;
            }
            // Negative amplifiers are raised to 0 rather than rejected.
            return new PotionEntry(min, holder.get(), Math.max(0, amp), dur);
        } catch (Exception ex) {
            warn("potion", line, ex.getMessage());
            return null;
        }
    }

    /** Parsed representation of a threshold-attribute config entry. */
    public record ThresholdAttrEntry(
            float minExhaustion,
            Holder<Attribute> attribute,
            double amount,
            AttributeModifier.Operation operation
    ) {}

    private static ThresholdAttrEntry parseThreshold(String line) {
        String[] parts = split(line, 4);
        if (parts == null) {
            warn("threshold_attr", line, "expected 4 fields: minExhaustion;attribute_id;amount;operation");
            return null;
        }
        try {
            float min = Float.parseFloat(parts[0].trim());
            Holder<Attribute> attr = resolveAttribute(parts[1].trim());
            if (attr == null) {
                warn("threshold_attr", line, "unknown attribute " + parts[1].trim());
                return null;
            }
            double amount = Double.parseDouble(parts[2].trim());
            AttributeModifier.Operation op = parseOperation(parts[3].trim());
            if (op == null) {
                warn("threshold_attr", line, "bad operation (use add_value, add_multiplied_base, add_multiplied_total)");
                return null;
            }
            return new ThresholdAttrEntry(min, attr, amount, op);
        } catch (Exception ex) {
            warn("threshold_attr", line, ex.getMessage());
            return null;
        }
    }

    /** Parsed representation of a scaling-attribute config entry. */
    public record ScalingAttrEntry(
            Holder<Attribute> attribute,
            double amountAtFull,
            AttributeModifier.Operation operation
    ) {}

    private static ScalingAttrEntry parseScaling(String line) {
        String[] parts = split(line, 3);
        if (parts == null) {
            warn("scaling_attr", line, "expected 3 fields: attribute_id;amountAtFull;operation");
            return null;
        }
        try {
            Holder<Attribute> attr = resolveAttribute(parts[0].trim());
            if (attr == null) {
                warn("scaling_attr", line, "unknown attribute " + parts[0].trim());
                return null;
            }
            double amount = Double.parseDouble(parts[1].trim());
            AttributeModifier.Operation op = parseOperation(parts[2].trim());
            if (op == null) {
                warn("scaling_attr", line, "bad operation (use add_value, add_multiplied_base, add_multiplied_total)");
                return null;
            }
            return new ScalingAttrEntry(attr, amount, op);
        } catch (Exception ex) {
            warn("scaling_attr", line, ex.getMessage());
            return null;
        }
    }

    /** Looks up an attribute by registry ID. Returns null if not registered. */
    private static Holder<Attribute> resolveAttribute(String idStr) {
        ResourceLocation id = ResourceLocation.parse(idStr);
        // An unregistered id gives null instead of an empty Optional.
        return BuiltInRegistries.ATTRIBUTE.getHolder(id).orElse(null);
    }

    /** Parses an operation string (case-insensitive, accepts several aliases). */
    private static AttributeModifier.Operation parseOperation(String raw) {
        // Lowercasing and mapping hyphens to underscores makes "Add-Value" and "add_value"
        // equivalent.
        return switch (raw.toLowerCase().replace('-', '_')) {
            case "add_value", "add", "addition" -> AttributeModifier.Operation.ADD_VALUE;
            case "add_multiplied_base", "multiply_base", "base" -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
            case "add_multiplied_total", "multiply_total", "total" -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
            default -> null;
        };
    }

    /**
     * Splits a config line into its semicolon-delimited fields.
     *
     * @return the split array, or {@code null} if the line is null, blank, a comment,
     *         or has the wrong number of fields
     */
    private static String[] split(String line, int expected) {
        if (line == null) return null;
        String trimmed = line.trim();
        // Lines starting with # count as comments and are skipped; they still return null and so
        // are logged as malformed by the parsers.
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return null;
        // Empty trailing fields are dropped by String.split, so "0.5;x;1;" has three parts and
        // fails a four-field check.
        String[] parts = trimmed.split(";");
        if (parts.length != expected) return null;
        return parts;
    }

    /** Logs a warning for a malformed entry. */
    private static void warn(String kind, String line, String reason) {
        LOGGER.warn("FFExhaustion {} entry ignored [{}]: {}", kind, line, reason);
    }

    /**
     * Returns the scaled amount for a {@link ScalingAttrEntry} at the given
     * exhaustion level, clamped to [0, 1].
     */
    public static double scalingAmountAt(ScalingAttrEntry entry, float exhaustion) {
        // Unlike the tick path, this clamps exhaustion itself: at 1.5 it returns amountAtFull, at
        // -0.2 it returns 0.
        return entry.amountAtFull * Math.max(0.0f, Math.min(1.0f, exhaustion));
    }

    /* ====================================================================== */
    /*  Public accessors for parsed entries                                  */
    /* ====================================================================== */

    /** Returns the currently parsed potion entries (may trigger a cache refresh). */
    public static List<PotionEntry> getParsedPotionEntries() {
        ensurePotionCache();
        return cachedPotions;
    }

    /** Returns the currently parsed threshold-attribute entries. */
    public static List<ThresholdAttrEntry> getParsedThresholdEntries() {
        ensureThresholdCache();
        return cachedThreshold;
    }

    /** Returns the currently parsed scaling-attribute entries. */
    public static List<ScalingAttrEntry> getParsedScalingEntries() {
        ensureScalingCache();
        return cachedScaling;
    }
}
