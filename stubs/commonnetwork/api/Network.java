// Stand-in for the Common Network library that VC Gliders sends through: records the messages
// sent to each player.
package commonnetwork.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class Network {
    private static final Handler HANDLER = new Handler();

    private Network() {}

    public static Handler getNetworkHandler() {
        return HANDLER;
    }

    public static final class Handler {
        private final Map<ServerPlayer, List<Object>> sent = new WeakHashMap<>();

        public void sendToClient(Object message, ServerPlayer player) {
            // Only records the message; the library sends it.
            sent.computeIfAbsent(player, p -> new ArrayList<>()).add(message);
        }

        public List<Object> sentTo(ServerPlayer player) {
            return sent.getOrDefault(player, List.of());
        }
    }
}
