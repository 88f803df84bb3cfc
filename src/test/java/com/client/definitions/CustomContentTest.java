package com.client.definitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.client.Model;

import org.junit.BeforeClass;
import org.junit.Test;

/** The custom content through start-up registration and the definition lookups, on the bundled cache. */
public class CustomContentTest {

    @BeforeClass
    public static void register() {
        System.setProperty("velnenia.cacheDir", "src/main/assets/bootstrap/");
        CustomContent.register();
    }

    @Test
    public void animationsAreRegisteredAndPoseAModel() {
        // The thunder axe crack is cache sequence 14700 without its first frame.
        assertEquals(4, SeqDefinition.get(20200).frameCount);
        // Dragonkin tornado (effect 4) turns the whole model about label 100: a quarter turn by a
        // quarter of the way through, give or take its wobble of a few units.
        SeqDefinition tornado = SeqDefinition.get(20119);
        Model model = new Model();
        model.verticesCount = 2;
        model.verticesX = new int[] {0, 50};
        model.verticesY = new int[] {0, 0};
        model.verticesZ = new int[] {0, 0};
        model.vertexData = new int[] {100, 1};
        model.generateBones();
        model.interpolate(tornado.frameIDs[tornado.frameCount / 4]);
        assertTrue(Math.abs(model.verticesX[1]) < 10 && Math.abs(model.verticesZ[1]) > 40);
    }

    @Test
    public void graphicsAreAddedFromTheirSources() {
        // The Blood Queen's frenzy copies the Angel of Death's 4115; the star burst copies Dragonkin's 5005.
        assertEquals(61178, GraphicsDefinition.lookup(5025).modelId);
        assertEquals(20025, GraphicsDefinition.lookup(5025).animationSequence.id);
        assertEquals(72, GraphicsDefinition.lookup(5022).resizeXY);
        assertEquals(20200, GraphicsDefinition.lookup(5020).animationSequence.id);
    }

    @Test
    public void customNpcs() {
        NpcDefinition angel = NpcDefinition.lookup(14849);
        assertEquals("Angel of Death", angel.name);
        assertEquals("Attack", angel.actions[1]);
        assertEquals(1000, angel.combatLevel);
        // The Blood Queen is built from the maiden, looked up while the queen is being built.
        assertEquals(2, NpcDefinition.lookup(14875).models.length);
        assertEquals("Deathling (S)", NpcDefinition.lookup(13468).name);
        assertEquals("Frost moth", NpcDefinition.lookup(14873).name);
    }

    @Test
    public void customItems() {
        ItemDefinition shards = ItemDefinition.lookup(33663);
        assertEquals("Elemental Shards", shards.name);
        assertEquals("Drop", shards.interfaceOptions[4]);
        assertTrue(shards.stackable);
        assertEquals("Blood infernal cape", ItemDefinition.lookup(33659).name);
        // The shard icon takes the recoloured model's colour: 32540 becomes 50 (a dark red).
        assertNotEquals(ItemDefinition.getSprite(24706, 1, 0).myPixels[15 * 32 + 15],
            ItemDefinition.getSprite(33663, 1, 0).myPixels[15 * 32 + 15]);
    }

    @Test
    public void customObjects() {
        assertEquals("Reaper's Gate", ObjectDefinition.lookup(65507).name);
        assertEquals("Icy pond", ObjectDefinition.lookup(65522).name);
        // The portal copies are recoloured in place although their callers drop the result.
        ObjectDefinition portal = ObjectDefinition.lookup(65509);
        assertEquals("Enter", portal.actions[0]);
        assertEquals(8, portal.modifiedColours.length);
        assertNull(ObjectDefinition.lookup(46451).actions[2]);
        assertEquals("Light", ObjectDefinition.lookup(46451).actions[0]);
    }

    @Test
    public void superiorModelsCarryTheirVisuals() {
        Model base = NpcDefinition.lookup(3162).getAnimatedModel(-1, -1, null);
        Model superior = NpcDefinition.lookup(14790).getAnimatedModel(-1, -1, null);
        assertNotNull(superior);
        assertTrue(superior.trianglesCount > base.trianglesCount);
        assertNotEquals(base.colors[4], superior.colors[4]);
        Model dyed = NpcDefinition.lookup(14809).getAnimatedModel(-1, -1, null);
        assertEquals(22, (dyed.colors[4] & 0xFFFF) >> 10);
    }
}
