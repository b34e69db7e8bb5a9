package unnamed;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test harness: boots unnamed.GMIDlet in MicroEmulator headless, as org.microemu.app.Headless does,
 * with an in-memory record store and the resizable 240x320 device. The game is loaded by
 * MicroEmulator's MIDlet class loader from target/classes, so its static state is read by
 * reflection through that loader.
 */
public final class Phone {
    /** The URLs the game handed to platformRequest. */
    public static final List<String> requests = new ArrayList<String>();

    private static EmulatorContext context;

    private Phone() {
    }

    public static void boot() throws Exception {
        System.setProperty("java.awt.headless", "true");
        context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requests.add(url);
                return false;
            }
        };
        Common emulator = new Common(context);
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320",
                "--appclasspath", "target/classes", "unnamed.GMIDlet"));
        DeviceEntry device = new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false);
        emulator.initParams(params, device, J2SEDevice.class);
        emulator.initMIDlet(true);
        waitFor("the canvas", new Check() {
            public boolean ok() {
                return display() != null && display().getCurrent() != null;
            }
        }, 10000);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Waits until the check holds; fails after the given milliseconds. */
    public static void waitFor(String what, Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " on screen " + get("fontHeight2"));
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the static field holds the value (compared by its string form). */
    public static void waitFor(final String field, final Object value, long millis) throws Exception {
        waitFor(field + " == " + value, new Check() {
            public boolean ok() throws Exception {
                return String.valueOf(get(field)).equals(String.valueOf(value));
            }
        }, millis);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses a key on the game's canvas, waits until a frame has handled it, and releases it. */
    public static void press(int keyCode) throws Exception {
        waitFor("RenderUtil.wipeActive", false, 10000);
        display().keyPressed(keyCode);
        delivered();
        waitFor("key " + keyCode + " handled", new Check() {
            public boolean ok() throws Exception {
                return getInt("frameKey") == 0 || getInt("keyHoldFrames") != 1;
            }
        }, 5000);
        display().keyReleased(keyCode);
        Thread.sleep(120);
    }

    /** Waits until the key events queued so far have reached the canvas. */
    static void delivered() throws Exception {
        final boolean[] done = new boolean[1];
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        waitFor("the key events", new Check() {
            public boolean ok() {
                return done[0];
            }
        }, 5000);
    }

    /** Holds a key down for the given milliseconds. */
    public static void hold(int keyCode, long millis) throws Exception {
        display().keyPressed(keyCode);
        Thread.sleep(millis);
        display().keyReleased(keyCode);
        Thread.sleep(120);
    }

    /**
     * Boots the game and takes it the way a player does through the loader, the music prompt
     * (answered with the given soft key) and the opening captions to the main menu.
     */
    public static void toMainMenu(int musicKey) throws Exception {
        boot();
        waitFor("fontHeight2", 10, 30000);
        press(musicKey);
        waitFor("fontHeight2", 13, 10000);
        waitFor("the title banner", new Check() {
            public boolean ok() throws Exception {
                return getInt("SceneController.scrollOffset") < -110;
            }
        }, 30000);
        press(53);
        waitFor("fontHeight2", 5, 10000);
    }

    public static void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** Saves what the phone's display shows now as a PNG file. */
    public static void screenshot(String file) throws Exception {
        java.awt.Image image = ((org.microemu.device.j2se.J2SEMutableImage) context.getDisplayComponent().getDisplayImage()).getImage();
        javax.imageio.ImageIO.write((java.awt.image.BufferedImage) image, "png", new java.io.File(file));
    }

    public static Class<?> type(String name) throws Exception {
        return Class.forName("unnamed." + name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    /** Reads a static field, "Class.field" or a GameCanvas field, with an optional [index]. */
    public static Object get(String path) throws Exception {
        String owner = "GameCanvas";
        int dot = path.indexOf('.');
        if (dot > 0) {
            owner = path.substring(0, dot);
            path = path.substring(dot + 1);
        }
        String name = path;
        List<Integer> indexes = new ArrayList<Integer>();
        int bracket = path.indexOf('[');
        if (bracket > 0) {
            name = path.substring(0, bracket);
            for (String part : path.substring(bracket + 1, path.length() - 1).split("\\]\\[")) {
                indexes.add(Integer.valueOf(part));
            }
        }
        Field f = type(owner).getDeclaredField(name);
        f.setAccessible(true);
        Object value = f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : display().getCurrent());
        for (int index : indexes) {
            value = Array.get(value, index);
        }
        return value;
    }

    public static int getInt(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    public static void set(String path, Object value) throws Exception {
        String owner = "GameCanvas";
        int dot = path.indexOf('.');
        if (dot > 0) {
            owner = path.substring(0, dot);
            path = path.substring(dot + 1);
        }
        Field f = type(owner).getDeclaredField(path);
        f.setAccessible(true);
        f.set(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : display().getCurrent(), value);
    }

    /** Calls a method of a game class with int and boolean arguments; GameCanvas instance methods run on the canvas. */
    public static Object call(String owner, String name, Object... args) throws Exception {
        for (Method m : type(owner).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : display().getCurrent(), args);
            }
        }
        throw new NoSuchMethodException(owner + "." + name);
    }

    /**
     * From the main menu, starts a new game in slot 1 with the default hero and plays the opening
     * story to the walking map of the palace (area 0), on screen 13.
     */
    public static void newGameToMap() throws Exception {
        press(-2);
        press(53);
        press(53);
        press(53);
        waitFor("fontHeight2", 17, 5000);
        press(-6);
        playOpening();
    }

    /** Reads an instance field of a game object, such as MapScene.instance's. */
    public static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * From a new game's first scene (screen 13), plays the opening with fire: the dialogue up to
     * the tutorial battle, the dialogue after it and the first save event 388 (trigger 42), which
     * opens the status screen; two right soft keys return to the map in area 0, stage 3. The
     * battle is a match-three fight with no quick key path, so the enemy's HP is lowered to the
     * tutorial's end (two thirds of its 80 HP) instead.
     */
    public static void playOpening() throws Exception {
        for (int i = 0; i < 100 && getInt("fontHeight2") != 1; i++) {
            press(53);
        }
        waitFor("fontHeight2", 1, 5000);
        ((short[]) get("enemyStats[4]"))[0] = 10;
        waitFor("fontHeight2", 13, 15000);
        for (int i = 0; i < 100 && getInt("fontHeight2") != 15; i++) {
            press(53);
        }
        waitFor("fontHeight2", 15, 5000);
        press(-7);
        press(-7);
        waitFor("fontHeight2", 13, 5000);
    }

    /**
     * Walks on the map with the given direction key until the static int field reaches the target
     * (steps are 4 pixels): held while far, then single presses.
     */
    public static void walk(int keyCode, final String field, final int target) throws Exception {
        final int start = getInt(field);
        final int sign = target > start ? 1 : -1;
        if ((target - start) * sign > 40) {
            display().keyPressed(keyCode);
            waitFor(field + " near " + target, new Check() {
                public boolean ok() throws Exception {
                    return (target - getInt(field)) * sign <= 24;
                }
            }, 20000);
            display().keyReleased(keyCode);
            Thread.sleep(400);
        }
        int back = keyCode == -1 ? -2 : keyCode == -2 ? -1 : keyCode == -3 ? -4 : -3;
        for (int i = 0; i < 30 && getInt(field) != target; i++) {
            press((target - getInt(field)) * sign > 0 ? keyCode : back);
            Thread.sleep(100);
        }
        if (getInt(field) != target) {
            throw new AssertionError(field + " is " + getInt(field) + ", not " + target);
        }
    }

    /** From the palace map after newGameToMap, walks to the shopkeeper and talks: screen 12. */
    public static void toShop() throws Exception {
        walk(-2, "bodyTop", 464);
        walk(-3, "bodyLeft", 58);
        press(53);
        waitFor("fontHeight2", 12, 5000);
    }

    /** Presses fire until the screen selector holds the value; fails after the given number of presses. */
    public static void fireUntil(String field, Object value, int presses) throws Exception {
        for (int i = 0; i < presses && !String.valueOf(get(field)).equals(String.valueOf(value)); i++) {
            press(53);
        }
        waitFor(field, value, 3000);
    }

    /**
     * From the main menu: a new game in slot 0 with the default hero, the opening story, the
     * scripted first battle (played with the game's hints), and on to free walking in the town.
     */
    public static void newGameToTown() throws Exception {
        press(-2);
        press(53);
        press(53);
        press(53);
        press(-6);
        waitFor("fontHeight2", 13, 10000);
        fireUntil("fontHeight2", 1, 200);
        playBattle();
        // The story goes on to the save event, which opens the status screen; two right soft
        // keys go back through the options menu to the map.
        fireUntil("fontHeight2", 15, 200);
        press(-7);
        press(-7);
        waitFor("fontHeight2", 13, 3000);
    }

    /** Walks from the town down to its exit and on the world map takes the next town, area 4. */
    public static void townToArea4() throws Exception {
        display().keyPressed(-2);
        waitFor("fontHeight2", 14, 20000);
        display().keyReleased(-2);
        press(-2);
        press(53);
        waitFor("areaIndex", 4, 10000);
        waitFor("fontHeight2", 13, 10000);
        fireUntil("SceneController.sceneActive", false, 30);
    }

    /** Walks up, then left and right, until a random encounter asks whether to fight. */
    public static void walkToEncounter() throws Exception {
        hold(-1, 800);
        for (int i = 0; i < 60 && !(Boolean) get("encounterActive"); i++) {
            hold(i % 2 == 0 ? -3 : -4, 900);
        }
        waitFor("the encounter prompt", new Check() {
            public boolean ok() throws Exception {
                return (Boolean) get("encounterActive") && getInt("encounterTimer") >= 20;
            }
        }, 5000);
    }

    /** Answers the encounter prompt: yes (fight) or no (flee), then confirms. */
    public static void answerEncounter(boolean fight) throws Exception {
        if ((Boolean) get("fightChosen") != fight) {
            press(-4);
        }
        press(53);
    }

    /** True when the battle board takes the player's keys (heroBannerPending: the player's turn banner is still to come). */
    public static boolean playerTurn() throws Exception {
        return getInt("fontHeight2") == 1 && !(Boolean) get("idle") && !(Boolean) get("ended") && (Boolean) get("animating")
                && getInt("rotateStep") == 0 && getInt("heroBannerTimer") == 0 && getInt("matchAnimFrame") == -1
                && !(Boolean) get("blocksFalling") && !(Boolean) get("cellsFalling") && !(Boolean) get("busy")
                && (Boolean) get("canMove") && getInt("heroHpPopupTimer") == 0 && getInt("enemyHpPopupTimer") == 0 && !(Boolean) get("heroBannerPending");
    }

    /** Waits for the player's turn or the end of the battle; true for the player's turn. */
    public static boolean awaitTurn() throws Exception {
        // The fields are read one by one while the game runs, so a turn seen in passing may be
        // gone by the last read: then the wait starts again, until the battle is over.
        for (int i = 0; i < 5; i++) {
            waitFor("the player's turn or the battle's end", new Check() {
                public boolean ok() throws Exception {
                    return getInt("fontHeight2") != 1 || (Boolean) get("idle") || playerTurn();
                }
            }, 30000);
            // Tips shown by the game take one fire each.
            for (String tip : new String[] {"stateFlag", "battleCount", "experience", "eventFlag"}) {
                if (playerTurn() && getInt(tip) == 1) {
                    press(53);
                }
            }
            if (playerTurn()) {
                return true;
            }
            if (getInt("fontHeight2") != 1 || (Boolean) get("idle")) {
                return false;
            }
        }
        return false;
    }

    /** Moves the board cursor to the game's hinted move (if any) and rotates there. */
    public static void hintedMove() throws Exception {
        int x = getInt("charCount");
        int y = getInt("charLine");
        if (x >= 0) {
            press(x < getInt("cursorHalfX") ? -3 : -4, Math.abs(x - getInt("cursorHalfX")));
            press(y < getInt("cursorHalfY") ? -1 : -2, Math.abs(y - getInt("cursorHalfY")));
        }
        press(53);
    }

    /** Plays the battle with the game's hints until it ends. */
    public static void playBattle() throws Exception {
        for (int i = 0; i < 100 && getInt("fontHeight2") == 1 && !(Boolean) get("idle"); i++) {
            if (awaitTurn()) {
                hintedMove();
            }
        }
    }
}
