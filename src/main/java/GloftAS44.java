import javax.microedition.midlet.MIDlet;

public final class GloftAS44 extends MIDlet {
    static GameCanvas canvas;

    protected final void startApp() {
        if (canvas == null)
            canvas = new GameCanvas(this);
    }

    protected final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
