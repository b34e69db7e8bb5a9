package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 4 and 5: a new game in a chosen slot with the hero created on screen 17, the story's first
 * save into that slot, Continue loading it back, the overwrite question on a used slot; and the
 * slot record's byte layout. The tests run in order on one boot.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveGameTest {
    @BeforeClass
    public static void toMainMenu() throws Exception {
        Phone.toMainMenu(-7);
    }

    private static byte[] record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("shenfa_myyz6", false);
        byte[] data = store.getRecord(id);
        store.closeRecordStore();
        return data;
    }

    /** Main menu row 1, New, then fire in the slot list: slot 0 or, after one RIGHT, slot 1. */
    private static void newGameSlot(boolean second) throws Exception {
        Phone.press(-2);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 16, 5000);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 19, 5000);
        if (second) {
            Phone.press(-4);
        }
        Phone.press(53);
    }

    @Test
    public void a_newGameCreatesTheHeroInTheChosenSlot() throws Exception {
        newGameSlot(true);
        Phone.waitFor("fontHeight2", 17, 5000);
        // Gender, then class 1 (warrior), then the first two name letters one step on: "TIENFA".
        Phone.press(-4);
        Phone.press(-2);
        Phone.press(-4);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-4);
        Phone.press(-2);
        // Fire does not start the game; the left soft key does.
        Phone.press(53);
        assertEquals(17, Phone.getInt("fontHeight2"));
        Phone.press(-6);
        Phone.waitFor("fontHeight2", 13, 10000);
        assertArrayEquals(new int[] {20, 9, 5, 14, 6, 1}, (int[]) Phone.get("nameLetters"));
        assertEquals(1, Phone.getInt("heroClass"));
        assertEquals(true, Phone.get("hudVisible"));
        assertEquals(1, Phone.getInt("pendingSave"));
        // The warrior's stats and first magic (reset() reads the committed class).
        assertArrayEquals(new int[] {1, 2, 0, 1, 3, 2}, (int[]) Phone.get("baseStats"));
        assertEquals(0, Phone.getInt("knownSpells[0]"));
        assertEquals(1, Phone.getInt("SceneController.eventId"));
    }

    @Test
    public void b_theStorySavesToTheSlotAndContinueLoadsIt() throws Exception {
        Phone.playOpening();
        int x = Phone.getInt("MapScene.playerX");
        int y = Phone.getInt("MapScene.playerY");
        // Event 388 wrote slot 1 to record 2; slot 0 stays empty.
        byte[] slot = record(2);
        assertEquals(1, slot[409]);
        assertEquals(3, slot[15]);
        assertArrayEquals(new byte[] {20, 9, 5, 14, 6, 1, 1}, java.util.Arrays.copyOfRange(slot, 119, 126));
        assertEquals(0, slot[414]);
        assertEquals(0, record(1)[409]);

        // Options menu entry 6 returns to the main menu through reset(), without saving.
        Phone.press(-6);
        Phone.waitFor("fontHeight2", 20, 5000);
        Phone.press(-2, 6);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 5, 5000);
        assertEquals(0, Phone.getInt("SceneController.stage"));

        // Continue: row 1 of screen 16, then slot 1.
        Phone.press(-2);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 16, 5000);
        Phone.press(-2);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 19, 5000);
        Phone.press(-4);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 13, 10000);
        Phone.waitFor("RenderUtil.wipeActive", false, 5000);
        assertEquals(3, Phone.getInt("SceneController.stage"));
        assertEquals(x, Phone.getInt("MapScene.playerX"));
        assertEquals(y, Phone.getInt("MapScene.playerY"));
        assertArrayEquals(new int[] {20, 9, 5, 14, 6, 1}, (int[]) Phone.get("nameLetters"));
        assertEquals(1, Phone.getInt("heroClass"));
        assertEquals(1, Phone.getInt("pendingSave"));
    }

    @Test
    public void c_aNewGameOnTheUsedSlotAsksBeforeOverwriting() throws Exception {
        Phone.press(-6);
        Phone.waitFor("fontHeight2", 20, 5000);
        Phone.press(-2, 6);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 5, 5000);
        newGameSlot(true);
        assertEquals(19, Phone.getInt("fontHeight2"));
        assertEquals(true, Phone.get("confirmOpen"));
        // The right soft key only closes the question.
        Phone.press(-7);
        assertEquals(19, Phone.getInt("fontHeight2"));
        assertEquals(false, Phone.get("confirmOpen"));
        Phone.press(53);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 17, 5000);
        Phone.press(-7);
        Phone.press(-7);
        Phone.waitFor("fontHeight2", 5, 5000);
    }

    /** The slot record keeps the hero's state: saveRecord then loadRecord give it back. */
    @Test
    public void d_aSlotRecordRoundTripsTheHerosState() throws Exception {
        Object game = Phone.display().getCurrent();
        Method load = game.getClass().getDeclaredMethod("loadRecord", int.class);
        load.setAccessible(true);
        ((int[]) Phone.get("kingdomScores"))[0] = 123456;
        ((int[]) Phone.get("kingdomScores"))[1] = 54321;
        Phone.set("skillPoints", 345);
        Phone.set("MapScene.playerX", 345);
        ((short[]) Phone.get("heroStats[4]"))[0] = 250;
        ((short[]) Phone.get("keyMap"))[3] = 44;
        ((int[]) Phone.get("nameLetters"))[5] = 26;
        Phone.call("GameCanvas", "saveRecord", 2);
        assertEquals(427, record(3).length);
        assertEquals(1, record(3)[409]);

        ((int[]) Phone.get("kingdomScores"))[0] = 0;
        ((int[]) Phone.get("kingdomScores"))[1] = 0;
        Phone.set("skillPoints", 0);
        ((short[]) Phone.get("heroStats[4]"))[0] = 0;
        ((short[]) Phone.get("keyMap"))[3] = -1;
        ((int[]) Phone.get("nameLetters"))[5] = 0;
        assertEquals(1, load.invoke(game, 2));
        assertEquals(123456, Phone.getInt("kingdomScores[0]"));
        assertEquals(54321, Phone.getInt("kingdomScores[1]"));
        assertEquals(345, Phone.getInt("skillPoints"));
        assertEquals(345, Phone.getInt("spawnX"));
        assertEquals(250, Phone.getInt("heroStats[4][0]"));
        assertEquals(44, Phone.getInt("keyMap[3]"));
        assertEquals(26, Phone.getInt("nameLetters[5]"));
        // The settings record is the one slot that answers -1.
        assertEquals(-1, load.invoke(game, 3));
        assertTrue(Phone.getInt("fontHeight2") == 5);
    }
}
