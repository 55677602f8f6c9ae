/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: keyframes of an
 * animation, kept for a renderer.
 */
package javax.microedition.m3g;

public class KeyframeSequence {

    public static final int LINEAR = 176;
    public static final int LOOP = 193;

    private int interpolation;
    private int duration;
    private int repeatMode;
    private int[] times;
    private float[][] values;

    public KeyframeSequence(int numKeyframes, int numComponents, int interpolation) {
        this.interpolation = interpolation;
        times = new int[numKeyframes];
        values = new float[numKeyframes][numComponents];
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    public void setKeyframe(int index, int time, float[] value) {
        times[index] = time;
        System.arraycopy(value, 0, values[index], 0, values[index].length);
    }
}
