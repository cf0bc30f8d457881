// Stand-in for Minecraft's LayeredDraw: the HUD layers, drawn in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.ResourceLocation;

public class LayeredDraw {
    private final List<ResourceLocation> ids = new ArrayList<>();
    private final List<Layer> layers = new ArrayList<>();

    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }

    public LayeredDraw add(ResourceLocation id, Layer layer) {
        ids.add(id);
        layers.add(layer);
        return this;
    }

    public void addAbove(ResourceLocation other, ResourceLocation id, Layer layer) {
        int index = ids.indexOf(other);
        if (index < 0) throw new IllegalArgumentException("No layer " + other);
        ids.add(index + 1, id);
        layers.add(index + 1, layer);
    }

    public List<ResourceLocation> ids() {
        return List.copyOf(ids);
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        // Layers draw in list order with no depth step; Minecraft's LayeredDraw also translates
        // the pose forward between layers.
        layers.forEach(layer -> layer.render(graphics, deltaTracker));
    }
}
