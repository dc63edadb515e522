import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SoundTest {
    static Emu emu;

    @Test
    public void titleMusicPlaysOnlyWithSoundAndPausesWithTheMIDlet()
            throws Exception {
        emu = Emu.start();
        assertTrue(emu.until("screenId", 19, 500));
        emu.key(Emu.RIGHT_SOFT); // no sound
        assertTrue(emu.until("screenId", 21, 50));
        assertNull(emu.get("midiPlayer"));

        emu.call("changeScreen", 19, 0, false);
        emu.key(Emu.LEFT_SOFT); // sound
        assertTrue(emu.until("screenId", 21, 50));
        assertEquals(0, emu.call("getMusicState"));

        // the emulator pauses the MIDlet when its window is iconified
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(-1, emu.call("getMusicState"));
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(0, emu.call("getMusicState"));

        // Options, Music off: the tune stops and the title starts none
        emu.key('7');
        assertEquals(23, emu.i("screenId"));
        music();
        assertNull(emu.get("midiPlayer"));
        emu.key(Emu.RIGHT_SOFT);
        assertEquals(23, emu.i("screenId"));
        assertNull(emu.get("midiPlayer"));
        music(); // on again
        emu.key(Emu.RIGHT_SOFT);
        assertEquals(0, emu.call("getMusicState"));
    }

    // main menu, Options, its Music item chosen
    static void music() {
        for (int n = 0; n < 9 && emu.i("selectedItem") != 3; n++)
            emu.key(Emu.RIGHT);
        emu.key(Emu.FIRE);
        emu.key(Emu.DOWN);
        emu.key(Emu.FIRE);
    }
}
