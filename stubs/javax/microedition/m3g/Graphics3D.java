/*
 * Stand-in for the M3G API (JSR 184), only the members this game calls. It draws no 3D: render
 * fills the bound target's clip with black.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public final class Graphics3D {

    private static Graphics3D instance;
    private Graphics target;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = (Graphics) target;
    }

    public void render(World world) {
        target.setColor(0x00000000);
        target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(),
                target.getClipHeight());
    }

    public void releaseTarget() {
        target = null;
    }
}
