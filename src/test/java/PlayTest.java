/*
 * Checks play in a freshly started game: the world built for the maze, the starting position and
 * facing, walls stopping a walk, turning and stepping in whole frames, the top-view and
 * see-through keys, and reaching the exit. Each test starts from Emulator.newGame with no enemy.
 * The maze is 10 cells of 20 across, from -100 to 100, as in LevelTest, and positions are read
 * back from the canvas through reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.World;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

    static Game3DCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        canvas = Emulator.start();
    }

    @Before
    public void startNewGame() throws Exception {
        Emulator.newGame();
    }

    private static boolean wall(int c, int r, int side) {
        return (Level.mapCells[r] >> 2 * c + side & 1) != 0;
    }

    @Test
    public void newGameBuildsTheMazeAndStandsAtTheSpawnFacingZ() throws Exception {
        // 上一局转过的方向不带进新的一局
        Emulator.hold(Emulator.LEFT, 50);
        // The 50 ms turn changes the facing before the second newGame, whose result these asserts
        // check.
        Emulator.newGame();
        assertEquals(-3f, Emulator.floatOf("moveDz"), 0f);
        assertEquals(0f, Emulator.floatOf("moveDx"), 0f);
        assertTrue(Emulator.isSet("render3dEnabled"));
        assertTrue(canvas.playerState.inRound);
        // 20 for the -X and -Z outer walls, plus one quad for each set bit in mapCells, as
        // getWallMeshes builds them.
        int walls = 20;
        for (int r = 0; r < 10; r++) {
            walls += Long.bitCount(Level.mapCells[r]);
        }
        // 两台相机、地面、标记、墙与两个标签
        assertEquals(4 + walls + 2, ((Vector) Emulator.fieldOf(Emulator.get("world"), "children")).size());
        assertEquals(Level.spawnX, Emulator.floatOf("playerX"), 0f);
        assertEquals(Level.spawnZ, Emulator.floatOf("playerZ"), 0f);
        assertEquals(-180f, Emulator.floatOf("yaw"), 0f);
    }

    @Test
    public void wallAheadStopsTheWalk() throws Exception {
        int c = (int) ((Level.spawnX + 100) / 20), r = (int) ((Level.spawnZ + 100) / 20);
        int wallRow = r;
        // The +Z wall of row 9 is always set, so this search ends inside the column.
        while (!wall(c, wallRow, 1)) {
            wallRow++;
        }
        Emulator.hold(Emulator.UP, 1500);
        float z = Emulator.floatOf("playerZ");
        // The +Z wall of row wallRow lies at z = -100 + 20 × (wallRow + 1), and ahead is the gap
        // left to it; steps are 3, so the stop lands at most 3 below the reach, and for example
        // 11.3 left allows one more step, to 8.3.
        float ahead = -100 + 20 * (wallRow + 1) - z;
        if (wallRow == r) {
            // A wall on the spawn cell's own +Z side is 10 away, which stops even the first step.
            assertEquals(Level.spawnZ, z, 0f);
        } else {
            // 每步之前看当前位置前方约 11.2 以内有无墙
            assertTrue("stopped " + ahead + " before the wall", ahead > 8.2f && ahead <= 11.25f);
        }
        assertEquals(Level.spawnX, Emulator.floatOf("playerX"), 0.01f);
    }

    @Test
    public void turningAndWalkingStepByFrames() throws Exception {
        Background background = (Background) Emulator.get("background");
        Emulator.hold(Emulator.LEFT, 100);
        // yaw starts at -180 and moves 8 for each frame of turning, so the turn count is a whole
        // number; the background crop moves 3 for each turn.
        float turns = (Emulator.floatOf("yaw") + 180f) / 8f;
        assertTrue(turns >= 1 && turns == (int) turns);
        assertEquals(3 * (int) turns, background.getCropX());
        Emulator.hold(Emulator.RIGHT, 100);
        float back = (Emulator.floatOf("yaw") + 180f) / 8f;
        // RIGHT turns the other way, again in whole turns.
        assertTrue(back < turns && back == (int) back);
        assertEquals(3 * (int) back, background.getCropX());
        // 无墙的世界里只剩 ±98 边界
        Emulator.set("yaw", -180f);
        Emulator.set("moveDz", -3f);
        Emulator.set("moveDx", 0f);
        // A world that holds only the camera has no walls to stop the walk.
        World open = new World();
        open.addChild((Camera) Emulator.get("camera"));
        Emulator.set("world", open);
        float z = Emulator.floatOf("playerZ");
        Emulator.hold(Emulator.UP, 100);
        // While facing yaw -180, UP raises playerZ by 3 per frame.
        float forward = (Emulator.floatOf("playerZ") - z) / 3f;
        assertTrue(forward >= 1 && Math.abs(forward - Math.round(forward)) < 0.01f);
        z = Emulator.floatOf("playerZ");
        Emulator.hold(Emulator.DOWN, 50);
        float backward = (z - Emulator.floatOf("playerZ")) / 3f;
        assertTrue(backward >= 1 && Math.abs(backward - Math.round(backward)) < 0.01f);
        Emulator.hold(Emulator.UP, 1500);
        z = Emulator.floatOf("playerZ");
        // With no walls, a long walk stops at the 98 limit, and the last 3-unit step lands between
        // 95 and 98.
        assertTrue("stopped at " + z, z > 95f && z <= 98f);
    }

    @Test
    public void keyOneShowsTopViewUntilTheNextMove() throws Exception {
        Object marker = Emulator.get("markerMesh");
        // Key 1 turns on topView and shows the marker; any move, here a turn, turns both off
        // again.
        Emulator.press('1', () -> Emulator.isSet("topView"));
        assertEquals(true, Emulator.fieldOf(marker, "renderingEnabled"));
        Emulator.hold(Emulator.LEFT, 50);
        Emulator.waitFor(() -> !Emulator.isSet("topView"));
        assertEquals(false, Emulator.fieldOf(marker, "renderingEnabled"));
    }

    @Test
    public void keyThreeSeesThroughTheWallAheadUntilTheNextMove() throws Exception {
        // Key 3 makes the wall ahead targetMesh, with highlightAppearance and alpha 0.8; a move
        // restores normalAppearance and alpha 1.0 and clears the target.
        Emulator.press('3', () -> Emulator.get("targetMesh") != null);
        Mesh wall = (Mesh) Emulator.get("targetMesh");
        assertSame(Emulator.get("highlightAppearance"), ((Object[]) Emulator.fieldOf(wall, "appearances"))[0]);
        assertEquals(0.8f, Emulator.fieldOf(wall, "alphaFactor"));
        Emulator.hold(Emulator.LEFT, 50);
        Emulator.waitFor(() -> Emulator.get("targetMesh") == null);
        assertSame(Emulator.get("normalAppearance"), ((Object[]) Emulator.fieldOf(wall, "appearances"))[0]);
        assertEquals(1.0f, Emulator.fieldOf(wall, "alphaFactor"));
    }

    @Test
    public void reachingTheExitClearsTheLevelAndSoftKeyResetsToMenu() throws Exception {
        Emulator.set("score", 500);
        // Places the player in the exit cell, 6 short of its centre along Z, so holding UP walks
        // toward it until the canvas sees the exit and sets subScreenId to 2.
        Emulator.set("playerX", -100 + 20 * Level.tileX + 10f);
        Emulator.set("playerZ", -100 + 20 * Level.tileZ + 4f);
        Emulator.hold(Emulator.UP, 100);
        Emulator.waitFor(() -> canvas.subScreenId == 2);
        assertFalse(Emulator.isSet("render3dEnabled"));
        // From the cleared level, the right soft key returns to the main menu, drops the world and
        // resets the round.
        Emulator.press(Emulator.SOFT_RIGHT, () -> canvas.screenId == 5);
        assertEquals(0, Emulator.intOf("score"));
        assertNull(Emulator.get("world"));
        assertFalse(canvas.playerState.inRound);
    }
}
