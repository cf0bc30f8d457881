// Stand-in for FML's loader, doing its part for a single-player game (the physical client): it
// finds the mods through their META-INF/neoforge.mods.toml, installs them with the stand-ins of
// the optional mods, builds each mod's bus and container, constructs its @Mod classes, registers
// its @EventBusSubscriber classes on the bus their events belong to, and posts the lifecycle
// events. It loads once per run.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModLoader {
    /** The optional mods whose stand-ins are installed beside the mod. */
    public static final List<String> OPTIONAL_MOD_STAND_INS = List.of("bettercombat", "vc_gliders", "ffitemweight");
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /**
     * Mod ids are picked out with a pattern rather than a TOML parser, so a value counts only if
     * it is double-quoted and its modId key starts a line.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();

    private ModLoader() {}

    /** Loads the mods on the class path once; later calls return the same containers. */
    public static synchronized Map<String, ModContainer> load() {
        if (!CONTAINERS.isEmpty()) return Collections.unmodifiableMap(CONTAINERS);
        try {
            Map<String, IEventBus> buses = new LinkedHashMap<>();
            Map<String, List<Class<?>>> classes = new LinkedHashMap<>();
            for (URL toml : Collections.list(ModLoader.class.getClassLoader().getResources(MODS_TOML))) {
                Matcher ids = MOD_ID.matcher(read(toml));
                List<Class<?>> found = scan(toml);
                while (ids.find()) {
                    ModList.get().add(ids.group(1));
                    classes.put(ids.group(1), found);
                }
            }
            OPTIONAL_MOD_STAND_INS.forEach(ModList.get()::add);
            for (String modId : classes.keySet()) {
                IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                buses.put(modId, bus);
                CONTAINERS.put(modId, construct(modId, bus, classes.get(modId)));
            }
            // Each bus gets all four events before the next bus gets any, whereas FML delivers
            // each lifecycle event to every mod before going on to the next event.
            for (IEventBus bus : buses.values()) {
                bus.post(new FMLCommonSetupEvent());
                bus.post(new RegisterPayloadHandlersEvent());
                bus.post(new FMLClientSetupEvent());
                bus.post(new RegisterGuiLayersEvent(Minecraft.getInstance().gui));
            }
            // Here this event is posted during loading, while in the game it comes only when a
            // server starts, such as the one behind a single-player world.
            NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        return Collections.unmodifiableMap(CONTAINERS);
    }

    private static ModContainer construct(String modId, IEventBus modBus, List<Class<?>> classes)
            throws ReflectiveOperationException {
        ModContainer container = new ModContainer();
        List<Class<?>> entries = new ArrayList<>();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId) && onClient(mod.dist())) entries.add(c);
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && sub.modid().equals(modId) && onClient(sub.value())) {
                (takesModBusEvents(c) ? modBus : NeoForge.EVENT_BUS).register(c);
            }
        }
        // Common entry classes before the side-only ones.
        entries.sort(Comparator.comparingInt(c -> -c.getAnnotation(Mod.class).dist().length));
        for (Class<?> c : entries) {
            Constructor<?> ctor = c.getConstructors()[0];
            Object[] args = Arrays.stream(ctor.getParameterTypes())
                    .map(t -> t == IEventBus.class ? modBus : t == ModContainer.class ? container : Dist.CLIENT)
                    .toArray();
            ctor.newInstance(args);
        }
        return container;
    }

    private static boolean onClient(Dist[] dists) {
        return Arrays.asList(dists).contains(Dist.CLIENT);
    }

    private static boolean takesModBusEvents(Class<?> c) {
        for (Method m : c.getDeclaredMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && m.getParameterCount() == 1
                    && IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0])) return true;
        }
        return false;
    }

    /** The classes beside a mods.toml, loaded without running their static code. */
    private static List<Class<?>> scan(URL toml) throws IOException, URISyntaxException, ClassNotFoundException {
        Path root = Path.of(toml.toURI()).getParent().getParent();
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(p).toString().replace(p.getFileSystem().getSeparator(), ".");
                found.add(Class.forName(name.substring(0, name.length() - ".class".length()), false,
                        ModLoader.class.getClassLoader()));
            }
        }
        return found;
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
