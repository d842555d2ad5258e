/*
 * A sprite with a timer and two mode constants: reset sets state and zeroes timer, and getBounds
 * returns [x, y, z, w, h, depth] from its position and its kind's sizes; touch, update and paint
 * do nothing.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;

public class Marker extends Sprite {

    int timer; 

	static final int MODE_FIXED = 0;
	static final int MODE_MOVING = 1;
	
    public void reset(int state) {
    	this.state = state;
        timer = 0;
    }

    public int[] getBounds() {
        int ai[] = new int[6];
        ai[0] = posX;
        ai[1] = posY;
        ai[2] = posZ;
        ai[3] = tables.sizes[kind][0];
        ai[4] = tables.sizes[kind][1];
        ai[5] = tables.sizes[kind][2];
        return ai;
    }
    
    public void onTouch() {
    }

    public void update() {
    }
    
    public void paint(Graphics g) {
    }

}
