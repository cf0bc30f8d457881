// The start: plays the host's part of a single-player game with the mod loaded through the
// stand-in loader. A player logs in, exerts themself, is shown one HUD frame, rests, and opens
// the mod's config screen.
package example;

import com.bratedex.ffexhaustion.api.ExhaustionAPI;
import com.bratedex.ffexhaustion.config.ClientConfig;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class SinglePlayerSession {
    private static final Level SERVER_LEVEL = new Level(false);
    private static final ServerPlayer PLAYER = new ServerPlayer(SERVER_LEVEL);

    public static void main(String[] args) {
        ModContainer mod = ModLoader.load().get("ffexhaustion");
        Minecraft mc = Minecraft.getInstance();
        mc.level = new Level(true);
        // One process plays server and client, so the client's player is the server's.
        mc.player = PLAYER;

        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(PLAYER));
        report("logged in");

        PLAYER.setSprinting(true);
        tick(300, 0.28);
        report("sprinted 300 ticks");

        PLAYER.setDeltaMovement(0.3, 0.42, 0.0);
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(PLAYER));
        report("sprint-jumped");
        System.out.printf("  takeoff motion: horizontal %.4f of 0.3, vertical %.2f of 0.42%n",
                PLAYER.getDeltaMovement().x, PLAYER.getDeltaMovement().y);

        PLAYER.setSprinting(false);
        NeoForge.EVENT_BUS.post(new LivingFallEvent(PLAYER, 13.0f));
        report("landed from 13 blocks");

        NeoForge.EVENT_BUS.post(new AttackEntityEvent(PLAYER, new LivingEntity(SERVER_LEVEL)));
        report("hit a mob");

        ClientConfig.TEXT_ENABLED.set(true);
        mc.level.setGameTime(SERVER_LEVEL.getGameTime());
        GuiGraphics graphics = new GuiGraphics();
        mc.gui.render(graphics, DeltaTracker.ZERO);
        graphics.drawn.forEach(d -> System.out.printf("HUD frame: drew %s at (%d, %d)%n", d.what(), d.x(), d.y()));

        tick(60, 0.0);
        report("stood still 60 ticks");

        ConfigurationScreen screen = (ConfigurationScreen) mod.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow().createScreen(mod, null);
        System.out.println("Config screen lists " + screen.getEntries().size() + " settings, client "
                + screen.getEntries().stream().filter(e -> e.startsWith("CLIENT")).count() + " and server "
                + screen.getEntries().stream().filter(e -> e.startsWith("SERVER")).count());
    }

    /** Runs player ticks as the server would, moving the player by step blocks a tick. */
    private static void tick(int ticks, double step) {
        for (int i = 0; i < ticks; i++) {
            SERVER_LEVEL.setGameTime(SERVER_LEVEL.getGameTime() + 1);
            PLAYER.setPos(PLAYER.getX() + step, PLAYER.getY(), PLAYER.getZ());
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(PLAYER));
            PLAYER.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(PLAYER));
        }
    }

    private static void report(String step) {
        System.out.printf("%-22s exhaustion %.3f, recovery delay %d ticks, movement speed %.4f%n", step + ":",
                ExhaustionAPI.getExhaustion(PLAYER), ExhaustionAPI.getRecoveryDelayTicks(PLAYER),
                PLAYER.getAttribute(Attributes.MOVEMENT_SPEED).getValue());
    }
}
