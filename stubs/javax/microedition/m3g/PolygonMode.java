/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls.
 */
package javax.microedition.m3g;

public class PolygonMode {

    private boolean perspectiveCorrection;

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrection = enable;
    }
}
