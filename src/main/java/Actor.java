import javax.microedition.lcdui.Graphics;

// Every object of a level, each from one scene.bin record: the camera leader,
// the player, its gun and shots, enemies, bullets, items, switches.
// Record: [0] length-1, [1] type, [2] variant, [3] flags (1 always active,
// 2 triggered, 4 mirrored), [4] x, [6] y (u16; a triggered actor's offset from
// the camera), [8] sheet, [9] first frame, [10] layer, [11] frame count, [12..]
// params. Enemies: params[0] fly.bin path, [3] attack.bin pattern (-1 none).
public final class Actor {
    public int type;
    public int variant;
    public byte[] params;
    public int[] state;
    public int[] hitbox;
    public int layer;
    public boolean removed;
    public boolean alwaysActive;
    public boolean wasSeen;
    public int spawnFlags;
    public int slot;
    public Actor owner;
    public boolean collidable;
    public int health;
    public boolean hit;
    public boolean flipped;
    public int targetIndex;
    public int timer;
    public int animFrame;
    public int worldX;
    public int worldY;
    public int screenX;
    public int screenY;
    public int offsetX;
    public int offsetY;
    public boolean chained;
    public int nextLinked = -1;
    public boolean passive;
    public boolean locked;
    public int direction;

    public static int weaponLevel;
    public static int charge;
    public static int comboTimer;
    public static Actor lastSpawned;
    public static Actor lockedTarget;
    public static boolean invincible;
    public static boolean underwater;
    public static int scrollSpeed;
    public static boolean[] moveFlags = new boolean[1];
    public static boolean[] fireFlags = new boolean[1];
    public static int flashX;
    public static int flashY;
    public static boolean warpPending;
    public static int warpFrom;
    public static int warpTo;
    public static int warpY;
    public static int wrapRow;
    public static int wrapTarget;
    public static boolean rideFinished;

    // velocity (8.8 per frame), drawing, target, player's mode and action
    private int vx;
    private int vy;
    private int sheet;
    private int frame;
    private int frames;
    private int anim;
    private int tx;
    private int ty;
    private int speed;
    private int mode;
    private int action;
    private int blink;
    private int cooldown;
    private int repeat;
    private int ox;
    private int oy;
    private boolean route;
    private boolean flying;
    private boolean started;

    // the camera's move this frame: actors that fly move with the screen
    private static int camDX;
    private static int camDY;

    // a map loop (waypoint: rows, times), the ride's script
    private static int loopTop;
    private static int loopRows;
    private static int loopsLeft;
    private static int scriptPos;
    private static int scriptLeft;
    private static byte[] script;

    // sin of 32 directions (0 = down, 8 = right), 8.8
    private static final int[] sinTable = { 0, 50, 98, 142, 181, 213, 237, 251, 256 };

    // half width and half height of each type's hitbox
    private static final byte[] halfSizes = { 2, 2, 2, 2, 2, 2, 2, 2, 8, 8, 5, 6, 6,
            6, 1, 4, 10, 9, 4, 4, 8, 8, 2, 2, 8, 8, 12, 10, 10, 10, 2, 2, 8, 8,
            7, 7, 60, 40, 6, 6, 5, 5, 7, 7, 2, 2, 8, 8, 10, 10, 32, 24, 5, 5,
            28, 20, 2, 2 };

    private static final int[] shotOffsetX = { 0, -3, 3, -5, 0, 5 };

    private static final int[] shotSpeedX = { 0, 0, 0, -512, 0, 512 };

    // hitboxes of shots and of small and big bullets
    private static final int[][] shotHitboxes = { { -2, -4, 2, 4 }, { -2, -2, 2, 2 },
            { -3, -3, 3, 3 } };

    public void load(int recordIndex) {
        byte[] b = GameCanvas.sceneBytes;
        int o = GameCanvas.sceneOffsets[recordIndex];
        type = b[o + 1];
        variant = b[o + 2];
        alwaysActive = (b[o + 3] & 1) != 0;
        passive = (b[o + 3] & 2) != 0;
        flipped = (b[o + 3] & 4) != 0;
        worldX = GameCanvas.readU16(b, o + 4) << 8;
        worldY = GameCanvas.readU16(b, o + 6) << 8;
        offsetX = (short) (worldX >> 8) << 8;
        offsetY = (short) (worldY >> 8) << 8;
        sheet = b[o + 8];
        frame = b[o + 9] & 0xff;
        layer = b[o + 10];
        frames = b[o + 11];
        params = new byte[(b[o] & 0xff) - 11];
        System.arraycopy(b, o + 12, params, 0, params.length);
        state = new int[4];
        hitbox = type == 26 ? GameCanvas.cageHitbox : new int[] { -halfSizes[type * 2],
                -halfSizes[type * 2 + 1], halfSizes[type * 2], halfSizes[type * 2 + 1] };
        health = GameCanvas.healthValues[type];
        collidable = type != 18 && type != 4;
        targetIndex = -1;
        int chain = GameCanvas.chainParamIndex[type];
        chained = chain >= 0 && params[chain] > 0;
        if (type == 10)
            nextLinked = params[1];
    }

    // a link of a chain: the same actor, params[chain + 1..2] pixels further
    public Actor copy() {
        Actor a = new Actor();
        a.type = type;
        a.variant = variant;
        a.params = new byte[params.length];
        System.arraycopy(params, 0, a.params, 0, params.length);
        a.state = new int[4];
        a.hitbox = hitbox;
        a.layer = layer;
        a.alwaysActive = alwaysActive;
        a.passive = passive;
        a.flipped = flipped;
        a.chained = chained;
        a.collidable = collidable;
        a.health = health;
        a.targetIndex = -1;
        a.sheet = sheet;
        a.frame = frame;
        a.frames = frames;
        int chain = GameCanvas.chainParamIndex[type];
        a.worldX = worldX + (params[chain + 1] << 8);
        a.worldY = worldY + (params[chain + 2] << 8);
        a.offsetX = offsetX + (params[chain + 1] << 8);
        a.offsetY = offsetY + (params[chain + 2] << 8);
        return a;
    }

    // starts the actor the first time, then places it on the screen
    public void update(boolean force) {
        if (!started || force)
            start();
        if (type == 5 || type == 9) {
            worldX = GameCanvas.cameraX + screenX;
            worldY = GameCanvas.cameraY + screenY;
        } else {
            screenX = worldX - GameCanvas.cameraX;
            screenY = worldY - GameCanvas.cameraY;
        }
    }

    private void start() {
        started = true;
        flying = passive && owner == null;
        timer = 0;
        if (params.length > 3 && type != 3 && type != 4 && type != 18) {
            targetIndex = params[0];
            state[0] = state[1] = state[2] = repeat = 0;
            state[3] = params[3] < 0 || GameCanvas.animTable[params[3]].length == 0 ? 0
                    : delay(GameCanvas.animTable[params[3]][0][0], GameCanvas.attackWaits);
        }
        // a triggered type 10 brings its link (type 23) along
        if (type == 10 && passive && nextLinked != -1)
            GameCanvas.activateActor(nextLinked);
        // an owned part keeps its place on its owner (not a group's members)
        if (owner != null) {
            ox = worldX - owner.worldX;
            oy = worldY - owner.worldY;
        }
        if (type == 25 || type == 27) {
            GameCanvas.warningMusic = true;
            GameCanvas.bannerX = 160 << 8;
            GameCanvas.bannerY = 60 << 8;
        }
    }

    public void step() {
        if (removed)
            return;
        timer++;
        switch (type) {
            case 0:
                stepLeader();
                return;
            case 3:
                stepControl();
                return;
            case 4:
            case 18:
            case 26:
                return;
            case 9:
                stepCursor();
                return;
            case 5:
                stepPlayer();
                return;
            case 7:
                if (alwaysActive)
                    stepGun();
                else
                    stepParticle();
                return;
            case 22:
                stepParticle();
                return;
            case 20:
                stepItem();
                return;
            default:
                stepEnemy();
        }
    }

    public void draw(Graphics g, boolean animate) {
        if (removed || frames <= 0 || type == 5 && (action != 0 || (blink & 2) != 0))
            return;
        if (animate)
            animFrame++;
        if (hit) {
            hit = false;
            if (animate)
                return;
        }
        if (type == 5 && GameCanvas.rideActor != null) {
            GameCanvas.actors[GameCanvas.cursorSlotA].draw(g, animate);
            GameCanvas.actors[GameCanvas.cursorSlotB].draw(g, animate);
        }
        ImageBank s = GameCanvas.spriteSheets[sheet];
        if (s != null)
            s.drawFrame(g, frame + anim * frames + (type == 5 ? direction + 1
                    : (animFrame >> 1) % frames), screenX >> 8,
                    (screenY >> 8) + 13, flipped ? 1 : 0, 0, 0);
    }

    // moves towards x, y (8.8) at speed; a route target leads on to the next waypoint
    public void setTarget(int x, int y, int speed, boolean now) {
        tx = x;
        ty = y;
        this.speed = speed;
        route = now;
    }

    // the camera follows the leader; the view (128 x 151) stays inside the map
    public void updateScroll() {
        int cx = GameCanvas.cameraX, cy = GameCanvas.cameraY;
        if (GameCanvas.cameraEnabled) {
            GameCanvas.cameraX = Math.max(0, Math.min(GameCanvas.pixelWidth - 128 << 8,
                    worldX - 16640));
            GameCanvas.cameraY = Math.max(0, Math.min(GameCanvas.pixelHeight - 151 << 8,
                    worldY - 19200));
        }
        camDX = GameCanvas.cameraX - cx;
        camDY = GameCanvas.cameraY - cy;
        // the loop's top row passed: the view goes back loopRows rows; the
        // map's drawing (GameCanvas.drawTiles) shifts with it
        int row = cy >> 11;
        if (loopsLeft > 0 && row == loopTop && GameCanvas.cameraY >> 11 < row) {
            loopsLeft--;
            warpFrom = row + loopRows << 3;
            warpTo = row << 3;
            warpY = warpFrom + 75 << 8;
            wrapRow = row + loopRows;
            wrapTarget = row;
            warpPending = true;
        }
    }

    // the ride (type 4, variant 1): script tileRows[params[3]], steps of
    // frames, dx, dy that carry the camera; the keys aim the two cursors
    public void startRide() {
        script = GameCanvas.tileRows[params[3]];
        scriptPos = scriptLeft = 0;
        rideFinished = false;
        for (int i = 0; i < 2; i++) {
            Actor c = GameCanvas.actors[i == 0 ? GameCanvas.cursorSlotA
                    : GameCanvas.cursorSlotB];
            c.screenX = (40 + i * 48) << 8;
            c.screenY = 60 << 8;
        }
    }

    // movement state: path step s, counters reset
    public void setState(int s) {
        state[0] = s;
        state[1] = 0;
        vx = vy = 0;
        direction = 0;
    }

    // animation a (-1: the first)
    public void setAnim(int a) {
        anim = a < 0 ? 0 : a;
        animFrame = 0;
    }

    // the ship flies in from below; 0x100000: a continue is spent for it
    public void setMode(int m) {
        if ((m & 0x100000) != 0)
            GameCanvas.continuesLeft--;
        mode = 1;
        locked = true;
        blink = 0;
    }

    // the ship's action: 0 flies, 1 falls (a life left), 2 falls (the last)
    public void setAction(int a) {
        action = a;
        timer = 0;
        if (a == 0)
            health = 1;
    }

    public static void upgradeWeapon(int n) {
        weaponLevel = Math.max(0, Math.min(2, weaponLevel + n));
    }

    // the world holds still while the cursors move or fire
    public static void updateRide() {
        moveFlags[0] = GameCanvas.isKeyHeld(1025 | 65538 | 4100 | 16392);
        fireFlags[0] = GameCanvas.isKeyHeld(8208);
        if (moveFlags[0] || fireFlags[0])
            return;
        if (scriptLeft == 0) {
            if (scriptPos >= script.length) {
                rideFinished = true;
                return;
            }
            scriptLeft = script[scriptPos] & 0xff;
            scriptPos += 3;
        }
        scriptLeft--;
        GameCanvas.cameraLeader.worldX += script[scriptPos - 2] << 8;
        GameCanvas.cameraLeader.worldY += script[scriptPos - 1] << 8;
    }

    public static void endRide() {
        script = null;
        moveFlags[0] = fireFlags[0] = false;
        rideFinished = false;
    }

    // after startLevel: the ship flies in, the level's counters start
    public static void initLevel() {
        charge = 0;
        comboTimer = 0;
        camDX = camDY = loopsLeft = 0;
        GameCanvas.hideBackdrop = false;
        GameCanvas.extraScore = (GameCanvas.totalScore / 20000 + 1) * 20000;
        rideFinished = false;
        warpPending = false;
        GameCanvas.bannerX = -49;
        GameCanvas.hintTicks = 0;
        GameCanvas.flashTicks = 0;
        Actor p = GameCanvas.player;
        p.screenX = 64 << 8;
        p.screenY = 176 << 8;
        p.setAction(0);
        p.setMode(0);
        p.update(false);
    }

    // --- the leader: waypoint to waypoint, the camera after it
    private void stepLeader() {
        if (state[0] > 0)
            state[0]--;
        else if (speed > 0 && moveTo() && route) {
            short[] w = GameCanvas.spawnTable;
            int k = ++GameCanvas.spawnCount;
            state[0] = w[k * 6 + 3];
            if (w[k * 6 + 4] > 0) {
                loopRows = w[k * 6 + 4];
                loopsLeft = w[k * 6 + 5];
                loopTop = (worldY - 19200 >> 11) - loopRows;
            }
            if (k + 1 < GameCanvas.spawnCountSaved) {
                scrollSpeed = w[k * 6 + 2] << 8;
                setTarget(w[(k + 1) * 6 + 1] << 8, w[(k + 1) * 6] << 8, scrollSpeed, true);
            } else
                route = false;
        }
        updateScroll();
        // the boss's banner crosses the screen
        if (GameCanvas.bannerX != -49 && (GameCanvas.bannerX -= 4 << 8) < -40 << 8)
            GameCanvas.bannerX = -49;
        if (comboTimer > 0)
            comboTimer--;
    }

    // one step towards the target; true on arrival
    private boolean moveTo() {
        int dx = tx - worldX, dy = ty - worldY;
        int d = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
        if (d <= speed) {
            worldX = tx;
            worldY = ty;
            return true;
        }
        worldX += (int) ((long) dx * speed / d);
        worldY += (int) ((long) dy * speed / d);
        return false;
    }

    // --- type 3: the level is cleared when the actors params[1], [2] are destroyed
    private void stepControl() {
        if (params[1] == -1 && params[2] == -1 || !GameCanvas.cheatUnlock
                && (!down(params[1]) || !down(params[2])))
            return;
        if (++state[0] == 30) {
            GameCanvas.updateScore(true);
            GameCanvas.screenState = 14;
            GameCanvas.frameTicks = GameCanvas.frameCounter;
            // the last level cleared: the game is finished (unlocks)
            if (GameCanvas.levelIndex == 6 && GameCanvas.saveData[120] == 0) {
                GameCanvas.saveData[120] = 1;
                GameCanvas.pendingScreen = true;
                GameCanvas.saveRecord(true);
            }
        }
    }

    private static boolean down(byte ref) {
        Actor a = ref == -1 ? null : GameCanvas.actors[ref & 0xff];
        return a == null || a.removed && a.health <= 0;
    }

    // --- the player
    private void stepPlayer() {
        if (action != 0) {
            if (timer < 20)
                return;
            if (action == 2) {
                removed = true;
                GameCanvas.hideBackdrop = true;
                GameCanvas.updateScore(false);
                GameCanvas.screenState = 6;
                GameCanvas.frameTicks = 0;
                GameCanvas.playMusic(-1);
                return;
            }
            screenX = 64 << 8;
            screenY = 176 << 8;
            setAction(0);
            setMode(0);
        }
        if (mode != 0) {
            screenY -= 4 << 8;
            if (screenY <= 128 << 8) {
                mode = 0;
                locked = false;
                blink = 24;
            }
        } else if (!locked && variant == 0) {
            int v = underwater ? 2 : 3;
            int dx = (GameCanvas.isKeyHeld(16392) ? v : 0)
                    - (GameCanvas.isKeyHeld(4100) ? v : 0);
            int dy = (GameCanvas.isKeyHeld(65538) ? v : 0)
                    - (GameCanvas.isKeyHeld(1025) ? v : 0);
            direction = dx > 0 ? 1 : dx < 0 ? -1 : 0;
            int x = Math.max(6 << 8, Math.min(122 << 8, screenX + (dx << 8)));
            int y = Math.max(8 << 8, Math.min(144 << 8, screenY + (dy << 8)));
            // walls (levelIndex 2 and 6) stop the ship
            if (!wall(x, screenY))
                screenX = x;
            if (!wall(screenX, y))
                screenY = y;
        }
        if (blink > 0)
            blink--;
        collidable = mode == 0 && blink == 0;
        update(false);
    }

    // a wall under the ship's sides at screen position x, y
    private boolean wall(int x, int y) {
        x += GameCanvas.cameraX;
        y += GameCanvas.cameraY;
        return GameCanvas.isTileSolid(x + (hitbox[0] << 8), y)
                || GameCanvas.isTileSolid(x + (hitbox[2] << 8), y);
    }

    // an enemy or a bullet reached the ship
    private void hurt() {
        if (invincible || !collidable || action != 0)
            return;
        explode(this, 10);
        GameCanvas.flashFrames = 16;
        collidable = false;
        setAction(GameCanvas.lives > 0 ? 1 : 2);
        // health 0 with no lives left is the game over (GameCanvas's HUD and pause)
        if (GameCanvas.lives > 0)
            GameCanvas.lives--;
        else
            health = 0;
    }

    // --- the ride's cursors (type 9): A moves with the keys, B mirrors it;
    // firing hits what is under them
    private void stepCursor() {
        if (GameCanvas.rideActor == null)
            return;
        Actor a = GameCanvas.actors[GameCanvas.cursorSlotA];
        if (variant == 0 && moveFlags[0]) {
            int dx = (GameCanvas.isKeyHeld(16392) ? 4 : 0) - (GameCanvas.isKeyHeld(4100) ? 4 : 0);
            int dy = (GameCanvas.isKeyHeld(65538) ? 4 : 0) - (GameCanvas.isKeyHeld(1025) ? 4 : 0);
            screenX = Math.max(4 << 8, Math.min(124 << 8, screenX + (dx << 8)));
            screenY = Math.max(4 << 8, Math.min(146 << 8, screenY + (dy << 8)));
        } else if (variant != 0) {
            screenX = (128 << 8) - a.screenX;
            screenY = a.screenY;
        }
        update(false);
        if (!fireFlags[0] || timer % 3 != 0)
            return;
        GameCanvas.flashTicks = 2;
        flashX = screenX;
        flashY = screenY;
        strike(true);
    }

    // damages the live actors this touches: all of them, or the first; true if any
    private boolean strike(boolean all) {
        boolean struck = false;
        for (int i = GameCanvas.visibleEnd; i < GameCanvas.drawCount; i++) {
            Actor e = GameCanvas.actors[GameCanvas.drawOrder[i]];
            if (!e.removed && e.collidable && e.health > 0 && touches(e)) {
                e.damage(1);
                struck = true;
                if (!all)
                    break;
            }
        }
        return struck;
    }

    // --- the player's gun (type 7 always active, owned by the player)
    private void stepGun() {
        Actor p = owner;
        if (cooldown > 0)
            cooldown--;
        if (p == null || p.action != 0 || p.locked || p.variant != 0 || cooldown > 0
                || !GameCanvas.isKeyHeld(8208))
            return;
        cooldown = 3;
        int w = weaponLevel;
        for (int i = w * (w + 1) / 2; i <= w * (w + 3) / 2; i++) {
            Actor a = spawn(p.slot, 1);
            if (a == null)
                return;
            a.worldX = p.worldX + (shotOffsetX[i] << 8);
            a.worldY = p.worldY - (8 << 8);
            a.vx = shotSpeedX[i];
            a.vy = underwater ? -8 << 8 : -12 << 8;
            a.sheet = 9;
            a.frame = 3 + w;
            a.hitbox = shotHitboxes[0];
        }
    }

    // --- pool actors: shots (flags 1), explosions (2), bullets (type 22)
    private void stepParticle() {
        worldX += vx + camDX;
        worldY += vy + camDY;
        update(false);
        if (type == 22) {
            Actor p = GameCanvas.player;
            if (p.collidable && touches(p)) {
                p.hurt();
                removed = true;
            }
        } else if (spawnFlags == 1) {
            Actor c = GameCanvas.cageActor;
            if (c != null && !c.removed && c.anim == 0 && touches(c) || worldX > 0
                    && worldX < GameCanvas.pixelWidth << 8
                    && GameCanvas.isTileSolid(worldX, worldY)) {
                removed = true;
                return;
            }
            if (strike(false))
                removed = true;
        } else if (timer >= frames * 2)
            removed = true;
    }

    // --- items (type 20, variant: 0 weapon, 1 charge, 2 life, 3 bonus)
    private void stepItem() {
        worldY += (GameCanvas.dirStepA[20] << 8) + camDY;
        worldX += camDX;
        update(false);
        Actor p = GameCanvas.player;
        if (!p.collidable || !touches(p))
            return;
        removed = true;
        bonus(variant);
    }

    // 0 weapon level, 1 charge, 2 a life; else (or when full) bonus points
    private static void bonus(int kind) {
        if (kind == 0 && weaponLevel < 2)
            upgradeWeapon(1);
        else if (kind == 1)
            addCharge(66);
        else if (kind == 2 && GameCanvas.lives < 2)
            GameCanvas.lives++;
        else
            GameCanvas.bonusPoints += GameCanvas.levelBalance[GameCanvas.difficulty * 7 + 6];
        GameCanvas.hudDirty = true;
    }

    // --- enemies: a fly.bin path, an attack.bin pattern
    private void stepEnemy() {
        if (owner != null && owner.type != 18) {
            // gone with its owner: destroyed with it, or away with it
            if (owner.removed) {
                if (owner.health > 0)
                    removed = true;
                else
                    damage(health);
                return;
            }
            worldX = owner.worldX + ox;
            worldY = owner.worldY + oy;
        } else if (targetIndex >= 0)
            fly();
        worldX += vx;
        worldY += vy;
        if (flying) {
            worldX += camDX;
            worldY += camDY;
        }
        update(false);
        if (params.length > 3 && params[3] >= 0)
            attack();
        Actor p = GameCanvas.player;
        if (collidable && p.collidable && touches(p)) {
            p.hurt();
            if (type != 25 && type != 27)
                damage(10);
        }
    }

    // fly.bin block = a path: header byte = the step it loops to (-1: none);
    // each step: frames, vx, vy (1/4 pixel a frame)
    private void fly() {
        if (state[1]-- > 0)
            return;
        int p = targetIndex;
        short[] wo = GameCanvas.wordOffsets;
        int first = wo[p];
        int n = (p + 1 < GameCanvas.chunkCount ? wo[p + 1] : wo.length) - first;
        if (state[0] >= n) {
            state[0] = GameCanvas.stringBytes[GameCanvas.stringOffsets[p]];
            if (state[0] < 0) {
                targetIndex = -1;
                return;
            }
        }
        int w = wo[first + state[0]++];
        byte[] b = GameCanvas.wordBytes;
        state[1] = (b[w] & 0xff) - 1;
        vx = (flipped ? -b[w + 1] : b[w + 1]) << 6;
        vy = b[w + 2] << 6;
    }

    // attack.bin record: wait, count, direction (-1 aimed), spread, speed (1/4
    // pixel), bullet frame, x, y, repeats, interval, flags (1 aiming lines, 2 flash);
    // per difficulty, waits scale by attackWaits and intervals by repeatIntervals
    private void attack() {
        byte[][] recs = GameCanvas.animTable[params[3]];
        if (recs.length == 0 || --state[3] > 0)
            return;
        byte[] r = recs[state[2]];
        Actor p = GameCanvas.player;
        if (screenY > 0 && screenY < 140 << 8 && p.action == 0)
            fire(r);
        if (++repeat < r[8]) {
            state[3] = delay(r[9], GameCanvas.repeatIntervals);
            return;
        }
        repeat = 0;
        state[2] = (state[2] + 1) % recs.length;
        state[3] = delay(recs[state[2]][0], GameCanvas.attackWaits);
        r = recs[state[2]];
        if ((r[10] & 1) != 0) {
            // two lines from the guns to both sides of the ship until it fires
            GameCanvas.focusActor = this;
            GameCanvas.hintTicks = state[3];
            GameCanvas.targetOffsetX = r[6] - 4 << 8;
            GameCanvas.targetOffsetX2 = r[6] + 4 << 8;
            GameCanvas.targetOffsetY = GameCanvas.targetOffsetY2 = r[7] << 8;
            GameCanvas.lineAx2 = p.screenX - (12 << 8);
            GameCanvas.lineBx2 = p.screenX + (12 << 8);
            GameCanvas.lineAy2 = GameCanvas.lineBy2 = p.screenY;
        }
    }

    private static int delay(int wait, int[] caps) {
        return Math.max(1, (wait & 0xff) * caps[GameCanvas.difficulty] / 100);
    }

    private void fire(byte[] r) {
        int x = worldX + ((flipped ? -r[6] : r[6]) << 8), y = worldY + (r[7] << 8);
        int v = (r[4] & 0xff) * 64 * GameCanvas.bulletSpeeds[GameCanvas.difficulty] / 100;
        int d = r[2];
        if (d < 0) {
            // the nearest of the 32 directions towards the player
            Actor p = GameCanvas.player;
            long best = Long.MIN_VALUE;
            for (int k = 0; k < 32; k++) {
                long dot = (long) (p.worldX - x) * sin(k) + (long) (p.worldY - y) * sin(k + 8);
                if (dot > best) {
                    best = dot;
                    d = k;
                }
            }
        }
        d -= r[3] * (r[1] - 1) / 2;
        for (int i = 0; i < r[1]; i++, d += r[3]) {
            Actor a = spawn(slot, 0x1000000);
            if (a == null)
                break;
            a.worldX = x;
            a.worldY = y;
            a.vx = sin(d) * v >> 8;
            a.vy = sin(d + 8) * v >> 8;
            a.sheet = 6;
            a.frame = 4 + r[5];
            a.hitbox = shotHitboxes[1 + r[5]];
        }
        if ((r[10] & 2) != 0) {
            GameCanvas.flashTicks = 4;
            flashX = x - GameCanvas.cameraX;
            flashY = y - GameCanvas.cameraY;
        }
    }

    private static int sin(int d) {
        d &= 31;
        return d > 16 ? -sinTable[d > 24 ? 32 - d : d - 16] : sinTable[d > 8 ? 16 - d : d];
    }

    private void damage(int n) {
        // type 14, variant 0: no harm while the parts params[1], [2] are there
        if (type == 14 && variant == 0 && (!down(params[1]) || !down(params[2])))
            return;
        health -= n;
        hit = true;
        if (health > 0)
            return;
        removed = true;
        collidable = false;
        explode(this, type == 25 || type == 27 ? 10 : 0);
        int w = 0;
        switch (type) {
            case 6:
            case 8:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 19:
            case 21:
            case 25:
                w = type == 14 && variant == 0 ? 2 : 1;
                break;
            case 10:
                w = 2;
                break;
            case 27:
                w = 3;
        }
        GameCanvas.blocksHit += w;
        GameCanvas.totalScore += GameCanvas.scoreValues[type];
        addCharge(GameCanvas.chargeValues[type] * 3);
        if (comboTimer > 0)
            GameCanvas.comboCount++;
        comboTimer = 6;
        GameCanvas.hudDirty = true;
        // every 20000 points a life (or bonus points when all are there)
        if (GameCanvas.totalScore >= GameCanvas.extraScore) {
            GameCanvas.extraScore += 20000;
            bonus(2);
        }
        // a group (type 18) all destroyed: a perfect wave
        if (owner != null && owner.type == 18 && !owner.removed) {
            for (int j = 2; j < owner.params.length; j++)
                if (!down(owner.params[j]))
                    return;
            owner.removed = true;
            GameCanvas.perfectBonus++;
            GameCanvas.totalScore += GameCanvas.scoreValues[18];
        }
        if (type == 25 || type == 27) {
            GameCanvas.warningMusic = false;
            GameCanvas.shakeTicks = 8;
            GameCanvas.player.blink = 60;
        }
    }

    private static void addCharge(int n) {
        if (n > 0)
            charge = charge + n >= 200 ? 202 : charge + n;
    }

    // an explosion from the pool (sheet 6, frames from f)
    private static void explode(Actor at, int f) {
        Actor a = spawn(at.slot, 2);
        if (a == null)
            return;
        a.worldX = at.worldX;
        a.worldY = at.worldY;
        a.sheet = 6;
        a.frame = f;
        a.frames = 4;
        a.collidable = false;
    }

    // a pool actor, or null when the pool is empty
    private static Actor spawn(int parent, int flags) {
        if (GameCanvas.freeSlotStart <= GameCanvas.sceneCount)
            return null;
        GameCanvas.spawnParticle(parent, flags);
        Actor a = lastSpawned;
        a.started = true;
        a.flying = true;
        a.vx = a.vy = 0;
        a.frames = 1;
        return a;
    }

    private boolean touches(Actor o) {
        return o.worldX + (o.hitbox[0] << 8) < worldX + (hitbox[2] << 8)
                && worldX + (hitbox[0] << 8) < o.worldX + (o.hitbox[2] << 8)
                && o.worldY + (o.hitbox[1] << 8) < worldY + (hitbox[3] << 8)
                && worldY + (hitbox[1] << 8) < o.worldY + (o.hitbox[3] << 8);
    }
}
