import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The first level as the game plays it: one game through the tests in order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActorTest {
    static Emu emu;

    static Object actor(int record) {
        return ((Object[]) emu.get("actors"))[((int[]) emu.get("indexMap"))[record]];
    }

    static int value(Object actor, String field) {
        Object v = Emu.field(actor, field);
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : (Integer) v;
    }

    // the leader jumps to y; no more triggers fire
    static void cameraTo(int y) {
        emu.set("pickupCount", emu.i("pickupCountSaved"));
        emu.set("cameraLeader.worldY", y << 8);
        emu.frames(2);
    }

    @Test
    public void a_loaderCountsAndSlots() throws Exception {
        emu = Emu.start();
        assertTrue(emu.until("screenState", 3, 500));
        for (int k : new int[] { Emu.RIGHT_SOFT, '7', Emu.FIRE, Emu.DOWN, Emu.FIRE })
            emu.key(k);
        assertTrue(emu.until("menuStep", 10, 1000));
        emu.key('5');
        assertEquals(5, emu.i("screenState"));
        int s = emu.i("staticStart");
        assertEquals(3, s); // one slot a waypoint
        assertEquals(3, emu.i("spawnCountSaved"));
        assertEquals(s + 6, emu.i("dynamicStart"));
        Object[] a = (Object[]) emu.get("actors");
        assertSame(emu.get("cameraLeader"), a[s]);
        assertEquals(3, value(a[s + 1], "type"));
        assertSame(emu.get("player"), a[s + 2]);
        assertEquals(s + 2, emu.i("playerSlot"));
        assertSame(a[s + 2], Emu.field(a[s + 3], "owner")); // the gun
        assertEquals(s + 4, emu.i("cursorSlotA"));
        assertEquals(s + 5, emu.i("cursorSlotB"));
        // difficulty 1: a chain of 4 links has 3; blocks: boss 3, turrets 4,
        // chains 4 + 4 + 3 + 5, shooters 5, mid enemies 5, a group of 4
        assertEquals(3, ((byte[]) Emu.field(actor(10), "params"))[5]);
        assertEquals(37, emu.i("blocksTotal"));
        assertEquals(emu.i("sceneCount") + 36, emu.i("freeSlotStart"));
    }

    @Test
    public void b_cameraFollowsTheWaypoints() {
        int y = emu.i("cameraY");
        emu.frames(30);
        assertTrue(emu.i("cameraY") < y - (10 << 8));
        // the leader at the middle of the play field (read a frame apart)
        assertEquals(emu.i("cameraLeader.worldY") - 19200, emu.i("cameraY"), 512);
        assertEquals(emu.i("cameraLeader.worldX") - 16640, emu.i("cameraX"));
        assertEquals(0, emu.i("spawnCount"));
        cameraTo(603);
        emu.frames(10);
        assertEquals(1, emu.i("spawnCount")); // the second waypoint reached
        assertTrue(emu.i("cameraY") < (600 - 75) << 8);
    }

    @Test
    public void c_aShotDestroysAnEnemy() {
        emu.set("Actor.invincible", true);
        cameraTo(795); // the turret at 24, 760 shows
        Object turret = actor(19);
        assertEquals(16, value(turret, "type"));
        emu.set("player.screenX", 24 << 8);
        int score = emu.i("totalScore"), hits = emu.i("blocksHit");
        emu.hold(Emu.FIRE);
        for (int n = 0; n < 400 && value(turret, "health") > 0; n++)
            emu.frames(1);
        emu.release(Emu.FIRE);
        assertEquals(1, value(turret, "removed"));
        assertEquals(score + 150, emu.i("totalScore"));
        assertEquals(hits + 1, emu.i("blocksHit"));
    }

    @Test
    public void d_theBossDestroyedClearsTheLevel() {
        cameraTo(60);
        assertEquals(0, emu.i("cameraY")); // the view stays inside the map
        Object boss = actor(6);
        assertTrue(emu.until("warningMusic", 1, 60));
        Emu.field(boss, "health", 5);
        emu.set("Actor.weaponLevel", 2);
        emu.set("player.screenX", value(boss, "screenX"));
        emu.hold(Emu.FIRE);
        assertTrue(emu.until("screenState", 14, 300));
        emu.release(Emu.FIRE);
        assertEquals(0, emu.i("warningMusic"));
        assertTrue(emu.i("totalScore") > 4500 + emu.i("roundScore"));
        assertTrue(emu.until("screenState", 3, 200));
        assertEquals(7, emu.i("screenId")); // results
        emu.key(Emu.FIRE);
        emu.key(Emu.FIRE);
        assertTrue(emu.until("menuStep", 10, 1000));
        emu.key('5');
        assertEquals(1, emu.i("levelIndex"));
        assertEquals(1, ((byte[]) emu.get("saveData"))[0]); // progress saved
    }

    @Test
    public void e_aBulletCostsALife() {
        emu.set("Actor.invincible", false);
        emu.set("lives", 1);
        cameraTo(80); // the boss of the second level fires
        assertTrue(emu.until("lives", 0, 1000));
        assertTrue(emu.i("flashFrames") > 0);
        // the last ship is to come: not the game over that blanks the bars
        assertEquals(1, emu.i("player.health"));
        assertTrue(emu.until("player.action", 0, 100)); // flies in again
        assertEquals(5, emu.i("screenState"));
    }

    @Test
    public void f_withNoLivesGameOver() {
        emu.set("lives", 0);
        assertTrue(emu.until("screenState", 6, 1000));
        assertEquals(1, emu.i("player.removed"));
        assertEquals(1, emu.i("hideBackdrop")); // the last frame stays behind
        assertEquals(0, emu.i("player.health"));
        int continues = emu.i("continuesLeft");
        emu.key('5');
        emu.key(Emu.LEFT_SOFT); // a high score: the name
        assertEquals(89, emu.i("screenId"));
        emu.set("Actor.invincible", true); // the boss's bullets aside
        emu.key(Emu.LEFT_SOFT); // continue
        assertEquals(5, emu.i("screenState"));
        assertEquals(continues - 1, emu.i("continuesLeft"));
        assertEquals(2, emu.i("lives"));
        assertTrue(emu.until("player.collidable", 1, 100)); // flown in again
        assertFalse(emu.i("player.screenY") > 140 << 8);
    }
}
