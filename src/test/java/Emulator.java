/*
 * Runs the game's MIDlet in MicroEmulator's headless mode inside the test JVM and gives the tests
 * a small driver. It can launch the MIDlet and reach the main menu, start or quit a game, press
 * keys for set times, poll conditions, and read or write the canvas's fields by name through
 * reflection. midlet and canvas are static and are set by launch, so every other method needs
 * launch or start to have run first. The game runs on its own threads, so each action is followed
 * by a poll rather than an immediate check.
 */
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator headless inside the test JVM, presses its keys through
 * the emulator's display, and reads and sets the running canvas's fields.
 */
final class Emulator {

    /**
     * Negative codes are passed straight to keyPressed and keyReleased; tests pass digit
     * characters such as '7' as their own codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MIDlet midlet;
    static Game3DCanvas canvas;

    private Emulator() {
    }

    // 启动 MIDlet，返回它设为当前的画布
    static Game3DCanvas launch() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The options ask for record stores kept in memory and for the system class loader, and
        // they name the MIDlet class to run.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Game3DMIDlet" });
        // The lambda also stores the MIDlet in the static field, which display() needs later.
        waitFor(() -> (midlet = MIDletBridge.getCurrentMIDlet()) != null
                && Display.getDisplay(midlet).getCurrent() instanceof Game3DCanvas);
        return canvas = (Game3DCanvas) Display.getDisplay(midlet).getCurrent();
    }

    // 启动并进入主菜单
    static Game3DCanvas start() throws Exception {
        launch();
        // Screen 4 comes first, and FIRE moves on to screen 5, the main menu.
        waitFor(() -> canvas.screenId == 4);
        press(FIRE, () -> canvas.screenId == 5);
        return canvas;
    }

    /**
     * Starts a new game from the main menu, leaving a game under way through the pause menu first,
     * waits for play, and lets no enemy come.
     */
    static void newGame() throws Exception {
        // Screen 9 is play, so a game still under way is left through the pause menu first.
        if (canvas.screenId == 9) {
            quitToMenu();
        }
        press(FIRE, () -> canvas.screenId == 9);
        // FIRE relies on the main-menu cursor being on row 0; once play begins, the random field
        // is replaced so that every roll gives 1.
        waitFor(() -> canvas.subScreenId == 1);
        set("random", rolls(1));
    }

    // 暂停菜单中的退出游戏
    static void quitToMenu() throws Exception {
        press(SOFT_LEFT, () -> isSet("pauseMenuOpen"));
        // Needs the pause cursor on row 0 when the menu opens; UP then wraps to row 4, the quit
        // row.
        press(UP, () -> intOf("pauseCursor") == 4);
        press(FIRE, () -> canvas.screenId == 5);
    }

    /**
     * A Random whose nextInt gives these values in turn, then the last one for ever: 0 makes an
     * enemy come or strike, 1 does not.
     */
    static Random rolls(final int... values) {
        return new Random() {
            private int next;

            // Only the no-argument nextInt is overridden, so other Random methods still give
            // ordinary pseudo-random values; the index stops at the last value, and at least one
            // value is needed.
            public int nextInt() {
                return values[Math.min(next++, values.length - 1)];
            }
        };
    }

    // 按一次键，等到 until 成立
    static void press(int key, Callable<Boolean> until) throws Exception {
        hold(key, 150);
        waitFor(until);
    }

    // 按上或下键，直到光标字段到达 row
    static void moveTo(final String cursor, int key, int row) throws Exception {
        // Each press waits for the cursor to move off its last value, so every step is seen; row
        // must be one the cursor can reach, or the loop does not end.
        while (intOf(cursor) != row) {
            final int from = intOf(cursor);
            press(key, () -> intOf(cursor) != from);
        }
    }

    static void hold(int key, long millis) throws InterruptedException {
        DisplayAccess display = display();
        display.keyPressed(key);
        Thread.sleep(millis);
        display.keyReleased(key);
        // 等松开后的一帧走完
        Thread.sleep(50);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline, polled every 5 ms; an exception thrown by the condition ends the
        // wait.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(5);
        }
    }

    static Object get(String name) throws Exception {
        // Looks only at fields declared on Game3DCanvas itself; a wrong name throws
        // NoSuchFieldException, and a wrong type makes the typed readers below throw
        // ClassCastException.
        return field(Game3DCanvas.class, name).get(canvas);
    }

    static int intOf(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    static float floatOf(String name) throws Exception {
        return ((Number) get(name)).floatValue();
    }

    static boolean isSet(String name) throws Exception {
        return ((Boolean) get(name)).booleanValue();
    }

    static void set(String name, Object value) throws Exception {
        field(Game3DCanvas.class, name).set(canvas, value);
    }

    // 读取任意对象（含其父类）的字段
    static Object fieldOf(Object target, String name) throws Exception {
        // Walks up from the object's own class, and the lookup fails only after Object, whose
        // superclass is null.
        for (Class type = target.getClass(); ; type = type.getSuperclass()) {
            try {
                return field(type, name).get(target);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    private static Field field(Class type, String name) throws NoSuchFieldException {
        // getDeclaredField also finds private fields, and setAccessible opens them for get and
        // set.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
