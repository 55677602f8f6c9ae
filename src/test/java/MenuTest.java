/*
 * Walks the main menu, whose cursor wraps over six rows, 0 to 5. Rows 2 to 4 open screens 6 to 8,
 * which the right soft key closes, and row 5 ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// 退出游戏结束 MIDlet，放在最后
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    static Game3DCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        canvas = Emulator.start();
    }

    @Test
    public void menuWrapsAndOpensScreensThatSoftKeyCloses() throws Exception {
        Emulator.press(Emulator.UP, () -> Emulator.intOf("mainMenuCursor") == 5);
        Emulator.press(Emulator.DOWN, () -> Emulator.intOf("mainMenuCursor") == 0);
        for (int screen = 6; screen <= 8; screen++) {
            Emulator.moveTo("mainMenuCursor", Emulator.DOWN, screen - 4);
            final int opened = screen;
            Emulator.press(Emulator.FIRE, () -> canvas.screenId == opened);
            Emulator.press(Emulator.SOFT_RIGHT, () -> canvas.screenId == 5);
            // Coming back resets the cursor to 0, so the next moveTo counts from the top.
            assertEquals(0, Emulator.intOf("mainMenuCursor"));
        }
    }

    @Test
    public void quitEndsMidlet() throws Exception {
        Emulator.press(Emulator.UP, () -> Emulator.intOf("mainMenuCursor") == 5);
        // Waits until the emulator no longer holds a context for the MIDlet; the canvas object can
        // still be read, and its running field is then false.
        Emulator.press(Emulator.FIRE, () -> MIDletBridge.getMIDletContext(Emulator.midlet) == null);
        assertEquals(false, Emulator.isSet("running"));
    }
}
