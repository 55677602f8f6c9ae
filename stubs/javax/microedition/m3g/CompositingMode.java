/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls.
 */
package javax.microedition.m3g;

public class CompositingMode {

    private int blending;

    public void setBlending(int mode) {
        blending = mode;
    }
}
