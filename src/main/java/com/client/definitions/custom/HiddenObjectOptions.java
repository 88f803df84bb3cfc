package com.client.definitions.custom;

import java.util.Map;
import java.util.Set;

/**
 * Object menu options hidden by object id. Options are matched with hyphens removed and in
 * lower case.
 */
public final class HiddenObjectOptions {

    /**
     * Entries must already be lower case with no hyphens. Map.of fails at class load on a
     * duplicate object id.
     */
    private static final Map<Integer, Set<String>> HIDDEN = Map.of(
        46451, Set.of("pickup"),
        33334, Set.of("build"),
        19418, Set.of("inspect")
    );

    private HiddenObjectOptions() {
    }

    public static boolean hides(int objectId, String option) {
        Set<String> hidden = HIDDEN.get(objectId);
        // An unlisted object or a null option is never hidden.
        return hidden != null && option != null
            && hidden.contains(normalizeOption(option));
    }

    private static String normalizeOption(String option) {
        // For example, "Pick-up" becomes "pickup".
        return option.replace("-", "").toLowerCase();
    }
}
