/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: a texture, whose settings
 * only a rasteriser would read.
 */
package javax.microedition.m3g;

public class Texture2D {

    public static final int FILTER_LINEAR = 209;
    public static final int FILTER_NEAREST = 210;
    public static final int FUNC_REPLACE = 228;
    public static final int WRAP_CLAMP = 240;
    public static final int WRAP_REPEAT = 241;

    private Image2D image;
    private int wrappingS, wrappingT;
    private int blending;
    private int levelFilter, imageFilter;

    public Texture2D(Image2D image) {
        this.image = image;
    }

    public void setWrapping(int wrappingS, int wrappingT) {
        this.wrappingS = wrappingS;
        this.wrappingT = wrappingT;
    }

    public void setBlending(int func) {
        blending = func;
    }

    public void setFiltering(int levelFilter, int imageFilter) {
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }
}
