/*
 * Fighter is a sprite with combat state: init loads its stats, setState switches among the STATE_
 * codes, and takeHit and knockDown lower health, add stagger and enter STATE_HURT. Every geometry
 * method builds a box from the per-kind tables in GameData, indexed by frameIndex and mirrored by
 * facing. getHitboxData packs an attacker's values in the order that takeHit reads them.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;

public class Fighter extends Sprite {

    static final int STATE_IDLE = 0;
    static final int STATE_WALK = 1;
    static final int STATE_SHOOT = 2;
    static final int STATE_SWING = 3;
    static final int STATE_HURT = 4;
    static final int STATE_KNOCKED_DOWN = 5;
    static final int STATE_OUT = 6;
    static final int STATE_DROP_IN = 7;
    static final int STATE_COMBO_1 = 8;
    static final int STATE_COMBO_2 = 9;
    static final int STATE_COMBO_3 = 10;
    static final int STATE_FINISHER = 11;
    static final int STATE_MOVE_ON_1 = 12;
    static final int STATE_MOVE_ON_0 = 13;
    static final int STATE_SKILL = 14;
    static final int STATE_PICK_UP = 15;
    static final int STATE_AUTO_RUN = 16;

    /**
     * takeHit and knockDown lower health with no floor, so it can go below zero; nothing in this
     * class reads maxHealth.
     */
    int health;
    int maxHealth;
    int aiPattern;
    int entryMode;
    int spawnMode;
    int offsetY;
    int offsetX;
    /**
     * takeHit adds aInt[1] and knockDown adds dy; stagger is reset only where outside code does
     * it.
     */
    int stagger;
    int hitCount;
    int comboCount;
    int dropItem;
    int speed;
    int lastAction;
    int animFrame;
    int animTick;


    /**
     * Picks the body entry in bodyOffsets and bodySizes; each frame has two slots, so the box
     * methods read frameIndex<<1 and (frameIndex<<1)+1.
     */
    byte frameIndex;
    byte subIndex;
    byte overlayIcon;      
    
    /**
     * Static, so one value for every fighter rather than one per instance.
     */
    static boolean hitLanded;
    static int pushX = 0;
    
    public void init(int state, int facing, int health, int maxHealth,
                     int dropItem, int aiPattern, int entryMode, int spawnMode,
                     int offX, int offY, int speed) {
        this.state = state;
        this.facing = facing;
        this.health = health;
        this.maxHealth = maxHealth;
        this.dropItem = dropItem;
        this.aiPattern = aiPattern;
        this.entryMode = entryMode;
        this.spawnMode = spawnMode;
        this.offsetX = offX;
        this.offsetY = offY;
        this.speed = speed;

        // Reset animation/combat counters
        this.subIndex = 0;
        this.frameIndex = 0;
        this.animFrame = 0;
        this.animTick = 0;
    }
    
    /**
     * State changes that go through here restart subIndex at 0, which is the column updatePush
     * reads, and clear overlayIcon to -1.
     */
    public void setState(int state) {
        this.state = state;
        this.subIndex = 0;     
        overlayIcon = -1; 
    }

    /**
     * pushX is static and shared by every fighter. Facing 0 adds the table entry, facing 1
     * subtracts it, and any other facing leaves pushX unchanged.
     */
    public void updatePush(int row) {
        switch(this.facing){
        case 0:
			pushX += tables.pushTable[row][subIndex];
        	break;
        case 1:
			pushX -= tables.pushTable[row][subIndex];
        	break;
        }	

    }

    /**
     * State -1 and the knocked-down, out and drop-in states can't be hit; any other code,
     * including unlisted ones, counts as vulnerable.
     */
    public boolean isVulnerable() {
        switch (this.state) {
            case -1:
            case STATE_KNOCKED_DOWN:
            case STATE_OUT:
            case STATE_DROP_IN:
                return false;
            default:
                return true;
        }
    }

    /**
     * Result order is [attack column 2, attack column 3, offsetY, facing]; takeHit expects exactly
     * this layout from the attacker.
     */
    public int[] getHitboxData(int idx) {
        int aInt[] = new int[4];

        aInt[0] = tables.attackBoxes[kind][idx][2];
        aInt[1] = tables.attackBoxes[kind][idx][3];
        aInt[2] = offsetY;
        aInt[3] = facing;
        return aInt;
    }

    /**
     * Facing ends up opposite to aInt[3]: 0 gives 1, and any other value gives 0. setState also
     * resets subIndex and overlayIcon.
     */
    public void takeHit(int aInt[]) {
        // Damage is the attacker's table value plus its offsetY minus this fighter's offsetX, e.g.
        // 10 + 3 - 2 = 11 health lost; a negative sum raises health.
        health -= (aInt[0] + aInt[2] - offsetX);
        stagger += aInt[1];
        setState(STATE_HURT);
        frame = 0;
        if (aInt[3] == 0)
            facing = 1;
        else
            facing = 0;
    }

    /**
     * Takes raw numbers instead of an attacker array: dx goes to health and dy to stagger, and
     * facing stays unchanged.
     */
    public void knockDown(int dx, int dy) {
        health -= dx;
        stagger += dy;
        setState(STATE_HURT);
        frame = 0;
    }

    /**
     * Facing 0 adds the frame's x offset; otherwise the body is mirrored in a 38-unit span (0x20 +
     * 6): x = posX + 38 - offset - width.
     */
    public int getBodyLeftX() {
        int sX;
        if (facing == 0)
			sX = (posX + tables.bodyOffsets[kind][frameIndex<<1]);
		else
			sX = (posX + 0x20 + 6 - tables.bodyOffsets[kind][frameIndex<<1] - tables.bodySizes[kind][frameIndex<<1]);
        return sX;
    }
    
    /**
     * Box layout is [x, y, z, w, h, depth]. bodyOffsets and bodySizes hold two entries per frame:
     * index frameIndex*2 is x offset/width, and +1 is z offset/height. Here facing 1 takes the
     * direct offset, the reverse of getBodyLeftX.
     */
    public final int[] getBodyBox() {
        int ai[] = new int[6];
        if (facing == 1)
			ai[0] = (posX + tables.bodyOffsets[kind][frameIndex<<1]);
		else
			ai[0] = (posX + 0x20 + 6 - tables.bodyOffsets[kind][frameIndex<<1] - tables.bodySizes[kind][frameIndex<<1]);
        ai[1] = posY;
        ai[2] = posZ + tables.bodyOffsets[kind][(frameIndex<<1)+1];
        ai[3] = tables.bodySizes[kind][frameIndex<<1];
        ai[4] = tables.bodySizes[kind][(frameIndex<<1)+1];
        ai[5] = tables.sizes[kind][2];
        return ai;
    }
    
    /**
     * Draws red (0xFF0000) after resetting the clip to 240x320; x goes through worldToScreenX, y
     * is ai[1] + ai[2] + groundOffset, and depth ai[5] is ignored.
     */
    public final void drawHitbox(Graphics g, int ai[]) {
        g.setClip(0, 0, 240, 320);
        g.setColor(16711680);
        g.drawRect(engine.worldToScreenX(ai[0]), ai[1] + ai[2]+tables.groundOffset,
                ai[3], ai[4]);
    }

    /**
     * Starts 20 left of the mirrored body edge; facing 0 also subtracts the attack width so the
     * box reaches left. With posX 100, offset 4, width 20 and attack width 30, facing 1 gives 84
     * and facing 0 gives 100+38-4-20-20-30 = 64.
     */
    public final int[] getAttackBox(int idx) {
        int ai[] = new int[6];
	    if (facing == 1)
			ai[0] = (((posX + tables.bodyOffsets[kind][frameIndex<<1]) - 20));
		else
			ai[0] = ((((posX + 0x20 + 6 - tables.bodyOffsets[kind][frameIndex<<1] - tables.bodySizes[kind][frameIndex<<1])) - 20) - tables.attackBoxes[kind][idx][0]);
        ai[1] = posY;
        ai[2] = (posZ + (tables.bodyOffsets[kind][(frameIndex<<1)+1]));
        ai[3] = tables.attackBoxes[kind][idx][0];
        ai[4] = tables.attackBoxes[kind][idx][1];
        ai[5] = tables.sizes[kind][2];
        return ai;
    }

    /**
     * Anchored at the body centre: facing 1 starts there and reaches right, other facings end
     * there. With posX 100, offset 4, width 20 and attack width 30, facing 1 gives 114, and facing
     * 0 gives 124 - 30 = 94.
     */
    public final int[] getSwingBox(int idx) {
        int aInt[] = new int[6];
	    if (facing == 1)
			aInt[0] = (posX + tables.bodyOffsets[kind][frameIndex<<1] + (tables.bodySizes[kind][frameIndex<<1]>>1));
		else
			aInt[0] = (posX + 38 - tables.bodyOffsets[kind][frameIndex<<1]
			            	- tables.bodySizes[kind][frameIndex<<1] + (tables.bodySizes[kind][frameIndex<<1]>>1) - tables.attackBoxes[kind][idx][0]);
        aInt[1] = posY;
        aInt[2] = (posZ + (tables.bodyOffsets[kind][(frameIndex<<1)+1]));
        aInt[3] = tables.attackBoxes[kind][idx][0];
        aInt[4] = tables.attackBoxes[kind][idx][1];
        aInt[5] = tables.sizes[kind][2];
        return aInt;
    }

    /**
     * Tests a narrowed body against aInt: width is 3/5 of the frame width, and x starts 1/5 in
     * (facing 1) or at 38 - offset - 4/5 width. A width of 20 gives a box 12 wide; integer
     * division truncates.
     */
    public final boolean intersects(int[] aInt) {
        int curBox[] = new int[6];
	    if (facing == 1)
			curBox[0] = (posX + tables.bodyOffsets[kind][frameIndex<<1] + (tables.bodySizes[kind][frameIndex<<1]/5));
		else
			curBox[0] = (posX + 20 + 18 - tables.bodyOffsets[kind][frameIndex<<1]
			            - tables.bodySizes[kind][frameIndex<<1]*4/5);
        curBox[1] = posY;
        curBox[2] = (posZ + (tables.bodyOffsets[kind][(frameIndex<<1)+1]));
        curBox[3] = tables.bodySizes[kind][frameIndex<<1]*3/5;
        curBox[4] = tables.bodySizes[kind][(frameIndex<<1)+1];
        curBox[5] = tables.sizes[kind][2];
        if(tables.intersects(aInt, curBox)){
            return true;
        } else{
            return false;
        }
    }
}
