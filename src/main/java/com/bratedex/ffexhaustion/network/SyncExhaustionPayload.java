package com.bratedex.ffexhaustion.network;

import com.bratedex.ffexhaustion.client.ClientExhaustionCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-to-client payload carrying the local player's exhaustion value, 0.0 – 1.0. */
public record SyncExhaustionPayload(float value) implements CustomPacketPayload {

    /**
     * The same id must be registered on both client and server, or the payload cannot be routed.
     */
    public static final Type<SyncExhaustionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ffexhaustion", "sync_exhaustion"));

    /** Writes and reads the value as a single float. */
    public static final StreamCodec<ByteBuf, SyncExhaustionPayload> STREAM_CODEC =
            ByteBufCodecs.FLOAT.map(SyncExhaustionPayload::new, SyncExhaustionPayload::value);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Stores the received value in the client cache on the client's main thread. */
    public static void handle(SyncExhaustionPayload payload, IPayloadContext context) {
        // Network handlers may run off the main thread. enqueueWork defers the write to the client
        // main thread, where the HUD reads the cache.
        context.enqueueWork(() -> ClientExhaustionCache.set(payload.value()));
    }
}
