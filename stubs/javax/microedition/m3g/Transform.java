/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: a 4 × 4 matrix.
 */
package javax.microedition.m3g;

/**
 * A 4 × 4 matrix in row-major order; the post methods multiply on the right.
 */
public class Transform {

    private final float[] m = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

    public Transform() {
    }

    /**
     * Rotates by angle degrees about the axis (ax, ay, az); a zero angle leaves the matrix as it is.
     */
    public void postRotate(float angle, float ax, float ay, float az) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (angle == 0 || length == 0) {
            return;
        }
        float x = ax / length, y = ay / length, z = az / length;
        float c = (float) Math.cos(Math.toRadians(angle));
        float s = (float) Math.sin(Math.toRadians(angle));
        float t = 1 - c;
        postMultiply(new float[] {
                t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
                t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
                t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
                0, 0, 0, 1 });
    }

    public void postTranslate(float tx, float ty, float tz) {
        postMultiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
    }

    public void postScale(float sx, float sy, float sz) {
        postMultiply(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
    }

    // 右乘另一个变换
    void postMultiply(Transform transform) {
        postMultiply(transform.m);
    }

    private void postMultiply(float[] r) {
        float[] product = new float[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                for (int k = 0; k < 4; k++) {
                    product[i * 4 + j] += m[i * 4 + k] * r[k * 4 + j];
                }
            }
        }
        System.arraycopy(product, 0, m, 0, 16);
    }

    // 变换点 (x, y, z)，结果写回
    void transformPoint(float[] point) {
        float[] p = { point[0], point[1], point[2] };
        for (int i = 0; i < 3; i++) {
            point[i] = m[i * 4] * p[0] + m[i * 4 + 1] * p[1] + m[i * 4 + 2] * p[2] + m[i * 4 + 3];
        }
    }
}
