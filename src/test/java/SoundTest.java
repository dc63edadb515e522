import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SoundTest {
    @Test
    public void titleMusicPlaysOnlyWithSoundAndPausesWithTheMIDlet()
            throws Exception {
        Emu emu = Emu.start();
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
    }
}
