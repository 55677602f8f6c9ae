/*
 * Checks Level on a 10 × 10 maze 200 wide, so cells are 20 wide and the -X and -Z edges lie at
 * -100. The tests cover three things: every cell connects to the spawn, the wall quads follow
 * mapCells as it stands when they are built, and the exit radius is a strict bound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;

public class LevelTest {

    // 第 (c, r) 格朝 +X（side 0）或 +Z（side 1）的墙
    private static boolean wall(int c, int r, int side) {
        return (Level.mapCells[r] >> 2 * c + side & 1) != 0;
    }

    @Test
    public void mazeIsConnectedAndItsExitReachableFromTheSpawn() {
        new Level(10, 200f, 10f);
        int[] queue = new int[100];
        boolean[] reached = new boolean[100];
        // Cell index from the spawn centre: with spawnX at -30, (-30 + 100) / 20 = 3.5, which
        // gives column 3.
        int start = (int) ((Level.spawnZ + 100) / 20) * 10 + (int) ((Level.spawnX + 100) / 20);
        int head = 0, tail = 0;
        queue[tail++] = start;
        reached[start] = true;
        while (head < tail) {
            int cell = queue[head++], c = cell % 10, r = cell / 10;
            // A -X or -Z move reads the neighbour's +X or +Z bit, because each wall is stored on
            // the cell on its -X or -Z side.
            int[] next = { c < 9 && !wall(c, r, 0) ? cell + 1 : -1, c > 0 && !wall(c - 1, r, 0) ? cell - 1 : -1,
                    r < 9 && !wall(c, r, 1) ? cell + 10 : -1, r > 0 && !wall(c, r - 1, 1) ? cell - 10 : -1 };
            for (int i = 0; i < 4; i++) {
                if (next[i] >= 0 && !reached[next[i]]) {
                    reached[next[i]] = true;
                    queue[tail++] = next[i];
                }
            }
        }
        // tail counts every cell queued once, so 100 means the whole maze is one connected piece.
        assertEquals(100, tail);
        assertTrue(reached[Level.tileZ * 10 + Level.tileX]);
        for (int i = 0; i < 10; i++) {
            // Carving clears only walls between two cells, so the +X walls of column 9 and the +Z
            // walls of row 9 stay set.
            assertTrue(wall(9, i, 0) && wall(i, 9, 1));
        }
    }

    @Test
    public void wallMeshesFollowMapCellsReplacedAfterConstruction() {
        Level level = new Level(10, 200f, 10f);
        Level.mapCells = new long[10];
        // getWallMeshes reads the static mapCells when it is called; with every bit clear, only
        // the 10 -X and 10 -Z outer walls remain.
        assertEquals(20, count(level.getWallMeshes()));
        // Two set bits, the +X wall of (4, 3) and the +Z wall of (5, 3), add two quads.
        Level.mapCells[3] = 1L << 2 * 4 | 1L << 2 * 5 + 1;
        assertEquals(22, count(level.getWallMeshes()));
    }

    private static int count(Enumeration walls) {
        int n = 0;
        for (; walls.hasMoreElements(); walls.nextElement()) {
            n++;
        }
        return n;
    }

    @Test
    public void exitIsReachedWithinTheRadius() {
        new Level(10, 200f, 10f);
        float x = -100 + 20 * Level.tileX + 10, z = -100 + 20 * Level.tileZ + 10;
        // The test is strict: a point 3.9 from the centre is inside a radius of 4, and 4.1 is not.
        assertTrue(Level.isAtExit(x + 3.9f, z, 4f));
        assertFalse(Level.isAtExit(x, z - 4.1f, 4f));
    }
}
