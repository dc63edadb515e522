import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

// Writes the image banks res1.bin (menu sheets), res2.bin (level sheets), res3.bin
// (tile images) and the placeholder PNGs:  java MakeBanks src/main/resources
// Bank: Pack.chunks of records, one a sheet. Record: u8 palettes, u8 colours,
// palettes x colours x RGB (colour 0 is transparent); u8 frames, each u8 w, u8 h,
// s8 ox, s8 oy (draw point to top-left), then (u8 run, u8 colour) pairs up to
// w * h pixels; u8 animations, each u8 n and n frames; u8 sprites, each a frame.
public class MakeBanks {
    // Frames that Actor draws (edit, then rerun): { sheet, animations, frames per
    // animation, then runs of frames: count, w, h }; an actor's frames are the
    // size of its hitbox (Actor.halfSizes); scene records name the sheet and frame.
    // Each frame is a centred rectangle of its own colour; animation a = frames
    // a*n .. a*n+n-1 (modulo the frame count); sprite s = frame s; three palettes. Sheet 22's frame 30 is taken
    // (FIXED) and its animation 20 is GameCanvas's flash.
    static final int[][] ART = {
            { 5, 1, 3, 3, 10, 12 }, // the ship in the ending
            { 7, 16, 2, 32, 16, 16 }, { 22, 21, 2, 32, 16, 16 },
            // explosion 0..3, bullets 4, 5, items 6..9, big explosion 10..13
            { 6, 1, 4, 1, 8, 8, 1, 12, 12, 1, 16, 16, 1, 12, 12, 1, 4, 4, 1, 6, 6,
                    4, 10, 10, 1, 24, 24, 1, 32, 32, 1, 40, 40, 1, 32, 32 },
            // ship 0..2 (left, middle, right), shots 3..5 (weapon level), cursor 6
            { 9, 1, 3, 3, 10, 12, 3, 4, 8, 1, 8, 8 },
            // two frames each: type 16 0, 8 2, 6 4, 17 6, 24 8
            { 8, 1, 2, 2, 16, 16, 2, 20, 18, 2, 12, 12, 2, 14, 14, 2, 20, 20 },
            // type 10 0, 23 2, 19 4
            { 10, 1, 2, 2, 16, 16, 2, 16, 16, 2, 12, 12 },
            // boss 27 0, 12 2, 10 4, 23 6
            { 12, 1, 2, 2, 56, 40, 2, 16, 16, 2, 16, 16, 2, 16, 16 },
            // type 6 0, 8 2, boss 27 4, 12 6
            { 13, 1, 2, 2, 12, 12, 2, 20, 18, 2, 56, 40, 2, 16, 16 },
            // type 14: core 0, parts 2; boss 27 4
            { 14, 1, 2, 2, 20, 20, 2, 20, 20, 2, 56, 40 },
            // type 16 0, 13 2
            { 16, 1, 2, 2, 16, 16, 2, 24, 20 },
            // type 17 0, 19 2
            { 17, 1, 2, 2, 14, 14, 2, 12, 12 },
            // boss 27 0, 23 2, 6 4
            { 18, 1, 2, 2, 56, 40, 2, 16, 16, 2, 12, 12 },
            // boss 27 0, 21 2
            { 21, 1, 2, 2, 56, 40, 2, 14, 14 },
            // boss 27 0, 23 2
            { 23, 1, 2, 2, 56, 40, 2, 16, 16 },
            // type 24 0, 19 2
            { 24, 1, 2, 2, 20, 20, 2, 12, 12 },
            // boss 27 0, boss 25 2
            { 25, 1, 2, 2, 56, 40, 2, 64, 48 },
            // the cage 0..3 (two animations), boss 27 4
            { 26, 1, 2, 4, 10, 50, 2, 56, 40 },
            // boss 27 0, boss 25 2
            { 27, 1, 2, 2, 56, 40, 2, 64, 48 } };

    // Frames that GameCanvas draws: { sheet, frame, w, h, ox, oy, shape, RGB };
    // shape 0 rectangle, 1 ellipse, 2..5 arrow right, left, up, down.
    static final int[][] FIXED = {
            { 11, 0, 128, 12, 0, 0, 0, 0x303050 }, // bar, drawn at 0,164
            { 11, 2, 6, 6, 58, 3, 0, 0x40c0ff }, // charge step (+7 each)
            { 11, 5, 24, 8, 100, 2, 0, 0x50a050 }, // weapon levels
            { 11, 6, 24, 8, 100, 2, 0, 0xc0c040 },
            { 11, 7, 24, 8, 100, 2, 0, 0xe06030 },
            { 11, 8, 5, 6, 2, 3, 1, 0x60ff60 }, // life (+7 each)
            { 11, 11, 5, 6, 2, 3, 1, 0x703030 }, // life lost
            { 11, 13, 8, 6, 0, 0, 0, 0xffd040 }, // loading step on, off
            { 11, 14, 8, 6, 0, 0, 0, 0x505050 },
            { 11, 15, 7, 7, 0, 0, 1, 0x40e040 }, // soft keys
            { 11, 16, 7, 7, 0, 0, 0, 0xe04040 },
            { 11, 17, 7, 7, 0, 0, 1, 0x4080ff },
            { 11, 29, 13, 7, 0, 0, 1, 0xe0a040 },
            { 11, 30, 7, 7, 0, 0, 1, 0xa040e0 },
            { 11, 18, 4, 5, 0, 0, 2, 0xffe060 }, // arrows
            { 11, 22, 4, 5, 0, 0, 3, 0xffc040 },
            { 11, 26, 6, 8, 0, 0, 0, 0xb0b0b0 }, // lock
            { 11, 31, 38, 8, 56, 2, 0, 0x80ffff }, // charge full
            { 11, 32, 128, 12, 0, 0, 0, 0x503030 }, // bar during a ride
            { 19, 0, 20, 8, -9, -2, 1, 0x000000 }, // transition wave piece
            { 20, 9, 8, 5, 0, 0, 4, 0xe0e0ff }, // scroll arrows (sprites)
            { 20, 10, 8, 5, 0, 0, 5, 0xffe0e0 },
            { 20, 20, 48, 12, -24, -6, 0, 0xff4040 }, // banner
            { 20, 21, 48, 12, -24, -6, 0, 0xff8040 },
            { 20, 22, 48, 12, -24, -6, 0, 0xffc040 },
            { 22, 30, 5, 5, 0, 0, 1, 0xffd700 }, // rank mark
            { 28, 0, 4, 7, 0, 0, 3, 0x40ff40 }, // arrows
            { 28, 1, 4, 7, 0, 0, 2, 0x40ff90 },
            { 28, 2, 14, 5, 0, 0, 1, 0xff3030 } }; // "new" mark

    // arrow corners in half sizes: right, left, up, down
    static final int[][] ARROWS = { { 0, 0, 2, 1, 0, 2 }, { 2, 0, 0, 1, 2, 2 },
            { 0, 2, 1, 0, 2, 2 }, { 0, 0, 1, 2, 2, 0 } };

    // font frames 97..120: the letters that letterMap names, then inverted '!'
    static final String ACCENTED = "\u00c0\u00c1\u00c3\u00c4\u00c7\u00c8\u00c9"
            + "\u00ca\u00cd\u00cc\u00ce\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9"
            + "\u00da\u00db\u00dc\u00df\u00bf\u00a1";

    public static void main(String[] args) throws IOException {
        int[] res1 = { 11, 15, 5, 7, 22, 19, 20, 28 };
        int[] res2 = { 24, 12, 13, 21, 16, 17, 8, 6, 14, 26, 25, 27, 9, 23, 10, 18 };
        byte[][] records = new byte[8][];
        for (int r = 0; r < 8; r++)
            records[r] = res1[r] == 15 ? font() : sheet(res1[r]);
        Pack.write(args[0], "res1.bin", Pack.chunks(records));
        records = new byte[16][];
        for (int r = 0; r < 16; r++)
            records[r] = sheet(res2[r]);
        Pack.write(args[0], "res2.bin", Pack.chunks(records));
        records = new byte[5][];
        for (int r = 0; r < 5; r++)
            records[r] = tiles(r);
        Pack.write(args[0], "res3.bin", Pack.chunks(records));
        png(args[0], "gameloft", 96, 24, 0x802020);
        png(args[0], "splash", 128, 20, 0x204080);
        png(args[0], "splash_2", 128, 140, 0x103050);
        png(args[0], "splash_3", 48, 8, 0x606060);
        png(args[0], "igp0", 96, 100, 0x208040);
        png(args[0], "igp1", 96, 100, 0x804020);
        png(args[0], "igp2", 96, 100, 0x402080);
        png(args[0], "igp3", 96, 48, 0x208080);
        png(args[0], "igp4", 96, 22, 0x808020);
        BufferedImage strip = new BufferedImage(64, 66, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 6; i++)
            fill(strip, 0, i * 11, 64, 11, hsb(i / 6f, 0.5f, 0.8f));
        ImageIO.write(strip, "png", new File(args[0], "igp5.png"));
    }

    // a sheet: its ART frames, then the FIXED ones over them; blank 1x1 elsewhere
    static byte[] sheet(int id) throws IOException {
        int[] art = { id, 0, 0 };
        for (int[] row : ART)
            if (row[0] == id)
                art = row;
        int count = 0;
        for (int i = 3; i < art.length; i += 3)
            count += art[i];
        for (int[] f : FIXED)
            if (f[0] == id && f[1] >= count)
                count = f[1] + 1;
        BufferedImage[] frames = new BufferedImage[count];
        int[] offsets = new int[count * 2];
        int[][] palettes = new int[art.length > 3 ? 3 : 1][count + 1];
        for (int i = 3, f = 0; i < art.length; i += 3)
            for (int k = 0; k < art[i]; k++, f++) {
                frames[f] = shape(art[i + 1], art[i + 2], 0, f + 1);
                offsets[2 * f] = -art[i + 1] / 2;
                offsets[2 * f + 1] = -art[i + 2] / 2;
                for (int p = 0; p < palettes.length; p++)
                    palettes[p][f + 1] = hsb(f * 0.618f + p / 3f, 0.6f, 1f);
            }
        for (int[] f : FIXED)
            if (f[0] == id) {
                frames[f[1]] = shape(f[2], f[3], f[6], f[1] + 1);
                offsets[2 * f[1]] = f[4];
                offsets[2 * f[1] + 1] = f[5];
                for (int p = 0; p < palettes.length; p++)
                    palettes[p][f[1] + 1] = f[7];
            }
        for (int f = 0; f < count; f++)
            if (frames[f] == null)
                frames[f] = shape(1, 1, 0, 0);
        int[][] anims = new int[art[1]][art[2]];
        for (int a = 0; a < anims.length; a++)
            for (int i = 0; i < art[2]; i++)
                anims[a][i] = (a * art[2] + i) % count;
        return record(palettes, frames, offsets, anims);
    }

    // sheet 15: each glyph from a system font, in white (palette 0) or yellow (1)
    static byte[] font() throws IOException {
        BufferedImage[] frames = new BufferedImage[121];
        int[] offsets = new int[242];
        for (int f = 0; f < 121; f++) {
            BufferedImage im;
            int left, right;
            float narrow = 1;
            // a capital (the name entry's letters) is narrowed to 6 pixels
            do {
                im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = im.createGraphics();
                g.setFont(new Font("Dialog", Font.PLAIN, 9).deriveFont(
                        AffineTransform.getScaleInstance(narrow, 1)));
                g.setColor(new Color(1));
                if (f < 94 || f > 96)
                    g.drawString("" + (f < 94 ? (char) (f + 33) : ACCENTED.charAt(f - 97)), 4, 12);
                left = 15;
                right = 0;
                for (int x = 0; x < 16; x++)
                    for (int y = 0; y < 16; y++)
                        if (im.getRGB(x, y) >>> 24 > 127) {
                            left = Math.min(left, x);
                            right = Math.max(right, x);
                        }
                narrow -= 0.05f;
            } while (f >= 32 && f < 58 && right - left > 5);
            // rows 2..13: accents above the capitals, which start at row 5
            frames[f] = im.getSubimage(Math.min(left, right), 2, Math.max(right - left + 1, 1), 12);
            offsets[2 * f + 1] = -3;
        }
        return record(new int[][] { { 0, 0xf0f0f0 }, { 0, 0xffd040 } }, frames,
                offsets, new int[0][]);
    }

    // tile image: 64 tiles of 8x8, four shades of one hue, with a darker grid
    static byte[] tiles(int index) throws IOException {
        int[][] palettes = new int[2][6];
        for (int p = 0; p < 2; p++)
            for (int c = 1; c < 6; c++)
                palettes[p][c] = hsb(index / 5f + p * 0.1f, 0.5f - p * 0.2f,
                        c == 5 ? 0.2f : 0.25f + c * 0.12f);
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int t = 0; t < 64; t++) {
            fill(im, t % 8 * 8, t / 8 * 8, 8, 8, 5);
            fill(im, t % 8 * 8 + 1, t / 8 * 8 + 1, 7, 7, 1 + (t + t / 8) % 4);
        }
        return record(palettes, new BufferedImage[] { im }, new int[2], new int[0][]);
    }

    // frames are drawn in colour = palette index
    static BufferedImage shape(int w, int h, int kind, int colour) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(colour | (colour == 0 ? 0 : 0xff000000), true));
        if (kind == 0)
            g.fillRect(0, 0, w, h);
        else if (kind == 1)
            g.fillOval(0, 0, w, h);
        else {
            int[] a = ARROWS[kind - 2];
            g.fillPolygon(new int[] { a[0] * w / 2, a[2] * w / 2, a[4] * w / 2 },
                    new int[] { a[1] * h / 2, a[3] * h / 2, a[5] * h / 2 }, 3);
        }
        return im;
    }

    static void fill(BufferedImage im, int x, int y, int w, int h, int rgb) {
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(x, y, w, h);
    }

    static int hsb(float h, float s, float b) {
        return Color.HSBtoRGB(h, s, b) & 0xffffff;
    }

    static void png(String dir, String name, int w, int h, int rgb) throws IOException {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        fill(im, 0, 0, w, h, rgb);
        ImageIO.write(im, "png", new File(dir, name + ".png"));
    }

    static byte[] record(int[][] palettes, BufferedImage[] frames, int[] offsets,
            int[][] anims) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(palettes.length);
        out.writeByte(palettes[0].length);
        for (int[] palette : palettes)
            for (int rgb : palette) {
                out.writeByte(rgb >> 16);
                out.writeByte(rgb >> 8);
                out.writeByte(rgb);
            }
        out.writeByte(frames.length);
        for (int f = 0; f < frames.length; f++) {
            int w = frames[f].getWidth(), n = w * frames[f].getHeight();
            out.writeByte(w);
            out.writeByte(frames[f].getHeight());
            out.writeByte(offsets[2 * f]);
            out.writeByte(offsets[2 * f + 1]);
            for (int i = 0, run; i < n; i += run) {
                int c = index(frames[f], i);
                for (run = 1; i + run < n && run < 255 && index(frames[f], i + run) == c;)
                    run++;
                out.writeByte(run);
                out.writeByte(c);
            }
        }
        out.writeByte(anims.length);
        for (int[] anim : anims) {
            out.writeByte(anim.length);
            for (int f : anim)
                out.writeByte(f);
        }
        out.writeByte(frames.length);
        for (int f = 0; f < frames.length; f++)
            out.writeByte(f);
        return bytes.toByteArray();
    }

    // palette index of pixel i: the colour's low byte where it is opaque
    static int index(BufferedImage im, int i) {
        int argb = im.getRGB(i % im.getWidth(), i / im.getWidth());
        return argb >>> 24 > 127 ? argb & 255 : 0;
    }
}
