/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: a perspective camera.
 */
package javax.microedition.m3g;

public class Camera extends Node {

    private float fovy, aspectRatio, near, far;

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }

    /**
     * The point of viewport point (x, y), 0 to 1 with y downward, on the near plane or, with
     * toFar, on the far plane, in world space.
     */
    float[] viewPoint(float x, float y, boolean toFar) {
        float depth = toFar ? far : near;
        float h = (float) Math.tan(Math.toRadians(fovy) / 2) * depth;
        float[] point = { (2 * x - 1) * h * aspectRatio, (1 - 2 * y) * h, -depth };
        getCompositeTransform().transformPoint(point);
        return point;
    }
}
