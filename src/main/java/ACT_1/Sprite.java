/*
 * Base for the game's objects. setup must run first: it binds the shared static engine and tables
 * from Start.game, then sets id, position, kind and variant. move, drawShadow and drawFrame are
 * shared helpers.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;

public class Sprite {
	
	static GameData tables;
	static GameCanvas engine;

	int state;
	int posX;
	int posY;
	int posZ;
	int kind;
	int spriteId;
	
	int counter;
	int variant;
	int facing;
	int frame;
	boolean paused;
	boolean enabled;
	
	public void setup(int spriteId, int posX, int posY, int posZ, int kind, int variant) {
		engine = Start.game;
		tables = engine.gameData;
		
		this.spriteId = spriteId;
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
		this.kind = kind;
		
		this.variant = variant;
		
		paused = false;
		enabled = true;
		
		this.frame = -1;
		this.counter = 0;
	}

	public void move(int dx, int dy, int dz) {
		posX += dx;
		posY += dy;
		posZ += dz;									
	}
	
	public void drawShadow(Graphics g, int x, int y, int w, int h) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0x00302e2e);
		g.fillArc(x, y+64 , w, h, 0, 360);
	}

	/**
	 * frame starts at -1 from setup and cycles -1, 0, 1 across calls.
	 */
	public void drawFrame(Graphics g, int x, int y, int w, int h) {
		tables.drawSprite(g, 8, w, x, y, h, tables.commonImages[0]);
		if(++frame > 1) {
			frame = -1;
		}
	}

}
