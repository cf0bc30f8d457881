/*
 * Bootstraps the mod under NeoForge: the constructor hooks common setup and payload registration
 * onto the mod event bus, registers the attachment types on that bus, subscribes this instance to
 * the game-wide NeoForge bus, and registers the client and server config specs. Payload
 * registration declares one server-to-client sync packet, and SyncExhaustionPayload handles it.
 * The setup and server-start hooks only log.
 */
package com.bratedex.ffexhaustion;

import com.bratedex.ffexhaustion.config.ClientConfig;
import com.bratedex.ffexhaustion.config.ServerConfig;
import com.bratedex.ffexhaustion.data.ModAttachments;
import com.bratedex.ffexhaustion.network.SyncExhaustionPayload;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * Main mod class responsible for mod initialization, event registration,
 * and configuration.
 */
@Mod(FFExhaustion.MODID)
public class FFExhaustion {

    public static final String MODID = "ffexhaustion";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Listeners added to modEventBus receive lifecycle and registration events, while
     * NeoForge.EVENT_BUS carries game events such as server start.
     */
    public FFExhaustion(IEventBus modEventBus, ModContainer modContainer) {
        // Common setup
        modEventBus.addListener(this::commonSetup);

        // Network payloads
        modEventBus.addListener(this::registerPayloads);

        // Data attachments
        ModAttachments.ATTACHMENT_TYPES.register(modEventBus);

        // Register this mod globally on the NeoForge event bus
        NeoForge.EVENT_BUS.register(this);

        // Configs
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("FFExhaustion common setup complete");
    }

    private void registerPayloads(final RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        // Direction is server to client only: incoming payloads are decoded with STREAM_CODEC and
        // passed to SyncExhaustionPayload.handle.
        registrar.playToClient(SyncExhaustionPayload.TYPE, SyncExhaustionPayload.STREAM_CODEC,
                (payload, context) -> SyncExhaustionPayload.handle(payload, context));
    }

    /**
     * This is reached only because the constructor registers this instance on NeoForge.EVENT_BUS,
     * which is why the method is non-static.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("FFExhaustion server starting");
    }
}
