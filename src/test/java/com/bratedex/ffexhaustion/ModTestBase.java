package com.bratedex.ffexhaustion;

import com.bratedex.ffexhaustion.api.ExhaustionAPI;
import com.bratedex.ffexhaustion.config.ClientConfig;
import com.bratedex.ffexhaustion.config.ServerConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/** Loads the mod through the stand-in loader once, and puts the settings back after each test. */
public abstract class ModTestBase {
    /**
     * Float tolerance for comparing exhaustion values.
     */
    protected static final float EPS = 1.0e-5f;
    protected final Level level = new Level(false);

    @BeforeAll
    static void loadMod() {
        ModLoader.load();
    }

    @AfterEach
    void restore() {
        // Every setting goes back to its default, so a config change made in one test cannot carry
        // into the next.
        ServerConfig.SPEC.getValues().forEach(ModTestBase::reset);
        ClientConfig.SPEC.getValues().forEach(ModTestBase::reset);
        // The client singleton outlives each test, so its player and GUI flag are cleared as well.
        Minecraft.getInstance().player = null;
        Minecraft.getInstance().options.hideGui = false;
    }

    /**
     * Generic so that the value and its default share one type T.
     */
    private static <T> void reset(ModConfigSpec.ConfigValue<T> value) {
        value.set(value.getDefault());
    }

    /** A fresh player at level 0, so gains are unscaled. */
    protected ServerPlayer player() {
        return new ServerPlayer(level);
    }

    /** A fresh player at this exhaustion, with the recovery delay started. */
    protected ServerPlayer at(float exhaustion) {
        ServerPlayer p = player();
        ExhaustionAPI.setExhaustion(p, exhaustion, true);
        return p;
    }

    /** Runs n player ticks as the server does: the pre event, the game's own tick, the post event. */
    protected static void tick(ServerPlayer player, int n) {
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }

    protected static float exhaustion(ServerPlayer player) {
        return ExhaustionAPI.getExhaustion(player);
    }
}
