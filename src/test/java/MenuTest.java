/*
 * Drives the game's menus through key presses in a single emulator session, checking after each
 * step which screen is shown and which entry is selected. Tests run in name order and each starts
 * on the main menu where the previous one left it, so a_ must run first: it creates the emulator
 * the others share. Some steps set fields or call GameCanvas methods directly, to mark the game as
 * finished, write or reread the record store, or jump to the name entry screen. x_ plays into a
 * level and back out through the pause menu, and the last test leaves the game exited.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The menu flows of string.bin and menu.bin, one game played through in order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static Emu emu;

    /**
     * Each code is pressed and released in turn, taking four frames apiece.
     */
    static void keys(int... codes) {
        for (int c : codes)
            emu.key(c);
    }

    static void at(int screen, int item) {
        assertEquals(screen, emu.i("screenId"));
        assertEquals(item, emu.i("selectedItem"));
    }

    /**
     * Indexes the game's current string table, which changes with the chosen language, as d_
     * shows.
     */
    static String string(int i) {
        return ((String[]) emu.get("strings"))[i];
    }

    // the title that the screen shows
    static String title() {
        // getSaveByte with the screen id and 1 gives an index into that string table.
        return string((Integer) emu.call("getSaveByte", emu.i("screenId"), 1));
    }

    @Test
    public void a_soundQuestionTitleMainMenu() throws Exception {
        emu = Emu.start();
        assertTrue(emu.until("screenState", 3, 500));
        at(19, 0);
        keys(Emu.RIGHT_SOFT); // no
        at(21, 0);
        assertEquals(0, emu.i("soundOn"));
        keys('7'); // any key
        at(23, 0);
        assertEquals(8, (int) (Integer) emu.call("getSaveByte", 23, 2));
        assertEquals("New game", string(47));
    }

    @Test
    public void b_newGameAceLockedThenBack() {
        keys(Emu.FIRE);
        at(39, 0);
        assertEquals("Difficulty", title());
        // Three DOWN presses select entry 3; backing out of screen 93 returns to 39 with that
        // entry still selected.
        keys(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        at(93, 0); // the hardest is locked until the game is finished
        keys(Emu.RIGHT_SOFT);
        at(39, 3);
        keys(Emu.RIGHT_SOFT);
        at(23, 0);
    }

    @Test
    public void c_levelSelectLockedUntilTheGameIsFinished() {
        // Until the game is finished, the second main-menu entry shows screen 95 instead of level
        // select.
        keys(Emu.RIGHT, Emu.FIRE);
        at(95, 0);
        keys(Emu.RIGHT_SOFT);
        at(23, 1);
        ((byte[]) emu.get("saveData"))[120] = 1; // a finished game
        // Once byte 120 is set and saved, the same entry opens level select (76).
        emu.call("saveRecord", true);
        keys(Emu.FIRE);
        at(76, 0);
        keys(Emu.DOWN, Emu.FIRE);
        at(11, 0);
        // A game started from level select sets difficulty 1 and gameOver 1.
        assertEquals(1, emu.i("difficulty"));
        assertEquals(1, emu.i("gameOver"));
        assertEquals(string(24), string((Integer) emu.call("getSaveByte", 12, 1)));
        keys(Emu.RIGHT_SOFT, Emu.RIGHT_SOFT);
        at(23, 1);
    }

    @Test
    public void d_optionsSoundLanguageKeptReset() {
        keys(Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        at(46, 0);
        keys(Emu.FIRE);
        assertEquals(1, emu.i("soundOn"));
        // The first FIRE here turns the sound back off; DOWN, DOWN, FIRE then reaches screen 105.
        keys(Emu.FIRE, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        assertEquals(0, emu.i("soundOn"));
        at(105, 0);
        // Picking the second entry there switches the string table at once, so entry 47 now reads
        // in French.
        keys(Emu.DOWN, Emu.FIRE);
        at(46, 0);
        assertEquals("Options", string(46));
        assertEquals("Nouvelle partie", string(47));
        // Byte 123 of the reread record is 1, so the language choice is stored and not only held
        // in memory.
        emu.call("saveRecord", false); // read the record store back
        assertEquals(1, ((byte[]) emu.get("saveData"))[123]);
        keys(Emu.RIGHT_SOFT);
        at(23, 3);
        // Confirming the reset on screen 83 brings back the English strings.
        keys(Emu.FIRE, Emu.UP, Emu.FIRE);
        at(83, 0);
        keys(Emu.LEFT_SOFT); // yes
        at(46, 0);
        assertEquals("New game", string(47));
        keys(Emu.RIGHT_SOFT);
        at(23, 3);
    }

    @Test
    public void e_helpAndAboutWithTheVersion() {
        keys(Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        at(51, 0);
        assertEquals(23, (int) (Integer) emu.call("getSaveSignedByte", 51, 3));
        keys(Emu.RIGHT_SOFT, Emu.RIGHT, Emu.FIRE);
        at(55, 0);
        assertTrue(string(52).contains("Version 1.0.0"));
        keys(Emu.FIRE);
        at(55, 0);
        keys(Emu.RIGHT_SOFT);
        at(23, 6);
    }

    @Test
    public void f_emptyNameRefusedThenScoreInTheTable() {
        emu.set("gameOver", 0); // a normal game, not level select
        emu.set("continuesLeft", 2);
        emu.set("totalScore", 1234);
        // Opens name entry directly, with the score, continues and gameOver set above as a
        // finished game would leave them.
        emu.call("changeScreen", 44, 0, false); // as after a game over
        at(44, 0);
        // A name of three STAR presses is refused with screen 91, and RIGHT_SOFT returns to name
        // entry.
        keys(Emu.STAR, Emu.STAR, Emu.STAR, Emu.LEFT_SOFT);
        at(91, 0);
        keys(Emu.RIGHT_SOFT);
        at(44, 0);
        keys('9', '9', '9', '9', Emu.LEFT_SOFT); // AAA + W, X, Y, Z in turn
        at(89, 0); // continues left
        byte[] save = (byte[]) emu.get("saveData");
        // Save byte 10 and the name read from offset 11 show the score entered the table under
        // AAAZ.
        assertEquals(1, save[10]);
        assertEquals("AAAZ", emu.call("readName", save, 11));
        // Declining the continue on screen 89 leads to 85, then 53, then back to the main menu.
        keys(Emu.RIGHT_SOFT); // no
        at(85, 0);
        keys(Emu.FIRE);
        at(53, 0);
        keys(Emu.RIGHT_SOFT);
        at(23, 0);
    }

    @Test
    public void g_moreGamesSkipsTheEntryWithNoLink() {
        keys(Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        at(97, 0);
        assertEquals(1, emu.i("tutorialSeen"));
        // From entry 0, three RIGHT presses reach 4 and one LEFT from 4 reaches 2, so entry 3 is
        // passed over in both directions.
        keys(Emu.RIGHT, Emu.RIGHT, Emu.RIGHT);
        at(97, 4);
        keys(Emu.LEFT);
        at(97, 2);
        keys(Emu.FIRE);
        at(103, 0);
        assertEquals(2, emu.i("linkIndex"));
        keys(Emu.RIGHT_SOFT, Emu.RIGHT_SOFT);
        at(23, 2);
    }

    static void play() {
        assertTrue(emu.until("menuStep", 10, 1000)); // name, text, loading bar
        assertEquals(4, emu.i("screenState"));
        keys('5');
        assertEquals(5, emu.i("screenState"));
    }

    // a level: Actor and the first level's data
    @Test
    public void x_newGamePauseMenuAndTheSavedGame() {
        // From entry 2, two LEFT presses reach New game; DOWN and FIRE pick the entry asserted
        // later as difficulty 1.
        keys(Emu.LEFT, Emu.LEFT, Emu.FIRE, Emu.DOWN, Emu.FIRE);
        play();
        assertEquals(0, emu.i("levelIndex"));
        assertEquals(15, emu.i("continuesLeft"));
        keys(Emu.LEFT_SOFT);
        at(0, 0);
        keys(Emu.DOWN, Emu.FIRE, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        assertEquals(0, emu.i("soundOn"));
        at(51, 0); // help, and back to the pause menu
        keys(Emu.RIGHT_SOFT);
        at(0, 3);
        keys(Emu.DOWN, Emu.FIRE);
        at(23, 8); // quit: the saved game continues
        keys(Emu.RIGHT, Emu.FIRE);
        at(37, 0); // a new game would overwrite it
        // Backing out and stepping LEFT to entry 8 continues the saved game, which kept its
        // difficulty of 1.
        keys(Emu.RIGHT_SOFT, Emu.LEFT, Emu.FIRE);
        play();
        assertEquals(1, emu.i("difficulty"));
        keys(Emu.LEFT_SOFT, Emu.RIGHT_SOFT); // pause, back resumes
        assertEquals(5, emu.i("screenState"));
        keys(Emu.LEFT_SOFT, Emu.UP, Emu.FIRE);
        at(23, 8);
    }

    @Test
    public void z_aLinkOpensThroughPlatformRequestAndTheGameExits()
            throws Exception {
        // The emulator's message listener records the text of each message shown, which the final
        // assert reads.
        final String[] shown = new String[1];
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                shown[0] = text;
            }
        });
        // Steps right until entry 2 is selected, giving up after nine presses.
        for (int n = 0; n < 9 && emu.i("selectedItem") != 2; n++)
            keys(Emu.RIGHT);
        keys(Emu.FIRE, Emu.FIRE);
        at(103, 0);
        // yes: the link opens and the game ends (exit, as the menu's last entry);
        // read its statics without waiting for a frame
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emu.FIRE);
        Class<?> game = emu.cls("GameCanvas");
        // Polls the public statics from the test thread, up to 100 times with 20 ms between polls,
        // until midlet is null and a message has arrived.
        for (int n = 0; n < 100 && (game.getField("midlet").get(null) != null
                || shown[0] == null); n++)
            Thread.sleep(20);
        assertFalse(game.getField("running").getBoolean(null));
        assertNull(game.getField("midlet").get(null)); // destroyApp was called
        // The text itself is passed as the assertion message, so a mismatch prints it.
        assertTrue(shown[0], shown[0].endsWith("http://localhost/asp2"));
    }
}
