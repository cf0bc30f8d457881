// Stand-in for Minecraft's Registry: values by id, each behind a Holder.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, Holder.Reference<T>> entries = new LinkedHashMap<>();

    /**
     * Nothing here freezes the registry, unlike Minecraft's registries, which refuse new entries
     * once frozen.
     */
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(id, value);
        if (entries.putIfAbsent(id, holder) != null) throw new IllegalStateException("Duplicate registration " + id);
        return holder;
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(entries.get(id));
    }

    public ResourceLocation getKey(T value) {
        return entries.values().stream().filter(h -> h.value() == value).map(Holder.Reference::key).findFirst().orElse(null);
    }
}
