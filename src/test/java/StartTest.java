/*
 * Checks the startup flow on the emulator: screens 0 to 3 pass in order to screen 4, which then
 * stays put without input; hiding and reshowing the canvas leaves one thread in Game3DCanvas.run;
 * key 5 then leads to screen 5.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashesPassThenLogoWaitsForKeyThenMenu() throws Exception {
        Game3DCanvas canvas = Emulator.launch();
        List<Integer> seen = new ArrayList<Integer>();
        while (canvas.screenId != 4) {
            // Only a change of id is recorded, so a screen that lasts across many 5 ms polls
            // appears once in the list.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != canvas.screenId) {
                seen.add((int) canvas.screenId);
            }
            Thread.sleep(5);
        }
        assertEquals(Arrays.asList(0, 1, 2, 3), seen);
        Thread.sleep(500);
        assertEquals(4, canvas.screenId);
        // 隐藏后立即再显示，旧循环线程退出，只剩一个
        canvas.hideNotify();
        canvas.showNotify();
        Thread.sleep(300);
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("Game3DCanvas") && frame.getMethodName().equals("run")) {
                    loops++;
                }
            }
        }
        assertEquals(1, loops);
        Emulator.press('5', () -> canvas.screenId == 5);
    }
}
