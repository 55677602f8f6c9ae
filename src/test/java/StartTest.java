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
            if (seen.isEmpty() || seen.get(seen.size() - 1) != canvas.screenId) {
                seen.add((int) canvas.screenId);
            }
            Thread.sleep(5);
        }
        assertEquals(Arrays.asList(0, 1, 2, 3), seen);
        Thread.sleep(500);
        assertEquals(4, canvas.screenId);
        Emulator.press('5', () -> canvas.screenId == 5);
    }
}
