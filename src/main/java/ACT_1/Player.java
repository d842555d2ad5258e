/*
 * Controls the player's fighter: it turns key actions or a per-level byte script into state
 * changes and movement, runs each state's animation and attack logic once per tick, and paints the
 * fighter and a HUD. tick calls updateState, which steps subIndex through the GameData.animTable
 * row for kind and state and, in attack states, claims slots from GameCanvas pools or calls
 * GameCanvas.attackWith. The static Fighter.hitLanded and Fighter.pushX are shared and reset
 * inside updateState. The four combo states 8 to 11 are chained through phase and cooldown. When
 * levelConfig entry 16 for the current level is not -1, tick and paint switch to a mode where posX
 * advances by itself, items spawn every second tick and a crosshair is drawn instead of the
 * fighter.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;

public class Player extends Fighter {
    /**
     * Used by getExpToLevel, getMaxEnergy and getMaxHealth, so each level raises all three limits.
     */
    byte level;
    /**
     * Held weapon type, 11 or 12. It is used minus 11 as a heldWeaponFrames index and minus 10 as
     * a pickupInfo row, so other values index outside those tables.
     */
    byte mode;
    /**
     * Held-weapon frame chosen by updateFrame and drawn by paint in states 0, 1 and 3 while
     * active.
     */
    byte frame3;
    byte timer;
    /**
     * Spent in weapon states 2 and 3. tick clears active once this reaches 0.
     */
    byte ammo;
    /**
     * Ticks left to press for the next combo step. tick decrements it and resets phase to 0 when
     * it is 0.
     */
    byte cooldown;
    /**
     * Next combo step, 0 to 3, chosen on an attack press when not active.
     */
    byte phase;
    /**
     * Capped at getMaxEnergy by addScore. Paid attacks spend 20 of it.
     */
    int energy;
    int progress;
    /**
     * Counted down by updateFlash while flashing. The sprite blinks until it reaches 0.
     */
    int flashTimer;
    byte lives;
    long score2;
    boolean active;
    boolean flashing;
    /**
     * Cycles 0 to 3 once per paintHud and drives the energy bar blink.
     */
    private int animFrame2;
    /**
     * Script direction 0 to 5: 0 and 1 are left and right, 2 and 3 move up, 4 and 5 move down.
     */
    private byte direction;
    /**
     * Horizontal slide of the ammo popup, 0 to 25 in steps of 5.
     */
    private byte slideOffset;
    /**
     * Toggles between 0 and 1 each tick in scrolling mode and picks the sprite frame drawn by
     * paint.
     */
    byte wobble = 0;
    /**
     * Counts 0 to 1 in scrolling mode. An item spawns when it reaches 2, and paint uses its parity
     * for the crosshair color.
     */
    byte tickCount = 0;
    int scrollX;
    int scrollSpan;
    int pending = 0;
    int extraY = 0;

    /**
     * Plays the level's scripted moves. In state 1 the fighter walks by direction, 6 px per tick
     * sideways or 2 px in depth, and then falls into the state 0 check. When the animation row is
     * used up, the next state and direction are read at scriptStep and scriptStep advances. For
     * example, direction 3 gives dy -2 and facing 1.
     */
    public final void handleScriptedInput(int key) {
        int dx = 0, dy = 0;
        byte[] data = GameData.playerScripts[GameCanvas.currentLevel];
        // The level byte array has two halves of equal length. States are in the first half and
        // directions in the second, and both are read at index GameCanvas.scriptStep.
        int cursor = data.length >> 1;
        switch (state) {
            case 1:
                switch (direction) {
                    case 0: dx = -6; break;
                    case 1: dx = 6; break;
                    case 2: case 3: dy = -2; break;
                    case 4: case 5: dy = 2; break;
                }
                // The step is taken only if the target box is still in view. Otherwise the fighter
                // stays in place this tick.
                if (GameCanvas.isInView(posX + dx, 0, posZ + dy, GameData.sizes[kind][0], GameData.sizes[kind][1])) {
                    move(dx, 0, dy);
                }
            // Reached from state 1 by fall-through as well, so a walking step also checks whether
            // its animation has ended.
            case 0:
                if (subIndex == GameData.animTable[kind][state].length) {
                    // readByteAt returns -1 once scriptStep reaches the halfway index, which ends
                    // the script. direction is then not read and keeps its last value.
                    state = readByteAt(GameData.playerScripts[GameCanvas.currentLevel], GameCanvas.scriptStep);
                    if (state != -1) {
                        direction = GameData.playerScripts[GameCanvas.currentLevel][cursor + GameCanvas.scriptStep];
                    }
                    facing = directionOf(direction);
                    GameCanvas.scriptStep++;
                    subIndex = 0;
                    // Script state 8 is replaced by the weapon state for an active player: mode 11
                    // goes to state 3 and mode 12 to state 2. Script state 14 also changes the
                    // scene.
                    switch (state) {
                        case 8:
                            if (active) {
                                switch (mode) {
                                    case 11:
                                        setState(3);
                                        break;
                                    case 12:
                                        setState(2);
                                        break;
                                }
                            }
                            break;
                        case 14:
                            GameCanvas.setScene(6, 7, -1);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Even directions (0, 2, 4) face 0 and odd ones face 1. Any other value, such as after a -1
     * state, gives -1.
     */
    private final byte directionOf(byte dir) {
        switch (dir) {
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
     * Reads only the first half of the array. For a 20-byte array, index 10 or higher returns -1.
     */
    private final int readByteAt(byte[] bytes, int index) {
        return index < bytes.length >> 1 ? bytes[index] : -1;
    }

    /**
     * Handles one input action for the current state. Actions 1 and 0 are paid attacks into states
     * 12 and 13, 5 is the attack button, 2, 4, 6 and 8 move, and 3 is the skill. State 0 has no
     * break, so after its own actions it runs the state 1 movement code and then the state 4 skill
     * check. For example, with energy 10 and health 30, action 1 costs 15 health and leaves 15.
     */
    public final void handleInput(int action) {
        int dx = 0;
        int dy = 0;
        switch (state) {
            case 0:
                switch (action) {
                    case 1:
                        // The attack costs 20 energy, or 15 of health when energy is short. It is
                        // refused when health is 20 or less and energy is under 20, so paying
                        // with health always leaves at least 6.
                        if (health <= 20 && energy < 20) {
                            break;
                        }
                        if (energy >= 20) {
                            energy -= 20;
                        } else {
                            health -= 15;
                        }
                        setState(12);
                        counter = 0;
                        break;
                    // Same cost rule as action 1, but it enters state 13 and leaves counter
                    // unchanged.
                    case 0:
                        if (health <= 20 && energy < 20) {
                            break;
                        }
                        if (energy >= 20) {
                            energy -= 20;
                        } else {
                            health -= 15;
                        }
                        setState(13);
                        break;
                    // An active player enters the weapon state for mode. Otherwise phase picks the
                    // combo step. Phase 0 starts only with cooldown at 0, and phases 1 to 3
                    // continue only while cooldown is still running, so the next press must come
                    // within the 7, 5 or 7 ticks set at the end of the previous step.
                    case 5:
                        if (active) {
                            switch (mode) {
                                case 11:
                                    setState(3);
                                    break;
                                case 12:
                                    setState(2);
                                    break;
                            }
                        } else {
                            switch (phase) {
                                case 0:
                                    if (cooldown == 0) {
                                        setState(8);
                                    }
                                    break;
                                case 1:
                                    if (cooldown != 0) {
                                        setState(9);
                                    }
                                    break;
                                case 2:
                                    if (cooldown != 0) {
                                        setState(10);
                                    }
                                    break;
                                case 3:
                                    if (cooldown != 0) {
                                        setState(11);
                                    }
                                    break;
                            }
                        }
                        break;
                }
            // Walking moves 5 + speed px sideways and 3 + speed in depth. Depth is clamped to 0 up
            // to levelHeights for the level. For example, posZ 2 with action 2 and speed 0 gives
            // dy -3, then dy is cut to -2.
            case 1:
                switch (action) {
                    case 4:
                        facing = 0;
                        dx -= 5 + speed;
                        break;
                    case 6:
                        facing = 1;
                        dx += 5 + speed;
                        break;
                    case 8:
                        dy += 3 + speed;
                        if (posZ + dy > GameData.levelHeights[GameCanvas.currentLevel]) {
                            dy = GameData.levelHeights[GameCanvas.currentLevel] - posZ;
                        }
                        break;
                    case 2:
                        dy -= 3 + speed;
                         {
                            if (posZ + dy < 0) {
                                dy = -posZ;
                            }
                        }
                        break;
                }
                // A direction key starts the walk from idle and moves if in view. Any other action
                // returns a walking player to idle, and states already changed above are left
                // alone.
                switch (action) {
                    case 2:
                    case 4:
                    case 6:
                    case 8:
                         {
                            if (state == 0) {
                                setState(1);
                            }
                            if (GameCanvas.isInView(posX + dx, 0, posZ + dy, GameData.sizes[kind][0], GameData.sizes[kind][1])) {
                                move(dx, 0, dy);
                            }
                        }
                        break;
                    default:
                        if (state == 1) {
                            setState(0);
                        }
                        break;
                }
                // falls through to the skill check
            case 4:
                // Reached from states 0, 1 and 4. The skill needs canUseSkill and starts state 14
                // together with a scene change.
                if (action == 3 && canUseSkill()) {
                    GameCanvas.setScene(6, 7, -1);
                    setState(14);
                    counter = 0;
                }
                break;
            // State 16 uses double the walking step: 10 + speed sideways and 6 + speed in depth,
            // with the same depth clamp.
            case 16:
                switch (action) {
                    case 4:
                        facing = 0;
                        dx -= 10 + speed;
                        break;
                    case 6:
                        facing = 1;
                        dx += 10 + speed;
                        break;
                    case 8:
                        dy += 6 + speed;
                        if (posZ + dy > GameData.levelHeights[GameCanvas.currentLevel]) {
                            dy = GameData.levelHeights[GameCanvas.currentLevel] - posZ;
                        }
                        break;
                    case 2:
                        dy -= 6 + speed;
                        if (posZ + dy < 0) {
                            dy = -posZ;
                        }
                        break;
                }
                if (!GameCanvas.isInView(posX + dx, 0, posZ + dy, GameData.sizes[kind][0], GameData.sizes[kind][1])) {
                    move(dx, 0, dy);
                }
                break;
        }
    }

    /**
     * Adds the three deltas. Only energy has a cap. For example, at level 5 the cap is 70, so
     * energy 65 plus 10 becomes 70. Nothing stops any of the values from going below zero.
     */
    public void addScore(int dProgress, int dEnergy, int dScore) {
        progress += dProgress;
        score2 += dScore;
        energy += dEnergy;
        if (energy > getMaxEnergy()) {
            energy = getMaxEnergy();
        }
    }

    /**
     * Energy is traded against health: 40 energy alone, over 30 energy with health over 15, over
     * 15 energy with health over 20, or health over 35 alone.
     */
    private final boolean canUseSkill() {
        if (energy >= 40) {
            return true;
        }
        if (energy > 30 && health > 15) {
            return true;
        }
        // For example, energy 20 with health 25 passes here even though it fails the two checks
        // above.
        if (energy > 15 && health > 20) {
            return true;
        }
        return health > 35;
    }

    /**
     * Blinks the sprite by toggling enabled on each even flashTimer value before the decrement.
     * From 20 it toggles at 20, 18 and so on down to 2, which is ten toggles. At 0 it stops
     * flashing and forces enabled to true.
     */
    private final void updateFlash() {
        if (flashing && flashTimer != 0) {
            if (flashTimer % 2 == 0) {
                if (enabled) {
                    enabled = false;
                } else {
                    enabled = true;
                }
            }
            --flashTimer;
            if (flashTimer == 0) {
                flashing = false;
                enabled = true;
            }
        }
    }

    public final void tick() {
        int slot;
        // levelConfig holds 18 entries per level. A value other than -1 at entry 16 selects the
        // scrolling mode.
        if (GameData.levelConfig[GameCanvas.currentLevel * 18 + 16] != -1) {
            ++this.wobble;
            if (this.wobble > 1) {
                this.wobble = 0;
            }
            // posX advances 12 per tick except during a transition.
            if (!GameCanvas.transitioning) {
                this.posX += 12;
            }
            // Every second tick an item of kind 25 is spawned at posX and posZ if a slot is free.
            // The counter restarts either way.
            ++this.tickCount;
            if (this.tickCount >= 2) {
                slot = GameCanvas.claimSlot(GameCanvas.items);
                if (slot != -1) {
                    GameCanvas.items[slot].init(0, 0, 0);
                    GameCanvas.items[slot].setup(slot, this.posX, 0, this.posZ, 25, 0);
                }
                this.tickCount = 0;
            }
        } else {
            // Normal mode: the state runs first, then the flash, cooldown and weapon checks.
            updateState();
            if (flashing) {
                updateFlash();
            }
            // When cooldown reaches 0, phase drops back to 0, so a late press restarts the combo
            // at state 8.
            if (cooldown != 0) {
                --cooldown;
            } else {
                phase = 0;
            }
            if (active && ammo == 0) {
                active = false;
            }
        }
    }

    /**
     * Runs one tick of the current state and then advances subIndex. When subIndex has passed the
     * end of the row, every state except walking, 6 and 7 returns to idle. Setting subIndex to -1
     * lets the final increment restart it at 0. States 6 and 7 end themselves. State -1 shows no
     * frame and runs no state code.
     */
    public void updateState() {
        int slot;
        // Cleared every tick, then filled by updatePush with the horizontal step used in states 4
        // and 5.
        Fighter.pushX = 0;
        if (state != -1 && subIndex == GameData.animTable[kind][state].length && (state != 7 && state != 6)) {
            if (state != 1) {
                setState(0);
                Fighter.hitLanded = false;
                // frameIndex takes the first entry of the row for the state set just above.
                frameIndex = GameData.animTable[kind][state][0];
                if (active) {
                    updateFrame(0);
                }
            }
            subIndex = -1;
        } else {
            if (state != -1) {
                frameIndex = GameData.animTable[kind][state][subIndex];
                if (active) {
                    updateFrame(subIndex);
                }
            }
            switch (state) {
                case 0:
                    // Idle clears stagger so the next stagger count in state 4 starts from 0.
                    stagger = 0;
                    break;
                case 2:
                     {
                        updateIcon();
                        if (subIndex == 0) {
                            Fighter.hitLanded = GameCanvas.collectStruckPickups(6);
                        }
                        // Fighter.hitLanded is static. It is set on the first frame from
                        // collectStruckPickups(6) and suppresses the spawn for the rest of this
                        // state. Ammo is spent whenever the flag frame fires, even when no effect
                        // slot is free.
                        if (GameData.frameFlags[kind][4][subIndex] == 1 && !Fighter.hitLanded) {
                            slot = GameCanvas.claimSlot(GameCanvas.effectsA);
                            if (slot != -1) {
                                // The effect starts 18 px left of posX or 47 px right of it. For
                                // example, posX 100 facing 1 gives 147.
                                int x = facing == 0 ? posX - 18 : posX + 47;
                                GameCanvas.effectsA[slot].setup(slot, x, posY, posZ, 9, 0);
                                GameCanvas.effectsA[slot].init(20, 20, facing, kind);
                            }
                            --ammo;
                        }
                    }
                    break;
                // Weapon swing in state 3 uses attack index 7 and frameFlags row 5, and overlay
                // slot 4 through updateIcon.
                case 3:
                     {
                        if (subIndex == 0) {
                            Fighter.hitLanded = GameCanvas.collectStruckPickups(2);
                        }
                        if (!Fighter.hitLanded) {
                            updateIcon();
                        }
                        if (GameData.frameFlags[kind][5][subIndex] == 1) {
                            int attack = 7;
                            if (!Fighter.hitLanded) {
                                Fighter.hitLanded = GameCanvas.attackWith(getSwingBox(attack), getHitboxData(attack));
                                if (Fighter.hitLanded) {
                                    --ammo;
                                }
                            }
                        }
                        // Cleared every tick, so the collectStruckPickups result from subIndex 0
                        // only gates that tick. Ammo is spent only when attackWith returns true.
                        Fighter.hitLanded = false;
                    }
                    break;
                case 4:
                    // updatePush(2) sets Fighter.pushX. The push is applied only if the pushed box
                    // stays in view.
                    updatePush(2);
                    if (GameCanvas.isInView(posX + Fighter.pushX, 0, posZ, GameData.sizes[kind][0], GameData.sizes[kind][1])) {
                        move(Fighter.pushX, 0, 0);
                    }
                    // State 4 continues until stagger reaches 15 or health drops to 0 or below.
                    // Health is then floored at 0 before state 5.
                    if (stagger < 15 && health > 0) break;
                    // stagger is cleared and state 5 begins with frame 0, which paint uses to
                    // place the label.
                    stagger = 0;
                    if (health < 0) {
                        health = 0;
                    }
                    setState(5);
                    frame = 0;
                    break;
                case 5:
                     {
                        // On the second frame of state 5, an active player drops a pickup
                        // carrying mode and the remaining ammo, and active is cleared. Mode 11 or
                        // 12 selects pickupInfo row 1 or 2.
                        if (subIndex == 1 && active) {
                            slot = GameCanvas.claimSlot(GameCanvas.pickups);
                            if (slot != -1) {
                                GameCanvas.pickups[slot].setup(slot, this.posX, this.posY, this.posZ, this.mode, 0);
                                GameCanvas.pickups[slot].configure(2, this.mode, GameData.pickupInfo[this.mode - 10][0], 0, 0, ammo);
                            }
                            active = false;
                        }
                        // yStep row 0 gives the vertical offset added on each frame of state 5.
                        posY += GameData.yStep[0][subIndex];
                        updatePush(0);
                        if (GameCanvas.isInView(posX + Fighter.pushX, 0, posZ, GameData.sizes[kind][0], GameData.sizes[kind][1])) {
                            move(Fighter.pushX, 0, 0);
                        }
                        // Clamps x between 0 and levelWidth minus the fighter width. For example,
                        // width 40 and level width 480 turn posX 450 into 440.
                        if (posX < 0) {
                            posX = 0;
                        } else if (posX + GameData.sizes[kind][0] > GameCanvas.levelWidth) {
                            posX = GameCanvas.levelWidth - GameData.sizes[kind][0];
                        }
                        // On the last frame, a player with health above 0 flashes for 20 ticks
                        // and goes idle. Otherwise state 6 begins.
                        if (subIndex == GameData.animTable[kind][state].length - 1) {
                            if (health > 0) {
                                flashing = true;
                                flashTimer = 20;
                                setState(0);
                            } else {
                                setState(6);
                            }
                            subIndex = -1;
                        }
                    }
                    break;
                // counter rises once per tick. Once it reaches 15, state becomes -1 and the
                // increment leaves counter at 0. Resetting subIndex keeps frame 0 of the row on
                // screen.
                case 6:
                    if (counter >= 15) {
                        counter = -1;
                        state = -1;
                    }
                    subIndex = -1;
                    ++counter;
                    break;
                // posY is raised by 20 per tick until it reaches 0, then the fighter goes idle.
                // For example, -50 becomes -30, then -10, then 10, which is set to 0.
                case 7:
                    if (posY != 0) {
                        posY += 20;
                    }
                    if (posY >= 0) {
                        posY = 0;
                        setState(0);
                    }
                    subIndex = -1;
                    break;
                case 8:
                     {
                        // pendingScene 2 disables both collectStruckPickups and the hit check in
                        // this state.
                        if (subIndex == 0 && GameCanvas.pendingScene != 2) {
                            Fighter.hitLanded = GameCanvas.collectStruckPickups(0);
                        }
                        if (!Fighter.hitLanded) {
                            updateIcon();
                        }
                        // Combo steps 8 to 11 use attack indices 0 to 3, frameFlags rows 0 to 3
                        // and overlay slots 0 to 3.
                        int attack = 0;
                        if (GameData.frameFlags[kind][0][subIndex] == 1 && GameCanvas.pendingScene != 2) {
                            Fighter.hitLanded = GameCanvas.attackWith(getSwingBox(attack), getHitboxData(attack));
                        }
                        // Advances to phase 1 only if hitLanded is set on the last frame, either
                        // by a hit or by the first-frame collectStruckPickups(0).
                        if (subIndex == GameData.animTable[kind][state].length - 1 && Fighter.hitLanded) {
                            phase = 1;
                            cooldown = 7;
                        }
                    }
                    break;
                // Here the attackWith result is not kept. The chain moves to phase 2 with cooldown
                // 5 on the last frame whether or not a hit landed.
                case 9:
                     {
                        updateIcon();
                        int attack = 1;
                        if (GameData.frameFlags[kind][1][subIndex] == 1 && GameCanvas.pendingScene != 2) {
                            GameCanvas.attackWith(getSwingBox(attack), getHitboxData(attack));
                        }
                        if (subIndex == GameData.animTable[kind][state].length - 1) {
                            phase = 2;
                            cooldown = 5;
                        }
                    }
                    break;
                // Third step: on its last frame, phase 3 is set with a 7-tick window.
                case 10:
                     {
                        updateIcon();
                        int attack = 2;
                        if (GameData.frameFlags[kind][2][subIndex] == 1 && GameCanvas.pendingScene != 2) {
                            GameCanvas.attackWith(getSwingBox(attack), getHitboxData(attack));
                        }
                        if (subIndex == GameData.animTable[kind][state].length - 1) {
                            phase = 3;
                            cooldown = 7;
                        }
                    }
                    break;
                // The last combo step resets phase and cooldown, so the next press starts state 8
                // again.
                case 11:
                     {
                        updateIcon();
                        int attack = 3;
                        if (GameData.frameFlags[kind][3][subIndex] == 1 && GameCanvas.pendingScene != 2) {
                            GameCanvas.attackWith(getSwingBox(attack), getHitboxData(attack));
                        }
                        if (subIndex == GameData.animTable[kind][state].length - 1) {
                            phase = 0;
                            cooldown = 0;
                        }
                    }
                    break;
                // On flagged frames an item of kind 22 is spawned 50 px behind posX when facing 0,
                // or at posX plus the kind 0 width minus 20 when facing 1. For example, posX 100
                // facing 0 gives 50.
                case 12:
                    if (GameData.frameFlags[kind][6][subIndex] == 1) {
                        slot = GameCanvas.claimSlot(GameCanvas.items);
                        if (slot != -1) {
                            int boost = facing == 0 ? posX - 50 : posX + GameData.sizes[0][0] - 20;
                            GameCanvas.items[slot].setup(slot, boost, this.posY, this.posZ, 22, 0);
                            GameCanvas.items[slot].init(facing, 0, 0);
                        }
                    }
                    break;
                // On flagged frames an item of kind 27 is spawned at posX minus 10 and one unit
                // above posZ, whatever the facing.
                case 13:
                    if (GameData.frameFlags[kind][7][subIndex] == 1) {
                        slot = GameCanvas.claimSlot(GameCanvas.items);
                        if (slot != -1) {
                            GameCanvas.items[slot].init(facing, 0, 0);
                            GameCanvas.items[slot].setup(slot, posX - 10, this.posY, this.posZ - 1, 27, 0);
                        }
                    }
                    break;
            }
        }
        // Runs for every state, so -1 set above becomes 0 on the next tick.
        ++subIndex;
    }

    /**
     * Picks the held-weapon frame for frameNo. mode 11 or 12 selects table 0 or 1, and the second
     * index follows state 0, 1 or 3. Other states leave frame3 unchanged.
     */
    public final void updateFrame(int frameNo) {
        switch (state) {
            case 0:
                frame3 = GameData.heldWeaponFrames[mode - 11][1][frameNo];
                break;
            case 1:
                frame3 = GameData.heldWeaponFrames[mode - 11][2][frameNo];
                break;
            case 3:
                frame3 = GameData.heldWeaponFrames[mode - 11][3][frameNo];
                break;
        }
    }

    /**
     * Needs 45 plus 40 per level. For example, level 3 needs 165.
     */
    public final int getExpToLevel() {
        return 45 + this.level * 40;
    }

    /**
     * Level 3 gives 62.
     */
    public final int getMaxEnergy() {
        return 50 + 4 * this.level;
    }

    /**
     * Level 3 gives 215.
     */
    public final int getMaxHealth() {
        return 200 + 5 * this.level;
    }

    /**
     * Draws the HUD panel at the top left, the health, progress and energy bars, lives and score
     * right-aligned near x 226, and the ammo popup. It then advances animFrame2 through 0, 1, 2, 3
     * and back to 0.
     */
    public final void paintHud(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        GameData.drawRegion(graphics, 4, 4, 0, 0, 170, 28, GameData.panelImage);
        if (GameCanvas.buyInProgress || !GameCanvas.hasAllStats()) {
            this.drawIdle(graphics, this.animFrame2);
        }
        graphics.setClip(0, 0, 240, 320);
        this.drawHealthBars(graphics);
        this.drawProgressBar(graphics);
        this.drawEnergyBar(graphics, this.animFrame2);
        GameData.drawText(graphics, String.valueOf(this.lives), 226, 8, 15);
        GameData.drawText(graphics, String.valueOf(this.score2), 226, 18, 15);
        this.drawAmmoPopup(graphics);
        if (this.animFrame2 < 3) {
            ++this.animFrame2;
        } else {
            this.animFrame2 = 0;
        }
    }

    private final void drawProgressBar(Graphics graphics) {
        // progress is scaled to a 104 px span and then split into 8 px slots, each drawn 6 px
        // wide. For example, level 0 needs 45, so progress 30 gives 69 px and 8 segments.
        int segments = this.progress * 104 / this.getExpToLevel();
        segments /= 8;
        graphics.setColor(16711680);
        for (int i = 0; i < segments; ++i) {
            graphics.fillRect(47 + i * 8, 21, 6, 2);
        }
    }

    private final void drawHealthBars(Graphics graphics) {
        int baseY = 10;
        // Five 1 px rows with their own colors make a 5 px tall bar.
        int[] colors = new int[]{16763904, 16776960, 16776960, 16763904, 16763904};
        for (int i = 0; i < colors.length; ++i) {
            graphics.setColor(colors[i]);
            // health is drawn against getMaxHealth on a 136 px bar. For example, 100 of 200 gives
            // 68 px.
            graphics.fillRect(30, baseY + i, this.health * 136 / this.getMaxHealth(), 1);
        }
    }

    private final void drawEnergyBar(Graphics g, int frame) {
        // For example, at level 0 the cap is 50, so energy 25 gives 68 px. A full bar alternates
        // between two greens on even and odd frames.
        int width = this.energy * 136 / this.getMaxEnergy();
        if (this.energy == this.getMaxEnergy()) {
            if (frame % 2 == 0) {
                g.setColor(39168);
            } else {
                g.setColor(65280);
            }
        } else {
            g.setColor(52224);
        }
        g.fillRect(30, 16, width, 4);
    }

    /**
     * The popup slides in 5 px per frame while active and back out when not. The icon is drawn at
     * slideOffset minus 25, so it sits fully off the left edge at 0 and at x 0 when the offset is
     * 25. Mode 11 uses icon 11 and mode 12 uses icon 10.
     */
    private final void drawAmmoPopup(Graphics g) {
        if (this.active) {
            if (this.slideOffset >= 0 && this.slideOffset < 25) {
                this.slideOffset += 5;
            }
        } else if (this.slideOffset > 0) {
            this.slideOffset -= 5;
        }
        if (this.slideOffset != 0) {
            int icon = 0;
            if (this.mode == 11) {
                icon = 11;
            } else if (this.mode == 12) {
                icon = 10;
            }
            GameData.drawSprite(g, icon, 0, this.slideOffset - 25, 36, 1, GameData.images[0]);
            GameData.drawText(g, String.valueOf(this.ammo), this.slideOffset - 3, 38, 15);
        }
    }

    private final void drawIdle(Graphics g, int frame) {
    }

    /**
     * Stores the screen position for drawFrame: hitCount gets the screen x plus 8 when facing 0 or
     * plus 10 otherwise, and comboCount gets the y from posZ, posY, extra and 7.
     */
    private final void updateLabelPos(int extra) {
        switch (this.facing) {
            case 0:
                hitCount = GameCanvas.worldToScreenX(this.posX) + 38 - 30;
                break;
            default:
                hitCount = GameCanvas.worldToScreenX(this.posX) + 10;
                break;
        }
        comboCount = this.posZ + this.posY + extra + 7;
    }

    /**
     * Maps the combo states 8 to 11 and the weapon states 3 and 2 to overlayFrames rows 0 to 5.
     * Any other state keeps slot -1 and leaves overlayIcon unchanged.
     */
    public final void updateIcon() {
        int slot = -1;
        switch (state) {
            case 8:
                slot = 0;
                break;
            case 9:
                slot = 1;
                break;
            case 10:
                slot = 2;
                break;
            case 11:
                slot = 3;
                break;
            case 3:
                slot = 4;
                break;
            case 2:
                slot = 5;
                break;
        }
        // A -1 entry leaves the previous overlayIcon in place.
        if (slot != -1 && GameData.overlayFrames[slot][subIndex] != -1) {
            overlayIcon = GameData.overlayFrames[slot][subIndex];
        }
    }

    public void paint(Graphics g) {
        if (GameData.levelConfig[GameCanvas.currentLevel * 18 + 16] != -1) {
            // While the camera has not reached the level's end, scrollX is reset to -80 every
            // frame. After that it grows by 12 per paint so the sprite slides across the screen.
            if (GameCanvas.cameraX + 240 < GameCanvas.levelWidth) {
                this.scrollX = -80;
                this.scrollSpan = 138;
            } else {
                this.scrollX += 12;
            }
            GameData.drawSprite(g, 24, 0, this.scrollX, 0, 1, GameData.effectImages[0]);
            GameData.drawSprite(g, 26, this.wobble, this.scrollX + this.scrollSpan - 5, 54, 1, GameData.effectImages[0]);
            // The crosshair color alternates with the parity of tickCount.
            if (this.tickCount % 2 == 0) {
                g.setColor(16711680);
            } else {
                g.setColor(16773120);
            }
            g.setClip(0, 0, 240, 320);
            // A 14 px circle and two 20 px lines form a crosshair centered 18 px right of posX on
            // screen and 59 px below posZ plus groundOffset.
            g.drawArc(this.posX - 7 - GameCanvas.cameraX + 18, this.posZ - 7 + GameData.groundOffset + 64 - 5, 14, 14, 0, 360);
            g.drawLine(this.posX - 10 - GameCanvas.cameraX + 18, this.posZ + GameData.groundOffset + 64 - 5, this.posX + 10 - GameCanvas.cameraX + 18, this.posZ + GameData.groundOffset + 64 - 5);
            g.drawLine(this.posX - GameCanvas.cameraX + 18, this.posZ - 10 + GameData.groundOffset + 64 - 5, this.posX - GameCanvas.cameraX + 18, this.posZ + 10 + GameData.groundOffset + 64 - 5);
        } else if (this.enabled) {
            // The shadow is drawn first so the fighter, overlay and held weapon are painted over
            // it.
            drawShadow(g, GameCanvas.worldToScreenX(this.posX) + GameData.shadowSizes[this.kind][0], this.posZ + GameData.groundOffset + GameData.shadowSizes[this.kind][1], GameData.shadowSizes[this.kind][2], GameData.shadowSizes[this.kind][3]);
            GameData.drawFighter(g, this.kind, this.frameIndex, this.posX, this.posY + this.posZ, this.facing);
            if (this.overlayIcon != -1) {
                GameData.drawOverlay(g, this.overlayIcon, this.posX, this.posZ + this.posY, this.facing);
            }
            if (this.active) {
                switch (this.state) {
                    case 0:
                    case 1:
                    case 3:
                        GameData.drawHeldWeapon(g, this.mode, this.frame3, this.posX, this.posY + this.posZ, this.facing);
                }
            }
            // This reads as state 4, or state 5 on frame 0, so the label is placed each stagger
            // tick and once when state 5 begins.
            if (this.state == 4 || this.state == 5 && this.frame == 0) {
                this.updateLabelPos(GameData.groundOffset);
            }
            // The frame is drawn at the hitCount and comboCount position set by updateLabelPos.
            if (this.frame != -1) {
                this.drawFrame(g, this.hitCount, this.comboCount, this.frame, this.facing);
            }
        }
    }
}
