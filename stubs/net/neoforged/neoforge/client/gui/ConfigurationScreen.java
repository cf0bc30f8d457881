// Stand-in for NeoForge's ConfigurationScreen. No renderer: it lists each setting of the
// container's registered configs as "type path = value".
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    private final List<String> entries = new ArrayList<>();

    /**
     * Lists entries only; NeoForge renders editable controls.
     */
    public ConfigurationScreen(ModContainer container, Screen parent) {
        container.getConfigs().forEach((type, spec) -> spec.getValues().forEach(value ->
                entries.add(type + " " + String.join(".", value.getPath()) + " = " + value.get())));
    }

    public List<String> getEntries() {
        return List.copyOf(entries);
    }
}
