/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls: the scene root.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class World extends Node {

    private Vector children = new Vector();
    private Background background;
    private Camera activeCamera;

    public void addChild(Node child) {
        children.addElement(child);
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    // 无渲染器，动画无人读取
    public void animate(int worldTime) {
    }

    /**
     * Picks along the ray through viewport point (x, y) from the camera's near plane to its far
     * plane. Every pickable Mesh in scope is tested; the nearest hit sets ri, its distance 0 at the
     * near plane and 1 at the far plane.
     */
    public boolean pick(int scope, float x, float y, Camera camera, RayIntersection ri) {
        float[] origin = camera.viewPoint(x, y, false);
        float[] far = camera.viewPoint(x, y, true);
        float[] dir = { far[0] - origin[0], far[1] - origin[1], far[2] - origin[2] };
        Node nearestNode = null;
        float nearest = 0;
        // 所有节点的范围都是默认的 -1
        for (int i = 0; scope != 0 && i < children.size(); i++) {
            Node child = (Node) children.elementAt(i);
            if (child instanceof Mesh && child.pickingEnabled) {
                float t = ((Mesh) child).pick(origin, dir);
                if (t >= 0 && (nearestNode == null || t < nearest)) {
                    nearestNode = child;
                    nearest = t;
                }
            }
        }
        ri.intersected = nearestNode;
        ri.distance = nearest;
        return nearestNode != null;
    }
}
