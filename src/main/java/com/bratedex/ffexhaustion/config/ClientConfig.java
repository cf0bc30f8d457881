/*
 * Builds the client-side config schema for an exhaustion HUD icon and its optional numeric text on
 * a single NeoForge ModConfigSpec builder. The static block defines each value in order and uses
 * push/pop to nest the "stages" and "shake" sections inside "hud_icon", with "hud_text" and an
 * empty "DEBUG" section as siblings. SPEC is built last from that builder. Each public field is
 * the handle for reading one value.
 */
package com.bratedex.ffexhaustion.config;

import com.bratedex.ffutilities.api.hud.HudAnchorHorizontal;
import com.bratedex.ffutilities.api.hud.HudAnchorVertical;
import com.bratedex.ffutilities.api.hud.HudTextRelativePosition;
import com.bratedex.ffutilities.api.hud.HudTextStyle;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ClientConfig {
    /**
     * Definitions land in whatever section is currently pushed, so statement order decides the
     * config layout.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // Icon positioning
    public static final ModConfigSpec.EnumValue<HudAnchorVertical> ICON_VERTICAL_ANCHOR;
    public static final ModConfigSpec.EnumValue<HudAnchorHorizontal> ICON_HORIZONTAL_ANCHOR;
    public static final ModConfigSpec.IntValue ICON_OFFSET_X;
    /**
     * Both offsets are limited to -10000..10000. With the defaults, the icon sits 105 px right of
     * the bottom-middle anchor and 24 px above it, since positive y points down.
     */
    public static final ModConfigSpec.IntValue ICON_OFFSET_Y;

    // Icon stage thresholds: exclusive upper bound for each stage. Stage 5 has no max.
    public static final ModConfigSpec.DoubleValue ICON_STAGE_0_MAX;
    /**
     * Each bound is checked only against 0.0–1.0 and not against its neighbours, so keeping the
     * five bounds ascending is left to whoever edits the file.
     */
    public static final ModConfigSpec.DoubleValue ICON_STAGE_1_MAX;
    public static final ModConfigSpec.DoubleValue ICON_STAGE_2_MAX;
    public static final ModConfigSpec.DoubleValue ICON_STAGE_3_MAX;
    public static final ModConfigSpec.DoubleValue ICON_STAGE_4_MAX;

    // Icon shake
    public static final ModConfigSpec.DoubleValue SHAKE_THRESHOLD;
    public static final ModConfigSpec.DoubleValue SHAKE_INTENSITY;

    // Text (child of icon)
    public static final ModConfigSpec.BooleanValue TEXT_ENABLED;
    public static final ModConfigSpec.EnumValue<HudTextRelativePosition> TEXT_POSITION;
    public static final ModConfigSpec.EnumValue<HudTextStyle> TEXT_STYLE;

    public static final ModConfigSpec SPEC;

    static {
        // Exhaustion HUD icon
        BUILDER.comment("Exhaustion HUD icon").push("hud_icon");

        ICON_VERTICAL_ANCHOR = BUILDER
            .comment("Vertical screen anchor for the exhaustion icon")
            .defineEnum("verticalAnchor", HudAnchorVertical.BOTTOM);

        ICON_HORIZONTAL_ANCHOR = BUILDER
            .comment("Horizontal screen anchor for the exhaustion icon")
            .defineEnum("horizontalAnchor", HudAnchorHorizontal.MIDDLE);

        ICON_OFFSET_X = BUILDER
            .comment("X offset in pixels from the anchor point (positive = right)")
            .defineInRange("offsetX", 105, -10000, 10000);

        ICON_OFFSET_Y = BUILDER
            .comment("Y offset in pixels from the anchor point (positive = down)")
            .defineInRange("offsetY", -24, -10000, 10000);

        // With the defaults, an exhaustion of 0.6 is at least 0.50 and below 0.75, so it falls in
        // stage 2. A value of 0.995 is at least 0.99, so it falls in stage 5.
        BUILDER.comment("Icon stage thresholds (upper exclusive bound for each stage).",
                        "Stage 0: 0.0 to stage0Max",
                        "Stage 1: stage0Max to stage1Max",
                        "...",
                        "Stage 5: stage4Max to 1.0 (and exactly 1.0)")
               .push("stages");

        ICON_STAGE_0_MAX = BUILDER.comment("Upper bound for icon stage 0 (exhaustion_0.png)")
                                  .defineInRange("stage0Max", 0.25, 0.0, 1.0);
        ICON_STAGE_1_MAX = BUILDER.comment("Upper bound for icon stage 1 (exhaustion_1.png)")
                                  .defineInRange("stage1Max", 0.50, 0.0, 1.0);
        ICON_STAGE_2_MAX = BUILDER.comment("Upper bound for icon stage 2 (exhaustion_2.png)")
                                  .defineInRange("stage2Max", 0.75, 0.0, 1.0);
        ICON_STAGE_3_MAX = BUILDER.comment("Upper bound for icon stage 3 (exhaustion_3.png)")
                                  .defineInRange("stage3Max", 0.90, 0.0, 1.0);
        ICON_STAGE_4_MAX = BUILDER.comment("Upper bound for icon stage 4 (exhaustion_4.png); stage 5 is above this")
                                  .defineInRange("stage4Max", 0.99, 0.0, 1.0);

        // Closes "stages" but stays inside "hud_icon", so "shake" is nested under the icon.
        BUILDER.pop();

        // Icon shake
        BUILDER.comment("Icon shake when exhaustion is high").push("shake");

        // The range reaches 2.0 so that a threshold above the 0.0–1.0 exhaustion scale used by the
        // stages can turn shaking off.
        SHAKE_THRESHOLD = BUILDER
            .comment("Exhaustion value at or above which the icon begins continuously shaking.",
                     "Set to >1.0 to disable shaking.")
            .defineInRange("threshold", 0.75, 0.0, 2.0);

        SHAKE_INTENSITY = BUILDER
            .comment("Maximum pixel offset of the shake effect.")
            .defineInRange("intensity", 1.5, 0.0, 20.0);

        BUILDER.pop();

        // This second pop closes "hud_icon", making "hud_text" a sibling section rather than a
        // child.
        BUILDER.pop();

        // Exhaustion value text
        BUILDER.comment("Exhaustion value text (child of the icon)").push("hud_text");

        TEXT_ENABLED = BUILDER
            .comment("Whether to show the numeric exhaustion value next to the icon")
            .define("enabled", false);

        TEXT_POSITION = BUILDER
            .comment("Position of the text relative to the icon")
            .defineEnum("position", HudTextRelativePosition.BELOW);

        TEXT_STYLE = BUILDER
            .comment("Visual style applied to the exhaustion text")
            .defineEnum("style", HudTextStyle.NONE);

        BUILDER.pop();

        // Debug
        BUILDER.comment("Debug options (client only)").push("DEBUG");
        // Pushed and popped with no values defined in between, leaving an empty section.
        BUILDER.pop();

        // Must run after every definition and balanced pop, because values defined later would not
        // belong to SPEC.
        SPEC = BUILDER.build();
    }
}
