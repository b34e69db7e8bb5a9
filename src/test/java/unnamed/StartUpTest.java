package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 1: the loader fills, the music prompt answers, the intro and title lead to the main menu. */
public class StartUpTest {
    @Test
    public void loaderMusicPromptAndTitleLeadToTheMainMenu() throws Exception {
        Phone.boot();
        Phone.waitFor("fontHeight2", 10, 30000);
        // The loading slide ran to its end, and the loader created the save slots and settings.
        assertTrue(Phone.getInt("loadProgress") >= 153);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("shenfa_myyz6"));
        RecordStore store = RecordStore.openRecordStore("shenfa_myyz6", false);
        assertEquals(4, store.getNumRecords());
        assertEquals(427, store.getRecordSize(1));
        assertEquals(20, store.getRecordSize(4));
        store.closeRecordStore();
        // Texts and sprites are loaded.
        assertTrue(Phone.get("textBuffers[50]").toString().indexOf('$') > 0);
        assertTrue(Phone.get("sprites[37]") != null);

        Phone.press(-7);
        Phone.waitFor("fontHeight2", 13, 10000);
        assertFalse((Boolean) Phone.get("soundEnabled"));
        Phone.waitFor("the title banner", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.getInt("SceneController.scrollOffset") < -110;
            }
        }, 30000);
        Phone.press(53);
        Phone.waitFor("fontHeight2", 5, 10000);
    }
}
