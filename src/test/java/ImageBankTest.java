/*
 * Checks GameCanvas's text drawing pixel by pixel inside the emulator. draw renders into a fresh
 * black 128x176 image by swapping it in as screenGraphics for one step on the game's thread, then
 * returns the image's pixels. The first test compares drawText's output with the font sheet's
 * frames drawn by hand and keeps all ink inside a small box. The second compares a window covering
 * the whole image with one that starts at row 38.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageBankTest {
    static Emu emu;

    @BeforeClass
    public static void start() throws Exception {
        emu = Emu.start();
        assertTrue(emu.until("screenState", 3, 500)); // the splash loaded res1
    }

    // a black 128x176 image after GameCanvas's drawText (glyphs == null) or the font
    // sheet's own frames draw at 20,36, the bank's window being rows clipY..175
    static int[] draw(final String text, final int clipY, final int[] glyphs) {
        final int[] rgb = new int[128 * 176];
        emu.sync(new Runnable() {
            public void run() {
                try {
                    Class<?> game = emu.cls("GameCanvas");
                    Image image = Image.createImage(128, 176);
                    Graphics g = image.getGraphics();
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 176);
                    // screenGraphics is swapped for the image's graphics so that drawing aimed at
                    // the screen lands in the image; the saved value is put back afterwards so the
                    // game's own frames draw to the screen again.
                    Field screen = game.getDeclaredField("screenGraphics");
                    screen.setAccessible(true);
                    Object saved = screen.get(null);
                    screen.set(null, g);
                    Class<?> i = int.class;
                    // Invalidates rows clipY to 175: with clipY 38 the rectangle is 0, 38, 128,
                    // 138.
                    emu.cls("ImageBank").getMethod("invalidate", i, i, i, i)
                            .invoke(null, 0, clipY, 128, 176 - clipY);
                    Object font = ((Object[]) game.getField("spriteSheets").get(null))[15];
                    // Glyphs are placed left to right from x = 20, each one followed by its
                    // charWidth plus one pixel of spacing.
                    for (int k = 0, x = 20; glyphs != null && k < glyphs.length; k++) {
                        font.getClass().getMethod("drawFrame", Graphics.class, i, i, i, i, i, i)
                                .invoke(font, g, glyphs[k], x, 36, 0, 0, 0);
                        x += (Integer) font.getClass().getMethod("charWidth", i)
                                .invoke(font, glyphs[k]) + 1;
                    }
                    Method drawText = game.getDeclaredMethod("drawText", String.class, i,
                            i, i, i, i, i);
                    drawText.setAccessible(true);
                    if (glyphs == null)
                        drawText.invoke(null, text, 20, 36, 128, 256, 15, 0);
                    screen.set(null, saved);
                    // Read with a scan length of 128, so pixel p sits at column p % 128 and row p
                    // / 128.
                    image.getRGB(rgb, 0, 128, 0, 0, 128, 176);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return rgb;
    }

    @Test
    public void textDrawsItsGlyphsAndNothingElse() {
        int[] text = draw("H\u00e9!", 0, null);
        // 'H', 'é' (letterMap: the 'É' glyph), '!'
        assertArrayEquals(draw(null, 0, new int[] { 'H' - 33, 103, 0 }), text);
        int ink = 0;
        for (int p = 0; p < text.length; p++)
            if ((text[p] & 0xffffff) != 0) {
                ink++;
                // Every inked pixel must lie in columns 20 to 39 and rows 30 to 47, around the
                // drawing origin 20, 36.
                assertTrue(p % 128 >= 20 && p % 128 < 40 && p / 128 >= 30 && p / 128 < 48);
            }
        assertTrue(ink > 20);
    }

    @Test
    public void theWindowCutsAFrameAtItsEdge() {
        int[] whole = draw("Hi", 0, null), cut = draw("Hi", 38, null);
        int above = 0;
        // Rows from 38 down must match exactly. Above row 38 the cut image must be blank, and each
        // pixel inked only in the whole image counts as cut off. The final assert needs at least
        // one such pixel, which shows the text reaches above row 38.
        for (int p = 0; p < whole.length; p++)
            if (p >= 38 * 128)
                assertEquals(whole[p], cut[p]);
            else if ((whole[p] & 0xffffff) != 0 && (cut[p] & 0xffffff) == 0)
                above++;
            else
                assertEquals(0, cut[p] & 0xffffff);
        assertTrue(above > 0);
    }
}
