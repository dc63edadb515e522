import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Writes scene.bin, pf.bin, fly.bin and attack.bin:  java MakeLevels src/main/resources
// Scene record (Actor.load): length-1, type, variant, flags (1 always active,
// 2 triggered, 4 mirrored), u16 x, u16 y (a triggered actor's offset from the
// camera), sheet, frame, layer, frame count, then params. Type 1 (waypoint)
// params: 0, speed, wait, loop rows, 0, 0, 0, loop times; type 2 (trigger):
// four records, difficulty mask. Type 4: variant 1 a ride (params[3]: its
// script), variant 4 sets the cage's animation to params[0]. Type 18: params
// from [3] its members. Type 10: params[1] its link.
public class MakeLevels {
    static ByteArrayOutputStream recs;
    static int count;

    // enemy params: path, link, link, attack, then a chain: links, dx, dy at
    // GameCanvas.jumpTargets[type]
    static int rec(int type, int variant, int flags, int x, int y, int sheet,
            int frame, int layer, int frames, int... p) {
        recs.write(11 + p.length);
        recs.write(type);
        recs.write(variant);
        recs.write(flags);
        recs.write(x >> 8);
        recs.write(x);
        recs.write(y >> 8);
        recs.write(y);
        recs.write(sheet);
        recs.write(frame);
        recs.write(layer);
        recs.write(frames);
        for (int b : p)
            recs.write(b);
        return count++;
    }

    static void way(int y, int speed, int wait) {
        loop(y, speed, 0, 0);
    }

    // a waypoint after which the next rows rows of the map are flown times times
    static void loop(int y, int speed, int rows, int times) {
        rec(1, 0, 0, 65, y, 0, 0, 0, 0, 0, speed, 0, rows, 0, 0, 0, times);
    }

    static void trig(int y, int mask, int... r) {
        int[] p = { -1, -1, -1, -1, mask };
        System.arraycopy(r, 0, p, 0, r.length);
        rec(2, 0, 0, 0, y, 0, 0, 0, 0, p);
    }

    // what every level has: leader, the type 3 that ends it, the player, its
    // gun, the two cursors
    static void base(int y, int end1, int end2, int shipSheet, int shipVariant) {
        rec(0, 0, 0, 65, y, 0, 0, 0, 0);
        rec(3, 0, 0, 0, 0, 0, 0, 0, 0, 0, end1, end2);
        rec(5, shipVariant, 1, 64, 0, shipSheet, 0, 4, 3);
        rec(7, 0, 1, 0, 0, 0, 0, 0, 0);
        rec(9, 0, 1, 0, 0, 9, 6, 6, 1);
        rec(9, 1, 1, 0, 0, 9, 6, 6, 1);
    }

    static void begin() {
        recs = new ByteArrayOutputStream();
        count = 0;
    }

    static byte[] end() {
        byte[] body = recs.toByteArray();
        byte[] out = new byte[body.length + 2];
        out[0] = (byte) (count >> 8);
        out[1] = (byte) count;
        System.arraycopy(body, 0, out, 2, body.length);
        return out;
    }

    // a chain of small enemies (type 6, sheet s) flying path p
    static int chain(int x, int path, int links, int dy, int flags, int s) {
        return rec(6, 0, 2 | flags, x, -12, s, 0, 3, 2, path, -1, -1, -1, 0,
                links, 0, dy);
    }

    // Level 1: chains, hovering shooters, turrets, items, a boss
    static byte[] level0() {
        begin();
        // records 0..5: the boss is record 6
        base(1124, 6, -1, 9, 0);
        rec(27, 0, 0, 64, 20, 13, 4, 3, 2, 4, -1, -1, 3);
        way(1124, 1, 0);
        way(600, 1, 0);
        way(76, 0, 0);
        int a = chain(30, 1, 4, -14, 0, 13);
        int b = chain(98, 1, 4, -14, 4, 13);
        trig(1000, 15, a);
        trig(930, 15, b);
        a = rec(12, 0, 2, 32, -10, 13, 6, 3, 2, 3, -1, -1, 0);
        b = rec(12, 0, 2, 96, -10, 13, 6, 3, 2, 3, -1, -1, 0);
        trig(860, 15, a, b);
        trig(800, 15, rec(20, 0, 2, 64, -8, 6, 6, 2, 1));
        rec(16, 0, 0, 24, 760, 8, 0, 1, 2, -1, -1, -1, 0);
        rec(16, 0, 0, 104, 700, 8, 0, 1, 2, -1, -1, -1, 0);
        trig(720, 15, rec(8, 0, 2, 64, -12, 13, 2, 3, 2, 3, -1, -1, 1));
        trig(640, 15, chain(64, 2, 3, -16, 0, 13));
        rec(16, 0, 0, 40, 560, 8, 0, 1, 2, -1, -1, -1, 0);
        trig(560, 15, rec(20, 1, 2, 40, -8, 6, 7, 2, 1));
        a = rec(8, 0, 2, 40, -12, 13, 2, 3, 2, 5, -1, -1, 2);
        b = rec(8, 0, 2, 88, -12, 13, 2, 3, 2, 5, -1, -1, 2);
        trig(520, 15, a, b);
        rec(16, 0, 0, 88, 480, 8, 0, 1, 2, -1, -1, -1, 0);
        trig(440, 15, chain(30, 1, 5, -14, 0, 13));
        trig(420, 12, chain(98, 1, 5, -14, 4, 13));
        a = rec(12, 0, 2, 24, -10, 13, 6, 3, 2, 3, -1, -1, 0);
        b = rec(12, 0, 2, 64, -10, 13, 6, 3, 2, 3, -1, -1, 1);
        int c = rec(12, 0, 2, 104, -10, 13, 6, 3, 2, 3, -1, -1, 0);
        trig(360, 15, a, b, c);
        trig(300, 15, rec(20, 0, 2, 64, -8, 6, 6, 2, 1));
        // a group: four members (type 17) flying down; all destroyed: a bonus
        int[] g = new int[4];
        for (int i = 0; i < 4; i++)
            g[i] = rec(17, 0, 2, 28 + i * 24, 330 - (i % 2) * 12, 8, 6, 3, 2, 5, -1, -1, -1);
        rec(18, 0, 0, 64, 330, 0, 0, 0, 0, 0, 0, -1, g[0], g[1], g[2], g[3]);
        a = rec(8, 0, 2, 32, -12, 13, 2, 3, 2, 5, -1, -1, 1);
        b = rec(8, 0, 2, 96, -12, 13, 2, 3, 2, 5, -1, -1, 1);
        trig(240, 15, a, b);
        return end();
    }

    // type 14: a core (variant 0) shielded by two parts (variants 2, 4)
    static int fortress(int x, int y, int s) {
        int a = rec(14, 2, 0, x - 24, y, s, 2, 1, 2, -1, -1, -1, 0);
        int b = rec(14, 4, 0, x + 24, y, s, 2, 1, 2, -1, -1, -1, 0);
        return rec(14, 0, 0, x, y, s, 0, 1, 2, -1, a, b, 1);
    }

    // levels still to be filled: a leader, the player and a boss (sheet s),
    // waypoints; on levels 2 and 4 (index 1, 3) also a fortress that ends the level
    static void plain(int s, boolean fort) {
        begin();
        base(600, 6, fort ? 9 : -1, 9, 0);
        rec(27, 0, 0, 64, 20, s, 0, 3, 2, 4, -1, -1, 3);
        if (fort)
            fortress(64, 500, 14);
        way(600, 2, 0);
    }

    // level 2: the ride, turrets for its cursors, a head (type 10) and its link
    static byte[] level1() {
        plain(12, true);
        way(76, 0, 0);
        trig(300, 15, rec(4, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        for (int i = 0; i < 3; i++)
            rec(16, 0, 0, 24 + i * 40, 200 - i * 10, 16, 0, 1, 2, -1, -1, -1, -1);
        int link = rec(23, 0, 2, 64, -30, 10, 2, 3, 2, -1, -1, -1, -1);
        trig(560, 15, rec(10, 0, 2, 64, -12, 10, 0, 3, 2, 2, link, -1, 0));
        return end();
    }

    // level 3: underwater, walls; a chain of type 19
    static byte[] level2() {
        plain(18, false);
        way(76, 0, 0);
        trig(540, 15, rec(19, 0, 2, 64, -10, 17, 2, 3, 2, 0, -1, -1, -1, 0, 0, 0,
                3, 0, -14));
        return end();
    }

    // level 4: the fortress; a chain of type 21
    static byte[] level3() {
        plain(21, true);
        way(76, 0, 0);
        trig(540, 15, rec(21, 0, 2, 40, -10, 21, 2, 3, 2, 2, -1, -1, -1, 3, 0, -16));
        return end();
    }

    static byte[] level4() {
        plain(25, false);
        way(76, 0, 0);
        return end();
    }

    // level 6: twelve rows of the map flown three times
    static byte[] level5() {
        plain(27, false);
        loop(400, 2, 12, 2);
        way(76, 0, 0);
        return end();
    }

    // level 7: walls; a cage, opened by a type 4 trigger, in front of a turret
    static byte[] level6() {
        plain(23, false);
        way(76, 0, 0);
        rec(16, 0, 0, 64, 280, 23, 2, 1, 2, -1, -1, -1, 0);
        rec(26, 0, 0, 64, 310, 26, 0, 6, 2);
        trig(250, 15, rec(4, 4, 2, 0, 0, 0, 0, 0, 0, 1));
        return end();
    }

    // the ending: no sheets; the ship (menu sheet 5) flies on its own
    static byte[] ending() {
        begin();
        base(1124, -1, -1, 5, 1);
        way(1124, 1, 0);
        way(76, 0, 0);
        return end();
    }

    // map: width 16, h rows (repeating every period rows); bits 0..5 tile,
    // 6 mirrored, 7 second image (a wall on levels 3 and 7, with columns 0, 15)
    static byte[] map(int h, int seed, int period, boolean walls) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(8);
        out.writeShort(8);
        out.writeShort(16);
        out.writeShort(h);
        for (int r = 0; r < h; r++)
            for (int c = 0; c < 16; c++) {
                int v = (r % period / 6 * 7 + c / 4 * 5 + seed) % 9;
                boolean wall = walls && (c == 0 || c == 15 || r % 40 < 3
                        && (r / 40 % 2 == 0 ? c < 5 : c > 10));
                out.writeByte(wall ? 0x80 | 63 : v < 4 ? v * 8 + (r + c) % 3
                        : 8 * 4 + seed % 8);
            }
        return bytes.toByteArray();
    }

    // fly.bin: a block a path; header byte: the step it loops to (-1 none);
    // a step: frames, vx, vy (1/4 pixel a frame)
    static final int[][] PATHS = {
            { 0, 255, 0, 8 }, // 0 straight down
            { -1, 16, 0, 10, 8, 4, 8, 8, 8, 4, 255, 10, 0 }, // 1 down, then right
            { 0, 12, 6, 6, 12, -6, 6 }, // 2 zigzag
            { -1, 20, 0, 8, 60, 0, 0, 255, 0, -8 }, // 3 come, stay, go back up
            { 1, 30, 0, 4, 20, 4, 0, 40, -4, 0, 20, 4, 0 }, // 4 boss: come, sway
            { 0, 255, 0, 4 } }; // 5 slowly down

    // attack.bin: 55 patterns, each records of 11 bytes (Actor.attack)
    static final int[][][] ATTACKS = {
            { { 45, 1, -1, 0, 8, 0, 0, 6, 1, 0, 0 } }, // 0 one aimed
            { { 40, 3, -1, 2, 8, 0, 0, 8, 1, 0, 0 } }, // 1 three aimed
            { { 30, 1, 0, 0, 10, 0, 0, 8, 3, 4, 0 } }, // 2 three down
            { { 30, 8, 0, 4, 6, 1, 0, 16, 1, 0, 2 }, // 3 boss: ring,
                    { 20, 5, -1, 2, 10, 0, 0, 16, 2, 8, 0 }, // fan twice,
                    { 40, 1, -1, 0, 16, 1, 0, 16, 1, 0, 1 } } }; // fast aimed

    public static void main(String[] args) throws IOException {
        byte[][] levels = { level0(), level1(), level2(), level3(), level4(),
                level5(), level6(), ending() };
        int[] heights = { 150, 85, 85, 85, 85, 85, 85, 150 };
        byte[][] maps = new byte[8][];
        for (int l = 0; l < 8; l++)
            maps[l] = map(heights[l], l, l == 5 ? 12 : 1000, l == 2 || l == 6);
        ByteArrayOutputStream scene = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(scene);
        out.write(Pack.chunks(levels));
        // the rides' scripts (tileRows): steps of frames, dx, dy
        out.writeShort(1);
        out.writeShort(9);
        out.write(new byte[] { 40, 0, -2, 20, 0, 0, 40, 0, -2 });
        Pack.write(args[0], "scene.bin", scene.toByteArray());
        Pack.write(args[0], "pf.bin", Pack.chunks(maps));

        byte[][] blocks = new byte[PATHS.length][];
        for (int i = 0; i < PATHS.length; i++) {
            int[] p = PATHS[i];
            int n = (p.length - 1) / 3;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeByte(1);
            d.writeByte(p[0]);
            d.writeShort(n);
            for (int k = 1; k <= n; k++)
                d.writeShort(k * 3);
            for (int k = 1; k < p.length; k++)
                d.writeByte(p[k]);
            blocks[i] = b.toByteArray();
        }
        Pack.write(args[0], "fly.bin", Pack.chunks(blocks));

        ByteArrayOutputStream att = new ByteArrayOutputStream();
        for (int i = 0; i < 55; i++) {
            int[][] a = i < ATTACKS.length ? ATTACKS[i] : new int[0][];
            att.write(a.length);
            for (int[] r : a)
                for (int v : r)
                    att.write(v);
        }
        Pack.write(args[0], "attack.bin", Pack.chunks(new byte[][] { att.toByteArray() }));
    }
}
