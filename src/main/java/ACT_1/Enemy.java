/*
 * Runs crates (mode 1) and pickups (mode 2) for one tick, then removes any whose right edge has
 * scrolled past the left limit. A crate in state 1 spawns a kind 20 aux item on its first tick,
 * blinks, and on count 10 drops a mode 2 pickup of kind target. A collected pickup in state 1
 * applies its lane's effect to engine.player and ends. It can swap the weapon, add health or add
 * score. paint draws a shadow, the item and an optional overlay frame.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;

public class Enemy extends Sprite {


    /**
     * For crates, the pickup kind to drop, with -1 for none; for weapon pickups, the value the
     * player's mode becomes.
     */
    int target;
    /**
     * Pickup category as updatePickup reads it: 0 weapon, 1 health, 2 points.
     */
    int lane;
    /**
     * Ammo a weapon pickup hands to the player; 9 is handled specially.
     */
    int ammo;
    int kind2;
    /**
     * Frame index into pickupFrames; crates show 0 while idle and 1 once state 1 starts.
     */
    int frame2;
    int mode;
    static final byte MODE_EXIT = 0x00;
    static final byte MODE_CRATE = 0x01;
    
  
    public Enemy(){
    }

    /**
     * The state argument is the phase the handlers switch on. -1 ends
     * the enemy.
     */
    public void configure(int mode, int target, int lane, int kind2, int state, int ammo) {
      this.mode = mode;
      this.target = target;
      this.lane = lane;
      this.kind2 = kind2;
      this.state = state;
      this.ammo = ammo;
      this.frame2 = 0;
    }


    public void update() {
      switch (this.mode) {
        case 1:
          updateCrate();
          break;
        case 2:
          updatePickup();
          break;
      }
      // levelConfig entry level*18+16 is a per-level flag, so level 2 reads entry 52. A value of 1
      // despawns against cameraX and any other value against viewMinX.
      if(tables.levelConfig[engine.currentLevel * 18 + 16] != 1){
        if (this.posX + tables.sizes[this.kind][0] < engine.viewMinX)
        this.state = -1;
      }else 
        if (this.posX + tables.sizes[this.kind][0] < engine.cameraX)
      this.state = -1;
    }

    private void updateCrate() {
      switch(this.state){
        case 0:
          this.frame2 = 0;
          break;

        case 1:
          this.frame2 = 1;
          // The first tick of state 1 (counter 0) spawns a kind 20 aux item with facing and 50,
          // unless the level flag is -1.
          if (tables.levelConfig[engine.currentLevel * 18 + 16] != -1)
            if(this.counter == 0){
              int idx = engine.claimSlot(engine.itemsAux);
              if(idx != -1){
                engine.itemsAux[idx].setup(idx, this.posX, this.posY, this.posZ, 20, 0);
                engine.itemsAux[idx].init(this.facing, 0, 50);
              }
            }
            // Count 10 drops the pickup with lane and ammo from row target - 10 of pickupInfo,
            // then removes the crate before counter increments again.
            if (this.counter == 10) {
              if(this.target != -1){
                int i = engine.claimSlot(engine.pickups);
                if (i != -1) {
                  engine.pickups[i].setup(i, this.posX, this.posY, this.posZ, this.target, 0);
                  engine.pickups[i].configure(2, this.target, tables.pickupInfo[this.target - 10][0], 0, 0, tables.pickupInfo[this.target - 10][2]);
                }
              }
              this.state = -1;
              this.enabled = false;
              this.counter = 0;
              return;
            }
            
            // Counts 1 to 9 make the crate blink, visible on even counts.
            this.counter++;
            if(this.counter % 2 == 0)
              this.enabled = true;
            else
              this.enabled = false;
            break;
      }
    }

    private void updatePickup(){
      switch(this.state){
        case 0:
          // Non-weapon pickups loop through all their frames and wrap to 0; weapons (lane 0) stay
          // on frame 0.
          if(this.frame2 < tables.pickupFrames[this.kind - 10].length - 1 && this.lane != 0){
            this.frame2++;
          }
          else{
            this.frame2 = 0;
          }
          break;

        // Whatever the lane, a pickup in state 1 is disabled and ended after its effect.
        case 1:
          switch(this.lane){
            case 0:
              // The current weapon is dropped as a pickup with its remaining ammo before being
              // replaced.
              if(engine.player.active){
                int idx = engine.claimSlot(engine.pickups);
                if (idx != -1) {
                  engine.pickups[idx].setup(idx, this.posX, this.posY, this.posZ, engine.player.mode, 0);
                  engine.pickups[idx].configure(2, engine.player.mode, tables.pickupInfo[engine.player.mode - 10][0], 0, 0, engine.player.ammo);
                }
              }
              if(this.ammo == 9){
                // Ammo 9 adds the player's timer. Ammo is cast to byte, so sums above 127 wrap.
                engine.player.ammo = (byte)(this.ammo + engine.player.timer);
              }else 
                engine.player.ammo = (byte) this.ammo;
                engine.player.active = true;
                engine.player.mode = (byte) this.target;
                break;
              case 1:
                // Health adds pickupInfo column 1 times 100, capped at getMaxHealth. At full
                // health, kinds 14 and 15 give 500 and 300 score instead, and other kinds give
                // nothing.
                if(engine.player.health < engine.player.getMaxHealth()){
                  engine.player.health += (tables.pickupInfo[this.kind - 10][1] * 100);
                  if(engine.player.health > engine.player.getMaxHealth())
                    engine.player.health = engine.player.getMaxHealth();
                }else{   
                  switch(this.kind){
                    case 14:
                      engine.player.score2 += 500;
                      break;
                    case 15:
                      engine.player.score2 += 300;
                      break;
                  }
                }
                break;
              case 2:
                  // Points are column 1 times 100, so a value of 3 scores 300; the same number
                  // goes to the floating kind 20 item spawned 15 to the right.
                  int points = tables.pickupInfo[this.kind - 10][1] * 100;                                    
                  engine.player.score2 += points;
                  int idx = engine.claimSlot(engine.itemsAux);
                  if(idx != -1){
                    engine.itemsAux[idx].setup(idx,this.posX + 15, this.posY, this.posZ, 20, 0);
                    engine.itemsAux[idx].init(this.facing, 0, points);
                  }
                  break;
            }
            this.enabled = false;
            this.state = -1;
            break;
      }
    }

    /**
     * x is shifted by the current frame's offset from pickupFrames; height gets 2 extra.
     */
    public int[] getBounds() {
      int bounds[] = new int[6];
      bounds[0] = this.posX + tables.pickupFrames[this.kind - 10][this.frame2][1];
      bounds[1] = this.posY;
      bounds[2] = this.posZ;
      bounds[3] = tables.sizes[this.kind][0];
      bounds[4] = tables.sizes[this.kind][1] + 2;
      bounds[5] = tables.sizes[this.kind][2];
      return bounds;
    }

    public void paint(Graphics g) {
          int x3 = 0;
          int y3 = 0;
          int y2 = 0;
          int x2 = 0;
          // Only on-screen sprites draw. enabled gates the shadow and item so crates blink, but
          // the overlay still draws whenever frame is not -1.
          if (tables.isOnScreen(engine.worldToScreenX(this.posX), this.posY, tables.sizes[this.kind][0], tables.sizes[this.kind][1])){
            if (this.enabled) {
              drawShadow(g, engine.worldToScreenX(this.posX) + tables.shadowSizes[this.kind][0], this.posZ + tables.groundOffset + tables.shadowSizes[this.kind][1], tables.shadowSizes[this.kind][2], tables.shadowSizes[this.kind][3]);
              tables.drawItem(g, this.kind, this.frame2, this.posX, this.posY + this.posZ, 1);
          }
            if(this.frame != -1) {
              y2 = 30;
              x2 = 10;
              x3 = engine.worldToScreenX(this.posX) + tables.pickupFrames[this.kind - 10][this.frame2][1];
              y3 = this.posZ + tables.pickupFrames[this.kind - 10][this.frame2][2] +this.posY + tables.groundOffset;
              // The overlay follows the player's facing: facing 0 shifts it 30 to the right and
              // passes 0 as the last drawFrame argument, otherwise 1; both sit 10 lower.
              if(engine.player.facing == 0){
                drawFrame(g, x3 + y2, y3 + x2, this.frame, 0);
              }else{
                drawFrame(g, x3, y3 + x2, this.frame, 1);
              }
      }
          }
    }

    /**
     * Builds the same box as getBounds and tests it against hitbox.
     */
    public boolean hitBy(int[] hitbox) {
      int[] bounds = new int[6];
      bounds[0] = this.posX + tables.pickupFrames[this.kind - 10][this.frame2][1];
      bounds[1] = this.posY;
      bounds[2] = this.posZ;
      bounds[3] = tables.sizes[this.kind][0];
      bounds[4] = tables.sizes[this.kind][1] + 2;
      bounds[5] = tables.sizes[this.kind][2];
      if (tables.intersects(hitbox, bounds))
        return true;
      else
       return false;
    }
}
