import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A sheet of an image bank, its frames made into Images once for each palette
// it keeps. Bank file: u16 count, count u16 end offsets, then the records. Record:
// u8 palettes, u8 colours, palettes x colours x RGB (colour 0 is transparent);
// u8 frames, each u8 w, u8 h, s8 ox, s8 oy (draw point to top-left), then
// (u8 run, u8 colour) pairs up to w * h pixels; u8 animations, each u8 n and n
// frames; u8 sprites, each a frame.
public final class ImageBank {
    private static byte[] data;
    private static int pos;
    // the window that drawing is clipped to
    private static int clipX, clipY, clipW = 128, clipH = 176;

    private final Image[][] images; // [palette slot][frame]
    private final byte[] offsets; // ox, oy of each frame
    private final byte[][] anims;
    private final byte[] sprites;
    private int slot;

    // record type of the open bank, keeping palettes flags (null: all)
    public ImageBank(int type, int[] flags) {
        pos = 2 + 2 * u16(0) + (type == 0 ? 0 : u16(2 * type));
        int[][] palettes = new int[u8()][u8()];
        for (int p = 0; p < palettes.length; p++)
            for (int c = 0; c < palettes[p].length; c++)
                palettes[p][c] = 0xff000000 | u8() << 16 | u8() << 8 | u8();
        if (flags == null) {
            flags = new int[palettes.length];
            for (int p = 0; p < flags.length; p++)
                flags[p] = p;
        }
        images = new Image[flags.length][u8()];
        offsets = new byte[images[0].length * 2];
        for (int f = 0; f < images[0].length; f++) {
            int w = u8(), h = u8();
            offsets[2 * f] = data[pos++];
            offsets[2 * f + 1] = data[pos++];
            byte[] pixels = new byte[w * h];
            for (int i = 0; i < pixels.length;)
                for (int run = u8(), c = data[pos++]; run > 0; run--)
                    pixels[i++] = (byte) c;
            int[] argb = new int[w * h];
            for (int s = 0; s < flags.length; s++) {
                for (int i = 0; i < argb.length; i++)
                    argb[i] = pixels[i] == 0 ? 0 : palettes[flags[s]][pixels[i] & 255];
                images[s][f] = Image.createRGBImage(argb, w, h, true);
            }
        }
        anims = new byte[u8()][];
        for (int a = 0; a < anims.length; a++) {
            anims[a] = new byte[u8()];
            for (int i = 0; i < anims[a].length; i++)
                anims[a][i] = data[pos++];
        }
        sprites = new byte[u8()];
        for (int i = 0; i < sprites.length; i++)
            sprites[i] = data[pos++];
    }

    private static int u8() {
        return data[pos++] & 255;
    }

    private static int u16(int at) {
        return (data[at] & 255) << 8 | data[at + 1] & 255;
    }

    public static void reset() {
        data = null;
        invalidate(0, 0, 128, 176);
    }

    public static void open(String path) {
        try {
            InputStream in = path.getClass().getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            in.close();
            data = out.toByteArray();
        } catch (Exception e) {
            data = null;
        }
    }

    public static void close() {
        data = null;
    }

    // tile image index of /res3.bin in the given palette
    public static Image loadImage(int index, int palette) {
        return new ImageBank(index, new int[] { palette }).images[0][0];
    }

    public static void invalidate(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
    }

    public void setPalette(int palette) {
        slot = palette;
    }

    // a = 1 mirrors the frame around x
    public void drawFrame(Graphics g, int frame, int x, int y, int a, int b,
            int c) {
        Image image = images[slot][frame];
        int w = image.getWidth();
        y += offsets[2 * frame + 1];
        g.setClip(clipX, clipY, clipW, clipH);
        if ((a & 1) == 0)
            g.drawImage(image, x + offsets[2 * frame], y, 20);
        else
            g.drawRegion(image, 0, 0, w, image.getHeight(), 2,
                    x - offsets[2 * frame] - w, y, 20);
    }

    public void drawAnimFrame(Graphics g, int anim, int frame, int x, int y,
            int a, int b, int c) {
        drawFrame(g, anims[anim][frame] & 255, x, y, a, b, c);
    }

    public void drawSprite(Graphics g, int sprite, int x, int y, int flags) {
        drawFrame(g, sprites[sprite] & 255, x, y, flags, 0, 0);
    }

    public int charWidth(int glyph) {
        return images[0][glyph].getWidth();
    }
}
