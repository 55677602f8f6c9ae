/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: the result of a pick.
 */
package javax.microedition.m3g;

public class RayIntersection {

    Node intersected;
    float distance;

    public Node getIntersected() {
        return intersected;
    }

    public float getDistance() {
        return distance;
    }
}
