package com.bratedex.ffexhaustion.client;

import com.bratedex.ffexhaustion.api.ExhaustionAPI;
import com.bratedex.ffexhaustion.config.ClientConfig;
import com.bratedex.ffutilities.api.client.HudTextRenderer;
import com.bratedex.ffutilities.api.hud.HudPlacement;
import com.bratedex.ffutilities.api.math.MathUtil;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** Draws the graduated exhaustion icon and optional numeric readout on the HUD hotbar layer. */
@EventBusSubscriber(modid = "ffexhaustion", value = Dist.CLIENT)
public final class ExhaustionHudOverlay {
    private static final int ICON_SIZE = 16;
    /**
     * Order matters: getIconIndex returns an index into this array, from 0 (lowest stage) to 5
     * (highest).
     */
    private static final ResourceLocation[] ICONS = {
            ResourceLocation.fromNamespaceAndPath("ffexhaustion", "textures/gui/exhaustion_0.png"),
            ResourceLocation.fromNamespaceAndPath("ffexhaustion", "textures/gui/exhaustion_1.png"),
            ResourceLocation.fromNamespaceAndPath("ffexhaustion", "textures/gui/exhaustion_2.png"),
            ResourceLocation.fromNamespaceAndPath("ffexhaustion", "textures/gui/exhaustion_3.png"),
            ResourceLocation.fromNamespaceAndPath("ffexhaustion", "textures/gui/exhaustion_4.png"),
            ResourceLocation.fromNamespaceAndPath("ffexhaustion", "textures/gui/exhaustion_5.png"),
    };

    private ExhaustionHudOverlay() {}

    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // Registered above the hotbar layer, so the icon draws over the hotbar rather than under
        // it.
        event.registerAbove(
                VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("ffexhaustion", "exhaustion"),
                ExhaustionHudOverlay::render);
    }

    /** Draws the HUD icon and optional readout. Hidden when disabled for the local player or when the vanilla GUI is hidden. */
    private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing to draw before a local player exists, or while the player has hidden the GUI.
        if (mc.player == null || mc.options.hideGui) {
            return;
        }
        // A disabled player gets no icon at all, not a stage-0 icon.
        if (ExhaustionAPI.isDisabledFor(mc.player)) {
            return;
        }

        float exhaustion = ClientExhaustionCache.get();
        // ICONS has six entries, so the five stage maxima must map every value to an index from 0
        // to 5.
        int iconIndex = getIconIndex(exhaustion);

        // Resolve the icon position from the configured anchor and pixel offset.
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int baseX = resolveX(screenWidth);
        int baseY = resolveY(screenHeight);

        // Small deterministic shake at high exhaustion, no per-frame random state in the renderer.
        int iconX = baseX;
        int iconY = baseY;
        // The offset depends only on game time, so it changes once per tick. With intensity 2 at
        // time 0, sin gives 0 and cos gives 1, an offset of (0, +2).
        if (exhaustion >= ClientConfig.SHAKE_THRESHOLD.get()) {
            double intensity = ClientConfig.SHAKE_INTENSITY.get();
            // Without a level the time stays 0, so the icon holds a fixed offset of (0,
            // round(intensity)) instead of moving.
            long time = mc.level != null ? mc.level.getGameTime() : 0;
            iconX += (int) Math.round(Math.sin(time * 0.8) * intensity);
            iconY += (int) Math.round(Math.cos(time * 1.1) * intensity);
        }

        // Texture size equals the drawn size, so the whole 16×16 texture is drawn unscaled.
        graphics.blit(ICONS[iconIndex], iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

        if (!ClientConfig.TEXT_ENABLED.get()) {
            return;
        }

        // Two decimals, e.g. 0.456 is shown as "0.46".
        String text = String.format("%.2f", exhaustion);
        int textWidth = mc.font.width(text);
        // The text is placed from the unshaken base position, so the readout stays still while the
        // icon shakes.
        int[] pos = HudPlacement.relativeText(baseX, baseY, ICON_SIZE, textWidth, mc.font.lineHeight,
                ClientConfig.TEXT_POSITION.get());
        int textX = pos[0];
        int textY = pos[1];
        HudTextRenderer.draw(graphics, mc.font, text, textX, textY, 0xFFFFFF,
                ClientConfig.TEXT_STYLE.get());
    }

    /** @return the icon index for the exhaustion value, 0 = lowest stage, 5 = highest */
    private static int getIconIndex(float exhaustion) {
        // Five stage maxima split 0–1 into the six icon stages.
        return MathUtil.stageIndex(exhaustion, new double[]{
                ClientConfig.ICON_STAGE_0_MAX.get(),
                ClientConfig.ICON_STAGE_1_MAX.get(),
                ClientConfig.ICON_STAGE_2_MAX.get(),
                ClientConfig.ICON_STAGE_3_MAX.get(),
                ClientConfig.ICON_STAGE_4_MAX.get()});
    }

    /** @return the icon's left edge in GUI pixels for the configured horizontal anchor and offset */
    private static int resolveX(int screenWidth) {
        return HudPlacement.anchorX(screenWidth, ICON_SIZE,
                ClientConfig.ICON_HORIZONTAL_ANCHOR.get(), ClientConfig.ICON_OFFSET_X.get());
    }

    /** @return the icon's top edge in GUI pixels for the configured vertical anchor and offset */
    private static int resolveY(int screenHeight) {
        return HudPlacement.anchorY(screenHeight, ICON_SIZE,
                ClientConfig.ICON_VERTICAL_ANCHOR.get(), ClientConfig.ICON_OFFSET_Y.get());
    }
}
