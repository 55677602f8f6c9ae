/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: it has none but its
 * constructor.
 */
package javax.microedition.m3g;

public class AnimationController {
}
