import javax.microedition.midlet.MIDlet;

public final class GloftAS44 extends MIDlet {
    static GameCanvas canvas;

    protected final void startApp() {
        if (canvas == null)
            canvas = new GameCanvas(this);
        else {
            // shown again after a pause: the paint restarts the frame loop
            canvas.showNotify();
            canvas.repaint();
        }
    }

    // a paused MIDlet lets go of the player: the canvas is hidden
    protected final void pauseApp() {
        canvas.hideNotify();
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
