import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: one Game3DCanvas, set current on the display.
 */
public final class Game3DMIDlet extends MIDlet {

    private Game3DCanvas canvas;

    // 暂停后再次启动时沿用同一画布
    protected void startApp() {
        if (canvas == null) {
            canvas = new Game3DCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
