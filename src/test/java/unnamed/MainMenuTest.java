package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/**
 * Jobs 2, 3, 16 and 17 and the main-menu navigation they pass through, in this order on one
 * booted game; each test starts and ends on the main menu (screen 5), the exit test comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    @BeforeClass
    public static void toMainMenu() throws Exception {
        Phone.toMainMenu(-6);
    }

    /** The menu cursor: the row is battleTurn (0-4 in the 5-row window) plus the scroll attackPower. */
    private static int row() throws Exception {
        return Phone.getInt("battleTurn") + Phone.getInt("attackPower");
    }

    private static BufferedImage shot() throws Exception {
        Thread.sleep(250);
        File file = File.createTempFile("screen", ".png");
        file.deleteOnExit();
        Phone.screenshot(file.getPath());
        return ImageIO.read(file);
    }

    /** The number of pixels in the rectangle that are not black, or (magenta) that are magenta-ish. */
    private static int pixels(BufferedImage image, int x0, int y0, int x1, int y1, boolean magenta) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int p = image.getRGB(x, y) & 0xFFFFFF;
                if (magenta ? (p >> 16) > 128 && (p >> 8 & 0xFF) < 100 && (p & 0xFF) > 64 : p != 0) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void a_menuRowsWrapBothWays() throws Exception {
        assertEquals(0, row());
        Phone.press(-1);
        assertEquals(7, row());
        assertEquals(4, Phone.getInt("battleTurn"));
        Phone.press(-2);
        assertEquals(0, row());
        Phone.press(-2, 6);
        assertEquals(6, row());
        Phone.press(-1, 6);
        assertEquals(0, row());
    }

    /** Job 2: row 3 opens the sound screen; UP/DOWN switch sound, LEFT/RIGHT step the volume. */
    @Test
    public void b_soundOnOffAndVolume() throws Exception {
        Phone.press(-2, 3);
        Phone.press(-5);
        assertEquals(7, Phone.getInt("fontHeight2"));
        assertTrue((Boolean) Phone.get("soundEnabled"));
        Phone.waitFor("the menu music", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.getInt("currentTrack") == 0;
            }
        }, 3000);
        // The chosen one of "开启" (on, y 187) and "关闭" (off, y 210) is drawn in magenta.
        assertTrue(pixels(shot(), 60, 187, 180, 208, true) > 0);

        Phone.press(-2);
        assertFalse((Boolean) Phone.get("soundEnabled"));
        assertEquals(-1, Phone.getInt("currentTrack"));
        BufferedImage off = shot();
        assertEquals(0, pixels(off, 60, 187, 180, 208, true));
        assertTrue(pixels(off, 60, 210, 180, 231, true) > 0);

        // Volume starts at 1; LEFT raises it to the top, where its arrow hides, RIGHT lowers it to 0.
        Phone.press(-3, 5);
        assertEquals(5, Phone.getInt("volumeLevel"));
        BufferedImage loud = shot();
        assertEquals(0, pixels(loud, 69, 125, 81, 141, false));
        assertTrue(pixels(loud, 158, 125, 172, 141, false) > 0);
        Phone.press(-4, 6);
        assertEquals(0, Phone.getInt("volumeLevel"));
        BufferedImage silent = shot();
        assertTrue(pixels(silent, 69, 125, 81, 141, false) > 0);
        assertEquals(0, pixels(silent, 158, 125, 172, 141, false));

        Phone.press(-1);
        assertTrue((Boolean) Phone.get("soundEnabled"));
        Phone.press(-7);
        assertEquals(5, Phone.getInt("fontHeight2"));
    }

    /** Job 3: rows 4 (help) and 5 (about) show seven lines of their text and scroll to its end. */
    @Test
    public void c_helpAndAboutTextsShowAndScroll() throws Exception {
        assertEquals(0, row());
        Phone.press(-2, 4);
        Phone.press(-5);
        assertEquals(8, Phone.getInt("fontHeight2"));
        int lines = ((String[]) Phone.get("controlHints")).length;
        BufferedImage top = shot();
        for (int i = 0; i < 7; i++) {
            assertTrue("help line " + i, pixels(top, 10, 90 + i * 23, 230, 111 + i * 23, false) > 0);
        }
        // At the top only the down arrow shows.
        assertEquals(0, pixels(top, 200, 78, 220, 92, false));
        assertTrue(pixels(top, 200, 242, 220, 258, false) > 0);
        Phone.press(-2, lines);
        assertEquals(lines - 7, Phone.getInt("listScrollTop"));
        BufferedImage end = shot();
        assertTrue(pixels(end, 200, 78, 220, 92, false) > 0);
        assertEquals(0, pixels(end, 200, 242, 220, 258, false));
        Phone.press(-1);
        assertEquals(lines - 8, Phone.getInt("listScrollTop"));
        Phone.press(-7);
        assertEquals(5, Phone.getInt("fontHeight2"));

        assertEquals(0, row());
        Phone.press(-2, 5);
        Phone.press(53);
        assertEquals(9, Phone.getInt("fontHeight2"));
        lines = ((String[]) Phone.get("creditLines")).length;
        top = shot();
        Phone.press(-2, lines);
        assertEquals(lines - 7, Phone.getInt("listScrollTop"));
        end = shot();
        // The credits' lines differ, so the first line row changes; the last line is in view.
        boolean changed = false;
        for (int x = 10; x < 230 && !changed; x++) {
            for (int y = 90; y < 111 && !changed; y++) {
                changed = top.getRGB(x, y) != end.getRGB(x, y);
            }
        }
        assertTrue(changed);
        assertTrue(pixels(end, 10, 90 + 6 * 23, 230, 111 + 6 * 23, false) > 0);
        Phone.press(-5);
        assertEquals(5, Phone.getInt("fontHeight2"));
    }

    /** Job 16: rows 0 and 6 hand their links to the phone's browser and stay on the menu. */
    @Test
    public void d_moreGamesAndGuideLinks() throws Exception {
        assertEquals(0, row());
        Phone.requests.clear();
        Phone.press(-5);
        Phone.press(-2, 6);
        Phone.press(53);
        assertEquals(5, Phone.getInt("fontHeight2"));
        assertEquals(2, Phone.requests.size());
        assertTrue(Phone.requests.get(0), Phone.requests.get(0).startsWith("http://sms.example/more.php?id=100001&from="));
        assertTrue(Phone.requests.get(1), Phone.requests.get(1).startsWith("http://sms.example/guide.php?id=100001&from="));
        Phone.press(-1, 6);
    }

    /** Job 17: the last row (reached by UP from the top) ends the game loop and the MIDlet. */
    @Test
    public void e_exitEndsTheLoopAndTheMidlet() throws Exception {
        assertEquals(0, row());
        final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        final Object canvas = Phone.display().getCurrent();
        Phone.press(-1);
        Phone.press(-5);
        Phone.waitFor("notifyDestroyed", new Phone.Check() {
            public boolean ok() throws Exception {
                java.lang.reflect.Field destroyed = MIDlet.class.getDeclaredField("destroyed");
                destroyed.setAccessible(true);
                return destroyed.getBoolean(midlet);
            }
        }, 5000);
        java.lang.reflect.Field quit = canvas.getClass().getDeclaredField("quitRequested");
        quit.setAccessible(true);
        assertTrue(quit.getBoolean(canvas));
        java.lang.reflect.Field instance = midlet.getClass().getDeclaredField("instance");
        instance.setAccessible(true);
        assertEquals(null, instance.get(null));
    }
}
