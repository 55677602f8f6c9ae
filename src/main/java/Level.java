import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.m3g.Transform;

/**
 * A random maze of size × size square cells over a width × width square centred on the origin.
 * Bit 2c of mapCells[r] is the wall on the +X side of cell (c, r) and bit 2c + 1 the wall on its
 * +Z side; the border cells keep theirs, and the -X and -Z outer walls are not stored. Walls stand
 * from the floor to twice height.
 */
public final class Level {

    static long[] mapCells; // 每行一个，各格的墙
    static float spawnX, spawnZ; // 起点格中心
    static int tileX, tileZ; // 终点格的列与行

    private static float cellSize; // 格宽
    private static float left; // 迷宫的 -X 与 -Z 边
    private float height; // 墙的半高

    /**
     * Carves a new perfect maze depth first from a random start cell; the cell carved deepest
     * becomes the exit.
     */
    public Level(int size, float width, float height) {
        cellSize = width / size;
        left = -width / 2;
        this.height = height;
        mapCells = new long[size];
        for (int r = 0; r < size; r++) {
            mapCells[r] = (1L << 2 * size) - 1;
        }
        Random random = new Random();
        int start = random.nextInt(size * size);
        int exit = start;
        boolean[] visited = new boolean[size * size];
        int[] path = new int[size * size];
        int[] next = new int[4];
        int depth = 0, deepest = 0;
        path[0] = start;
        visited[start] = true;
        while (depth >= 0) {
            int cell = path[depth];
            int n = 0;
            // 未访问的相邻格
            if (cell % size > 0 && !visited[cell - 1]) next[n++] = cell - 1;
            if (cell % size < size - 1 && !visited[cell + 1]) next[n++] = cell + 1;
            if (cell >= size && !visited[cell - size]) next[n++] = cell - size;
            if (cell < size * (size - 1) && !visited[cell + size]) next[n++] = cell + size;
            if (n == 0) {
                depth--;
                continue;
            }
            int to = next[random.nextInt(n)];
            // 两格之间的墙记在 -X 或 -Z 一侧的格上
            int low = Math.min(cell, to);
            mapCells[low / size] &= ~(1L << 2 * (low % size) + (Math.abs(to - cell) == 1 ? 0 : 1));
            visited[to] = true;
            path[++depth] = to;
            if (depth > deepest) {
                deepest = depth;
                exit = to;
            }
        }
        spawnX = centre(start % size);
        spawnZ = centre(start / size);
        tileX = exit % size;
        tileZ = exit / size;
    }

    static float getSpawnX() {
        return spawnX;
    }

    static float getSpawnZ() {
        return spawnZ;
    }

    /**
     * One upright quad per wall of the current mapCells, and the -X and -Z outer walls.
     */
    public Enumeration getWallMeshes() {
        Vector walls = new Vector();
        float half = cellSize / 2;
        for (int i = 0; i < mapCells.length; i++) {
            walls.addElement(upright(left, height, centre(i), true, half, height));
            walls.addElement(upright(centre(i), height, left, false, half, height));
            for (int c = 0; c < mapCells.length; c++) {
                if ((mapCells[i] >> 2 * c & 1) != 0) {
                    walls.addElement(upright(centre(c) + half, height, centre(i), true, half, height));
                }
                if ((mapCells[i] >> 2 * c + 1 & 1) != 0) {
                    walls.addElement(upright(centre(c), height, centre(i) + half, false, half, height));
                }
            }
        }
        return walls.elements();
    }

    // 起点标签
    public QuadMesh getStartLabel() {
        return upright(spawnX, height / 2, spawnZ, false, height / 2, height / 2);
    }

    // 终点标签
    public QuadMesh getEndLabel() {
        return upright(centre(tileX), height / 2, centre(tileZ), false, height / 2, height / 2);
    }

    static boolean isAtExit(float x, float z, float r) {
        float dx = x - centre(tileX);
        float dz = z - centre(tileZ);
        return dx * dx + dz * dz < r * r;
    }

    // 第 i 行或列格中心的坐标
    private static float centre(int i) {
        return left + (i + 0.5f) * cellSize;
    }

    // 直立的方片，turned 时沿 Z 方向
    private static QuadMesh upright(float x, float y, float z, boolean turned, float halfWidth,
            float halfHeight) {
        Transform transform = new Transform();
        transform.postTranslate(x, y, z);
        if (turned) {
            transform.postRotate(90f, 0.0f, 1.0f, 0.0f);
        }
        transform.postScale(halfWidth, halfHeight, 1.0f);
        return new QuadMesh(transform, 1.0f);
    }
}
