/*
 * Drives one enemy fighter each frame. update either picks a new action once the idle animation
 * has run out, or advances the state machine in processState, whose states cover walking,
 * shooting, being hit, falling, a death flash, entering the scene and two attack swings. Action
 * choice reads the player's position from GameCanvas and writes per-step speeds into animFrame (X)
 * and animTick (Z), which the walk state then applies. When the level config turns on a route,
 * followRoute and applyMove replace the AI with codes read from GameData.routeData. paint,
 * paintStatus and paintHealthBar draw the body, shadow, swing effect and health bar.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;

public class Enemy2 extends Fighter {

	/**
	 * Read only by the drop-in entry: when set, the enemy lands near the right edge of the view
	 * instead of at a random X.
	 */
	boolean facingLeft;
	boolean isBoss;
	/**
	 * routeIndex selects both the route row in GameData.routeData and its cursor in
	 * GameCanvas.flagBytes; moveCode holds the current route step's movement code for applyMove.
	 */
	byte routeIndex, moveCode;

	public void update() {
		// -------------------------------------- PATRON
		try {
			// A new decision is made only when the idle animation has played through, with
			// subIndex one past its last frame. Each level owns 18 entries in levelConfig: entry
			// 15 set to 1 makes the enemy follow its route, and entry 16 equal to -1 lets the AI
			// choose. With neither, this update does nothing for the enemy.
			if (subIndex == GameData.animTable[kind][state].length && state == 0) {
				if (GameData.levelConfig[GameCanvas.currentLevel * 18 + 15] == 1) {
					followRoute();
				} else if (GameData.levelConfig[GameCanvas.currentLevel * 18 + 16] == -1)
					chooseAction();
			} else {
				// Any other state, or an idle animation still running, advances one step here. In
				// route mode applyMove then moves the enemy whenever the state is 1, including a
				// state just set by followRoute in this same call.
				processState();
			}

			// -------- CONDICIONES
			if (GameData.levelConfig[GameCanvas.currentLevel * 18 + 15] == 1 && state == 1)// patrulla
				applyMove();

		} catch (Exception e) {
			System.out.println("enemy update: " + state + " type: " + kind + e);
		}
	} // --------------------------------------------------- FIN CORRER ESTADOS

	/**
	 * Shows the current frame of the state's animation, runs that state's action, then advances
	 * subIndex by one. States that reset subIndex to -1 stay on frame 0, because the final
	 * increment brings it back to 0.
	 */
	public void processState() {
		// LOGICA PROCESOS Y FPS
		pushX = 0;
		// A finished animation returns to idle, except in the entry and flash states, which end by
		// their own rules. The -1 lets the increment at the end start idle at frame 0.
		if (subIndex == GameData.animTable[kind][state].length && state != 7 && state != 6) {
			setState(0);
			frameIndex = GameData.animTable[kind][state][0];
			subIndex = -1;
		} else {
			if (state != -1)
				frameIndex = GameData.animTable[kind][state][subIndex];
			// ------ ACCIONES DE LOS ESTADOS
			switch (state) {
			case 0:
				stagger = 0;
				break;
			case 1:
				// With levelConfig entry 14 set, a walk step is taken only when the moved box
				// stays in view; otherwise the enemy walks freely.
				if (GameData.levelConfig[GameCanvas.currentLevel * 18 + 14] != -1) {
					if (GameCanvas.isInView(posX + animFrame, 0, posZ + animTick, GameData.sizes[kind][0], GameData.sizes[kind][1]))
						move(animFrame, 0, animTick);
				} else
					move(animFrame, 0, animTick);
				break;
			case 3:
				// Fires only on the animation frames that frameFlags row 2 marks for this kind.
				spawnProjectile(10, 2);
				break;
			case 4:
				// When levelConfig entry 16 is set, the first hurt frame also spawns an item 15
				// pixels right of the enemy in a free itemsAux slot; with no free slot claimSlot
				// gives -1 and nothing spawns.
				if (GameData.levelConfig[GameCanvas.currentLevel * 18 + 16] != -1) {
					if (subIndex == 0) {
						int index = GameCanvas.claimSlot(GameCanvas.itemsAux);
						if (index != -1) {
							GameCanvas.itemsAux[index].setup(index, posX + 15, posY, posZ,
									20, 0);
							GameCanvas.itemsAux[index].init(facing, 0, 50);
						}
					}
				}

				// The hurt state slides the body only along X, by pushX after updatePush(2); the
				// fall state below uses updatePush(1) the same way.
				updatePush(2);
				move(pushX, 0, 0);// movimiento de salto

				// health is the value the health bar fills from. The hurt state ends once stagger
				// reaches 15 or as soon as health is gone. Health is floored at 0 before the
				// fall.
				if (stagger >= 15 || health <= 0) {
					// FINALIZAR SALTO
					stagger = 0;
					if (health < 0)
						health = 0;
					setState(5);
					// Frame 0 makes paint position the swing effect through land on this first
					// fall step and draw it.
					frame = 0;
				}
				break;
			case 5:
				// DISPLAY ESTADO
				posY += GameData.yStep[1][subIndex];// sumando fuerza un impulso en Y -> gravedad
				updatePush(1);
				if (GameData.levelConfig[GameCanvas.currentLevel * 18 + 14] != -1) {
					if (GameCanvas.isInView(posX + pushX, posY, posZ, GameData.sizes[kind][0], GameData.sizes[kind][1]))
						move(pushX, 0, 0);
				} else
					move(pushX, 0, 0);

				// borde enemigos
				if (posX < 0)
					posX = 0;
				else if (posX + GameData.sizes[kind][0] > GameCanvas.levelWidth)
					posX = GameCanvas.levelWidth - GameData.sizes[kind][0];

				// On the last fall frame a living enemy returns to idle and a dead one starts the
				// flash.
				if (subIndex == GameData.animTable[kind][state].length - 1) {
					if (health > 0)
						setState(0);
					else
						setState(6);
					subIndex = -1;
				}

				break;
			case 6:// ---FLASH
				// counter counts flash steps; the body is hidden or shown again on every second
				// step, so it blinks.
				if(counter % 2 == 0){
					if(enabled) enabled = false;
					else enabled = true;
				}
				
				// The body visibility toggles on even counts. After 15 counts the enemy leaves
				// play with state -1, and it drops a pickup only if dropItem is not -1. dropItem
				// must then be at least 10, because it indexes pickupInfo with dropItem - 10.
				if (counter >= 15) {
					// counter becomes 0 after the increment below.
					counter = -1;
					state = -1;
					if (dropItem != -1) {
						int index = GameCanvas.claimSlot(GameCanvas.pickups);
						if (index != -1) {
							GameCanvas.pickups[index].setup(index, posX, posY, posZ, dropItem, 0);
							GameCanvas.pickups[index].configure(2, dropItem, GameData.pickupInfo[dropItem - 10][0], 0, 0,
									GameData.pickupInfo[dropItem - 10][2]);
						}
					}
				}// fin de conteno flash
				// Holds the flash on frame 0, so the finished-animation check above never ends it.
				subIndex = -1;
				counter++;
				break;

			case 7:
				// entryMode chooses the entrance: 0 starts 30 pixels left of the 240-pixel view, 1
				// starts 30 pixels right of it, 2 drops from above and 3 begins in place.
				switch (entryMode) {
				case 0:
					setState(0);
					posX = GameCanvas.cameraX - 30;
					break;
				case 1:
					setState(0);
					posX = GameCanvas.cameraX + 240 + 30;
					break;
				case 2:
					// A posY of -220 marks the first drop step, when X is picked. From there the
					// enemy falls 20 per step and lands after 11 steps, since -220 + 11 * 20 = 0.
					if (posY == -220) {
						if (!facingLeft)
							posX = GameCanvas.cameraX + Math.abs(GameData.nextRandom()) % 240;
						else
							posX = GameCanvas.cameraX + 240 - 30;
					}
					if (posY != 0)
						posY += 20;
					if (posY >= 0) {
						posY = 0;
						setState(0);
					}
					break;
				case 3:
					setState(0);
					break;
				default:
					break;
				}

				// The entering enemy turns toward the player; facing 0 looks toward smaller X.
				if (posX > GameCanvas.player.posX)
					facing = 0;
				else
					facing = 1;

				subIndex = -1;
				break;
			case 8:
				// State 8 hits the player only on frames flagged in frameFlags row 0; state 9 uses
				// row 1 and the second swing box.
				if (GameData.frameFlags[kind][0][subIndex] == 1) {
					GameCanvas.hitPlayerAtTarget(getSwingBox(0), posZ, getHitboxData(0));
				}
				break;
			case 9:
				if (GameData.frameFlags[kind][1][subIndex] == 1) {
					GameCanvas.hitPlayerAtTarget(getSwingBox(1), posZ, getHitboxData(1));
				}
				break;
			}// fin switch
		} // fin else
		subIndex++;
	}

	/**
	 * Spawns a projectile effect of the given type on frames flagged in frameFlags row index. It
	 * starts 15 pixels left of posX when facing 0, or 30 right of it otherwise, and records this
	 * enemy's spriteId as its shooter.
	 */
	private void spawnProjectile(int type, int index) {
		int id, posXFire = 30;
		if (GameData.frameFlags[kind][index][subIndex] == 1) {
			id = GameCanvas.claimSlot(GameCanvas.effectsB);
			if (id != -1) {
				if (facing == 0)
					posXFire = posX - 15;
				else
					posXFire = posX + 30;
				GameCanvas.effectsB[id].setup(id, posXFire, posY, posZ, type, 0);
				GameCanvas.effectsB[id].init(10, 20, facing, kind);
				GameCanvas.effectsB[id].shooterIndex = this.spriteId;
			}
		}
	}

	/**
	 * Runs once per finished idle cycle. Each aiPattern computes an X speed in animFrame and a Z
	 * speed in animTick; loop, the walk animation length, divides a distance so it would be
	 * covered in one walk cycle, and clampSpeed bounds each speed by 3 + speed. Any nonzero speed
	 * picks a state from moveStates, and none falls back to randomizeState.
	 */
	private final void chooseAction() {
		int val;

		int loop = GameData.animTable[kind][1].length;
		animTick = 0;
		animFrame = 0;

		val = 3 + speed;

		int closeRange = 40;
		int nearRange = 10;
		int farZ = 5;

		switch (aiPattern) {
		case 0: {// ---->} {<-----------}
			facePlayer();
			int dis = horizontalDistance();

			// distancia en X horizontal.
			if ((posX < GameCanvas.player.posX && dis > GameData.sizes[kind][0])
					|| (posX >= GameCanvas.player.posX && dis > GameData.sizes[0][0])) {
				if (dis > GameData.sizes[0][0]) {
					// Spreads the distance over one walk cycle. With a gap of 60 and 6 walk frames
					// the step is 10, which is then capped at 3 + speed.
					animFrame = dis / loop;
					animFrame = clampSpeed(animFrame, val);
				}
			}

			// distancia en Z vertical
			if (Math.abs(posZ - GameCanvas.player.posZ) > farZ) {
				animTick = Math.abs(posZ - GameCanvas.player.posZ) / loop;
				animTick = clampSpeed(animTick, val);
			}

			mirrorTowardPlayer();
			break;
		}

		case 1: {// ------------------------------------------------------------------------
			// Pattern 1 keeps to the player's front. When both face the same way and the enemy
			// faces the player, it chases; when they face the same way otherwise, it turns; when
			// they face different ways, it lines up in Z or moves to a point 40 pixels off the
			// side it faces.
			if (isPlayerNear()) {
				facePlayer();
				break;
			}

			boolean sameDir = facing == GameCanvas.player.facing;
			boolean facingPlayer = (facing == 0 && posX > GameCanvas.player.posX) //
					|| (facing == 1 && posX <= GameCanvas.player.posX);

			if (sameDir && facingPlayer) {
				// -----------------------------------------------------------------------------------------------------------------------------------------------------
				// --- // fase de perseguidor (si está frente y alineado)
				if (Math.abs(posX - GameCanvas.player.posX) >= closeRange) {
					animFrame = Math.abs(posX - GameCanvas.player.posX) / loop;
				}

				if (Math.abs(posZ - GameCanvas.player.posZ) > farZ) {
					animTick = Math.abs(posZ - GameCanvas.player.posZ) / loop;
				}

				animFrame = clampSpeed(animFrame, val);
				animTick = clampSpeed(animTick, val);

				mirrorTowardPlayer();

			} else if (sameDir) {

				facePlayer();

			} else {
				// -----------------------------------------------------------------------------------------------------------------------------------------------------
				// --- // no estamos alineados → corregir posición
				if (Math.abs(posZ - GameCanvas.player.posZ) <= nearRange && posZ < GameCanvas.player.posZ) {
					animTick =  -(GameCanvas.player.posZ - nearRange) / loop;
					animTick = -clampSpeed(-animTick, val);
					
					if(GameCanvas.player.posZ <= 15) {
						animTick = (GameCanvas.player.posZ + nearRange) / loop;//empieza aprocarse
						animTick = clampSpeed(animTick, val);
					}

						
				} else if (Math.abs(posZ - GameCanvas.player.posZ) <= nearRange) {
					animTick = (GameCanvas.player.posZ + nearRange) / loop;//empieza aprocarse
					animTick = clampSpeed(animTick, val);


					// si está muy abajo, se aleja
					if (GameData.levelHeights[GameCanvas.currentLevel] - GameCanvas.player.posZ <= 25) {
						animTick = -(GameCanvas.player.posZ - nearRange) / loop;//empieza aprocarse
						animTick = -clampSpeed(-animTick, val);
					}

				} else if (posX > GameCanvas.player.posX - closeRange && facing == 0) {
					// Steps left until posX reaches 40 left of the player. With posX 100, the
					// player at 120 and loop 6, the gap is 20, -20 / 6 gives -3, and clampSpeed
					// turns it into -1 unless 3 exceeds the cap.
					animFrame = -(posX - (GameCanvas.player.posX - closeRange)) / loop;
					animFrame = -clampSpeed(-animFrame, val);
				} else if (posX < GameCanvas.player.posX + closeRange && facing == 1) {
					animFrame = (GameCanvas.player.posX + closeRange - posX) / loop;
					animFrame = clampSpeed(animFrame, val);

				} else {

					facePlayer();

				}
			}

			break;
		}

		case 2: {// <--------------->
			// volver si se sale de la pantalla
			if (GameCanvas.worldToScreenX(posX) < 0) {
				facePlayer();
				animFrame = (GameCanvas.cameraX - posX) / loop;
				animFrame = clampSpeed(animFrame, val);
			} else if (GameCanvas.worldToScreenX(posX) > 240) {
				facePlayer();
				animFrame = -(posX - GameCanvas.player.posX) / loop;
				animFrame = -clampSpeed(-animFrame, val);
			}

			// Within 20 pixels of the player, the enemy heads for the side the player faces, 40
			// pixels away, and faces the same way as the player.
			if ((posX > (GameCanvas.player.posX - (closeRange / 2))
					&& posX < (GameCanvas.player.posX + (closeRange / 2)))) {
				if (GameCanvas.player.facing == 0) {
					facing = 0;
					animFrame = -(posX - (GameCanvas.player.posX - closeRange)) / loop;
					animFrame = -clampSpeed(-animFrame, val);
				} else {
					facing = 1;
					animFrame = (GameCanvas.player.posX + closeRange - posX) / loop;
					animFrame = clampSpeed(animFrame, val);
				}

			} else

				// fase de perseguidor
				// z depth comparation
				if (Math.abs(posZ - GameCanvas.player.posZ) > farZ) {
					facePlayer();
					if (posZ > GameCanvas.player.posZ) {
						animTick = -(posZ - GameCanvas.player.posZ) / loop;
						animTick = -clampSpeed(-animTick, val);
					} else {
						animTick = (GameCanvas.player.posZ - posZ) / loop;
						animTick = clampSpeed(animTick, val);
					}
				} else if (Math.abs(posX - GameCanvas.player.posX) > closeRange + 80) {
					facePlayer();
					if (posX > GameCanvas.player.posX) {
						animFrame = -(posX - GameCanvas.player.posX) / loop;
						animFrame = -clampSpeed(-animFrame, val);
					} else {
						animFrame = (GameCanvas.player.posX - posX) / loop;
						animFrame = clampSpeed(animFrame, val);
					}
				} else {
					facePlayer();
				}
			break;
		}

		case 3:
			switch (facing) {
			case 0:
				// Pattern 3 walks 6 pixels per step in its facing direction without looking at the
				// player.
				animFrame = -6;
				break;
			case 1:
				animFrame = 6;
				break;
			}
			subIndex = 0;
			break;
		default:
		}

		if (animFrame == 0 && animTick == 0)
			randomizeState();
		else {
			// The random pick needs at least ten entries in moveStates[kind].
			state = GameData.moveStates[kind][Math.abs(GameData.nextRandom()) % 10];
			subIndex = 0;
		}
	}

	private final void randomizeState() {
		// While the player is in state 5 or 6 nothing changes, and subIndex stays at the end, so
		// the next update decides again. If the player is not near, the state is kept and only
		// subIndex restarts.
		if (GameCanvas.player.state != 5 && GameCanvas.player.state != 6) {
			if (isPlayerNear()) {
				// IDLE FIGHT
				state = GameData.idleStates[kind][aiPattern][Math.abs(GameData.nextRandom()) % 10];
			}
			subIndex = 0;
		}
	}

	/**
	 * @return absolute difference between this fighter's and the player's
	 *         getBodyLeftX() values
	 */
	private final int horizontalDistance() {
		return Math.abs(getBodyLeftX() - GameCanvas.player.getBodyLeftX());
	}

	/**
	 * @return true if the player is within attack reach of this enemy
	 */
	private final boolean isPlayerNear() {
		// Patterns 0 and 1 count as near within one body width, pattern 2 adds 80 pixels, and each
		// needs Z within 5; any other pattern is never near.
		int closeRange = 80;
		int farZ = 5; // desalineación permitida en Z
		int horizontal = horizontalDistance();

		switch (aiPattern) {
		// <--------------------->
		case 0:
		case 1:
			if (posX < GameCanvas.player.posX) {

				int distance = Math.abs(posZ - GameCanvas.player.posZ);
				if (horizontal <= (GameData.sizes[kind][0]) && distance <= farZ) {
					return true;
				}
			} else {
				int distance = Math.abs(posZ - GameCanvas.player.posZ);
				if (horizontal <= (GameData.sizes[0][0]) && distance <= farZ) {
					return true;
				}
			}
			break;

		// <---------------------> larger range
		case 2:
			if (posX < GameCanvas.player.posX) {

				int distance = Math.abs(posZ - GameCanvas.player.posZ);
				if (horizontal <= (GameData.sizes[kind][0] + closeRange) && distance <= farZ) {
					return true;
				}
			} else {
				int distance = Math.abs(posZ - GameCanvas.player.posZ);
				if (horizontal <= (GameData.sizes[0][0] + closeRange) && distance <= farZ) {
					return true;
				}
			}
			break;

		default:
			return false;
		}

		return false;
	}

	/**
	 * Takes the next step of the scripted route while idle.
	 */
	public void followRoute() {
				
		// The route row is split in halves, state codes first and matching move codes second. A
		// row of 8 gives pointer 4, so step 2 reads state routeData[2] and move routeData[6]. The
		// cursor is kept in GameCanvas.flagBytes under routeIndex, so enemies with the same
		// routeIndex share one position.
		int pointer = GameData.routeData[routeIndex].length >> 1;
		
		switch (state) {
		case 0: // reading

			if (GameCanvas.flagBytes[routeIndex] < pointer) {
				state = nextRouteCode();
				moveCode = GameData.routeData[routeIndex][pointer + GameCanvas.flagBytes[routeIndex]];
				facing = toDirection(moveCode);
				GameCanvas.flagBytes[routeIndex]++;
			}else
				setState(0);
			
			subIndex = 0;
			break;
		}
	}

	/**
	 * Codes 0, 2 and 4 give facing 0, codes 1, 3 and 5 give facing 1, and any other code gives -1.
	 */
	private byte toDirection(byte moveCode) {
		switch (moveCode) {
		case 0:
		case 2:
		case 4:
			return 0;
		case 1:
		case 3:
		case 5:
			return 1;
		}
		return -1;
	}

	/**
	 * Route codes 0 and 1 step 2 pixels toward smaller or larger X, 2 and 3 one toward smaller Z,
	 * 4 and 5 one toward larger Z. The step is taken only if the moved box stays in view.
	 */
	private final void applyMove() {
		animTick = 0;
		animFrame = 0;

		switch (state) {
		case 1:
			switch (moveCode) {
			case 0:
				animFrame = -2;
				break;
			case 1:
				animFrame = 2;
				break;
			case 4:
			case 5:
				animTick = +1;
				break;
			case 2:
			case 3:
				animTick = -1;
				break;
			}

			if (GameCanvas.isInView(posX + animFrame, 0, posZ + animTick, GameData.sizes[kind][0],
					GameData.sizes[kind][1]))
				move(animFrame, 0, animTick);

			break;
		}

	}

	/**
	 * @return the next route state, or -1 when the route is finished
	 */
	private final int nextRouteCode() {
		// Read before followRoute advances the cursor, so it returns the state paired with the
		// move code read next.
		if (GameCanvas.flagBytes[routeIndex] < GameData.routeData[routeIndex].length >> 1)
			return GameData.routeData[routeIndex][GameCanvas.flagBytes[routeIndex]];

		return -1;
	}

	private final void facePlayer() {
		if (posX > GameCanvas.player.posX)
			facing = 0;
		else
			facing = 1;
	}

	/** Points both speeds toward the player. */
	private final void mirrorTowardPlayer() {

		// Speeds arrive positive; each is flipped when the enemy's coordinate is larger than the
		// player's.
		if (posX > GameCanvas.player.posX) {
			animFrame = -animFrame;
		}
		if (posZ > GameCanvas.player.posZ) {
			animTick = -animTick;
		}

	}

	/**
	 * Returns limit for any bias above it and 1 otherwise, so a speed is either the cap or 1. With
	 * limit 5, a bias of 8 gives 5 and a bias of 2 or 0 gives 1.
	 */
	private final int clampSpeed(int bias, int limit) {
		return bias > limit ? limit : 1;
	}

	public void paintHealthBar(Graphics g, int conf) {
		int x, y, width;

		// conf -1 draws the small bar, 52 wide at y 256; any other value draws the large bar, 120
		// wide at y 290.
		if (conf == -1) { // small
			x = 0 + 47;
			y = 256;
			width = 52;
			g.setClip(0, 0, 240, 320);
		} else { // large
			x = 0 + 47;
			y = 290;
			width = 120;
		}

		g.setClip(0, 0, 240, 320);

		g.setColor(0);
		g.setColor(0xFFFFFF); // border color
		// The outline runs one pixel around the 4-pixel fill drawn below it.
		g.drawRect(x - 1, y + 19, width + 1, 4 + 1);

		g.setColor(0xF8D820); // HP fill color
		// The fill width scales with the remaining health. With width 52, health 10 and maxHealth
		// 20, the fill is 26 pixels. maxHealth must not be zero.
		g.fillRect(x, y + 20, (width * health) / maxHealth, 4);

		g.setColor(0xFFFFFF);
		if (conf == -1)
			GameData.drawSprite(g, 20, kind - 1, x, y, 1, GameData.portraitImage);
		else
			GameData.drawSprite(g, 20, kind - 1, x, y - 6, 0, GameData.portraitImage);
	}

	/**
	 * Places the swing effect that paint draws: hitCount gets its screen X, 13 right of the body
	 * when facing 0 and 5 right otherwise, and comboCount gets its Y from depth, height and z plus
	 * 7.
	 */
	public final void land(int z) {

		if (facing == 0)
			hitCount = (GameCanvas.worldToScreenX(posX) + 38) - 25;
		else
			hitCount = GameCanvas.worldToScreenX(posX) + 5;

		comboCount = posZ + posY + z + 7;
	}

	public void paint(Graphics g) {
		// DETECTOR PINTADO ENEMIGOS
		if (GameData.isOnScreen(GameCanvas.worldToScreenX(posX - 10), posZ, GameData.sizes[kind][0] + 20,
				GameData.sizes[kind][1])) {
			if (enabled) {
				try {

					// sombra dinamica
					drawShadow(g, GameCanvas.worldToScreenX(posX) + GameData.shadowSizes[kind][0],
							posZ + GameData.groundOffset + GameData.shadowSizes[kind][1], GameData.shadowSizes[kind][2],
							GameData.shadowSizes[kind][3]);

					// cuerpo fisico
					GameData.drawFighter(g, kind, this.frameIndex, posX, posY + posZ, facing);

					// During the hurt state, and on the fall step where frame is 0, the effect
					// position follows the body.
					if (this.state == 4
							|| (this.state == 5 && this.frame == 0))
						land(GameData.groundOffset);

					// pintado efecto swing patron
					if (this.frame != -1) {
						drawFrame(g, hitCount, comboCount, frame, facing);
					}

				} catch (Exception e) {
					System.out.println("enemy paint: " + e + " type: " + kind + " status: " + state);
				}
			}
		}
	}

	public void paintStatus(Graphics g) {
		switch (state) {
		case 4:
		case 5:
		case 6:
			// The small bar shows while the enemy is hit, falls or flashes, except in GameCanvas
			// sub-state 9.
			if (GameCanvas.subState != 9)
				paintHealthBar(g, -1);
			break;
		}
	}

}// end class
