/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: the triangles of a mesh.
 */
package javax.microedition.m3g;

public abstract class IndexBuffer {

    // 每三个顶点序号一个三角形
    int[] indices;
}
