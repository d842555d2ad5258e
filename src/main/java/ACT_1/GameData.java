package ACT_1;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * Every table, image, text and sound the game reads, plus the small draw helpers. All members are
 * static: the other classes reach them as GameData.x or through the instances GameCanvas.gameData
 * and Sprite.tables (which may still be null).
 *
 * The static initialisers only build plain data. They must not read GameCanvas fields, because
 * this class is first initialised while GameCanvas is still setting up its own statics. Images
 * and music are loaded by the load methods.
 *
 * Kinds: 0 player, 1..8 enemy fighters (1 brawler, 2 shooter, 3 boss), 9 player shot, 10 enemy
 * shot, 10..17 items (11 bat, 12 pistol, 13 bonus, 14 meal, 15 soda, 16 cash, 17 crate), 18 bomb,
 * 19 spark, 20 "+N" popup, 21 exit, 22 wave, 23 hidden item, 24 barrel, 25 skill item, 26 trap,
 * 27 effect.
 *
 * Levels: 0 intro (menu), 1 scripted prologue, 2 alley (screen lock, items, traps, tutorial, exit
 * to 3), 3 docks (boss, then the shop), 4 highway (auto-scroll over a tile map, then the ending).
 * Levels 5..17 are empty placeholders that nothing leads to.
 */
public class GameData {

	// ------------------------------------------------------------------ state

	/** 0 loading, 1 loaded (set here), 2 set by GameCanvas when the loading screen ends. */
	static int loadState;
	/** Screen y of depth 0 on the current level: levelHeights[level + 18]. */
	static int groundOffset;
	/** How the current level draws stripImage: 0 or 1 at y 38, 2 at stripY[level]. */
	static int stripMode;

	private static Random rnd = new Random();
	private static Font numberFont;

	public GameData() {
	}

	// ------------------------------------------------------------------ levels

	/**
	 * 18 bytes per level, read at [level * 18 + k]; -1 turns a feature off. k: 1 result leads to
	 * the shop (0 = ending text), 2 back props, 3 obstacles, 4 front props, 5 exits, 6 tile rows,
	 * 7 lightning sky, 8/9 obstacles active, 10 hazards, 11 tutorial, 12 pickups, 13 animated
	 * tiles, 14 vertical, 15 scripted (1 = enemies follow routeData), 16 auto-scroll, 17 -1 locks
	 * the screen while enemies remain (an auto-scroll level keeps it at -1: its player steers only
	 * while the view stays closed).
	 */
	static byte[] levelConfig = {
		// k: 0  1   2   3   4   5   6   7   8   9  10  11  12  13  14  15  16  17
		0, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,	// 0 intro
		0, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, -1, 0,	// 1 prologue, scripted
		0, 1, 0, 0, 0, 0, -1, -1, 0, -1, 0, 0, 0, -1, -1, -1, -1, -1,		// 2 alley, screen lock
		0, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, -1, -1, -1, -1, -1,	// 3 docks, boss
		0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, -1, -1, 1, -1,	// 4 highway, auto-scroll, view closed
		0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,	// 5
		0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,	// 6
		0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,	// 7
		0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,	// 8
		0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,	// 9
		0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,	// 10
		0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,	// 11
		0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,	// 12
		0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,	// 13
		0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,	// 14
		0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,	// 15
		0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,	// 16
		0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0,	// 17
	};

	/** Level width in px (a screen is 240). */
	static int[] levelWidths = {
		240, 600, 960, 720, 960, 480, 480, 480, 480, 480, 480, 480, 480, 480, 480, 480, 480, 480
	};

	/** [level] deepest lane (posZ 0..value); [level + 18] screen y of depth 0. */
	static short[] levelHeights = {
		60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60,
		100, 100, 100, 132, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100
	};

	/** [level] -1 = no tile map; [18 + level] tiles per stored line; [36 + level] tile y offset. */
	static short[] mapInfo = {
		-1, -1, -1, -1, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/** Strip y for levels whose stripMode is 2. */
	static int[] stripY = {
		38, 38, 38, 20, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38
	};

	private static int[] levelStripModes = {
		0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	static String[] stageNames = {
		"\u5e8f\u5e55", "\u5e8f\u7ae0", "\u5c0f\u5df7", "\u7801\u5934", "\u516c\u8def", "\u7b2c5\u5173",
		"\u7b2c6\u5173", "\u7b2c7\u5173", "\u7b2c8\u5173", "\u7b2c9\u5173", "\u7b2c10\u5173", "\u7b2c11\u5173",
		"\u7b2c12\u5173", "\u7b2c13\u5173", "\u7b2c14\u5173", "\u7b2c15\u5173", "\u7b2c16\u5173", "\u7b2c17\u5173"
	};

	/**
	 * Player script per level: the first half holds states, the second half direction codes read at
	 * the same step (0/1 x -6/+6, 2/3 z -2, 4/5 z +2; even codes face left, odd face right).
	 * Only level 1 has one; every row is non-null.
	 */
	static byte[][] playerScripts = new byte[18][];

	/** Current level's enemy records, 14 values each (see levelEnemies). */
	static int[] enemyTable = new int[0];

	/**
	 * Enemy records per level: kind, entry (0 left, 1 right, 2 drop, 3 in place), x, y, z, dropped
	 * item or -1, boss, spawn mode, AI pattern, power, defense, health, variant, trigger x.
	 */
	private static int[][] levelEnemies = new int[18][];

	/** Current level's tile map: chunk ids in order, and each chunk's start column plus the total. */
	static byte[] chunkIds;
	static byte[] chunkStarts;

	private static byte[][] levelChunkIds = new byte[18][];
	private static byte[][] levelChunkStarts = new byte[18][];

	/** Map chunks, stored column by column, 10 tiles per column. 65 is animated. */
	static byte[][] tileChunks;

	/** [set][code - 65][step] = tile code shown. */
	static byte[][][] animatedTiles = {
		{ { 3, 4 } }
	};

	// Spawn and decoration sets; the set index comes from levelConfig.

	/** x, z, kind, item released when broken (or -1). */
	static int[][] pickupTable = {
		{ 180, 20, 17, 12, 330, 50, 17, 14, 470, 10, 17, 16, 620, 30, 17, 11 },	// 0 alley
		{ 200, 30, 17, 15 }	// 1 docks
	};

	/** x, y, z, direction, speed. */
	static int[][] hazardTable = {
		{ 560, 0, 30, 0, 5 }
	};

	/** x, y, z, kind (26 trap, 18 bomb), facing. Both fall from y when the player passes. */
	static int[][] obstacleTable = {
		{ 400, -160, 40, 26, 1, 720, -200, 20, 18, 1 }
	};

	/**
	 * target level, x, camera y, z, entry width, entry depth, next level's spawn x, camera x, wave,
	 * exit and tutorial cursors, 1 = enemies must be gone, 1 = ask first.
	 */
	static int[][] exitTable = {
		{ 3, 880, 0, 0, 40, 60, 25, 0, 0, 0, 0, 1, 1 }
	};

	/** Marker position (world x, screen y) per exit. */
	static short[][] exitMarkers = {
		{ 890, 120 }
	};

	/** Player x that opens tutorialTexts[step]. */
	static int[][] tutorialTriggers = {
		{ 40, 160, 560 }
	};

	static byte[][] backProps = {
		{ 1, -1, 1 }
	};
	static int[][] backPropX = {
		{ 150, 430, 700 }
	};
	static short[][] backPropY = {
		{ 150, 150, 150 }
	};
	static byte[][] frontProps = {
		{ 1 }
	};
	static int[][] frontPropX = {
		{ 540 }
	};

	// ------------------------------------------------------------------ sizes and boxes

	/** Per kind: width, height, depth. */
	static int[][] sizes = {
		{ 24, 56, 10 },	// 0 player
		{ 24, 56, 10 },	// 1 brawler
		{ 24, 56, 10 },	// 2 shooter
		{ 24, 56, 10 },	// 3 boss
		{ 24, 56, 10 },	// 4
		{ 24, 56, 10 },	// 5
		{ 24, 56, 10 },	// 6
		{ 24, 56, 10 },	// 7
		{ 24, 56, 10 },	// 8
		{ 16, 8, 10 },	// 9 player shot
		{ 12, 8, 10 },	// 10 enemy shot
		{ 24, 20, 10 },	// 11 bat
		{ 24, 20, 10 },	// 12 pistol
		{ 24, 20, 10 },	// 13 bonus
		{ 24, 20, 10 },	// 14 meal
		{ 24, 20, 10 },	// 15 soda
		{ 24, 20, 10 },	// 16 cash
		{ 24, 20, 10 },	// 17 crate
		{ 24, 24, 10 },	// 18 bomb
		{ 30, 30, 10 },	// 19 spark
		{ 20, 10, 10 },	// 20 popup
		{ 40, 60, 10 },	// 21 exit
		{ 32, 24, 10 },	// 22 wave
		{ 10, 10, 10 },	// 23 hidden item
		{ 30, 30, 10 },	// 24 barrel
		{ 40, 40, 10 },	// 25 skill item
		{ 24, 40, 10 },	// 26 trap
		{ 40, 40, 10 }	// 27 effect
	};

	/** [kind][frame * 2] body width, [frame * 2 + 1] body height; 13 player and 8 enemy frames. */
	static int[][] bodySizes = new int[9][];
	/** [kind][frame * 2] x offset inside the 38 px cell, [frame * 2 + 1] z offset. */
	static int[][] bodyOffsets = new int[9][];

	/**
	 * [kind][attack] = width, height, damage, knock (15 or more knocks down). Player attacks: 0..3
	 * combo, 4 skill, 5 thrown wave, 6 pistol shot, 7 bat swing, 8 skill items (kind 25), 9 blast
	 * (kind 27). Enemies: 0 and 1 melee, 2 shot.
	 */
	static int[][][] attackBoxes = new int[9][][];

	/** Shadow ellipse per kind: dx, dy, width, height (drawShadow adds 64 to y). */
	static int[][] shadowSizes = new int[28][];

	// ------------------------------------------------------------------ fighter animation

	/** [kind][state] = sprite frame ids, one per tick. */
	static byte[][][] animTable;
	/** [kind][row][tick] 1 = act on this tick. Rows: 8, 9, 10 (enemy: 3), 11, 2, 3, 12, 13. */
	static byte[][][] frameFlags;
	/** Overlay index per tick for states 8, 9, 10, 11, 3, 2; -1 keeps the previous one. */
	static byte[][] overlayFrames;
	/** [weapon - 11][row][tick] held weapon frame; rows 1, 2, 3 are states 0, 1, 3. */
	static byte[][][] heldWeaponFrames;
	/**
	 * Vertical step per tick of the fall (state 5): row 0 player, row 1 enemies. State 5 is entered
	 * from inside state 4's tick, so its first tick reads index 1: the steps from index 1 on sum to
	 * 0, and index 0 is 0, so the fighter lands back on posY 0 either way.
	 */
	static int[][] yStep = {
		{ 0, -12, -8, -4, 4, 8, 12, 0 },
		{ 0, -12, -8, -4, 4, 8, 12, 0 }
	};
	/** Horizontal push per tick: row 0 player fall, row 1 enemy fall, row 2 hit stagger. */
	static int[][] pushTable = {
		{ 4, 4, 4, 3, 3, 2, 0, 0 },
		{ 4, 4, 4, 3, 3, 2, 0, 0 },
		{ 2, 2, 2, 0, 0, 0, 0, 0 }
	};
	/** State an enemy picks when it has to move. */
	static byte[][] moveStates = new byte[9][];
	/** [kind][AI pattern] state an enemy picks next to the player. */
	static byte[][][] idleStates = new byte[9][][];
	/** Scripted enemy routes, one per enemy record of level 1: states, then move codes. */
	static byte[][] routeData = {
		{ 0, 0, 0, 0, 0, 0, 0, 8, 0, 9, 0, 8, 9, 0,
		  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 1, 8, 0, 9, 0,
		  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
	};

	// ------------------------------------------------------------------ motions (effects, icons)

	/**
	 * Source rects {x, y, w, h}. Ids 0..68 lie in effects.png (320x340), 69..75 in menu.png
	 * (480x184, below the 160 px backdrop).
	 */
	static int[] frameRects = {
		60, 234, 12, 8,	// 0 enemy shot
		0, 304, 30, 30, 30, 304, 30, 30, 60, 304, 30, 30,	// 1..3 attack overlays
		90, 304, 30, 30, 120, 304, 30, 30, 150, 304, 30, 30,	// 4..6
		180, 304, 20, 10, 200, 304, 20, 10,	// 7, 8 held bat
		220, 304, 20, 10, 240, 304, 20, 10,	// 9, 10 held pistol
		0, 234, 30, 30, 30, 234, 30, 30,	// 11, 12 swing effect
		80, 234, 12, 12, 92, 234, 12, 12, 104, 234, 12, 12, 116, 234, 12, 12,	// 13..16 stat icons
		130, 234, 20, 20, 150, 234, 20, 20, 170, 234, 20, 20, 190, 234, 20, 20,	// 17..20 portraits
		210, 234, 20, 20, 230, 234, 20, 20, 250, 234, 20, 20, 270, 234, 20, 20,	// 21..24
		0, 70, 138, 54,	// 25 skill banner
		0, 124, 40, 40, 40, 124, 40, 40, 80, 124, 40, 40,	// 26..28 skill items
		120, 124, 40, 40, 160, 124, 40, 40, 200, 124, 40, 40,	// 29..31
		140, 70, 24, 24, 164, 70, 24, 24,	// 32, 33 arrows
		0, 204, 30, 30, 30, 204, 30, 30, 60, 204, 30, 30,	// 34..36 spark
		90, 204, 30, 30, 120, 204, 30, 30, 150, 204, 30, 30,	// 37..39
		180, 204, 24, 24, 204, 204, 24, 24, 228, 204, 24, 24,	// 40..42 bomb
		252, 204, 24, 24, 276, 204, 24, 24,	// 43, 44
		0, 164, 40, 40, 40, 164, 40, 40, 80, 164, 40, 40, 120, 164, 40, 40,	// 45..48 blast
		160, 164, 40, 40, 200, 164, 40, 40, 240, 164, 40, 40, 280, 164, 40, 40,	// 49..52
		0, 264, 24, 20, 0, 284, 24, 20, 24, 264, 24, 20, 24, 284, 24, 20,	// 53..56 items 10, 11
		48, 264, 24, 20, 48, 284, 24, 20, 72, 264, 24, 20, 72, 284, 24, 20,	// 57..60 items 12, 13
		96, 264, 24, 20, 96, 284, 24, 20, 120, 264, 24, 20, 120, 284, 24, 20,	// 61..64 items 14, 15
		144, 264, 24, 20, 144, 284, 24, 20, 168, 264, 24, 20, 168, 284, 24, 20,	// 65..68 items 16, 17
		0, 160, 48, 24,	// 69 "GO" banner (menu.png)
		48, 160, 24, 24, 72, 160, 24, 24, 96, 160, 24, 24,	// 70..72 shop icons
		120, 160, 24, 24, 144, 160, 24, 24,	// 73, 74
		168, 160, 20, 20	// 75 exit marker
	};

	/** [motion][frame] = {rect id, dx, dy}. The callers add dx and dy where they need them. */
	static int[][][] animFrames = {
		{ { 0, 0, 0 } },	// 0 enemy shot
		{ { 1, 24, 16 }, { 2, 24, 16 }, { 3, 24, 16 }, { 4, 24, 16 }, { 5, 24, 16 }, { 6, 24, 16 } },	// 1 overlays
		{ { 7, 26, 30 }, { 8, 26, 28 } },	// 2 held bat
		{ { 9, 26, 30 }, { 10, 26, 28 } },	// 3 held pistol
		{ { 0, 0, 0 } },	// 4 unused
		{ { 0, 0, 0 } },	// 5
		{ { 0, 0, 0 } },	// 6
		{ { 0, 0, 0 } },	// 7
		{ { 11, 0, 0 }, { 12, 0, 0 } },	// 8 swing effect
		{ { 69, 0, 0 } },	// 9 "GO"
		{ { 70, 0, 0 } },	// 10 pistol icon
		{ { 71, 0, 0 } },	// 11 bat icon
		{ { 72, 0, 0 } },	// 12 soda icon
		{ { 73, 0, 0 } },	// 13 meal icon
		{ { 74, 0, 0 } },	// 14 training icon
		{ { 0, 0, 0 } },	// 15 unused
		{ { 0, 0, 0 } },	// 16
		{ { 13, 0, 0 }, { 14, 0, 0 }, { 15, 0, 0 }, { 16, 0, 0 } },	// 17 stat icons
		{ { 0, 0, 0 } },	// 18 unused
		{ { 0, 0, 0 } },	// 19
		{ { 17, 0, 0 }, { 18, 0, 0 }, { 19, 0, 0 }, { 20, 0, 0 },
		  { 21, 0, 0 }, { 22, 0, 0 }, { 23, 0, 0 }, { 24, 0, 0 } },	// 20 portraits of kinds 1..8
		{ { 0, 0, 0 } },	// 21 unused
		{ { 0, 0, 0 } },	// 22
		{ { 0, 0, 0 } },	// 23
		{ { 25, 0, 0 } },	// 24 skill banner
		{ { 26, 0, 24 }, { 27, 0, 24 }, { 28, 0, 24 }, { 29, 0, 24 }, { 30, 0, 24 }, { 31, 0, 24 } },	// 25
		{ { 32, 0, 0 }, { 33, 0, 0 } },	// 26 arrows
		{ { 34, 0, 20 }, { 35, 0, 20 }, { 36, 0, 20 }, { 37, 0, 20 }, { 38, 0, 20 }, { 39, 0, 20 } },	// 27 spark
		{ { 40, 0, 0 }, { 41, 0, 0 }, { 42, 0, 0 }, { 43, 0, 0 }, { 44, 0, 0 } },	// 28 bomb
		{ { 45, 0, 24 }, { 46, 0, 24 }, { 47, 0, 24 }, { 48, 0, 24 },
		  { 49, 0, 24 }, { 50, 0, 24 }, { 51, 0, 24 }, { 52, 0, 24 } },	// 29 blast
		{ { 75, 0, 0 } }	// 30 exit marker
	};

	/** [kind - 10][frame] = {rect id, dx, dy}; items sit on the feet line (dy 64 - 20). */
	static int[][][] pickupFrames = {
		{ { 53, 0, 44 }, { 54, 0, 44 } },
		{ { 55, 0, 44 }, { 56, 0, 44 } },
		{ { 57, 0, 44 }, { 58, 0, 44 } },
		{ { 59, 0, 44 }, { 60, 0, 44 } },
		{ { 61, 0, 44 }, { 62, 0, 44 } },
		{ { 63, 0, 44 }, { 64, 0, 44 } },
		{ { 65, 0, 44 }, { 66, 0, 44 } },
		{ { 67, 0, 44 }, { 68, 0, 44 } }
	};

	// ------------------------------------------------------------------ items and economy

	/** [kind - 10] = lane (0 weapon, 1 heal, 2 points), amount in hundreds, ammo. */
	static byte[][] pickupInfo = {
		{ 2, 1, 0 },	// 10
		{ 0, 0, 8 },	// 11 bat
		{ 0, 0, 6 },	// 12 pistol
		{ 2, 5, 0 },	// 13 bonus
		{ 1, 2, 0 },	// 14 meal
		{ 1, 1, 0 },	// 15 soda
		{ 2, 3, 0 },	// 16 cash
		{ 2, 0, 0 }	// 17 crate
	};

	/** Shop prices in hundreds: pistol, bat, soda, meal, training. */
	static int[] prices = { 3, 2, 1, 2, 5 };

	/**
	 * Max hits taken, max damage taken, max time bonus, min skills used; then the rewards for
	 * rank 0 (level), 1 (power), 2 (speed), 3 (score).
	 */
	static int[] rankTable = { 20, 300, 120, 1, 1, 1, 1, 50 };

	/** Recorded upgrade-screen keys for the demo: 4 up, 5 select, 6 down, 0 nothing. */
	static byte[][] demoInputs = {
		{ 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 6, 0, 0, 0, 0, 5 },
		{ 0, 0, 0, 0, 6, 0, 0, 0, 0, 5 }
	};

	// ------------------------------------------------------------------ images

	/** [0] menu backdrop and icon sheet, [1] logo, [2] menu strip, [3] splash, then tile sheet. */
	static Image[] images = new Image[4];
	static Image[] effectImages = new Image[3];
	static Image[] commonImages = new Image[3];
	static Image[] sparkImages = new Image[1];
	static Image[] fxImages = new Image[2];
	static Image fxImage;
	static Image[] shotImages = new Image[1];
	static Image portraitImage;
	static Image statIcons;
	static Image hudImage;
	static Image panelImage;
	static Image loadingImage;
	static Image groundImage;
	static Image stripImage;
	static Image[] backPropImages = new Image[1];
	static Image[] frontPropImages = new Image[1];

	private static Image effectSheet;
	private static Image playerSheet;
	private static Image enemySheet;
	private static Image tileSheet;

	// ------------------------------------------------------------------ sound

	static javax.microedition.media.Player music;

	// ------------------------------------------------------------------ text

	static String[] texts = {
		"\u662f",	// 0
		"\u5426",	// 1
		"\u8fd4\u56de",	// 2
		"\u5207\u6362",	// 3
		"\u6309\u4efb\u610f\u952e\u7ee7\u7eed",	// 4
		"\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f",	// 5
		"\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f",	// 6
		"\u5f00",	// 7
		"\u5173",	// 8
		"\u97f3\u4e50",	// 9
		"\u5546\u5e97\uff1a",	// 10
		"\u8d2d\u4e70\u6210\u529f\uff01",	// 11
		"\u91d1\u94b1\u4e0d\u8db3\uff01",	// 12
		"\u8fc7\u5173",	// 13
		"\u65e0",	// 14
		"",	// 15
		"\u4f24\u5bb3\uff1a",	// 16
		"\u51fb\u4e2d\uff1a",	// 17
		"\u6280\u80fd\uff1a",	// 18
		"\u5956\u52b1\uff1a",	// 19
		"\u5168\u5267\u7ec8",	// 20
		"\u611f\u8c22\u6e38\u73a9\uff01",	// 21
		"\u6e38\u620f\u7ed3\u675f",	// 22
		"\u5347\u7ea7\uff01",	// 23
		"",	// 24
		"\u524d\u5f80\uff1a",	// 25
		"\u8f7d\u5165\u4e2d",	// 26
		"",	// 27
		".",	// 28
		"..",	// 29
		"...",	// 30
		"\u8fdb\u5165",	// 31
		"\u5df2\u7ecf\u8fbe\u5230\u4e0a\u9650\uff01",	// 32
		"\u6309#\u8df3\u8fc7",	// 33
		"\u63d0\u793a\uff1a",	// 34
		"\u4e3b\u83dc\u5355",	// 35
		"\u4e0b\u9875",	// 36
		"\u4e0a\u9875",	// 37
		"\u9632\u5fa1+1\uff08\u4e0a\u96505\uff09",	// 38
		"\u529b\u91cf+1\uff08\u4e0a\u96503\uff09",	// 39
		"\u901f\u5ea6+1\uff08\u4e0a\u96502\uff09",	// 40
		"\u6280\u80fd+1\uff08\u4e0a\u96503\uff09"	// 41
	};

	/** 0..4 main menu, 5..8 in-game menu. */
	static String[] menuLabels = {
		"\u65b0\u6e38\u620f", "\u58f0\u97f3", "\u5e2e\u52a9", "\u6545\u4e8b", "\u9000\u51fa",
		"\u7ee7\u7eed", "\u58f0\u97f3", "\u5e2e\u52a9", "\u4e3b\u83dc\u5355"
	};

	/** 0 story (menu item 3), 1 and 2 help pages, 3 ending. Lines are split on '\n'. */
	static String[] helpTexts = {
		"\u8857\u5934\u6b63\u4e49\n\n\u5e2e\u6d3e\u5360\u9886\u4e86\n\u8fd9\u5ea7\u57ce\u5e02\u3002\n"
			+ "\n\u4e00\u540d\u683c\u6597\u5bb6\n\u72ec\u81ea\u8d70\u4e0a\u8857\u5934\u3002\n\n"
			+ "\u626b\u6e05\u5c0f\u5df7\uff0c\n\u6253\u8d25\u7801\u5934\u7684\n\u5934\u76ee\uff0c\u518d\u6cbf\u7740\n\u516c\u8def\u79bb\u5f00\u3002",
		"\u64cd\u4f5c\u8bf4\u660e\n\n2 4 6 8\uff1a\u79fb\u52a8\n5\uff1a\u51fa\u62f3\uff0c\u8fde\u6309\u8fde\u51fb\n"
			+ "1 \u548c 0\uff1a\u5fc5\u6740\u6280\n3\uff1a\u6280\u80fd\u653b\u51fb\n\u5de6\u8f6f\u952e\uff1a\u83dc\u5355\n#\uff1a\u8df3\u8fc7\u5e8f\u7ae0",
		"\u9053\u5177\n\n\u75285\u6253\u7834\u6728\u7bb1\u3002\n\u6b66\u5668\u6709\u4f7f\u7528\u6b21\u6570\u3002\n"
			+ "\u98df\u7269\u6062\u590d\u4f53\u529b\u3002\n\u5347\u7ea7\u540e\u53ef\u4ee5\u8d2d\u4e70\n\u80fd\u529b\u63d0\u5347\uff0c\u6253\u8d25\n\u5934\u76ee\u540e\u53ef\u5728\u5546\u5e97\n"
			+ "\u82b1\u94b1\u8d2d\u7269\u3002",
		"\u592a\u9633\u5347\u8d77\u65f6\uff0c\n\u4f60\u9a76\u51fa\u4e86\u5c0f\u9547\u3002\n\n\u8857\u9053\u53c8\u6062\u590d\u4e86\n"
			+ "\u5e73\u9759\u3002\n\n\u611f\u8c22\n\u6e38\u73a9\uff01"
	};

	/** [0..3] rank titles, [4..7] their rewards. */
	static String[] rankTexts = {
		"\u6597\u58eb", "\u786c\u6c49", "\u7a33\u5065", "\u7eaf\u7cb9\u6d3e",
		"\u7b49\u7ea7+1", "\u529b\u91cf+1", "\u901f\u5ea6+1", "\u80fd\u91cf+"
	};

	static String[] tips = {
		"\u6728\u7bb1\u91cc\u85cf\u7740\u6b66\u5668\u3002",
		"\u6709\u8282\u594f\u5730\u63095\u53ef\u8fde\u51fb\u3002",
		"\u6280\u80fd\uff083\uff09\u51fb\u4e2d\u6240\u6709\u654c\u4eba\u3002",
		"\u5347\u7ea7\u540e\u53ef\u8d2d\u4e70\u80fd\u529b\u63d0\u5347\u3002"
	};

	/** Shop items 0..4 and 5 = leave. */
	static String[] itemDescriptions = {
		"\u624b\u67aa\uff1a\u8fdc\u7a0b\u5c04\u51fb", "\u7403\u68d2\uff1a\u91cd\u51fb", "\u6c7d\u6c34\uff1a\u4f53\u529b+30%",
		"\u996d\u83dc\uff1a\u4f53\u529b+70%", "\u8bad\u7ec3\uff1a\u7b49\u7ea7+1", "\u79bb\u5f00\u5546\u5e97"
	};

	/** [step][page], pages of at most 4 lines. */
	static String[][] tutorialTexts = {
		{ "\u75282 4 6 8\u79fb\u52a8\u3002\n\u75285\u51fa\u62f3\uff0c\n\u6709\u8282\u594f\u5730\u518d\u63095\n\u53ef\u4ee5\u8fde\u51fb\u3002" },
		{ "\u75285\u6253\u7834\u6728\u7bb1\uff0c\n\u91cc\u9762\u6709\u6b66\u5668\u3001\n\u98df\u7269\u548c\u91d1\u94b1\u3002",
		  "1\u548c0\u662f\u5fc5\u6740\u6280\uff0c\n\u6d88\u8017\u80fd\u91cf\uff0c\u80fd\u91cf\n\u4e0d\u8db3\u65f6\u6d88\u8017\u4f53\u529b\u3002" },
		{ "\u5c0f\u5fc3\u6eda\u6765\u7684\n\u6728\u6876\u548c\n\u6389\u843d\u7684\u4e1c\u897f\uff01",
		  "\u80fd\u91cf\u5145\u8db3\u65f6\uff0c\n\u63093\u53d1\u52a8\u6280\u80fd\u3002" }
	};

	// ------------------------------------------------------------------ static data set-up

	static {
		// Level 1 script: walk in, fight, use the skill, walk out. States, then directions.
		playerScripts[1] = new byte[] {
			1, 1, 1, 1, 1, 1, 1, 1, 0, 8, 8, 8, 0, 1, 1, 1, 1, 8, 8, 8, 0, 14, 0,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
		};
		for (int i = 0; i < playerScripts.length; i++) {
			if (playerScripts[i] == null) {
				playerScripts[i] = new byte[0];
			}
		}

		levelEnemies[1] = new int[] {
			1, 3, 250, 0, 30, 15, 0, 0, 0, 0, 0, 30, 0, 0,
			1, 3, 340, 0, 30, -1, 0, 0, 1, 0, 0, 30, 0, 100
		};
		// On levels that lock the screen every trigger is past 240: an enemy already there on the
		// first frame would pin the view at its starting width of 0.
		levelEnemies[2] = new int[] {
			1, 1, 0, 0, 20, -1, 0, 0, 0, 0, 0, 40, 0, 300,
			1, 0, 0, 0, 50, 15, 0, 0, 1, 0, 0, 40, 0, 300,
			2, 2, 0, -220, 30, 16, 0, 0, 2, 0, 0, 40, 0, 520,
			1, 1, 0, 0, 10, -1, 0, 0, 0, 1, 0, 50, 0, 520,
			1, 3, 760, 0, 40, 14, 0, 0, 1, 1, 1, 50, 0, 800,
			2, 1, 0, 0, 20, -1, 0, 0, 2, 0, 0, 40, 0, 800
		};
		levelEnemies[3] = new int[] {
			1, 1, 0, 0, 20, -1, 0, 0, 0, 1, 0, 40, 0, 260,
			1, 0, 0, 0, 45, 15, 0, 0, 1, 1, 0, 40, 0, 260,
			3, 1, 0, 0, 30, -1, 1, 0, 0, 3, 2, 200, 0, 500,
			2, 2, 0, -220, 10, 14, 0, 0, 2, 1, 0, 40, 0, 500
		};
		levelEnemies[4] = new int[] {
			1, 3, 420, 0, 20, 16, 0, 0, 0, 0, 0, 30, 0, 400,
			2, 3, 600, 0, 40, 15, 0, 0, 0, 0, 0, 30, 0, 580,
			1, 3, 780, 0, 10, 16, 0, 0, 0, 0, 0, 30, 0, 760
		};
		for (int i = 0; i < levelEnemies.length; i++) {
			if (levelEnemies[i] == null) {
				levelEnemies[i] = new int[0];
			}
		}

		// Level 4 map: 2 chunks of 15 columns, 10 rows each (rows 0-2 sky, 3-4 buildings with an
		// animated sign every fifth column, 5-9 road). Chunk 1 mirrors the buildings.
		tileChunks = new byte[2][150];
		for (int c = 0; c < 2; c++) {
			for (int col = 0; col < 15; col++) {
				for (int row = 0; row < 10; row++) {
					byte tile;
					if (row < 3) {
						tile = 1;
					} else if (row < 5) {
						if (row == 3 && col % 5 == 2) {
							tile = 65;
						} else if (c == 0) {
							tile = 3;
						} else {
							tile = -3;
						}
					} else {
						tile = 2;
					}
					tileChunks[c][col * 10 + row] = tile;
				}
			}
		}
		levelChunkIds[4] = new byte[] { 0, 1 };
		levelChunkStarts[4] = new byte[] { 0, 15, 30 };
		chunkIds = levelChunkIds[4];
		chunkStarts = levelChunkStarts[4];

		// Fighter bodies: the same box on every frame.
		bodySizes[0] = framePairs(13, 22, 56);
		bodyOffsets[0] = framePairs(13, 8, 0);
		for (int k = 1; k < 9; k++) {
			bodySizes[k] = framePairs(8, 22, 56);
			bodyOffsets[k] = framePairs(8, 8, 0);
		}

		attackBoxes[0] = new int[][] {
			{ 30, 30, 8, 3 }, { 30, 30, 9, 3 }, { 34, 30, 10, 3 }, { 40, 34, 14, 16 },
			{ 0, 0, 30, 16 }, { 0, 0, 20, 16 }, { 0, 0, 15, 16 }, { 44, 30, 20, 16 },
			{ 0, 0, 10, 16 }, { 0, 0, 15, 16 }
		};
		int[][] grunt = {
			{ 28, 30, 6, 3 }, { 30, 30, 8, 16 }, { 0, 0, 8, 3 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }
		};
		for (int k = 1; k < 9; k++) {
			attackBoxes[k] = grunt;
		}
		attackBoxes[3] = new int[][] {
			{ 32, 30, 10, 3 }, { 36, 34, 14, 16 }, { 0, 0, 10, 3 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }
		};

		for (int k = 0; k < shadowSizes.length; k++) {
			if (k <= 8) {
				shadowSizes[k] = new int[] { 5, -5, 28, 10 };
			} else if (k >= 10 && k <= 17) {
				shadowSizes[k] = new int[] { 0, -4, 24, 8 };
			} else {
				shadowSizes[k] = new int[] { 0, 0, 0, 0 };
			}
		}

		// Player frames: 0-1 idle, 2-3 walk, 4-5 weapon, 6 hurt, 7 down, 8-9 punch, 10-11 moves,
		// 12 skill. Enemy frames: 0-1 idle, 2-3 walk, 4-5 attack, 6 hurt, 7 down.
		byte[][] playerAnim = {
			{ 0, 0, 0, 1, 1, 1 },	// 0 idle
			{ 2, 2, 3, 3 },	// 1 walk
			{ 4, 4, 5, 5, 4 },	// 2 pistol shot
			{ 4, 5, 5, 4 },	// 3 bat swing
			{ 6, 6, 6 },	// 4 hit
			{ 6, 6, 6, 6, 6, 6, 7, 7 },	// 5 knocked down
			{ 7 },	// 6 out
			{ 6 },	// 7 dropping in
			{ 8, 9, 9, 8 },	// 8 combo 1
			{ 8, 9, 9, 8 },	// 9 combo 2
			{ 8, 9, 9, 8 },	// 10 combo 3
			{ 9, 8, 8, 9, 9 },	// 11 combo finisher
			{ 10, 10, 11, 11, 10 },	// 12 move on 1
			{ 10, 11, 11, 11, 10 },	// 13 move on 0
			{ 12, 12, 12, 12 },	// 14 skill
			{ 1, 1, 1 },	// 15 pick up
			{ 2, 3 }	// 16 auto-scroll run
		};
		byte[][] enemyAnim = {
			{ 0, 0, 1, 1 },	// 0 idle
			{ 2, 2, 3, 3 },	// 1 walk
			{ 0 },	// 2
			{ 4, 4, 5, 5 },	// 3 shoot
			{ 6, 6, 6 },	// 4 hit
			{ 6, 6, 6, 6, 6, 6, 7, 7 },	// 5 knocked down
			{ 7 },	// 6 out
			{ 0 },	// 7 entering
			{ 4, 5, 5, 4 },	// 8 attack 1
			{ 4, 5, 5, 5, 4 },	// 9 attack 2
			{ 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }	// 10..16
		};
		animTable = new byte[9][][];
		animTable[0] = playerAnim;
		for (int k = 1; k < 9; k++) {
			animTable[k] = enemyAnim;
		}

		frameFlags = new byte[9][][];
		frameFlags[0] = new byte[][] {
			{ 0, 1, 0, 0, 0, 0, 0, 0 },	// state 8
			{ 0, 1, 0, 0, 0, 0, 0, 0 },	// state 9
			{ 0, 1, 0, 0, 0, 0, 0, 0 },	// state 10
			{ 0, 0, 1, 0, 0, 0, 0, 0 },	// state 11
			{ 0, 0, 1, 0, 0, 0, 0, 0 },	// state 2, shot
			{ 0, 1, 0, 0, 0, 0, 0, 0 },	// state 3, swing
			{ 0, 0, 1, 0, 0, 0, 0, 0 },	// state 12
			{ 0, 0, 1, 0, 0, 0, 0, 0 }	// state 13
		};
		byte[][] enemyFlags = {
			{ 0, 0, 1, 0, 0, 0, 0, 0 },	// state 8
			{ 0, 0, 1, 0, 0, 0, 0, 0 },	// state 9
			{ 0, 0, 1, 0, 0, 0, 0, 0 },	// state 3, shot
			{ 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0 }
		};
		for (int k = 1; k < 9; k++) {
			frameFlags[k] = enemyFlags;
		}

		overlayFrames = new byte[][] {
			{ -1, 0, -1, -1, -1, -1, -1, -1 },	// state 8
			{ -1, 1, -1, -1, -1, -1, -1, -1 },	// state 9
			{ -1, 2, -1, -1, -1, -1, -1, -1 },	// state 10
			{ -1, 3, -1, -1, -1, -1, -1, -1 },	// state 11
			{ -1, 4, -1, -1, -1, -1, -1, -1 },	// state 3
			{ -1, -1, 5, -1, -1, -1, -1, -1 }	// state 2
		};

		byte[][] held = {
			{ 0 },	// unused
			{ 0, 0, 0, 1, 1, 1, 1, 1 },	// state 0
			{ 0, 0, 1, 1, 0, 0, 0, 0 },	// state 1
			{ 0, 1, 1, 0, 0, 0, 0, 0 }	// state 3
		};
		heldWeaponFrames = new byte[][][] { held, held };

		byte[] walk = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
		byte[] walkOrShoot = { 1, 1, 1, 1, 1, 1, 1, 1, 3, 3 };
		byte[][] meleeIdle = {
			{ 8, 8, 9, 0, 8, 0, 9, 8, 0, 0 },
			{ 8, 8, 9, 0, 8, 0, 9, 8, 0, 0 },
			{ 8, 8, 9, 0, 8, 0, 9, 8, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
		};
		byte[][] shooterIdle = {
			{ 3, 3, 8, 0, 3, 0, 0, 3, 8, 0 },
			{ 3, 3, 8, 0, 3, 0, 0, 3, 8, 0 },
			{ 3, 3, 3, 0, 0, 3, 0, 3, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
		};
		byte[][] bossIdle = {
			{ 8, 9, 9, 8, 0, 9, 8, 9, 0, 8 },
			{ 8, 9, 9, 8, 0, 9, 8, 9, 0, 8 },
			{ 8, 9, 9, 8, 0, 9, 8, 9, 0, 8 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
		};
		for (int k = 0; k < 9; k++) {
			moveStates[k] = walk;
			idleStates[k] = meleeIdle;
		}
		moveStates[2] = walkOrShoot;
		idleStates[2] = shooterIdle;
		idleStates[3] = bossIdle;
	}

	/** n pairs of {a, b}, for the per-frame body tables. */
	private static int[] framePairs(int n, int a, int b) {
		int[] pairs = new int[n * 2];
		for (int i = 0; i < n; i++) {
			pairs[i * 2] = a;
			pairs[i * 2 + 1] = b;
		}
		return pairs;
	}

	// ------------------------------------------------------------------ loading

	/** Reads a PNG from the jar, as a phone game does. */
	private static Image load(String name) {
		try {
			return Image.createImage(name);
		} catch (IOException e) {
			System.out.println("missing image " + name);
			return null;
		}
	}

	/** Scene 1: the splash is painted from images[3] before anything else loads. */
	public static void loadSplash() {
		images[3] = load("/splash.png");
	}

	/** Third splash tick: every sheet used in play, and the music. */
	public static void loadResources() {
		effectSheet = load("/effects.png");
		effectImages[0] = effectSheet;
		effectImages[1] = effectSheet;
		effectImages[2] = effectSheet;
		commonImages[0] = effectSheet;
		commonImages[1] = effectSheet;
		commonImages[2] = effectSheet;
		sparkImages[0] = effectSheet;
		fxImages[0] = effectSheet;
		fxImages[1] = effectSheet;
		fxImage = effectSheet;
		shotImages[0] = effectSheet;
		portraitImage = effectSheet;
		statIcons = effectSheet;
		playerSheet = load("/player.png");
		enemySheet = load("/enemies.png");
		hudImage = load("/hud.png");
		panelImage = load("/panel.png");
		loadingImage = load("/bar.png");
		groundImage = load("/ground.png");
		backPropImages[0] = load("/prop.png");
		frontPropImages[0] = backPropImages[0];
		if (music == null) {
			loadMusic();
		}
	}

	/** Menu backdrop (with the icon rects below it), logo and scrolling strip. */
	public static void loadMenu() {
		if (images[0] == null) {
			images[0] = load("/menu.png");
		}
		if (images[1] == null) {
			images[1] = load("/logo.png");
		}
		if (images[2] == null) {
			images[2] = load("/strip.png");
		}
		stripImage = images[2];
	}

	/**
	 * Loading screen (scene 5). Reasons 1, 4 and 5 return to the menu; 0, 2 and 3 load
	 * GameCanvas.nextLevel. Finishes synchronously with loadState 1.
	 */
	public static void loadStage(int scene, int reason) {
		switch (reason) {
			case 1:
			case 4:
			case 5:
				break;
			default:
				int level = GameCanvas.nextLevel;
				enemyTable = levelEnemies[level];
				if (levelChunkIds[level] != null) {
					chunkIds = levelChunkIds[level];
					chunkStarts = levelChunkStarts[level];
				}
				stripMode = levelStripModes[level];
				if (mapInfo[level] != -1) {
					if (tileSheet == null) {
						tileSheet = load("/tiles.png");
					}
					images[3] = tileSheet;
				}
				groundOffset = levelHeights[level + 18];
				break;
		}
		loadState = 1;
	}

	/** Special attack: motions 24, 25 and 26 are in effectImages[0]. */
	public static void loadSpecial() {
		if (effectImages[0] == null) {
			loadResources();
		}
	}

	/** Level-up: the 3 x 90x69 strip is in effectImages[0], the stat icons in statIcons. */
	public static void loadUpgrade() {
		if (effectImages[0] == null || statIcons == null) {
			loadResources();
		}
	}

	/** End of the intro: level 0 with the player placed, behind the main menu. */
	public static void finishIntro() {
		GameCanvas.setupIntro();
	}

	/** Exit: release the music. The game loop then ends and destroys the MIDlet itself. */
	public static void quit() {
		if (music != null) {
			try {
				music.stop();
			} catch (Exception e) {
			}
			music.close();
			music = null;
		}
	}

	// ------------------------------------------------------------------ sound

	private static void loadMusic() {
		try {
			InputStream in = GameData.class.getResourceAsStream("/music.mid");
			if (in == null) {
				return;
			}
			javax.microedition.media.Player p = Manager.createPlayer(in, "audio/midi");
			p.realize();
			p.prefetch();
			p.setLoopCount(-1);
			music = p;
		} catch (Exception e) {
			music = null;
		}
	}

	public static void startMusic(javax.microedition.media.Player p) {
		if (p == null) {
			return;
		}
		try {
			p.start();
		} catch (Exception e) {
		}
	}

	public static void stopMusic(javax.microedition.media.Player p) {
		if (p == null) {
			return;
		}
		try {
			p.stop();
		} catch (Exception e) {
		}
	}

	/** A short tone, only while sound is on (GameCanvas.musicOn). */
	public static void playChime() {
		if (GameCanvas.musicOn) {
			try {
				Manager.playTone(84, 120, 80);
			} catch (Exception e) {
			}
		}
	}

	/** Runs every frame of the sound prompt; makes sure the music exists before it can start. */
	public static void updateSoundPrompt() {
		if (music == null) {
			loadMusic();
		}
	}

	// ------------------------------------------------------------------ region draws

	/** Draws region (sx, sy, w, h) of img at (dx, dy), unchanged. */
	public static void drawRegion(Graphics g, int dx, int dy, int sx, int sy, int w, int h, Image img) {
		blit(g, dx, dy, sx, sy, w, h, img, 0);
	}

	/** The same region mirrored left to right. */
	public static void drawRegionMirrored(Graphics g, int dx, int dy, int sx, int sy, int w, int h, Image img) {
		blit(g, dx, dy, sx, sy, w, h, img, 2);
	}

	/** The same region flipped upside down. */
	public static void drawRegionFlipped(Graphics g, int dx, int dy, int sx, int sy, int w, int h, Image img) {
		blit(g, dx, dy, sx, sy, w, h, img, 1);
	}

	/** The clip is replaced by the drawn rectangle and reset to the screen afterwards. */
	private static void blit(Graphics g, int dx, int dy, int sx, int sy, int w, int h, Image img, int transform) {
		g.setClip(dx, dy, w, h);
		g.drawRegion(img, sx, sy, w, h, transform, dx, dy, 20);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Frame of a motion at screen (x, y): rect animFrames[motion][frame][0] of frameRects. Facing 0
	 * is mirrored, any other facing is drawn as in the sheet. dx and dy are not added here.
	 */
	public static void drawSprite(Graphics g, int motion, int frame, int x, int y, int facing, Image img) {
		int r = animFrames[motion][frame][0] * 4;
		if (facing == 0) {
			drawRegionMirrored(g, x, y, frameRects[r], frameRects[r + 1], frameRects[r + 2], frameRects[r + 3], img);
		} else {
			drawRegion(g, x, y, frameRects[r], frameRects[r + 1], frameRects[r + 2], frameRects[r + 3], img);
		}
	}

	/** Fighter body: a 38x64 cell of the player or enemy sheet, feet 64 below y. */
	public static void drawFighter(Graphics g, int kind, int frame, int worldX, int y, int facing) {
		int sx = frame * 38;
		int x = GameCanvas.worldToScreenX(worldX);
		y += groundOffset;
		if (kind == 0) {
			if (facing == 0) {
				drawRegionMirrored(g, x, y, sx, 0, 38, 64, playerSheet);
			} else {
				drawRegion(g, x, y, sx, 0, 38, 64, playerSheet);
			}
		} else {
			int sy = (kind - 1) * 64;
			if (facing == 0) {
				drawRegionMirrored(g, x, y, sx, sy, 38, 64, enemySheet);
			} else {
				drawRegion(g, x, y, sx, sy, 38, 64, enemySheet);
			}
		}
	}

	/** Item kind 10..17 at its world position, through pickupFrames. */
	public static void drawItem(Graphics g, int kind, int frame, int worldX, int y, int facing) {
		int[][] frames = pickupFrames[kind - 10];
		int r = frames[frame][0] * 4;
		int x = GameCanvas.worldToScreenX(worldX) + frames[frame][1];
		y += groundOffset + frames[frame][2];
		if (facing == 0) {
			drawRegionMirrored(g, x, y, frameRects[r], frameRects[r + 1], frameRects[r + 2], frameRects[r + 3], effectSheet);
		} else {
			drawRegion(g, x, y, frameRects[r], frameRects[r + 1], frameRects[r + 2], frameRects[r + 3], effectSheet);
		}
	}

	/** Attack overlay idx (from overlayFrames) over a fighter: motion 1. */
	public static void drawOverlay(Graphics g, int idx, int worldX, int y, int facing) {
		drawOnFighter(g, 1, idx, worldX, y, facing);
	}

	/** Held weapon (mode 11 bat, 12 pistol) in frame from heldWeaponFrames: motions 2 and 3. */
	public static void drawHeldWeapon(Graphics g, int mode, int frame, int worldX, int y, int facing) {
		if (mode == 11) {
			drawOnFighter(g, 2, frame, worldX, y, facing);
		} else if (mode == 12) {
			drawOnFighter(g, 3, frame, worldX, y, facing);
		}
	}

	/** A motion frame placed inside a fighter's 38 px cell; mirrored inside the cell for facing 0. */
	private static void drawOnFighter(Graphics g, int motion, int frame, int worldX, int y, int facing) {
		int[] f = animFrames[motion][frame];
		int r = f[0] * 4;
		int w = frameRects[r + 2];
		int x = GameCanvas.worldToScreenX(worldX);
		y += groundOffset + f[2];
		if (facing == 0) {
			drawRegionMirrored(g, x + 38 - f[1] - w, y, frameRects[r], frameRects[r + 1], w, frameRects[r + 3], effectSheet);
		} else {
			drawRegion(g, x + f[1], y, frameRects[r], frameRects[r + 1], w, frameRects[r + 3], effectSheet);
		}
	}

	// ------------------------------------------------------------------ text

	/**
	 * Text with a one-pixel outline in outline colour. Mode 0 is left-aligned at x; mode 1 is
	 * centred on the screen and ignores x. Uses the current font and leaves the clip alone.
	 */
	public static void drawText(Graphics g, String s, int x, int y, int color, int outline, int mode) {
		if (mode == 1) {
			x = (240 - g.getFont().stringWidth(s)) / 2;
		}
		g.setColor(outline);
		g.drawString(s, x - 1, y, 20);
		g.drawString(s, x + 1, y, 20);
		g.drawString(s, x, y - 1, 20);
		g.drawString(s, x, y + 1, 20);
		g.setColor(color);
		g.drawString(s, x, y, 20);
	}

	/**
	 * HUD numbers (style is always 15): small white text with a dark shadow, left-aligned at x but
	 * moved left when it would run off the right edge.
	 */
	public static void drawText(Graphics g, String s, int x, int y, int style) {
		if (numberFont == null) {
			numberFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		}
		Font old = g.getFont();
		g.setFont(numberFont);
		int w = numberFont.stringWidth(s);
		if (x + w > 239) {
			x = 239 - w;
		}
		g.setColor(0);
		g.drawString(s, x + 1, y + 1, 20);
		g.setColor(0xFFFFFF);
		g.drawString(s, x, y, 20);
		g.setFont(old);
	}

	/** Splits on '\n'. */
	public static String[] splitLines(String s) {
		int count = 1;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '\n') {
				count++;
			}
		}
		String[] lines = new String[count];
		int start = 0;
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '\n') {
				lines[n++] = s.substring(start, i);
				start = i + 1;
			}
		}
		lines[n] = s.substring(start);
		return lines;
	}

	public static void clearScreen(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
	}

	/** A line in the caller's colour; style 0 solid, 1 dotted. */
	public static void drawDivider(Graphics g, int x1, int y1, int x2, int y2, int style) {
		g.setStrokeStyle(style);
		g.drawLine(x1, y1, x2, y2);
		g.setStrokeStyle(Graphics.SOLID);
	}

	/** Masks the bottom band under scrolling text so the soft key label stays readable. */
	public static void drawFooter(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 290, 240, 30);
		g.setColor(0xFFFFFF);
		g.drawLine(0, 290, 240, 290);
	}

	// ------------------------------------------------------------------ geometry and random

	/** Whether a box starting at screen x overlaps the screen horizontally. y is not tested. */
	public static boolean isOnScreen(int x, int y, int w, int h) {
		return x < 240 && x + w > 0;
	}

	/**
	 * Boxes {x, y, z, w, h, depth}: overlap across and on screen (y + z); callers test lanes
	 * themselves.
	 */
	public static boolean intersects(int[] a, int[] b) {
		if (a[0] >= b[0] + b[3] || b[0] >= a[0] + a[3]) {
			return false;
		}
		int ay = a[1] + a[2];
		int by = b[1] + b[2];
		return ay < by + b[4] && by < ay + a[4];
	}

	/** Never negative. */
	public static int nextRandom() {
		return rnd.nextInt() >>> 1;
	}
}
