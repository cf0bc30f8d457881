// Stand-in for NeoForge's DeferredRegister: entries are made and registered when register(bus)
// runs; until then their suppliers fail.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/**
 * register(bus) ignores the bus and makes and registers every pending entry at once, where
 * NeoForge waits for the registry event on that bus.
 */
public final class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<ResourceLocation, Supplier<? extends T>> pending = new LinkedHashMap<>();
    private final Map<ResourceLocation, T> made = new LinkedHashMap<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> Supplier<I> register(String name, Supplier<? extends I> maker) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        pending.put(id, maker);
        return () -> {
            T value = made.get(id);
            if (value == null) throw new IllegalStateException("Registry entry not present: " + id);
            return (I) value;
        };
    }

    public void register(IEventBus bus) {
        pending.forEach((id, maker) -> {
            T value = maker.get();
            registry.register(id, value);
            made.put(id, value);
        });
    }
}
