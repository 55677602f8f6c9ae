/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: the sky image and crop.
 */
package javax.microedition.m3g;

public class Background {

    public static final int REPEAT = 33;

    private Image2D image;
    private int modeX, modeY;
    private int cropX, cropY, cropWidth, cropHeight;

    public void setImage(Image2D image) {
        this.image = image;
    }

    public void setImageMode(int modeX, int modeY) {
        this.modeX = modeX;
        this.modeY = modeY;
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
        this.cropX = cropX;
        this.cropY = cropY;
        cropWidth = width;
        cropHeight = height;
    }

    public int getCropX() {
        return cropX;
    }
}
