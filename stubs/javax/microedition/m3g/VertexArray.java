/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: vertex attributes.
 */
package javax.microedition.m3g;

public class VertexArray {

    private int components;
    short[] values;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        components = numComponents;
        values = new short[numVertices * numComponents];
    }

    public void set(int firstVertex, int numVertices, short[] values) {
        System.arraycopy(values, 0, this.values, firstVertex * components, numVertices * components);
    }
}
