/*
 * Client-only entry point: the Dist.CLIENT constructor registers config screens through the
 * ffutilities ConfigScreens API, and the static onClientSetup is subscribed automatically by
 * @EventBusSubscriber and only logs.
 */
package com.bratedex.ffexhaustion;

import com.bratedex.ffutilities.api.client.ConfigScreens;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only setup for client-side events.
 */
@Mod(value = FFExhaustion.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = FFExhaustion.MODID, value = Dist.CLIENT)
public class FFExhaustionClient {

    public FFExhaustionClient(ModContainer container) {
        // Register config screens via the shared ffutilities API
        ConfigScreens.register(container);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        FFExhaustion.LOGGER.info("FFExhaustion client setup complete");
    }
}
