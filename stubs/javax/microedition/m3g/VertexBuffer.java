/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: positions and texture
 * coordinates, each with its scale and bias.
 */
package javax.microedition.m3g;

public class VertexBuffer {

    private VertexArray positions;
    private float positionScale;
    private float[] positionBias;
    private VertexArray[] texCoords = new VertexArray[1];
    private float[] texCoordScales = new float[1];
    private float[][] texCoordBiases = new float[1][];

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
        positionScale = scale;
        positionBias = bias;
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        this.texCoords[index] = texCoords;
        texCoordScales[index] = scale;
        texCoordBiases[index] = bias;
    }

    // 第 i 个顶点的位置：数值乘缩放再加偏移
    float[] getPosition(int i) {
        float[] position = new float[3];
        for (int k = 0; k < 3; k++) {
            position[k] = positions.values[i * 3 + k] * positionScale
                    + (positionBias == null ? 0 : positionBias[k]);
        }
        return position;
    }
}
