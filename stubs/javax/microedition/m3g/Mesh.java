/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: a triangle mesh.
 */
package javax.microedition.m3g;

public class Mesh extends Node {

    private VertexBuffer vertices;
    private IndexBuffer triangles;
    private Appearance[] appearances = new Appearance[1];

    public Mesh(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance) {
        this.vertices = vertices;
        this.triangles = triangles;
        appearances[0] = appearance;
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    /**
     * The nearest hit of the ray from origin along dir, as a share of dir from 0 to 1, over both
     * faces of every triangle in world space; -1 when none is hit.
     */
    float pick(float[] origin, float[] dir) {
        Transform toWorld = getCompositeTransform();
        int[] indices = triangles.indices;
        float nearest = -1;
        for (int i = 0; i + 2 < indices.length; i += 3) {
            float[] a = vertices.getPosition(indices[i]);
            float[] b = vertices.getPosition(indices[i + 1]);
            float[] c = vertices.getPosition(indices[i + 2]);
            toWorld.transformPoint(a);
            toWorld.transformPoint(b);
            toWorld.transformPoint(c);
            float t = intersect(origin, dir, a, b, c);
            if (t >= 0 && t <= 1 && (nearest < 0 || t < nearest)) {
                nearest = t;
            }
        }
        return nearest;
    }

    // 射线与三角形求交（Möller–Trumbore），未命中为 -1
    private static float intersect(float[] o, float[] d, float[] a, float[] b, float[] c) {
        float[] e1 = minus(b, a), e2 = minus(c, a);
        float[] p = cross(d, e2);
        float det = dot(e1, p);
        if (det == 0) {
            return -1;
        }
        float[] s = minus(o, a);
        float u = dot(s, p) / det;
        float[] q = cross(s, e1);
        float v = dot(d, q) / det;
        if (u < 0 || v < 0 || u + v > 1) {
            return -1;
        }
        return dot(e2, q) / det;
    }

    private static float[] minus(float[] a, float[] b) {
        return new float[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
    }

    private static float[] cross(float[] a, float[] b) {
        return new float[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2],
                a[0] * b[1] - a[1] * b[0] };
    }

    private static float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }
}
