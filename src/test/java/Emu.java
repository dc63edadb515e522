/*
 * Starts the game in a headless MicroEmulator and lets tests read and write its static fields,
 * call its static methods, press keys and wait for frames. Every access goes through sync. sync
 * posts a Runnable with Display.callSerially and blocks the test thread until the game's thread
 * has run it, so values are never read in the middle of a frame. Field paths are resolved by
 * reflection, starting from GameCanvas or a named class and walking superclasses, so private and
 * inherited fields are reachable. start must be called first; it also sets frameDelay to 1 so that
 * waiting for frames stays short.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the game in a headless MicroEmulator, loaded by the emulator's own MIDlet
// class loader, and reaches its statics between two frames.
public final class Emu {
    /**
     * Key codes as the emulator's device reports them, passed to hold, release and key; STAR is
     * the character code of '*'.
     */
    public static final int LEFT_SOFT = -1, RIGHT_SOFT = -4, UP = -59,
            DOWN = -60, LEFT = -61, RIGHT = -62, FIRE = -26, STAR = 42;

    final ClassLoader loader;
    final Display display;

    /**
     * The game's classes come from the MIDlet's class loader, so cls must look names up there: a
     * class of the same name reached through another loader is a distinct class with its own
     * statics.
     */
    private Emu(MIDlet midlet) {
        loader = midlet.getClass().getClassLoader();
        display = Display.getDisplay(midlet);
    }

    public static Emu start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--device",
                "org/microemu/device/default/phone.xml", "--rms", "memory",
                "--appclasspath", "target/classes", "GloftAS44",
                "--propertiesjad", "target/classes/META-INF/MANIFEST.MF" });
        // Polls every 10 ms and gives up after 501 tries, about five seconds, if Headless has not
        // made a MIDlet current by then.
        for (int i = 0; MIDletBridge.getCurrentMIDlet() == null; i++) {
            if (i > 500)
                throw new IllegalStateException("the MIDlet did not start");
            Thread.sleep(10);
        }
        Emu emu = new Emu(MIDletBridge.getCurrentMIDlet());
        emu.set("frameDelay", 1);
        return emu;
    }

    // runs r on the game's thread between two frames
    public void sync(Runnable r) {
        sync(r, 0);
    }

    // lets n frames pass, then runs r on the game's thread
    private void sync(final Runnable r, final int n) {
        // These one-element arrays let the anonymous Runnable hand its outcome back to the waiting
        // test thread; done is also the lock and the wait target.
        final Throwable[] error = new Throwable[1];
        final boolean[] done = new boolean[1];
        display.callSerially(new Runnable() {
            int left = n;

            public void run() {
                // While left is above zero the Runnable only re-posts itself, so r runs on the (n
                // + 1)th serial call; with n = 2 it is posted, re-posted twice, and then runs r.
                if (left-- > 0) {
                    display.callSerially(this);
                    return;
                }
                try {
                    r.run();
                } catch (Throwable t) {
                    error[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            try {
                // Waits in 100 ms slices for at most 100 + n slices, that is ten seconds plus a
                // tenth of a second per requested frame: 13 seconds for frames(30). An interrupt
                // ends the wait early and falls through to the checks below.
                for (int i = 0; !done[0] && i < 100 + n; i++)
                    done.wait(100);
            } catch (InterruptedException e) {
            }
        }
        if (error[0] != null)
            throw new RuntimeException(error[0]);
        if (!done[0])
            throw new IllegalStateException("the game's thread is stuck");
    }

    public void frames(int n) {
        sync(new Runnable() {
            public void run() {
            }
        }, n);
    }

    public Class<?> cls(String name) {
        try {
            // Initialises the class on first lookup, so its static initialisers run inside the
            // game's loader.
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    // "screenState", "Actor.charge", "player.health"
    public Object get(final String path) {
        final Object[] out = new Object[1];
        sync(new Runnable() {
            public void run() {
                out[0] = resolve(path, false, null);
            }
        });
        return out[0];
    }

    public int i(String path) {
        Object v = get(path);
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    public void set(final String path, final Object value) {
        sync(new Runnable() {
            public void run() {
                resolve(path, true, value);
            }
        });
    }

    /**
     * Splits the path on dots. A capitalised first part with more parts after it names a class
     * whose statics start the walk; otherwise the walk starts at GameCanvas's statics. Each later
     * part is read from the object the previous part returned: "player.health" reads
     * GameCanvas.player, then that object's health. With write set, only the last field is
     * assigned and null is returned; a null value on the way makes a read return null and a write
     * do nothing.
     */
    private Object resolve(String path, boolean write, Object value) {
        String[] parts = path.split("\\.");
        int k = 0;
        Class<?> c = cls("GameCanvas");
        if (Character.isUpperCase(parts[0].charAt(0)) && parts.length > 1)
            c = cls(parts[k++]);
        Object obj = null;
        for (; k < parts.length; k++) {
            Field f = field(c, parts[k]);
            if (k == parts.length - 1 && write) {
                set(f, obj, value);
                return null;
            }
            try {
                obj = f.get(obj);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            if (obj == null)
                return null;
            // Each later field is looked up on the runtime class of the value just read, so fields
            // declared by a subclass are found.
            c = obj.getClass();
        }
        return obj;
    }

    /**
     * Searches the class and then each superclass in turn, opening private fields; a name found in
     * none of them throws IllegalArgumentException carrying that name.
     */
    private static Field field(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        throw new IllegalArgumentException(name);
    }

    /**
     * Field.set only widens, so an Integer cannot go straight into a byte or short field; those
     * two types are narrowed here, and any other value is passed through unchanged.
     */
    private static void set(Field f, Object obj, Object value) {
        try {
            Class<?> t = f.getType();
            if (t == byte.class)
                f.setByte(obj, ((Number) value).byteValue());
            else if (t == short.class)
                f.setShort(obj, ((Number) value).shortValue());
            else
                f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // a field of an object of the game
    public static Object field(Object obj, String name) {
        try {
            return field(obj.getClass(), name).get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void field(Object obj, String name, Object value) {
        set(field(obj.getClass(), name), obj, value);
    }

    // a static method of GameCanvas (private too), run between two frames
    public Object call(final String name, final Object... args) {
        final Object[] out = new Object[1];
        sync(new Runnable() {
            public void run() {
                // Takes the first declared method whose name and argument count match; parameter
                // types are not compared, and the method is invoked with no receiver, as a static
                // method.
                for (Method m : cls("GameCanvas").getDeclaredMethods())
                    if (m.getName().equals(name)
                            && m.getParameterTypes().length == args.length) {
                        m.setAccessible(true);
                        try {
                            out[0] = m.invoke(null, args);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        return;
                    }
                throw new IllegalArgumentException(name);
            }
        });
        return out[0];
    }

    public void hold(final int keyCode) {
        // The event goes straight to the emulator's display, and two frames then pass before the
        // test continues.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        frames(2);
    }

    public void release(final int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        frames(2);
    }

    /**
     * A full key press therefore takes four frames.
     */
    public void key(int keyCode) {
        hold(keyCode);
        release(keyCode);
    }

    public boolean until(String path, int value, int maxFrames) {
        // The value is checked before each frame, so a value that already matches returns true
        // with no frame passed; the final check after maxFrames frames lets a value reached on the
        // last frame still count.
        for (int n = 0; n < maxFrames; n++) {
            if (i(path) == value)
                return true;
            frames(1);
        }
        return i(path) == value;
    }
}
