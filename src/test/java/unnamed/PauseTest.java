package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 15: pause (screen 50) when the canvas is hidden or by the right soft key, and resume by it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    @BeforeClass
    public static void toMainMenu() throws Exception {
        Phone.toMainMenu(-6);
    }

    private static int field(Object canvas, String name) throws Exception {
        Field f = canvas.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(canvas)).intValue();
    }

    /** Another displayable shown over the main menu makes MicroEmulator call hideNotify. */
    @Test
    public void a_hiddenCanvasPausesUntilTheRightSoftKey() throws Exception {
        final Display display = Phone.display().getDisplay();
        final Displayable game = Phone.display().getCurrent();
        Phone.waitFor("the menu music", new Phone.Check() {
            public boolean ok() throws Exception {
                return field(game, "currentTrack") == 0;
            }
        }, 3000);
        display.setCurrent(new Canvas() {
            protected void paint(Graphics g) {
            }
        });
        Phone.waitFor("fontHeight2", 50, 3000);
        assertEquals(5, field(game, "pausedScreen"));
        assertEquals(-1, field(game, "currentTrack"));

        display.setCurrent(game);
        Phone.waitFor("the game shown again", new Phone.Check() {
            public boolean ok() {
                return Phone.display().getCurrent() == game;
            }
        }, 3000);
        Phone.press(53);
        assertEquals(50, Phone.getInt("fontHeight2"));
        Phone.press(-7);
        assertEquals(5, Phone.getInt("fontHeight2"));
        Phone.waitFor("the menu music again", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.getInt("currentTrack") == 0;
            }
        }, 3000);
    }

    /** A new game's story leads into the first battle, where the right soft key pauses and resumes. */
    @Test
    public void b_rightSoftKeyPausesTheBattle() throws Exception {
        Phone.press(-2);
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-6);
        for (int i = 0; i < 80 && Phone.getInt("fontHeight2") != 1; i++) {
            Phone.press(53);
        }
        assertEquals(1, Phone.getInt("fontHeight2"));
        Phone.press(-7);
        assertEquals(50, Phone.getInt("fontHeight2"));
        assertEquals(1, Phone.getInt("pausedScreen"));
        Thread.sleep(1500);
        Phone.press(-7);
        assertEquals(1, Phone.getInt("fontHeight2"));
        // Resuming puts the frame clock back to its value on pausing: the 1.5 s paused do not count.
        assertTrue(Phone.getInt("frameTick") - Phone.getInt("savedClock") < 8);
    }
}
