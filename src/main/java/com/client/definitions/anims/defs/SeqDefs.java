/*
 * Holds every animation sequence in one map keyed by id. The first getInstance call loads every
 * row of the sequence table and runs postDecode on each. The register method adds sequences or
 * replaces them by id. The get method never returns null.
 */
package com.client.definitions.anims.defs;

import com.client.definitions.CacheTable;
import com.client.definitions.SeqDefinition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The sequence store: the cache's sequences (defs/seqs.txt) and those registered at start-up. */
public final class SeqDefs {

    private static SeqDefs instance;

    private final Map<Integer, SeqDefinition> definitions = new ConcurrentHashMap<>();

    private SeqDefs() {
        CacheTable.load("seqs").forEach((id, row) -> {
            SeqDefinition def = new SeqDefinition();
            def.id = id;
            def.frameIDs = CacheTable.nums(row, "frames");
            // A row without frames gets a frameCount of 0. postDecode then turns that into a
            // single empty frame.
            def.frameCount = def.frameIDs == null ? 0 : def.frameIDs.length;
            def.secondaryFrameIds = CacheTable.nums(row, "secondary");
            def.delays = CacheTable.nums(row, "delays");
            def.frameStep = CacheTable.num(row, "step", -1);
            def.forcedPriority = CacheTable.num(row, "priority", 5);
            def.maxLoops = CacheTable.num(row, "loops", 99);
            def.leftHandItem = CacheTable.num(row, "left", -1);
            def.rightHandItem = CacheTable.num(row, "right", -1);
            def.postDecode();
            definitions.put(id, def);
        });
    }

    /** Loaded from the cache on first use. */
    public static synchronized SeqDefs getInstance() {
        if (instance == null) {
            instance = new SeqDefs();
        }
        return instance;
    }

    /** Never null: an unused id gives a new definition whose id is -1. */
    public SeqDefinition get(int id) {
        SeqDefinition def = definitions.get(id);
        // The blank definition is created anew on each call and never stored, so any change made
        // to it is lost.
        return def != null ? def : new SeqDefinition();
    }

    public void register(SeqDefinition def) {
        // A definition whose id matches an existing one, including one loaded from the table,
        // replaces it. The id must be set before this call.
        definitions.put(def.id, def);
    }
}
