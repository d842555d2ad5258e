/*
 * Drives one controllable actor through input, scripted moves, animation states and on-screen
 * drawing. Each tick, update() either runs a level's scroll sequence or calls runState(), which
 * plays one frame of the current state and advances frameNo. handleKey() turns key codes into
 * moves, attacks and state changes, and updateMovement() replays a per-level move script. All of
 * these share the fields inherited from Actor2 (state, frameNo, x, y, jumpY, flip, health) and
 * this class's energy, combo timer and held item. render() and drawScene() draw the HUD and the
 * actor from the same fields, and most methods do nothing, or return 0 or false, unless a static
 * key field matches its GuardTable.values entry.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;

import unnamed.GuardTable;

public class Runner extends Actor2
{

	byte level;
	byte type;
	byte frame;
	byte speed;
	/**
	 * Uses left on the held item: each landed hit in state 3 and each shot in state 2 takes one,
	 * and update() drops the item once it reaches 0.
	 */
	byte bonus;
	/**
	 * Combo window in update() ticks; while it is above zero, key 5 continues the chain at the
	 * stage held in mode, and once it reaches zero update() resets mode to 0.
	 */
	byte timer;
	/**
	 * Combo stage 0 to 3, set by runState when states 8, 9 and 10 finish and cleared when state 11
	 * finishes.
	 */
	byte mode;
	/**
	 * Capped at getMaxEnergy() by addProgress; special moves on keys 0 and 1 cost 20 of it.
	 */
	int energy;
	int progress;
	/**
	 * Blink countdown for tickFlash, set to 20 after the actor survives a hit.
	 */
	int flashTimer;
	byte lives;
	long score;
	boolean active;
	boolean flashing;
	/**
	 * Cycles 0..3, one step per render() call; drawPower uses its parity to blink a full energy
	 * bar.
	 */
	private int frameIndex;
	/**
	 * Move-script facing code: 0 and 1 move horizontally, 2 and 3 move up, 4 and 5 move down, and
	 * getTurn maps even codes to flip 0 and odd codes to flip 1.
	 */
	private byte facing;
	/**
	 * Horizontal offset of the held-item panel, moved in steps of 5 between 0 and 25 by drawBonus.
	 */
	private byte slide;
	
	/**
	 * Toggles between 0 and 1 each tick of the scroll sequence and picks the frame of the second
	 * effect image.
	 */
	byte animPhase = 0;
	/**
	 * Ticks since the last scroll particle; it also picks the crosshair colour in drawScene.
	 */
	byte tickCount = 0;
	int scrollX;
	int scrollWidth;
	int holdA = 0;
	int holdB = 0;
	/**
	 * Compared against GuardTable.values[14] to [17] at the start of most methods.
	 */
	public static int keyA = 63964, keyB = 14662, keyC = 21738, keyD = 12813;
	
	
	/**
	 * Plays the level's move script. In state 1 the actor steps 6 px sideways or 2 px vertically
	 * by facing, but only if its box stays in bounds, and then, like state 0, picks the next
	 * scripted step once the current animation has run all its frames.
	 */
	public final void updateMovement(int yawSteer)
	{
		if (Runner.keyC != GuardTable.values[16]) return;
		int dx = 0;
		int dy = 0;
		
		final byte[][] moveScripts = GameData.moveScripts;
		// The script has two halves of equal length: entry i of the first half is a state, and
		// entry half + i is its facing. For example, length 10 gives half 5, so step 3 reads its
		// state at 3 and its facing at 8.
		final int half = moveScripts[GameCanvas.level].length >> 1;

		switch (this.state)
		{
			case 1:
			{                   // RUN
				switch (this.facing)
				{
					case 0:
						dx = -6;
						break; // run left
					case 1:
						dx = 6;
						break; // run right
					case 2:
					case 3:
						dy = -2;
						break;
					case 4:
					case 5:
						dy = 2;
						break;
				}
				
				if (GameCanvas.isInBounds(this.x + dx, 0, this.y + dy, GameData.sizes[this.kind][0], GameData.sizes[this.kind][1]))
				{
					this.moveBy(dx, 0, dy);
				}
				// falls through to pick the next scripted move
			}
			case 0:
			{                   // IDLE
				// A frameNo equal to the frame count means runState has finished the animation.
				if (this.frameNo == GameData.animFrames[this.kind][this.state].length)
				{
					// readFrame gives -1 once tickByte passes the state half, which ends the
					// script; the facing is then left unchanged.
					this.state = this.readFrame(moveScripts[GameCanvas.level], GameCanvas.tickByte);
					if (this.state != -1)
					{
						this.facing = moveScripts[GameCanvas.level][half + GameCanvas.tickByte];
					}
					this.flip = getTurn(this.facing);
					// tickByte lives on GameCanvas, so it is one script cursor for the level,
					// advanced once per step.
					++GameCanvas.tickByte;
					this.frameNo = 0;
					switch (this.state)
					{
						// A scripted state 8 with an item held becomes the item's action: type 11
						// goes to state 3, type 12 to state 2.
						case 8:
						{
							if (!this.active) break;
							switch (this.type)
							{
								case 11:
								{
									this.setState(3);
									break;
								}
								case 12:
								{
									this.setState(2);
									break;
								}
							}
							break;
						}
						case 14:
						{
							GameCanvas.setScene(6, 7, -1);
							break;
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Returns flip 0 for even facing codes and 1 for odd ones; a code outside 0..5 yields -1.
	 */
	private final byte getTurn(byte facingCode)
	{
		if (Runner.keyA != GuardTable.values[14]) return 0;
		switch (facingCode)
		{
			case 0:
			case 2:
			case 4:
			{
				return 0;
			}
			case 1:
			case 3:
			case 5:
			{
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Reads only within the first half of the array, the state half; any index past it yields -1.
	 */
	private final int readFrame(final byte[] array, final int n)
	{
		if (Runner.keyA != GuardTable.values[14]) return 0;
		if (n < array.length >> 1)
		{
			return array[n];
		}
		return -1;
	}

	/**
	 * States 0 and 1 take walking keys, state 0 also takes attack and special keys, state 16 moves
	 * at a faster rate and returns, and state 4 skips straight to the key 3 check. Any other state
	 * ignores input, key 3 included.
	 */
	public final void handleKey(final int key)
	{
		if (Runner.keyA != GuardTable.values[14]) return;
		int dx = 0;
		int dy = 0;
		final int state = this.state;
		movement:
		{
			switch (state)
			{
				case 0:
				{
					switch (key)
					{
						// With an item held, key 5 uses it. Otherwise it runs the combo: mode 0
						// starts state 8 only after the window has expired, while modes 1 to 3
						// continue to states 9, 10 and 11 only while timer is still running.
						case 5:
						{
							if (this.active)
							{
								switch (this.type)
								{
									case 11:
									{
										this.setState(3);
										break;
									}
									case 12:
									{
										this.setState(2);
										break;
									}
								}
								break;
							}
							switch (this.mode)
							{
								case 0:
								{
									if (this.timer != 0) break;
									this.setState(8);
									break;
								}
								case 1:
								{
									if (this.timer == 0) break;
									this.setState(9);
									break;
								}
								case 2:
								{
									if (this.timer == 0) break;
									this.setState(10);
									break;
								}
								case 3:
								{
									if (this.timer == 0) break;
									this.setState(11);
									break;
								}
							}
							break;
						}
						case 1:
						{
							// Refused only when both resources are low; otherwise it costs 20
							// energy or, failing that, 15 health. For example, energy 10 and
							// health 30 leave health at 15.
							if (this.health <= 20 && this.energy < 20) break;
							if (this.energy >= 20)
							{
								this.energy -= 20;
							}
							else
							{
								final Runner runner = this;
								runner.health -= 15;
							}
							this.setState(12);
							this.step = 0;
							break;
						}
						case 0:
						{
							if (this.health <= 20 && this.energy < 20) break;
							if (this.energy >= 20)
							{
								this.energy -= 20;
							}
							else
							{
								final Runner runner2 = this;
								runner2.health -= 15;
							}
							this.setState(13);
							break;
						}
					}
					break;
				}
				case 1:
				{
					break;
				}
				// Fast movement: 10 px sideways or 6 px vertically, plus speedBoost, with the
				// vertical step clamped to 0..levelHeights.
				case 16:
				{
					switch (key)
					{
						case 4:
						{
							final Runner runner6 = this;
							runner6.flip = 0;
							dx -= 10 + this.speedBoost;
							break;
						}
						case 6:
						{
							final Runner runner7 = this;
							runner7.flip = 1;
							dx += 10 + this.speedBoost;
							break;
						}
						case 8:
						{
							dy += 6 + this.speedBoost;
							// Clamps so y never passes the level height; for example, y 100,
							// height 104 and dy 6 give dy 4.
							if (this.y + dy > GameData.levelHeights[GameCanvas.level])
							{
								dy = GameData.levelHeights[GameCanvas.level] - this.y;
							}
							break;
						}
						case 2:
						{
							dy -= 6 + this.speedBoost;
							if (this.y + dy < 0)
							{
								// Stops exactly at y 0 instead of going negative.
								dy = -this.y;
								break;
							}
							break;
						}
					}
					if (!GameCanvas.isInBounds(this.x + dx, 0, this.y + dy, GameData.sizes[this.kind][0], GameData.sizes[this.kind][1]))
					{
						this.moveBy(dx, 0, dy);
					}
					return;
				}
				case 4:
				{
					// Leaves the labelled block, so state 4 only reaches the finish check below.
					break movement;
				}
				default:
				{
					return;
				}
			}
			// idle and running states share the walking controls
			switch (key)
			{
				// Walking moves 5 px sideways or 3 px vertically plus speedBoost, half the state
				// 16 rate, with the same vertical clamps.
				case 4:
				{
					final Runner runner3 = this;
					runner3.flip = 0;
					dx -= 5 + this.speedBoost;
					break;
				}
				case 6:
				{
					final Runner runner4 = this;
					runner4.flip = 1;
					dx += 5 + this.speedBoost;
					break;
				}
				case 8:
				{
					dy += 3 + this.speedBoost;
					if (this.y + dy > GameData.levelHeights[GameCanvas.level])
					{
						dy = GameData.levelHeights[GameCanvas.level] - this.y;
					}
					break;
				}
				case 2:
				{
					dy -= 3 + this.speedBoost;
					if (this.y + dy < 0)
					{
						dy = -this.y;
						break;
					}
					break;
				}
			}
			switch (key)
			{
				case 6:
				case 8:
				case 2:
				case 4:
				{
					// A direction key turns idle into running; the move itself needs the new box
					// to be in bounds.
					if (this.state == 0)
					{
						this.setState(1);
					}
					if (!GameCanvas.isInBounds(this.x + dx, 0, this.y + dy, GameData.sizes[this.kind][0], GameData.sizes[this.kind][1]))
						break;
					this.moveBy(dx, 0, dy);
					break;
				}
				default:
				{
					// Any non-direction key stops a run and returns to idle.
					if (this.state == 1)
					{
						this.setState(0);
						break;
					}
					break;
				}
			}
		}
		// Key 3 ends the level from states 0, 1 or 4 when canFinish allows.
		if (key == 3 && this.canFinish())
		{
			GameCanvas.setScene(6, 7, -1);
			this.setState(14);
			this.step = 0;
		}
	}

	/**
	 * Progress and score grow without limit, while energy is capped: at level 2 the cap is 58, so
	 * 50 plus 20 gives 58.
	 */
	public void addProgress(final int progressGain, final int energyGain, final int scoreGain)
	{
		if (Runner.keyA != GuardTable.values[14]) return;
		this.progress += progressGain;
		this.score += (long) scoreGain;
		this.energy += energyGain;
		if (this.energy > this.getMaxEnergy())
		{
			this.energy = this.getMaxEnergy();
		}
	}

	private final boolean canFinish()
	{
		if (Runner.keyC != GuardTable.values[16]) return false;
		// Energy and health trade off: 40 energy alone is enough, 31 needs health above 15, 16
		// needs health above 20, and health above 35 is enough with any energy.
		if (this.energy >= 40)
		{
			return true;
		}
		if (this.energy > 30 && this.health > 15)
		{
			return true;
		}
		if (this.energy > 15 && this.health > 20)
		{
			return true;
		}
		if (this.health > 35)
		{
			return true;
		}
		return false;
	}

	private final void tickFlash()
	{
		if (Runner.keyA != GuardTable.values[14]) return;
		if (!this.flashing || this.flashTimer == 0) return;
		// Toggles only on even counts, so from 20 visibility flips at 20, 18 and so on down to 2,
		// and the last step forces the sprite visible.
		if (this.flashTimer % 2 == 0)
		{
			if (this.visible)
			{
				this.visible = false;
			}
			else
			{
				this.visible = true;
			}
		}
		--this.flashTimer;
		if (this.flashTimer == 0)
		{
			this.flashing = false;
			this.visible = true;
		}
	}

	public final void update()
	{
		if (Runner.keyA != GuardTable.values[14]) return;
		// levelInfo holds 18 entries per level; entry 16 not being -1 turns the level into a
		// scroll sequence with no normal state handling.
		if (GameData.levelInfo[GameCanvas.level * 18 + 16] != -1)
		{
			++this.animPhase;
			if (this.animPhase > 1)
			{
				this.animPhase = 0;
			}
			if (!GameCanvas.busy)
			{
				// The actor is carried 12 px per tick unless GameCanvas.busy is set.
				this.x += 12;
			}
			++this.tickCount;
			int n = -1;
			// Every second tick, a type 25 particle spawns at the actor if a slot is free.
			if (this.tickCount >= 2)
			{
				final int n2 = GameCanvas.findFreeSlot(GameCanvas.particlesA);
				if (n2 != -1)
				{
					GameCanvas.particlesA[n2].setDirection(0, 0, 0);
					GameCanvas.particlesA[n2].spawn(n2, this.x, 0, this.y, 25, 0);
				}
				this.tickCount = 0;
			}
		}
		else
		{
			this.runState();
			if (this.flashing)
			{
				this.tickFlash();
			}
			// mode resets only after the timer reaches zero, so a combo step must come within the
			// window.
			if (this.timer != 0)
			{
				--this.timer;
			}
			else
			{
				this.mode = 0;
			}
			// The held item is dropped once its uses run out.
			if (this.active && this.bonus == 0)
			{
				this.active = false;
			}
		}
	}

	/**
	 * Plays one frame of the current state, then increments frameNo. A finished animation, other
	 * than states 6 and 7, sends non-running states back to idle, while running simply loops.
	 */
	public void runState()
	{
		if (Runner.keyD != GuardTable.values[17]) return;
		int n = 0;
		// moveX is static and shared, so it is cleared here before states 4 and 5 use it.
		Actor2.moveX = 0;
		if (this.state != -1 && this.frameNo == GameData.animFrames[this.kind][this.state].length && this.state != 7 && this.state != 6)
		{
			if (this.state != 1)
			{
				this.setState(0);
				Actor2.hitFound = false;
				this.spriteFrame = GameData.animFrames[this.kind][this.state][0];
				if (this.active)
				{
					this.loadFrameData(0);
				}
			}
			// Set to -1 so that the increment at the end restarts the animation at 0.
			this.frameNo = -1;
		}
		else
		{
			if (this.state != -1)
			{
				this.spriteFrame = GameData.animFrames[this.kind][this.state][this.frameNo];
				if (this.active)
				{
					this.loadFrameData(this.frameNo);
				}
			}
			switch (this.state)
			{
				case 0:
				{
					this.charge = 0;
					break;
				}
				// Combo step 1. attackFrames marks which frames can hit, and subState 2 suppresses
				// hit checks. Only a landed hit on the last frame opens stage 1 for 7 ticks; steps
				// 9 and 10 open stages 2 (5 ticks) and 3 (7 ticks) regardless, and 11 closes the
				// chain.
				case 8:
				{
					if (this.frameNo == 0 && GameCanvas.subState != 2)
					{
						Actor2.hitFound = GameCanvas.tryTrapHit(0);
					}
					if (!Actor2.hitFound)
					{
						this.updateTile();
					}
					if (GameData.attackFrames[this.kind][0][this.frameNo] == 1)
					{
						final int n2 = 0;
						if (GameCanvas.subState != 2)
						{
							Actor2.hitFound = GameCanvas.checkHit(hitXs(n2), hitYs(n2));
						}
					}
					if (this.frameNo == GameData.animFrames[this.kind][this.state].length - 1 && Actor2.hitFound)
					{
						this.mode = 1;
						this.timer = 7;
					}
					break;
				}
				case 9:
				{
					this.updateTile();
					if (GameData.attackFrames[this.kind][1][this.frameNo] == 1)
					{
						final int n3 = 1;
						if (GameCanvas.subState != 2)
						{
							GameCanvas.checkHit(hitXs(n3), hitYs(n3));
						}
					}
					if (this.frameNo == GameData.animFrames[this.kind][this.state].length - 1)
					{
						this.mode = 2;
						this.timer = 5;
						break;
					}
					break;
				}
				case 10:
				{
					this.updateTile();
					if (GameData.attackFrames[this.kind][2][this.frameNo] == 1)
					{
						final int n4 = 2;
						if (GameCanvas.subState != 2)
						{
							GameCanvas.checkHit(hitXs(n4), hitYs(n4));
						}
					}
					if (this.frameNo == GameData.animFrames[this.kind][this.state].length - 1)
					{
						this.mode = 3;
						this.timer = 7;
						break;
					}
					break;
				}
				case 11:
				{
					this.updateTile();
					if (GameData.attackFrames[this.kind][3][this.frameNo] == 1)
					{
						final int n5 = 3;
						if (GameCanvas.subState != 2)
						{
							GameCanvas.checkHit(hitXs(n5), hitYs(n5));
						}
					}
					if (this.frameNo == GameData.animFrames[this.kind][this.state].length - 1)
					{
						this.mode = 0;
						this.timer = 0;
						break;
					}
					break;
				}
				// Item swing using hit box 7: each landed hit costs one use, and hitFound is
				// cleared afterwards so it does not carry into the next frame.
				case 3:
				{
					if (this.frameNo == 0)
					{
						Actor2.hitFound = GameCanvas.tryTrapHit(2);
					}
					if (!Actor2.hitFound)
					{
						this.updateTile();
					}
					if (GameData.attackFrames[this.kind][5][this.frameNo] == 1)
					{
						final int n6 = 7;
						if (!Actor2.hitFound)
						{
							Actor2.hitFound = GameCanvas.checkHit(hitXs(n6), hitYs(n6));
							if (Actor2.hitFound)
							{
								--this.bonus;
							}
						}
					}
					Actor2.hitFound = false;
					break;
				}
				// Item shot: on each active frame not blocked by a trap hit, a type 9 bullet
				// spawns 18 px left of x or 47 px right, by flip, and one use is spent.
				case 2:
				{
					this.updateTile();
					if (this.frameNo == 0)
					{
						Actor2.hitFound = GameCanvas.tryTrapHit(6);
					}
					if (GameData.attackFrames[this.kind][4][this.frameNo] == 1 && !Actor2.hitFound)
					{
						final int n7 = GameCanvas.findFreeSlot(GameCanvas.bulletsA);
						if (n7 != -1)
						{
							final int n8 = (this.flip == 0) ? (this.x - 18) : (this.x + 47);
							final Sprite sprite = GameCanvas.bulletsA[n7];
							sprite.spawn(n7, n8, this.jumpY, this.y, 9, 0);
							GameCanvas.bulletsA[n7].setSpeed(20, 20, this.flip, this.kind);
						}
						--this.bonus;
						break;
					}
					break;
				}
				// Knockback: it stays here while charge is below 15 and health above 0, then
				// clamps negative health to 0 and moves to state 5 with label 0.
				case 4:
				{
					this.setPose(2);
					if (GameCanvas.isInBounds(this.x + Actor2.moveX, 0, this.y, GameData.sizes[this.kind][0], GameData.sizes[this.kind][1]))
					{
						this.moveBy(Actor2.moveX, 0, 0);
					}
					if (this.charge < 15 && this.health > 0)
					{
						break;
					}
					this.charge = 0;
					if (this.health < 0)
					{
						this.health = 0;
					}
					this.setState(5);
					this.targetState = 0;
					break;
				}
				case 5:
				{
					// On frame 1 a held item is left in the world as a trap slot carrying its type
					// and remaining uses.
					if (this.frameNo == 1 && this.active)
					{
						final int n10 = GameCanvas.findFreeSlot(GameCanvas.traps);
						if (n10 != -1)
						{
							GameCanvas.traps[n10].place(n10, this.x, this.jumpY, this.y, this.type, 0);
							GameCanvas.traps[n10].setItem(2, this.type, GameData.itemData[this.type - 10][0], 0, 0, this.bonus);
						}
						this.active = false;
					}
					this.jumpY += GameData.jumpOffsets[0][this.frameNo];
					this.setPose(0);
					if (GameCanvas.isInBounds(this.x + Actor2.moveX, 0, this.y, GameData.sizes[this.kind][0], GameData.sizes[this.kind][1]))
					{
						this.moveBy(Actor2.moveX, 0, 0);
					}
					// Keeps the actor's box inside 0..levelWidth after the jump offset move.
					if (this.x < 0)
					{
						this.x = 0;
					}
					else if (this.x + GameData.sizes[this.kind][0] > GameCanvas.levelWidth)
					{
						this.x = GameCanvas.levelWidth - GameData.sizes[this.kind][0];
					}
					if (this.frameNo == GameData.animFrames[this.kind][this.state].length - 1)
					{
						// A survivor blinks for 20 ticks and returns to idle; otherwise it enters
						// state 6.
						if (this.health > 0)
						{
							this.flashing = true;
							this.flashTimer = 20;
							this.setState(0);
						}
						else
						{
							this.setState(6);
						}
						this.frameNo = -1;
						break;
					}
					break;
				}
				case 6:
				{
					// Counts 15 ticks and then sets state -1, which later frames skip; frameNo
					// stays at 0 throughout.
					if (this.step >= 15)
					{
						this.step = -1;
						this.state = -1;
					}
					this.frameNo = -1;
					++this.step;
					break;
				}
				case 7:
				{
					// Raises jumpY by 20 per tick back toward the ground, and idles once it
					// reaches 0.
					if (this.jumpY != 0)
					{
						this.jumpY += 20;
					}
					if (this.jumpY >= 0)
					{
						this.jumpY = 0;
						this.setState(0);
					}
					this.frameNo = -1;
					break;
				}
				case 12:
				{
					if (GameData.attackFrames[this.kind][6][this.frameNo] == 1)
					{
						final int n11 = GameCanvas.findFreeSlot(GameCanvas.particlesA);
						if (n11 != -1)
						{
							// A type 22 particle spawns 50 px left of x, or at kind 0's width
							// minus 20 to the right, by flip.
							final int n12 = (this.flip == 0) ? (this.x - 50) : (this.x + GameData.sizes[0][0] - 20);
							final Sprite sprite = GameCanvas.particlesA[n11];
							sprite.spawn(n11, n12, this.jumpY, this.y, 22, 0);
							GameCanvas.particlesA[n11].setDirection(this.flip, 0, 0);
						}
					}
					break;
				}
				case 13:
				{
					if (GameData.attackFrames[this.kind][7][this.frameNo] == 1)
					{
						final int n13 = GameCanvas.findFreeSlot(GameCanvas.particlesA);
						if (n13 != -1)
						{
							GameCanvas.particlesA[n13].setDirection(this.flip, 0, 0);
							final Sprite sprite = GameCanvas.particlesA[n13];
							sprite.spawn(n13, this.x - 10, this.jumpY, this.y - 1, 27, 0);
						}
					}
					break;
				}
			}
		}
		++this.frameNo;
	}

	/**
	 * Picks the held item's frame for idle, run and item swing from itemFrames row type - 11, so
	 * types 11 and 12 use rows 0 and 1; other states keep the last frame.
	 */
	public final void loadFrameData(final int n)
	{
		if (Runner.keyB != GuardTable.values[15]) return;
		switch (this.state)
		{
			case 0:
			{
				this.frame = GameData.itemFrames[this.type - 11][1][n];
				break;
			}
			case 1:
			{
				this.frame = GameData.itemFrames[this.type - 11][2][n];
				break;
			}
			case 3:
			{
				this.frame = GameData.itemFrames[this.type - 11][3][n];
				break;
			}
		}
	}

	public final int getMaxMeter()
	{
		if (Runner.keyD != GuardTable.values[17]) return 0;
		// For example, level 2 gives 125.
		return 45 + this.level * 40;
	}

	public final int getMaxEnergy()
	{
		if (Runner.keyB != GuardTable.values[15]) return 0;
		return 50 + 4 * this.level;
	}

	public final int getMaxHealth()
	{
		if (Runner.keyC != GuardTable.values[16]) return 0;
		return 200 + 5 * this.level;
	}

	public final void render(final Graphics graphics)
	{
		if (Runner.keyA != GuardTable.values[14]) return;
		// The HUD uses a fixed 240 by 320 screen area.
		graphics.setClip(0, 0, 240, 320);
		GameData.drawImagePart(graphics, 4, 4, 0, 0, 170, 28, GameData.hudImage);
		if (!GameCanvas.drawHudAlways)
		{
			if (!GameCanvas.isHudBlocked())
			{
				this.drawPlaceholder(graphics, this.frameIndex);
			}
		}
		else
		{
			this.drawPlaceholder(graphics, this.frameIndex);
		}
		graphics.setClip(0, 0, 240, 320);
		this.drawBars(graphics);
		this.drawProgress(graphics);
		this.drawPower(graphics, this.frameIndex);
		GameData.drawText(graphics, String.valueOf(this.lives), 226, 8, 15);
		GameData.drawText(graphics, String.valueOf(this.score), 226, 18, 15);
		this.drawBonus(graphics);
		// Cycles frameIndex 0..3 once per call.
		if (this.frameIndex < 3)
		{
			++this.frameIndex;
		}
		else
		{
			this.frameIndex = 0;
		}
	}

	private final void drawProgress(final Graphics graphics)
	{
		if (Runner.keyC != GuardTable.values[16]) return;
		// Progress scales to 104 px shown as 8 px cells of 6 px bars. For example, progress 60 of
		// 125 gives 6240 / 125 = 49, then 49 / 8 = 6 cells.
		final int n = this.progress * 104 / this.getMaxMeter() / 8;
		graphics.setColor(16711680);
		for (int n2 = 0; n2 < n; ++n2)
		{
			graphics.fillRect(47 + n2 * 8, 21, 6, 2);
		}
	}

	private final void drawBars(final Graphics graphics)
	{
		if (Runner.keyA != GuardTable.values[14]) return;
		int n = 10;
		final int[] array = { 16763904, 16776960, 16776960, 16763904, 16763904 };
		for (int i = 0; i < array.length; ++i)
		{
			graphics.setColor(array[i]);
			// Health fills up to 136 px across five one-pixel rows at y 10 to 14; for example, 100
			// of 210 gives 64 px.
			graphics.fillRect(30, n + i, this.health * 136 / this.getMaxHealth(), 1);
		}
	}

	private final void drawPower(final Graphics graphics, final int n)
	{
		if (Runner.keyB != GuardTable.values[15]) return;
		final int n2 = this.energy * 136 / this.getMaxEnergy();
		// A full energy bar alternates between two colours on odd and even frameIndex.
		if (this.energy == this.getMaxEnergy())
		{
			if (n % 2 == 0)
			{
				graphics.setColor(39168);
			}
			else
			{
				graphics.setColor(65280);
			}
		}
		else
		{
			graphics.setColor(52224);
		}
		graphics.fillRect(30, 16, n2, 4);
	}

	private final void drawBonus(final Graphics graphics)
	{
		if (Runner.keyD != GuardTable.values[17]) return;
		int n = 0;
		if (this.active)
		{
			// While an item is held the panel slides in 5 px per frame up to 25, and it slides
			// back out after the item is gone.
			if (this.slide >= 0 && this.slide < 25)
			{
				this.slide += 5;
			}
		}
		else if (this.slide > 0)
		{
			this.slide -= 5;
		}
		if (this.slide == 0) return;
		if (this.type == 11)
		{
			n = 11;
		}
		else if (this.type == 12)
		{
			n = 10;
		}
		// The icon is drawn at slide - 25, so it sits at x 0 when fully shown; type 11 uses icon
		// 11 and type 12 uses icon 10.
		GameData.drawFrame(graphics, n, 0, this.slide - 25, 36, 1, GameData.iconImages[0]);
		GameData.drawText(graphics, String.valueOf(this.bonus), this.slide - 3, 38, 15);
	}

	private final void drawPlaceholder(final Graphics graphics, final int n)
	{
		if (Runner.keyA != GuardTable.values[14]) return;
	}

	private final void updateTarget(final int n)
	{
		if (Runner.keyD != GuardTable.values[17]) return;
		switch (this.flip)
		{
			case 0:
			{
				// The label sits 8 px right of the actor's screen x when flip is 0, and 10 px
				// right otherwise.
				this.labelX = GameCanvas.worldToScreenX(this.x) + 38 - 30;
				break;
			}
			default:
			{
				this.labelX = GameCanvas.worldToScreenX(this.x) + 10;
				break;
			}
		}
		this.labelY = this.y + this.jumpY + n + 7;
	}

	public final void updateTile()
	{
		if (Runner.keyA != GuardTable.values[14]) return;
		int interactionIndex = -1;
		switch (this.state)
		{
			case 8:
			{
				interactionIndex = 0;
				break;
			}
			case 9:
			{
				interactionIndex = 1;
				break;
			}
			case 10:
			{
				interactionIndex = 2;
				break;
			}
			case 11:
			{
				interactionIndex = 3;
				break;
			}
			case 3:
			{
				interactionIndex = 4;
				break;
			}
			case 2:
			{
				interactionIndex = 5;
				break;
			}
		}
		// Maps attack states to overlayFrames rows (8..11 to 0..3, 3 to 4, 2 to 5); a -1 entry
		// keeps the previous overlay.
		if (interactionIndex != -1 && GameData.overlayFrames[interactionIndex][this.frameNo] != -1)
		{
			this.overlayIdx = GameData.overlayFrames[interactionIndex][this.frameNo];
		}
	}

	public void drawScene(final Graphics graphics)
	{
		if (Runner.keyB != GuardTable.values[15]) return;
		if (GameData.levelInfo[GameCanvas.level * 18 + 16] != -1)
		{
			// The effect stays at -80 until the view reaches the level's right edge, and from then
			// on moves 12 px per call.
			if (GameCanvas.scrollX + 240 < GameCanvas.levelWidth)
			{
				this.scrollX = -80;
				this.scrollWidth = 138;
			}
			else
			{
				this.scrollX += 12;
			}
			GameData.drawFrame(graphics, 24, 0, this.scrollX, 0, 1, GameData.effectImages[0]);
			GameData.drawFrame(graphics, 26, this.animPhase, this.scrollX + this.scrollWidth - 5, 54, 1, GameData.effectImages[0]);
			if (this.tickCount % 2 == 0)
			{
				graphics.setColor(16711680);
			}
			else
			{
				graphics.setColor(16773120);
			}
			graphics.setClip(0, 0, 240, 320);
			// Draws a 14 px circle and two 20 px cross lines centred on the actor, shifted from
			// world to screen by scrollX and offsetY.
			graphics.drawArc(this.x - 7 - GameCanvas.scrollX + 18, this.y - 7 + GameData.offsetY + 64 - 5, 14, 14, 0, 360);
			graphics.drawLine(this.x - 10 - GameCanvas.scrollX + 18, this.y + GameData.offsetY + 64 - 5, this.x + 10 - GameCanvas.scrollX + 18, this.y + GameData.offsetY + 64 - 5);
			graphics.drawLine(this.x - GameCanvas.scrollX + 18, this.y - 10 + GameData.offsetY + 64 - 5, this.x - GameCanvas.scrollX + 18, this.y + 10 + GameData.offsetY + 64 - 5);
		}
		else if (this.visible)
		{
			this.drawSprite(graphics, GameCanvas.worldToScreenX(this.x) + GameData.shadows[this.kind][0], this.y + GameData.offsetY + GameData.shadows[this.kind][1], GameData.shadows[this.kind][2], GameData.shadows[this.kind][3]);
			GameData.drawActor(graphics, this.kind, this.spriteFrame, this.x, this.jumpY + this.y, this.flip);
			if (this.overlayIdx != -1)
			{
				GameData.drawOverlay(graphics, this.overlayIdx, this.x, this.y + this.jumpY, this.flip);
			}
			if (this.active)
			{
				switch (this.state)
				{
					case 0:
					case 1:
					case 3:
					{
						GameData.drawItem(graphics, this.type, this.frame, this.x, this.jumpY + this.y, this.flip);
						break;
					}
				}
			}
			// The label position is recomputed only during knockback, or during state 5 while the
			// label is 0.
			if (this.state == 4 || (this.state == 5 && this.targetState == 0))
			{
				this.updateTarget(GameData.offsetY);
			}
			if (this.targetState != -1)
			{
				this.drawLabel(graphics, this.labelX, this.labelY, this.targetState, this.flip);
			}
		}
	}
}
