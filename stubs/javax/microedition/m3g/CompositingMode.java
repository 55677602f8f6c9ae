/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls.
 */
package javax.microedition.m3g;

public class CompositingMode {

    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;

    private int blending;

    public void setBlending(int mode) {
        blending = mode;
    }
}
