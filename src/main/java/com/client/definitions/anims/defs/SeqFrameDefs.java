package com.client.definitions.anims.defs;

import com.client.definitions.SeqFrame;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The frame store, keyed by frame group; the bundled cache holds no frame groups of its own. */
public final class SeqFrameDefs {

    private static final SeqFrameDefs INSTANCE = new SeqFrameDefs();

    private final Map<Integer, List<SeqFrame>> definitions = new ConcurrentHashMap<>();

    public static SeqFrameDefs getInstance() {
        return INSTANCE;
    }

    /** The live map: registering a group puts its list here. */
    public Map<Integer, List<SeqFrame>> getDefinitions() {
        return definitions;
    }
}
