import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Actor's mechanics, each in the level that holds it, then a whole game and the
// ending; one emulator, levels in order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
    static Emu emu;

    static Object actor(int record) {
        return ActorTest.actor(record);
    }

    static int value(Object actor, String field) {
        return ActorTest.value(actor, field);
    }

    static void level(int index) {
        emu.set("levelIndex", index);
        emu.set("menuStep", 0);
        emu.set("screenState", 4);
        play(index);
    }

    // the leader at y (the camera 75 above it)
    static void at(int y) {
        emu.set("cameraLeader.worldY", y << 8);
        emu.frames(2);
    }

    // fires from under the actor until it is gone (or n frames)
    static void shoot(Object target, int n) {
        emu.hold(Emu.FIRE);
        for (int i = 0; i < n && value(target, "removed") == 0; i++)
            emu.set("player.screenX", Emu.field(target, "screenX"));
        emu.release(Emu.FIRE);
    }

    @Test
    public void a_chainsGroupAndItem() throws Exception {
        emu = ActorTest.emu = Emu.start();
        assertTrue(emu.until("screenState", 3, 500));
        emu.key(Emu.RIGHT_SOFT);
        level(0);
        assertTrue(emu.until("pickupCount", 1, 200));
        // difficulty 0: the chain of 4 has 2 links, 14 pixels apart
        Object head = actor(10), link = head;
        Object[] all = (Object[]) emu.get("actors");
        for (int n = 0; n < 2; n++) {
            Object next = all[value(link, "nextLinked")];
            assertEquals(value(link, "worldY") - (14 << 8), value(next, "worldY"));
            link = next;
        }
        assertEquals(-1, value(link, "nextLinked"));

        // the group (at 330), at the weapon level that the item at 800 gives:
        // each member shot down while the four cross the view
        emu.set("Actor.weaponLevel", 1);
        emu.set("pickupCount", emu.i("pickupCountSaved")); // no more triggers
        at(601);
        assertTrue(emu.until("spawnCount", 1, 20)); // on to the last waypoint
        at(415);
        for (int m = 0; m < 4; m++)
            shoot(actor(42 + m), 200);
        assertEquals(1, emu.i("perfectBonus"));
        assertEquals(1, value(actor(46), "removed")); // the group

        int weapon = emu.i("Actor.weaponLevel");
        at(380);
        emu.set("pickupCount", 11); // the item's trigger, at 300
        assertTrue(emu.until("pickupCount", 12, 100));
        Object item = actor(40);
        for (int n = 0; n < 50 && value(item, "removed") == 0; n++) {
            emu.set("player.screenX", Emu.field(item, "screenX"));
            emu.set("player.screenY", Emu.field(item, "screenY"));
        }
        assertEquals(weapon + 1, emu.i("Actor.weaponLevel"));
    }

    // health 1, then shot until destroyed
    static void kill(Object target) {
        Emu.field(target, "health", 1);
        shoot(target, 200);
        assertEquals(1, value(target, "removed"));
    }

    @Test
    public void b_rideThenTheGateBehindTheBoss() {
        level(1);
        emu.set("pickupCount", 12); // the ride's trigger, at 300
        at(380);
        assertTrue(emu.until("pickupCount", 13, 300));
        assertNotNull(emu.get("rideActor"));
        Object a = ((Object[]) emu.get("actors"))[emu.i("cursorSlotA")];
        Object b = ((Object[]) emu.get("actors"))[emu.i("cursorSlotB")];
        int x = value(a, "screenX");
        emu.hold(Emu.RIGHT);
        emu.frames(4);
        emu.release(Emu.RIGHT);
        assertTrue(value(a, "screenX") > x);
        assertEquals((128 << 8) - value(a, "screenX"), value(b, "screenX"));
        Object turret = actor(15);
        for (int n = 0; n < 300 && value(turret, "wasSeen") == 0; n++)
            emu.frames(1);
        Emu.field(a, "screenX", value(turret, "screenX"));
        Emu.field(a, "screenY", value(turret, "screenY"));
        shoot(turret, 200);
        assertEquals(0, value(turret, "health"));
        for (int n = 0; n < 400 && emu.get("rideActor") != null; n++)
            emu.frames(1);
        assertNull(emu.get("rideActor"));

        Object core = actor(9), left = actor(7), right = actor(8);
        assertSame(core, Emu.field(left, "owner"));
        at(80);
        kill(actor(6));
        shoot(core, 20);
        assertEquals(150, value(core, "health")); // its parts shield it
        kill(left);
        kill(right);
        kill(core);
        assertTrue(emu.until("screenState", 14, 100));
        assertTrue(emu.until("screenState", 3, 200));
    }

    @Test
    public void c_underwaterAndWalls() {
        level(2);
        assertEquals(1, emu.i("Actor.underwater"));
        at(400);
        emu.hold(Emu.LEFT);
        assertTrue(emu.until("player.screenX", 14 << 8, 200));
        emu.frames(4);
        emu.release(Emu.LEFT);
        assertEquals(14 << 8, emu.i("player.screenX")); // column 0 is a wall
        emu.hold(Emu.FIRE);
        emu.frames(4);
        emu.release(Emu.FIRE);
        Object[] all = (Object[]) emu.get("actors");
        int shots = 0;
        for (int k = emu.i("freeSlotStart"); k < all.length; k++)
            if (value(all[k], "spawnFlags") == 1) {
                assertEquals(-8 << 8, value(all[k], "vy")); // slower shots
                shots++;
            }
        assertTrue(shots > 0);
    }

    @Test
    public void d_warpLoopsTheMap() {
        level(5);
        at(402);
        assertTrue(emu.until("spawnCount", 1, 20));
        int off = emu.i("scrollOffset");
        // the next 12 rows are flown twice more: the view goes back 96 pixels
        assertTrue(emu.until("scrollOffset", off - 96, 300));
        assertTrue(emu.until("scrollOffset", off - 192, 300));
        assertEquals(1, emu.i("spawnCount"));
        assertTrue(emu.until("wrapNeeded", 1, 300));
        assertTrue(emu.until("spawnCount", 2, 500));
    }

    @Test
    public void e_theCageStopsShotsUntilOpened() {
        level(6);
        Object turret = actor(9), cage = actor(10);
        assertSame(cage, emu.get("cageActor"));
        emu.set("pickupCount", 9); // its trigger (the 9th, at 250) waits
        at(335);
        shoot(turret, 20);
        assertEquals(24, value(turret, "health"));
        emu.set("pickupCount", 8);
        at(320);
        assertEquals(1, value(cage, "anim")); // opened
        shoot(turret, 200);
        assertEquals(0, value(turret, "health"));
    }

    @Test
    public void f_bossBannerFlashAndAimingLines() {
        at(80);
        Object boss = actor(6);
        assertTrue(emu.until("warningMusic", 1, 60));
        assertTrue(emu.i("bannerX") != -49);
        int n = 0;
        while (n++ < 300 && emu.i("flashTicks") == 0)
            ;
        assertTrue(n < 300);
        while (n++ < 600 && emu.i("hintTicks") == 0)
            ;
        assertSame(boss, emu.get("focusActor"));
        assertTrue(emu.i("lineAy2") > 100 << 8); // down to the ship
    }

    static void play(int level) {
        assertTrue(emu.until("menuStep", 10, 1000));
        assertEquals(level, emu.i("levelIndex"));
        emu.key('5');
        assertEquals(5, emu.i("screenState"));
        emu.set("Actor.invincible", true);
    }

    // a new game: each level loads (its counts, leader and player) and is
    // cleared when the boss (and on 2 and 4 the gate: parts, then core) that
    // its type 3 names are destroyed; the ending declined, the final screens;
    // the game is finished: shown once, kept in the record store, unlocks
    @Test
    public void g_aWholeGame() {
        emu.key(Emu.LEFT_SOFT);
        emu.key(Emu.UP);
        emu.key(Emu.FIRE); // quit
        assertEquals(23, emu.i("screenId"));
        for (int n = 0; n < 9 && emu.i("selectedItem") != 0; n++)
            emu.key(Emu.RIGHT);
        emu.key(Emu.FIRE);
        emu.key(Emu.LEFT_SOFT); // overwrite the saved game
        emu.key(Emu.FIRE); // the first difficulty
        int[] blocks = { 33, 33, 32, 30, 31, 32, 22 };
        for (int l = 0; l < 7; l++) {
            play(l);
            int s = emu.i("staticStart");
            Object[] all = (Object[]) emu.get("actors");
            assertEquals(emu.i("spawnCountSaved"), s);
            assertSame(emu.get("cameraLeader"), all[s]);
            assertSame(emu.get("player"), all[s + 2]);
            assertEquals(blocks[l], emu.i("blocksTotal"));
            byte[] end = (byte[]) Emu.field(all[s + 1], "params");
            emu.set("pickupCount", emu.i("pickupCountSaved"));
            at(80);
            emu.set("cameraLeader.speed", 0); // the camera stays
            kill(all[end[1] & 0xff]);
            if (end[2] != -1) {
                Object core = all[end[2] & 0xff];
                byte[] parts = (byte[]) Emu.field(core, "params");
                kill(all[parts[1] & 0xff]);
                kill(all[parts[2] & 0xff]);
                kill(core);
            }
            assertTrue(emu.until("screenState", 14, 100));
            assertTrue(emu.until("screenState", 3, 200));
            emu.key(Emu.FIRE); // the first press shows all the results
            emu.key(Emu.FIRE);
        }
        assertEquals(44, emu.i("screenId")); // a high score: the name
        emu.key(Emu.LEFT_SOFT);
        assertEquals(70, emu.i("screenId"));
        assertEquals(0, emu.i("levelIndex"));
        emu.key(Emu.FIRE);
        assertEquals(66, emu.i("screenId"));
        emu.key(Emu.RIGHT_SOFT); // no ending
        assertEquals(68, emu.i("screenId"));
        emu.key(Emu.FIRE);
        assertEquals(72, emu.i("screenId"));
        assertTrue(emu.until("screenId", 53, 500)); // the credits end by themselves
        assertEquals(1, ((byte[]) emu.get("saveData"))[10]); // in the table
        emu.key(Emu.RIGHT_SOFT);
        assertEquals(81, emu.i("screenId"));
        emu.key(Emu.FIRE);
        assertEquals(23, emu.i("screenId"));
        ((byte[]) emu.get("saveData"))[120] = 0;
        emu.call("saveRecord", false); // read back, as after a restart
        assertEquals(1, ((byte[]) emu.get("saveData"))[120]);
        emu.key(Emu.RIGHT);
        emu.key(Emu.FIRE);
        assertEquals(76, emu.i("screenId")); // level select
        emu.key(Emu.RIGHT_SOFT);
        emu.key(Emu.LEFT);
        emu.key(Emu.FIRE); // new game
        emu.key(Emu.UP);
        emu.key(Emu.FIRE);
        assertEquals(39, emu.i("screenId"));
        assertEquals(3, emu.i("difficulty")); // the hardest is open
    }

    // the ending's pages, then the end
    @Test
    public void h_theEnding() {
        level(7);
        for (int page = 21; page < 24; page++) {
            emu.key(Emu.LEFT_SOFT);
            assertEquals(page, emu.i("bannerFrame"));
        }
        emu.key(Emu.LEFT_SOFT);
        assertEquals(68, emu.i("screenId"));
        assertEquals(0, emu.i("levelIndex"));
    }
}
