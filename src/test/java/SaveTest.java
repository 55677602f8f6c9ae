/*
 * Saves and loads through the menus, using the record store named 3ddoom_save. Saving is row 1 of
 * the pause menu, and loading is row 1 of the main menu. Later tests reuse what earlier ones
 * stored, since the round trip writes over the single record left by the size check.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// 第一个测试要求存储为空
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    static Game3DCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        canvas = Emulator.start();
    }

    // 暂停菜单中的保存游戏
    private static void save() throws Exception {
        // Opens the pause menu, moves to row 1 and lets FIRE save, then waits for the menu to
        // close.
        Emulator.press(Emulator.SOFT_LEFT, () -> Emulator.isSet("pauseMenuOpen"));
        Emulator.moveTo("pauseCursor", Emulator.DOWN, 1);
        Emulator.press(Emulator.FIRE, () -> !Emulator.isSet("pauseMenuOpen"));
    }

    @Test
    public void loadWithNoSaveShowsNoRecordWhileMenuStays() throws Exception {
        Emulator.moveTo("mainMenuCursor", Emulator.DOWN, 1);
        // With no record, loading raises noRecordFlag for a while and then clears it, leaving the
        // main menu on screen.
        Emulator.press(Emulator.FIRE, () -> Emulator.isSet("noRecordFlag"));
        Emulator.waitFor(() -> !Emulator.isSet("noRecordFlag"));
        assertEquals(5, canvas.screenId);
        // 提示还在计数时开新游戏，载入照常从头
        Emulator.press(Emulator.FIRE, () -> Emulator.isSet("noRecordFlag"));
        Emulator.moveTo("mainMenuCursor", Emulator.UP, 0);
        Emulator.press(Emulator.FIRE, () -> canvas.screenId == 9);
        Emulator.waitFor(() -> canvas.subScreenId == 1);
        // bottomBarImage being set shows that the play screen was built.
        assertNotNull(Emulator.get("bottomBarImage"));
        assertFalse(Emulator.isSet("noRecordFlag"));
    }

    @Test
    public void recordIs32Plus8nBytesAndASecondSaveReplacesTheFirst() throws Exception {
        Emulator.newGame();
        save();
        // The second save replaces the record rather than adding another.
        save();
        RecordStore store = RecordStore.openRecordStore("3ddoom_save", false);
        assertEquals(1, store.getNumRecords());
        // 32 bytes, plus 8 for each of the 10 maze rows.
        assertEquals(32 + 8 * 10, store.enumerateRecords(null, null, false).nextRecord().length);
        store.closeRecordStore();
    }

    @Test
    public void savedGameLoadsAgainFromTheMainMenu() throws Exception {
        Emulator.newGame();
        Emulator.press('9', () -> Emulator.intOf("weaponType") == 0);
        Emulator.set("score", 300);
        Emulator.set("healthBar", (byte) 70);
        Emulator.set("armorBar", (byte) 40);
        Emulator.set("pistolAmmo", (byte) 12);
        Emulator.set("piercingAmmo", (byte) 7);
        save();
        // The maze, spawn and exit are copied before leaving, because loading must bring back the
        // same Level statics.
        long[] map = Level.mapCells.clone();
        float spawnX = Level.spawnX, spawnZ = Level.spawnZ;
        int tileX = Level.tileX, tileZ = Level.tileZ;
        // 退出不复位武器，换回手枪以见读档之效
        Emulator.press('9', () -> Emulator.intOf("weaponType") == 1);
        Emulator.quitToMenu();
        Emulator.moveTo("mainMenuCursor", Emulator.DOWN, 1);
        // Row 1 of the main menu loads the saved game and goes straight to play.
        Emulator.press(Emulator.FIRE, () -> canvas.screenId == 9);
        Emulator.waitFor(() -> canvas.subScreenId == 1);
        assertArrayEquals(map, Level.mapCells);
        assertEquals(spawnX, Level.spawnX, 0f);
        assertEquals(spawnZ, Level.spawnZ, 0f);
        assertTrue(tileX == Level.tileX && tileZ == Level.tileZ);
        assertEquals(300, Emulator.intOf("score"));
        assertEquals(70, Emulator.intOf("healthBar"));
        assertEquals(40, Emulator.intOf("armorBar"));
        // The saved weapon comes back as type 0, with weaponMode 1.
        assertEquals(0, Emulator.intOf("weaponType"));
        assertEquals(1, Emulator.intOf("weaponMode"));
        assertEquals(12, Emulator.intOf("pistolAmmo"));
        assertEquals(7, Emulator.intOf("piercingAmmo"));
        // After loading, the player stands at the saved spawn.
        assertEquals(spawnX, Emulator.floatOf("playerX"), 0f);
        assertEquals(spawnZ, Emulator.floatOf("playerZ"), 0f);
    }
}
