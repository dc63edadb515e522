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
    // GameCanvas.chainParamIndex[type]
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
        loop(y, speed, wait, 0, 0);
    }

    // a waypoint after which the next rows rows of the map are flown times times
    static void loop(int y, int speed, int wait, int rows, int times) {
        rec(1, 0, 0, 65, y, 0, 0, 0, 0, 0, speed, wait, rows, 0, 0, 0, times);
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
        group(330);
        a = rec(8, 0, 2, 32, -12, 13, 2, 3, 2, 5, -1, -1, 1);
        b = rec(8, 0, 2, 96, -12, 13, 2, 3, 2, 5, -1, -1, 1);
        trig(240, 15, a, b);
        wave(200, 12, 8, 13, 2, 5, 1, 40, 88);
        return end();
    }

    // a group (type 18) at y: four members (placed, counted by the group) come
    // down, stay with the camera for a while (path 10), then go; type 16 (health
    // 24), so that one pass at the level's weapon can destroy them all: a bonus
    static void group(int y) {
        int[] g = new int[4];
        for (int i = 0; i < 4; i++)
            g[i] = rec(16, 0, 2, 28 + i * 24, y - (i % 2) * 12, 8, 6, 3, 2, 10, -1, -1, -1);
        rec(18, 0, 0, 64, y, 0, 0, 0, 0, 0, 0, -1, g[0], g[1], g[2], g[3]);
    }

    // type 14: a core (variant 0) shielded by two parts (variants 2, 4)
    static int fortress(int x, int y, int s) {
        int a = rec(14, 2, 0, x - 24, y, s, 2, 1, 2, -1, -1, -1, 0);
        int b = rec(14, 4, 0, x + 24, y, s, 2, 1, 2, -1, -1, -1, 0);
        return rec(14, 0, 0, x, y, s, 0, 1, 2, -1, a, b, 1);
    }

    // one triggered enemy at each x (mirrored right of the middle), path p, attack
    // a; their trigger at y for the difficulties in mask (bit d: difficulty d).
    // Level L has GameCanvas.stageWaves[L] waves that come only on the harder ones
    static void wave(int y, int mask, int type, int s, int f, int p, int a, int... xs) {
        int[] r = new int[xs.length];
        for (int i = 0; i < xs.length; i++)
            r[i] = rec(type, 0, xs[i] > 64 ? 6 : 2, xs[i], -12, s, f, 3, 2, p, -1, -1, a,
                    0, 0, 0, 0, 0, 0); // no chain (GameCanvas.chainParamIndex)
        trig(y, mask, r);
    }

    // a triggered chain of type 6, 19 or 21: links at dy
    static void chainAt(int y, int mask, int type, int s, int f, int x, int p, int links) {
        int jt = type == 6 ? 5 : type == 19 ? 7 : 4;
        int[] q = new int[jt + 3];
        q[0] = p;
        q[1] = q[2] = q[3] = -1;
        q[jt] = links;
        q[jt + 2] = -14;
        trig(y, mask, rec(type, 0, x > 64 ? 6 : 2, x, -12, s, f, 3, 2, q));
    }

    // placed enemies at x, y (a path, or -1 to stay), attack a
    static void put(int type, int s, int f, int p, int a, int... xy) {
        for (int i = 0; i < xy.length; i += 2)
            rec(type, 0, 0, xy[i], xy[i + 1], s, f, 1, 2, p, -1, -1, a);
    }

    // an item (variant: 0 weapon, 1 charge, 2 life, 3 bonus) at y
    static void item(int y, int v) {
        trig(y, 15, rec(20, v, 2, 64, -8, 6, 6 + v, 2, 1));
    }

    // a head (type 10) and its link (type 23) at x, triggered at y
    static void head(int y, int x, int s, int f, int lf) {
        int link = rec(23, 0, 2, x, -30, s, lf, 3, 2, -1, -1, -1, -1);
        trig(y, 15, rec(10, 0, 2, x, -12, s, f, 3, 2, 2, link, -1, 0));
    }

    // what levels 2..7 start with: leader, player (records 0..5), the boss
    // (record 6: type t, sheet s, frame f, at y, path p, attack a), then on
    // levels 2 and 4 (index 1, 3) the fortress (records 7..9) behind it at the
    // top; the level is cleared when the boss (and the fortress) are destroyed
    static void start(int t, int s, int f, int p, int a, boolean fort) {
        begin();
        base(1124, 6, fort ? 9 : -1, 9, 0);
        rec(t, 0, 0, 64, fort ? 46 : 20, s, f, 3, 2, p, -1, -1, a);
        if (fort)
            fortress(64, 24, 14);
        way(1124, 1, 0);
    }

    // level 2: meteors; the exit gate (fortress); the ride with turrets for
    // its cursors; a head (type 10) and its link
    static byte[] level1() {
        start(27, 12, 0, 4, 4, true);
        way(76, 0, 0);
        trig(300, 15, rec(4, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        put(16, 16, 0, -1, -1, 24, 200, 64, 190, 104, 180);
        head(560, 64, 10, 0, 2);
        chainAt(1040, 15, 6, 13, 0, 30, 1, 4);
        chainAt(980, 15, 6, 13, 0, 98, 1, 4);
        put(16, 16, 0, -1, 0, 24, 940, 104, 900);
        wave(880, 15, 12, 13, 6, 3, 0, 32, 96);
        put(13, 16, 2, -1, 1, 64, 820);
        item(780, 0);
        wave(740, 15, 8, 13, 2, 5, 2, 40, 88);
        chainAt(660, 15, 19, 10, 4, 64, 2, 4);
        wave(480, 15, 12, 13, 6, 3, 0, 24, 64, 104);
        item(420, 1);
        wave(150, 15, 8, 13, 2, 5, 1, 32, 96);
        // the harder difficulties' waves (GameCanvas.stageWaves)
        wave(940, 14, 12, 13, 6, 3, 0, 64);
        chainAt(620, 12, 6, 13, 0, 30, 1, 4);
        wave(380, 8, 8, 13, 2, 5, 2, 40, 88);
        return end();
    }

    // level 3: underwater, walls; mines, chains of type 6 and 19
    static byte[] level2() {
        start(27, 18, 0, 4, 4, false);
        way(76, 0, 0);
        chainAt(540, 15, 19, 17, 2, 64, 0, 3);
        chainAt(1040, 15, 6, 18, 4, 40, 2, 3);
        put(17, 17, 0, 5, 0, 32, 960, 96, 930);
        wave(900, 15, 6, 18, 4, 0, -1, 24, 64, 104);
        chainAt(820, 15, 19, 17, 2, 96, 1, 4);
        item(760, 0);
        put(17, 17, 0, 5, -1, 64, 700, 24, 660, 104, 640);
        wave(600, 15, 6, 18, 4, 2, 0, 40, 88);
        chainAt(460, 15, 6, 18, 4, 30, 1, 4);
        chainAt(440, 15, 6, 18, 4, 98, 1, 4);
        item(380, 1);
        put(17, 17, 0, 5, 0, 40, 300, 88, 280);
        chainAt(240, 15, 19, 17, 2, 30, 2, 3);
        chainAt(230, 15, 19, 17, 2, 98, 2, 3);
        wave(980, 14, 6, 18, 4, 0, 0, 64);
        chainAt(720, 12, 19, 17, 2, 64, 2, 4);
        wave(500, 14, 6, 18, 4, 0, 0, 24, 104);
        chainAt(200, 8, 6, 18, 4, 64, 2, 5);
        return end();
    }

    // level 4: the exit gate (fortress); tanks, turrets, a chain of type 21
    static byte[] level3() {
        start(27, 21, 0, 4, 4, true);
        way(76, 0, 0);
        chainAt(540, 15, 21, 21, 2, 40, 2, 3);
        wave(1040, 15, 8, 8, 2, 3, 0, 40, 88);
        put(24, 8, 8, 5, 6, 32, 980, 96, 940);
        chainAt(900, 15, 6, 8, 4, 30, 1, 4);
        put(16, 16, 0, -1, 0, 24, 860, 104, 840);
        put(13, 16, 2, -1, 1, 64, 780);
        item(720, 0);
        chainAt(680, 15, 21, 21, 2, 98, 1, 3);
        put(17, 8, 6, 5, -1, 40, 620, 88, 600);
        wave(460, 15, 8, 8, 2, 5, 2, 24, 104);
        put(24, 8, 8, -1, 6, 64, 400);
        item(360, 1);
        put(16, 16, 0, -1, 0, 24, 320, 104, 300);
        chainAt(260, 15, 6, 8, 4, 98, 1, 4);
        wave(200, 15, 8, 8, 2, 3, 1, 40, 88);
        wave(1000, 14, 6, 8, 4, 0, 0, 64);
        wave(860, 12, 8, 8, 2, 3, 0, 64);
        chainAt(640, 14, 6, 8, 4, 64, 2, 4);
        chainAt(420, 12, 21, 21, 2, 30, 1, 4);
        wave(240, 8, 8, 8, 2, 5, 2, 24, 104);
        return end();
    }

    // level 5: ice fortresses: turrets and tanks, a group, chains of type 19
    static byte[] level4() {
        start(27, 25, 0, 4, 4, false);
        way(600, 1, 40);
        way(76, 0, 0);
        put(24, 24, 0, -1, 6, 40, 1000, 88, 980, 64, 620, 24, 320, 104, 300);
        chainAt(1040, 15, 19, 24, 2, 30, 1, 4);
        chainAt(960, 15, 19, 24, 2, 98, 1, 4);
        put(16, 8, 0, -1, 0, 24, 900, 64, 880, 104, 900, 32, 480, 96, 470);
        wave(840, 15, 8, 8, 2, 3, 1, 32, 96);
        item(780, 0);
        group(730);
        wave(560, 15, 6, 8, 4, 0, -1, 24, 64, 104);
        chainAt(420, 15, 19, 24, 2, 64, 2, 4);
        item(380, 2);
        wave(260, 15, 8, 8, 2, 5, 2, 40, 88);
        chainAt(180, 15, 6, 8, 4, 30, 1, 4);
        wave(1000, 14, 8, 8, 2, 3, 0, 64);
        chainAt(820, 12, 19, 24, 2, 64, 2, 4);
        wave(640, 14, 6, 8, 4, 0, 0, 40, 88);
        wave(440, 12, 8, 8, 2, 5, 1, 24, 104);
        chainAt(200, 8, 19, 24, 2, 98, 1, 5);
        return end();
    }

    // level 6: the fleet and its flagship (type 25); twelve rows of the map
    // flown three times
    static byte[] level5() {
        start(25, 27, 2, 9, 5, false);
        loop(400, 2, 0, 12, 2);
        way(76, 0, 0);
        wave(1040, 15, 12, 12, 2, 3, 0, 32, 96);
        chainAt(980, 15, 21, 21, 2, 30, 1, 4);
        chainAt(940, 15, 21, 21, 2, 98, 1, 4);
        put(16, 16, 0, -1, 0, 24, 880, 104, 860);
        head(840, 64, 10, 0, 2);
        item(760, 0);
        wave(720, 15, 8, 8, 2, 5, 2, 24, 64, 104);
        put(24, 24, 0, -1, 6, 64, 640);
        chainAt(600, 15, 19, 10, 4, 64, 2, 4);
        wave(520, 15, 12, 12, 2, 3, 1, 40, 88);
        put(13, 16, 2, -1, 1, 64, 460);
        item(440, 1);
        chainAt(360, 15, 6, 8, 4, 30, 1, 4);
        chainAt(330, 15, 6, 8, 4, 98, 1, 4);
        wave(260, 15, 8, 8, 2, 3, 1, 40, 88);
        head(180, 32, 12, 4, 6);
        wave(1000, 14, 12, 12, 2, 3, 0, 64);
        chainAt(800, 12, 21, 21, 2, 64, 2, 4);
        wave(660, 14, 8, 8, 2, 5, 2, 40, 88);
        chainAt(480, 12, 19, 10, 4, 30, 1, 4);
        wave(220, 8, 12, 12, 2, 3, 1, 24, 104);
        return end();
    }

    // level 7: the core: tunnels (walls); a cage, opened by a type 4 trigger,
    // in front of a turret
    static byte[] level6() {
        start(27, 23, 0, 4, 4, false);
        way(76, 0, 0);
        put(16, 23, 2, -1, 0, 64, 280);
        rec(26, 0, 0, 64, 310, 26, 0, 6, 2);
        trig(250, 15, rec(4, 4, 2, 0, 0, 0, 0, 0, 0, 1));
        wave(1040, 15, 12, 23, 2, 3, 0, 40, 88);
        put(16, 23, 2, -1, 0, 24, 940, 104, 930, 64, 700, 32, 540, 96, 520);
        head(880, 64, 23, 2, 2);
        item(800, 0);
        wave(740, 15, 12, 23, 2, 5, 2, 24, 64, 104);
        wave(600, 15, 12, 23, 2, 3, 1, 40, 88);
        head(460, 32, 23, 2, 2);
        item(400, 1);
        wave(200, 15, 12, 23, 2, 3, 1, 32, 96);
        wave(660, 12, 12, 23, 2, 3, 0, 64);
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
    // 6 mirrored, 7 second image (a wall on levels 3 and 7, with columns 0, 15: drawn
    // as tile 0)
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
                int t = v < 4 ? v * 8 + (r + c) % 3 : 8 * 4 + seed % 8;
                // tile 0 (the darkest shade) only for walls
                if (walls && (t + t / 8) % 4 == 0)
                    t++;
                out.writeByte(wall ? 0x80 : t);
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
            { 0, 255, 0, 4 }, // 5 slowly down
            { 0, 16, 4, 4, 16, -4, 4 }, // 6 slow zigzag
            { 0, 255, 0, 14 }, // 7 fast dive
            { 0, 255, 4, 6 }, // 8 across
            { 1, 40, 0, 3, 40, 3, 0, 80, -3, 0, 40, 3, 0 }, // 9 flagship: wide sway
            { -1, 30, 0, 4, 150, 0, -4, 150, 0, -4, 255, 0, 4 } }; // 10 group: come, keep up, go

    // attack.bin: 55 patterns, each records of 11 bytes (Actor.attack)
    static final int[][][] ATTACKS = {
            { { 45, 1, -1, 0, 8, 0, 0, 6, 1, 0, 0 } }, // 0 one aimed
            { { 40, 3, -1, 2, 8, 0, 0, 8, 1, 0, 0 } }, // 1 three aimed
            { { 30, 1, 0, 0, 10, 0, 0, 8, 3, 4, 0 } }, // 2 three down
            { { 30, 8, 0, 4, 6, 1, 0, 16, 1, 0, 2 }, // 3 boss: ring,
                    { 20, 5, -1, 2, 10, 0, 0, 16, 2, 8, 0 }, // fan twice,
                    { 40, 1, -1, 0, 16, 1, 0, 16, 1, 0, 1 } }, // fast aimed
            { { 30, 5, 0, 2, 8, 0, -16, 16, 2, 10, 2 }, // 4 boss: fans from
                    { 30, 5, 0, 2, 8, 0, 16, 16, 2, 10, 0 }, // each gun,
                    { 40, 1, -1, 0, 14, 1, 0, 16, 3, 6, 1 } }, // aimed thrice
            { { 30, 12, 0, 3, 6, 1, 0, 20, 2, 12, 2 }, // 5 flagship: rings,
                    { 20, 7, -1, 2, 10, 0, -20, 20, 2, 8, 0 }, // fans,
                    { 20, 7, -1, 2, 10, 0, 20, 20, 2, 8, 0 },
                    { 40, 3, -1, 1, 16, 1, 0, 20, 2, 6, 1 } }, // fast aimed
            { { 50, 2, -1, 1, 8, 0, 0, 0, 1, 0, 0 } } }; // 6 tank: two aimed

    public static void main(String[] args) throws IOException {
        byte[][] levels = { level0(), level1(), level2(), level3(), level4(),
                level5(), level6(), ending() };
        byte[][] maps = new byte[8][];
        for (int l = 0; l < 8; l++)
            maps[l] = map(150, l, l == 5 ? 12 : 1000, l == 2 || l == 6);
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
