/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: triangle strips of
 * consecutive vertices.
 */
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

    public TriangleStripArray(int firstIndex, int[] stripLengths) {
        int count = 0;
        for (int i = 0; i < stripLengths.length; i++) {
            count += stripLengths[i] - 2;
        }
        indices = new int[count * 3];
        int n = 0;
        for (int i = 0; i < stripLengths.length; i++) {
            for (int j = 0; j + 2 < stripLengths[i]; j++) {
                indices[n++] = firstIndex + j;
                indices[n++] = firstIndex + j + 1;
                indices[n++] = firstIndex + j + 2;
            }
            firstIndex += stripLengths[i];
        }
    }
}
