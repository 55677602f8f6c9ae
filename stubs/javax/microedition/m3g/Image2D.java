/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: an image for textures
 * and the background.
 */
package javax.microedition.m3g;

public class Image2D {

    public static final int RGB = 99;
    public static final int RGBA = 100;

    private int format;
    private Object image;

    public Image2D(int format, Object image) {
        this.format = format;
        this.image = image;
    }
}
