/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: a mesh's appearance.
 */
package javax.microedition.m3g;

public class Appearance {

    private PolygonMode polygonMode;
    private CompositingMode compositingMode;
    private Texture2D[] textures = new Texture2D[1];

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }
}
