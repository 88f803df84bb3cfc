/*
 * Holds the entity the player is targeting and draws a name and health panel for it. The
 * constructor looks up an npc (state 1) or player (state 2) by index in the client's arrays and
 * copies the given health onto it; draw renders the panel each frame until stop sets state to 0.
 */
package com.client.features;

import com.client.Client;
import com.client.Configuration;
import com.client.Entity;
import com.client.Npc;
import com.client.Player;
import com.client.RSFont;
import com.client.Rasterizer2D;
import com.client.mobile.MobileClient;
import com.client.mobile.MobileMode;

public class EntityTarget {

    private final Client client = Client.getInstance();
    public Entity target;
    /**
     * 1 selects an npc and 2 a player; any other value leaves target null, so draw does nothing.
     */
    private byte state;

    public EntityTarget(byte state, short index, short currentHealth, short maxHealth, RSFont font) {
        this.state = state;
        if (state <= 0 || state >= 3)
            return;
        try {
            // npc
            if (state == 1) {
                this.target = client.npcs[(int) index];
            }
            // player
            else if (state == 2) {
                this.target = client.players[(int) index];
            }
        } catch (Exception e) {
            // An index outside the array is logged and leaves target null.
            System.err.println("Error when setting target index: " + index);
            e.printStackTrace();
            return;
        }

        // An empty array slot also leaves target null, which draw checks before use.
        if (target != null) {
            target.currentHealth = currentHealth;
            target.maxHealth = maxHealth;
        }
    }

    public void draw() {
        if (this.state <= 0 || this.state > 2 || target == null)
            return;

        int lX = Client.instance.getLocalPlayerX();
        int lY = Client.instance.getLocalPlayerY();

        // No target overlay inside this area
        if (lX >= 3862 && lY >= 9940 && lX <= 3883 && lY <= 9961) {
            return;
        }

        String name = "Unknown";

        switch (state) {
            case 1:
                Npc target = (Npc) this.target;

                // An npc without a definition keeps the name "Unknown".
                if (target.desc != null) {
                    name = target.desc.name;
                }
                break;

            case 2:
                Player targetPlayer = (Player) this.target;

                name = targetPlayer.displayName;
                break;

            default:
                state = 0;
                return;
        }

        int x = 6;
        // Panel top is 26, or 53 when the counter is on and the xp position setting is 2.
        int y = (Client.counterOn && Configuration.xpPosition == 2 ? 27 + 4 : 4) + 22;

        // In mobile mode MobileClient supplies the position instead of the fixed corner.
        if (MobileMode.enabled()) {
            int[] coords = MobileClient.entityTargetAt();

            x = coords[0];

            y = coords[1];
        }

        Rasterizer2D.drawBoxOutline(x, y,
                131, 34,
                0x393022
        );
        Rasterizer2D.drawAlphaBox(x, y,
                131, 33,
                0x60574E, 110
        );

        Client.latoBold.drawCenteredString(name,
                x + 65, y + 18,
                0xFFFFFF, 0
        );

        // Fill width scales to 124 of the 125-pixel red background; for example 30 of 40 health
        // gives 93 pixels of green.
        int health = ((target.currentHealth * 124) / target.maxHealth);

        Rasterizer2D.drawAlphaBox(x + 3, y + 18,
                125, 13, 0xB32400, 160
        );
        Rasterizer2D.drawAlphaBox(x + 3, y + 18,
                health, 13, 0xA900, 160
        );
        Client.latoBold.drawCenteredString((int) target.currentHealth + " / " + (int) target.maxHealth,
                x + 65, y + 33,
                0xFFFFFF, 0
        );
    }

    /**
     * Makes draw return early; the target reference itself is kept.
     */
    public void stop() {
        this.state = 0;
    }
}
