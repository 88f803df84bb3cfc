package com.client.definitions.custom;

import java.util.HashMap;
import java.util.Map;

/**
 * Echo bosses: each echo id reuses a source visual and is tinted with the
 * shared ECHO theme.
 */
public final class EchoVisuals {
    private EchoVisuals() {}

    public static final SuperiorVisuals.Theme ECHO =
        new SuperiorVisuals.Theme(50, 5, 6, 38, 52, 7, 50, 92, 110);

    public static final int AMBIENT_BONUS = 10;

    /**
     * Keyed by echo id. Registering the same id twice keeps only the last entry.
     */
    private static final Map<Integer, SuperiorVisuals.Superior> ECHOES = new HashMap<>();

    private static void register(int echoId, int sourceId, String name) {
        ECHOES.put(echoId, new SuperiorVisuals.Superior(echoId, sourceId, name, ECHO, null, true));
    }

    /** Returns the echo registered for the given visual id, or null. */
    public static SuperiorVisuals.Superior forVisual(int id) {
        return ECHOES.get(id);
    }

    static {
        register(13429, 2266, "Dagannoth Prime (Echo)");
        register(13430, 2267, "Dagannoth Rex (Echo)");
        register(13431, 2265, "Dagannoth Supreme (Echo)");
        register(13432, 239, "King Black Dragon (Echo)");
        register(13433, 499, "Thermonuclear Smoke Devil (Echo)");
        // These two echo ids have different source visuals but the same display name.
        register(13434, 963, "Kalphite Queen (Echo)");
        register(13435, 965, "Kalphite Queen (Echo)");
        register(13436, 5862, "Cerberus (Echo)");
        register(13437, 5867, "Summoned Soul");
        register(13438, 5868, "Summoned Soul");
        register(13439, 5869, "Summoned Soul");
    }
}
