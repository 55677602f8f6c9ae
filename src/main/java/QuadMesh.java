import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * One square Mesh: the unit quad from (-1, -1) to (1, 1) in its X-Y plane, facing +Z, with
 * texture coordinates from 0 to texRepeat across it. The Transform places it through
 * setTransform, so the node's own translation and orientation stay free.
 */
public final class QuadMesh {

    private Mesh mesh;

    public QuadMesh(Transform transform, float texRepeat) {
        // 三角带顶点：左下、右下、左上、右上
        VertexArray positions = new VertexArray(4, 3, 2);
        positions.set(0, 4, new short[] { -1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0 });
        // 纹理坐标：图片顶行在上
        VertexArray texCoords = new VertexArray(4, 2, 2);
        texCoords.set(0, 4, new short[] { 0, 1, 1, 1, 0, 0, 1, 0 });
        VertexBuffer vertexBuffer = new VertexBuffer();
        vertexBuffer.setPositions(positions, 1.0f, null);
        vertexBuffer.setTexCoords(0, texCoords, texRepeat, null);
        mesh = new Mesh(vertexBuffer, new TriangleStripArray(0, new int[] { 4 }), null);
        mesh.setTransform(transform);
    }

    public Mesh getMesh() {
        return mesh;
    }
}
