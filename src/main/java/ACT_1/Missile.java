/*
 * A sprite whose spawn stores a state, an origin and a range, and clears its sub-state and phase.
 * collidesWith tests a hitbox against a box built from its position and its kind's size in tables.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;

public class Missile extends Sprite {

  int originX;
  int originY;
  int range;
  byte phase;
  byte state2;
  static final byte STATE_IDLE = 0x00;
  static final byte STATE_ACTIVE = 0x01;
  static final byte STATE_DONE = 0x02;
    

  public Missile() {
  }

  public void spawn(int state, int originX, int originY, int range) {
    this.state = state;
    this.originX = originX;
    this.originY = originY;
    this.range = range;
    this.state2 = STATE_IDLE;
    this.phase = 0;
  }

  public void reset() {}

  public boolean collidesWith(int[] hitbox) {
    int[] bounds = new int[6];
    bounds[0] = this.posX;
    bounds[1] = this.posY;
    // Depth is offset by posY minus the levelHeights entry at currentLevel + 18.
    bounds[2] = this.posZ + this.posY -
      tables.levelHeights[engine.currentLevel + 18];
    bounds[3] = tables.sizes[this.kind][0];
    bounds[4] = tables.sizes[this.kind][1];
    bounds[5] = tables.sizes[this.kind][2];
    if (tables.intersects(bounds, hitbox))
      return true;
    else
      return false;
  }

  public void draw(Graphics g) {
    if (tables.isOnScreen(engine.worldToScreenX(this.posX), this.posY, 
          tables.sizes[this.kind][0], 
          tables.sizes[this.kind][1])) {}
  } 
}
