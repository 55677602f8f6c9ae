/**
 * A rectangle's position and size.
 */
public final class Rect {

    int x, y, width, height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
