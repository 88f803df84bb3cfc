/*
 * Gives an item's display name from its definition, with "@xxx@" colour codes and angle-bracket
 * tags stripped, cached by id.
 */
package com.client.graphics.panel;

import com.client.definitions.ItemDefinition;

import java.util.HashMap;
import java.util.Map;

/** Cached item display names with colour codes and markup tags removed. */
final class Names {

    private static final Map<Integer, String> CACHE = new HashMap<>();

    private Names() {
    }

    static String of(int itemId) {
        return CACHE.computeIfAbsent(itemId, Names::lookup);
    }

    private static String lookup(int itemId) {
        ItemDefinition definition = itemId > 0 ? ItemDefinition.lookup(itemId) : null;
        String name = definition == null || definition.name == null ? "Item " + itemId : definition.name;
        // Ids of 0 or below, and ids with no definition or name, give "Item <id>", and that
        // fallback is cached too. For example, "<col=ff0000>Rune@red@ sword" becomes "Rune sword".
        return name.replaceAll("(?i)@[a-z0-9]{3}@", "").replaceAll("<[^>]*>", "");
    }
}
