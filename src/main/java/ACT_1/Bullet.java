/*
 * Runs each projectile or trap for one tick by its kind, then draws it by its kind. Kinds 9 and 10
 * fly sideways and test hits against enemies or the player. Kind 24 bobs as it moves and is
 * hit-tested against the player's lane each tick. Kinds 18 and 26 wait until the player is near,
 * fall to the ground and then end: 18 leaves a kind 19 item, and 26 blinks out. State -1 marks a
 * finished bullet; init resets the fields each flight uses. Exceptions from update and paint are
 * caught and printed.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;

public class Bullet extends Sprite{

  int damage;
  int lifetime;
  /**
   * Per-kind tick counter: it cycles 0 to 4 for kind 18 and toggles 0/1 for kind 24, and paint
   * reads it as the frame or the mirror choice.
   */
  int timer;
  int shooterIndex;
  /**
   * Pixels per tick: the horizontal step for kinds 9, 10 and 24, and the fall step added to a
   * negative posY for kinds 18 and 26.
   */
  int speed;
  /**
   * Values of facing as move reads them: 0 moves left, 1 moves right, 2 moves down.
   */
  static final int DIR_NEG = 0;
  static final int DIR_POS = 1;
  static final int DIR_VERT = 2;

  public Bullet() {}

  /**
   * Resets only the per-flight fields; kind and position are set elsewhere and kept. State 0 is
   * the live or waiting state.
   */
  public void init(int speed, int damage, int direction, int lifetime) {
    this.speed = speed;
    this.damage = damage;
    this.facing = direction;
    this.lifetime = lifetime;
    this.shooterIndex = -1;
    this.state = 0;
    this.timer = 0;
    this.counter = 0;
  }

  public void update() {
    // The catch block prints part to tell whether a failure came from the kind 26 branch (1) or
    // from elsewhere (0).
    int part = 0;
    try {
      switch (this.kind) {
        case 18:
          switch (this.state) {
          case 0:
            // Trap trigger: the player must be within 5 in depth and inside a band 10 wider on
            // each side than sizes[0][0]. With the player's posX at 100 and a width of 20, that
            // band is 90 to 130.
            if (Math.abs(this.posZ - engine.player.posZ) < 5)
              if (this.posX >= engine.player.posX - 10 && this.posX <= engine.player.posX + tables.sizes[0][0] + 10) 
                this.state = 2;
              break;

          case 1:
            // Once landed, the trap spawns a kind 19 item 15 to its left and ends, even when no
            // slot was free.
            int index = engine.claimSlot(engine.items);
            if (index != -1) {
              engine.items[index].setup(index, this.posX - 15, this.posY, this.posZ, 19, 0);
                engine.items[index].init(1, 0, 0);
            }
                this.state = -1;
                break;

          case 2:
            // posY starts negative and rises by speed each tick. From -30 with speed 8 it goes
            // -22, -14, -6, then 2 is clamped to 0 and state 1 runs on the next tick.
            if (this.posY != 0) {
              this.posY = this.posY + this.speed;
              if (this.posY >= 0) {
                this.posY = 0;
                this.state = 1;
                }
            }
            // timer cycles 0 to 4 and is the frame passed to drawSprite in paint.
            if (this.timer < 4) 
              this.timer++;
             else
              this.timer = 0;
            break;

          default:
          case -1: 
          break;
        }
          break;
        case 10:
          // shooterIndex must index engine.enemies here. The hit test runs before move, so it uses
          // last tick's position.
          if (engine.hitPlayerWithMods(getFrameBounds(0), this.posZ, engine.enemies[this.shooterIndex].getHitboxData(2), engine.enemies[this.shooterIndex].posX)) 
            this.state = -1;
          move(this.speed);
          break;

        case 9:
          if (engine.hitEnemyAtWithMods(getFrameBounds(0), this.posZ, engine.player.getHitboxData(6))) 
            this.state = -1;
          move(this.speed);
          break;

        case 24:
          // timer toggles each tick, so posY alternates between -4 and 0 and paint alternates the
          // plain and mirrored images.
          if (this.timer < 1) 
            this.timer++;
           else 
            this.timer = 0;
          engine.hitPlayerOnLane(getBounds(), this.posZ);
              switch (this.facing) {
              // Leftward shots end once their right edge passes the camera's left edge; rightward
              // ones end 240 past it. Any other facing neither moves nor ends here.
              case 0:
                if (this.timer == 0) 
                  this.posY = -4;
                 else 
                  this.posY = 0;

                  if ((this.posX + tables.sizes[this.kind][0]) < engine.cameraX)
                kill();
              move(this.speed);
              break;

              case 1:
                if (this.timer == 0)
                  this.posY = -4;
                else
                  this.posY = 0;
                if (this.posX > engine.cameraX + 240)
                  kill();
                move(this.speed);
                break;
                }
                break;

        case 26:
        part = 1;
          switch (this.state) {
            case 0:
              if (Math.abs(this.posZ - engine.player.posZ) < 5)
                if (engine.player.posX > this.posX && engine.player.posX < this.posX + (tables.sizes[this.kind][0] << 1))
                  this.state = 2;
                break;
            case 1:
              // The landed trap is visible on even counts and ends at count 11, so from counter 0
              // it shows on counts 2, 4, 6, 8 and 10.
              this.counter++;
              if (this.counter % 2 == 0)
                this.enabled = true;
                else
                  this.enabled = false;
                if (this.counter == 11) {
                  this.state = -1;
                  this.enabled = false;
                  this.counter = 0;
                }
                break;
            case 2:
              if (this.posY != 0) {
                this.posY += this.speed;
                if (this.posY >= 0) {
                  this.posY = 0;
                  this.state = 1;
                }
            }
            // The hit box uses the doubled width and is tested on every falling tick, including
            // the landing tick.
            engine.hitPlayerOnLane(getFrameBounds(1), this.posZ);
              break;

          default:
          case -1:
            break;
        }
          break;

        default:
          break;
      }
      // Traps 18 and 26 end only through their own states; every other kind also ends once it is
      // off screen.
      if (this.kind != 26 && this.kind != 18 && !tables.isOnScreen(engine.worldToScreenX(this.posX), this.posZ, tables.sizes[this.kind][0], tables.sizes[this.kind][1]))
        kill();
      part = 4;

    }
    catch (Exception e) {System.out.println("Bullet update: " + e + " " + part + " type" + this.kind);
   }
  }
  
  private void kill() {
    this.state = -1;
  }

  private void move(int amount) {
    switch (this.facing)  {
      case 0:
        this.posX -= amount;
        break;
      case 1:
        this.posX += amount;
        break;
      case 2:
        this.posY += amount;
        break;
    }
  }

  /**
   * alt 0 gives the table width and any other value twice that width; height always gets 10 extra.
   * A 20 by 30 entry gives 20 or 40 wide and 40 high.
   */
  public int[] getFrameBounds(int alt) {
    int bounds[] = new int[6];
    bounds[0] = this.posX;
    bounds[1] = this.posY;
    bounds[2] = this.posZ;
    if (alt == 0)
      bounds[3] = tables.sizes[this.kind][0];
      else
        bounds[3] = tables.sizes[this.kind][0] << 1;
        bounds[4] = tables.sizes[this.kind][1] + 10;
        bounds[5] = tables.sizes[this.kind][2];
        return bounds;
  }

  /**
   * x moves 5 to the right while width and height shrink by 5, giving kind 24 a tighter box than
   * getFrameBounds does.
   */
  public int[] getBounds(){
    int bounds[] = new int[6];
    bounds[0] = this.posX + 5;
    bounds[1] = this.posY;
    bounds[2] = this.posZ;
    bounds[3] = tables.sizes[this.kind][0] - 5;
    bounds[4] = tables.sizes[this.kind][1] - 5;
    bounds[5] = tables.sizes[this.kind][2];
    return bounds;
  }

  public void paint(Graphics g){
    int y = 0;
    try {
      // Nothing is drawn while enabled is false, which is how kind 26 blinks; kinds 9 and 11 to 17
      // draw nothing here.
      if (this.enabled) 
        switch(this.kind) {
          case 18:
            // The bottom edge sits at posY + posZ + groundOffset + 64.
            tables.drawSprite(g, 28, this.timer, engine.worldToScreenX(this.posX - 10), this.posY + this.posZ + tables.groundOffset + 64 - tables.sizes[this.kind][1], this.facing, tables.fxImages[0]);
            break;

          case 10:
            // Kind 10 ignores posY and draws 20 below its lane's ground line.
            y = 20;
            tables.drawSprite(g, 0, 0, engine.worldToScreenX(this.posX), this.posZ + tables.groundOffset + y, this.facing, tables.shotImages[0]);
            break;

          case 9:
          break;

          case 24:
            // y puts the bottom edge at 64 below the lane's ground line, the same as kinds 18 and
            // 26.
            y = 64 - tables.sizes[this.kind][1];
            switch (this.timer) {
              case 0:
                tables.drawRegion(g, engine.worldToScreenX(this.posX), this.posZ + tables.groundOffset + this.posY + y, 0, 0, tables.sizes[this.kind][0], tables.sizes[this.kind][1], tables.fxImage);
                break;

              default:
                tables.drawRegionMirrored(g, engine.worldToScreenX(this.posX), this.posZ + tables.groundOffset + this.posY + y, 0, 0, tables.sizes[this.kind][0], tables.sizes[this.kind][1], tables.fxImage);
                break;
            }
            break;

          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 17:
          default:
            break;

          case 26:
            tables.drawRegion(g, engine.worldToScreenX(this.posX), (this.posY + this.posZ + tables.groundOffset + 64) - tables.sizes[this.kind][1], 0, 0, tables.sizes[this.kind][0], tables.sizes[this.kind][1], tables.fxImages[1]);
            // The second half is mirrored and drawn one width to the right, so the pair spans
            // twice the table width.
            tables.drawRegionMirrored(g, engine.worldToScreenX(this.posX) + tables.sizes[this.kind][0], (this.posY + this.posZ + tables.groundOffset + 64) - tables.sizes[this.kind][1], 0, 0, tables.sizes[this.kind][0], tables.sizes[this.kind][1], tables.fxImages[1]);
            break;
        }
    } catch (Exception e) {
      System.out.println("bullet paint: " + e);
    }
  }
}
