/*
 * Short-lived effect sprites whose behaviour switches on kind (19, 20, 22, 25, 27). update steps
 * frameIndex, moves the effect and reports hit boxes to the engine. It ends the effect by setting
 * state to -1. paint draws each kind from its own image, and getFrameBox turns the current
 * animation frame into a collision box.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;

public class Popup extends Sprite {

    int frameIndex;

    int amount;

    public void init(int facing, int state, int amount) {
        this.facing = facing;
        this.state = state;
        this.amount = amount;
        this.frameIndex = 0;
    }

    public void update() {
        switch (kind) {
            // The first update only sets counter to 1; after that, frames go 1 to 5 and reaching 5
            // ends the effect. The player is hit with the box of frames 0 to 4, one per update.
            case 19: {

                if (counter == 0) {
                    counter = 1;
                } else if (frameIndex < 5) {
                    ++frameIndex;
                    if (frameIndex >= 5) {
                        state = -1;
                        counter = 0;
                    }
                }
                if (state != -1)
                    engine.hitPlayerAtX(posZ,getFrameBox(27, (byte)19, 10));
                break;
            }
            case 20: {
                // Rises 6 per update until posY is -50 or less. From 0 that takes 9 updates (-48
                // becomes -54, which ends it); leaving the camera's left edge also ends it.
                if(posY > -50)
                    posY -= 6;

                if(posY > -50) {
                    if (posX < engine.cameraX)
                        state = -1;
                } else
                    state = -1;
                // counter toggles 0 and 1, and paint uses it to switch the text colour each frame.
                if (counter < 1) {
                    counter = counter + 1;
                } else {
                    counter = 0;
                }
                break;
            }
            case 22:{
            	// Facing 0 moves left 10 until its screen x is at or past minus its width; other
            	// facings move right until screen x reaches 240.
            	if (facing == 0) {
            		if (engine.worldToScreenX(posX) > -tables.sizes[kind][0]) {
            			move(-10, 0, 0);
            		} else { state = -1; }
            	}
            	else {
            		if (engine.worldToScreenX(posX) < 240) {
            			move(10, 0, 0);
            		} else { state = -1; }
            	}
                // frameIndex cycles 0, 1, 2.
                if (frameIndex < 2) {
                	int tmp = (int)frameIndex;
                	frameIndex = tmp+1 ;
                } else { frameIndex = 0; }
                if (engine.sceneState != 2) {
                	engine.hitEnemyAt(this.getHitBox(), this.posZ, this.spriteId);
                }
            	break;
			}
            // Shows frames 0 to 4 and ends on the next update; in subState 7 it deals no hits, and
            // otherwise a side hit (8) ends it at once.
            case 25:
                if(frameIndex < 4)
                    ++frameIndex;
                else
                    state = -1;
                if (engine.subState == 7)
                    break;
                if(engine.hitEnemyFromSide(getFrameBox(25,(byte)25, 5),8)) {
                    state = -1;
                }
                break;
            // Same one-update delay and frame count-down as kind 19 but over 7 frames with motion
            // 29; the side hit (9) result is ignored, so the effect runs to its end.
            case 27:
                if (counter == 0) {
                    counter = 1;
                } else if (frameIndex < 7) {
                    ++frameIndex;
                    if (frameIndex >= 7) {
                        state = -1;
                        counter = 0;
                    }
                }
                if (state == -1) break;
                int attackInfo[] = getFrameBox(29, (byte)27, 10);
                engine.hitEnemyFromSide(attackInfo, 9);
                break;
            default:
                break;
        }
    }

    
    /**
     * Inset 15 from the left and 20 narrower than the kind's width.
     */
    public int[] getHitBox() { 
        int ai[] = new int[6];
        ai[0] = posX + 15;
        ai[1] = posY;
        ai[2] = posZ;
        ai[3] = tables.sizes[kind][0] - 20;
        ai[4] = tables.sizes[kind][1];
        ai[5] = tables.sizes[kind][2];
        return ai;
    }

    /**
     * animFrames[motion][frameIndex] holds [rect index, dx, dy], and frameRects stores 4 ints per
     * rect, so +2 is width and +3 height. The box moves left by offset and widens by offset,
     * height gains 5, and depth comes from sizes[type].
     */
    public int[] getFrameBox(int motion, byte type, int offset) {
        Object obj = null;
        int ai[] = new int[6];
        ai[0] = posX + tables.animFrames[motion][frameIndex][1] - offset;
        ai[1] = posY + tables.animFrames[motion][frameIndex][2];
        ai[2] = posZ;
        ai[3] = tables.frameRects[(tables.animFrames[motion][frameIndex][0] << 2) + 2]  + offset;
        ai[4] = tables.frameRects[(tables.animFrames[motion][frameIndex][0] << 2) + 3] + 5;
        ai[5] = tables.sizes[type][2];
        return ai;
    }

    public void paint(Graphics g) {
        switch(kind) {
            case 19:

                int x = tables.animFrames[27][frameIndex][1];
                int y = tables.animFrames[27][frameIndex][2];
                int idx = (int)frameIndex;
                tables.drawSprite(g, 27, idx, engine.worldToScreenX(posX )+ x,
                		posZ + tables.groundOffset + y, 1, tables.sparkImages[0]);
                break;
            case 20: {
                g.setClip(0, 0, 240, 320);
                if (counter % 2 == 0) {
                    g.setColor(16711680);
                } else {
                    g.setColor(16777215);
                }
                g.setFont(engine.smallFont);
                g.drawString("+" + amount, engine.worldToScreenX(posX), posY + posZ +tables.groundOffset, Graphics.TOP | Graphics.LEFT);
                break;
            }

            case 22: {
            	
            	// The image is a horizontal strip of equal-width frames, so frame n starts at n
            	// times the kind's width.
            	int q = frameIndex * tables.sizes[kind][0];
            	if (facing == 1) {
            		tables.drawRegion(g, engine.worldToScreenX(posX), posY + posZ + tables.groundOffset + 15,
                       q, 0, tables.sizes[kind][0], tables.sizes[kind][1],
                       tables.effectImages[1]);
            	}
            	else {
            		tables.drawRegionMirrored(g, engine.worldToScreenX(posX), posY + posZ + tables.groundOffset + 15,
                            q, 0, tables.sizes[kind][0], tables.sizes[kind][1],
                            tables.effectImages[1]);
            	}
                
                break;
			}
            case 25:

                x = tables.animFrames[25][frameIndex][1];
                y = tables.animFrames[25][frameIndex][2];
                // In subState 7, posX is used directly as a screen x instead of going through
                // worldToScreenX.
                if (engine.subState == 7) {
              	tables.drawSprite(g, 25, frameIndex, (posX + x), posZ + tables.groundOffset + y,
                        facing, tables.effectImages[0]);
                
                }else {
              	tables.drawSprite(g, 25, frameIndex, engine.worldToScreenX(posX) + x, posZ + tables.groundOffset + y,
            		  facing, tables.effectImages[0]); 
                }
                break;
            case 27:
                x = tables.animFrames[29][frameIndex][1];
                y = tables.animFrames[29][frameIndex][2];
                tables.drawSprite(g, 29, frameIndex, engine.worldToScreenX(posX) + x,  posZ +tables.groundOffset + y,
                		facing, tables.effectImages[2]);
                break;
            default:
                break;
        }
    }
}
