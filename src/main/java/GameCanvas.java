import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static final int[] barColors = { 16771478, 16766521, 16745496,
            16734720, 16720128 };

    public static final int[] dirDeltaX = { -1, -1, -1, -1, 0, 1, 0, -1, 0, -1,
            -1, -1, 1, -1, -1, -1, 1, 1, -1, 2, -1, -1, -1, -1, 1, -1, -1, -1,
            -1 };

    public static final int[] dirDeltaY = { -1, -1, -1, -1, -1, -1, 1, -1, 1,
            0, 0, -1, -1, -1, -1, -1, -1, -1, 1, 0, -1, 0, -1, -1, -1, 1, -1,
            0, -1 };

    public static final int[] dirStepA = { -1, -1, -1, -1, -1, -1, 3, -1, 3,
            -1, 2, -1, -1, -1, 3, -1, -1, -1, -1, 3, 1, 2, -1, -1, -1, -1, -1,
            -1, -1 };

    // per actor type: index into params where the chain data starts
    public static final int[] chainParamIndex = { -1, -1, -1, -1, -1, -1, 5, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 7, -1, 4, -1, -1, -1,
            -1, -1, -1, -1 };

    public static final int[] stateTable = { 0, 0, -1, -1, -1, -1, -1, -1, -1,
            -1, 5, -1, -1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            0, -1, -1 };

    public static final int[] chargeValues = { 1, 6, 4, 0, -1, 0, 9, -1, 5, 2, 4,
            -1, 0, 0, 0, -1, 0, 0, 0, 5, 4, 8, -1, 0, 0, 0, 1, 2, -1 };

    public static final int[] scoreValues = { 0, 0, 0, 0, 0, 0, 50, 0, 400, 0,
            150, 0, 50, 150, 1000, 0, 150, 150, 500, 50, 0, 100, 0, 0, 0, 4500,
            0, 4500, 0 };

    public static final int[] healthValues = { 0, 0, 0, 0, 0, 1, 5, 0, 60, 0, 24,
            0, 20, 35, 150, 0, 24, 80, 10, 3, 0, 18, 0, 5, 0, 1000, 0, 250, 0 };

    public static final int[] bounceOffsets = { 0, 1, 2, 1 };

    public static final int[] waveOffsets = { 0, 8, 16, 24, 16, 8, 0 };

    public static int lineHeight = 9;

    public static final int[] keyMaskTable = { 1056784, 1048576, 1056784,
            2097152, -1, 1048576, 1056784, 1056784, 2097152, 1048576, 0 };

    public static final int[] softkeyIcons = { 15, 15, 15, 16, -1, 29, 15, 30,
            17, -1, -1 };

    // string ids of the option values shown after " : "
    public static final int[] optionValueIds = { 122, 123 };

    public static final int[] stageWaves = { 2, 3, 4, 5, 5, 5, 1, 3 };

    public static final int[] bossTypes = { 0, 19, 20 };

    public static final int[] tableSpans = { 8, 6 };

    public static final int[] ammoDeltas = { 30, 28 };

    // per difficulty: change to the length of actor chains
    public static final int[] chainLengthDeltas = { -2, -1, 0, 0 };

    public static final int[] bulletSpeeds = { 60, 80, 100, 100 };

    public static final int[] attackWaits = { 140, 120, 100, 80 };

    // per difficulty: 7 score weights each
    public static final int[] levelBalance = { 2000, 10, 500, 200, 250, 500, 60,
            2000, 10, 500, 200, 250, 500, 80, 2000, 10, 500, 200, 250, 500, 100,
            2000, 10, 500, 200, 250, 500, 120 };

    public static final int[] repeatIntervals = { 140, 120, 100, 80 };

    // per difficulty: number of continues
    public static final int[] continueCounts = { 127, 15, 5, 1 };

    public static GloftAS44 midlet;

    public static boolean running = false;

    static int frameDelay = 66;

    static long frameTime;

    public static int screenState;

    public static Graphics screenGraphics;

    public static int heldKeys;

    public static int pressedKeys;

    public static int releasedKeys;

    public static int pendingPress;

    public static int pendingRelease;

    public static int[] drawOrder;

    public static Actor[] actors;

    public static int activeStart;

    public static int staticStart;

    public static int dynamicStart;

    public static int dynamicEnd;

    public static int actorCount;

    public static int visibleEnd;

    public static int drawCount;

    public static int drawEnd;

    public static int[] updateList;

    public static int updateCount;

    public static int[][] layerLists;

    public static int[] layerCounts;

    public static int playerSlot;

    public static int freeSlotStart;

    public static int cursorSlotA;

    public static int cursorSlotB;

    public static int coreSlot;

    public static int partSlotA;

    public static int partSlotB;

    public static Actor player;

    public static Actor cageActor;

    public static Actor bulletActor;

    static Actor dummyActor = new Actor();

    public static ImageBank[] spriteSheets = new ImageBank[29];

    public static byte[][][] animTable = new byte[55][][];

    public static int frameTick;

    public static int cameraX;

    public static int cameraY;

    public static int shakeTicks = -1;

    public static int lives;

    public static int continuesLeft;

    public static int lineAx1;

    public static int lineAy1;

    public static int lineAx2;

    public static int lineAy2;

    public static int lineBx1;

    public static int lineBy1;

    public static int lineBx2;

    public static int lineBy2;

    public static int hintTicks;

    public static int flashTicks;

    public static int bannerX = -49;

    public static int bannerY;

    public static boolean musicOn = true;

    public static int levelIndex;

    public static Random rng = new Random();

    public static int frameCounter;

    public static String[] strings;

    public static boolean soundOn;

    static Image backBuffer;

    static Graphics backGraphics;

    public static Display display;

    static final int[] menuSheetIds = { 11, 15, 7, 22, 5, 19, 20, 28 };

    static final int[][] levelSheetIds = {
            { 13, 8, 6, 9 },
            { 14, 6, 10, 12, 16, 9, 13 },
            { 18, 17, 6, 9, 23 },
            { 8, 14, 6, 16, 21, 9 },
            { 6, 8, 25, 24, 9 },
            { 27, 8, 6, 10, 12, 24, 16, 21, 9 },
            { 6, 26, 23, 9 }, new int[0] };

    static final int[][] levelArtPairs = { { 2, 2 }, { 1, 1 },
            { 3, 3 }, { 0, 0 }, { 2, 2 }, { 4, 4 }, { 3, 3 }, { 2, 2 } };

    static final int[] sheetTypes = { -1, -1, -1, -1, -1, 2, 7, 3, 6,
            12, 14, 0, 1, 2, 8, 1, 4, 5, 15, 5, 6, 3, 4, 13, 0, 10, 9, 11, 7 };

    static int menuStep;

    static Image splashImage;

    static boolean hideBackdrop;

    public static final int pixelScale = 32768 / (4 + menuSheetIds.length + 6);

    public static int fadeState = 0;

    public static boolean levelStarted;

    static int loadPhase;

    static Actor focusActor;

    static boolean cameraEnabled = true;

    static int targetOffsetX;

    static int targetOffsetY;

    static int targetOffsetX2;

    static int targetOffsetY2;

    public static int flashFrames;

    static int sheetIndex;

    static int lastLives;

    static boolean hudMoved;

    static boolean hudDirty = true;

    static int lastScoreTick = 1;

    static int lastCursor;

    public static boolean showAgain;

    public static int bannerFrame = 20;

    public static int bannerWidth = 0;

    public static Image bannerImage;

    static byte[] sceneBytes;

    static int[] sceneOffsets;

    static int sceneCount;

    static int staticCount;

    static int dynamicCount;

    static int drawCountEstimate;

    static int playerCount;

    public static Actor rideActor;

    public static byte[][] tileRows;

    public static int textureCount;

    private static boolean[] switchFlags;

    static Actor cameraLeader;

    static short[] spawnTable = new short[120];

    public static int spawnCount = 0;

    public static int spawnCountSaved = 0;

    public static short[] pickupTable = new short[180];

    public static int pickupCount = 0;

    public static int pickupCountSaved = 0;

    static short[] swapBuffer = new short[6];

    static String[] localeCodes = { "EN", "FR", "IT", "DE", "ES", "PT" };

    public static int languageIndex;

    public static int[] indexMap;

    public static final int[] cageHitbox = { -5, -30, 5, 20 };

    public static final int[] popHitbox = { -5, -30, 5, 30 };

    public static final int[] hitboxB = { -8, -30, 8, 80 };

    public static byte[] tileData;

    public static int mapWidth;

    public static int mapHeight;

    public static int pixelWidth;

    public static int pixelHeight;

    static short[] wordOffsets;

    static byte[] wordBytes;

    static short[] stringOffsets;

    static byte[] stringBytes;

    static int chunkCount;

    private static int lastCamTileX;

    private static int lastCamTileY;

    private static int lastCamX2;

    private static int lastCamY2;

    public static boolean redrawTiles;

    public static int scrollOffset;

    public static Image tilesImage;

    public static Image tilesImageB;

    public static int tilesPerRow;

    private static Image offscreenImage;

    private static Graphics offscreenGraphics;

    private static int scrollPhase;

    public static boolean wrapNeeded;

    public static int blocksTotal;

    public static int blocksHit;

    public static int totalScore;

    public static int roundScore;

    public static int bonusPoints;

    public static int comboCount;

    public static int perfectBonus;

    public static int extraScore;

    static byte[] chunkBytes;

    static int chunkLength;

    static DataInputStream dataStream;

    public static int cheatCode;

    public static boolean debugOverlay;

    public static boolean cheatUnlock;

    public static byte[] menuBytes;

    public static int gameOver;

    public static int screenId;

    public static int selectedItem;

    public static int linkIndex;

    static Image splashImage1;

    static Image splashImage2;

    static Image splashImage3;

    public static boolean needsRedraw;

    static int panelTop = 56;

    static int panelShift = -3;

    static int panelBase = -48;

    static int panelHeight = 480;

    static int frameTicks;

    static int sliderStep;

    static boolean slideIn;

    static int scrollRow;

    static boolean pendingScreen;

    public static Image[] igpImages = new Image[5];

    public static Image gameImage;

    static String[] urlKeys = { "URL-ASP2", "URL-BRAR", "URL-MDPL",
            "URL-ACTION", "URL-OPERATOR" };

    public static boolean hasUrl = false;

    public static boolean tutorialSeen = false;

    public static int percent;

    public static int rank;

    public static final int[] levelThresholds = { -1, 29, 49, 69, 89 };

    public static final int timerLimit = (133 + lineHeight - 33) * 3
            / lineHeight;

    private static char[] nameBuffer = new char[6];

    private static char[] nameDisplay = new char[6];

    private static int nameCursor;

    public static int lastKeyCode;

    private static long lastKeyTime = 0L;

    public static int lastLetterKey = -1;

    private static boolean letterPending = false;

    private static final char[] letterCycle = new char[] { 'A', 'D', 'G', 'J',
            'M', 'P', 'T', 'W', '[' };

    static boolean menuActive = true;

    static int prevSelected;

    private static final byte[] letterMap = new byte[] { 89, 67, 68, 0, 69, 70,
            0, 0, 71, 72, 73, 74, 0, 76, 75, 77, 0, 0, 78, 79, 80, 81, 82, 83,
            0, 0, 84, 85, 86, 87, 0, 0, 88, 67, 68, 0, 69, 70, 0, 0, 71, 72,
            73, 74, 0, 76, 75, 77, 0, 0, 78, 79, 80, 81, 82, 83, 0, 0, 84, 85,
            86, 87, 0, 0, 88 };

    public static int pendingTrack = -1;

    public static boolean midiPaused;

    public static int difficulty;

    static byte[] saveData = new byte[124];

    private static int currentTrack = -1;

    public static boolean warningMusic;

    private static Player midiPlayer = null;

    private static byte[][] soundBytes = new byte[5][];

    private static ByteArrayInputStream[] soundStreams = new ByteArrayInputStream[5];

    public GameCanvas(GloftAS44 app) {
        backBuffer = Image.createImage(128, 176);
        backGraphics = backBuffer.getGraphics();
        midlet = app;
        running = true;
        display = Display.getDisplay(midlet);
        display.setCurrent(this);
        setFullScreenMode(true);
        Thread gameThread = new Thread(this);
        gameThread.setPriority(1);
        gameThread.start();
    }

    public final void run() {
        if (running) {
            // keep a phone's pace: one frame every frameDelay ms
            try {
                Thread.sleep(Math.max(0, frameTime + frameDelay
                        - System.currentTimeMillis()));
            } catch (InterruptedException e) {
            }
            frameTime = System.currentTimeMillis();
            repaint();
            frameCounter++;
            return;
        }
        midlet.destroyApp(true);
        midlet = null;
    }

    protected final void paint(Graphics gameGraphics) {
        if (midiPaused)
            return;
        screenGraphics = backGraphics;
        updateScreen();
        latchKeys();
        gameGraphics.setClip(0, 0, 132, 176);
        gameGraphics.setColor(0);
        gameGraphics.fillRect(0, 0, 132, 176);
        drawImageAt(gameGraphics, backBuffer, 2, 0);
        display.callSerially(this);
    }

    private static void drawImageAt(Graphics gameGraphics, Image gameImage,
            int drawX, int drawY) {
        gameGraphics.drawImage(gameImage, drawX, drawY, 20);
    }

    private static void updateScreen() {
        switch (screenState) {
            case 0:
                if (splashImage == null) {
                    try {
                        splashImage = Image.createImage("/gameloft.png");
                    } catch (Exception gfxException) {
                    }
                } else {
                    fillRectColor(0, 0, 128, 176, 0);
                    screenGraphics.drawImage(splashImage,
                            128 - splashImage.getWidth() >> 1,
                            176 - splashImage.getHeight() >> 1, 20);
                    screenGraphics.setColor(9803157);
                    drawLine(0, 163, frameTicks * pixelScale >> 8, 163);
                    if (frameTicks == 2) {
                        saveRecord(false);
                        loadStrings(saveData[123]);
                    } else if (frameTicks == 3) {
                        ImageBank.reset();
                        ImageBank.open("/res1.bin");
                    } else if (frameTicks >= 4
                            && frameTicks < 4 + menuSheetIds.length) {
                        spriteSheets[menuSheetIds[frameTicks - 4]] = new ImageBank(
                                sheetTypes[menuSheetIds[frameTicks - 4]], null);
                        if (menuSheetIds[frameTicks - 4] == 11)
                            dummyActor.type = menuSheetIds[frameTicks - 4];
                    } else if (frameTicks == 4 + menuSheetIds.length) {
                        ImageBank.close();
                    } else if (frameTicks == 4 + menuSheetIds.length + 1) {
                        loadSpriteData();
                    } else if (frameTicks == 4 + menuSheetIds.length + 2) {
                        loadAttackTable();
                    } else if (frameTicks == 4 + menuSheetIds.length + 3) {
                        loadSounds();
                    } else if (frameTicks == 4 + menuSheetIds.length + 4) {
                        loadMenuData();
                    } else if (frameTicks != 4 + menuSheetIds.length + 5
                            && frameTicks >= 4 + menuSheetIds.length + 6) {
                        menuStep = 0;
                        changeScreen(19, 0, false);
                        splashImage = null;
                        frameTicks = 0;
                    }
                }
                frameTicks++;
                return;

            case 3:
                drawSplash();
                return;

            case 4:
                if (frameCounter % 10 != 0 && menuStep != 10)
                    return;
                fillRectColor(0, 0, 128, 176, 0);
                if (splashImage2 != null) {
                    splashImage2 = null;
                    splashImage3 = null;
                }
                if (menuStep < 10) {
                    drawImageAt(screenGraphics, splashImage1, 0, 0);
                    drawText(strings[24 + levelIndex], 0, 5, 128, 512, 15, 0);
                    drawText(strings[32 + levelIndex], 0, 54, 128, 512, 15, 0);
                    drawProgressBar(loadPhase);
                }
                drawSoftkeys(10, 10);
                if (menuStep == 0) {
                    resetScore(false);
                    if (gameOver == 1) {
                        lives = 2;
                        Actor.weaponLevel = 0;
                    }
                    musicOn = getSaveByte(48, 5) == 1;
                    saveState();
                    loadPhase = 0;
                } else if (menuStep == 1) {
                    loadCollision();
                    cursorSlotA = 0;
                } else if (menuStep == 2) {
                    ImageBank.reset();
                    loadPhase = 1;
                } else if (menuStep == 3) {
                    ImageBank.open("/res3.bin");
                    tilesImage = ImageBank.loadImage(levelArtPairs[levelIndex][0],
                            getBonusOffset(levelArtPairs[levelIndex][0]));
                    if (levelArtPairs[levelIndex][0] != levelArtPairs[levelIndex][1])
                        tilesImageB = ImageBank.loadImage(
                                levelArtPairs[levelIndex][1],
                                getBonusOffset(levelArtPairs[levelIndex][1]));
                    else
                        tilesImageB = tilesImage;
                    tilesPerRow = tilesImage.getWidth() / 8;
                    tilesImageB.getWidth();
                    redrawTiles = true;
                    loadPhase = 2;
                } else if (menuStep == 4) {
                    loadNextSheet();
                    menuStep--;
                    if (menuStep == 4)
                        loadPhase = 7;
                    else if (loadPhase < 2 + sheetIndex * 5
                            / levelSheetIds[levelIndex].length)
                        loadPhase = 2 + sheetIndex * 5
                                / levelSheetIds[levelIndex].length;
                } else if (menuStep == 5) {
                    ImageBank.close();
                    loadPhase = 8;
                } else if (menuStep == 6) {
                    loadLevel(levelIndex);
                    loadPhase = 9;
                } else if (menuStep == 7) {
                    buildIndexMaps();
                    loadPhase = 10;
                } else if (menuStep == 8) {
                    offscreenImage = Image.createImage(136, 160);
                    offscreenGraphics = offscreenImage.getGraphics();
                    loadPhase = 11;
                } else if (menuStep == 9) {
                    startLevel();
                    loadPhase = 11;
                    pendingRelease = 0;
                    pendingPress = 0;
                    releasedKeys = 0;
                    pressedKeys = 0;
                    heldKeys = 0;
                } else if (menuStep == 10) {
                    fillRectColor(0, 0, 128, 176, 0);
                    drawBoxedText(strings[0], 88, false, 15, 0);
                    if (isKeyPressed(8192)) {
                        screenState = 5;
                        levelStarted = false;
                        heldKeys = 0;
                        pressedKeys = 0;
                        menuStep = 0;
                        loadPhase = 0;
                        fadeState = 0;
                        return;
                    }
                    break;
                }
                menuStep++;
                return;

            case 5: {
                if (!player.removed && warningMusic)
                    playMusic(4);
                int visible = visibleEnd;
                layerCounts = new int[layerLists.length];
                layerLists[player.layer][layerCounts[player.layer]++] = playerSlot;
                for (int k = dynamicEnd; k < actorCount; k++) {
                    if (actors[k] != null && !actors[k].removed) {
                        if (!isVisible(actors[k]) && !actors[k].alwaysActive) {
                            if (actors[k].wasSeen && actors[k].type != 18)
                                actors[k].removed = true;
                        } else {
                            drawOrder[visible++] = k;
                            if (rideActor == null || !Actor.moveFlags[0]
                                    && !Actor.fireFlags[0])
                                actors[k].update(false);
                            int layerIndex = actors[k].layer;
                            layerLists[layerIndex][layerCounts[layerIndex]++] = k;
                        }
                    }
                }

                // activate the pickups that the camera has scrolled past
                while (pickupCount < pickupCountSaved
                        && pickupTable[pickupCount * 6 + 0] << 8 > cameraY) {
                    if ((pickupTable[pickupCount * 6 + 5] & 1 << difficulty) != 0) {
                        for (int link = 0; link < 4; link++) {
                            if (pickupTable[pickupCount * 6 + 1 + link] != -1) {
                                activateActor((byte) (pickupTable[pickupCount
                                        * 6 + 1 + link] & 0xff));
                            }
                        }
                    }
                    pickupCount++;
                }

                int kept = 0;
                for (int k = 0; k < updateCount; k++) {
                    if (!actors[updateList[k]].removed) {
                        if (!isVisible(actors[updateList[k]])
                                && actors[updateList[k]].wasSeen
                                && !actors[updateList[k]].alwaysActive) {
                            actors[updateList[k]].removed = true;
                        } else {
                            updateList[kept++] = updateList[k];
                            drawOrder[visible++] = updateList[k];
                            int layerIndex;
                            if ((layerIndex = actors[updateList[k]].layer) != -1)
                                layerLists[layerIndex][layerCounts[layerIndex]++] = updateList[k];
                        }
                    }
                }

                updateCount = kept;
                drawCount = visible;
                for (int k = freeSlotStart; k < actors.length; k++) {
                    if (actors[k] != null
                            && ((actors[k].spawnFlags & 0xff0000) == 0 || actors[k].removed)
                            && ((actors[k].spawnFlags & 0xff0000) != 0
                                    || actors[k].removed || !isVisible(actors[k])
                                    && !actors[k].alwaysActive)) {
                        Actor swapped = actors[k];
                        actors[k] = actors[freeSlotStart];
                        actors[freeSlotStart] = swapped;
                        actors[k].slot = k;
                        actors[freeSlotStart].slot = freeSlotStart;
                        freeSlotStart++;
                    }
                }

                for (int k = freeSlotStart; k < actors.length; k++) {
                    drawOrder[visible++] = k;
                    int layerIndex = actors[k].layer;
                    layerLists[layerIndex][layerCounts[layerIndex]++] = k;
                }

                drawEnd = visible;
                if (rideActor == null) {
                    for (int k = staticStart; k < visible; k++) {
                        actors[drawOrder[k]].step();
                    }
                } else {
                    cameraLeader.updateScroll();
                    actors[cursorSlotA].step();
                    actors[cursorSlotB].step();
                    Actor.updateRide();
                    if (Actor.rideFinished) {
                        rideActor = null;
                        Actor.endRide();
                        hudDirty = true;
                    }
                }
                drawWorld(true);
                if (levelIndex != 7) {
                    if ((lives > 0 || player.health > 0) && isKeyPressed(1048576)) {
                        pendingTrack = getMusicState();
                        playMusic(-1);
                        changeScreen(0, 0, false);
                    }
                } else {
                    fillRectColor(0, 164, 10, 12, 5457729);
                    fillRectColor(109, 164, 19, 12, 5457729);
                    drawSoftkeys(7, 5);
                    if (isKeyPressed(1048576)) {
                        if (bannerFrame - 20 < 3) {
                            bannerFrame++;
                            buildHudBanner();
                        } else {
                            resetLevel(true);
                            levelIndex = 0;
                            playMusic(-1);
                            changeScreen(68, 0, false);
                        }
                    } else if (isKeyPressed(2097152)) {
                        resetLevel(true);
                        playMusic(-1);
                        levelIndex = 0;
                        changeScreen(68, 0, false);
                    }
                }
                if (!levelStarted && screenState != 4) {
                    levelStarted = true;
                    playMusic(3);
                    return;
                }
                break;
            }

            case 6:
                drawWorld(false);
                setClipRect(screenGraphics, 0, 0, 128, 176);
                ImageBank.invalidate(0, 0, 128, 176);
                drawImageAt(screenGraphics, splashImage1, 0, 0);
                drawBoxedText(strings[3] + " : " + totalScore, 60, false, 15, 0);
                if (frameTicks++ % 10 > 3)
                    drawBoxedText(strings[1], 86, true, 15, 0);
                drawSoftkeys(10, 10);
                if (isKeyPressed(8192)) {
                    changeScreen(44, 0, false);
                    return;
                }
                break;

            case 14:
                drawWorld(false);
                setClipRect(screenGraphics, 0, 0, 128, 176);
                ImageBank.invalidate(0, 0, 128, 176);
                if (frameCounter == frameTicks + 2)
                    playMusic(2);
                fillRectColor(0, 0, 128, 13, 0);
                drawBoxedText(strings[126] + " " + (levelIndex + 1) + " "
                        + strings[127], 88, false, 15, 0);
                if (frameCounter - frameTicks > 50) {
                    playMusic(-1);
                    changeScreen(7, 0, false);
                }
                drawSoftkeys(10, 10);
                break;

            default:
                break;
        }
    }

    private static void addScore(int actorType, int amount) {
        switch (actorType) {
            case 6:
            case 8:
            case 10:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 19:
            case 21:
            case 25:
            case 27:
                blocksTotal += amount;
                break;
            default:
                break;
        }
        if (actorType == 10) {
            blocksTotal += amount;
            return;
        }
        if (actorType == 27)
            blocksTotal += amount * 2;
    }

    private static void drawProgressBar(int step) {
        if (step >= 12)
            step = 12;
        setClipRect(screenGraphics, 0, 142, 128, 12);
        drawText(strings[5], 2, 142, 128, 256, 15, 0);
        fillRectColor(0, 152, 128, 12, 7562071);
        for (int d = 0; d < 12; d++) {
            spriteSheets[11].drawFrame(screenGraphics, d <= step ? 13 : 14,
                    6 + d * 10, 155, 0, 0, 0);
        }
        setClipRect(screenGraphics, 0, 0, 128, 176);
        screenGraphics.setColor(16777215);
        screenGraphics.drawRect(-2, 152, 130, 12);
    }

    private static void drawWorld(boolean animate) {
        setClipRect(screenGraphics, 0, 13, 128, 151);
        drawTiles(cameraX >> 8, cameraY >> 8);
        ImageBank.invalidate(0, 13, 128, 151);
        setClipRect(screenGraphics, 0, 13, 128, 151);
        for (int d = 0; d < layerLists.length; d++) {
            for (int j = 0; j < layerCounts[d]; j++) {
                actors[layerLists[d][j]].draw(screenGraphics, animate);
            }
        }
        if (shakeTicks >= 0 && shakeTicks-- % 2 == 0 && animate) {
            fillRectColor(0, 13, 128, 151, 16777215);
            if (shakeTicks < 0)
                hudDirty = true;
        }
        if (hintTicks > 0 && focusActor != null && !focusActor.removed
                && cameraEnabled) {
            flashTicks = 0;
            if (animate)
                hintTicks--;
            lineAx1 = focusActor.screenX + targetOffsetX;
            lineAy1 = focusActor.screenY + targetOffsetY;
            lineBx1 = focusActor.screenX + targetOffsetX2;
            lineBy1 = focusActor.screenY + targetOffsetY2;
            setClipRect(screenGraphics, 0, 13, 128, 151);
            screenGraphics.setColor(focusActor.type == 27 ? 16017699 : 12910591);
            drawLine((lineAx1 >> 8) + 0, (lineAy1 >> 8) + 13, (lineAx2 >> 8)
                    + 0, (lineAy2 >> 8) + 13);
            drawLine((lineBx1 >> 8) + 0, (lineBy1 >> 8) + 13, (lineBx2 >> 8)
                    + 0, (lineBy2 >> 8) + 13);
            screenGraphics.setColor(focusActor.type == 27 ? 15137045 : 40191);
            drawLine((lineAx1 >> 8) - 1 + 0, (lineAy1 >> 8) + 13,
                    (lineAx2 >> 8) - 1 + 0, (lineAy2 >> 8) + 13);
            drawLine((lineAx1 >> 8) + 1 + 0, (lineAy1 >> 8) + 13,
                    (lineAx2 >> 8) + 1 + 0, (lineAy2 >> 8) + 13);
            drawLine((lineBx1 >> 8) - 1 + 0, (lineBy1 >> 8) + 13,
                    (lineBx2 >> 8) - 1 + 0, (lineBy2 >> 8) + 13);
            drawLine((lineBx1 >> 8) + 1 + 0, (lineBy1 >> 8) + 13,
                    (lineBx2 >> 8) + 1 + 0, (lineBy2 >> 8) + 13);
        }
        if (flashTicks > 0 && animate) {
            flashTicks--;
            spriteSheets[22].drawAnimFrame(screenGraphics, 20, flashTicks % 2,
                    (Actor.flashX >> 8) + 0, (Actor.flashY >> 8) + 13, 0, 0, 0);
        }
        if (bannerX != -49)
            spriteSheets[20].drawFrame(screenGraphics, 20 + frameCounter % 3,
                    (bannerX >> 8) + 0, (bannerY >> 8) + 13, 0, 0, 0);
        if (rideActor != null)
            fillRectColor(0, 0, 128, 13, 0);
        if ((screenState == 5 || screenState == 6) && lives <= 0
                && player.health <= 0)
            fillRectColor(0, 0, 128, 13, 0);
        if (flashFrames-- > 0) {
            screenGraphics.setColor((flashFrames & 2) == 2 ? 16711680
                    : 16777215);
            setClipRect(screenGraphics, 0, 13, 128, 151);
            screenGraphics.drawRect(0, 13, 127, 150);
        }
        if (fadeState == 1) {
            screenGraphics.setClip(0, 0, 128, 176);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 138, 128, 13);
            drawText(strings[5], 2, 142, 128, 256, 15, 0);
            fadeState = -1;
            hudDirty = true;
        }
        drawHud();
    }

    private static void resetLevel(boolean gfxInit) {
        flashFrames = 0;
        drawOrder = null;
        actors = null;
        activeStart = 0;
        staticStart = 0;
        dynamicStart = 0;
        dynamicEnd = 0;
        actorCount = 0;
        drawCount = 0;
        drawEnd = 0;
        updateList = null;
        updateCount = 0;
        visibleEnd = 0;
        playerSlot = 0;
        freeSlotStart = 0;
        cursorSlotA = 0;
        cursorSlotB = 0;
        coreSlot = 0;
        partSlotA = 0;
        partSlotB = 0;
        shakeTicks = -1;
        bannerWidth = 0;
        bannerImage = null;
        if (gfxInit)
            unloadLevelSheets();
        menuStep = 0;
        tileData = null;
        offscreenImage = null;
        offscreenGraphics = null;
        tilesImage = null;
        tilesImageB = null;
        scrollPhase = 0;
        Actor.lastSpawned = null;
        Actor.lockedTarget = null;
        layerLists = (int[][]) null;
        player = null;
        indexMap = null;
        rideActor = null;
        tileRows = (byte[][]) null;
        textureCount = 0;
        switchFlags = null;
        cameraLeader = null;
        cageActor = null;
        bulletActor = null;
        focusActor = null;
        cameraEnabled = true;
        lastScoreTick = 0;
        frameCounter = 0;
        sceneBytes = null;
        sceneOffsets = null;
        Actor.comboTimer = 0;
        cheatUnlock = false;
        warningMusic = false;
    }

    private static void unloadMenuSheets() {
        sheetIndex = 0;
        while (sheetIndex < menuSheetIds.length) {
            if (spriteSheets[menuSheetIds[sheetIndex]] != null) {
                spriteSheets[menuSheetIds[sheetIndex]] = null;
            }
            sheetIndex++;
        }
        sheetIndex = 0;
    }

    private static void loadNextSheet() {
        if (sheetIndex < levelSheetIds[levelIndex].length) {
            if (sheetIndex == 0)
                ImageBank.open("/res2.bin");
            if (spriteSheets[levelSheetIds[levelIndex][sheetIndex]] == null) {
                spriteSheets[levelSheetIds[levelIndex][sheetIndex]] = new ImageBank(
                        sheetTypes[levelSheetIds[levelIndex][sheetIndex]],
                        getSheetPalettes(levelSheetIds[levelIndex][sheetIndex]));
            }
            sheetIndex++;
        } else {
            sheetIndex = 0;
            menuStep++;
        }
    }

    private static void unloadLevelSheets() {
        for (sheetIndex = 0; sheetIndex < levelSheetIds[levelIndex].length; sheetIndex++)
            if (spriteSheets[levelSheetIds[levelIndex][sheetIndex]] != null) {
                spriteSheets[levelSheetIds[levelIndex][sheetIndex]] = null;
            }
        sheetIndex = 0;
    }

    private static int[] getSheetPalettes(int sheetId) {
        if (sheetId == 14)
            if (levelIndex == 1)
                return new int[] { 0, 1 };
            else
                return new int[] { 2, 1 };
        if (sheetId == 6)
            if (levelIndex >= 4)
                return new int[] { 1 };
            else
                return new int[] { 0 };
        if (sheetId == 8)
            if (levelIndex == 4 || levelIndex == 5)
                return new int[] { 2, 1 };
            else
                return new int[] { 0, 1 };
        return null;
    }

    private static int getBonusOffset(int paletteIndex) {
        if (levelIndex == 4) {
            if (paletteIndex == 2)
                return 1;
        } else if (levelIndex == 6)
            return 1;
        return 0;
    }

    private static void drawHud() {
        int chargeSteps = 0;
        if (rideActor == null && screenState == 5) {
            if (screenState != 5 && screenState != 6 || lives > 0
                    || player.health > 0) {
                if (levelIndex == 7) {
                    drawBanner();
                } else {
                    setClipRect(screenGraphics, 0, 0, 128, 13);
                    ImageBank.invalidate(0, 0, 128, 13);
                    if (hudDirty) {
                        screenGraphics.setColor(7562071);
                        screenGraphics.fillRect(0, 0, 128, 13);
                        screenGraphics.setColor(16777215);
                        drawLine(0, 0, 128, 0);
                        drawLine(0, 12, 128, 12);
                        drawText(strings[3] + " : ", 0, 4, 70, 768, 15, 0);
                    }
                    if (hudDirty || showAgain) {
                        fillRectColor(72, 4, 46, 6, 7562071);
                        drawText(""
                                + (totalScore + comboCount
                                        * levelBalance[difficulty * 7 + 2] + bonusPoints),
                                75, 4, 28, 512, 15, 0);
                    }
                }
                if (Actor.charge - lastScoreTick >= 66 || Actor.charge == 202
                        || Actor.charge == 0) {
                    hudMoved = true;
                    chargeSteps = (Actor.charge - lastScoreTick) / 66;
                    lastScoreTick = Actor.charge;
                }
                if (lastLives != lives || hudDirty || hudMoved
                        || Actor.weaponLevel != lastCursor)
                    ImageBank.invalidate(0, 164, 128, 12);
                if (hudDirty)
                    spriteSheets[11].drawFrame(screenGraphics, 0, 0, 164, 0, 0, 0);
                if (hudDirty || lastLives != lives) {
                    for (int icon = 0; icon < (hudDirty && lastLives <= lives ? Math
                            .max(lastLives, lives) + 1 : 1)
                            && icon <= 2; icon++)
                        spriteSheets[11].drawFrame(screenGraphics,
                                lastLives > lives ? 11 : 8,
                                0 + (Math.max(lastLives, lives) - icon) * 7, 164,
                                0, 0, 0);
                    lastLives = lives;
                }
                if (hudDirty || hudMoved) {
                    if (Actor.charge == 0) {
                        setClipRect(screenGraphics, 56, 166, 38, 8);
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(56, 166, 38, 8);
                    } else if (Actor.charge >= 202) {
                        spriteSheets[11].drawFrame(screenGraphics, 31, 0, 164, 0, 0, 0);
                    } else {
                        int lastStep = Actor.charge / 66 - 1;
                        for (int step = 0; step < (hudDirty ? lastStep + 1 : chargeSteps); step++)
                            spriteSheets[11].drawFrame(screenGraphics, 2,
                                    0 + (lastStep - step) * 7, 164, 0, 0, 0);
                    }
                    hudMoved = false;
                }
                if (hudDirty || Actor.weaponLevel != lastCursor) {
                    spriteSheets[11].drawFrame(screenGraphics,
                            5 + Actor.weaponLevel, 0, 164, 0, 0, 0);
                    lastCursor = Actor.weaponLevel;
                }
                if (hudDirty)
                    hudDirty = false;
                return;
            }
            hudDirty = false;
            fillRectColor(0, 164, 128, 12, 0);
            return;
        }
        hudDirty = false;
        ImageBank.invalidate(0, 164, 128, 12);
        fillRectColor(0, 164, 128, 12, 0);
        if (rideActor != null && screenState == 5)
            spriteSheets[11].drawFrame(screenGraphics, 32, 0, 164, 0, 0, 0);
    }

    private static void drawBanner() {
        ImageBank.invalidate(0, 0, 128, 44);
        setClipRect(screenGraphics, 0, 0, 128, bannerWidth + 1);
        drawImageAt(screenGraphics, bannerImage, 0, 0);
    }

    private static void buildHudBanner() {
        if (bannerFrame == 20)
            bannerImage = Image.createImage(128, 44);
        Graphics g = bannerImage.getGraphics();
        Graphics saved = screenGraphics;
        screenGraphics = g;
        bannerWidth = drawCenteredText(strings[bannerFrame], 15, 0);
        screenGraphics = saved;
    }

    private static void startLevel() {
        if (levelIndex == 7) {
            bannerFrame = 20;
            bannerWidth = 0;
            buildHudBanner();
        }
        if (levelIndex == 2)
            Actor.underwater = true;
        else
            Actor.underwater = false;
        layerLists = new int[7][70];
        cameraLeader.worldX = spawnTable[spawnCount * 6 + 1] << 8;
        cameraLeader.worldY = spawnTable[spawnCount * 6 + 0] << 8;
        cameraX = cameraLeader.worldX - 16640;
        cameraY = cameraLeader.worldY - 19200;
        Actor.scrollSpeed = spawnTable[spawnCount * 6 + 2] << 8;
        cameraLeader.setTarget(spawnTable[(spawnCount + 1) * 6 + 1] << 8,
                spawnTable[(spawnCount + 1) * 6 + 0] << 8, Actor.scrollSpeed, true);
        int tile;
        if ((tile = (cameraY >> 11) * 8 % 160) < 0)
            tile += 160;
        scrollPhase = tile / 8;
        lastCamTileY = cameraY >> 11;
        lastCamY2 = lastCamTileY + 19;
        player.update(false);
        player.collidable = false;
        player.locked = true;
        updateList = new int[dynamicCount];
        updateCount = 0;
        hudDirty = true;
        lastLives = lives;
        scrollOffset = 0;
        wrapNeeded = false;
        heldKeys = 0;
        playMusic(-1);
        Actor.initLevel();
    }

    public static boolean isVisible(Actor a) {
        if (cameraY > a.worldY + (a.hitbox[3] << 8))
            return false;
        if (cameraY + 38656 < a.worldY + (a.hitbox[1] << 8))
            return false;
        if (cameraX > a.worldX + (a.hitbox[2] << 8))
            return false;
        if (cameraX + 32768 < a.worldX + (a.hitbox[0] << 8))
            return false;
        a.wasSeen = true;
        return true;
    }

    static void activateActor(int idx) {
        if (actors[idx].type == 4) {
            if (actors[idx].variant == 1) {
                rideActor = actors[idx];
                rideActor.startRide();
                player.setState(0);
                return;
            }
            if (actors[idx].variant == 4 && cageActor != null)
                cageActor.setAnim(actors[idx].params[0]);
            return;
        }
        updateList[updateCount++] = idx;
        actors[idx].worldX = cameraX + actors[idx].offsetX;
        actors[idx].worldY = cameraY + actors[idx].offsetY;
        actors[idx].update(false);
        if (actors[idx].chained) {
            Actor next;
            for (Actor parent = actors[idx]; parent.nextLinked != -1; parent = next) {
                next = actors[parent.nextLinked];
                updateList[updateCount++] = parent.nextLinked;
                next.worldX = parent.worldX
                        + (next.params[chainParamIndex[next.type] + 1] << 8);
                next.worldY = parent.worldY
                        + (next.params[chainParamIndex[next.type] + 2] << 8);
                next.update(false);
            }
        }
    }

    static void spawnParticle(int parentIdx, int spawnFlags) {
        freeSlotStart--;
        if ((spawnFlags & 0x7fff0000) != 0) {
            actors[freeSlotStart].type = 22;
            actors[freeSlotStart].layer = actors[parentIdx].layer;
        } else {
            actors[freeSlotStart].type = 7;
            actors[freeSlotStart].layer = cageActor == null ? 6 : 5;
            actors[freeSlotStart].animFrame = 0;
        }
        actors[freeSlotStart].removed = false;
        actors[freeSlotStart].owner = null;
        actors[freeSlotStart].collidable = true;
        actors[freeSlotStart].variant = -1;
        actors[freeSlotStart].hitbox = popHitbox;
        actors[freeSlotStart].health = 0;
        actors[freeSlotStart].hit = false;
        actors[freeSlotStart].flipped = false;
        actors[freeSlotStart].spawnFlags = spawnFlags;
        actors[freeSlotStart].alwaysActive = false;
        actors[freeSlotStart].setAnim(-1);
        actors[freeSlotStart].targetIndex = -1;
        actors[freeSlotStart].timer = 0;
        actors[freeSlotStart].animFrame = 0;
        Actor.lastSpawned = actors[freeSlotStart];
    }

    // sorts fixed-size records in descending order of their first value
    private static void quickSortRecords(short[] arr, int recordSize, int lo,
            int hi) {
        if (lo >= hi)
            return;
        int i = lo - 1;
        int j = hi;
        short key = arr[hi * recordSize];
        for (;;) {
            while (arr[++i * recordSize] > key)
                ;

            do
                j--;
            while (arr[j * recordSize] < key && i < j);

            if (i >= j) {
                System.arraycopy(arr, i * recordSize, swapBuffer, 0,
                        recordSize);
                System.arraycopy(arr, hi * recordSize, arr, i * recordSize,
                        recordSize);
                System.arraycopy(swapBuffer, 0, arr, hi * recordSize, recordSize);
                if (lo + 1 >= hi)
                    return;
                if (lo < i - 1)
                    quickSortRecords(arr, recordSize, lo, i - 1);
                if (i + 1 < hi)
                    quickSortRecords(arr, recordSize, i + 1, hi);
                return;
            }
            System.arraycopy(arr, i * recordSize, swapBuffer, 0,
                    recordSize);
            System.arraycopy(arr, j * recordSize, arr, i * recordSize,
                    recordSize);
            System.arraycopy(swapBuffer, 0, arr, j * recordSize, recordSize);
        }
    }

    private static void loadLevel(int levelId) {
        try {
            loadChunk("/scene.bin", levelId);
            sceneBytes = new byte[chunkLength];
            dataStream.readFully(sceneBytes);
            dataStream.skip(readU16(chunkBytes, 14)
                    - readU16(chunkBytes, levelIndex * 2));
            textureCount = dataStream.readShort();
            switchFlags = new boolean[textureCount];
            actors = null;
            staticCount = 0;
            dynamicCount = 0;
            drawCountEstimate = 0;
            playerCount = 0;
            sceneCount = readU16(sceneBytes, 0);
            actors = new Actor[sceneCount + 80 + 36];
            sceneOffsets = new int[sceneCount];
            int extra = 0;
            spawnCount = 0;
            pickupCount = 0;
            blocksTotal = 0;
            int offset = 2;
            Actor lastActor = null;
            for (int i = 0; i < sceneCount; i++) {
                sceneOffsets[i] = offset;
                byte type;
                if ((type = sceneBytes[sceneOffsets[i] + 1]) == 1) {
                    spawnTable[spawnCount * 6 + 0] = (short) readU16(
                            sceneBytes, sceneOffsets[i] + 6);
                    spawnTable[spawnCount * 6 + 1] = (short) readU16(
                            sceneBytes, sceneOffsets[i] + 4);
                    spawnTable[spawnCount * 6 + 2] = sceneBytes[sceneOffsets[i] + 12 + 1];
                    spawnTable[spawnCount * 6 + 3] = sceneBytes[sceneOffsets[i] + 12 + 2];
                    spawnTable[spawnCount * 6 + 4] = sceneBytes[sceneOffsets[i] + 12 + 3];
                    spawnTable[spawnCount * 6 + 5] = sceneBytes[sceneOffsets[i] + 12 + 7];
                    spawnCount++;
                } else if (type == 2) {
                    pickupTable[pickupCount * 6 + 0] = (short) readU16(
                            sceneBytes, sceneOffsets[i] + 6);
                    pickupTable[pickupCount * 6 + 1] = sceneBytes[sceneOffsets[i] + 12 + 0];
                    pickupTable[pickupCount * 6 + 2] = sceneBytes[sceneOffsets[i] + 12 + 1];
                    pickupTable[pickupCount * 6 + 3] = sceneBytes[sceneOffsets[i] + 12 + 2];
                    pickupTable[pickupCount * 6 + 4] = sceneBytes[sceneOffsets[i] + 12 + 3];
                    pickupTable[pickupCount * 6 + 5] = sceneBytes[sceneOffsets[i] + 12 + 4];
                    pickupCount++;
                } else {
                    Actor created = new Actor();
                    actors[i] = created;
                    lastActor = created;
                    created.load(i);
                }
                if (lastActor != null && !lastActor.passive) {
                    addScore(type, 1);
                    if (type == 14 && lastActor.variant == 0)
                        addScore(type, 1);
                }
                switch (type) {
                    case 0:
                        cameraLeader = lastActor;
                    case 3:
                        playerCount++;
                        break;

                    case 1:
                        staticCount++;
                        break;

                    case 18:
                        for (int p = 3; p < lastActor.params.length; p++)
                            if (lastActor.params[p] != -1)
                                addScore(17, 1);
                    case 2:
                    case 13:
                    case 16:
                    case 17:
                    case 24:
                    case 26:
                    case 27:
                        drawCountEstimate++;
                        break;

                    case 4:
                        dynamicCount++;
                        if (lastActor.variant == 1 && switchFlags != null)
                            switchFlags[lastActor.params[3]] = true;
                        break;

                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 19:
                    case 21:
                    case 22:
                    case 23:
                    case 25:
                        if (actors[i].alwaysActive) {
                            playerCount++;
                            break;
                        }
                        if (actors[i].chained && actors[i].params[chainParamIndex[type]] > 0) {
                            byte chainLength = (byte) Math.max(
                                    actors[i].params[chainParamIndex[type]]
                                            + chainLengthDeltas[difficulty], 1);
                            if (lastActor != null && !lastActor.passive)
                                addScore(type, chainLength);
                            actors[i].params[chainParamIndex[type]] = chainLength;
                            if (actors[i].passive)
                                dynamicCount += actors[i].params[chainParamIndex[type]] + 1;
                            else
                                drawCountEstimate += actors[i].params[chainParamIndex[type]] + 1;
                            Actor lastConvoy = actors[i];
                            for (int p = 0; p < actors[i].params[chainParamIndex[type]]; p++) {
                                actors[sceneCount + extra] = lastConvoy.copy();
                                lastConvoy.nextLinked = sceneCount + extra;
                                lastConvoy = actors[sceneCount + extra];
                                extra++;
                            }
                            break;
                        }
                        if (actors[i].passive) {
                            dynamicCount++;
                            break;
                        }
                        drawCountEstimate++;
                        break;

                    case 12:
                    case 20:
                        dynamicCount++;
                        break;

                    case 14:
                        if (actors[i].passive) {
                            dynamicCount++;
                            break;
                        }
                        drawCountEstimate++;
                        break;

                    default:
                        break;
                }
                offset += 1 + sceneBytes[offset];
            }

            for (int k = 0; k < pickupCount; k++)
                if ((pickupTable[k * 6 + 5] & 1 << difficulty) != 0)
                    for (int p = 0; p < 4; p++)
                        if (pickupTable[k * 6 + 1 + p] != -1) {
                            Actor linked;
                            addScore((linked = actors[pickupTable[k * 6 + 1 + p] & 0xff]).type, 1);
                            if (linked.chained
                                    && linked.params[chainParamIndex[linked.type]] > 0) {
                                byte chainLength = (byte) Math.max(
                                        linked.params[chainParamIndex[linked.type]], 1);
                                addScore(linked.type, chainLength);
                            }
                        }
            sceneCount += extra;
            drawOrder = new int[sceneCount + 36];
            freeSlotStart = sceneCount + 36;
            sceneBytes = null;
            sceneOffsets = null;
            tileRows = new byte[textureCount][];
            for (int k = 0; k < textureCount; k++) {
                short rowLength = dataStream.readShort();
                if (switchFlags[k]) {
                    tileRows[k] = new byte[rowLength];
                    dataStream.read(tileRows[k], 0, rowLength);
                } else {
                    dataStream.skip(rowLength);
                }
            }
            switchFlags = null;
            closeStream();
            quickSortRecords(spawnTable, 6, 0, spawnCount - 1);
            quickSortRecords(pickupTable, 6, 0, pickupCount - 1);
            spawnCountSaved = spawnCount;
            pickupCountSaved = pickupCount;
            spawnCount = 0;
            pickupCount = 0;
        } catch (Exception exception) {
            return;
        }
    }

    private static int detectLocale() {
        byte localeIdx = 0;
        String locale;
        if ((locale = System.getProperty("microedition.locale")) != null
                && locale.length() >= 2) {
            locale = locale.substring(0, 2).toUpperCase();
            for (byte k = 0; k < localeCodes.length; k++)
                if (locale.equals(localeCodes[k]))
                    return k;

            return localeIdx;
        }
        return localeIdx;
    }

    private static void loadStrings(int lang) {
        try {
            dataStream = new DataInputStream(
                    midlet.getClass().getResourceAsStream("/string.bin"));
            languageIndex = 0;
            boolean secretLang = false;
            if (lang < 0 || lang >= 6) {
                if (lang == -2) {
                    secretLang = true;
                    lang = 0;
                } else {
                    lang = GameCanvas.detectLocale();
                }
            }
            languageIndex = lang;
            dataStream.skip((lang + 1) * 4);
            byte[] offsetBytes = new byte[4];
            dataStream.read(offsetBytes);
            int tableOffset = readLittleInt32(offsetBytes, 0);
            dataStream.skip(tableOffset + (7 - lang - 1) * 4);
            int count;
            strings = new String[count = dataStream.readUnsignedShort()];
            for (int i = 0; i < count; i++) {
                strings[i] = dataStream.readUTF();
            }
            dataStream.close();
            dataStream = null;
            if (!secretLang && saveData[123] != lang) {
                saveData[123] = (byte) lang;
                saveRecord(true);
            }
            String version;
            if ((version = midlet.getAppProperty("MIDlet-Version")) != null) {
                // replace the "x.x" placeholder with the version digits
                char[] versionChars = strings[52].toCharArray();
                for (int i = 0; i < versionChars.length; i++) {
                    if (versionChars[i] == 'x' && versionChars[i + 1] == '.'
                            && versionChars[i + 2] == 'x') {
                        versionChars[i] = version.charAt(0);
                        versionChars[i + 2] = version.charAt(2);
                        versionChars[i + 4] = version.charAt(4);
                        strings[52] = String.valueOf(versionChars);
                        return;
                    }
                }
            }
        } catch (Exception dataException) {
        }
    }

    private static void buildIndexMaps() {
        indexMap = new int[sceneCount];
        Actor[] temp = new Actor[sceneCount + 36];
        int i = 0;
        int slotA = 0;
        int slotB = 0;
        int slotC = 0;
        activeStart = 0;
        staticStart = staticCount;
        dynamicStart = staticCount + playerCount;
        visibleEnd = dynamicStart;
        dynamicEnd = dynamicCount + staticCount + playerCount;
        actorCount = drawCountEstimate + dynamicCount + staticCount
                + playerCount;
        int k;
        for (k = 0; k < sceneCount; k++) {
            if (actors[k] == null)
                continue;
            int actorType;
            switch (actorType = actors[k].type) {
                case 0:
                    i = staticStart + 0;
                    break;

                case 1:
                    i = activeStart + slotC++;
                    break;

                case 26:
                    cageActor = actors[k];
                case 2:
                case 13:
                case 16:
                case 17:
                case 18:
                case 24:
                    i = dynamicEnd + slotB++;
                    break;

                case 3:
                    i = staticStart + 1;
                    break;

                case 4:
                case 12:
                case 20:
                    i = dynamicStart + slotA++;
                    break;

                case 5:
                    if (actors[k].alwaysActive) {
                        player = actors[k];
                        playerSlot = i = staticStart + 2;
                        break;
                    }
                    if (actors[k].passive) {
                        i = dynamicStart + slotA++;
                        break;
                    }
                    i = dynamicEnd + slotB++;
                    break;

                case 6:
                case 8:
                case 9:
                case 10:
                case 19:
                case 21:
                case 23:
                case 25:
                case 27:
                    if (actors[k].alwaysActive) {
                        if (actorType == 9) {
                            if (cursorSlotA == 0) {
                                cursorSlotA = i = staticStart + 4;
                                break;
                            }
                            cursorSlotB = i = staticStart + 5;
                        }
                        break;
                    }
                    if (actors[k].passive) {
                        i = dynamicStart + slotA++;
                        break;
                    }
                    i = dynamicEnd + slotB++;
                    break;

                case 7:
                case 22:
                    if (actors[k].alwaysActive) {
                        if (actorType == 7)
                            actors[k].owner = player;
                        i = staticStart + 3;
                        actors[k].layer = -1;
                        break;
                    }
                    if (actors[k].passive)
                        i = dynamicStart + slotA++;
                    else
                        i = dynamicEnd + slotB++;
                    actors[k].layer = 6;
                    break;

                case 14:
                    if (actors[k].passive)
                        i = dynamicStart + slotA++;
                    else
                        i = dynamicEnd + slotB++;
                    if (actors[k].variant == 0)
                        coreSlot = i;
                    else if (actors[k].variant == 2) {
                        partSlotA = i;
                        actors[k].health = 100;
                    } else if (actors[k].variant == 4) {
                        partSlotB = i;
                        actors[k].health = 100;
                    }
                    break;

                default:
                    break;
            }
            indexMap[k] = i;
            temp[i] = actors[k];
            actors[k].slot = i;
        }
        for (k = 0; k < sceneCount; k++) {
            if (actors[k] == null)
                continue;
            if (actors[k].type == 3) {
                if (actors[k].params[1] != -1)
                    actors[k].params[1] = (byte) indexMap[actors[k].params[1] & 0xff];
                if (actors[k].params[2] != -1)
                    actors[k].params[2] = (byte) indexMap[actors[k].params[2] & 0xff];
            } else if (actors[k].type == 10) {
                if (actors[k].nextLinked != -1)
                    actors[actors[k].nextLinked].owner = actors[k];
            } else if (actors[k].type == 14) {
                if (actors[k].params[1] != -1)
                    actors[k].params[1] = (byte) indexMap[actors[k].params[1] & 0xff];
                if (actors[k].params[2] != -1)
                    actors[k].params[2] = (byte) indexMap[actors[k].params[2] & 0xff];
            } else if (actors[k].type == 18) {
                for (int j = 2; j < actors[k].params.length; j++)
                    if (actors[k].params[j] != -1) {
                        actors[actors[k].params[j] & 0xff].owner = actors[k];
                        actors[k].params[j] = (byte) indexMap[actors[k].params[j] & 0xff];
                    }
            }
            if (actors[k].nextLinked != -1)
                actors[k].nextLinked = indexMap[actors[k].nextLinked];
        }
        for (k = 0; k < pickupCountSaved; k++)
            for (int link = 0; link < 4; link++)
                if (pickupTable[k * 6 + 1 + link] != -1)
                    pickupTable[k * 6 + 1 + link] = (byte) indexMap[pickupTable[k
                            * 6 + 1 + link] & 0xff];
        actors = temp;
        for (k = 0; k < dynamicStart; k++)
            drawOrder[k] = k;
        if (levelIndex == 1 || levelIndex == 3) {
            actors[partSlotA].owner = actors[coreSlot];
            actors[partSlotB].owner = actors[coreSlot];
        }
        for (int slot = sceneCount; slot < freeSlotStart; slot++) {
            actors[slot] = new Actor();
            actors[slot].hitbox = popHitbox;
            actors[slot].state = new int[4];
            actors[slot].params = new byte[8];
            actors[slot].type = 7;
            actors[slot].slot = slot;
        }
    }

    private static void loadCollision() {
        try {
            loadChunk("/pf.bin", levelIndex);
            dataStream.readUnsignedShort();
            dataStream.readUnsignedShort();
            mapWidth = dataStream.readUnsignedShort();
            mapHeight = dataStream.readUnsignedShort();
            pixelWidth = mapWidth << 3;
            pixelHeight = mapHeight << 3;
            tileData = new byte[chunkLength - 8];
            dataStream.readFully(tileData);
            closeStream();
        } catch (Exception exception) {
            return;
        }
    }

    private static void loadSpriteData() {
        try {
            String resourcePath = "/fly.bin";
            dataStream = new DataInputStream(
                    resourcePath.getClass().getResourceAsStream(resourcePath));
            int count;
            chunkBytes = new byte[(count = dataStream.readUnsignedShort()) * 2];
            dataStream.readFully(chunkBytes);
            int[] blockSizes = new int[count];
            wordOffsets = new short[2048];
            wordBytes = new byte[8192];
            stringOffsets = new short[count];
            stringBytes = new byte[2048];
            chunkCount = count;
            int wordIndex = count;
            int wordPos = 0;
            int stringPos = 0;
            int blockStart = 0;

            for (int f = 0; f < count; f++) {
                if (f > 0)
                    blockStart = readU16(chunkBytes, (f - 1) * 2);
                blockSizes[f] = readU16(chunkBytes, f * 2) - blockStart;
            }

            for (int f = 0; f < count; f++) {
                wordOffsets[f] = (short) wordIndex;
                byte[] block = new byte[blockSizes[f]];
                dataStream.readFully(block);
                int strLen = block[0] & 0xFF;
                int wordCount = readU16(block, 1 + strLen);
                if (strLen == 0)
                    stringOffsets[f] = (short) stringPos;
                else {
                    stringOffsets[f] = (short) stringPos;
                    System.arraycopy(block, 1, stringBytes, stringPos, strLen);
                    stringPos += strLen;
                }

                int wordStart = 0;
                for (int wi = 0; wi < wordCount; wi++) {
                    if (wi > 0)
                        wordStart = readU16(block, wi * 2 + 1 + strLen);
                    chunkLength = readU16(block, (wi + 1) * 2 + 1 + strLen)
                            - wordStart;
                    wordOffsets[wordIndex++] = (short) wordPos;
                    System.arraycopy(block,
                            wordStart + 2 + wordCount * 2 + 1 + strLen,
                            wordBytes, wordPos, chunkLength);
                    wordPos += chunkLength;
                }
            }

            short[] trimmedOffsets = new short[wordIndex];
            System.arraycopy(wordOffsets, 0, trimmedOffsets, 0, wordIndex);
            wordOffsets = null;
            wordOffsets = trimmedOffsets;
            byte[] trimmedWords = new byte[wordPos];
            System.arraycopy(wordBytes, 0, trimmedWords, 0, wordPos);
            wordBytes = null;
            wordBytes = trimmedWords;
            byte[] trimmedStrings = new byte[stringPos];
            System.arraycopy(stringBytes, 0, trimmedStrings, 0, stringPos);
            stringBytes = null;
            stringBytes = trimmedStrings;
            closeStream();
        } catch (Exception exception) {
            return;
        }
    }

    private static void drawTiles(int camX, int camY) {
        int tX1 = camX >> 3;
        int tX2 = tX1 + 16;
        int tY1 = camY >> 3;
        int tY2 = tY1 + 19;
        if (lastCamTileY != tY1) {
            if (Actor.warpPending) {
                scrollOffset -= Actor.warpFrom - Actor.warpTo;
                lastCamTileY = (Actor.warpY - 19200) >> 11;
                lastCamY2 = lastCamTileY + 19;
                tY1 = lastCamTileY - 1;
                tY2 = lastCamY2 - 1;
                cameraLeader.worldY = (Actor.warpY - ((8 - (camY % 8)) << 8));
                camY = (cameraLeader.worldY - 19200) >> 8;
                Actor.warpPending = false;
            }
            if ((Actor.warpY >> 8) - camY > 160)
                wrapNeeded = true;
            if (lastCamTileY < tY1) {
                int ty1 = lastCamY2 + 1;
                int ty2 = tY2;
                scrollPhase += ty2 - ty1 + 1;
            } else {
                int ty1 = tY1;
                int ty2 = lastCamTileY - 1;
                scrollPhase -= ty2 - ty1 + 1;
            }
            scrollPhase %= 20;
            if (scrollPhase < 0)
                scrollPhase += 20;
        }
        if (redrawTiles
                || (lastCamTileX > tX1 ? lastCamTileX - tX1 : tX1
                        - lastCamTileX) > 17
                        || (lastCamTileY > tY1 ? lastCamTileY - tY1
                                : tY1 - lastCamTileY) > 19) {
            redrawTiles = false;
            lastCamTileX = tX1;
            lastCamTileY = tY1;
            lastCamX2 = tX2;
            lastCamY2 = tY2;
            drawTilesRect(tX1, tY1, tX2, tY2);
        }
        if (lastCamTileX != tX1) {
            int ty1;
            int ty2;
            if (lastCamTileX < tX1) {
                ty1 = lastCamX2 + 1;
                ty2 = tX2;
            } else {
                ty1 = tX1;
                ty2 = lastCamTileX - 1;
            }
            drawTilesRect(ty1, tY1, ty2, tY2);
            lastCamTileX = tX1;
            lastCamX2 = tX2;
        }
        if (lastCamTileY != tY1) {
            int ty1;
            int ty2;
            if (lastCamTileY < tY1) {
                ty1 = lastCamY2 + 1;
                ty2 = tY2;
            } else {
                ty1 = tY1;
                ty2 = lastCamTileY - 1;
            }
            drawTilesRect(tX1, ty1, tX2, ty2);
            lastCamTileY = tY1;
            lastCamY2 = tY2;
        }
        int x1 = camX % 136;
        int y1;
        if ((y1 = (camY + scrollOffset) % 160) < 0)
            y1 += 160;
        if (x1 < 0)
            x1 += 136;
        int x2 = (camX + 128) % 136;
        int y2;
        if ((y2 = (camY + 151 + scrollOffset) % 160) < 0)
            y2 += 160;
        if (x1 < 0)
            x2 += 136;
        if (x2 > x1)
            if (y2 > y1) {
                drawClippedLayer(x1, y1, 128, 151, 0, 13);
            } else {
                drawClippedLayer(x1, y1, 128, 151 - y2, 0, 13);
                drawClippedLayer(x1, 0, 128, y2, 0, 164 - y2);
            }
        else if (y2 > y1) {
            drawClippedLayer(x1, y1, 128 - x2, 151, 0, 13);
            drawClippedLayer(0, y1, x2, 151, 128 - x2, 13);
        } else {
            drawClippedLayer(x1, y1, 128 - x2, 151 - y2, 0, 13);
            drawClippedLayer(x1, 0, 128 - x2, y2, 0, 164 - y2);
            drawClippedLayer(0, y1, x2, 151 - y2, 128 - x2, 13);
            drawClippedLayer(0, 0, x2, y2, 128 - x2, 164 - y2);
        }
    }

    private static void drawTilesRect(int tx1, int ty1, int tx2, int ty2) {
        int y = scrollPhase * 8;
        for (int ty = ty1; ty <= ty2; ty++) {
            int x;
            if ((x = tx1 * 8 % 136) < 0)
                x += 136;
            for (int tx = tx1; tx <= tx2; tx++) {
                int idx;
                if (tx >= 0 && tx < mapWidth && ty >= 0 && ty < mapHeight) {
                    int mapRow = ty;
                    if (wrapNeeded && ty >= Actor.wrapRow)
                        mapRow = Actor.wrapTarget + ty - Actor.wrapRow;
                    idx = mapRow * mapWidth + tx;
                } else {
                    idx = -1;
                }
                if (idx >= 0) {
                    int srcTileIdx;
                    if ((srcTileIdx = tileData[idx] & 0x3f) < 0)
                        srcTileIdx += 64;
                    int flipFlag = tileData[idx] & 0x40;
                    int bankFlag = (tileData[idx] & 0x80) == 0 ? 1 : 0;
                    int srcSY = srcTileIdx / tilesPerRow * 8;
                    int srcSX = srcTileIdx % tilesPerRow * 8;
                    setClipRect(offscreenGraphics, x, y, 8, 8);
                    if (flipFlag == 0)
                        drawImageAt(offscreenGraphics, bankFlag != 0 ? tilesImage
                                : tilesImageB, x - srcSX, y - srcSY);
                    else
                        offscreenGraphics.drawRegion(
                                bankFlag != 0 ? tilesImage : tilesImageB, srcSX,
                                srcSY, 8, 8, 2, x, y, 20);
                }
                x += 8;
                if (x >= 136)
                    x -= 136;
            }
            y += 8;
            if (y >= 160)
                y -= 160;
        }
    }

    private static void drawClippedLayer(int sx, int sy, int w, int h, int dx,
            int dy) {
        int visH;
        if (dy + h <= 164)
            visH = h;
        else {
            visH = 164 - dy;
        }
        setClipRect(screenGraphics, dx, dy, w, visH);
        drawImageAt(screenGraphics, offscreenImage, dx - sx, dy - sy);
        setClipRect(screenGraphics, 0, 0, 128, 164);
    }

    public static void setClipRect(Graphics g, int x, int y, int width,
            int height) {
        g.setClip(x, y, width, height);
    }

    static int readU16(byte[] buffer, int index) {
        return ((buffer[index] & 0xFF) << 8) | (buffer[index + 1] & 0xFF);
    }

    private static void loadChunk(String path, int index) throws Exception {
        dataStream = new DataInputStream(
                path.getClass().getResourceAsStream(path));
        chunkLength = dataStream.readUnsignedShort();
        chunkBytes = new byte[chunkLength * 2];
        dataStream.readFully(chunkBytes);
        int chunkStart = 0;
        if (index > 0) {
            chunkStart = readU16(chunkBytes, (index - 1) * 2);
        }
        chunkLength = readU16(chunkBytes, index * 2) - chunkStart;
        dataStream.skip(chunkStart);
    }

    private static void closeStream() throws Exception {
        dataStream.close();
        dataStream = null;
        chunkBytes = null;
    }

    private static void loadAttackTable() {
        try {
            loadChunk("/attack.bin", 0);
            for (int attackType = 0; attackType < 55; attackType++) {
                byte recordCount = dataStream.readByte();
                animTable[attackType] = new byte[recordCount][11];
                for (int record = 0; record < recordCount; record++)
                    dataStream.read(animTable[attackType][record], 0, 11);
            }
            closeStream();
        } catch (Exception exception) {
            return;
        }
    }

    private static int keyToMask(int keyCode) {
        switch (keyCode) {
            case -62:
                return 8;

            case -61:
                return 4;

            case -60:
                return 2;

            case -59:
                return 1;

            case -26:
                return 16;

            case -4:
                return 2097152;

            case -1:
                return 1048576;

            case 35:
                return 524288;

            case 42:
                return 262144;

            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                return 256 << keyCode - 48;

            default:
                return 0;
        }
    }

    protected final void keyPressed(int keyCode) {
        GameCanvas.lastKeyCode = keyCode - 50;
        handleCheatDigit(keyCode);
        pendingPress |= GameCanvas.keyToMask(keyCode);
        frameTick = 0;
    }

    protected final void keyReleased(int keyCode) {
        pendingRelease |= GameCanvas.keyToMask(keyCode);
        frameTick = 0;
    }

    private static void latchKeys() {
        pressedKeys = pendingPress;
        releasedKeys = pendingRelease;
        heldKeys |= pressedKeys;
        heldKeys &= ~releasedKeys;
        pendingPress = 0;
        pendingRelease = 0;
        frameTick++;
    }

    private static void handleCheatDigit(int keyCode) {
        if (keyCode < 48 || keyCode > 57) {
            return;
        }

        // the last digits typed, one per nibble
        cheatCode = (cheatCode << 4) + (keyCode - 48);

        if (screenState == 5) {
            if ((cheatCode & 0xFFFFFFF) == 136851860) {
                Actor.invincible = !Actor.invincible;
                cheatCode = 0;
            }

            if ((cheatCode & 0xFFFFFFF) == 51647890) {
                Actor.upgradeWeapon(1);
                Actor.upgradeWeapon(1);
                Actor.charge = 200;
                cheatCode = 0;
            }

            if ((cheatCode & 0xFFFFFF) == 5378341) {
                cheatUnlock = true;
                cheatCode = 0;
            }
        } else {
            if ((cheatCode & 0xFFFFFFF) == 135667840) {
                debugOverlay = !debugOverlay;
                cheatCode = 0;
            }
        }
    }

    private static void loadMenuData() {
        try {
            String data = "/menu.bin";
            DataInputStream menuStream = new DataInputStream(
                    data.getClass().getResourceAsStream(data));
            menuBytes = new byte[menuStream.readUnsignedShort() * 8];
            menuStream.readFully(menuBytes);
            menuStream.close();
            setSaveByte(48, 5, saveData[121]);
            for (int i = 0; i < 5; i++) {
                urlKeys[i] = midlet.getAppProperty(urlKeys[i]);
            }
        } catch (Exception streamException) {
        }
    }

    private static void drawSplash() {
        drawScreenFrame();
        drawCurrentMenu();
    }

    private static void changeScreen(int screen, int item, boolean restore) {
        boolean returningFromEnd = 21 == screenId;
        screenState = 3;
        frameTicks = 0;
        needsRedraw = true;

        if (screen == 51) {
            setSaveByte(screen, 3, screenId);
        }

        if (!restore && screenId != 83 && screenId != 105) {
            setSaveByte(screen, 7, selectedItem);
        }

        screenId = screen;
        selectedItem = item;
        prevSelected = item;

        if (screen == 7) {
            resetLevel(true);
            levelIndex++;

            if (gameOver == 1) {
                setSaveByte(8, 5, levelIndex == 7 ? 0x0B : 0x39);
            } else {
                int nextScreen = 0x39;
                if (levelIndex == 7) {
                    nextScreen = insertHighScore(false) ? 0x2C : 0x46;
                }
                if (nextScreen == 0x46) {
                    clearSaveFlags();
                    saveRecord(true);
                }
                setSaveByte(8, 5, nextScreen);
            }
        } else if (screen == 0) {
            hudDirty = true;
        } else if (screen == 23) {
            if (pendingScreen) {
                screenId = 81;
                pendingScreen = false;
            } else {
                // offers the continue entry only when a game is saved
                setSaveByte(23, 2, saveData[4] == 0 ? 8 : 9);

                if (!restore) {
                    selectedItem = getSaveByte(23, 2) == 9 ? 8 : 0;
                }
            }
            pendingTrack = -1;
        } else if (screen == 44) {
            if (!insertHighScore(false)) {
                screenId = continuesLeft <= 0 ? 0x70 : 0x59;
            } else {
                nameCursor = 3;
                nameBuffer = new char[6];
                nameBuffer[0] = 'A';
                nameBuffer[1] = 'A';
                nameBuffer[2] = 'A';
            }
        }

        try {
            if (splashImage1 == null) {
                splashImage1 = Image.createImage("/splash.png");
            }

            if (screenId == 23 || screenId == 22 || screenId == 19) {
                if (splashImage2 == null) {
                    splashImage2 = Image.createImage("/splash_2.png");
                }
                if (splashImage3 == null) {
                    splashImage3 = Image.createImage("/splash_3.png");
                }
            }

            if (screenId == 97) {
                for (int i = 0; i < 5; i++) {
                    if (igpImages[i] == null) {
                        igpImages[i] = Image.createImage("/igp" + i + ".png");
                    }
                }
                if (gameImage == null) {
                    gameImage = Image.createImage("/igp5.png");
                }
                if (splashImage == null) {
                    splashImage = Image.createImage("/gameloft.png");
                }
            }
        } catch (Exception imgException) {
        }

        if (screenId == 23 && !returningFromEnd || screenId == 21) {
            playMusic(0);
        }
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        screenGraphics.drawLine(x1, y1, x2, y2);
    }

    private static void fillRectColor(int x, int y, int w, int h, int color) {
        setClipRect(screenGraphics, x, y, w, h);
        screenGraphics.setColor(color);
        screenGraphics.fillRect(x, y, w, h);
    }

    // menu table: 8 bytes per screen or item
    private static void setSaveByte(int screenSlot, int field, int value) {
        menuBytes[screenSlot * 8 + field] = (byte) value;
    }

    private static int getSaveByte(int screenSlot, int field) {
        return menuBytes[screenSlot * 8 + field] & 255;
    }

    private static int getSaveSignedByte(int screenSlot, int field) {
        return menuBytes[screenSlot * 8 + field];
    }

    private static void drawScreenFrame() {
        if (screenId != 0 && (needsRedraw || screenId == 21)) {
            drawSplashFrame();
        }

        if (screenId == 0 && needsRedraw) {
            drawWorld(false);
            setClipRect(screenGraphics, 0, 0, 128, 176);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 0, 128, 0);
            drawImageAt(screenGraphics, splashImage1, 0, 0);
            screenGraphics.setColor(16777215);
            drawLine(0, 0 + splashImage1.getHeight(), 128, 0
                    + splashImage1.getHeight());
        }

        drawCurrentScreen();

        needsRedraw = false;
    }

    private static void drawSplashFrame() {
        fillRectColor(0, 0, 128, 176, 0);

        if (screenId == 19 || screenId == 97) {
            // no backdrop for these screens
        } else if (screenId == 23 || screenId == 21) {
            drawImageAt(screenGraphics, splashImage1, 0, 0);
            drawImageAt(screenGraphics, splashImage2, 0, 20);
            drawImageAt(screenGraphics, splashImage3,
                    (128 - splashImage3.getWidth()) >> 1, 166);
        } else {
            drawImageAt(screenGraphics, splashImage1, 0, 0);
            screenGraphics.setColor(16777215);
            drawLine(0, 0 + splashImage1.getHeight(), 128, 0
                    + splashImage1.getHeight());
        }
    }

    private static void drawCurrentScreen() {
        ImageBank.invalidate(0, 0, 128, 176);
        setClipRect(screenGraphics, 0, 0, 128, 176);

        int itemCode = screenId + selectedItem + 1;

        if (getSaveByte(screenId, 4) == 1) {
            if (getSaveByte(screenId, 6) == 1) {
                if (screenId != 23 && screenId != 11 && screenId != 21) {
                    drawMenuItem(88);
                } else if (screenId != 21 || frameTicks % 10 > 3) {
                    drawMenuItem(screenId == 11 ? 88 : 122);
                }
            } else {
                drawMenuList();
            }
        }

        switch (screenId) {
            case 7:
                drawStatsScreen();
                break;

            case 39: {
                fillRectColor(0, 123, 128, lineHeight + 6, 0);
                drawText(strings[16], 0, 126,
                        64 + (selectedItem == 0 ? -4 : 10), 768, 15, 0);

                String statsText = "";
                String shownText;
                if (selectedItem == 0) {
                    shownText = statsText + " " + strings[8];
                } else {
                    shownText = statsText + " " + continueCounts[selectedItem];
                }

                drawText(shownText, 64 + (selectedItem == 0 ? -4 : 10), 126,
                        128, 256, 15, 1);
                break;
            }

            case 44:
                drawNameEntry();
                break;

            case 51:
            case 55:
            case 72:
                // scrolling text
                fillRectColor(0, 40, 128, 115, 0);
                ImageBank.invalidate(0, 40, 128, 115);

                if ((drawText(strings[getSaveByte(itemCode, 1)], 0,
                        65 - frameTicks, 128, 512, 15, 0) & ~0xffff) < 40) {
                    if (screenId == 72) {
                        pressedKeys = 8208;
                    }
                    frameTicks = -90;
                }

                frameTicks += 2;
                ImageBank.invalidate(0, 0, 128, 176);
                break;

            case 53: {
                // high score list
                screenGraphics.setColor(7562071);
                drawLine(0, 36, 128, 36);
                drawText(strings[14], 10, 28, 128, 256, 15, 0);
                drawText(strings[15], 40, 28, 128, 256, 15, 0);
                drawText(strings[12], 84, 28, 128, 256, 15, 0);
                fillRectColor(0, 37, 128, 128, 0);

                int drawY = 48;
                for (int i = scrollRow; i < scrollRow + 10; i++) {
                    drawText(strings[14] + (i + 1), 10, drawY, 128, 256, 15, 0);
                    boolean isEmpty;
                    drawText(
                            (isEmpty = saveData[10 + i * 11] == 0) ? "--"
                                    : GameCanvas.readName(saveData, 10 + i * 11
                                            + 1), 40, drawY, 128, 256, 15, 0);
                    drawText(
                            isEmpty ? "--" : "" + GameCanvas.readInt32(saveData,
                                    10 + i * 11 + 1 + 6), 84, drawY, 124, 256,
                            15, 1);
                    drawY += 8;
                }

                if (scrollRow > 0) {
                    spriteSheets[20].drawSprite(screenGraphics, 9, 60, 40, 0);
                }
                if (scrollRow < 0) {
                    spriteSheets[20].drawSprite(screenGraphics, 10, 60, 107, 0);
                }

                if (isKeyPressed(65538)) {
                    scrollRow = ++scrollRow > 0 ? 0 : scrollRow;
                }
                if (isKeyPressed(1025)) {
                    scrollRow = --scrollRow < 0 ? 0 : scrollRow;
                }
                break;
            }

            case 68:
                drawText(strings[getSaveByte(itemCode, 1)], 0,
                        50, 128, 512, 15, 0);
                break;

            case 89:
            case 112:
                drawScoreScreen();
                break;

            case 97:
                drawPickerScreen();
                break;

            default:
                break;
        }

        if (slideIn) {
            drawSoftkeys(10, 10);
            int transY = -32 + sliderStep * 9;
            drawTransition(transY);

            if (transY > 192 || screenId == 7 && levelIndex >= 7) {
                menuStep = 0;
                menuActive = true;
                slideIn = false;
                playMusic(-1);
                screenState = 4;
            }
            sliderStep++;
        } else {
            int titleId;
            if ((titleId = getSaveByte(screenId, 1)) >= 0) {
                drawText(strings[titleId], 0, 5, 128, 512, 15, 0);
            }

            if (screenId == 97 && !hasUrl) {
                drawSoftkeys(10, getSaveSignedByte(itemCode, 3));
            } else if (screenId == 7 && levelIndex == 7 && gameOver == 0) {
                drawSoftkeys(getSaveSignedByte(itemCode, 2), 10);
            } else {
                drawSoftkeys(getSaveSignedByte(itemCode, 2),
                        getSaveSignedByte(itemCode, 3));
            }
        }

        frameTicks++;
    }

    private static void drawPickerScreen() {
        int k = 0;
        int stripIdx = 0;
        while (k * 2 < 176) {
            fillRectColor(0, k, 128, 8, stripIdx << 16);
            fillRectColor(0, 176 - k - 8, 128, 8, stripIdx << 16);
            k += 8;
            stripIdx += 14;
        }
        hasUrl = urlKeys[selectedItem] != null
                && !urlKeys[selectedItem].equals("")
                && !urlKeys[selectedItem].equals("no");
        GameCanvas.setClipRect(screenGraphics, 0, 0, 128, 176);
        if (selectedItem < 3) {
            GameCanvas.drawImageAt(
                    screenGraphics,
                    igpImages[selectedItem],
                    128 - igpImages[selectedItem].getWidth() >> 1,
                    31);
            GameCanvas.drawText(
                    strings[100 + selectedItem],
                    0,
                    selectedItem > 2 ? 184 : 144,
                    128, 512, 15, 0);
        } else if (selectedItem == 3) {
            GameCanvas.drawImageAt(
                    screenGraphics,
                    igpImages[selectedItem],
                    128 - igpImages[selectedItem].getWidth() >> 1,
                    16);
            GameCanvas.drawText(strings[128], 0, 70, 128, 512, 15, 0);
            GameCanvas.setClipRect(screenGraphics, 0, 70 + lineHeight, 128, 11);
            GameCanvas.drawImageAt(
                    screenGraphics, gameImage,
                    128 - gameImage.getWidth() >> 1,
                    70 + lineHeight - languageIndex * 11);
            GameCanvas.drawText(strings[130],
                    0, 70 + lineHeight * 2 + 4, 128, 512, 15, 0);
            GameCanvas.drawText(strings[131],
                    0, 70 + lineHeight * 4 + 4, 128, 512, 15, 0);
        } else {
            GameCanvas.drawImageAt(
                    screenGraphics, splashImage, 128 - splashImage.getWidth() >> 1,
                    21);
            GameCanvas.drawImageAt(
                    screenGraphics,
                    igpImages[selectedItem],
                    128 - igpImages[selectedItem].getWidth() >> 1,
                    45);
            GameCanvas.drawText(strings[103], 0, 70, 128, 512, 15, 0);
        }
        if (frameTicks % 10 > 3 && hasUrl) {
            if (selectedItem < 3) {
                fillRectColor(29, 77, 70, lineHeight * 2 + 2, 16711680);
                GameCanvas.drawText(
                        strings[132],
                        0, 80, 128, 512, 15, 0);
            } else {
                fillRectColor(18, 122, 92, lineHeight + 2, 16711680);
                GameCanvas.drawText(strings[104], 0, 125, 128, 512, 15, 0);
            }
        }
        spriteSheets[28].drawFrame(
                screenGraphics, 0,
                4 - bounceOffsets[frameTicks % 4], 88, 0, 0, 0);
        spriteSheets[28].drawFrame(
                screenGraphics, 1,
                123 + bounceOffsets[frameTicks % 4], 88, 0, 0, 0);
    }

    private static void releaseSplashImages() {
        for (int i = 0; i < 5; i++) {
            igpImages[i] = null;
        }
        gameImage = null;
        splashImage = null;
    }

    private static void drawScoreScreen() {
        ImageBank.invalidate(0, 0, 128, 176);
        if (!hideBackdrop) {
            fillRectColor(0, 0, 128, 151, 0);
        }
        fillRectColor(0, 0, 128, 164, 10773281);
        screenGraphics.setColor(16777215);
        screenGraphics.fillRect(0, 52, 128, 1);
        screenGraphics.fillRect(0, 116, 128, 1);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 53, 128, 63);
        GameCanvas.drawText(strings[screenId == 112 ? 125 : 6], 0, 60, 128, 512,
                15, 0);
        GameCanvas.drawText(strings[7], 0, 83, 128, 512, 15, 0);
        GameCanvas.drawText(
                difficulty != 0 && gameOver != 1 ? Integer.toString(continuesLeft)
                        : strings[8], 0, 91, 128, 512, 15, 0);
        GameCanvas.drawText(
                strings[12] + " : ", 0, 101, 67, 768, 15, 0);
        GameCanvas.drawText(new StringBuffer().append("").append(
                totalScore).toString(), 67, 101, 64, 256,
                15, 1);
    }

    public static void updateScore(boolean levelComplete) {
        if (levelComplete) {
            percent = 10 * levelBalance[difficulty * 7 + 1] * blocksHit / blocksTotal;
            if (percent == 0 && blocksHit > 0)
                percent = 1;
            roundScore = (blocksHit == blocksTotal ? levelBalance[difficulty * 7
                                                                  + 0] : percent * 10)
                                                                  + (Actor.charge >= 200 ? 1 : 0)
                                                                  * levelBalance[difficulty * 7 + 5] + lives
                                                                  * levelBalance[difficulty * 7 + 4] + perfectBonus
                                                                  * levelBalance[difficulty * 7 + 3] + comboCount
                                                                  * levelBalance[difficulty * 7 + 2] + bonusPoints;
            totalScore += roundScore;
        } else
            totalScore += comboCount * levelBalance[difficulty * 7 + 2]
                    + bonusPoints;
    }

    private static void resetScore(boolean gfxInit) {
        percent = 0;
        blocksHit = 0;
        perfectBonus = 0;
        comboCount = 0;
        roundScore = 0;
        bonusPoints = 0;
        if (gfxInit)
            totalScore = 0;
    }

    private static boolean insertHighScore(boolean forceInsert) {
        rank = -1;
        if (gameOver == 1)
            return false;
        int insertPos;
        for (insertPos = 0; insertPos < 10
                && saveData[10 + insertPos * 11] != 0; insertPos++) {
            int existingScore = readInt32(saveData,
                    10 + insertPos * 11 + 1 + 6);
            if (totalScore >= existingScore)
                break;
        }
        rank = insertPos + 1;
        if (insertPos >= 10)
            return false;
        if (forceInsert) {
            for (int k = 98; k >= insertPos * 11; k--)
                saveData[10 + k + 11] = saveData[10 + k];

            saveData[10 + insertPos * 11] = 1;

            for (int k = 0; k < 6; k++)
                saveData[10 + insertPos * 11 + 1 + k] = (byte) nameDisplay[k];

            GameCanvas.writeInt32(
                    saveData,
                    10 + insertPos * 11 + 1 + 6,
                    totalScore);
        }
        return true;
    }

    private static int readInt32(byte[] buffer, int offset) {
        return (0xFF & buffer[offset]) << 24 | (0xFF & buffer[offset + 1]) << 16
                | (0xFF & buffer[offset + 2]) << 8 | 0xFF & buffer[offset + 3];
    }

    static int readLittleInt32(byte[] buffer, int offset) {
        return buffer[offset] & 255 | (buffer[offset + 1] & 255) << 8
                | (buffer[offset + 2] & 255) << 16 | (buffer[offset + 3] & 255) << 24;
    }

    private static void writeInt32(byte[] buffer, int offset, int value) {
        buffer[offset + 3] = (byte) (0xFF & value);
        buffer[offset + 2] = (byte) (0xFF & value >> 8);
        buffer[offset + 1] = (byte) (0xFF & value >> 16);
        buffer[offset + 0] = (byte) (0xFF & value >> 24);
    }

    private static void drawStatsScreen() {
        if (frameTicks / 3 == 7)
            frameTicks += 3;
        ImageBank.invalidate(0, 31, 128, (lineHeight + 3) * (frameTicks / 3));
        GameCanvas.drawText(strings[17], 5, 33, 128, 65792, 15, 0);
        GameCanvas.drawText(
                percent
                + "%^"
                + (Actor.charge >= 200 ? 1 : 0)
                + "*"
                + levelBalance[difficulty * 7 + 5]
                        + "^"
                        + lives
                        + "*"
                        + levelBalance[difficulty * 7 + 4]
                                + "^"
                                + perfectBonus
                                + "*"
                                + levelBalance[difficulty * 7 + 3]
                                        + "^"
                                        + comboCount
                                        + "*"
                                        + levelBalance[difficulty * 7 + 2]
                                                + "^"
                                                + bonusPoints, 0, 33, 123, 66304, 15,
                                                1);
        GameCanvas.drawText(strings[18], 5, 109, 128, 256,
                15, 0);
        for (int k = 0; k < 5 && percent - levelThresholds[k] > 0; k++)
            spriteSheets[22].drawFrame(
                    screenGraphics, 30, 118 - k * 6,
                    109, 0, 0, 0);
        GameCanvas.drawText(strings[13], 5, 133, 128, 256,
                15, 0);
        GameCanvas
        .drawText(
                ""
                        + roundScore,
                        0, 133, 123, 768, 15, 1);
        ImageBank.invalidate(0, 0, 128, 176);
    }

    private static int drawCenteredText(String text, int font, int palette) {
        int lineH = (drawText(text, 0, -100, 128, 512, font, palette) >> 16) + 100;
        setClipRect(screenGraphics, 0, 0, 128, lineH + 5);
        screenGraphics.setColor(16777215);
        drawLine(0, 0, 128, 0);
        drawLine(0, lineH + 3, 128, lineH + 3);
        screenGraphics.setColor(7562071);
        screenGraphics.fillRect(0, 1, 128, lineH + 2);
        drawText(text, 0, 4, 128, 512, font, palette);
        return lineH + 3;
    }

    private static int drawBoxedText(String text, int centerY, boolean withBorder,
            int font, int palette) {
        int measured;
        int blockH = ((measured = drawText(text, 0, -100, 128, 512, font, palette)) >> 16) + 100;
        int boxW = withBorder ? (measured & 255) + 8 : 128;
        int boxX = (128 - boxW >> 1) - 1;
        int boxY = centerY - ((blockH >> 1) + 4);
        setClipRect(screenGraphics, boxX, boxY, boxW + 5, blockH + 5);
        screenGraphics.setColor(16777215);
        drawLine(boxX, boxY, 128 - boxX, boxY);
        drawLine(boxX, boxY + blockH + 3, 128 - boxX, boxY + blockH + 3);
        if (withBorder) {
            drawLine(boxX, boxY, boxX, boxY + blockH + 3);
            drawLine(128 - boxX, boxY, 128 - boxX, boxY + blockH + 3);
        }
        screenGraphics.setColor(7562071);
        screenGraphics.fillRect(boxX + 1, boxY + 1, 128 - boxX - (boxX + 1),
                blockH + 2);
        drawText(text, 0, boxY + 4, 128, 512, font, palette);
        return boxY + blockH + 3;
    }

    private static void drawMenuItem(int centerY) {
        int palette = 0;
        int nextCode = screenId + 1 + selectedItem;
        int titleId = getSaveByte(nextCode, 1);
        String formatted;
        if (getSaveByte(nextCode, 0) == 2) {
            int index = getSaveByte(nextCode, 5);
            formatted = strings[titleId] + " : " + strings[optionValueIds[index]];
        } else {
            formatted = strings[titleId];
        }

        if (nextCode == 71) {
            String text = formatted + "^";
            if (difficulty < 3) {
                formatted = text + strings[88];
            } else {
                formatted = text + strings[91];
            }
        }

        int textWidth = measureText(formatted, 15);
        int arrowGap = 5;

        if (nextCode == 26) {
            if (!GameCanvas.tutorialSeen) {
                formatted = formatted + "       ";
                arrowGap += 13;
            }
            palette = 1;
        }

        drawBoxedText(formatted, centerY, getSaveByte(nextCode, 4) == 1, 15, palette);

        if ((nextCode == 25 || nextCode == 43) && saveData[120] == 0) {
            spriteSheets[11].drawFrame(
                    screenGraphics, 26,
                    (128 + textWidth >> 1) + 3, centerY - 5,
                    0, 0, 0);
            arrowGap += 8;
        }

        if (nextCode == 26 && !GameCanvas.tutorialSeen && frameTicks % 10 > 3) {
            spriteSheets[28].drawFrame(
                    screenGraphics, 2,
                    (128 + textWidth >> 1) - 7, centerY - 2, 0,
                    0, 0);
        }

        if (getSaveByte(screenId, 2) > 1) {
            GameCanvas.drawArrows((128 - textWidth >> 1) - arrowGap,
                    (128 + textWidth >> 1) + arrowGap, centerY - 2, true);
        }
    }

    private static void drawArrows(int leftX, int rightX, int centerY,
            boolean leftArrow) {
        spriteSheets[11].drawFrame(
                screenGraphics, leftArrow ? 22 : 18,
                leftX - bounceOffsets[frameTicks % 4], centerY, 0, 0, 0);
        spriteSheets[11].drawFrame(
                screenGraphics, leftArrow ? 18 : 22,
                rightX + bounceOffsets[frameTicks % 4], centerY, 0, 0, 0);
    }

    private static void drawMenuList() {
        setClipRect(screenGraphics, 0, 0, 128, 176);
        int count = getSaveByte(screenId, 2);
        int listH = 11 * count;
        int drawY = 176 - listH >> 1;
        if (needsRedraw) {
            screenGraphics.setColor(16777215);
            screenGraphics.drawRect(11, drawY - 1, 106, listH + 1);
            screenGraphics.setColor(7562071);
            screenGraphics.fillRect(12, drawY, 105, listH);
        }
        drawY += 3;
        for (int j = 0; j < count; j++) {
            int nextCode;
            if ((nextCode = screenId + 1 + j) == 3)
                nextCode = 48;
            else if (nextCode == 2)
                nextCode = 47;
            int titleId = getSaveByte(nextCode, 1);
            String title = strings[titleId];
            if (getSaveByte(nextCode, 0) == 2) {
                int subType = getSaveByte(nextCode, 5);
                title = title + " : " + strings[optionValueIds[subType]];
            }
            if (needsRedraw || selectedItem == j || prevSelected == j) {
                fillRectColor(12, drawY - 2, 104, lineHeight, 7562071);
                drawText(title, 0, drawY, 128, 512, 15, 0);
            }

            int arrowGap = 5;
            if ((nextCode == 25 || nextCode == 43) && saveData[120] == 0) {
                int arrowW = measureText(title, 15);
                spriteSheets[11].drawFrame(
                        screenGraphics, 26,
                        (128 + arrowW >> 1) + 3, drawY - 1, 0, 0, 0);
                arrowGap += 8;
            }
            if (selectedItem == j && getSaveByte(screenId, 2) > 1) {
                int textW = measureText(title, 15);
                drawArrows((128 - textW >> 1) - arrowGap,
                        (128 + textW >> 1) + arrowGap, drawY + 2, false);
            }
            drawY += 11;
        }
    }

    private static void drawTransition(int offsetY) {
        setClipRect(screenGraphics, 0, 0, 128, 176);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 128, offsetY - 7);

        for (int col = 1; col < 6; col++) {
            screenGraphics.fillRect(9 + col * 18 - 8, offsetY - 7, 18,
                    waveOffsets[col]);
        }

        for (int col = 0; col < 7; col++) {
            spriteSheets[19].drawFrame(screenGraphics, 0, 9 + col * 18, offsetY
                    + waveOffsets[col] - 5, 0, 0, 0);
        }
    }

    private static void drawSoftkeys(int leftKey, int rightKey) {
        // Clear softkey zones
        fillRectColor(0, 165, 11, 11, 0);
        fillRectColor(109, 165, 19, 11, 0);
        ImageBank.invalidate(0, 0, 128, 176);

        if (softkeyIcons[leftKey] + softkeyIcons[rightKey] != -2
                && screenState != 5 || screenState == 3 && screenId == 7) {
            setClipRect(screenGraphics, 0, 163, 128, 13);
            screenGraphics.setColor(16777215);
            drawLine(0, 164, 128, 164);
        }

        if (softkeyIcons[leftKey] != -1) {
            spriteSheets[11].drawFrame(screenGraphics, softkeyIcons[leftKey], 2, 167,
                    0, 0, 0);
        }

        if (softkeyIcons[rightKey] != -1) {
            spriteSheets[11].drawFrame(screenGraphics, softkeyIcons[rightKey],
                    5 == rightKey ? 113 : 119, 167, 0, 0, 0);
        }
    }

    private static void drawNameEntry() {
        int nameLength = 6;
        if (needsRedraw) {
            drawText(strings[40], 0, 30, 128, 512, 15, 1);
            drawText(new StringBuffer().append(strings[3]).append(" : ").append(
                    totalScore).toString(), 0, 54, 128, 512,
                    15, 0);
            drawText(strings[18], 128 - measureText(strings[18], 15)
                    - 8 >> 1, 65, 128, 256, 15, 0);
            drawText(strings[41], 0, 88, 128, 512,
                    15, 0);
            drawText(strings[19], 0, 126, 128, 512,
                    15, 0);
        }
        if (frameTicks % 10 > 3) {
            drawText(" " + rank, 128 + measureText(strings[18], 15)
                    - 8 >> 1, 65, 20, 256, 15, 1);
        } else {
            fillRectColor(128 + measureText(strings[18], 15)
                    - 8 >> 1, 65, 20, lineHeight, 0);
        }
        fillRectColor(44, 111, 40, 13, 0);
        fillRectColor(44, 111, 40, 9, 5325117);

        for (int i = 0; i < nameLength; i++) {
            nameDisplay[i] = nameBuffer[i];
            drawText(String.valueOf(nameDisplay[i]), 46 + i * 6 + 1, 113, 6,
                    512, 15, 0);
            if (i == nameCursor && frameCounter % 12 >= nameLength) {
                drawText("-", 46 + i * 6 + 2, 120, 128, 256, 15, 0);
            }
        }

        if (pressedKeys != 0) {
            if ((pressedKeys & 8) != 0) {
                if (nameBuffer[nameCursor] != 0) {
                    nameCursor++;
                    if (nameCursor > nameLength - 1) {
                        nameCursor = nameLength - 1;
                    } else {
                        lastLetterKey = -1;
                    }
                    letterPending = false;
                }
            } else if ((pressedKeys & 262144) != 0) {
                lastLetterKey = -1;
                if (nameBuffer[nameCursor] == 0 && nameCursor > 0) {
                    nameCursor--;
                }
                nameBuffer[nameCursor] = '\u0000';
                letterPending = true;
                if (nameCursor < 0) {
                    nameCursor = 0;
                }
            } else if ((pressedKeys & 2097152) != 0) {
                if (nameBuffer[0] != 0) {
                    lastLetterKey = -1;
                }
            } else if ((pressedKeys & 1048576) != 0) {
                nameBuffer = new char[nameLength];
                lastLetterKey = -1;
            } else if ((pressedKeys & 261120) != 0) {
                GameCanvas.handleTextInput(nameLength);
            }
            lastKeyTime = System.currentTimeMillis();
            return;
        }
        long now;
        if ((now = System.currentTimeMillis()) - lastKeyTime > 1000L) {
            // a letter left alone for a second is confirmed
            if (nameCursor < nameLength - 1 && nameBuffer[nameCursor] != 0
                    && letterPending) {
                letterPending = false;
                nameCursor++;
                lastLetterKey = -1;
            }
            lastKeyTime = now;
        }
    }

    private static void handleTextInput(int maxLen) {
        int pressedDigit = lastKeyCode;
        lastKeyCode = -1;
        if (pressedDigit >= 0 && pressedDigit <= 8) {
            letterPending = true;
            if (pressedDigit != lastLetterKey && lastLetterKey != -1) {
                if (nameCursor < maxLen - 1) {
                    nameBuffer[++nameCursor] = letterCycle[pressedDigit];
                    lastLetterKey = pressedDigit;
                }
            } else {
                if (lastLetterKey == -1
                        && letterCycle[pressedDigit] != nameBuffer[nameCursor]) {
                    nameBuffer[nameCursor] = (char) (letterCycle[pressedDigit] - 1);
                }
                nameBuffer[nameCursor]++;
                if (nameBuffer[nameCursor] == letterCycle[pressedDigit + 1]) {
                    nameBuffer[nameCursor] = letterCycle[pressedDigit];
                }
                lastLetterKey = pressedDigit;
            }
        }
    }

    private static String readName(byte[] buffer, int offset) {
        char ch;
        char[] name = new char[6];
        int i = 0;
        while (i < 6 && (ch = (char) buffer[offset + i]) != '\u0000') {
            name[i] = ch;
            i++;
        }
        return String.valueOf(name, 0, i);
    }

    private static void drawCurrentMenu() {
        if (!menuActive || screenState != 3) {
            return;
        }
        if (pressedKeys == 0) {
            return;
        }
        int itemCount = getSaveByte(screenId, 2);
        int itemCode;
        int action = getSaveByte(itemCode = screenId + selectedItem + 1, 0);
        int leftKey = getSaveSignedByte(itemCode, 2);
        int rightKey = getSaveSignedByte(itemCode, 3);
        boolean horizontal = getSaveByte(screenId, 6) == 1;
        int step = 0;
        if (!horizontal && isKeyPressed(65538) || horizontal
                && isKeyPressed(16392)) {
            prevSelected = selectedItem;
            selectedItem = (selectedItem + 1 + itemCount) % itemCount;
            step = 1;
        }
        if (!horizontal && isKeyPressed(1025) || horizontal
                && isKeyPressed(4100)) {
            prevSelected = selectedItem;
            selectedItem = (selectedItem - 1 + itemCount) % itemCount;
            step = -1;
        }

        // skip the entry without a link
        if (screenId == 97
                && step != 0
                && !(urlKeys[selectedItem] != null
                && !urlKeys[selectedItem].equals("") && !urlKeys[selectedItem]
                        .equals("no")) && selectedItem == 3)
            selectedItem += step;
        int key = -1;
        if (leftKey != -1
                && isKeyPressed(keyMaskTable[leftKey]))
            key = leftKey;
        else if (rightKey != -1
                && isKeyPressed(keyMaskTable[rightKey])) {
            key = rightKey;
            if (screenId == 7 && levelIndex == 7
                    && gameOver == 0)
                key = -1;
        }
        if (key >= 0 && key <= 6) {
            if (itemCode == 3)
                itemCode = 48;
            else if (itemCode == 2)
                itemCode = 47;

            switch (action) {
                case 1: {
                    int target = getSaveByte(itemCode, 5);
                    if (itemCode == 25
                            && saveData[120] == 0
                            && !GameCanvas.debugOverlay) {
                        target = 95;
                    } else if (itemCode == 43
                            && saveData[120] == 0
                            && !GameCanvas.debugOverlay) {
                        target = 93;
                    }
                    switch (target) {
                        case 11:
                            gameOver = 1;
                            lives = 2;
                            break;

                        case 39:
                            if (saveData[4] != 0
                                    && screenId != 37) {
                                target = 37;
                                break;
                            }
                            gameOver = 0;
                            totalScore = 0;
                            clearSaveFlags();
                            Actor.weaponLevel = 0;
                            lives = 2;
                            levelIndex = 0;
                            break;

                        case 53:
                            scrollRow = 0;
                            break;

                        case 57:
                            if (screenId == 11) {
                                levelIndex = selectedItem;
                                break;
                            }
                            if (screenId == 66) {
                                if (key == 3) {
                                    target = 68;
                                }
                                levelIndex = key == 2 ? 7 : 0;
                            }
                            break;

                        case 61:
                            unloadMenuSheets();
                            releaseSplashImages();
                            splashImage1 = null;
                            splashImage2 = null;
                            splashImage3 = null;
                            running = false;
                            saveRecord(true);
                            break;

                        case 65:
                            target = -1;
                            break;

                        case 89:
                            if (levelIndex == 7)
                                target = 70;
                            break;

                        case 97:
                            if (!tutorialSeen) {
                                tutorialSeen = true;
                                saveData[122] = 1;
                                saveRecord(true);
                            }
                            break;

                        default:
                            break;
                    }

                    switch (screenId) {
                        case 7:
                            if (gameOver == 1) {
                                target = levelIndex == 7 ? 11 : 87;
                            }
                            if (frameTicks < timerLimit) {
                                target = -1;
                                frameTicks = timerLimit;
                            }
                            break;

                        case 19:
                            soundOn = key != 3;
                            setSaveByte(47, 5, soundOn ? 1 : 0);
                            break;

                        case 23:
                            playMusic(-1);
                            break;

                        case 39:
                        case 76:
                            GameCanvas.difficulty = selectedItem;
                            continuesLeft = continueCounts[difficulty];
                            break;

                        case 44:
                            if (nameCursor == 0) {
                                target = 91;
                                break;
                            }
                            insertHighScore(true);
                            if (levelIndex == 7) {
                                clearSaveFlags();
                                GameCanvas.resetFromMenu();
                                target = 70;
                            } else {
                                target = continuesLeft <= 0 ? 112 : 89;
                            }
                            saveRecord(true);
                            break;

                        case 83:
                            GameCanvas.resetSave();
                            break;

                        case 87:
                            if (key == 3) {
                                target = 11;
                            }
                            break;

                        case 89:
                        case 112:
                            if (key == 2 && continuesLeft <= 0 || key == 3) {
                                if (gameOver == 0) {
                                    clearSaveFlags();
                                    saveRecord(true);
                                    GameCanvas.resetFromMenu();
                                }
                                target = 85;
                                break;
                            }
                            target = -1;
                            GameCanvas.resetScore(true);
                            player.removed = false;
                            player.locked = false;
                            player.health = 1;
                            player.screenY = cageActor == null ? 45056
                                    : 26400;
                            player.screenX = 16384;
                            player.setMode(1048576);
                            player.direction = 0;
                            player.setAction(0);
                            GameCanvas.lives = 2;
                            Actor.weaponLevel = 0;
                            screenState = 5;
                            hudDirty = true;
                            playMusic(-1);
                            break;

                        case 97:
                            linkIndex = selectedItem;
                            if (!GameCanvas.hasUrl) {
                                target = -1;
                            }
                            break;

                        case 103:
                            try {
                                midlet.platformRequest(urlKeys[linkIndex]);
                            } catch (Exception linkException) {
                            }
                            break;

                        case 105:
                            loadStrings(selectedItem);
                            break;

                        default:
                            break;
                    }

                    if (target >= 0) {
                        if (target == 23) {
                            GameCanvas.resetFromMenu();
                        }
                        if (getSaveByte(target, 5) == 0) {
                            changeScreen(target, 0, false);
                            slideIn = false;
                            menuActive = true;
                            break;
                        }
                        if (screenId != 23 && screenId != 68) {
                            slideIn = true;
                            sliderStep = 0;
                            menuActive = false;
                            break;
                        }
                        screenId = -1;
                        playMusic(-1);
                        screenState = 4;
                    }
                    break;
                }

                case 2: {
                    int optionValue = getSaveByte(itemCode, 5);
                    setSaveByte(itemCode, 5, (optionValue + 1 + 2) % 2);
                    break;
                }

                default:
                    break;
            }

            switch (itemCode) {
                case 1:
                    GameCanvas.screenState = 5;
                    GameCanvas.releasedKeys = 0;
                    pressedKeys = 0;
                    GameCanvas.heldKeys = 0;
                    GameCanvas.hudDirty = true;
                    GameCanvas.frameTicks = 0;
                    if (GameCanvas.pendingTrack != -1) {
                        playMusic(GameCanvas.pendingTrack);
                        GameCanvas.pendingTrack = -1;
                    }
                    break;
                case 32:
                    gameOver = 0;
                    loadSaveState();
                    if (levelIndex == 7) {
                        levelIndex = 0;
                    }
                    break;
                case 47:
                    if (getSaveByte(47, 5) != 1) {
                        GameCanvas.playMusic(-1);
                    }
                    soundOn = getSaveByte(47, 5) == 1;
                    break;
                case 48:
                    if (getSaveByte(48, 5) != 1) {
                        GameCanvas.playMusic(-1);
                    }
                    musicOn = getSaveByte(48, 5) == 1;
                    saveData[121] = (byte) (musicOn ? 1 : 0);
                    saveRecord(true);
                    break;
                default:
                    break;
            }
            return;
        }
        if (key == 8) {
            if (screenId == 0) {
                GameCanvas.screenState = 5;
                GameCanvas.releasedKeys = 0;
                pressedKeys = 0;
                GameCanvas.heldKeys = 0;
                GameCanvas.hudDirty = true;
                if (GameCanvas.pendingTrack != -1) {
                    GameCanvas.playMusic(GameCanvas.pendingTrack);
                    GameCanvas.pendingTrack = -1;
                }
            } else {
                int backScreen = getSaveSignedByte(screenId, 3);
                int backItem = getSaveSignedByte(screenId, 7);
                if (backScreen >= 0) {
                    if (screenId == 97) {
                        releaseSplashImages();
                    }
                    GameCanvas.changeScreen(backScreen, backItem, true);
                }
            }
        }
    }

    private static void resetFromMenu() {
        resetScore(true);
        resetLevel(true);
        levelIndex = 0;
    }

    public static boolean isKeyPressed(int mask) {
        if ((pressedKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isKeyHeld(int mask) {
        if ((heldKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    private static int measureText(String text, int font) {
        int length = text.length();
        int width = 0;
        for (int i = 0; i < length; i++) {
            char ch;
            if ((ch = text.charAt(i)) >= '!' && ch <= '~') {
                width += spriteSheets[font].charWidth(ch - 33);
            } else if (ch >= '\u00bf' && ch <= '\u00ff') {
                width += spriteSheets[font].charWidth(letterMap[ch - 191] + 30);
            } else {
                width += 2;
            }
            width++;
        }
        return width - 1;
    }

    // returns the y after the last line in the high half, the right edge in the low half
    private static int drawText(String text, int x, int y, int maxWidth,
            int flags, int font, int palette) {
        spriteSheets[font].setPalette(palette);
        if (text == null) {
            return y;
        }
        int length = text.length();
        int lineStart = 0;
        int pos = 0;
        int charW = 0;
        int fixedMode;
        int lineStep = (fixedMode = flags & 0xf000) == 0 ? lineHeight : 9;
        if ((flags & 0x10000) != 0) {
            lineStep += 3;
        }
        int align = flags & 0xf00;
        int widest = 0;
        while (lineStart < length) {
            int lineWidth = 0;
            int breakPos = pos + 1;
            int breakWidth = 0;
            while (pos < length) {
                char ch;
                if ((ch = text.charAt(pos)) == '^') {
                    pos++;
                    break;
                }
                if (fixedMode == 0) {
                    if (ch >= '!' && ch <= '~') {
                        charW = spriteSheets[font].charWidth(ch - 33);
                    } else if (ch >= '\u00bf' && ch <= '\u00ff') {
                        charW = spriteSheets[font].charWidth(letterMap[ch - 191] + 30);
                    } else {
                        charW = 2;
                    }
                }
                if ((lineWidth += charW) <= maxWidth || breakPos < 0) {
                    if (ch == ' ') {
                        breakPos = pos;
                        breakWidth = lineWidth - 2;
                    } else if (ch == '.') {
                        breakPos = pos;
                        breakWidth = lineWidth;
                    }
                    if (pos < length - 1) {
                        lineWidth++;
                    }
                    pos++;
                    continue;
                }
                pos = breakPos;
                if (breakPos > 0) {
                    pos++;
                }
                lineWidth = breakWidth;
                break;
            }
            if (y >= -lineStep && y <= 176 + lineStep) {
                int drawX = x;
                if (align == 768) {
                    drawX += maxWidth - lineWidth;
                } else if (align == 512) {
                    drawX += (maxWidth - lineWidth) / 2;
                }
                int glyph;
                for (int c = lineStart; c < pos && (glyph = text.charAt(c)) != 94; c++) {
                    if (fixedMode == 0) {
                        if (glyph < 128) {
                            if (glyph < 33 || glyph > 126) {
                                drawX += 3;
                                continue;
                            }
                            glyph -= 33;
                        } else if (glyph == 161) {
                            glyph = 120;
                        } else {
                            if (glyph < 191 || glyph > 255) {
                                drawX += 3;
                                continue;
                            }
                            glyph = letterMap[glyph - 191] + 30;
                        }
                    }
                    if (y >= 0 && fixedMode == 0) {
                        if (drawX >= 0) {
                            spriteSheets[font].drawFrame(screenGraphics, glyph, drawX, y, 0, 0, 0);
                        }
                        drawX += spriteSheets[font].charWidth(glyph) + 1;
                    }
                }
            }
            lineStart = pos;
            y += lineStep;
            widest = widest < lineWidth ? lineWidth : widest;
        }
        return y << 16 | x + widest;
    }

    public static boolean isTileSolid(int x, int y) {
        if (levelIndex != 2 && levelIndex != 6) {
            return false;
        }
        int tileX = x >> 8 >> 3;
        int tileY = y >> 8 >> 3;
        if (tileX >= 0 && tileX < mapWidth && tileY >= 0 && tileY < mapHeight) {
            if ((tileData[tileY * mapWidth + tileX] & 0x80) == 0 && tileX != 0
                    && tileX < 15) {
                return false;
            }
            return true;
        }
        return false;
    }

    protected final void hideNotify() {
        midiPaused = true;
        pendingRelease = 0;
        pendingPress = 0;
        releasedKeys = 0;
        pressedKeys = 0;
        heldKeys = 0;
        if (pendingTrack == -1) {
            pendingTrack = getMusicState();
        }
        playMusic(-1);
    }

    protected final void showNotify() {
        midiPaused = false;
        releasedKeys = 0;
        pressedKeys = 0;
        heldKeys = 0;
        showAgain = true;
        hudDirty = true;
        needsRedraw = true;
        if (screenState != 5 && (screenState != 3 || screenId != 0)) {
            if ((screenState != 3 || getSaveSignedByte(screenId, 3) != 0)
                    && pendingTrack != -1) {
                playMusic(pendingTrack);
                pendingTrack = -1;
            }
            return;
        }
        redrawTiles = true;
        if (!levelStarted) {
            screenState = 4;
            menuStep = 10;
            return;
        }
        if (screenState == 5) {
            if (levelIndex == 7) {
                if (pendingTrack != -1) {
                    playMusic(pendingTrack);
                    pendingTrack = -1;
                }
            } else if (lives > 0 || player.health > 0) {
                changeScreen(0, 0, false);
            }
        }
    }

    private static void loadSaveState() {
        levelIndex = saveData[0];
        difficulty = saveData[1];
        lives = saveData[2];
        Actor.weaponLevel = saveData[3];
        continuesLeft = saveData[5];
        totalScore = readInt32(saveData, 6);
    }

    static void saveState() {
        if (gameOver == 0) {
            saveData[0] = (byte) levelIndex;
            saveData[1] = (byte) difficulty;
            saveData[2] = (byte) lives;
            saveData[3] = (byte) Actor.weaponLevel;
            saveData[4] = 1;
            saveData[5] = (byte) continuesLeft;
            writeInt32(saveData, 6, totalScore);
            saveRecord(true);
        }
    }

    private static void resetSave() {
        clearSaveFlags();
        saveData[120] = 0;
        saveData[121] = 1;
        setSaveByte(48, 5, 1);
        musicOn = true;
        setSaveByte(47, 5, 1);
        soundOn = true;
        loadStrings(-1);
        saveRecord(true);
    }

    static void clearSaveFlags() {
        for (int i = 0; i < 10; i++)
            saveData[i] = 0;
    }

    static void saveRecord(boolean write) {
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("/save.sav", true))
                    .getNumRecords() < 1) {
                rs.addRecord(null, 0, 0);
                clearSaveFlags();
                saveData[121] = 1;
                saveData[123] = -1;
                rs.setRecord(1, saveData, 0, saveData.length);
            }
            if (write) {
                rs.setRecord(1, saveData, 0, saveData.length);
            } else if (rs.getNumRecords() > 0) {
                rs.getRecord(1, saveData, 0);
                musicOn = saveData[121] != 0;
                tutorialSeen = saveData[122] != 0;
            }
            rs.closeRecordStore();
        } catch (Exception rmsException) {
        }
    }

    private static int getMusicState() {
        if (midiPlayer != null && midiPlayer.getState() == 400)
            return currentTrack;
        return -1;
    }

    public static void playMusic(int trackIndex) {
        if (!soundOn || !musicOn && trackIndex != -1)
            return;
        try {
            if (trackIndex == -1) {
                if (midiPlayer != null) {
                    stopMusic();
                    midiPlayer.close();
                    midiPlayer = null;
                }
                return;
            }
            if (midiPlayer != null) {
                if (trackIndex == currentTrack) {
                    if (midiPlayer.getState() == 400)
                        return;
                } else {
                    stopMusic();
                    midiPlayer.close();
                    midiPlayer = null;
                }
            }
            if (midiPlayer != null) {
                midiPlayer.start();
            } else {
                soundStreams[trackIndex].reset();
                midiPlayer = Manager.createPlayer(soundStreams[trackIndex],
                        "audio/midi");
                midiPlayer.realize();
                midiPlayer.prefetch();
                if (trackIndex == 4) {
                    midiPlayer.setLoopCount(100);
                }
                midiPlayer.start();
                currentTrack = trackIndex;
            }
        } catch (Exception mediaException) {
        }
        currentTrack = trackIndex;
    }

    private static void stopMusic() {
        if (midiPlayer == null)
            return;
        try {
            if (midiPlayer.getState() == 400) {
                midiPlayer.stop();
                if (midiPlayer.getState() != 300)
                    Thread.yield();
            }
            if (midiPlayer.getState() == 300) {
                midiPlayer.deallocate();
                if (midiPlayer.getState() != 200)
                    Thread.yield();
            }
        } catch (MediaException mediaException) {
        }
    }

    private static void loadSounds() {
        DataInputStream soundStream = null;
        try {
            soundStream = new DataInputStream(
                    "".getClass().getResourceAsStream("/sound.bin"));
            int trackCount = soundStream.readUnsignedShort();
            byte[] indexBuffer = new byte[trackCount * 2];
            soundStream.readFully(indexBuffer);
            int trackStart = 0;
            for (int j = 0; j < 5; j++) {
                if (j > 0)
                    trackStart = readU16(indexBuffer, (j - 1) * 2);
                int trackSize = readU16(indexBuffer, j * 2) - trackStart;
                soundBytes[j] = new byte[trackSize];
                soundStream.readFully(soundBytes[j]);
                soundStreams[j] = new ByteArrayInputStream(soundBytes[j]);
            }
            soundBytes = (byte[][]) null;
        } catch (Exception throwable) {
        } finally {
            try {
                soundStream.close();
            } catch (Exception closeError) {
            }
        }
    }

}
