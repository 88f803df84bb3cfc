package com.client.osrs;

import com.client.Client;
import com.client.Sprite;

/** The old-school cache's extra stores: its sprites come from the client's old-school sprite store. */
public final class OSRSCacheLoader {

    private static final SpriteStore SPRITES = new SpriteStore();

    private OSRSCacheLoader() {
    }

    /** The sprite store, or null before the client exists. */
    public static SpriteStore getOsrsSprite() {
        return Client.instance == null ? null : SPRITES;
    }

    public static final class SpriteStore {
        /** The sprite by id, or null when the cache lacks it. */
        public Sprite getSprite(int id) {
            return Client.instance.getOldSchoolSprite(id);
        }
    }
}
