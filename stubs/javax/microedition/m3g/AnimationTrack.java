/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls.
 */
package javax.microedition.m3g;

public class AnimationTrack {

    public static final int TRANSLATION = 275;

    private KeyframeSequence sequence;
    private int property;
    private AnimationController controller;

    public AnimationTrack(KeyframeSequence sequence, int property) {
        this.sequence = sequence;
        this.property = property;
    }

    public void setController(AnimationController controller) {
        this.controller = controller;
    }
}
