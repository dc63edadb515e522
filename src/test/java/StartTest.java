/*
 * Starts the emulator, waits up to 500 for screen state 3, then checks screen 19 with strings and
 * menu bytes loaded, and counts frames drawn over two seconds at a 66 ms frame delay.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void passesTheSplashAndTheLoadingAndAsksForSound() throws Exception {
        Emu emu = Emu.start();
        assertTrue(emu.until("screenState", 3, 500));
        assertEquals(19, emu.i("screenId"));
        assertNotNull(emu.get("strings"));
        assertNotNull(emu.get("menuBytes"));

        // at the phone's pace the game draws about 15 frames a second
        emu.set("frameDelay", 66);
        int first = emu.i("frameCounter");
        Thread.sleep(2000);
        int frames = emu.i("frameCounter") - first;
        // 2000 / 66 allows at most about 30 frames, so the bounds 15..40 leave room for slower
        // drawing and for timer jitter.
        assertTrue("" + frames, frames >= 15 && frames <= 40);
    }
}
