/*
 * Runs the whole game on one full-screen MIDP Canvas. run() loops while sceneState is not
 * negative; each pass calls updateScene to act on the held key, tickScene to advance the current
 * screen, then repaint and serviceRepaints, and spins until bossDelay milliseconds have passed.
 * Screens form a two-level state machine switched through setScene: sceneState picks the top
 * screen, and inside play subState, subStateSelect and subStateAction pick the phase. Nearly all
 * state is static and shared, including fixed pools of game objects that are free while their
 * state is -1. Levels read GameData tables at currentLevel * 18 plus an offset, where -1 turns a
 * feature off. Several paint helpers also move timers or switch scenes, so paint must run exactly
 * once per pass.
 */
package ACT_1;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * keyPressed, keyReleased and hideNotify are Canvas callbacks. They only write heldKey, savedScene
 * and the scene fields, and run() acts on those on its next pass.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * Top-level screen, one of the SCENE_ constants, changed only through setScene. Any negative
     * value ends the loop in run(). The exit confirm screen calls setScene(-1, ...) and
     * GameData.quit to finish the program.
     */
    static int sceneState = -1;
    /**
     * The switches in updateScene, tickScene and paint test literal numbers, not these names.
     * Renumbering a SCENE_ constant would therefore not move the screens that use it.
     */
    static final int SCENE_EXIT_CONFIRM = 0;
    static final int SCENE_SPLASH = 1;
    static final int SCENE_SOUND_PROMPT = 2;
    static final int SCENE_INTRO = 3;
    static final int SCENE_MAIN_MENU = 4;
    static final int SCENE_LOADING = 5;
    static final int SCENE_GAME = 6;
    static final int SCENE_SHOP = 7;
    static final int SCENE_SHOP_MESSAGE = 8;
    static final int SCENE_INTERRUPTED = 9;
    /**
     * Page opened from the main menu while sceneState is 4, taken from setScene's second argument.
     * -1 is the menu list itself, and 0 to 4 match the SUB_ constants. tickScene, updateScene and
     * paint all branch on it.
     */
    static int pendingScene = -1;
    static final int SUB_NEW_GAME = 0;
    static final int SUB_SOUND = 1;
    static final int SUB_HELP = 2;
    static final int SUB_SCROLLING_TEXT = 3;
    static final int SUB_EXIT = 4;
    /**
     * Phase of the game screen (sceneState 6), one of the PHASE_ constants, taken from setScene's
     * second argument. It keeps its old value while other scenes run, so code that tests it
     * outside scene 6 sees the last game phase.
     */
    static int subState = -1;
    static final int PHASE_PLAY = 0;
    static final int PHASE_MENU = 1;
    static final int PHASE_EXIT_CONFIRM = 2;
    static final int PHASE_TUTORIAL = 3;
    static final int PHASE_BOSS_DEFEATED = 4;
    static final int PHASE_RESULT_TALLY = 5;
    static final int PHASE_GAME_OVER = 6;
    static final int PHASE_SPECIAL_ATTACK = 7;
    static final int PHASE_NEXT_STAGE = 8;
    static final int PHASE_LEVEL_UP = 9;
    static final int PHASE_SCROLLING_TEXT = 10;
    /**
     * Page of the in-game menu (subState 1), from setScene's third argument. -1 is the list, 0
     * resumes play, 1 is the sound page, 2 is help, and 3 leaves through the loading screen to the
     * main menu. setScene sets it only when subState becomes 1.
     */
    static int subStateSelect = -1;
    static final int MODE_A = 0;
    static final int MODE_B = 1;
    static final int MODE_C = 2;
    static final int MODE_D = 3;
    /**
     * Step of the level-up sequence (subState 9), from setScene's third argument. 0 plays the
     * level-up effect, 1 is the stat choice list, 2 shows a successful purchase and 3 a refused
     * one. Each step has its own tick in tickScene and its own draw method in paint.
     */
    static int subStateAction = -1;
    static final int UPGRADE_LEVEL_UP = 0;
    static final int UPGRADE_SELECT = 1;
    static final int UPGRADE_BOUGHT = 2;
    static final int UPGRADE_FAILED = 3;
    /**
     * Menu cursor remembered when an entry is confirmed. menuTickMenu and drawMenu use it to pick
     * the page to open, and the back key copies it into menuIndex again.
     */
    static int savedMenuIndex;
    static GameData gameData = new GameData();
    static Player player = new Player();
    /**
     * Fixed object pools. createPools creates each slot once, resetPools sets every slot to state
     * -1, and claimSlot hands out the first slot whose state is -1; code frees a slot by writing
     * -1 back. The array sizes are the most objects of each kind alive at once.
     */
    static Enemy2[] enemies = new Enemy2[7];
    static Bullet[] effectsA = new Bullet[3];
    static Bullet[] effectsB = new Bullet[5];
    static Bullet[] obstacles = new Bullet[3];
    static Bullet[] hazards = new Bullet[4];
    static Enemy[] pickups = new Enemy[8];
    static Enemy[] exits = new Enemy[3];
    static Popup[] items = new Popup[7];
    static Popup[] itemsAux = new Popup[10];
    static Marker[] particles = new Marker[3];
    /**
     * Five spawner rows of five ints. Column 0 is -1 when the row is free and 0 when busy; column
     * 1 is the spawn behaviour read by updateEnemyAI; column 2 is that behaviour's counter; column
     * 3 is the enemyTable record index; column 4 is the enemies slot the row last filled.
     */
    private static int[][] spawnSlots = new int[5][5];
    /**
     * Screen size in pixels. Drawing and camera code write 240 and 320 as literals instead of
     * reading these fields, so a different size has to be changed at each literal.
     */
    static final int SCREEN_WIDTH = 240;
    static final int SCREEN_HEIGHT = 320;
    /**
     * Tile size used by tileOffsetLow and tileOffsetHigh. The map code divides and multiplies by a
     * literal 32 that has to match it.
     */
    static final byte TILE_W = 32;
    static final byte TILE_H = 32;
    /**
     * In the MIDP Font constants, 64 is FACE_PROPORTIONAL and 0 is STYLE_PLAIN. Size 8 is
     * SIZE_SMALL and size 0 is SIZE_MEDIUM.
     */
    static final Font largeFont = Font.getFont(64, 0, 8);
    static final Font smallFont = Font.getFont(64, 0, 0);
    /**
     * Set from level offset 6. A value of 1 stores the map row by row; 0 stores it column by
     * column. It also picks which dimension computeTileBounds clamps with mapInfo.
     */
    private static byte tileWrap;
    /**
     * Logical key from keyPressed, or -1 when none; only one key is held at a time. updateScene
     * clears it after acting, except in play, where it stays set until the key is released.
     */
    private static int heldKey;
    static int currentLevel;
    static int menuIndex;
    static int selectedStat;
    /**
     * Camera position in world pixels: the world point shown at the screen's top-left corner.
     * worldToScreenX and worldToScreenY subtract it, and the tile bounds are derived from it on
     * every frame.
     */
    static int cameraX;
    static int cameraY;
    static int levelWidth;
    /**
     * Camera position as of the last drawScroll. The difference to the current camera tells
     * drawScroll how far to shift the cached map and which tile strips to redraw. resetLevel and
     * initPlayerForLevel copy the camera into these fields when they move it, so the first frame
     * does not shift a freshly built cache.
     */
    private static int prevCameraX;
    private static int prevCameraY;
    /**
     * What updateTransition does when loading ends. 4 goes to the main menu, 6 starts the level in
     * nextLevel, and -1 means nothing is pending.
     */
    static int fadeTarget;
    /**
     * Off-screen 240 by 320 copy of the tile map, created once by buildLayers and kept across
     * levels. drawScroll shifts it by the camera movement and redraws only the newly exposed
     * tiles, instead of drawing the whole map on every frame.
     */
    private static Graphics mainGfx;
    private static Image mainImage;
    /**
     * Shared counter that most screens reuse with their own range: splash delay, loading bar (0 to
     * 96), title bar hold, tally animation, wipe positions and more. Code entering a screen resets
     * it, often to -1 so that a following increment leaves it at 0. A new screen that reads it
     * must reset it as well.
     */
    private static int frameCounter;
    /**
     * Position in the current level's entry of GameData.playerScripts. resetLevel zeroes it, and
     * checkScriptedLevelEnd compares it against half of that array's length.
     */
    static byte scriptStep;
    static byte[] flagBytes = new byte[5];
    /**
     * Set after a successful stat purchase and cleared by shopTick 20 ticks later. While it is set
     * the buy key is ignored, so one press cannot buy twice.
     */
    static boolean buyInProgress;
    /**
     * True while a wipe or a menu fade is running. While it is set, play input, tutorial triggers,
     * vertical scrolling and auto-scrolling all pause. drawWipeIn, drawWipeOut, drawMenu and
     * menuTickMenu clear it when their animation ends.
     */
    static boolean transitioning;
    static boolean musicOn;
    /**
     * How many times each of the four stats was bought. buyStat caps them at 5, 3, 2 and 3,
     * hasAllStats tests all four caps, and resetPlayerStats zeroes them when a run starts.
     */
    static int[] purchased = new int[4];
    /**
     * Reused flag. On the main and in-game menus it marks a confirmed entry, whose page opens once
     * the menu animation ends. On the shop message screen, false means the panels slide in and
     * true that they slide out.
     */
    private static boolean fadeIn;
    /**
     * Set by scrollCamera once every enemy is gone and the view is open to the level end. drawGame
     * then draws the bobbing sprite from drawFlash.
     */
    private static boolean showBanner;
    private static boolean titleDone;
    /**
     * Frame selector for animated tiles. drawAnimatedTile advances drawSeed once every ten calls,
     * which counts tiles drawn rather than frames, so more animated tiles on screen make the
     * animation faster. drawSeed wraps from 99 to 0.
     */
    private static byte drawSeed;
    private static byte drawTick;
    /**
     * Level that the next resetLevel loads into currentLevel. Shop exits set it to currentLevel +
     * 1, and touched exits set it to the exit's lane.
     */
    public static int nextLevel;
    /**
     * Inputs of timeBonus. resetLevel and checkPlayerDeath set them to 1 and 60.
     */
    private static byte timerBase;
    private static byte timerCount;
    /**
     * Number of live enemies, rebuilt on every gameplay tick inside updateGameplay. updateEnemyAI
     * runs before the recount and sees the previous tick's value; spawnExits and scrollCamera run
     * after it.
     */
    private static byte enemyCount;
    /**
     * Cycles 0, 1, 2 on each drawExitMarkers call and gives the markers their bob.
     */
    private static byte flickerPhase;
    /**
     * Step inside the tutorial box, the result tally and the scrolling text screens. Each of these
     * sets it back to 0 when it hands over to another screen.
     */
    private static byte subPhase;
    /**
     * Slot in enemies of the boss last set up by setupEnemy, and -1 until then. checkBossHit,
     * updateBossFight and drawBoss index enemies with it, so they may only run once bossPending or
     * isBoss shows a boss exists.
     */
    private static byte bossIndex = -1;
    private static boolean bossPending;
    /**
     * Tells initPlayerForLevel how to place the player. 0 is a fresh start, 1 enters through an
     * exit using rewardStats, and 2 follows the shop and keeps health and bought stats.
     */
    private static byte loadPhase;
    /**
     * Second shared counter with a meaning per screen: loading text step, tutorial box size, menu
     * box height, shop panel slide, the hit count inside hitEnemiesOnScreen and more. Screens
     * reset it on entry, just as they reset frameCounter.
     */
    private static int animTimer;
    /**
     * Screen y of the first line of scrolling text. It starts at 320, just below the screen, and
     * drawMenuList moves it up 2 pixels per paint until the last line reaches y 20.
     */
    private static int menuScroll = 320;
    /**
     * Shared small counter. It is the blink parity for the skip prompt and the menu labels, the
     * slide value of the scrolling text screen, and the main menu's copy of menuScroll used to
     * notice that scrolling has stopped.
     */
    private static int slideOffset;
    /**
     * Horizontal world range that the camera may show and that isInView accepts. Levels with
     * offset 17 set use the whole level. Others start at 0..0, which scrollCamera opens on its
     * first tick and then closes and reopens as enemies appear and are cleared.
     */
    public static int viewMinX;
    public static int viewMaxX;
    /**
     * Left x of the stage title bar. resetLevel puts it just off the right edge, and drawTitleBar
     * slides it in and out.
     */
    private static int titleX = 240;
    /**
     * Base x of the shop message panels. applyShopChoice sets it to -120 for the slide-in, and
     * leaving the message resets it to 0.
     */
    private static int shopSlide;
    /**
     * Five values copied from the exit record that was touched (record offsets 6 to 10). With
     * loadPhase 1, initPlayerForLevel uses them as the player's x, cameraX, waveCursor,
     * effectCursor and tutorialStep in the new level.
     */
    private static int[] rewardStats = new int[5];
    /**
     * Per-stage tally: [0] hits taken, [1] damage taken, [2] summed time bonus, [3] special
     * attacks used. drawResultTally shows these values and pickStatChange grades them.
     * initPlayerForLevel zeroes them with loadPhase 2.
     */
    private static int[] statTotals = new int[4];
    /**
     * Lines from GameData.splitLines shown by the help, scrolling text and in-game help pages.
     * menuItemsAlt holds the second help text that listMode switches to.
     */
    private static String[] menuItems;
    private static String[] menuItemsAlt;
    /**
     * Texts for the loading screen. stageTitle is a random entry of GameData.tips; stageName is
     * the level's name, or texts[35] when the load returns to the menu.
     */
    private static String stageTitle;
    private static String stageName;
    /**
     * Scene to return to after the canvas was hidden, or -1 when not paused. hideNotify saves only
     * while it is -1, so a second hide during the pause cannot overwrite the real scene with scene
     * 9.
     */
    private static int savedScene = -1;
    /**
     * Set to 1 when the pause scene stopped playing music, so that resumeGame restarts it. Music
     * the player had turned off stays off.
     */
    private static int pauseRequest = 0;
    private static int blinkFrame;
    /**
     * Ticks spent on the main menu list with no key held. Reaching 300 starts the demo run.
     */
    private static int idleTimer;
    /**
     * True during the demo run that the main menu starts after idling. Ending that level goes back
     * to the menu instead of on to the next level.
     */
    private static boolean firstRun;
    /**
     * Which help text is shown: 0 for menuItems, 1 for menuItemsAlt. Key 10 toggles it and the
     * back key resets it to 0.
     */
    private static int listMode;
    static int bgScroll = 0;
    /**
     * Read position in the GameData.demoInputs row that updateMenuAction replays. It is reset to 0
     * whenever the replay switches rows.
     */
    private static byte demoStep = 0;
    /**
     * Countdown shared by every loading screen. updateTransition lowers it each tick and lets
     * loadState go from 1 to 2 only once it reaches 0, then sets it back to 50.
     */
    static int fadeTimer = 50;
    /**
     * Next unread record in the pickup, hazard, obstacle, exit and enemy tables. Each cursor only
     * moves forward and resetLevel zeroes all of them, so every record spawns at most once per
     * level visit; an exit entry restores two of them from rewardStats.
     */
    private static int pickupCursor;
    private static byte hazardCursor;
    private static byte obstacleCursor;
    private static byte effectCursor;
    private static byte waveCursor = 0;
    private static final int STAT_A = 0;
    private static final int STAT_B = 1;
    private static final int STAT_C = 2;
    private static final int STAT_D = 3;
    private static final int STAT_E = 4;
    /**
     * Weapons bought on this shop visit, item 0 and item 1. While either count is above 0, both
     * weapon items are refused. Leaving the shop resets both.
     */
    static int purchaseCountA;
    static int purchaseCountB;
    /**
     * Outcome of the last shop confirm: 0 none, 1 bought, 2 not enough score2, 3 second weapon
     * refused. updateScene sets it, and applyShopChoice acts on it at the next tick.
     */
    private static byte shopResult;
    /**
     * Count of tutorial triggers passed in this level. The open box shows
     * GameData.tutorialTexts[tutorialStep - 1], so it must be at least 1 whenever subState is 3.
     */
    private static byte tutorialStep = 0;
    /**
     * Positions of the five items the special attack spawns, in spawn order. laneSpawnXs is the x
     * argument of setup. laneSpawnTimes fills the argument slot where checkPlayerDeath passes
     * player.posZ.
     */
    static final int[] laneSpawnXs = {20, 50, 80, 110, 140};
    static final int[] laneSpawnTimes = {20, 60, 20, 60, 20};
    /**
     * Special attack state. waveIndex counts the items spawned (0 to 5), spawnGap counts ticks
     * since the last spawn, and waveTimer is the drawing progress that drawPanelScroll advances.
     * updateSpecialAttack resets all three when the attack completes.
     */
    static int waveIndex = 0;
    static int spawnGap = 0;
    static int spawnCooldown;
    static int waveTimer = 0;
    static int lastWaveTick = 0;
    static byte introPhase = 0;
    static boolean keyLatched;
    static boolean soundOn;
    static boolean cheatEnabled;
    static boolean unlockedAll;
    static boolean debugMode;
    static boolean godMode;
    static boolean infiniteAmmo;
    static boolean slowMotion;
    /**
     * Scroll position of drawBgScroll, wrapped after two widths of the background image.
     */
    static int bgOffsetX;
    /**
     * Intro animation values. wipeX is the width of the sliding backdrop part, wipeOffset its
     * source offset, wipeHeight the revealed height of the menu rows, and wipeCounter the tick
     * count that ends the intro at 50.
     */
    static int wipeX = 240;
    static int wipeOffset = 0;
    static int wipeHeight = 0;
    static int wipeCounter;
    /**
     * Two highlight colors that the main menu alternates between. menuTickMenu moves paletteIndex
     * one step per tick and wraps it at palette.length.
     */
    static int paletteIndex = 0;
    static int[] palette = {15191, 33989};
    static boolean wipeActive;
    /**
     * Visible tile range computed by computeTileBounds. The start indexes are inclusive; the end
     * indexes are exclusive and clamped to the map size.
     */
    private static int tileStartX;
    private static int tileEndX;
    private static int tileStartY;
    private static int tileEndY;
    /**
     * Half-width off-screen buffer through which drawScroll moves mainImage in two halves. It is
     * created together with mainImage.
     */
    static Graphics smallGfx;
    static Image smallImage;
    /**
     * Frame of the second special attack sprite. It toggles between 0 and 1 on each special attack
     * tick.
     */
    byte arrowOffset = 0;
    /**
     * Draw list filled by collectSprites. spriteX holds a pool slot, spriteY which pool it belongs
     * to (0 player up to 9 obstacles), and spriteZ the depth used for sorting.
     */
    private static int[] spriteX = new int[50];
    private static int[] spriteY = new int[50];
    private static int[] spriteZ = new int[50];
    /**
     * collectSprites uses spriteCount as the pass counter of its sort, so it ends at 0. drawCount
     * keeps the number of entries for drawSprites and drawGame.
     */
    private static int spriteCount;
    private static int drawCount;
    /**
     * Position in the 45-tick lightning cycle of levels whose offset 7 equals 2.
     */
    static int blinkTick;
    static int spriteScroll = 0;
    /**
     * Milliseconds per pass of the run loop, normally 70. checkBossHit raises it to 200 so the
     * boss defeat plays slowly, and updateBossFight sets it back to 70 once the boss reaches state
     * 6.
     */
    private static int bossDelay = 70;
    /**
     * Alternates the special attack background between black and white on every paint.
     */
    private int flashPhase;

    /**
     * Starts on the splash scene. Level 1 is the first playable level; setupIntro uses level 0.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        // Scene 1 makes setScene call gameData.loadSplash. Resources and pools are loaded later,
        // on splash tick 2 in tickScene.
        setScene(1, 0, -1);
        currentLevel = 1;
        nextLevel = 1;
    }

    /**
     * Called when the canvas leaves the screen. It saves the current scene and shows pause scene
     * 9, where tickScene stops the music and any key resumes.
     */
    public void hideNotify() {
        if (savedScene == -1) {
            savedScene = sceneState;
            setScene(9, -1, -1);
        }
    }

    /**
     * Returns to the saved scene and clears heldKey, so the key that ended the pause is not also
     * taken as game input. Music restarts only if musicOn is set, the pause stopped it, and its
     * state is not 400.
     */
    private static final void resumeGame() {
        sceneState = savedScene;
        savedScene = -1;
        heldKey = -1;
        if (musicOn && pauseRequest == 1) {
            if (GameData.music.getState() != 400) {
                GameData.startMusic(GameData.music);
            }
            pauseRequest = 0;
        }
    }

    /**
     * Maps raw key codes to logical keys. Digit keys 48 to 57 become 0 to 9, '#' (35) becomes 12
     * and '*' (42) becomes 13. The game-action values 1, 2, 5 and 6 (Canvas UP, LEFT, RIGHT, DOWN)
     * and several negative device codes join the keypad's 2, 4, 6 and 8 and the fire key 5. Other
     * negative codes become 10 and 11, the confirm and back keys that updateScene tests. Unknown
     * codes clear the key.
     */
    public void keyPressed(int keyCode) {
        switch (keyCode) {
            case -22:
            case -5:
            case 53:
                heldKey = 5;
                break;
            case -21:
            case -7:
                heldKey = 11;
                break;
            case -20:
            case -6:
                heldKey = 10;
                break;
            case -13:
            case -4:
            case 5:
            case 54:
                heldKey = 6;
                break;
            case -12:
            case -3:
            case 2:
            case 52:
                heldKey = 4;
                break;
            case -11:
            case -2:
            case 6:
            case 56:
                heldKey = 8;
                break;
            case -10:
            case -1:
            case 1:
            case 50:
                heldKey = 2;
                break;
            case 35:
                heldKey = 12;
                break;
            case 42:
                heldKey = 13;
                break;
            case 48:
                heldKey = 0;
                break;
            case 49:
                heldKey = 1;
                break;
            case 51:
                heldKey = 3;
                break;
            case 55:
                heldKey = 7;
                break;
            case 57:
                heldKey = 9;
                break;
            default:
                heldKey = -1;
                break;
        }
    }

    /**
     * Any release clears the key, even while another key is still down. updateScene also calls
     * this to consume a key after one action.
     */
    public void keyReleased(int keyCode) {
        heldKey = -1;
    }

    /**
     * Pixel x of a 1-based tile index in a sheet size tiles wide. With size 8, tile 10 gives (10 %
     * 8 - 1) * 32 = 32, and tile 8 gives the last column, 7 * 32 = 224.
     */
    private static final int tileOffsetLow(int value, int size) {
        if (Math.abs(value) % size == 0) {
            return (size - 1) * TILE_W;
        }
        return (Math.abs(value) % size - 1) * TILE_W;
    }

    /**
     * Pixel y of the same tile, as the row times 32. With size 8, tile 10 gives 10 / 8 = row 1,
     * and tile 8 gives 8 / 8 - 1 = row 0. Tile 8 is therefore the end of the first row and tile 9
     * starts the second.
     */
    private static final int tileOffsetHigh(int value, int size) {
        if (Math.abs(value) % size != 0) {
            return Math.abs(value) / size * TILE_W;
        }
        return (Math.abs(value) / size - 1) * TILE_W;
    }

    /**
     * Moves the cursor one row down the list (index + 1), jumping to wrapValue once it is at
     * limit. stepUp(0, 4) turns 4 into 0.
     */
    private static final void stepUp(int wrapValue, int limit) {
        menuIndex = (menuIndex < limit) ? ++menuIndex : wrapValue;
    }

    /**
     * Moves the cursor one row up (index - 1), jumping to wrapValue once it is at limit.
     * stepDown(4, 0) turns 0 into 4, so the cursor wraps from the first row to the last.
     */
    private static final void stepDown(int wrapValue, int limit) {
        menuIndex = (menuIndex > limit) ? --menuIndex : wrapValue;
    }

    private static final void scrollCamera(int speed) {
        // Offset 17 equal to -1 marks a level fought screen by screen: the view follows the camera
        // and is locked while enemies remain.
        if (GameData.levelConfig[currentLevel * 18 + 17] == -1) {
            // The left limit trails at most 100 pixels behind the camera, so the player can walk
            // back only that far. For example, cameraX 500 with viewMinX 350 moves viewMinX to
            // 400.
            if (cameraX - viewMinX > 100) {
                viewMinX = cameraX - 100;
            }
            if (viewMinX < 0) {
                viewMinX = 0;
            }
            // With no enemies left, the view opens to the level end and the go-ahead sprite shows.
            // With enemies present, an open view closes to the current screen, so new spawns lock
            // the camera where it is.
            if (enemyCount == 0) {
                viewMaxX = levelWidth;
                showBanner = true;
            } else if (viewMaxX == levelWidth) {
                viewMaxX = cameraX + 240;
                showBanner = false;
            } else {
                showBanner = false;
            }
            // On levels 2, 3 and 12 the sprite stays hidden for the last 360 pixels of the level.
            if ((currentLevel == 2 || currentLevel == 3 || currentLevel == 12) && cameraX >= levelWidth - 360) {
                showBanner = false;
            }
        }
        // The camera goal is 80 pixels left of the player when facing is 0, otherwise 30 pixels.
        // It is clamped so the screen stays inside the view range.
        int target;
        if (player.facing == 0) {
            target = player.posX - 80;
        } else {
            target = player.posX - 30;
        }
        if (target < viewMinX) {
            target = viewMinX;
        } else if (target > viewMaxX - 240) {
            target = viewMaxX - 240;
        }
        // Moves speed pixels per tick toward the goal and snaps once within 4. For example,
        // cameraX 100, goal 120 and speed 7 give 107, 114, 121, and then a snap to 120.
        if (Math.abs(cameraX - target) > 4) {
            if (cameraX > target) {
                cameraX -= speed;
            } else {
                cameraX += speed;
            }
        } else {
            cameraX = target;
        }
        // The final clamp keeps the screen inside the level, whatever the view range says.
        if (cameraX <= 0) {
            cameraX = 0;
        } else if (cameraX >= levelWidth - 240) {
            cameraX = levelWidth - 240;
        }
    }

    /**
     * Acts on heldKey for the current screen. At the end the key is consumed, unless sceneState is
     * 6 and either subState is 0 or player.state is 1. Menus therefore take one step per press,
     * while movement in play continues as long as the key is held.
     */
    public final void updateScene() {
        switch (sceneState) {
            // Exit confirm: keys 5 and 10 end the run loop through scene -1 and quit; key 11
            // returns to the main menu.
            case 0:
                switch (heldKey) {
                    case 5:
                    case 10:
                        setScene(-1, -1, -1);
                        GameData.quit();
                        break;
                    case 11:
                        setScene(4, -1, -1);
                        break;
                    default:
                        break;
                }
                break;
            // Sound prompt: key 10 turns music on, key 11 leaves it off, and both continue to the
            // intro.
            case 2:
                GameData.updateSoundPrompt();
                switch (heldKey) {
                    case 10:
                        musicOn = true;
                        GameData.startMusic(GameData.music);
                        setScene(3, -1, -1);
                        break;
                    case 11:
                        musicOn = false;
                        setScene(3, -1, -1);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                // after a long idle period on the main menu the demo run starts
                if (heldKey == -1 && pendingScene == -1) {
                    idleTimer++;
                    // 300 ticks without a key is about 21 seconds at the normal 70 ms per pass.
                    // The demo uses the same setup as a new game, but loads with subAction 0 and
                    // with firstRun set.
                    if (idleTimer == 300) {
                        firstRun = true;
                        idleTimer = 0;
                        loadPhase = 0;
                        nextLevel = 1;
                        fadeTarget = 6;
                        resetPlayerStats();
                        stageTitle = pickStageName();
                        stageName = GameData.stageNames[nextLevel];
                        setScene(5, 0, -1);
                    }
                } else if (idleTimer != 0) {
                    idleTimer = 0;
                }
                // Menu list navigation, active only while no page is open. Confirm does not open
                // the page here: it sets fadeIn and transitioning, and menuTickMenu opens page
                // savedMenuIndex on the next tick.
                if (pendingScene == -1) {
                    switch (heldKey) {
                        case 2:
                            stepDown(4, 0);
                            frameCounter = 0;
                            break;
                        case 5:
                        case 10:
                            savedMenuIndex = menuIndex;
                            fadeIn = true;
                            transitioning = true;
                            break;
                        case 8:
                            stepUp(0, 4);
                            frameCounter = 0;
                            break;
                        default:
                            break;
                    }
                }
                switch (pendingScene) {
                    // New game: nextLevel 1, stat purchases cleared, and loading started with
                    // fadeTarget 6, so resetLevel runs when loading ends.
                    case 0:
                        loadPhase = 0;
                        nextLevel = 1;
                        fadeTarget = 6;
                        resetPlayerStats();
                        stageTitle = pickStageName();
                        stageName = GameData.stageNames[nextLevel];
                        setScene(5, 2, -1);
                        break;
                    case 1:
                        switch (heldKey) {
                            case 5:
                            case 10:
                                // Toggles the music.
                                if (musicOn) {
                                    GameData.stopMusic(GameData.music);
                                    musicOn = false;
                                    break;
                                }
                                GameData.startMusic(GameData.music);
                                musicOn = true;
                                break;
                            case 11:
                                setScene(4, -1, -1);
                                menuScroll = 320;
                                slideOffset = 0;
                                menuIndex = savedMenuIndex;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        // Help page: key 10 switches between the two help texts, and 11 goes back
                        // to the menu list with the saved cursor.
                        if (heldKey == 10) {
                            if (listMode == 0) {
                                listMode = 1;
                            } else {
                                listMode = 0;
                            }
                        }
                        if (heldKey == 11) {
                            listMode = 0;
                            menuIndex = savedMenuIndex;
                            setScene(4, -1, -1);
                        }
                        break;
                    case 3:
                        if (heldKey == 11) {
                            setScene(4, -1, -1);
                            menuScroll = 320;
                            slideOffset = 0;
                            menuIndex = savedMenuIndex;
                        }
                        break;
                    // Exit entry: opens the exit confirm scene, whose keys are handled by case 0
                    // above.
                    case 4:
                        setScene(0, -1, -1);
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (subState) {
                    case 0:
                        // Play input is ignored during a wipe. Scripted levels (offset 15 not -1)
                        // pass the key to handleScriptedInput, and key 12 skips the level using
                        // the same steps as endLevel. Other levels use handleInput, and key 10
                        // opens the in-game menu.
                        if (!transitioning) {
                            if (GameData.levelConfig[currentLevel * 18 + 15] != -1) {
                                player.handleScriptedInput(heldKey);
                                if (heldKey == 12) {
                                    loadPhase = 0;
                                    transitioning = true;
                                    frameCounter = 0;
                                    animTimer = 0;
                                    slideOffset = 0;
                                    demoStep = 0;
                                    resetPlayerStats();
                                    if (firstRun) {
                                        firstRun = false;
                                        player.state = 0;
                                        fadeTarget = 4;
                                        stageTitle = pickStageName();
                                        stageName = GameData.texts[35];
                                        setScene(5, 1, -1);
                                    } else {
                                        nextLevel = 2;
                                        setScene(6, 8, -1);
                                    }
                                }
                            } else {
                                player.handleInput(heldKey);
                                if (heldKey == 10) {
                                    setScene(6, 1, -1);
                                    frameCounter = 0;
                                }
                            }
                        }
                        break;
                    case 1:
                        // In-game menu list: rows 0 to 3, wrapping. As on the main menu, confirm
                        // only starts the fade; drawMenu opens the page after seven paints.
                        if (subStateSelect == -1) {
                            switch (heldKey) {
                                case 2:
                                    stepDown(3, 0);
                                    break;
                                case 5:
                                case 10:
                                    savedMenuIndex = menuIndex;
                                    fadeIn = true;
                                    transitioning = true;
                                    break;
                                case 8:
                                    stepUp(0, 3);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Pages opened from the in-game menu. 1 toggles music like the main menu's
                        // sound page, and 2 toggles the help texts. Back returns to the list with
                        // the saved cursor.
                        switch (subStateSelect) {
                            case 1:
                                switch (heldKey) {
                                    case 5:
                                    case 10:
                                        if (musicOn) {
                                            GameData.stopMusic(GameData.music);
                                            musicOn = false;
                                            break;
                                        }
                                        GameData.startMusic(GameData.music);
                                        musicOn = true;
                                        break;
                                    case 11:
                                        setScene(6, 1, -1);
                                        menuIndex = savedMenuIndex;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                                if (heldKey == 10) {
                                    if (listMode == 0) {
                                        listMode = 1;
                                    } else {
                                        listMode = 0;
                                    }
                                }
                                if (heldKey == 11) {
                                    listMode = 0;
                                    setScene(6, 1, -1);
                                    menuIndex = savedMenuIndex;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // Exit prompt, shown for exit records whose offset 12 is 1. Confirm starts the
                    // wipe to the next level and adds the time bonus; back returns to play.
                    case 2:
                        switch (heldKey) {
                            case 5:
                            case 10:
                                setScene(6, 8, -1);
                                transitioning = true;
                                statTotals[2] += timeBonus();
                                break;
                            case 11:
                                // Replaces the back key with 0 before play resumes. In play
                                // updateScene keeps heldKey across ticks, so handleInput would
                                // otherwise receive 11.
                                heldKey = 0;
                                setScene(6, 0, -1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        // Any key during the reading phase jumps to the closing phase of the
                        // tutorial box. animTimer 240 is the fully open size, which
                        // updateTutorialText then shrinks.
                        if (subPhase == 1 && heldKey != -1) {
                            animTimer = 240;
                            menuIndex = 0;
                            subPhase = 2;
                        }
                        break;
                    case 7:
                        // Scripted levels may skip the special attack with key 12 and go straight
                        // on to the next level.
                        if (GameData.levelConfig[currentLevel * 18 + 15] != -1 && heldKey == 12) {
                            nextLevel = 2;
                            loadPhase = 0;
                            transitioning = true;
                            setScene(6, 8, -1);
                        }
                        break;
                    case 9:
                        // When offset 15 is 1, the upgrade screen replays GameData.demoInputs
                        // through updateMenuAction instead of reading keys.
                        if (GameData.levelConfig[currentLevel * 18 + 15] == 1) {
                            updateMenuAction();
                            break;
                        }
                        switch (subStateAction) {
                            case 1:
                                switch (heldKey) {
                                    case 2:
                                        stepDown(3, 0);
                                        selectedStat = menuIndex;
                                        break;
                                    case 5:
                                        // Only key 5 buys here. A successful buyStat moves to step
                                        // 2 and blocks repeats with buyInProgress. A refused one
                                        // moves to step 3, which delayTick returns to the list
                                        // after 10 ticks.
                                        if (!buyInProgress) {
                                            if (buyStat()) {
                                                gameData.playChime();
                                                buyInProgress = true;
                                                setScene(6, 9, 2);
                                                frameCounter = 0;
                                            } else {
                                                if (animTimer != 0) {
                                                    animTimer = 0;
                                                }
                                                setScene(6, 9, 3);
                                            }
                                        }
                                        break;
                                    case 8:
                                        stepUp(0, 3);
                                        selectedStat = menuIndex;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Shop rows: 0 to 4 are items and 5 is leave. Keys 2 and 4 move up, 6 and 8 move down,
            // and both directions wrap.
            case 7:
                switch (heldKey) {
                    case 2:
                    case 4:
                        stepDown(5, 0);
                        frameCounter = 0;
                        slideOffset = 0;
                        break;
                    case 5:
                    case 10:
                        // Leave loads currentLevel + 1 with loadPhase 2, so the player keeps
                        // health and bought stats and only statTotals is cleared. The per-visit
                        // weapon counts reset here.
                        if (menuIndex == 5) {
                            nextLevel = currentLevel + 1;
                            enterStageLoad();
                            loadPhase = 2;
                            frameCounter = 0;
                            animTimer = 0;
                            slideOffset = 0;
                            menuIndex = 0;
                            purchaseCountB = 0;
                            purchaseCountA = 0;
                            break;
                        }
                        // Prices are stored in hundreds, so price 3 costs 300 score2. The outcome
                        // is only recorded in shopResult; applyShopChoice deducts the price and
                        // applies the item on the next tick.
                        if (player.score2 >= GameData.prices[menuIndex] * 100) {
                            // only one of the two weapons may be bought per visit
                            if (purchaseCountA <= 0 && purchaseCountB <= 0 || menuIndex != 0 && menuIndex != 1) {
                                shopResult = 1;
                                break;
                            }
                            shopResult = 3;
                            break;
                        }
                        shopResult = 2;
                        break;
                    case 6:
                    case 8:
                        stepUp(0, 5);
                        frameCounter = 0;
                        slideOffset = 0;
                        break;
                    default:
                        break;
                }
                break;
            // Pause scene: any key resumes, and resumeGame clears the key.
            case 9:
                if (heldKey != -1) {
                    resumeGame();
                }
                break;
            default:
                break;
        }
        if (player.state != 1 && subState != 0 || sceneState != 6) {
            keyReleased(heldKey);
        }
    }

    /**
     * Auto-scroll for levels with offset 16. The camera moves 12 pixels per tick until the
     * screen's right edge reaches levelWidth, then stays there.
     */
    private static final void advanceCamera() {
        if (cameraX + 240 < levelWidth) {
            cameraX = cameraX + 12;
        } else {
            cameraX = levelWidth - 240;
        }
    }

    /**
     * Vertical scrolling for levels with offset 14. The camera moves up every tick and stops at y
     * 14 when offset 14 is 1, otherwise at y 3.
     */
    private static final void adjustCameraY() {
        if (GameData.levelConfig[currentLevel * 18 + 14] == 1) {
            shrinkWaveGap(40);
            if (cameraY < 14) {
                cameraY = 14;
            }
        } else {
            shrinkWaveGap(28);
            if (cameraY < 3) {
                cameraY = 3;
            }
        }
    }

    /**
     * Moves cameraY up by 1 to 4 pixels, slower the closer it is to the top. With target 28:
     * cameraY 100 moves 4, 20 moves 3, 12 moves 2 and 5 moves 1.
     */
    private static final void shrinkWaveGap(int target) {
        if (cameraY < target - 20) {
            cameraY--;
        } else if (cameraY < target - 10) {
            cameraY -= 2;
        } else if (cameraY < target) {
            cameraY -= 3;
        } else {
            cameraY -= 4;
        }
    }

    /**
     * Switches screens. The two extra arguments mean different things per scene. For scene 4,
     * subAction becomes pendingScene. For scene 5, it goes with the scene number to
     * gameData.loadStage. For scene 6, it becomes subState, and subSelect fills subStateSelect
     * (subState 1) or subStateAction (subState 9). Other scenes ignore both, and fields not set
     * here keep their old values.
     */
    public static final void setScene(int newScene, int subAction, int subSelect) {
        sceneState = newScene;
        switch (sceneState) {
            case 1:
                gameData.loadSplash();
                break;
            case 2:
                gameData.loadMenu();
                break;
            case 4:
                pendingScene = subAction;
                break;
            case 5:
                // Resetting loadState and frameCounter restarts the loading bar in
                // updateTransition before the stage load begins.
                GameData.loadState = 0;
                gameData.loadStage(newScene, subAction);
                frameCounter = 0;
                break;
            case 6:
                subState = subAction;
                switch (subState) {
                    case 1:
                        subStateSelect = subSelect;
                        return;
                    // The special attack and the upgrade screen load their resources here on every
                    // entry. That includes each return from step 2 or 3 to the stat list.
                    case 7:
                        gameData.loadSpecial();
                        return;
                    case 9:
                        subStateAction = subSelect;
                        gameData.loadUpgrade();
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Draws the strip image side by side across the screen, shifted left by bgScroll, then
     * advances bgScroll by offset and restarts it once it reaches the image width. 240 / width + 2
     * copies cover the screen plus the scroll gap; a 100-pixel image needs 4.
     */
    private void drawTiledStrip(Graphics graphics, Image image, int offset) {
        int width = image.getWidth();
        int count = 240 / width + 2;
        for (int idx = 0; idx < count; idx++) {
            // stripMode 0 and 1 both place the strip at y 38. Mode 2 uses the per-level y from
            // GameData.stripY.
            if (GameData.stripMode == 0) {
                graphics.drawImage(image, idx * width - bgScroll, 38, 20);
            }
            if (GameData.stripMode == 1) {
                graphics.drawImage(image, idx * width - bgScroll, 38, 20);
            }
            if (GameData.stripMode == 2) {
                graphics.drawImage(image, idx * width - bgScroll, GameData.stripY[currentLevel], 20);
            }
        }
        bgScroll += offset;
        if (bgScroll >= width) {
            bgScroll = 0;
        }
    }

    /**
     * slideOffset toggles between 0 and 1 on every tick here, and drawGame uses its parity to
     * blink the skip prompt. Offset 15 equal to 0 ends the level once the player walks 30 pixels
     * past its end. Any other value ends it once scriptStep reaches half the script length.
     */
    private static final void checkScriptedLevelEnd() {
        slideOffset = (slideOffset < 1) ? ++slideOffset : 0;
        if (GameData.levelConfig[currentLevel * 18 + 15] == 0) {
            if (player.posX >= levelWidth + 30) {
                endLevel();
            }
        } else if (scriptStep >= GameData.playerScripts[currentLevel].length >> 1) {
            endLevel();
        }
    }

    /**
     * Leaves a scripted level. The demo run goes back to the main menu through the loading screen
     * with fadeTarget 4. Otherwise a wipe leads on to level 2. Stat purchases are cleared either
     * way.
     */
    private static final void endLevel() {
        nextLevel = 2;
        loadPhase = 0;
        transitioning = true;
        slideOffset = 0;
        frameCounter = 0;
        animTimer = 0;
        demoStep = 0;
        resetPlayerStats();
        if (firstRun) {
            player.state = 0;
            firstRun = false;
            fadeTarget = 4;
            stageTitle = pickStageName();
            stageName = GameData.texts[35];
            setScene(5, 1, -1);
        } else {
            setScene(6, 8, -1);
        }
    }

    // demo mode: the upgrade screen is driven by recorded inputs
    private static final void updateMenuAction() {
        switch (subStateAction) {
            case 1:
                // Row 0 drives the stat list. Recorded 4 and 6 move the cursor; 5 picks the stat
                // and switches to row 1 for the confirm choice.
                switch (nextDemoInput(0)) {
                    case 4:
                        stepDown(3, 0);
                        break;
                    case 5:
                        setScene(6, 9, 2);
                        selectedStat = menuIndex;
                        menuIndex = 0;
                        demoStep = 0;
                        break;
                    case 6:
                        stepUp(0, 3);
                        break;
                    default:
                        break;
                }
                break;
            // Row 1 drives the confirm choice: entry 0 returns to the list with the stat restored,
            // and entry 1 buys it. Input waits while a purchase is being shown.
            case 2:
                if (!buyInProgress) {
                    switch (nextDemoInput(1)) {
                        case 4:
                            stepDown(1, 0);
                            break;
                        case 5:
                            switch (menuIndex) {
                                case 0:
                                    setScene(6, 9, 1);
                                    menuIndex = selectedStat;
                                    break;
                                case 1:
                                    if (buyStat()) {
                                        gameData.playChime();
                                        buyInProgress = true;
                                        break;
                                    }
                                    if (animTimer != 0) {
                                        animTimer = 0;
                                    }
                                    demoStep = 0;
                                    setScene(6, 9, 3);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 6:
                            stepUp(0, 1);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the next recorded input of row index and advances demoStep. After the row ends it
     * returns -1, which matches no case, so the replay just stops acting.
     */
    private static final byte nextDemoInput(int index) {
        if (demoStep < GameData.demoInputs[index].length) {
            byte value = GameData.demoInputs[index][demoStep];
            demoStep++;
            return value;
        }
        return -1;
    }

    /**
     * Prepares the level in nextLevel for play. The counters are zeroed before resetPools, because
     * initPlayerForLevel may then overwrite cameraX and three cursors with values from
     * rewardStats.
     */
    public static final void resetLevel() {
        cameraX = 0;
        cameraY = 0;
        prevCameraX = 0;
        prevCameraY = 0;
        titleDone = false;
        titleX = 240;
        menuIndex = 0;
        timerBase = 1;
        timerCount = 60;
        bossPending = false;
        enemyCount = 0;
        waveCursor = 0;
        pickupCursor = 0;
        effectCursor = 0;
        hazardCursor = 0;
        obstacleCursor = 0;
        scriptStep = 0;
        tutorialStep = 0;
        for (int idx = 0; idx < flagBytes.length; idx++) {
            flagBytes[idx] = 0;
        }
        // currentLevel has to change before the GameData lookups below, since all of them index by
        // it.
        currentLevel = nextLevel;
        levelWidth = GameData.levelWidths[currentLevel];
        // levelHeights holds a second row of values 18 entries later. This level's entry in that
        // row becomes the ground offset.
        GameData.groundOffset = GameData.levelHeights[currentLevel + 18];
        resetPools();
        // Levels without screen locks see the whole level at once. Locked levels start with an
        // empty range; scrollCamera opens it on the first tick, since enemyCount starts at 0.
        if (GameData.levelConfig[currentLevel * 18 + 17] != -1) {
            viewMinX = 0;
            viewMaxX = levelWidth;
            showBanner = false;
        } else {
            viewMinX = 0;
            viewMaxX = 0;
        }
        if (GameData.levelConfig[currentLevel * 18 + 6] == 1) {
            tileWrap = 1;
        } else {
            tileWrap = 0;
        }
        // Vertical levels start at the bottom of the map. chunkStarts[chunkIds.length] is the map
        // length in tiles, so a 40-tile map gives cameraY 40 * 32 - 320 = 960.
        if (GameData.levelConfig[currentLevel * 18 + 14] != -1) {
            cameraY = GameData.chunkStarts[GameData.chunkIds.length] * 32 - 320;
            prevCameraY = cameraY;
        }
    }

    /**
     * Loading screen tick. In loadState 0 the bar grows by 4 per tick up to 92; in loadState 1 it
     * is set to 96 and waits for fadeTimer; in loadState 2 fadeTarget is applied. fadeTimer counts
     * down from the first tick, so a load that took 50 ticks or more reaches state 2 without
     * further waiting.
     */
    private static final void updateTransition() {
        if (GameData.loadState == 2) {
            switch (fadeTarget) {
                case 4:
                    setScene(4, -1, -1);
                    transitioning = false;
                    break;
                case 6:
                    setScene(6, 0, -1);
                    // buildLayers has to follow resetLevel, which places the camera that decides
                    // which tiles are cached. transitioning true makes drawGame open the level
                    // with drawWipeIn.
                    resetLevel();
                    if (GameData.mapInfo[currentLevel] != -1) {
                        buildLayers();
                    }
                    transitioning = true;
                    break;
                default:
                    break;
            }
            fadeTarget = -1;
            frameCounter = 0;
            animTimer = 0;
            GameData.loadState = 0;
        } else {
            // animTimer cycles 0 to 7, and drawBriefOverlay turns each pair of values into one of
            // four text steps.
            if (animTimer < 7) {
                animTimer++;
            } else {
                animTimer = 0;
            }
            if (fadeTimer > 0) {
                fadeTimer--;
            }
            switch (GameData.loadState) {
                case 0:
                    frameCounter += 4;
                    if (frameCounter > 92) {
                        frameCounter = 92;
                    }
                    break;
                case 1:
                    frameCounter = 96;
                    if (fadeTimer <= 0) {
                        GameData.loadState = 2;
                        fadeTimer = 50;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Picks a random entry of GameData.tips, shown as stageTitle on the loading screen.
     */
    private static final String pickStageName() {
        int absValue = Math.abs(GameData.nextRandom());
        int index = absValue % GameData.tips.length;
        return GameData.tips[index];
    }

    /**
     * Fills every pool once; tickScene calls this on splash tick 2. resetPools and every spawn
     * method assume the slots exist.
     */
    private static final void createPools() {
        for (int idx = 0; idx < enemies.length; idx++) {
            enemies[idx] = new Enemy2();
        }
        for (int idx = 0; idx < items.length; idx++) {
            items[idx] = new Popup();
        }
        for (int idx = 0; idx < itemsAux.length; idx++) {
            itemsAux[idx] = new Popup();
        }
        for (int idx = 0; idx < effectsA.length; idx++) {
            effectsA[idx] = new Bullet();
        }
        for (int idx = 0; idx < effectsB.length; idx++) {
            effectsB[idx] = new Bullet();
        }
        for (int idx = 0; idx < obstacles.length; idx++) {
            obstacles[idx] = new Bullet();
        }
        for (int idx = 0; idx < hazards.length; idx++) {
            hazards[idx] = new Bullet();
        }
        for (int idx = 0; idx < pickups.length; idx++) {
            pickups[idx] = new Enemy();
        }
        for (int idx = 0; idx < exits.length; idx++) {
            exits[idx] = new Enemy();
        }
        for (int idx = 0; idx < particles.length; idx++) {
            particles[idx] = new Marker();
        }
    }

    /**
     * Places the player, empties the five spawner rows (column 0 set to -1, the rest 0) and frees
     * every pooled object.
     */
    private static final void resetPools() {
        initPlayerForLevel();
        for (int row = 0; row < spawnSlots.length; row++) {
            for (int col = 0; col < spawnSlots[row].length; col++) {
                if (col == 0) {
                    spawnSlots[row][col] = -1;
                } else {
                    spawnSlots[row][col] = 0;
                }
            }
        }
        for (int idx = 0; idx < enemies.length; idx++) {
            enemies[idx].state = -1;
        }
        for (int idx = 0; idx < items.length; idx++) {
            items[idx].state = -1;
        }
        for (int idx = 0; idx < itemsAux.length; idx++) {
            itemsAux[idx].state = -1;
        }
        for (int idx = 0; idx < effectsA.length; idx++) {
            effectsA[idx].state = -1;
        }
        for (int idx = 0; idx < effectsB.length; idx++) {
            effectsB[idx].state = -1;
        }
        for (int idx = 0; idx < hazards.length; idx++) {
            hazards[idx].state = -1;
        }
        for (int idx = 0; idx < obstacles.length; idx++) {
            obstacles[idx].state = -1;
        }
        for (int idx = 0; idx < pickups.length; idx++) {
            pickups[idx].state = -1;
        }
        for (int idx = 0; idx < exits.length; idx++) {
            exits[idx].state = -1;
        }
        for (int idx = 0; idx < particles.length; idx++) {
            particles[idx].state = -1;
        }
    }

    /**
     * Sets up the player according to loadPhase. 0 is a fresh start; 1 enters through an exit and
     * restores position and cursors from rewardStats; 2 follows the shop and keeps health and
     * bought stats. Every case starts the player at half the level height and ends by clearing
     * flashing and enabling the player.
     */
    private static final void initPlayerForLevel() {
        switch (loadPhase) {
            case 0:
                // Fresh start: x 25, health 200, three lives and 100 score2. Levels with offset 16
                // pass 16 instead of 0 as the first init value, and offset 15 equal to 1 starts
                // progress at 41.
                player.setup(0, 25, 0, GameData.levelHeights[currentLevel] >> 1, 0, 0);
                if (GameData.levelConfig[currentLevel * 18 + 16] != -1) {
                    player.init(16, 1, 200, player.getMaxHealth(), -2, 0, 2, 0, 2, 2, 0);
                } else {
                    player.init(0, 1, 200, player.getMaxHealth(), -2, 0, 2, 0, 2, 2, 0);
                }
                player.timer = 0;
                player.lives = 3;
                player.level = 0;
                player.energy = 0;
                player.score2 = 100L;
                if (GameData.levelConfig[currentLevel * 18 + 15] == 1) {
                    player.progress = 41;
                } else {
                    player.progress = 0;
                }
                player.active = false;
                break;
            case 1:
                player.setup(0, rewardStats[0], 0, GameData.levelHeights[currentLevel] >> 1, 0, 0);
                player.init(0, 1, player.health, player.getMaxHealth(), -2, 0, 2, 0,
                        player.offsetX, player.offsetY, player.speed);
                cameraX = rewardStats[1];
                prevCameraX = cameraX;
                // Applies the same 100-pixel trail that scrollCamera keeps, so the player cannot
                // walk back past the restored screen.
                viewMinX = cameraX - 100;
                waveCursor = (byte) rewardStats[2];
                effectCursor = (byte) rewardStats[3];
                tutorialStep = (byte) rewardStats[4];
                break;
            case 2:
                player.setup(0, 25, 0, GameData.levelHeights[currentLevel] >> 1, 0, 0);
                if (GameData.levelConfig[currentLevel * 18 + 16] != -1) {
                    player.init(16, 1, player.health, player.getMaxHealth(), -2, 0, 2, 0,
                            player.offsetX, player.offsetY, player.speed);
                } else {
                    player.init(0, 1, player.health, player.getMaxHealth(), -2, 0, 2, 0,
                            player.offsetX, player.offsetY, player.speed);
                }
                // The stage tallies start over after the shop.
                for (int idx = 0; idx < statTotals.length; idx++) {
                    statTotals[idx] = 0;
                }
                break;
            default:
                break;
        }
        player.flashing = false;
        player.flashTimer = 0;
        player.enabled = true;
        player.frame = -1;
    }

    /**
     * Spawns pickups, in order, from 4-value records (x, two position values, a configure value)
     * of the set chosen by level offset 12, once x is within the screen's right edge. With no free
     * slot the cursor stays and the record is tried again next tick. For example, cursor 3 reads
     * values 12 to 15.
     */
    private static final void spawnPickups() {
        byte set = GameData.levelConfig[currentLevel * 18 + 12];
        if (pickupCursor < GameData.pickupTable[set].length >> 2) {
            do {
                if (cameraX + 240 < GameData.pickupTable[set][pickupCursor << 2]) {
                    return;
                }
                int slot = claimSlot(pickups);
                if (slot != -1) {
                    pickups[slot].setup(slot, GameData.pickupTable[set][pickupCursor << 2], 0,
                            GameData.pickupTable[set][(pickupCursor << 2) + 1],
                            GameData.pickupTable[set][(pickupCursor << 2) + 2], 0);
                    pickups[slot].configure(1, GameData.pickupTable[set][(pickupCursor << 2) + 3], 0, 0, 0, 0);
                    pickupCursor++;
                } else {
                    return;
                }
            } while (pickupCursor < GameData.pickupTable[set].length >> 2);
        }
    }

    /**
     * Hazard records are 5 values: x, two position values, a configure value and a range. They
     * spawn into hazards once x is within the screen's right edge. With no free slot the cursor
     * stays put and the record is tried again next frame.
     */
    private static final void spawnHazards() {
        byte set = GameData.levelConfig[currentLevel * 18 + 10];
        if (hazardCursor < GameData.hazardTable[set].length / 5) {
            do {
                if (cameraX + 240 < GameData.hazardTable[set][hazardCursor * 5]) {
                    return;
                }
                int slot = claimSlot(hazards);
                if (slot == -1) {
                    return;
                }
                spawnHazard(slot, hazardCursor, set);
                hazardCursor++;
            } while (hazardCursor < GameData.hazardTable[set].length / 5);
        }
    }

    /**
     * Walks the 5-value obstacle records of the set at level offset 3, in the same way
     * spawnHazards walks its records.
     */
    private static final void spawnObstacles() {
        byte set = GameData.levelConfig[currentLevel * 18 + 3];
        if (obstacleCursor < GameData.obstacleTable[set].length / 5) {
            do {
                if (cameraX + 240 < GameData.obstacleTable[set][obstacleCursor * 5]) {
                    return;
                }
                int slot = claimSlot(obstacles);
                if (slot == -1) {
                    return;
                }
                spawnObstacle(slot, obstacleCursor, set);
                obstacleCursor++;
            } while (obstacleCursor < GameData.obstacleTable[set].length / 5);
        }
    }

    /**
     * Spawns exits from 13-value records of the set at level offset 5. A record spawns once value
     * 1 (x) is within the screen's right edge and cameraY is at or above value 2. Records whose
     * value 11 is 1 also wait until no enemy is alive. A blocked record stops the walk, so later
     * records wait too.
     */
    private static final void spawnExits() {
        byte set = GameData.levelConfig[currentLevel * 18 + 5];
        if (effectCursor < GameData.exitTable[set].length / 13) {
            do {
                if (cameraX + 240 < GameData.exitTable[set][effectCursor * 13 + 1]) {
                    return;
                }
                if (cameraY > GameData.exitTable[set][effectCursor * 13 + 2]) {
                    return;
                }
                if (GameData.exitTable[set][effectCursor * 13 + 11] == 1) {
                    // this exit only opens once every enemy is gone
                    if (enemyCount != 0) {
                        return;
                    }
                    int slot = claimSlot(exits);
                    if (slot != -1) {
                        spawnExit(slot, effectCursor, set);
                        effectCursor++;
                    } else {
                        return;
                    }
                } else {
                    int slot = claimSlot(exits);
                    if (slot != -1) {
                        spawnExit(slot, effectCursor, set);
                        effectCursor++;
                    } else {
                        return;
                    }
                }
            } while (effectCursor < GameData.exitTable[set].length / 13);
        }
    }

    /**
     * Takes the first free spawner row for enemy record type. Column 3 keeps the record index,
     * column 1 its spawn behaviour (record value 7), and column 0 marks the row busy. Returns the
     * row, or -1 when all five rows are busy.
     */
    private static final byte claimEnemySlot(int type) {
        for (int row = 0; row < spawnSlots.length; row++) {
            if (spawnSlots[row][0] == -1) {
                spawnSlots[row][3] = type;
                spawnSlots[row][1] = GameData.enemyTable[type * 14 + 7];
                spawnSlots[row][0] = 0;
                return (byte) row;
            }
        }
        return -1;
    }

    /**
     * Record values 1 to 3 position the exit, and 21 fills setup's fifth argument. configure
     * receives the record index, which checkExits reads back as target to find the trigger size
     * and the rewards.
     */
    private static final void spawnExit(int slot, int index, int set) {
        int offset = index * 13;
        exits[slot].setup(slot, GameData.exitTable[set][offset + 1],
                GameData.exitTable[set][offset + 2], GameData.exitTable[set][offset + 3], 21, 0);
        exits[slot].configure(0, index, GameData.exitTable[set][offset], -1, 0, 0);
    }

    private static final void spawnHazard(int slot, int index, int set) {
        hazards[slot].setup(slot, GameData.hazardTable[set][index * 5],
                GameData.hazardTable[set][index * 5 + 1],
                GameData.hazardTable[set][index * 5 + 2], 24, 0);
        hazards[slot].init(GameData.hazardTable[set][index * 5 + 4], 30,
                GameData.hazardTable[set][index * 5 + 3], -1);
    }

    /**
     * Value 3 is used both as setup's fifth argument and to choose the range: 15 when it is 26,
     * otherwise 20.
     */
    private static final void spawnObstacle(int slot, int index, int set) {
        obstacles[slot].setup(slot, GameData.obstacleTable[set][index * 5],
                GameData.obstacleTable[set][index * 5 + 1],
                GameData.obstacleTable[set][index * 5 + 2],
                GameData.obstacleTable[set][index * 5 + 3], 0);
        int range;
        if (GameData.obstacleTable[set][index * 5 + 3] == 26) {
            range = 15;
        } else {
            range = 20;
        }
        obstacles[slot].init(range, 30, GameData.obstacleTable[set][index * 5 + 4], -1);
    }

    /**
     * Hands enemy records to spawner rows in table order. Vertical levels (offset 14) release a
     * record once cameraY has scrolled up to its value 13; other levels once the screen's right
     * edge reaches that value as an x. Full spawner rows stop the walk until one frees.
     */
    private static final void spawnWave() {
        if (waveCursor < GameData.enemyTable.length / 14) {
            if (GameData.levelConfig[currentLevel * 18 + 14] != -1) {
                do {
                    if (cameraY > GameData.enemyTable[waveCursor * 14 + 13]) {
                        return;
                    }
                    if (claimEnemySlot(waveCursor) != -1) {
                        waveCursor++;
                    } else {
                        return;
                    }
                } while (waveCursor < GameData.enemyTable.length / 14);
                return;
            }
            do {
                if (cameraX + 240 < GameData.enemyTable[waveCursor * 14 + 13]) {
                    return;
                }
                if (claimEnemySlot(waveCursor) != -1) {
                    waveCursor++;
                } else {
                    return;
                }
            } while (waveCursor < GameData.enemyTable.length / 14);
        }
    }

    /**
     * Runs one spawner row according to the behaviour in column 1. Behaviour 0 spawns one enemy
     * and frees the row at once, even when no enemy slot was free. Behaviour 1 keeps recreating
     * its enemy in the same slot each time it dies, until the player is 300 pixels past it.
     * Behaviour 2 spawns when fewer than 6 enemies are alive, then adds one every 500 ticks while
     * fewer than 3 are alive.
     */
    private static final void updateEnemyAI(int row) {
        int limitA = 300;
        int limitB = 500;
        switch (spawnSlots[row][1]) {
            case 0: {
                int slot = claimSlot(enemies);
                if (slot != -1) {
                    spawnSlots[row][4] = slot;
                    setupEnemy(slot, spawnSlots[row][3]);
                }
                spawnSlots[row][0] = -1;
                break;
            }
            case 1:
                switch (spawnSlots[row][2]) {
                    case 0: {
                        int slot = claimSlot(enemies);
                        if (slot == -1) {
                            spawnSlots[row][0] = -1;
                            break;
                        }
                        spawnSlots[row][4] = slot;
                        setupEnemy(slot, spawnSlots[row][3]);
                        spawnSlots[row][2]++;
                        break;
                    }
                    default:
                        // The row ends, and its enemy is removed, once the player is 300 pixels
                        // right of that enemy. The next check then sees the freed row and does not
                        // respawn.
                        if (player.posX - enemies[spawnSlots[row][4]].posX >= limitA) {
                            spawnSlots[row][0] = -1;
                            enemies[spawnSlots[row][4]].state = -1;
                        }
                        if (enemies[spawnSlots[row][4]].state == -1 && spawnSlots[row][0] != -1) {
                            setupEnemy(spawnSlots[row][4], spawnSlots[row][3]);
                        }
                        break;
                }
                break;
            case 2:
                switch (spawnSlots[row][2]) {
                    case 0:
                        if (enemyCount < enemies.length - 1) {
                            int slot = claimSlot(enemies);
                            if (slot == -1) {
                                spawnSlots[row][0] = -1;
                            } else {
                                spawnSlots[row][4] = slot;
                                setupEnemy(slot, spawnSlots[row][3]);
                                spawnSlots[row][2]++;
                            }
                        }
                        break;
                    default:
                        if (player.posX - enemies[spawnSlots[row][4]].posX >= limitA) {
                            spawnSlots[row][0] = -1;
                            enemies[spawnSlots[row][4]].state = -1;
                        }
                        spawnSlots[row][2]++;
                        // The counter keeps rising while 3 or more enemies are alive, so a new one
                        // appears as soon as the count drops. At 70 ms per tick, 500 ticks are 35
                        // seconds.
                        if (spawnSlots[row][2] >= limitB && enemyCount < 3) {
                            int slot = claimSlot(enemies);
                            if (slot != -1) {
                                spawnSlots[row][4] = slot;
                                setupEnemy(slot, spawnSlots[row][3]);
                            }
                            spawnSlots[row][2] = 1;
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds an enemy from a 14-value enemyTable record. Values 2 to 4 position it, values 0 and
     * 12 complete setup, and values 1, 5 and 7 to 11 go to init, with 11 passed twice. Value 6
     * equal to 1 makes it the boss with speed 4 and arms checkBossHit through bossIndex and
     * bossPending.
     */
    private static final void setupEnemy(int slot, int index) {
        enemies[slot].setup(slot, GameData.enemyTable[index * 14 + 2],
                GameData.enemyTable[index * 14 + 3], GameData.enemyTable[index * 14 + 4],
                GameData.enemyTable[index * 14], GameData.enemyTable[index * 14 + 12]);
        enemies[slot].init(7, 0, GameData.enemyTable[index * 14 + 11],
                GameData.enemyTable[index * 14 + 11], GameData.enemyTable[index * 14 + 5],
                GameData.enemyTable[index * 14 + 8], GameData.enemyTable[index * 14 + 1],
                GameData.enemyTable[index * 14 + 7], GameData.enemyTable[index * 14 + 10],
                GameData.enemyTable[index * 14 + 9], 0);
        if (GameData.levelConfig[currentLevel * 18 + 15] != -1) {
            enemies[slot].routeIndex = (byte) index;
        }
        if (GameData.enemyTable[index * 14 + 6] == 1) {
            enemies[slot].isBoss = true;
            enemies[slot].speed = 4;
            bossIndex = (byte) slot;
            bossPending = true;
        } else {
            enemies[slot].isBoss = false;
            enemies[slot].speed = 0;
        }
    }

    /**
     * (1 - timerBase) * 60 + 60 - timerCount. The reset values 1 and 60 give 0; timerBase 0 with
     * timerCount 45 would give 75.
     */
    private static final int timeBonus() {
        return (1 - timerBase) * 60 + 60 - timerCount;
    }

    /**
     * Per-tick level rules in a fixed order: spawn enemies, then the optional exit, boss,
     * stage-end and tutorial checks, then death and level-up. Several of these call setScene, and
     * the later checks still run in the same tick.
     */
    private static final void updateWorld() {
        spawnWave();
        if (GameData.levelConfig[currentLevel * 18 + 5] != -1) {
            checkExits();
        }
        if (bossPending) {
            checkBossHit();
        }
        if (GameData.levelConfig[currentLevel * 18 + 16] == 1) {
            checkNextStage();
        }
        if (GameData.levelConfig[currentLevel * 18 + 11] != -1 && !transitioning) {
            checkTutorialTrigger();
        }
        checkPlayerDeath();
        checkLevelGoal();
    }

    /**
     * When the player is in state 6 with no health left, a spare life respawns it at the same x
     * and depth with height argument -200, full health and 60 ticks of flashing. Without lives,
     * the game over phase starts with a wipe out.
     */
    private static final void checkPlayerDeath() {
        if (player.state == 6 && player.health <= 0) {
            if (player.lives > 0) {
                player.lives--;
                player.setup(0, player.posX, -200, player.posZ, 0, 0);
                player.init(7, player.facing, player.getMaxHealth(), player.getMaxHealth(), -2, 0, 2, 0,
                        player.offsetX, player.offsetY, player.speed);
                player.flashing = true;
                player.flashTimer = 60;
                player.active = false;
                statTotals[2] += timeBonus();
                timerBase = 1;
                timerCount = 60;
                for (int idx = 0; idx < enemies.length; idx++) {
                    // Only enemies that overlap the screen and are vulnerable are knocked back and
                    // lose 10 health. Every enemy then gets its facing from the side of the player
                    // it is on.
                    if (enemies[idx].posX + GameData.sizes[enemies[idx].kind][0] > cameraX
                            && enemies[idx].posX < cameraX + 240 && enemies[idx].isVulnerable()) {
                        enemies[idx].setState(4);
                        enemies[idx].health -= 10;
                        enemies[idx].stagger += 30;
                        enemies[idx].lastAction = 0;
                        enemies[idx].frame = 0;
                        enemies[idx].land(GameData.levelHeights[currentLevel + 18]);
                    }
                    if (enemies[idx].posX > player.posX) {
                        enemies[idx].facing = 0;
                    } else {
                        enemies[idx].facing = 1;
                    }
                }
            } else {
                setScene(6, 6, -1);
                transitioning = true;
            }
        }
    }

    /**
     * Levels up when progress reaches getExpToLevel while the player is in state 0, keeping the
     * surplus: progress 130 against 100 leaves 30. It heals an eighth of maximum health, capped
     * (25 of 200), and opens the level-up phase.
     */
    private static final void checkLevelGoal() {
        if (player.progress >= player.getExpToLevel()) {
            if (player.state == 0) {
                player.progress -= player.getExpToLevel();
                player.level++;
                player.health += player.getMaxHealth() / 8;
                if (player.health > player.getMaxHealth()) {
                    player.health = player.getMaxHealth();
                }
                player.flashing = true;
                setScene(6, 9, 0);
                frameCounter = 0;
            }
        }
    }

    /**
     * Updates every exit, then tests each live one against its trigger rectangle: x from posX to
     * posX plus value 4, depth from posZ to posZ plus value 5, edges included. A hit copies the
     * reward values and frees the exit. If value 12 is 1 the player is asked first; otherwise the
     * wipe out starts at once. loadPhase 1 makes the next level use the rewards, and the exit's
     * lane is the level loaded.
     */
    private static final boolean checkExits() {
        byte set = GameData.levelConfig[currentLevel * 18 + 5];
        for (int idx = 0; idx < exits.length; idx++) {
            exits[idx].update();
            if (exits[idx].state != -1) {
                int offset = exits[idx].target * 13;
                if (isPlayerInRect(exits[idx].posX, exits[idx].posZ,
                        GameData.exitTable[set][offset + 4], GameData.exitTable[set][offset + 5])) {
                    for (int slotIdx = 0; slotIdx < 5; slotIdx++) {
                        rewardStats[slotIdx] = GameData.exitTable[set][offset + 6 + slotIdx];
                    }
                    exits[idx].state = -1;
                    if (GameData.exitTable[set][offset + 12] == 1) {
                        setScene(6, 2, -1);
                    } else {
                        setScene(6, 8, -1);
                        transitioning = true;
                        statTotals[2] += timeBonus();
                    }
                    loadPhase = 1;
                    nextLevel = exits[idx].lane;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Auto-scroll levels (offset 16 equal to 1) end when the player is 30 pixels past the level
     * end, which opens the result tally.
     */
    private static final boolean checkNextStage() {
        if (player.posX >= levelWidth + 30) {
            setScene(6, 5, -1);
            statTotals[2] += timeBonus();
            return true;
        }
        return false;
    }

    /**
     * When the boss has no health left, every live enemy loses its remaining health and vulnerable
     * ones are knocked down. The boss defeat phase follows, with the loop slowed to 200 ms per
     * pass.
     */
    private static final boolean checkBossHit() {
        if (enemies[bossIndex].health <= 0) {
            for (int idx = 0; idx < enemies.length; idx++) {
                if (enemies[idx].state != -1) {
                    if (enemies[idx].isVulnerable()) {
                        enemies[idx].setState(4);
                    }
                    enemies[idx].health -= enemies[idx].health;
                    enemies[idx].stagger += 30;
                    enemies[idx].frame = 0;
                    enemies[idx].lastAction = 0;
                }
            }
            setScene(6, 4, -1);
            statTotals[2] += timeBonus();
            bossDelay = 200;
            frameCounter = 0;
            return true;
        }
        return false;
    }

    private static final void drawBoss(Graphics graphics) {
        enemies[bossIndex].paintHealthBar(graphics, 1);
    }

    /**
     * One tick of play. Spawning and the spawner rows run first, then the player tick, then the
     * enemy updates, which also rebuild the live count. Exits, hazards and obstacles spawn next,
     * and the remaining pools update, particles and hazards only where their level offset is set.
     * Last, the camera moves and scripted levels check for their end.
     */
    private static final void updateGameplay() {
        updateWorld();
        if (GameData.levelConfig[currentLevel * 18 + 14] != -1 && !transitioning) {
            adjustCameraY();
        }
        if (GameData.levelConfig[currentLevel * 18 + 12] != -1) {
            spawnPickups();
        }
        for (int row = 0; row < spawnSlots.length; row++) {
            if (spawnSlots[row][0] != -1) {
                updateEnemyAI(row);
            }
        }
        if (player.state != -1) {
            player.tick();
        }
        enemyCount = 0;
        for (int idx = 0; idx < enemies.length; idx++) {
            // On auto-scroll levels, an enemy whose right edge is left of the camera is dropped
            // before it would be updated.
            if (GameData.levelConfig[currentLevel * 18 + 16] != -1) {
                if (enemies[idx].posX + GameData.sizes[enemies[idx].kind][0] < cameraX) {
                    enemies[idx].state = -1;
                }
            }
            if (enemies[idx].state != -1) {
                enemies[idx].update();
                enemyCount++;
            }
        }
        if (GameData.levelConfig[currentLevel * 18 + 5] != -1) {
            spawnExits();
        }
        if (GameData.levelConfig[currentLevel * 18 + 10] != -1) {
            spawnHazards();
        }
        // obstacles spawn when offset 8 or offset 9 is set.
        if (GameData.levelConfig[currentLevel * 18 + 8] == -1) {
            if (GameData.levelConfig[currentLevel * 18 + 9] != -1) {
                spawnObstacles();
            }
        } else {
            spawnObstacles();
        }
        for (int idx = 0; idx < obstacles.length; idx++) {
            if (obstacles[idx].state != -1) {
                obstacles[idx].update();
            }
        }
        for (int idx = 0; idx < items.length; idx++) {
            if (items[idx].state != -1) {
                items[idx].update();
            }
        }
        for (int idx = 0; idx < effectsA.length; idx++) {
            if (effectsA[idx].state != -1) {
                effectsA[idx].update();
            }
        }
        for (int idx = 0; idx < effectsB.length; idx++) {
            if (effectsB[idx].state != -1) {
                effectsB[idx].update();
            }
        }
        for (int idx = 0; idx < pickups.length; idx++) {
            if (pickups[idx].state != -1) {
                pickups[idx].update();
            }
        }
        if (GameData.levelConfig[currentLevel * 18 + 9] != -1) {
            for (int idx = 0; idx < particles.length; idx++) {
                if (particles[idx].state != -1) {
                    particles[idx].update();
                }
            }
        }
        if (GameData.levelConfig[currentLevel * 18 + 10] != -1) {
            for (int idx = 0; idx < hazards.length; idx++) {
                if (hazards[idx].state != -1) {
                    hazards[idx].update();
                }
            }
        }
        for (int idx = 0; idx < itemsAux.length; idx++) {
            if (itemsAux[idx].state != -1) {
                itemsAux[idx].update();
            }
        }
        // Auto-scroll pauses during a wipe. Other levels follow the player at 5 plus its speed
        // pixels per tick, except while the player is in state 4.
        if (GameData.levelConfig[currentLevel * 18 + 16] != -1) {
            if (!transitioning) {
                advanceCamera();
            }
        } else if (player.state != 4) {
            scrollCamera(5 + player.speed);
        }
        if (GameData.levelConfig[currentLevel * 18 + 15] != -1) {
            checkScriptedLevelEnd();
        }
    }

    /**
     * Returns the index of the first slot whose state is -1, or -1 when the pool is full. Every
     * pool array is an array of a Sprite subtype, so this one method serves all pools.
     */
    public static final int claimSlot(Sprite[] slots) {
        for (int idx = 0; idx < slots.length; idx++) {
            if (slots[idx].state == -1) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Starts loading nextLevel with a fresh tip and the level's name. fadeTarget 6 makes
     * updateTransition run resetLevel when the load completes.
     */
    private static final void enterStageLoad() {
        fadeTarget = 6;
        stageTitle = pickStageName();
        stageName = GameData.stageNames[nextLevel];
        setScene(5, 3, -1);
    }

    /**
     * Runs every shop tick but acts only when shopResult is 1 to 3. A purchase deducts price times
     * 100 from score2. Items 0 and 1 are the weapons: they set mode 12 or 11, with ammo from
     * pickupInfo row mode - 10. Items 2 and 3 heal 30% and 70% of maximum health, capped (60 and
     * 140 of 200). Item 4 adds a level. Every result then opens the message scene.
     */
    private static final void applyShopChoice() {
        if (shopResult == 1 || shopResult == 2 || shopResult == 3) {
            if (shopResult == 1) {
                player.score2 = player.score2 - GameData.prices[menuIndex] * 100;
                switch (menuIndex) {
                    case 0:
                        player.active = true;
                        player.mode = 12;
                        player.ammo = GameData.pickupInfo[player.mode - 10][2];
                        purchaseCountA++;
                        break;
                    case 1:
                        player.active = true;
                        player.mode = 11;
                        player.ammo = GameData.pickupInfo[player.mode - 10][2];
                        purchaseCountB++;
                        break;
                    case 2:
                        player.health += player.getMaxHealth() * 3 / 10;
                        if (player.health > player.getMaxHealth()) {
                            player.health = player.getMaxHealth();
                        }
                        break;
                    case 3:
                        player.health += player.getMaxHealth() * 7 / 10;
                        if (player.health > player.getMaxHealth()) {
                            player.health = player.getMaxHealth();
                        }
                        break;
                    case 4:
                        player.level++;
                        break;
                    default:
                        break;
                }
            }
            // The message scene starts with the panels off-screen, shopSlide -120 and animTimer 0;
            // they slide in while fadeIn is false.
            setScene(8, -1, -1);
            shopSlide = -120;
            animTimer = 0;
            fadeIn = false;
        }
    }

    /**
     * Trigger x positions come from the set at level offset 11, in order. Crossing the next one
     * opens the tutorial box with its texts, and each trigger fires once per level visit.
     */
    private static final void checkTutorialTrigger() {
        byte set = GameData.levelConfig[currentLevel * 18 + 11];
        if (tutorialStep < GameData.tutorialTriggers[set].length) {
            if (player.posX >= GameData.tutorialTriggers[set][tutorialStep]) {
                tutorialStep++;
                animTimer = 0;
                subPhase = 0;
                menuIndex = 0;
                setScene(6, 3, -1);
            }
        }
    }

    /**
     * Box life cycle. Phase 0 grows animTimer by 20 up to 240, which takes 12 ticks. Phase 1 shows
     * each page of the step's texts for 40 ticks. Phase 2 shrinks the box again and resumes play.
     * drawBriefText uses animTimer as the box width and a third of it as the height.
     */
    private static final void updateTutorialText() {
        switch (subPhase) {
            case 0:
                if (animTimer < 240) {
                    animTimer += 20;
                }
                if (animTimer >= 240) {
                    animTimer = 0;
                    subPhase = 1;
                }
                break;
            case 1:
                animTimer++;
                if (animTimer == 40) {
                    menuIndex++;
                    if (menuIndex == GameData.tutorialTexts[tutorialStep - 1].length) {
                        animTimer = 240;
                        menuIndex = 0;
                        subPhase = 2;
                        break;
                    }
                    animTimer = 0;
                }
                break;
            case 2:
                if (animTimer > 0) {
                    animTimer -= 20;
                }
                if (animTimer <= 0) {
                    animTimer = 0;
                    subPhase = 0;
                    setScene(6, 0, -1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Places the player on level 0 at x 50 with 150 health and the camera at 0, and frees the
     * items pool.
     */
    public static void setupIntro() {
        currentLevel = 0;
        player.setup(0, 50, 0, 10, 0, 0);
        player.init(0, 1, 150, player.getMaxHealth(), -2, 0, 2, 0, 1, 3, 0);
        player.overlayIcon = -1;
        cameraX = 0;
        player.active = false;
        player.enabled = true;
        player.flashing = false;
        player.flashTimer = 0;
        for (int idx = 0; idx < items.length; idx++) {
            items[idx].state = -1;
        }
    }

    /**
     * Boss defeat phase. Live enemies keep updating, and any that become vulnerable are knocked
     * down with damage equal to their health. Once the boss slot is freed, the tally starts and
     * the grade bonus is applied; boss state 6 restores the normal 70 ms frame.
     */
    private static final void updateBossFight() {
        for (int idx = 0; idx < enemies.length; idx++) {
            if (enemies[idx].state != -1) {
                enemies[idx].update();
                if (enemies[idx].isVulnerable()) {
                    enemies[idx].knockDown(enemies[idx].health, 30);
                }
            }
        }
        switch (enemies[bossIndex].state) {
            case -1:
                player.hitCount = 0;
                player.active = false;
                // A progress value exactly at the threshold is lowered by one, so checkLevelGoal
                // does not fire on it.
                if (player.progress == player.getExpToLevel()) {
                    player.progress = player.getExpToLevel() - 1;
                }
                setScene(6, 5, -1);
                frameCounter = 0;
                applyStatChange();
                break;
            case 6:
                bossDelay = 70;
                break;
            default:
                player.tick();
                break;
        }
        for (int idx = 0; idx < items.length; idx++) {
            if (items[idx].state != -1) {
                items[idx].update();
            }
        }
    }

    /**
     * Adds rankTable[4 + grade] to the stat that the grade names: 0 level, 1 offsetX, 2 speed, 3
     * score through addScore. A grade of -1 changes nothing.
     */
    private static final void applyStatChange() {
        byte statId = pickStatChange();
        switch (statId) {
            case 0:
                player.level = (byte) (player.level + GameData.rankTable[statId + 4]);
                break;
            case 1:
                player.offsetX = player.offsetX + GameData.rankTable[statId + 4];
                break;
            case 2:
                player.speed = player.speed + GameData.rankTable[statId + 4];
                break;
            case 3:
                player.addScore(0, GameData.rankTable[statId + 4], 0);
                break;
            default:
                break;
        }
    }

    /**
     * Tested in order, first match wins: too few special attacks (below rankTable[3]), too much
     * damage taken, too high a time bonus, too many hits taken. drawResultTally calls this too and
     * shows the same rank while statTotals are unchanged.
     */
    private static final byte pickStatChange() {
        if (statTotals[3] < GameData.rankTable[3]) {
            return 3;
        }
        if (statTotals[1] > GameData.rankTable[1]) {
            return 1;
        }
        if (statTotals[2] > GameData.rankTable[2]) {
            return 2;
        }
        if (statTotals[0] > GameData.rankTable[0]) {
            return 0;
        }
        return -1;
    }

    /**
     * Result tally. Phases 0 to 3 and 5 count frameCounter 0, 2, 4 and so on, capped at 11, and
     * move on the frame after it reaches 11, when drawResultTally shows the number. The -2 reset
     * makes the next phase start at 0. Phase 4 counts to 27 in steps of 3. Phase 6 waits 50
     * frames, then opens the scrolling text if offset 1 is 0 and the shop otherwise.
     */
    private static final void updateResultTally() {
        switch (subPhase) {
            case 4:
                if (frameCounter == 27) {
                    subPhase++;
                    // Setting -3 here means the step of 3 just below brings the next phase's count
                    // to 0.
                    frameCounter = -3;
                }
                if (frameCounter < 27) {
                    frameCounter += 3;
                }
                if (frameCounter >= 27) {
                    frameCounter = 27;
                }
                break;
            case 6:
                if (frameCounter >= 50) {
                    if (GameData.levelConfig[currentLevel * 18 + 1] == 0) {
                        setScene(6, 10, -1);
                        menuScroll = 320;
                    } else {
                        setScene(7, -1, -1);
                    }
                    subPhase = 0;
                    // frameCounter -1 becomes 0 after the increment below, ready for the next
                    // screen.
                    frameCounter = -1;
                }
                frameCounter++;
                break;
            default:
                if (frameCounter == 11) {
                    subPhase++;
                    frameCounter = -2;
                }
                if (frameCounter < 11) {
                    frameCounter += 2;
                }
                if (frameCounter >= 11) {
                    frameCounter = 11;
                }
                break;
        }
    }

    /**
     * Scrolling text screen. Phase 0 raises slideOffset by 3 up to 70, while frameCounter cycles 0
     * to 7 for the blinking prompt. Phase 1 waits until drawMenuList stops moving menuScroll.
     * Phase 2 lowers slideOffset to -3, which takes 25 ticks from 70, and then loads the main
     * menu.
     */
    private static final void updateScrollingText() {
        switch (subPhase) {
            case 0:
                slideOffset += 3;
                if (slideOffset >= 70) {
                    slideOffset = 70;
                    subPhase = 1;
                }
                if (frameCounter < 8) {
                    frameCounter++;
                }
                if (frameCounter == 8) {
                    frameCounter = 0;
                }
                break;
            case 1:
                if (frameCounter < 8) {
                    frameCounter++;
                }
                if (frameCounter == 8) {
                    frameCounter = 0;
                }
                // animTimer holds the menuScroll value seen on the last tick. Equality means paint
                // no longer scrolls the text.
                if (animTimer == menuScroll) {
                    subPhase = 2;
                    break;
                }
                animTimer = menuScroll;
                break;
            case 2:
                slideOffset = (slideOffset - 3) < -3 ? -3 : (slideOffset - 3);
                if (slideOffset == -3) {
                    currentLevel = 1;
                    fadeTarget = 4;
                    stageTitle = pickStageName();
                    stageName = GameData.texts[35];
                    setScene(5, 5, -1);
                    menuScroll = 320;
                    frameCounter = 0;
                    animTimer = 0;
                    subPhase = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Special attack tick. It spawns one of the five lane items every second tick, retrying on the
     * next tick if the items pool is full, and updates the player and the items. The attack
     * completes when all five are out and waveTimer reaches 300; drawPanelScroll raises waveTimer
     * by 15 per paint, so that takes 20 paints.
     */
    private static final void updateSpecialAttack() {
        spawnGap++;
        if (waveIndex < laneSpawnXs.length && spawnGap >= 2) {
            int slot = claimSlot(items);
            if (slot != -1) {
                items[slot].init(0, 0, 0);
                items[slot].setup(slot, laneSpawnXs[waveIndex], 0, laneSpawnTimes[waveIndex], 25, 0);
                spawnGap = 0;
                waveIndex++;
            }
        }
        player.tick();
        for (int idx = 0; idx < items.length; idx++) {
            if (items[idx].state != -1) {
                items[idx].update();
            }
        }
        if (waveTimer >= 300 && waveIndex == 5) {
            hitEnemiesOnScreen();
            for (int idx = 0; idx < effectsB.length; idx++) {
                effectsB[idx].state = -1;
            }
            // the special attack costs energy first, health when energy runs short
            if (player.energy >= 40) {
                player.energy -= 40;
            } else if (player.energy > 30 && player.health > 15) {
                player.energy = 0;
                player.health -= 10;
            } else if (player.energy > 15 && player.health > 20) {
                player.energy = 0;
                player.health -= 15;
            } else if (player.health > 35) {
                player.health -= 30;
            }
            if (player.health < 0) {
                player.health = 1;
            }
            waveIndex = 0;
            waveTimer = 0;
            spawnGap = 0;
            gameData.playChime();
            setScene(6, 0, -1);
            player.flashTimer = 10;
            // Counts the attack for the tally, where too few uses gives grade 3.
            statTotals[3]++;
        } else {
            player.flashing = true;
        }
        if (bossPending) {
            checkBossHit();
        }
    }

    /**
     * Hits every live, vulnerable enemy whose box, widened by 10 pixels on each side, is on
     * screen, and sets its facing from the player's side. animTimer serves as the hit counter:
     * three hits add score values 6, 3 and 45, and it is zeroed afterwards.
     */
    private static final void hitEnemiesOnScreen() {
        animTimer = 0;
        for (int idx = 0; idx < enemies.length; idx++) {
            if (enemies[idx].state != -1) {
                if (GameData.isOnScreen(worldToScreenX(enemies[idx].posX - 10), enemies[idx].posZ,
                        GameData.sizes[enemies[idx].kind][0] + 20,
                        GameData.sizes[enemies[idx].kind][1]) && enemies[idx].isVulnerable()) {
                    enemies[idx].update();
                    enemies[idx].takeHit(player.getHitboxData(4));
                    if (enemies[idx].posX >= player.posX) {
                        enemies[idx].facing = 0;
                    } else {
                        enemies[idx].facing = 1;
                    }
                    animTimer++;
                }
            }
        }
        player.addScore(animTimer * 2, animTimer, animTimer * 15);
        animTimer = 0;
    }

    /**
     * True once every stat is at its buyStat cap (5, 3, 2, 3). menuTick then skips the stat
     * choice.
     */
    public static final boolean hasAllStats() {
        if (purchased[0] == 5 && purchased[1] == 3 && purchased[2] == 2 && purchased[3] == 3) {
            return true;
        }
        return false;
    }

    /**
     * Shows a successful purchase for 20 ticks, then returns to play with the stat cursor and
     * menuIndex at 0 and a 30-tick flash. frameCounter -1 becomes 0 after the increment below.
     */
    private static final void shopTick() {
        player.tick();
        if (buyInProgress && frameCounter >= 20) {
            selectedStat = 0;
            setScene(6, 0, -1);
            frameCounter = -1;
            buyInProgress = false;
            player.flashing = true;
            player.flashTimer = 30;
            menuIndex = 0;
            gameData.playChime();
        }
        frameCounter++;
    }

    /**
     * Level-up effect. After 6 ticks the player is set to state 0; then play resumes directly if
     * every stat is capped, otherwise the stat choice list opens.
     */
    private static final void menuTick() {
        player.tick();
        if (frameCounter >= 6) {
            player.setState(0);
            frameCounter = 6;
        }
        if (frameCounter >= 6) {
            if (hasAllStats()) {
                gameData.playChime();
                setScene(6, 0, -1);
                player.flashing = true;
                player.flashTimer = 10;
                frameCounter = -1;
            } else {
                setScene(6, 9, 1);
                frameCounter = -1;
            }
        }
        frameCounter++;
    }

    /**
     * Keeps a refused purchase on screen for 10 ticks, then reopens the stat list; animTimer -1
     * becomes 0 after the increment.
     */
    private static final void delayTick() {
        if (animTimer == 10) {
            setScene(6, 9, 1);
            animTimer = -1;
        }
        animTimer++;
    }

    /**
     * Raises the selected stat by one if it is below its cap: 0 offsetY up to 5, 1 offsetX up to
     * 3, 2 speed up to 2, 3 timer up to 3. Returns false, with nothing changed, at the cap or for
     * any other index.
     */
    private static final boolean buyStat() {
        switch (selectedStat) {
            case 0:
                if (purchased[0] < 5) {
                    player.offsetY++;
                    purchased[0]++;
                    return true;
                }
                return false;
            case 1:
                if (purchased[1] < 3) {
                    player.offsetX++;
                    purchased[1]++;
                    return true;
                }
                return false;
            case 2:
                if (purchased[2] < 2) {
                    player.speed++;
                    purchased[2]++;
                    return true;
                }
                return false;
            case 3:
                if (purchased[3] < 3) {
                    player.timer++;
                    purchased[3]++;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Clears only the purchase counters that buyStat and drawCursorBox use.
     */
    private static final void resetPlayerStats() {
        for (int idx = 0; idx < purchased.length; idx++) {
            purchased[idx] = 0;
        }
    }

    /**
     * Projectile hit. The first vulnerable enemy within 5 depth units whose box meets box takes
     * the player's hit data 5, the player scores 5, 5, 50, and the projectile in items[slot] is
     * freed. At most one enemy is hit per call.
     */
    public static final boolean hitEnemyAt(int[] box, int lane, int slot) {
        for (int idx = 0; idx < enemies.length; idx++) {
            if (enemies[idx].isVulnerable() && Math.abs(enemies[idx].posZ - lane) <= 5 && enemies[idx].intersects(box)) {
                enemies[idx].takeHit(player.getHitboxData(5));
                player.addScore(5, 5, 50);
                if (player.posX < enemies[idx].posX) {
                    enemies[idx].facing = 0;
                } else {
                    enemies[idx].facing = 1;
                }
                items[slot].state = -1;
                return true;
            }
        }
        return false;
    }

    /**
     * Advances the current screen by one tick, after updateScene has handled input for the same
     * pass.
     */
    public final void tickScene() {
        switch (sceneState) {
            case 1:
                // On splash tick 2 the splash has already been painted, and this tick loads
                // resources and creates the pools. The sound prompt follows at tick 30.
                if (frameCounter == 2) {
                    gameData.loadResources();
                    createPools();
                }
                if (frameCounter >= 30) {
                    setScene(2, -1, -1);
                    frameCounter = 0;
                    GameData.loadState = 0;
                    break;
                }
                if (frameCounter < 30) {
                    frameCounter++;
                }
                break;
            case 3:
                introTick();
                break;
            case 4:
                switch (pendingScene) {
                    case 2:
                        break;
                    case 3:
                        // Scrolling text page: slideOffset copies menuScroll on each tick. Once
                        // the two match, paint has stopped scrolling and the menu returns.
                        if (slideOffset == menuScroll) {
                            slideOffset = 0;
                            menuScroll = 320;
                            setScene(4, -1, -1);
                            break;
                        }
                        slideOffset = menuScroll;
                        break;
                    default:
                        menuTickMenu();
                        break;
                }
                break;
            case 5:
                updateTransition();
                break;
            case 6:
                switch (subState) {
                    case 0:
                        updateGameplay();
                        break;
                    case 1:
                        // In-game menu pages that need a tick. 0 resumes play, 2 reloads the help
                        // lines on every tick, and 3 returns to the main menu through the loading
                        // screen with fadeTarget 4.
                        switch (subStateSelect) {
                            case 0:
                                setScene(6, 0, -1);
                                menuIndex = 0;
                                flickerPhase = 0;
                                break;
                            case 2:
                                menuItems = GameData.splitLines(GameData.helpTexts[1]);
                                menuItemsAlt = GameData.splitLines(GameData.helpTexts[2]);
                                break;
                            case 3:
                                currentLevel = 1;
                                fadeTarget = 4;
                                stageTitle = pickStageName();
                                stageName = GameData.texts[35];
                                setScene(5, 4, -1);
                                menuIndex = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        updateTutorialText();
                        break;
                    case 4:
                        updateBossFight();
                        break;
                    case 5:
                        updateResultTally();
                        break;
                    case 6:
                        // Game over waits for drawWipeOut to finish, then 50 ticks, then loads the
                        // main menu.
                        if (!transitioning) {
                            if (frameCounter >= 50) {
                                currentLevel = 1;
                                frameCounter = 0;
                                fadeTarget = 4;
                                stageTitle = pickStageName();
                                stageName = GameData.texts[35];
                                setScene(5, 5, -1);
                            } else {
                                frameCounter++;
                            }
                        }
                        break;
                    case 7:
                        arrowOffset++;
                        if (arrowOffset > 1) {
                            arrowOffset = 0;
                        }
                        updateSpecialAttack();
                        break;
                    case 8:
                        // Next stage waits for the wipe out to finish before starting the load.
                        if (!transitioning) {
                            enterStageLoad();
                        }
                        break;
                    case 9:
                        switch (subStateAction) {
                            case 0:
                                menuTick();
                                break;
                            case 1:
                                player.tick();
                                break;
                            case 2:
                                shopTick();
                                break;
                            case 3:
                                delayTick();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 10:
                        updateScrollingText();
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                applyShopChoice();
                player.tick();
                break;
            case 8:
                player.tick();
                // Shop message: animTimer rises by 10 to 120 while the panels slide in, then falls
                // back to 0 as they slide out. The shop then returns with shopResult cleared.
                if (!fadeIn) {
                    animTimer += 10;
                    if (animTimer > 120) {
                        animTimer = 120;
                    }
                    if (animTimer == 120) {
                        fadeIn = true;
                    }
                    break;
                }
                animTimer -= 10;
                if (animTimer < -10) {
                    animTimer = 0;
                }
                if (animTimer == 0) {
                    setScene(7, -1, -1);
                    shopResult = 0;
                    fadeIn = false;
                    shopSlide = 0;
                }
                break;
            case 9:
                // While paused, music whose state is not 300 is stopped, and pauseRequest records
                // that resumeGame should restart it. This check repeats on every paused tick.
                if (musicOn) {
                    if (GameData.music.getState() != 300) {
                        GameData.stopMusic(GameData.music);
                        pauseRequest = 1;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opening wipe: black bars part from the screen center. After two held paints, frameCounter
     * grows 8 per paint; at 120, fifteen paints later, the wipe ends and clears transitioning.
     */
    private static final void drawWipeIn(Graphics graphics) {
        int arg1 = 1;
        int center = 120;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(center - 1 - arg1 - frameCounter, 0, arg1, 320);
        graphics.fillRect(center + 1 + frameCounter, 0, arg1, 320);
        int arg4 = 4;
        graphics.fillRect(center - 10 - arg4 - frameCounter, 0, arg4, 320);
        graphics.fillRect(center + 10 + frameCounter, 0, arg4, 320);
        int arg5 = 5;
        graphics.fillRect(center - 19 - arg5 - frameCounter, 0, arg5, 320);
        graphics.fillRect(center + 19 + frameCounter, 0, arg5, 320);
        int edge = center - 27 - frameCounter;
        graphics.fillRect(0, 0, edge, 320);
        graphics.fillRect(center + 27 + frameCounter, 0, edge, 320);
        if (animTimer > 1) {
            frameCounter += 8;
        } else {
            animTimer++;
        }
        if (frameCounter >= center) {
            transitioning = false;
            animTimer = 0;
            frameCounter = 0;
        }
    }

    /**
     * Closing wipe: bars move in from both edges 8 pixels per paint. Once frameCounter reaches
     * 116, the next paint fills the screen black and clears transitioning. After the increments it
     * leaves animTimer and frameCounter at 0.
     */
    private static final void drawWipeOut(Graphics graphics) {
        int arg1 = 1;
        int center = 120;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        if (frameCounter >= center - 4) {
            if (animTimer >= 1) {
                graphics.fillRect(0, 0, 240, 320);
                transitioning = false;
                animTimer = -1;
                frameCounter = -8;
            }
            animTimer++;
        }
        graphics.fillRect(0 + frameCounter, 0, arg1, 320);
        graphics.fillRect(240 - frameCounter, 0, arg1, 320);
        int arg4 = 4;
        graphics.fillRect(-10 + frameCounter, 0, arg4, 320);
        graphics.fillRect(250 - frameCounter, 0, arg4, 320);
        int arg5 = 5;
        graphics.fillRect(-19 + frameCounter, 0, arg5, 320);
        graphics.fillRect(259 - frameCounter, 0, arg5, 320);
        int edge = -27 + frameCounter;
        graphics.fillRect(0, 0, edge, 320);
        graphics.fillRect(267 - frameCounter, 0, edge, 320);
        frameCounter += 8;
    }

    /**
     * Intro animation, 50 ticks long. The backdrop slides 8 pixels per tick, the menu rows start
     * unrolling 6 pixels per tick at tick 30, and at tick 50 GameData.finishIntro runs and the
     * main menu opens.
     */
    private static final void introTick() {
        switch (introPhase) {
            case 0:
                wipeX -= 8;
                wipeOffset += 4;
                if (wipeX < 0) {
                    wipeX = 0;
                }
                if (wipeOffset == 120) {
                    wipeOffset = 120;
                }
                wipeCounter++;
                if (wipeCounter == 30) {
                    wipeActive = true;
                }
                if (wipeActive) {
                    wipeHeight += 6;
                    if (wipeHeight == 160) {
                        wipeHeight = 160;
                        wipeActive = false;
                    }
                }
                if (wipeCounter == 50) {
                    wipeCounter = 0;
                    GameData.finishIntro();
                    setScene(4, -1, -1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the backdrop's top band and, through drawRegionFlipped, the lower half. In phase 0 it
     * then adds the scrolling background, the title image, the sliding cover and, once started,
     * the menu rows clipped to wipeHeight.
     */
    private static final void drawIntroBackdrop(Graphics graphics) {
        GameData.drawRegion(graphics, 0, 0, 240, 0, 240, 160, GameData.images[0]);
        GameData.drawRegionFlipped(graphics, 0, 160, 240, 0, 240, 160, GameData.images[0]);
        switch (introPhase) {
            case 0:
                graphics.setClip(0, 0, 240, 320);
                graphics.setFont(largeFont);
                drawBgScroll(graphics);
                GameData.drawRegion(graphics, 0, 0, 0, 0, 240, 160, GameData.images[0]);
                graphics.drawImage(GameData.images[1], 26, 27, 20);
                GameData.drawRegion(graphics, wipeOffset, 0, 240 + wipeOffset, 0, wipeX, 160, GameData.images[0]);
                if (wipeActive) {
                    graphics.setClip(0, 160, 240, wipeHeight);
                    for (int idx = 0; idx < 5; idx++) {
                        graphics.setColor(28053);
                        graphics.drawLine(0, 173 + 21 * idx, 240, 173 + 21 * idx);
                        graphics.drawLine(0, 190 + 21 * idx, 240, 190 + 21 * idx);
                        graphics.setColor(palette[0]);
                        graphics.fillRect(0, 174 + 21 * idx, 240, 16);
                        graphics.setColor(0);
                        graphics.drawString(GameData.menuLabels[idx], 98, 177 + 21 * idx - 3 - 1, 20);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(GameData.menuLabels[idx], 97, 176 + 21 * idx - 3 - 1, 20);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws images[2] alternately plain and mirrored so the edges meet, clipped to the top 147
     * rows. It scrolls 15 pixels per call and wraps after two image widths.
     */
    private static final void drawBgScroll(Graphics graphics) {
        int width = GameData.images[2].getWidth();
        int count = 240 / width * 2 + 2;
        for (int idx = 0; idx < count; idx++) {
            graphics.setClip(0, 0, 240, 147);
            graphics.drawImage(GameData.images[2], idx * width * 2 - bgOffsetX, 3, 20);
            GameData.drawRegionMirrored(graphics, idx * width * 2 - bgOffsetX + width, 3, 0, 0, width, 147,
                    GameData.images[2]);
        }
        bgOffsetX += 15;
        if (bgOffsetX >= width * 2) {
            bgOffsetX = 0;
        }
    }

    /**
     * Main menu tick. It advances the highlight color, and on a pending confirm loads the page's
     * text (help texts 1 and 2, or text 0 for the scrolling page) before opening the page through
     * setScene.
     */
    private static final void menuTickMenu() {
        paletteIndex++;
        if (paletteIndex == palette.length) {
            paletteIndex = 0;
        }
        if (fadeIn) {
            fadeIn = false;
            transitioning = false;
            frameCounter = 0;
            menuIndex = 0;
            switch (savedMenuIndex) {
                case 2:
                    menuItems = GameData.splitLines(GameData.helpTexts[1]);
                    menuItemsAlt = GameData.splitLines(GameData.helpTexts[2]);
                    break;
                case 3:
                    menuItems = GameData.splitLines(GameData.helpTexts[0]);
                    break;
                default:
                    break;
            }
            setScene(4, savedMenuIndex, -1);
        }
    }

    /**
     * Draws five menu rows 21 pixels apart from y 174. Each label is drawn in black one pixel
     * right and down, then in white on top as a shadow. The selected row is drawn again over the
     * others in the current palette color.
     */
    private static final void drawMenuPanel(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(largeFont);
        drawBgScroll(graphics);
        GameData.drawRegion(graphics, 0, 0, 0, 0, 240, 160, GameData.images[0]);
        graphics.drawImage(GameData.images[1], 26, 27, 20);
        GameData.drawRegionFlipped(graphics, 0, 160, 240, 0, 240, 160, GameData.images[0]);
        graphics.setClip(0, 0, 240, 320);
        for (int idx = 0; idx < 5; idx++) {
            graphics.setColor(28053);
            graphics.drawLine(0, 173 + 21 * idx, 240, 173 + 21 * idx);
            graphics.drawLine(0, 190 + 21 * idx, 240, 190 + 21 * idx);
            graphics.setColor(palette[0]);
            graphics.fillRect(0, 174 + 21 * idx, 240, 16);
            graphics.setColor(0);
            graphics.drawString(GameData.menuLabels[idx], 98, 177 + 21 * idx - 4, 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString(GameData.menuLabels[idx], 97, 176 + 21 * idx - 4, 20);
        }
        graphics.setColor(palette[paletteIndex]);
        graphics.fillRect(0, 174 + 21 * menuIndex, 240, 16);
        graphics.setColor(0);
        graphics.drawString(GameData.menuLabels[menuIndex], 98, 177 + 21 * menuIndex - 3 - 1, 20);
        graphics.setColor(255, 255, 255);
        graphics.drawString(GameData.menuLabels[menuIndex], 97, 176 + 21 * menuIndex - 3 - 1, 20);
    }

    /**
     * Tiles the ground image along y 245 (277 on level 3) with anchor 36, BOTTOM | LEFT, shifted
     * by cameraX modulo its width. 240 / width + 2 copies cover the screen.
     */
    private static final void drawGround(Graphics graphics) {
        int offset = 0;
        int width = GameData.groundImage.getWidth();
        if (currentLevel == 3) {
            offset = 32;
        }
        int count = 240 / width + 2;
        int startX = cameraX % width;
        if (startX < 0) {
            startX = 0;
        }
        graphics.setClip(0, 0, 240, 320);
        for (int idx = 0; idx < count; idx++) {
            graphics.drawImage(GameData.groundImage, idx * width - startX, 245 + offset, 36);
        }
    }

    /**
     * Back props of the set at level offset 2. Codes n and -n both use image n - 1, so 3 and -3
     * use image 2, and a zero code reuses the previous image. A prop is drawn only when it is on
     * screen.
     */
    private static final void drawMapLayer(Graphics graphics) {
        int frameIdx = 0;
        byte set = GameData.levelConfig[currentLevel * 18 + 2];
        graphics.setClip(0, 0, 240, 320);
        for (int idx = 0; idx < GameData.backProps[set].length; idx++) {
            byte code = GameData.backProps[set][idx];
            // negative codes are drawn hanging down from their anchor
            if (code < 0) {
                frameIdx = code + 1;
            } else if (code > 0) {
                frameIdx = code - 1;
            }
            int width = GameData.backPropImages[Math.abs(frameIdx)].getWidth();
            int height = GameData.backPropImages[Math.abs(frameIdx)].getHeight();
            int screenX = worldToScreenX(GameData.backPropX[set][idx]);
            short screenY = GameData.backPropY[set][idx];
            if (GameData.isOnScreen(screenX, screenY, width, height)) {
                if (code < 0) {
                    frameIdx = -frameIdx;
                    graphics.clipRect(0, 0, 240, 320);
                    graphics.drawImage(GameData.backPropImages[frameIdx], screenX, screenY - height, 20);
                } else {
                    graphics.drawImage(GameData.backPropImages[frameIdx], screenX, screenY, 36);
                }
            }
        }
    }

    /**
     * Front props stand on y 246: each is placed so its bottom touches that line. Codes map to
     * images as in drawMapLayer.
     */
    private static final void drawOverlayLayer(Graphics graphics) {
        int frameIdx = 0;
        byte set = GameData.levelConfig[currentLevel * 18 + 4];
        graphics.setClip(0, 0, 240, 320);
        for (int idx = 0; idx < GameData.frontProps[set].length; idx++) {
            byte code = GameData.frontProps[set][idx];
            if (code < 0) {
                frameIdx = code + 1;
            } else if (code > 0) {
                frameIdx = code - 1;
            }
            int width = GameData.frontPropImages[Math.abs(frameIdx)].getWidth();
            int height = GameData.frontPropImages[Math.abs(frameIdx)].getHeight();
            int screenX = worldToScreenX(GameData.frontPropX[set][idx]);
            int screenY = 246 - height;
            if (GameData.isOnScreen(screenX, screenY, width, height)) {
                if (code < 0) {
                    frameIdx = -frameIdx;
                    graphics.clipRect(0, 0, 240, 320);
                    graphics.drawImage(GameData.frontPropImages[frameIdx], screenX, screenY, 20);
                } else {
                    graphics.drawImage(GameData.frontPropImages[frameIdx], screenX, screenY, 20);
                }
            }
        }
    }

    /**
     * Visible tiles for the camera. cameraX 100 gives columns 3 up to 11, because (100 + 240) / 32
     * is 10 with a remainder. In row-major maps (tileWrap 1) mapInfo[18 + level] is the row length
     * and caps x. Otherwise it is the column height and caps y, and x is capped by the total
     * column count.
     */
    private static final void computeTileBounds() {
        tileStartX = cameraX / 32;
        if (tileStartX < 0) {
            tileStartX = 0;
        }
        tileStartY = cameraY / 32;
        if (tileStartY < 0) {
            tileStartY = 0;
        }
        tileEndX = (cameraX + 240) / 32;
        if ((cameraX + 240) % 32 != 0) {
            tileEndX++;
        }
        tileEndY = (cameraY + 320) / 32;
        if ((cameraY + 320) % 32 != 0) {
            tileEndY++;
        }
        short maxW = GameData.mapInfo[18 + currentLevel];
        if (tileWrap == 1) {
            if (tileEndX > maxW) {
                tileEndX = maxW;
            }
        } else {
            if (tileEndX > GameData.chunkStarts[GameData.chunkIds.length]) {
                tileEndX = GameData.chunkStarts[GameData.chunkIds.length];
            }
            if (tileEndY > maxW) {
                tileEndY = maxW;
            }
        }
    }

    /**
     * Creates both off-screen images on first use and draws every visible tile into the map cache.
     * It must run after the camera is placed and before drawScroll, which only redraws exposed
     * strips.
     */
    public static final void buildLayers() {
        if (mainImage == null) {
            mainImage = Image.createImage(240, 320);
            mainGfx = mainImage.getGraphics();
        }
        if (smallImage == null) {
            smallImage = Image.createImage(120, 320);
            smallGfx = smallImage.getGraphics();
        }
        computeTileBounds();
        drawTileRegion(tileStartX, tileStartY, tileEndX, tileEndY);
    }

    private static final void drawScroll(Graphics graphics) {
        computeTileBounds();
        mainGfx.setClip(0, 0, 240, 320);
        // shift the cached map image in two halves, then redraw only the uncovered tiles
        if (cameraX < prevCameraX) {
            // MIDP leaves drawing an image into its own Graphics undefined, so each half goes
            // through smallImage. Moving left shifts the content right, so the right half moves
            // first and the left half is still intact when copied; moving right uses the opposite
            // order.
            smallGfx.drawImage(mainImage, -120, 0, 20);
            mainGfx.drawImage(smallImage, prevCameraX + 120 - cameraX, prevCameraY - cameraY, 20);
            smallGfx.drawImage(mainImage, 0, 0, 20);
            mainGfx.drawImage(smallImage, prevCameraX - cameraX, prevCameraY - cameraY, 20);
        } else {
            smallGfx.drawImage(mainImage, 0, 0, 20);
            mainGfx.drawImage(smallImage, prevCameraX - cameraX, prevCameraY - cameraY, 20);
            smallGfx.drawImage(mainImage, -120, 0, 20);
            mainGfx.drawImage(smallImage, prevCameraX + 120 - cameraX, prevCameraY - cameraY, 20);
        }
        // Only the strip that the shift uncovered is redrawn. Moving right from cameraX 0 redraws
        // columns from 240 / 32 = 7 up to the new end.
        if (prevCameraX < cameraX) {
            drawTileRegion((prevCameraX + 240) / 32, tileStartY, tileEndX, tileEndY);
        } else if (prevCameraX > cameraX) {
            drawTileRegion(tileStartX, tileStartY, prevCameraX / 32 + 1, tileEndY);
        }
        if (prevCameraY < cameraY) {
            drawTileRegion(tileStartX, (prevCameraY + 320) / 32, tileEndX, tileEndY);
        } else if (prevCameraY > cameraY) {
            drawTileRegion(tileStartX, tileStartY, tileEndX, prevCameraY / 32 + 1);
        }
        graphics.drawImage(mainImage, 0, 0, 20);
        // Animated tiles are drawn over the cached image on every frame and never enter the cache.
        if (GameData.levelConfig[currentLevel * 18 + 13] != -1) {
            drawTileLayer(graphics);
        }
        // Stores the camera for the next frame's shift.
        prevCameraX = cameraX;
        prevCameraY = cameraY;
    }

    /**
     * Draws tiles from x1 to x2 and y1 to y2, ends exclusive, into the map cache. The map is a
     * list of chunks named by GameData.chunkIds, each a block of tileChunks. findIndex finds the
     * chunk holding the first row or column, and the walk moves on once a chunk's length / stride
     * lines are used: stride 10 and 80 tiles give 8 lines. Every tile is shifted down by
     * mapInfo[36 + level].
     */
    private static final void drawTileRegion(int x1, int y1, int x2, int y2) {
        if (tileWrap == 1) {
            int chunk = findIndex(y1, GameData.chunkIds, GameData.chunkStarts);
            int rowOff = y1 - GameData.chunkStarts[chunk];
            short stride = GameData.mapInfo[18 + currentLevel];
            short baseOff = GameData.mapInfo[(18 << 1) + currentLevel];
            for (int row = y1; row < y2; row++) {
                byte set = GameData.chunkIds[chunk];
                int rowBase = rowOff * stride;
                int screenY = worldToScreenY(row * 32) + baseOff;
                for (int col = x1; col < x2; col++) {
                    byte tile = GameData.tileChunks[set][rowBase + col];
                    int screenX = col * 32 - cameraX;
                    drawTileCell(mainGfx, screenX, screenY, tile);
                }
                rowOff++;
                if (rowOff > GameData.tileChunks[set].length / stride - 1) {
                    rowOff = 0;
                    if (chunk < GameData.chunkIds.length - 1) {
                        chunk++;
                    }
                }
            }
        } else {
            int chunk = findIndex(x1, GameData.chunkIds, GameData.chunkStarts);
            int rowOff = x1 - GameData.chunkStarts[chunk];
            short stride = GameData.mapInfo[18 + currentLevel];
            short baseOff = GameData.mapInfo[(18 << 1) + currentLevel];
            for (int col = x1; col < x2; col++) {
                byte set = GameData.chunkIds[chunk];
                int colBase = rowOff * stride;
                int screenX = col * 32 - cameraX;
                for (int row = y1; row < y2; row++) {
                    byte tile = GameData.tileChunks[set][colBase + row];
                    int screenY = worldToScreenY(row * 32) + baseOff;
                    drawTileCell(mainGfx, screenX, screenY, tile);
                }
                rowOff++;
                if (rowOff > GameData.tileChunks[set].length / stride - 1) {
                    rowOff = 0;
                    if (chunk < GameData.chunkIds.length - 1) {
                        chunk++;
                    }
                }
            }
        }
    }

    /**
     * Only codes from -64 to 64 are drawn. 0 is empty, and 65 and above are animated tiles drawn
     * by drawTileLayer. A negative code draws the same sheet cell mirrored.
     */
    private static final void drawTileCell(Graphics graphics, int x, int y, int tile) {
        if ((tile > -65 || tile < -127) && tile >= -64 && tile <= 64) {
            int cellX = tileOffsetLow(Math.abs(tile), GameData.images[3].getWidth() / 32);
            int cellY = tileOffsetHigh(Math.abs(tile), GameData.images[3].getWidth() / 32);
            if (tile < 0) {
                GameData.drawRegionMirrored(graphics, x, y, cellX, cellY, 32, 32, GameData.images[3]);
            } else if (tile > 0) {
                GameData.drawRegion(graphics, x, y, cellX, cellY, 32, 32, GameData.images[3]);
            }
        }
    }

    /**
     * Returns the chunk whose start is at or below value. thresholds has one more entry than
     * bounds, the last being the total length. The scan starts near the middle when value is
     * beyond half the total, otherwise at 1, and returns 0 if nothing matches. With starts 0, 8,
     * 16, 24, 32 and value 20, it starts at 1 and returns 2.
     */
    public static final byte findIndex(int value, byte[] bounds, byte[] thresholds) {
        byte result = 0;
        int step;
        if (bounds.length >> 1 > 2) {
            step = 3;
        } else {
            step = 1;
        }
        if (bounds.length > 30) {
            step = 5;
        }
        // start the search near the expected half of the table
        if (value > thresholds[bounds.length] >> 1) {
            result = (byte) ((bounds.length >> 1) - step);
        } else if (value < thresholds[bounds.length] >> 1) {
            result = 1;
        }
        for (byte probe = result; probe <= bounds.length; probe++) {
            if (value < thresholds[probe]) {
                return (byte) (probe - 1);
            }
        }
        return 0;
    }

    /**
     * Draws the animated tiles (codes 65 to 127) of the visible columns straight to the screen,
     * checking every row of each column. It walks columns only, in the same chunk order
     * drawTileRegion uses when tileWrap is 0.
     */
    private static final void drawTileLayer(Graphics graphics) {
        int startX = cameraX / 32;
        if (startX < 0) {
            startX = 0;
        }
        int endX = (cameraX + 240) / 32 + 1;
        if (endX > GameData.chunkStarts[GameData.chunkStarts.length - 1]) {
            endX = GameData.chunkStarts[GameData.chunkStarts.length - 1];
        }
        short stride = GameData.mapInfo[18 + currentLevel];
        int startRow = 0;
        short endRow = stride;
        int chunk = findIndex(startX, GameData.chunkIds, GameData.chunkStarts);
        int rowOff = startX - GameData.chunkStarts[chunk];
        for (int col = startX; col < endX; col++) {
            int screenX = worldToScreenX(col * 32);
            int colBase = rowOff * stride;
            for (int row = startRow; row < endRow; row++) {
                byte cell = GameData.tileChunks[GameData.chunkIds[chunk]][colBase + row];
                int screenY = worldToScreenY(row * 32) + GameData.mapInfo[(18 << 1) + currentLevel];
                if (cell >= 65 && cell <= 127) {
                    drawAnimatedTile(graphics, cell, screenX, screenY);
                }
            }
            rowOff++;
            if (rowOff > GameData.tileChunks[GameData.chunkIds[chunk]].length / stride - 1) {
                rowOff = 0;
                if (chunk < GameData.chunkIds.length - 1) {
                    chunk++;
                }
            }
        }
    }

    /**
     * Advances waveTimer by 15 per paint. updateSpecialAttack reads it, so the attack's length
     * follows paints.
     */
    private final void drawPanelScroll(Graphics graphics) {
        int start = 138;
        waveTimer += 15;
        // Both sprites start 138 pixels left of their resting x and travel right with waveTimer.
        GameData.drawSprite(graphics, 24, 0, -start + waveTimer, 0, 1, GameData.effectImages[0]);
        GameData.drawSprite(graphics, 26, arrowOffset, 121 - start + waveTimer, 54, 1, GameData.effectImages[0]);
    }

    /**
     * Code 66 selects frame list 1 of the set at level offset 13. The frame is drawSeed modulo the
     * list length, and its value is drawn like a normal tile code, mirrored when negative.
     */
    private static final void drawAnimatedTile(Graphics graphics, int code, int x, int y) {
        byte set = GameData.levelConfig[currentLevel * 18 + 13];
        int length = GameData.animatedTiles[set][Math.abs(code) % 65].length;
        byte value = GameData.animatedTiles[set][Math.abs(code) % 65][drawSeed % length];
        int cellX = tileOffsetLow(value, GameData.images[3].getWidth() / 32);
        int cellY = tileOffsetHigh(value, GameData.images[3].getWidth() / 32);
        if (value > 0) {
            GameData.drawRegion(graphics, x, y, cellX, cellY, 32, 32, GameData.images[3]);
        } else if (value < 0) {
            GameData.drawRegionMirrored(graphics, x, y, cellX, cellY, 32, 32, GameData.images[3]);
        }
        if (drawTick % 10 == 0) {
            drawSeed++;
            if (drawSeed >= 100) {
                drawSeed = 0;
            }
            drawTick = 0;
        }
        drawTick++;
    }

    /**
     * Stage name bar. It slides in 20 pixels per paint from 240 and stops at 71 after 9 paints,
     * holds while frameCounter counts to 30, then slides out with frameCounter -1 until titleX is
     * -100 or less and titleDone is set. The name is centered assuming 11 pixels per character, so
     * 4 characters start 17 pixels into the 98-pixel bar.
     */
    private static final void drawTitleBar(Graphics graphics) {
        String title = GameData.stageNames[currentLevel];
        int length = title.length();
        int minX = 71;
        if (frameCounter == 0) {
            titleX -= 20;
            if (titleX < minX) {
                titleX = minX;
            }
        } else if (frameCounter == -1) {
            titleX -= 20;
        }
        if (titleX == minX) {
            frameCounter++;
            if (frameCounter == 30) {
                frameCounter = -1;
            }
        } else if (titleX <= -100) {
            titleDone = true;
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(5445399);
        graphics.fillRect(titleX, 50, 98, 23);
        graphics.setFont(largeFont);
        graphics.setColor(16776960);
        graphics.drawString(title, titleX + (98 - length * 11 >> 1) - 10, 51, 20);
        drawFrameBorder(graphics, titleX, 50, 98, 23);
    }

    /**
     * Draws four nested rectangles around the box in fresh random colors on every call, giving a
     * shimmering frame. Each color component is 0 to 254.
     */
    private static void drawFrameBorder(Graphics graphics, int x, int y, int w, int h) {
        int[] rgb = new int[3];
        for (int layer = 0; layer < 4; layer++) {
            rgb[0] = Math.abs(GameData.nextRandom() % 255);
            rgb[1] = Math.abs(GameData.nextRandom() % 255);
            rgb[2] = Math.abs(GameData.nextRandom() % 255);
            graphics.setColor(rgb[1], rgb[0], rgb[2]);
            graphics.drawRect(x - layer, y - layer, w + layer * 2, h + layer * 2);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private static void storeSprite(int slot, int x, int y, int z) {
        spriteX[slot] = x;
        spriteY[slot] = y;
        spriteZ[slot] = z;
    }

    /**
     * Builds the draw list of every live object. The player is always stored first, so the count
     * is at least 1, which the sort loop below needs in order to end. items of type 23 are left
     * out, and obstacles are listed only when level offset 8 or 9 is set.
     */
    private static void collectSprites() {
        spriteCount = 0;
        storeSprite(spriteCount, player.spriteId, 0, player.posZ);
        spriteCount++;
        for (int idx = 0; idx < enemies.length; idx++) {
            if (enemies[idx].state != -1) {
                storeSprite(spriteCount, enemies[idx].spriteId, 1, enemies[idx].posZ);
                spriteCount++;
            }
        }
        for (int idx = 0; idx < effectsA.length; idx++) {
            if (effectsA[idx].state != -1) {
                storeSprite(spriteCount, effectsA[idx].spriteId, 2, effectsA[idx].posZ);
                spriteCount++;
            }
        }
        for (int idx = 0; idx < effectsB.length; idx++) {
            if (effectsB[idx].state != -1) {
                storeSprite(spriteCount, effectsB[idx].spriteId, 3, effectsB[idx].posZ);
                spriteCount++;
            }
        }
        for (int idx = 0; idx < pickups.length; idx++) {
            if (pickups[idx].state != -1) {
                storeSprite(spriteCount, pickups[idx].spriteId, 4, pickups[idx].posZ);
                spriteCount++;
            }
        }
        for (int idx = 0; idx < items.length; idx++) {
            if (items[idx].state != -1) {
                if (items[idx].kind != 23) {
                    storeSprite(spriteCount, items[idx].spriteId, 5, items[idx].posZ);
                    spriteCount++;
                }
            }
        }
        for (int idx = 0; idx < particles.length; idx++) {
            if (particles[idx].state != -1) {
                storeSprite(spriteCount, particles[idx].spriteId, 6, particles[idx].posZ);
                spriteCount++;
            }
        }
        for (int idx = 0; idx < hazards.length; idx++) {
            if (hazards[idx].state != -1) {
                storeSprite(spriteCount, hazards[idx].spriteId, 7, hazards[idx].posZ);
                spriteCount++;
            }
        }
        for (int idx = 0; idx < itemsAux.length; idx++) {
            if (itemsAux[idx].state != -1) {
                storeSprite(spriteCount, itemsAux[idx].spriteId, 8, itemsAux[idx].posZ);
                spriteCount++;
            }
        }
        if (GameData.levelConfig[currentLevel * 18 + 8] != -1
                || GameData.levelConfig[currentLevel * 18 + 9] != -1) {
            for (int idx = 0; idx < obstacles.length; idx++) {
                if (obstacles[idx].state != -1) {
                    storeSprite(spriteCount, obstacles[idx].spriteId, 9, obstacles[idx].posZ);
                    spriteCount++;
                }
            }
        }
        drawCount = spriteCount;
        // bubble sort by depth so nearer sprites are painted last
        while (--spriteCount != 0) {
            for (int idx = 0; idx < spriteCount; idx++) {
                // Using >= also swaps equal depths, so sprites at the same depth do not keep their
                // listing order.
                if (spriteZ[idx] >= spriteZ[idx + 1]) {
                    int swapY = spriteY[idx];
                    spriteY[idx] = spriteY[idx + 1];
                    spriteY[idx + 1] = swapY;
                    int swapX = spriteX[idx];
                    spriteX[idx] = spriteX[idx + 1];
                    spriteX[idx + 1] = swapX;
                    int swapZ = spriteZ[idx];
                    spriteZ[idx] = spriteZ[idx + 1];
                    spriteZ[idx + 1] = swapZ;
                }
            }
        }
    }

    /**
     * Paints the depth-sorted list from collectSprites, using the pool number to pick the array
     * and the stored slot to pick the object.
     */
    private static final void drawSprites(Graphics graphics) {
        collectSprites();
        for (int idx = 0; idx < drawCount; idx++) {
            switch (spriteY[idx]) {
                case 0:
                    player.paint(graphics);
                    break;
                case 1:
                    enemies[spriteX[idx]].paint(graphics);
                    break;
                case 2:
                    effectsA[spriteX[idx]].paint(graphics);
                    break;
                case 3:
                    effectsB[spriteX[idx]].paint(graphics);
                    break;
                case 4:
                    pickups[spriteX[idx]].paint(graphics);
                    break;
                case 5:
                    items[spriteX[idx]].paint(graphics);
                    break;
                case 6:
                    particles[spriteX[idx]].paint(graphics);
                    break;
                case 7:
                    hazards[spriteX[idx]].paint(graphics);
                    break;
                case 8:
                    itemsAux[spriteX[idx]].paint(graphics);
                    break;
                case 9:
                    obstacles[spriteX[idx]].paint(graphics);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the HUD image, the four bought-stat counters and, unless pendingScene is 2, the
     * player's HUD.
     */
    private void drawHudOverlay(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(GameData.hudImage, 0, 0, 20);
        drawCursorBox(graphics);
        if (pendingScene != 2) {
            player.paintHud(graphics);
        }
    }

    /**
     * Background. Mapped levels (mapInfo not -1) clear to black and draw the scrolled map. Offset
     * 7 equal to 2 adds a sky band that turns white on ticks 20, 22 and 40 of a 45-tick cycle,
     * with the strip over it scrolling 5 pixels per paint. Other levels use a white background and
     * a strip scrolling 15 pixels per paint.
     */
    private final void drawWorld(Graphics graphics) {
        if (GameData.mapInfo[currentLevel] != -1) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            drawScroll(graphics);
            if (GameData.levelConfig[currentLevel * 18 + 7] == 2) {
                // occasional lightning flash
                blinkTick++;
                if (blinkTick == 45) {
                    blinkTick = 0;
                }
                if (blinkTick != 20 && blinkTick != 22 && blinkTick != 40) {
                    graphics.setColor(596004);
                    graphics.fillRect(0, 38, 240, 116);
                } else {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, 240, 116);
                }
                drawTiledStrip(graphics, GameData.stripImage, 5);
            }
        } else {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 240, 320);
            if (currentLevel == 6) {
                drawTiledStrip(graphics, GameData.stripImage, 15);
            } else {
                drawTiledStrip(graphics, GameData.stripImage, 15);
            }
        }
    }

    /**
     * Play screen, back to front: background, ground, back props, exit markers, depth-sorted
     * sprites, front props, the go-ahead sprite, the HUD, then the status bars. A running wipe
     * replaces the title bar and the skip prompt.
     */
    private final void drawGame(Graphics graphics) {
        drawWorld(graphics);
        drawGround(graphics);
        if (GameData.levelConfig[currentLevel * 18 + 2] != -1) {
            drawMapLayer(graphics);
        }
        if (GameData.levelConfig[currentLevel * 18 + 5] != -1) {
            drawExitMarkers(graphics);
        }
        drawSprites(graphics);
        if (GameData.levelConfig[currentLevel * 18 + 4] != -1) {
            drawOverlayLayer(graphics);
        }
        if (showBanner) {
            drawFlash(graphics);
        }
        drawHudOverlay(graphics);
        // The status loop reuses the draw list built by drawSprites, so it has to come after it.
        // The boss gets the large bar from drawBoss; other enemies get their own status display.
        for (int idx = 0; idx < drawCount; idx++) {
            if (spriteY[idx] != 1) {
                continue;
            }
            if (!enemies[spriteX[idx]].isBoss) {
                enemies[spriteX[idx]].paintStatus(graphics);
            } else {
                drawBoss(graphics);
            }
        }
        if (transitioning) {
            drawWipeIn(graphics);
        } else {
            if (!titleDone) {
                drawTitleBar(graphics);
            }
            if (GameData.levelConfig[currentLevel * 18 + 15] != -1) {
                graphics.setClip(0, 0, 240, 320);
                if (slideOffset % 2 == 0) {
                    GameData.drawText(graphics, GameData.texts[33], 58, 297, 16777215, 970223, 1);
                } else {
                    GameData.drawText(graphics, GameData.texts[33], 58, 297, 16777215, 8657028, 1);
                }
            }
        }
    }

    /**
     * In-game menu over the playfield. A black box opens from y 105 by 6 pixels per paint until it
     * reaches 54 each way. Four labels from menuLabels[5] are then drawn. After confirm, the
     * selected label blinks for seven paints, and this method itself opens the page through
     * setScene.
     */
    private final void drawMenu(Graphics graphics) {
        int[] box = {4358214, -1};
        drawPlayfield(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 105 - animTimer, 240, animTimer * 2);
        graphics.setColor(16777215);
        graphics.drawLine(0, 104 - animTimer, 240, 104 - animTimer);
        graphics.drawLine(0, 105 + animTimer, 240, 105 + animTimer);
        if (animTimer < 54) {
            animTimer += 6;
        } else {
            // frameCounter alternates between 0 and 1 here, and box[1] is -1, so the underline is
            // drawn on every other paint.
            if (box[frameCounter] != -1 && !fadeIn) {
                graphics.setColor(box[frameCounter]);
                graphics.drawLine(0, 74 + menuIndex * 20, 93, 74 + menuIndex * 20);
                graphics.drawLine(145, 74 + menuIndex * 20, 240, 74 + menuIndex * 20);
            }
            graphics.setFont(largeFont);
            if (fadeIn) {
                for (int idx = 0; idx < 4; idx++) {
                    if (idx != menuIndex) {
                        graphics.setColor(5927514);
                        graphics.drawString(GameData.menuLabels[5 + idx], 120, 68 + idx * 20, 17);
                    }
                    if (slideOffset % 2 == 0 && idx == menuIndex) {
                        GameData.drawText(graphics, GameData.menuLabels[5 + idx], 64, 68 + idx * 20, 12254138, 0, 1);
                    }
                }
            } else {
                for (int idx = 0; idx < 4; idx++) {
                    if (idx == menuIndex) {
                        GameData.drawText(graphics, GameData.menuLabels[5 + idx], 64, 68 + idx * 20, 12254138, 0, 1);
                    } else {
                        graphics.setColor(5927514);
                        graphics.drawString(GameData.menuLabels[5 + idx], 120, 68 + idx * 20, 17);
                    }
                }
            }
            if (fadeIn) {
                slideOffset++;
                if (slideOffset == 7) {
                    setScene(6, 1, savedMenuIndex);
                    fadeIn = false;
                    transitioning = false;
                    slideOffset = 0;
                    frameCounter = -1;
                    animTimer = 0;
                }
            }
            frameCounter++;
            if (frameCounter == box.length) {
                frameCounter = 0;
            }
        }
    }

    /**
     * Shows texts[7] when music is on and texts[8] when it is off, inside a bracket frame, with
     * two key labels along the bottom.
     */
    private static final void drawSoundPage(Graphics graphics) {
        String label;
        if (musicOn) {
            label = GameData.texts[7];
        } else {
            label = GameData.texts[8];
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        int offset = 20;
        GameData.drawText(graphics, "[           ]", 53 + offset, 150, 16777215, 0, 0);
        GameData.drawText(graphics, label, 60 + offset, 150, 16777215, 0, 0);
        GameData.drawText(graphics, GameData.texts[9], 110 + offset, 150, 16777215, 0, 0);
        GameData.drawText(graphics, GameData.texts[3], 2, 301, 16777215, 0, 0);
        GameData.drawText(graphics, GameData.texts[2], 197, 301, 16777215, 0, 0);
    }

    /**
     * Shop page over the playfield. Items 0 to 4 get a price line (a fixed label followed by price
     * times 100) and icon sprite 10 + menuIndex; row 5, leave, gets neither. The description of
     * the current row is always drawn.
     */
    private final void drawShop(Graphics graphics) {
        int iconX = 16;
        drawPlayfield(graphics);
        graphics.setColor(0);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 150, 240, 22);
        graphics.setColor(1048320);
        graphics.setFont(largeFont);
        if (menuIndex != 5) {
            graphics.drawString("\u5e02\u573a\u4ef7:" + GameData.prices[menuIndex] * 100, 120, 130, 17);
            GameData.drawSprite(graphics, 10 + menuIndex, 0, iconX, 152, 0, GameData.images[0]);
        }
        graphics.setColor(16777215);
        graphics.setClip(0, 0, 240, 320);
        GameData.drawDivider(graphics, 10, 155, 230, 155, 0);
        graphics.drawString(GameData.itemDescriptions[menuIndex], 120, 151, 17);
    }

    /**
     * Two message halves slide toward each other. The left starts at -120 plus animTimer and the
     * right at 240 minus animTimer, so they meet at x 0 and 120 when animTimer is 120. The texts
     * depend on shopResult, and result 3 uses two fixed strings.
     */
    private final void drawShopPanel(Graphics graphics) {
        int baseY = 50;
        int panelW = 120;
        String leftText = "";
        String rightText = "";
        if (shopResult == 1) {
            leftText = GameData.texts[10];
            rightText = GameData.texts[11];
        } else if (shopResult == 2) {
            leftText = GameData.texts[10];
            rightText = GameData.texts[12];
        } else if (shopResult == 3) {
            leftText = "\u53ea\u80fd";
            rightText = "\u4e70\u4e00\u79cd\u6b66\u5668\uff01";
        }
        int leftX = shopSlide + animTimer;
        int rightX = shopSlide + panelW + 240 - animTimer;
        drawShop(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(leftX, baseY + 1, panelW, 20);
        graphics.fillRect(rightX, baseY + 1, panelW, 20);
        graphics.setColor(16777215);
        graphics.drawLine(leftX, baseY, leftX + panelW, baseY);
        graphics.drawLine(rightX, baseY, rightX + panelW, baseY);
        graphics.setColor(5545968);
        graphics.drawString(leftText, leftX + 56, baseY + 5 - 5, 20);
        graphics.drawString(rightText, rightX + 2, baseY + 5 - 5, 20);
    }

    /**
     * Draws the same layers as drawGame up to the front props, plus the player HUD, but without
     * exits, status bars or wipes. Menus and result screens draw over it.
     */
    private final void drawPlayfield(Graphics graphics) {
        drawWorld(graphics);
        drawGround(graphics);
        if (GameData.levelConfig[currentLevel * 18 + 2] != -1) {
            drawMapLayer(graphics);
        }
        drawSprites(graphics);
        if (GameData.levelConfig[currentLevel * 18 + 4] != -1) {
            drawOverlayLayer(graphics);
        }
        if (pendingScene != 2) {
            player.paintHud(graphics);
        }
    }

    /**
     * Draws the finished tally rows that the flags select, at x 72 and y 128, 153 and 178.
     */
    private final void drawStageStats(Graphics graphics, int unusedA, int showA, int showB, int showC) {
        if (showA == 1) {
            graphics.drawString(GameData.texts[16] + statTotals[1], 72, 90 + 38, 20);
        }
        if (showB == 1) {
            graphics.drawString(GameData.texts[17] + statTotals[0], 72, 115 + 38, 20);
        }
        if (showC == 1) {
            graphics.drawString(GameData.texts[18] + statTotals[3], 72, 140 + 38, 20);
        }
    }

    /**
     * Result screen for updateResultTally's phases. Each row label slides in with slideX and
     * reaches x 72 when frameCounter is 11 (11 * 10 - 75 + 37); its value appears at x 129 at that
     * moment. Phase 4 drops the grade box with slideY, phases 5 and 6 show it fixed, and phase 6
     * blinks the last line with the grade subtitle. Texts 13 and 14 stand in when the grade is -1.
     */
    private final void drawResultTally(Graphics graphics) {
        int slideX = frameCounter * 10 - 75;
        int slideY = frameCounter * 2 - 20;
        String title = GameData.texts[13];
        String subtitle = GameData.texts[14];
        byte target = pickStatChange();
        if (target != -1) {
            title = GameData.rankTexts[target];
            subtitle = GameData.rankTexts[target + 4];
        }
        drawPlayfield(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(largeFont);
        graphics.setColor(16777215);
        switch (subPhase) {
            case 0:
                if (frameCounter == 11) {
                    graphics.drawString("" + statTotals[2], 129, 65 + 38, 20);
                }
                break;
            case 1:
                drawStageStats(graphics, 1, 0, 0, 0);
                graphics.drawString(GameData.texts[16], slideX + 37, 90 + 38, 20);
                if (frameCounter == 11) {
                    graphics.drawString("" + statTotals[1], 129, 90 + 38, 20);
                }
                break;
            case 2:
                drawStageStats(graphics, 1, 1, 0, 0);
                graphics.drawString(GameData.texts[17], slideX + 37, 115 + 38, 20);
                if (frameCounter == 11) {
                    graphics.drawString("" + statTotals[0], 129, 115 + 38, 20);
                }
                break;
            case 3:
                drawStageStats(graphics, 1, 1, 1, 0);
                graphics.drawString(GameData.texts[18], slideX + 37, 140 + 38, 20);
                if (frameCounter == 11) {
                    graphics.drawString("" + statTotals[3], 129, 140 + 38, 20);
                }
                break;
            case 4:
                drawStageStats(graphics, 1, 1, 1, 1);
                graphics.setColor(5445399);
                graphics.fillRect(76, slideY + 38, 98, 23);
                graphics.setColor(16754176);
                graphics.drawString(title, 120, slideY + 6 + 38, 17);
                drawFrameBorder(graphics, 76, slideY + 38, 98, 23);
                break;
            case 5:
            case 6:
                if (subPhase == 6) {
                    if (frameCounter % 2 == 0) {
                        graphics.setColor(4317932);
                    } else {
                        graphics.setColor(16754176);
                    }
                }
                drawStageStats(graphics, 1, 1, 1, 1);
                graphics.setColor(5445399);
                graphics.fillRect(76, 38 + 38, 98, 23);
                graphics.setColor(16754176);
                graphics.drawString(title, 125, 43 + 38 - 3, 17);
                drawFrameBorder(graphics, 76, 38 + 38, 98, 23);
                if (subPhase == 6) {
                    graphics.setColor(16754176);
                    if (frameCounter % 2 == 0) {
                        graphics.setColor(4317932);
                    }
                    graphics.drawString(GameData.texts[19], 72, 165 + 38, 20);
                    if (frameCounter % 2 == 0) {
                        graphics.setColor(16711680);
                    }
                    graphics.drawString(subtitle, 147, 165 + 38, 20);
                    break;
                }
                graphics.setColor(16754176);
                graphics.drawString(GameData.texts[19], slideX + 37, 165 + 38, 20);
                break;
            default:
                break;
        }
    }

    /**
     * colors has 8 entries with -1 gaps for the blinking prompt; updateScrollingText keeps
     * frameCounter in 0 to 7.
     */
    private static final void drawStageSelect(Graphics graphics) {
        int[] colors = {16777215, 11710383, 9078920, -1, -1, 9078920, 11710383, 16777215};
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (subPhase == 0 || subPhase == 1) {
            GameData.drawText(graphics, GameData.texts[20], 88, 46, 16777215, 0, 1);
            if (colors[frameCounter] != -1) {
                graphics.setColor(colors[frameCounter]);
                graphics.drawString(GameData.texts[21], 120, 278, 17);
            }
        }
        graphics.setClip(0, 80, 240, 160);
        drawMenuList(graphics);
    }

    /**
     * Runs the closing wipe until transitioning clears, then keeps the screen cleared, with the
     * game over text on top in both cases.
     */
    private static final void drawGameOver(Graphics graphics) {
        if (transitioning) {
            drawWipeOut(graphics);
        } else {
            GameData.clearScreen(graphics);
        }
        GameData.drawText(graphics, GameData.texts[22], 64, 108, 16777215, 0, 1);
    }

    /**
     * Level-up effect. While frameCounter is below 6, it shows three 90-pixel frames of the effect
     * sheet, two ticks each (srcX 0, 90, 180), beside the player, with blinking text above.
     */
    private final void drawResult(Graphics graphics) {
        drawPlayfield(graphics);
        drawHudOverlay(graphics);
        if (frameCounter < 6) {
            int screenX = worldToScreenX(player.posX - 20);
            int screenY = player.posZ + GameData.groundOffset;
            int srcX = (frameCounter >> 1) * 90;
            GameData.drawRegion(graphics, screenX, screenY, srcX, 0, 90, 69, GameData.effectImages[0]);
            if (frameCounter % 2 == 0) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(16777215);
            }
            graphics.drawString(GameData.texts[23], worldToScreenX(player.posX) + 5,
                    player.posZ + GameData.levelHeights[currentLevel + 18] - 35, 20);
        }
    }

    /**
     * Stat choice screen: the stat counters, a selector box on the chosen stat, and that stat's
     * description texts[38 + selectedStat].
     */
    private final void drawPause(Graphics graphics) {
        drawPlayfield(graphics);
        drawHudOverlay(graphics);
        drawCursorBox(graphics);
        graphics.setClip(0, 0, 240, 320);
        drawSelector(graphics);
        graphics.setFont(largeFont);
        graphics.drawString(GameData.texts[38 + selectedStat], 52, 270, 20);
    }

    /**
     * Purchase shown: the selector and description appear only on ticks 0, 3, 6 and 9, which makes
     * them blink.
     */
    private final void drawFade(Graphics graphics) {
        drawPlayfield(graphics);
        drawHudOverlay(graphics);
        if (frameCounter < 10 && frameCounter % 3 == 0) {
            graphics.setClip(0, 0, 240, 320);
            drawSelector(graphics);
            graphics.setFont(largeFont);
            graphics.drawString(GameData.texts[38 + selectedStat], 52, 270, 20);
        }
    }

    /**
     * Refused purchase: shows texts[32] together with the selector.
     */
    private final void drawLoad(Graphics graphics) {
        drawPlayfield(graphics);
        drawHudOverlay(graphics);
        drawCursorBox(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawString(GameData.texts[32], 52, 270, 20);
        drawSelector(graphics);
    }

    /**
     * Draws four stat icons and their purchase counts in rows 13 pixels apart from y 256.
     * drawSelector boxes the same rows.
     */
    private static final void drawCursorBox(Graphics graphics) {
        for (int idx = 0; idx < 4; idx++) {
            GameData.drawSprite(graphics, 17, idx, 10, 256 + idx * 13, 1, GameData.statIcons);
            GameData.drawText(graphics, "" + purchased[idx], 24, 256 + idx * 13, 15);
        }
    }

    private static final void drawSelector(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawRect(9, 256 + selectedStat * 13 - 1, 13, 12);
    }

    /**
     * Loading screen. The step text changes every two ticks through animTimer. A black rectangle
     * covers the unfilled part of the loading image's bar: frameCounter 40 covers x 111 to 167,
     * and 96 uncovers the bar completely.
     */
    private static final void drawBriefOverlay(Graphics graphics) {
        int frame = frameCounter;
        int step = 0;
        if (animTimer >= 0 && animTimer <= 1) {
            step = 0;
        } else if (animTimer >= 2 && animTimer <= 3) {
            step = 1;
        } else if (animTimer >= 4 && animTimer <= 5) {
            step = 2;
        } else if (animTimer >= 6 && animTimer <= 7) {
            step = 3;
        }
        String text = stageName + "  " + GameData.texts[26] + GameData.texts[27 + step];
        GameData.clearScreen(graphics);
        GameData.drawText(graphics, GameData.texts[34], 1, 279, 16777215, 0, 0);
        graphics.setColor(16768512);
        graphics.drawString(stageTitle, 1, 299, 20);
        GameData.drawText(graphics, text, 65, 35, 16777215, 0, 1);
        graphics.drawImage(GameData.loadingImage, 68, 57, 20);
        graphics.setColor(0);
        graphics.fillRect(41 + frame + 30, 60, 96 - frame, 5);
    }

    private static final void drawMenuList(Graphics graphics) {
        int rowH = 18;
        graphics.setColor(16777215);
        graphics.setFont(largeFont);
        if (subState == 10) {
            for (int idx = 0; idx < menuItems.length; idx++) {
                if (idx * rowH + menuScroll < 340 && idx * rowH + menuScroll > -20) {
                    graphics.drawString(menuItems[idx], 38, idx * rowH + menuScroll, 20);
                }
            }
        } else {
            for (int idx = 0; idx < menuItems.length; idx++) {
                if (idx * rowH + menuScroll < 340 && idx * rowH + menuScroll > -20) {
                    GameData.drawText(graphics, menuItems[idx], 0, idx * rowH + menuScroll, 16777215, 0, 1);
                }
            }
        }
        if ((menuItems.length - 1) * rowH + menuScroll > 20) {
            menuScroll -= 2;
        }
    }

    /**
     * Exit prompt: a banner with the target level's name, centered for 11 pixels per character in
     * a 91-pixel space from x 68, and key labels on a black strip.
     */
    private static final void drawExitConfirm(Graphics graphics) {
        int length = GameData.stageNames[nextLevel].length();
        graphics.setColor(5445399);
        graphics.fillRect(0, 33, 240, 26);
        graphics.setColor(16777215);
        graphics.drawLine(0, 228, 240, 228);
        graphics.setColor(0);
        graphics.fillRect(0, 229, 240, 24);
        GameData.drawText(graphics, GameData.texts[25], 8, 39, 16777215, 8657028, 0);
        GameData.drawText(graphics, GameData.texts[31], 5, 227, 16777215, 0, 0);
        GameData.drawText(graphics, GameData.texts[2], 190, 227, 16777215, 0, 0);
        graphics.setColor(16776960);
        graphics.drawString(GameData.stageNames[nextLevel], 68 + (91 - length * 11) / 2, 40, 20);
        drawFrameBorder(graphics, 0, 33, 240, 24);
    }

    /**
     * Tutorial box. In phases 0 and 2, a box animTimer wide and a third of that tall grows from
     * the top left up to 240 by 80. In phase 1 the full box shows page menuIndex and a blinking
     * prompt.
     */
    private final void drawBriefText(Graphics graphics) {
        drawPlayfield(graphics);
        graphics.setClip(0, 0, 240, 320);
        switch (subPhase) {
            case 0:
            case 2:
                graphics.setColor(0);
                graphics.fillRect(0, 38, animTimer, animTimer / 3);
                graphics.setColor(16777215);
                graphics.drawLine(0, animTimer / 3 + 38, animTimer, animTimer / 3 + 38);
                graphics.drawLine(animTimer, 38, animTimer, animTimer / 3 + 38);
                break;
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 38, 240, 80);
                graphics.setColor(16777215);
                graphics.drawLine(0, 118, 240, 118);
                graphics.drawLine(239, 38, 239, 118);
                drawBriefLines(graphics, menuIndex);
                if (animTimer % 2 == 0) {
                    GameData.drawText(graphics, GameData.texts[4], 58, 227, 16777215, 970223, 1);
                    break;
                }
                GameData.drawText(graphics, GameData.texts[4], 58, 227, 16777215, 8657028, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Splits the page text into lines drawn 18 pixels apart from y 43. It needs tutorialStep to be
     * at least 1.
     */
    private static final void drawBriefLines(Graphics graphics, int index) {
        String[] lines = GameData.splitLines(GameData.tutorialTexts[tutorialStep - 1][index]);
        for (int idx = 0; idx < lines.length; idx++) {
            GameData.drawText(graphics, lines[idx], 15, 5 + idx * 18 + 38, 16777215, 0, 0);
        }
    }

    /**
     * Draws the go-ahead sprite at x 192 or 188, alternating on each paint. spriteScroll wraps
     * before 1000 so it stays small.
     */
    private static final void drawFlash(Graphics graphics) {
        if (++spriteScroll > 1000) {
            spriteScroll = 1;
        }
        int offsetY;
        if (spriteScroll % 2 == 0) {
            offsetY = 0;
        } else {
            offsetY = 4;
        }
        GameData.drawSprite(graphics, 9, 0, 192 - offsetY, 80, 1, GameData.images[0]);
    }

    /**
     * Draws a marker for each live exit, from exitMarkers (x and y per record). flickerPhase >> 1
     * << 1 is 0, 0, 2 over three paints, so the marker bobs 2 pixels once in every three.
     */
    private static final void drawExitMarkers(Graphics graphics) {
        byte set = GameData.levelConfig[currentLevel * 18 + 5];
        for (int idx = 0; idx < exits.length; idx++) {
            if (exits[idx].state != -1) {
                int offset = exits[idx].target << 1;
                short x = GameData.exitMarkers[set][offset];
                if (x + 29 >= cameraX && x <= cameraX + 240) {
                    int screenX = worldToScreenX(x);
                    int y = GameData.exitMarkers[set][offset + 1] - cameraY;
                    int yOff = y - (flickerPhase >> 1 << 1);
                    GameData.drawSprite(graphics, 30, 0, screenX, yOff, 1, GameData.images[0]);
                }
            }
        }
        flickerPhase++;
        if (flickerPhase > 2) {
            flickerPhase = 0;
        }
    }

    public static final int worldToScreenX(int worldX) {
        return worldX - cameraX;
    }

    public static final int worldToScreenY(int worldY) {
        return worldY - cameraY;
    }

    /**
     * Draws the current screen. Besides drawing, several branches advance counters or change
     * scenes (drawMenu, the wipes, drawTitleBar, drawMenuList, drawPanelScroll), and subState 10
     * re-splits its text on each paint. The game's timing therefore depends on exactly one paint
     * per pass of run().
     */
    public void paint(Graphics graphics) {
        switch (sceneState) {
            case 0:
                GameData.clearScreen(graphics);
                GameData.drawText(graphics, GameData.texts[6], 60, 70, 16777215, 0, 0);
                GameData.drawText(graphics, GameData.texts[0], 4, 300, 16777215, 0, 0);
                GameData.drawText(graphics, GameData.texts[1], 220, 300, 16777215, 0, 0);
                break;
            case 1:
                // The splash draws images[3] from the top-left corner.
                graphics.drawImage(GameData.images[3], 0, 0, 20);
                break;
            case 2:
                GameData.clearScreen(graphics);
                GameData.drawText(graphics, GameData.texts[5], 72, 130, 16777215, 0, 0);
                GameData.drawText(graphics, GameData.texts[0], 4, 292, 16777215, 0, 0);
                GameData.drawText(graphics, GameData.texts[1], 220, 292, 16777215, 0, 0);
                break;
            case 3:
                drawIntroBackdrop(graphics);
                break;
            case 4:
                switch (pendingScene) {
                    case 1:
                        drawSoundPage(graphics);
                        break;
                    case 2:
                        GameData.clearScreen(graphics);
                        if (listMode == 0) {
                            for (int idx = 0; idx < menuItems.length; idx++) {
                                GameData.drawText(graphics, menuItems[idx], 240, 10 + idx * 20, 16777215, 0, 1);
                            }
                            GameData.drawText(graphics, GameData.texts[2], 197, 301, 16777215, 0, 0);
                            GameData.drawText(graphics, GameData.texts[36], 3, 301, 16777215, 0, 0);
                            break;
                        }
                        for (int idx = 0; idx < menuItemsAlt.length; idx++) {
                            GameData.drawText(graphics, menuItemsAlt[idx], 240, 10 + idx * 20, 16777215, 0, 1);
                        }
                        GameData.drawText(graphics, GameData.texts[2], 197, 301, 16777215, 0, 0);
                        GameData.drawText(graphics, GameData.texts[37], 3, 301, 16777215, 0, 0);
                        break;
                    case 3:
                        GameData.clearScreen(graphics);
                        drawMenuList(graphics);
                        GameData.drawFooter(graphics);
                        GameData.drawText(graphics, GameData.texts[2], 197, 301, 16777215, 0, 0);
                        break;
                    default:
                        drawMenuPanel(graphics);
                        break;
                }
                break;
            case 5:
                drawBriefOverlay(graphics);
                break;
            case 6:
                switch (subState) {
                    case 0:
                        drawGame(graphics);
                        break;
                    case 1:
                        switch (subStateSelect) {
                            case 1:
                                drawSoundPage(graphics);
                                break;
                            case 2:
                                GameData.clearScreen(graphics);
                                if (listMode == 0) {
                                    for (int idx = 0; idx < menuItems.length; idx++) {
                                        GameData.drawText(graphics, menuItems[idx], 240, 10 + idx * 20, 16777215, 0, 1);
                                    }
                                    GameData.drawText(graphics, GameData.texts[2], 197, 301, 16777215, 0, 0);
                                    GameData.drawText(graphics, GameData.texts[36], 3, 301, 16777215, 0, 0);
                                    break;
                                }
                                for (int idx = 0; idx < menuItemsAlt.length; idx++) {
                                    GameData.drawText(graphics, menuItemsAlt[idx], 240, 10 + idx * 20, 16777215, 0, 1);
                                }
                                GameData.drawText(graphics, GameData.texts[2], 197, 301, 16777215, 0, 0);
                                GameData.drawText(graphics, GameData.texts[37], 3, 301, 16777215, 0, 0);
                                break;
                            default:
                                drawMenu(graphics);
                                drawHudOverlay(graphics);
                                break;
                        }
                        break;
                    case 2:
                        drawExitConfirm(graphics);
                        drawHudOverlay(graphics);
                        break;
                    case 3:
                        drawBriefText(graphics);
                        drawHudOverlay(graphics);
                        break;
                    case 4:
                        drawPlayfield(graphics);
                        drawHudOverlay(graphics);
                        break;
                    case 5:
                        drawResultTally(graphics);
                        drawHudOverlay(graphics);
                        break;
                    case 6:
                        drawGameOver(graphics);
                        break;
                    case 7:
                        graphics.setClip(0, 0, 240, 320);
                        if (flashPhase % 2 == 0) {
                            graphics.setColor(0);
                        } else {
                            graphics.setColor(16777215);
                        }
                        flashPhase++;
                        if (flashPhase >= 2) {
                            flashPhase = 0;
                        }
                        graphics.fillRect(0, 0, 240, 320);
                        drawSprites(graphics);
                        drawPanelScroll(graphics);
                        break;
                    case 8:
                        drawHudOverlay(graphics);
                        drawWipeOut(graphics);
                        break;
                    case 9:
                        switch (subStateAction) {
                            case 0:
                                drawResult(graphics);
                                break;
                            case 1:
                                drawPause(graphics);
                                break;
                            case 2:
                                drawFade(graphics);
                                break;
                            case 3:
                                drawLoad(graphics);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 10:
                        menuItems = GameData.splitLines(GameData.helpTexts[3]);
                        drawStageSelect(graphics);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                drawShop(graphics);
                drawHudOverlay(graphics);
                break;
            case 8:
                drawShopPanel(graphics);
                drawHudOverlay(graphics);
                break;
            case 9:
                // Paused screen: the resume prompt alternates between two background colors on
                // each paint.
                if (blinkFrame < 1) {
                    blinkFrame++;
                } else {
                    blinkFrame = 0;
                }
                GameData.clearScreen(graphics);
                if (blinkFrame % 2 == 0) {
                    GameData.drawText(graphics, GameData.texts[4], 58, 295, 16777215, 970223, 1);
                    break;
                }
                GameData.drawText(graphics, GameData.texts[4], 58, 295, 16777215, 8657028, 1);
                break;
            default:
                break;
        }
    }

    /**
     * True when x to x + width lies inside the view range and depth is between 0 and the level
     * height. Vertical levels also keep 30 pixels clear on the left and 20 on the right.
     */
    public static final boolean isInView(int x, int height, int depth, int width, int unusedI) {
        int right = x + width;
        short maxY = GameData.levelHeights[currentLevel];
        if (GameData.levelConfig[currentLevel * 18 + 14] != -1) {
            if (x < viewMinX + 30 || depth < 0 || right > viewMaxX - 20 || depth > maxY) {
                return false;
            }
        } else if (x < viewMinX || depth < 0 || right > viewMaxX || depth > maxY) {
            return false;
        }
        return true;
    }

    /**
     * Edges count as inside, on both axes.
     */
    private static final boolean isPlayerInRect(int x, int y, int w, int h) {
        if (player.posX >= x && player.posX <= x + w && player.posZ >= y && player.posZ <= y + h) {
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever the box meets the player within 5 depth units, even if the player is
     * not hurt. The knock-down happens only when the player is vulnerable and not flashing.
     */
    public static final boolean hitPlayerAtX(int lane, int[] box) {
        if (Math.abs(lane - player.posZ) < 5 && player.intersects(box)) {
            if (player.isVulnerable() && !player.flashing) {
                player.knockDown(60, 30);
            }
            return true;
        }
        return false;
    }

    /**
     * Works like hitEnemyAt, but takes the hit data from the caller and frees no projectile. It
     * stops at the first enemy hit and scores 5, 2, 50.
     */
    public static final boolean hitEnemyAtWithMods(int[] box, int lane, int[] mods) {
        for (int idx = 0; idx < enemies.length; idx++) {
            if (enemies[idx].isVulnerable() && Math.abs(enemies[idx].posZ - lane) <= 5 && enemies[idx].intersects(box)) {
                enemies[idx].takeHit(mods);
                player.addScore(5, 2, 50);
                if (enemies[idx].posX >= player.posX) {
                    enemies[idx].facing = 0;
                } else {
                    enemies[idx].facing = 1;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Uses a wider depth tolerance of 20 and skips the player in state 12 or while flashing. A hit
     * knocks the player down with 40 and 30.
     */
    public static final boolean hitPlayerOnLane(int[] box, int lane) {
        if (player.isVulnerable()) {
            if (player.state != 12 && !player.flashing && Math.abs(player.posZ - lane) <= 20 && player.intersects(box)) {
                player.knockDown(40, 30);
                return true;
            }
        }
        return false;
    }

    /**
     * Hits the player unless it is in state 12 or 13 or flashing, and records the hit in the
     * tally. The damage counted is mods[0] + mods[2] - offsetX, so mods 10 and 5 with offsetX 2
     * add 13. The player's facing is set from the attacker's side.
     */
    public static final boolean hitPlayerWithMods(int[] box, int lane, int[] mods, int attackerX) {
        if (player.isVulnerable()) {
            if (player.state != 12 && !player.flashing) {
                if (player.state != 13 && Math.abs(player.posZ - lane) <= 5 && player.intersects(box)) {
                    player.takeHit(mods);
                    statTotals[0]++;
                    statTotals[1] += mods[0] + mods[2] - player.offsetX;
                    if (player.posX >= attackerX) {
                        player.facing = 0;
                    } else {
                        player.facing = 1;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike the single-target helpers, this hits every enemy in the box within 5 depth units of
     * the player. Auto-scroll levels score 0, 2, 30 per hit; others score 1, 2, 5.
     */
    public static final boolean attackWith(int[] box, int[] mods) {
        int hits = 0;
        for (int idx = 0; idx < enemies.length; idx++) {
            if (enemies[idx].isVulnerable() && Math.abs(player.posZ - enemies[idx].posZ) <= 5 && enemies[idx].intersects(box)) {
                enemies[idx].takeHit(mods);
                hits++;
                if (GameData.levelConfig[currentLevel * 18 + 16] == 1) {
                    player.addScore(0, 2, 30);
                } else {
                    player.addScore(1, 2, 5);
                }
            }
        }
        if (hits > 0) {
            return true;
        }
        return false;
    }

    /**
     * Compares depth against box[2], within 10 units, and uses the player's hit data for attackId.
     * It stops at the first enemy hit.
     */
    public static final boolean hitEnemyFromSide(int[] box, int attackId) {
        for (int idx = 0; idx < enemies.length; idx++) {
            if (enemies[idx].isVulnerable() && Math.abs(box[2] - enemies[idx].posZ) <= 10 && enemies[idx].intersects(box)) {
                enemies[idx].takeHit(player.getHitboxData(attackId));
                player.addScore(0, 2, 30);
                if (enemies[idx].posX >= player.posX) {
                    enemies[idx].facing = 0;
                } else {
                    enemies[idx].facing = 1;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Works like hitPlayerWithMods, but also skips state 14 and leaves the player's facing alone.
     */
    public static final boolean hitPlayerAtTarget(int[] box, int lane, int[] mods) {
        if (player.isVulnerable()) {
            if (player.state != 12) {
                if (player.state != 14 && !player.flashing) {
                    if (player.state != 13 && Math.abs(lane - player.posZ) <= 5 && player.intersects(box)) {
                        player.takeHit(mods);
                        statTotals[0]++;
                        statTotals[1] += mods[0] + mods[2] - player.offsetX;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Marks every touched pickup in state 0 as taken (state 1). Kind 13 changes the player's state
     * only while the active weapon mode is 12; other kinds set player state 15. Auto-scroll levels
     * add 30 score2 per pickup. Returns whether any pickup was taken.
     */
    public static final boolean collectTouchedPickups() {
        int hits = 0;
        for (int idx = 0; idx < pickups.length; idx++) {
            if (pickups[idx].state != -1 && Math.abs(pickups[idx].posZ - player.posZ) <= 5) {
                if (pickups[idx].state == 0 && player.intersects(pickups[idx].getBounds())) {
                    pickups[idx].state = 1;
                    switch (pickups[idx].kind) {
                        case 13:
                            if (player.active) {
                                if (player.mode == 12) {
                                    player.setState(8);
                                }
                            }
                            pickups[idx].frame = 0;
                            break;
                        default:
                            player.setState(15);
                            break;
                    }
                    if (GameData.levelConfig[currentLevel * 18 + 16] == 1) {
                        player.score2 += 30L;
                    }
                    hits++;
                }
            }
        }
        if (hits > 0) {
            return true;
        }
        return false;
    }

    /**
     * Game loop. The deadline is taken before the work, so each pass lasts at least bossDelay
     * milliseconds including update and paint, and serviceRepaints makes the paint finish inside
     * the pass. An exception prints the step it happened in and the loop goes on with the next
     * pass. Leaving the loop destroys the MIDlet through Start.instance.
     */
    public void run() {
        int stage = 0;
        while (sceneState >= 0) {
            try {
                long deadline = System.currentTimeMillis() + bossDelay;
                stage = 1;
                updateScene();
                stage = 2;
                tickScene();
                stage = 3;
                repaint();
                serviceRepaints();
                Thread.yield();
                while (deadline > System.currentTimeMillis()) {
                }
            } catch (Exception e1) {
                System.out.println("run debug: " + stage);
            }
        }
        Start.instance.destroyApp(true);
    }

    /**
     * Same as collectTouchedPickups, but tests against the player's attack box for aim.
     */
    public static final boolean collectStruckPickups(int aim) {
        int hits = 0;
        for (int idx = 0; idx < pickups.length; idx++) {
            if (pickups[idx].state != -1 && Math.abs(pickups[idx].posZ - player.posZ) <= 5) {
                if (pickups[idx].state == 0 && pickups[idx].hitBy(player.getAttackBox(aim))) {
                    pickups[idx].state = 1;
                    switch (pickups[idx].kind) {
                        case 13:
                            if (player.active) {
                                if (player.mode == 12) {
                                    player.setState(8);
                                }
                            }
                            pickups[idx].frame = 0;
                            break;
                        default:
                            player.setState(15);
                            break;
                    }
                    if (GameData.levelConfig[currentLevel * 18 + 16] == 1) {
                        player.score2 += 30L;
                    }
                    hits++;
                }
            }
        }
        if (hits > 0) {
            return true;
        }
        return false;
    }
}
