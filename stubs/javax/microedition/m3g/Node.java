/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: a scene node.
 */
package javax.microedition.m3g;

import java.util.Vector;

/**
 * Its composite transform is translation × orientation × the matrix given to setTransform.
 */
public abstract class Node {

    private float tx, ty, tz;
    // 朝向，四元数 (w, x, y, z)
    private float qw = 1, qx, qy, qz;
    private Transform transform = new Transform();
    boolean renderingEnabled = true;
    boolean pickingEnabled = true;
    float alphaFactor = 1.0f;
    Vector animationTracks = new Vector();

    public void setTranslation(float x, float y, float z) {
        tx = x;
        ty = y;
        tz = z;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        qw = 1;
        qx = qy = qz = 0;
        postRotate(angle, ax, ay, az);
    }

    // 朝向右乘一个旋转
    public void postRotate(float angle, float ax, float ay, float az) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero axis with a nonzero angle is silently ignored here, leaving the orientation
        // unchanged; M3G throws IllegalArgumentException for that.
        if (angle == 0 || length == 0) {
            return;
        }
        double half = Math.toRadians(angle) / 2;
        float w = (float) Math.cos(half);
        float s = (float) Math.sin(half) / length;
        float x = ax * s, y = ay * s, z = az * s;
        float nw = qw * w - qx * x - qy * y - qz * z;
        float nx = qw * x + qx * w + qy * z - qz * y;
        float ny = qw * y - qx * z + qy * w + qz * x;
        float nz = qw * z + qx * y - qy * x + qz * w;
        qw = nw;
        qx = nx;
        qy = ny;
        qz = nz;
    }

    /**
     * Writes the orientation as angle in degrees and unit axis; no rotation gives a zero axis.
     */
    public void getOrientation(float[] angleAxis) {
        float s = (float) Math.sqrt(qx * qx + qy * qy + qz * qz);
        angleAxis[0] = (float) Math.toDegrees(2 * Math.atan2(s, qw));
        angleAxis[1] = s == 0 ? 0 : qx / s;
        angleAxis[2] = s == 0 ? 0 : qy / s;
        angleAxis[3] = s == 0 ? 0 : qz / s;
    }

    public void setTransform(Transform transform) {
        this.transform = new Transform();
        if (transform != null) {
            this.transform.postMultiply(transform);
        }
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public void setPickingEnable(boolean enable) {
        pickingEnabled = enable;
    }

    /**
     * Any value is stored, unlike M3G, which throws IllegalArgumentException for a factor outside
     * 0 to 1.
     */
    public void setAlphaFactor(float alphaFactor) {
        this.alphaFactor = alphaFactor;
    }

    public void addAnimationTrack(AnimationTrack animationTrack) {
        animationTracks.addElement(animationTrack);
    }

    // 节点到世界坐标的复合变换
    Transform getCompositeTransform() {
        Transform composite = new Transform();
        composite.postTranslate(tx, ty, tz);
        float[] angleAxis = new float[4];
        getOrientation(angleAxis);
        composite.postRotate(angleAxis[0], angleAxis[1], angleAxis[2], angleAxis[3]);
        composite.postMultiply(transform);
        return composite;
    }
}
