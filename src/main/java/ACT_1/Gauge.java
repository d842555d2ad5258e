/*
 * A bar sprite whose fill moves 4 units per update. Filling clamps at the kind's width
 * sizes[kind][0] and becomes STATE_FULL; draining clamps at 0 and becomes STATE_IDLE. paint draws
 * the unfilled part and a flipped copy below it.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;

public class Gauge extends Sprite {

	int originX;
	int originY;
	int barLength;

	static final byte STATE_IDLE = 0; 
	static final byte STATE_FILLING = 1;
	static final byte STATE_DRAINING = 2;
	static final byte STATE_FULL = 3;
	
	private int fill;
	
	public void reset(int state, int originX, int originY, int barLength) {
		this.state = state;
		this.originX = originX;
		this.originY = originY;
		this.barLength = barLength;
		fill = 0;
	}
	
	public void update() {
		switch (state) {
		case STATE_FILLING: {
			fill += 4;
			if (fill > tables.sizes[kind][0]) {
				fill = tables.sizes[kind][0];
			}
			if (fill == tables.sizes[kind][0])
				state = STATE_FULL;
		}
			break;
		case STATE_DRAINING:
			fill -= 4;
			if (fill < 0) {
				fill = 0;
			}
			if (fill == 0)
				state = STATE_IDLE;
			break;

		default:
			break;
		}
		// Runs after the switch, so once the player is over 200 past posX the gauge ends (-1),
		// whatever state it reached.
		if (GameCanvas.player.posX - posX > 200) {
			state = -1;
		}
	}
	
	public void paint(Graphics g) {
		if (tables.isOnScreen(engine.worldToScreenX(posX), posY, tables.sizes[kind][0], tables.sizes[kind][1])) {
			tables.drawRegion(g,engine.worldToScreenX(posX)+fill,posY+posZ,
					43,0,tables.sizes[kind][0]-fill,tables.sizes[kind][1],
					tables.commonImages[2]);
			tables.drawRegionFlipped(g,engine.worldToScreenX(posX)+fill,posY+posZ+tables.sizes[kind][1],
					43,0,tables.sizes[kind][0]-fill,tables.sizes[kind][1],
					tables.commonImages[2]);
			}
	}
	
}
