// Stand-in for NeoForge's IPayloadContext: where a received payload's work is run.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
    void enqueueWork(Runnable task);
}
