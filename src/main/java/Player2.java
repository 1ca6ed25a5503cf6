/*
 * Runs one player character on a tile map, driven by update once per tick. update copies Level's
 * key flags into the held-key fields, collects item tiles, scans for checkpoints and counts down
 * the timed effects, then dispatches on the private state number to that state's handler. Handlers
 * probe TileMap flags around a box whose foot line is posY + 36, move the position a pixel at a
 * time, and change state through setState, which also picks an animation on mainSprite or
 * altSprite. Attacks spawn bullets, bombs and arrows in Level on specific frame numbers returned
 * by advanceSprite. Deaths and warps start a Level fade and queue pendingAction, which the next
 * update runs before reading any input.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Player2 {

    /**
     * Owner of key flags, enemies, bullets, fades and the tile map; almost every method reaches
     * the world through it.
     */
    public Level level;
    /**
     * setAction marks mainSprite as spriteKind 1 and altSprite as 2, and loadState uses that
     * number to point currentSprite back at the right one.
     */
    public AnimatedSprite mainSprite;
    public AnimatedSprite altSprite;
    /**
     * World pixel position: collision code treats posY + 36 as the foot line and posY + 36 -
     * height as the top of the box.
     */
    public int posX;
    public int posY;
    /**
     * setAction sets it to 15 on every animation change, whichever sprite is chosen.
     */
    public int width;
    /**
     * Refreshed from currentSprite by setAction and by every advanceSprite, so the box top follows
     * the animation frame.
     */
    public int height;
    /**
     * Kept in step with the speeds by setSmall: small gives walk 3 and run 4, normal gives walk 2
     * and run 3; it also selects smallJumpTable.
     */
    public boolean small;
    public int walkSpeed;
    public int runSpeed;
    /**
     * 0 after moveLeft, 1 after moveRight; render mirrors the sprite with it and the attack code
     * places boxes and shots on that side.
     */
    private int direction;
    /**
     * Drops by one each update; while positive takeDamage does nothing and render skips the sprite
     * on odd values, so it blinks.
     */
    public int hitCooldown;
    /**
     * Starts at 100; takeDamage calls die once it reaches 0 or below, and die itself sets it to
     * -1.
     */
    public int health;
    public int score;
    /**
     * addScore adds one each time the score passes a multiple of 1,000,000; die ends the game only
     * when this is 0.
     */
    public int lives;
    /**
     * The effect timers lose 60 per update and switch off once below zero, so 15000 lasts 251
     * updates.
     */
    public int speedTimer;
    public boolean shieldActive;
    public int shieldTimer;
    public boolean magnetActive;
    public int magnetTimer;
    /**
     * Set by bounce from Level.getHitState; while positive, jump climbs 6 pixels per update
     * without advancing pathIndex.
     */
    public int boostTicks;
    /**
     * Flame index found by update's flame check, read by warp after the fade-out.
     */
    public int warpIndex;
    /**
     * 0 means nothing queued, 1 a warp and 2 a lost life; update runs processAction instead of the
     * state machine while it is nonzero.
     */
    public int pendingAction;
    /**
     * Respawn point: startLevel derives it from stageTiles, checkSpot moves it to a touched
     * checkpoint, and resetState copies it into posX and posY.
     */
    public int spotX;
    public int spotY;
    /**
     * jump reads 2 while rising and 3 once the table is used up and the descent runs backwards
     * through it.
     */
    public int moveMode;
    /**
     * Index into pathLengths, which holds the per-update pixel counts of the current jump; see
     * setState case 6.
     */
    public int pathIndex;
    public int[] pathLengths;
    /**
     * Set when an air attack starts in jump or fall so only one runs per animation; cleared when
     * that animation finishes.
     */
    public boolean inAttack;
    /**
     * One-shot overlay drawn by drawEffect: four rows of frameRects starting at effectIndex, one
     * row per render call.
     */
    public boolean effectActive;
    public int effectFrame;
    public int effectX;
    public int effectY;
    public int effectIndex;
    /**
     * While powerTimer is positive, attackBox also launches a Projectile of this type; applyItem
     * sets both.
     */
    public int powerType;
    public int powerTimer;
    /**
     * Index 0 to 2 into ammo; nextWeapon cycles it and hasAmmo spends from the selected slot.
     */
    public int weapon;
    public int[] ammo;
    /**
     * Only setState and loadState write it, and update dispatches on it.
     */
    private int state;
    /**
     * Set to 50 when the last life is lost; render draws the game-over image while positive, and
     * update counts it down and then switches the screen to state 8.
     */
    public int deadTimer;
    /**
     * Whichever of mainSprite or altSprite setAction last started; render paints only this one.
     */
    public AnimatedSprite currentSprite;
    public int spriteKind;
    /**
     * Set by die(-1) so render skips the sprite; every setState clears it again.
     */
    public boolean hideSprite;
    /**
     * Copied from currentSprite.finished by advanceSprite; the one-shot states poll it to know
     * when to leave.
     */
    public boolean spriteFinished;
    /**
     * Copied from Level's key flags each update, but all forced false while shieldActive is set,
     * so no input acts until the shield timer runs out.
     */
    public boolean upHeld;
    public boolean downHeld;
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean fireHeld;
    public boolean shootHeld;
    public boolean starHeld;

    /**
     * Captured in the constructor for the full-screen clips in render.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Static, so it is shared by every instance; resetState clears it and update counts speedTimer
     * down while it is set.
     */
    public static boolean speedActive;

    // Set by die and cleared by resetState; enemies stop aiming at a dead player.
    public static boolean dead;

    /**
     * Pixels climbed per update, indexed by pathIndex; the final 0 is the apex step at which jump
     * switches to descent.
     */
    public final int[] jumpTable = {4, 4, 4, 4, 4, 3, 3, 3, 3, 2, 2, 1, 0};

    public final int[] smallJumpTable = {5, 5, 4, 4, 4, 4, 3, 3, 3, 3, 2, 2, 1, 0};

    /**
     * Per tileMap.currentLevel, the spawn column and row in 12-pixel tiles; level 0 gives spot
     * (48, 528).
     */
    public static final int[][] stageTiles = {{4, 44}, {1, 2}, {1, 6}, {1, 14}, {1, 4}};

    public static final int[] weaponIconFrames = {3, 55, 9};

    /**
     * Rows of x, y, width and height in objects36Image; startEffect picks a starting row of 0, 4
     * or 8 and drawEffect reads four rows from there.
     */
    public static final int[][] frameRects = {{86, 51, 25, 32}, {111, 51, 27, 32}, {138, 51, 34, 32}, {172, 51, 29, 32}, {201, 51, 25, 32}, {0, 82, 27, 32}, {27, 82, 34, 32}, {61, 82, 29, 32}, {90, 82, 25, 32}, {115, 82, 27, 32}, {142, 82, 34, 32}, {177, 82, 29, 32}};

    /**
     * Builds both animation sets from the level's data and zeroes score, lives and ammo; the
     * position stays unset until startLevel.
     */
    public Player2(Level level) {
        // A one-element placeholder until the first jump assigns a table, so saveState always has
        // an array to write.
        pathLengths = new int[1];
        ammo = new int[3];
        this.level = level;
        mainSprite = new AnimatedSprite(level.claw1Anim, Resources.claw1Image);
        altSprite = new AnimatedSprite(level.claw2Anim, Resources.claw2Image);
        screenWidth = MainCanvas.screenWidth;
        screenHeight = MainCanvas.screenHeight;
        initStats();
    }

    /**
     * Must run after tileMap.currentLevel is set, because it reads the spawn tile for that level
     * from stageTiles.
     */
    public final void startLevel() {
        int i = level.tileMap.currentLevel;
        spotX = stageTiles[i][0] * 12;
        spotY = stageTiles[i][1] * 12;
        resetState();
        // Clears any game-over countdown left over from a previous game.
        deadTimer = 0;
    }

    /**
     * Shared by startLevel and loseLife; it restores full health and the normal form, drops every
     * timed effect except the magnet timer value, and stands the player on spotX and spotY.
     */
    public final void resetState() {
        setSmall(false);
        posX = spotX;
        posY = spotY;
        health = 100;
        dead = false;
        setState(0);
        direction = 1;
        // takeDamage ignores hits for the first 10 updates after a respawn.
        hitCooldown = 10;
        speedActive = false;
        shieldActive = false;
        magnetActive = false;
        boostTicks = 0;
        warpIndex = 0;
        inAttack = false;
        effectActive = false;
        powerTimer = 0;
    }

    public final void setSmall(boolean b) {
        small = b;
        walkSpeed = b ? 3 : 2;
        runSpeed = b ? 4 : 3;
    }

    public final void initStats() {
        score = 0;
        lives = 3;
        for (int i = 0; i < 3; i++)
            ammo[i] = 0;
    }

    /**
     * Starts animation i on the given sprite and makes it current; width is fixed at 15, and
     * height comes from the new frame.
     */
    public final void setAction(int i, boolean flag, AnimatedSprite animatedsprite) {
        spriteFinished = false;
        currentSprite = animatedsprite;
        spriteKind = 1;
        if (animatedsprite == altSprite)
            spriteKind = 2;
        animatedsprite.play(i, flag);
        width = 15;
        height = currentSprite.getHeight();
    }

    /**
     * Returns the frame value from advanceFrame, which the state handlers compare with 1 to 4 to
     * time hits and shots.
     */
    public final int advanceSprite() {
        int i = currentSprite.advanceFrame();
        spriteFinished = currentSprite.finished;
        height = currentSprite.getHeight();
        return i;
    }

    /**
     * Draws the sprite, the state-12 carried block, any tile effect and, while deadTimer runs, the
     * centred game-over image.
     */
    public final void render(Graphics g) {
        // Odd hitCooldown values skip the sprite, giving the blink after a hit.
        if (hitCooldown % 2 == 0 && !hideSprite) {
            g.setClip(0, 0, screenWidth, screenHeight);
            currentSprite.direction = direction;
            // A right-facing sprite is drawn 8 pixels further left, and every sprite 8 pixels
            // below posY, matching getTop.
            int i = direction == 0 ? 0 : -8;
            currentSprite.setPosition(posX - TileMap.cameraX + i, posY - TileMap.cameraY + 8);
            currentSprite.paint(g);
            if (state == 12) {
                // Carrying shows a 17 by 12 slice of objects36Image, taken at source column 196
                // and row 36, at the top of the box.
                g.setClip(posX - TileMap.cameraX - 2, posY - TileMap.cameraY, 17, 12);
                g.drawImage(Resources.objects36Image, (posX - TileMap.cameraX - 2) - 196, posY - TileMap.cameraY - 36, 0);
            }
        }
        if (effectActive)
            drawEffect(g);
        if (deadTimer > 0) {
            g.setClip(0, 0, screenWidth, screenHeight);
            // Centred horizontally and 20 pixels above the vertical centre.
            g.drawImage(Resources.gameOverImage, (screenWidth - Resources.gameOverImage.getWidth()) / 2, (screenHeight - Resources.gameOverImage.getHeight()) / 2 - 20, 0);
            return;
        }
    }

    public final boolean onFatalTile() {
        // Flag 0x40 on layer 2 under the feet center; walk, fall and carryBlock treat it as fatal.
        return (level.tileMap.getFlags(posX + width / 2, posY + 36, 2) & 0x40) == 64;
    }

    /**
     * ORs the foreground flags at the left, middle and right of the foot line shifted by (i, j)
     * and tests bit 0x200; fall and the jump descent call die(15) on it.
     */
    public final boolean hitsHazard(int i, int j) {
        return ((((level.tileMap.getForegroundFlags(posX + i, posY + j + 36) | level.tileMap.getForegroundFlags(posX + i + width, posY + j + 36)) | level.tileMap.getForegroundFlags(posX + i + width / 2, posY + j + 36)) & 0x200) == 512);
    }

    /**
     * Combines foreground flags at the three foot points; bit 1 in the result means something to
     * stand on, and the callers probe again after each pixel moved.
     */
    public final int probeFlags(int i, int j) {
        int k = level.tileMap.getForegroundFlags(posX + i, posY + j + 36) | level.tileMap.getForegroundFlags(posX + i + width, posY + j + 36) | level.tileMap.getForegroundFlags(posX + i + width / 2, posY + j + 36);
        // Tiles with bit 0x1000 count as floor only when the foot is in the top two pixels of a
        // tile row: a foot at y 121 (121 % 12 = 1) stands, at 125 it keeps moving.
        if ((k & 0x1000) == 4096 && (posY + j + 36) % 12 <= 1)
            k |= 1;
        // Tiles with bit 0x20 also count as floor in that same band, and each such contact adds a
        // spark at that point on every call.
        if ((posY + j + 36) % 12 <= 1) {
            if ((level.tileMap.getForegroundFlags(posX + i, posY + j + 36) & 0x20) == 32) {
                level.addSpark(posX + i, posY + j + 36);
                k |= 1;
            }
            if ((level.tileMap.getForegroundFlags(posX + i + width, posY + j + 36) & 0x20) == 32) {
                level.addSpark(posX + i + width, posY + j + 36);
                k |= 1;
            }
            if ((level.tileMap.getForegroundFlags(posX + i + width / 2, posY + j + 36) & 0x20) == 32) {
                level.addSpark(posX + i + width / 2, posY + j + 36);
                k |= 1;
            }
        }
        return k;
    }

    /**
     * True when the left foot corner is on tile 599 and the right corner on tile 600; crouchIdle
     * then enters state 20 and climbOffTop lifts the player 3 pixels.
     */
    public final boolean onTilePair(int i, int j) {
        int k = level.tileMap.getForegroundTile(posX + i, posY + j + 36);
        int l = level.tileMap.getForegroundTile(posX + i + width, posY + j + 36);
        return k == 599 && l == 600;
    }

    /**
     * Foreground flags at x = posX + i sampled 20, 12 and 1 pixel above the foot line, so walls of
     * any part of a two-tile-high body block; moveLeft stops on bit 1.
     */
    public final int leftSideFlags(int i, int j) {
        return level.tileMap.getForegroundFlags(posX + i, ((posY + j) + 36) - 24 + 4) | level.tileMap.getForegroundFlags(posX + i, (posY + j + 36) - 12) | level.tileMap.getForegroundFlags(posX + i, (posY + j + 36) - 1);
    }

    /**
     * Same three heights as leftSideFlags, sampled on the right edge at posX + i + width.
     */
    public final int rightSideFlags(int i, int j) {
        return level.tileMap.getForegroundFlags(posX + i + width, ((posY + j) + 36) - 24 + 4) | level.tileMap.getForegroundFlags(posX + i + width, (posY + j + 36) - 12) | level.tileMap.getForegroundFlags(posX + i + width, (posY + j + 36) - 1);
    }

    /**
     * Probes near the sprite top (posY + 6); jump and climb use it as a ceiling test.
     */
    public final int ceilingFlags(int i, int j) {
        return level.tileMap.getForegroundFlags(posX + i, posY + j + 6) | level.tileMap.getForegroundFlags(posX + i + width, posY + j + 6) | level.tileMap.getForegroundFlags(posX + i + width / 2, posY + j + 6);
    }

    /**
     * Bit 2 must be set under both the left and right edge on one row; rows at posY + j + 7 and
     * posY + j + 18 are tried, and either row is enough.
     */
    public final boolean onLadder(int i, int j) {
        return (((level.tileMap.getForegroundFlags(posX + i, (posY + j + 1) + 6) & level.tileMap.getForegroundFlags(posX + i + width, (posY + j + 1) + 6)) | (level.tileMap.getForegroundFlags(posX + i, (posY + j + 12) + 6) & level.tileMap.getForegroundFlags(posX + i + width, (posY + j + 12) + 6))) & 2) == 2;
    }

    /**
     * Tests flag bit 8 on layer 2 under the middle of the foot; crouchIdle only lifts a block from
     * a tile that has it.
     */
    public final boolean onLiftableTile(int i, int j) {
        return (level.tileMap.getFlags(posX + i + width / 2, posY + j + 36, 2) & 8) == 8;
    }

    /**
     * Empties layer 2 at the middle of the foot and at the tile 12 pixels above, taking the lifted
     * block off the map.
     */
    public final void clearTiles(int i, int j) {
        level.tileMap.setTile(posX + i + width / 2, posY + j + 36, 0, 2);
        level.tileMap.setTile(posX + i + width / 2, (posY + j + 36) - 12, 0, 2);
    }

    /**
     * Order matters: a pending game-over countdown or queued action consumes the whole update,
     * timers and pickups run before damage, and only then does the current state handler act.
     */
    public final void update() {
        if (deadTimer > 0) {
            deadTimer--;
            if (deadTimer == 0)
                level.canvas.screen.setState(8);
            return;
        }
        if (pendingAction != 0) {
            processAction();
            return;
        }
        upHeld = level.keyUp && !shieldActive;
        downHeld = level.keyDown && !shieldActive;
        leftHeld = level.keyLeft && !shieldActive;
        rightHeld = level.keyRight && !shieldActive;
        fireHeld = level.keyFire && !shieldActive;
        shootHeld = level.keyShoot && !shieldActive;
        starHeld = level.keyStar && !shieldActive;
        // The flag is only cleared here; this class reacts to starHeld instead.
        if (level.starPressed)
            level.starPressed = false;
        checkBlocks();
        collectTiles();
        if (speedActive) {
            speedTimer -= 60;
            if (speedTimer < 0)
                speedActive = false;
        }
        if (shieldActive) {
            shieldTimer -= 60;
            if (shieldTimer < 0)
                shieldActive = false;
        }
        if (magnetActive) {
            magnetTimer -= 60;
            if (magnetTimer < 0) {
                magnetActive = false;
                // The small form lasts only as long as the magnet, so it ends together with it.
                setSmall(false);
            }
        }
        if (powerTimer > 0)
            powerTimer -= 60;
        if (hitCooldown > 0)
            hitCooldown--;
        if (level.hashPressed) {
            level.hashPressed = false;
            nextWeapon();
        }
        int i;
        // A flame hit hands off to the warp fade and skips damage and state handling for this
        // update.
        if ((i = level.findFlame(posX, posY + 36 - height, width, height)) != -1) {
            startWarp(i);
            return;
        }
        // Touching a dart costs 10 health; the cooldown check keeps one contact from draining
        // health every update.
        if (hitCooldown == 0 && level.dartHits(posX, posY + 36 - height, width, height))
            takeDamage(10);
        switch (state) {
            case 0: // '\0'
                stand();
                return;

            case 1: // '\001'
                walk();
                return;

            case 2: // '\002'
                fall();
                return;

            case 3: // '\003'
                crouchIdle();
                return;

            case 4: // '\004'
                climb();
                return;

            case 5: // '\005'
                climbOffTop();
                return;

            case 6: // '\006'
                jump();
                return;

            case 7: // '\007'
                swing();
                return;

            case 8: // '\b'
                swingCrouched();
                return;

            case 9: // '\t'
                recover();
                return;

            case 10: // '\n'
                meleeVariant();
                return;

            case 12: // '\f'
                carryBlock();
                return;

            case 13: // '\r'
                waitEnd();
                return;

            case 14: // '\016'
                fireArrow();
                return;

            case 15: // '\017'
                fireArrowLow();
                return;

            case 16: // '\020'
                fireBombLow();
                return;

            case 17: // '\021'
                fireBomb();
                return;

            case 18: // '\022'
                shootLow();
                return;

            case 19: // '\023'
                shootProjectile();
                return;

            case 20: // '\024'
                dropping();
                return;
        }
    }

    /**
     * State 20: each update whose frame value is 0 moves the player down 9 pixels, and the
     * finished animation hands over to climbing.
     */
    public final void dropping() {
        if (spriteFinished) {
            setState(4);
            return;
        }
        if (advanceSprite() == 0)
            posY += 9;
    }

    /**
     * State 19: frame 4 sends a type 3 Projectile from chest height, posY + 16; with width 15 it
     * starts at posX facing right or posX - 15 facing left.
     */
    public final void shootProjectile() {
        if (spriteFinished) {
            setState(0);
            return;
        }
        int i;
        if ((i = advanceSprite()) == 4) {
            int j = direction != 0 ? 0 : -width;
            level.addBullet(new Projectile(posX + j, posY + 16, direction, 3, level));
        }
    }

    /**
     * State 18: the crouched version of shootProjectile, firing 8 pixels lower at posY + 24 and
     * returning to crouch.
     */
    public final void shootLow() {
        if (spriteFinished) {
            setState(3);
            return;
        }
        int i;
        if ((i = advanceSprite()) == 4) {
            int j = direction != 0 ? 0 : -width;
            level.addBullet(new Projectile(posX + j, posY + 24, direction, 3, level));
        }
    }

    /**
     * State 17: frame 3 throws a type 3 Bomb; facing right the offset is width * 2 - 8, 22 pixels
     * with width 15. The finished animation goes to state 1, whose handler stands again when no
     * direction is held.
     */
    public final void fireBomb() {
        if (spriteFinished) {
            setState(1);
            return;
        }
        int i;
        if ((i = advanceSprite()) == 3) {
            int j = direction != 0 ? width * 2 - 8 : -width;
            level.addBullet(new Bomb(posX + j, posY + 15, 3, direction, level));
        }
    }

    /**
     * State 16: like fireBomb but from posY + height, and it returns to crouch.
     */
    public final void fireBombLow() {
        if (spriteFinished) {
            setState(3);
            return;
        }
        int i;
        if ((i = advanceSprite()) == 3) {
            int j = direction != 0 ? width * 2 - 8 : -width;
            level.addBullet(new Bomb(posX + j, posY + height, 3, direction, level));
        }
    }

    /**
     * State 15: frame 2 shoots an Arrow at posY + 28, 30 pixels right of posX or 15 to its left,
     * and returns to crouch.
     */
    public final void fireArrowLow() {
        if (spriteFinished) {
            setState(3);
            return;
        }
        int i;
        if ((i = advanceSprite()) == 2) {
            int j = direction != 0 ? width * 2 : -width;
            level.addBullet(new Arrow(posX + j, posY + 28, direction, level, true, 0, 8));
        }
    }

    /**
     * State 14: frame 2 shoots an Arrow at chest height; width * 2 - width is just width, so it
     * starts 15 pixels right of posX.
     */
    public final void fireArrow() {
        if (spriteFinished) {
            setState(0);
            return;
        }
        int i;
        if ((i = advanceSprite()) == 2) {
            int j = direction != 0 ? width * 2 - width : -width;
            level.addBullet(new Arrow(posX + j, posY + 16, direction, level, true, 0, 8));
        }
    }

    /**
     * State 13, entered after carryBlock sets its block down: plays the animation out and stands.
     */
    public final void waitEnd() {
        if (spriteFinished) {
            setState(0);
            return;
        } else {
            advanceSprite();
            return;
        }
    }

    /**
     * Carries the block that crouchIdle lifted with the star key.
     * A lost footing drops a type 0 bomb and falls; fire leaves a type 1 bomb and waits in state
     * 13. Movement here uses half the walk speed, which is 1 in both forms.
     */
    public final void carryBlock() {
        // Each check ends the update, so a fatal tile beats losing footing, which beats putting
        // the block down.
        if (onFatalTile()) {
            startEffect();
            die(-1);
            return;
        }
        if ((probeFlags(0, 0) & 1) != 1) {
            // The block goes down as a type 0 Bomb at posX - 2 and the player falls.
            level.addBullet(new Bomb(posX - 2, posY, 0, direction, level));
            setState(2);
            return;
        }
        if (fireHeld) {
            level.addBullet(new Bomb(posX - 2, posY, 1, direction, level));
            setState(13);
            return;
        }
        if (leftHeld) {
            moveLeft(walkSpeed / 2);
            advanceSprite();
        }
        if (rightHeld) {
            moveRight(walkSpeed / 2);
            advanceSprite();
        }
    }

    /**
     * State 10, reached only through setState's random choice for state 7: frame 1 lands the
     * lighter meleeAttack.
     */
    public final void meleeVariant() {
        int i;
        if ((i = advanceSprite()) == 1)
            meleeAttack();
        if (spriteFinished) {
            setState(0);
            return;
        }
    }

    /**
     * State 9, set by takeDamage for ground states: plays the hurt animation, then stands.
     */
    public final void recover() {
        if (spriteFinished) {
            setState(0);
            return;
        } else {
            advanceSprite();
            return;
        }
    }

    /**
     * State 8: frame 1 triggers the crouched attackBox; the else means the finish test waits for a
     * later update.
     */
    public final void swingCrouched() {
        int i;
        if ((i = advanceSprite()) == 1)
            attackBox();
        else if (spriteFinished) {
            setState(3);
            return;
        }
    }

    /**
     * Damage 5 in a box one width wide, starting half a width ahead of posX on the facing side;
     * for height 32 the box spans posY + 14 to posY + 22, and the block test point is at posY +
     * 30.
     */
    public final void meleeAttack() {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        int i1 = direction != 0 ? posX + width / 2 : posX - width / 2;
        int j1 = width;
        int k1 = posY + 36 - height + height / 3;
        int l1 = height / 4;
        level.damageEnemies(i1, k1, j1, l1, 5, false);
        level.tryHitBlock(i1 + j1 / 2, k1 + l1 + l1);
    }

    /**
     * Builds the strike box from the current state and applies 10 damage; states 6 and 7 hit at
     * chest level, state 8 covers the whole height, and a running power-up adds a shot.
     */
    public final void attackBox() {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        switch (state) {
            case 6: // '\006'
            case 7: // '\007'
                // For states 6 and 7 the box is width + width / 2, 22 pixels with width 15, placed
                // at posX + 15 facing right or posX - 23 facing left.
                i = direction != 0 ? posX + width : posX - 23;
                k = width + width / 2;
                j = posY + 36 - height + height / 3;
                l = height / 4;
                level.tryHitBlock(i + k / 2, j + l + l);
                if (powerType != -1 && hasPowerUp()) {
                    int i1 = direction != 0 ? 0 : -width;
                    level.addBullet(new Projectile(posX + i1, posY + 16, direction, powerType, level));
                }
                break;

            case 8: // '\b'
                // Crouched, the box is two widths, 30 pixels, placed from posX + 15 or from posX -
                // 22, and spans the full sprite height.
                i = direction != 0 ? posX + width : posX - (width + width / 2);
                k = width * 2;
                j = posY + 36 - height;
                l = height;
                level.tryHitBlock(i + k / 2, j + height);
                if (powerType != -1 && hasPowerUp()) {
                    int j1 = direction != 0 ? 0 : -width;
                    level.addBullet(new Projectile(posX + j1, posY + 24, direction, powerType, level));
                }
                break;
        }
        level.damageEnemies(i, j, k, l, 10, true);
    }

    /**
     * State 7: frame 1 triggers attackBox, and the finished animation stands.
     */
    public final void swing() {
        int i;
        if ((i = advanceSprite()) == 1)
            attackBox();
        if (spriteFinished) {
            setState(0);
            return;
        }
    }

    public final void jump() {
        // Mode 2 climbs pathLengths[pathIndex] pixels per update; while boostTicks is positive it
        // climbs 6 pixels and the index holds. A ceiling hit jumps to the last entry and ends the
        // boost so the descent starts at once.
        if (moveMode == 2) {
            int i = pathLengths[pathIndex];
            if (boostTicks > 0)
                i = 6;
            for (int k = 0; k < i; k++) {
                if ((ceilingFlags(0, 0) & 1) == 1) {
                    pathIndex = pathLengths.length - 1;
                    boostTicks = 0;
                    break;
                }
                posY--;
            }

            if (boostTicks > 0)
                boostTicks--;
            else
                pathIndex++;
            if (pathIndex == pathLengths.length) {
                moveMode = 3;
                pathIndex--;
            }
        } else {
            // Descent, mode 3: walks pathLengths from the apex back to index 0. For jumpTable the
            // first descent update moves 0 pixels, then 1, then 2, and the last moves 4.
            int j;
            // Landing on something Level reports in the 4 pixels under the feet bounces the player
            // upward instead of continuing the fall.
            if ((j = level.findHit(posX, posY + 36, width, 4)) != -1) {
                bounce(j);
                return;
            }
            if (hitsHazard(0, 0)) {
                die(15);
                return;
            }
            int l = pathLengths[pathIndex];
            for (int j1 = 0; j1 < l; j1++) {
                if ((probeFlags(0, 0) & 1) == 1) {
                    setState(0);
                    return;
                }
                posY++;
            }

            pathIndex--;
            // Once the table is used up the player keeps dropping in state 2 at runSpeed.
            if (pathIndex < 0) {
                setState(2);
                return;
            }
        }
        if (fireHeld && !inAttack) {
            inAttack = true;
            setAction(2, false, altSprite);
        }
        // hasAmmo comes last because it spends one round; this way ammo is spent only when a shot
        // really starts.
        if (shootHeld && !inAttack && hasAmmo()) {
            inAttack = true;
            switch (weapon) {
                case 0: // '\0'
                    setAction(3, false, altSprite);
                    break;

                case 1: // '\001'
                    setAction(0, false, altSprite);
                    break;

                case 2: // '\002'
                    setAction(1, false, altSprite);
                    break;
            }
        }
        // Holding up on a ladder ends the jump and starts climbing, except while an air attack
        // plays.
        if (upHeld && onLadder(0, 0) && !inAttack) {
            setState(4);
            return;
        }
        if (leftHeld)
            moveLeft(runSpeed);
        if (rightHeld)
            moveRight(runSpeed);
        int k1;
        // The frame value of the air animation decides the effect: 1 a strike, 2 an arrow, 3 a
        // bomb and 4 a projectile, each placed on the facing side.
        switch (k1 = advanceSprite()) {
            case 1: // '\001'
                attackBox();
                break;

            case 2: // '\002'
                int l1 = direction != 0 ? width : -width;
                level.addBullet(new Arrow(posX + l1, posY + 16, direction, level, true, 0, 8));
                break;

            case 3: // '\003'
                int i2 = direction != 0 ? width * 2 - 8 : -width;
                level.addBullet(new Bomb(posX + i2, posY + 15, 3, direction, level));
                break;

            case 4: // '\004'
                int j2 = direction != 0 ? width : -width;
                level.addBullet(new Projectile(posX + j2, posY + 16, direction, 3, level));
                break;
        }
        if (spriteFinished && inAttack)
            inAttack = false;
    }

    /**
     * State 5: each frame-0 update lifts 6 pixels, plus 4 when a 0x1000 tile lies 12 pixels above
     * the foot; at the end a 599 and 600 pair just above adds 3 more before standing.
     */
    public final void climbOffTop() {
        if (spriteFinished) {
            if (onTilePair(0, -6))
                posY -= 3;
            setState(0);
            return;
        }
        int i;
        if ((i = advanceSprite()) == 0)
            posY -= 6;
        if ((probeFlags(0, -12) & 0x1000) == 4096)
            posY -= 4;
    }

    /**
     * downHeld moves down and upHeld up, a pixel per step, leaving the state at floor or
     * ceiling or when the bit-2 rows run out.
     */
    public final void climb() {
        if (downHeld) {
            for (int i = 0; i < runSpeed; i++) {
                if ((probeFlags(0, 0) & 1) == 1) {
                    setState(0);
                    return;
                }
                // Stepping down needs ladder flags at the box or 12 pixels lower; without them the
                // player drops into state 2.
                if (!onLadder(0, 0) && !onLadder(0, 12)) {
                    setState(2);
                    return;
                }
                posY++;
            }

            advanceSprite();
            return;
        } else if (upHeld) {
            for (int j = 0; j < runSpeed; j++) {
                if ((ceilingFlags(0, 0) & 1) == 1)
                    return;
                // Running out of ladder on the way up lifts the player 3 pixels and plays the
                // climb-off animation of state 5.
                if (!onLadder(0, 0) && !onLadder(0, 8)) {
                    posY -= 3;
                    setState(5);
                    return;
                }
                if (onLadder(0, 0) || onLadder(0, 12))
                    posY--;
            }

            advanceSprite();
        }
        // Reached only when down is not held, since that branch returns: left or right pushes the
        // player off the ladder into a jump.
        if (leftHeld || rightHeld)
            setState(6);
    }

    /**
     * This state persists only while downHeld stays down; releasing it returns to standing.
     */
    public final void crouchIdle() {
        // Staying crouched needs floor under the feet or ladder flags 6 pixels lower, so a crouch
        // on a ladder top does not fall.
        if ((probeFlags(0, 0) & 1) != 1 && (probeFlags(0, 6) & 2) != 2) {
            setState(2);
            return;
        }
        // Standing on the 599 and 600 pair while crouched starts the state 20 drop, ahead of every
        // attack.
        if (onTilePair(0, 0)) {
            setState(20);
            return;
        }
        if (shootHeld && hasAmmo()) {
            switch (weapon) {
                case 0: // '\0'
                    setState(15);
                    break;

                case 1: // '\001'
                    setState(18);
                    break;

                case 2: // '\002'
                    setState(16);
                    break;
            }
            return;
        }
        // Lifting needs the star key on a tile with layer 2 flag 8; the tiles are removed first
        // and the player then carries them in state 12.
        if (starHeld && onLiftableTile(0, 0)) {
            clearTiles(0, 0);
            setState(12);
            return;
        }
        if (fireHeld) {
            setState(8);
            return;
        }
        if (!downHeld) {
            setState(0);
            return;
        }
    }

    /**
     * State 2: checks bounce, fatal tile, hazard, ladder and landing in that order, then allows
     * one air attack and sideways steering at walk speed.
     */
    public final void fall() {
        int i;
        if ((i = level.findHit(posX, posY + 36, width, 4)) != -1) {
            bounce(i);
            return;
        }
        if (onFatalTile()) {
            startEffect();
            die(-1);
            return;
        }
        if (hitsHazard(0, 0)) {
            die(15);
            return;
        }
        if (upHeld && onLadder(0, 0) && !inAttack) {
            setState(4);
            return;
        }
        // stepDown moves up to runSpeed pixels and reports a landing or a fall past the map
        // bottom.
        if (stepDown(runSpeed)) {
            setState(0);
            return;
        }
        if (fireHeld && !inAttack) {
            inAttack = true;
            setAction(2, false, altSprite);
        }
        if (shootHeld && !inAttack && hasAmmo()) {
            inAttack = true;
            switch (weapon) {
                case 0: // '\0'
                    setAction(3, false, altSprite);
                    break;

                case 1: // '\001'
                    setAction(0, false, altSprite);
                    break;

                case 2: // '\002'
                    setAction(1, false, altSprite);
                    break;
            }
        }
        if (leftHeld)
            moveLeft(walkSpeed);
        if (rightHeld)
            moveRight(walkSpeed);
        int j;
        switch (j = advanceSprite()) {
            case 1: // '\001'
                attackBox();
                break;

            case 2: // '\002'
                int k = direction != 0 ? width : -width;
                level.addBullet(new Arrow(posX + k, posY + 16, direction, level, true, 0, 8));
                break;

            case 3: // '\003'
                int l = direction != 0 ? width * 2 - 8 : -width;
                level.addBullet(new Bomb(posX + l, posY + 15, 3, direction, level));
                break;

            case 4: // '\004'
                int i1 = direction != 0 ? width : -width;
                level.addBullet(new Projectile(posX + i1, posY + 16, direction, 3, level));
                break;
        }
        // The attack used altSprite, so setState(2) restores the falling animation on mainSprite
        // once it ends.
        if (spriteFinished && inAttack) {
            inAttack = false;
            setState(2);
        }
    }

    /**
     * State 0: leaving the state follows a fixed priority of falling, up, fire, shoot, crouch,
     * then walk.
     */
    public final void stand() {
        // Same floor test as crouchIdle, so standing on a ladder top is allowed.
        if ((probeFlags(0, 0) & 1) != 1 && (probeFlags(0, 6) & 2) != 2) {
            setState(2);
            return;
        }
        if (upHeld) {
            if (onLadder(0, 0))
                setState(4);
            else
                setState(6);
            return;
        }
        if (fireHeld) {
            setState(7);
            return;
        }
        if (shootHeld && hasAmmo()) {
            switch (weapon) {
                case 0: // '\0'
                    setState(14);
                    break;

                case 1: // '\001'
                    setState(19);
                    break;

                case 2: // '\002'
                    setState(17);
                    break;
            }
            return;
        }
        if (downHeld) {
            setState(3);
            return;
        }
        if (leftHeld || rightHeld) {
            setState(1);
            return;
        } else {
            advanceSprite();
            return;
        }
    }

    /**
     * State 1: like stand, but a fatal tile kills at once, floor is required with no ladder
     * exception, and each update moves walkSpeed pixels.
     */
    public final void walk() {
        if (onFatalTile()) {
            startEffect();
            die(-1);
            return;
        }
        if ((probeFlags(0, 0) & 1) != 1) {
            setState(2);
            return;
        }
        if (upHeld) {
            if (onLadder(0, 0))
                setState(4);
            else
                setState(6);
            return;
        }
        if (fireHeld) {
            setState(7);
            return;
        }
        if (shootHeld && hasAmmo()) {
            switch (weapon) {

                case 0: // '\0'
                    setState(14);
                    break;

                case 1: // '\001'
                    setState(19);
                    break;

                case 2: // '\002'
                    setState(17);
                    break;
            }
            return;
        }
        if (!leftHeld && !rightHeld) {
            setState(0);
            return;
        }
        if (leftHeld)
            moveLeft(walkSpeed);
        if (rightHeld)
            moveRight(walkSpeed);
        advanceSprite();
    }

    /**
     * Moves at most i pixels, stopping before the first step whose left-side probe shows bit 1;
     * direction becomes 0 even when no pixel is moved.
     */
    public final void moveLeft(int i) {
        direction = 0;
        int j = 0;
        for (int k = 0; k < i; k++) {
            if (((j |= leftSideFlags(-1, 0)) & 1) == 1)
                return;
            posX--;
        }

    }

    /**
     * Mirror of moveLeft using rightSideFlags at posX + width + 1, and direction 1.
     */
    public final void moveRight(int i) {
        direction = 1;
        int j = 0;
        for (int k = 0; k < i; k++) {
            if (((j |= rightSideFlags(1, 0)) & 1) == 1)
                return;
            posX++;
        }

    }

    /**
     * Below mapHeight * 12, the map's height in pixels, the player dies with a hidden sprite and
     * true is returned; otherwise true means floor was met within i pixels.
     */
    public final boolean stepDown(int i) {
        if (posY > level.tileMap.mapHeight * 12) {
            die(-1);
            return true;
        }
        int j = 0;
        for (int k = 0; k < i; k++) {
            if (((j |= probeFlags(0, 0)) & 1) == 1)
                return true;
            posY++;
        }

        return false;
    }

    /**
     * Starts the animation that belongs to state i and then stores i, so callers must change state
     * only through here for sprite and state to stay matched.
     */
    public final void setState(int i) {
        switch (i) {
            case 0: // '\0'
                setAction(0, true, mainSprite);
                break;

            case 1: // '\001'
                setAction(1, true, mainSprite);
                break;

            case 2: // '\002'
                setAction(8, true, mainSprite);
                break;

            case 3: // '\003'
                setAction(4, true, mainSprite);
                break;

            case 4: // '\004'
                // Climbing always shows the sprite facing right.
                direction = 1;
                setAction(2, true, mainSprite);
                break;

            case 5: // '\005'
                setAction(3, false, mainSprite);
                break;

            case 6: // '\006'
                boostTicks = 0;
                // Rising and falling both walk this table: jump reads it forward to go up and
                // backward to come down, so the apex tick moves 0 pixels. jumpTable totals 37
                // pixels and smallJumpTable 43, so the small form jumps higher.
                pathLengths = small ? smallJumpTable : jumpTable;
                inAttack = false;
                moveMode = 2;
                pathIndex = 0;
                setAction(7, false, mainSprite);
                break;

            case 7: // '\007'
                int j;
                // Math.abs(nextInt() % 10) lies in 0 to 9; 1 or 6 picks animation 11, 2 or 7 picks
                // animation 12, both as state 10, and the other six values swing with altSprite
                // animation 8.
                if ((j = Math.abs(level.random.nextInt() % 10)) == 1 || j == 6) {
                    i = 10;
                    setAction(11, false, mainSprite);
                } else if (j == 2 || j == 7) {
                    i = 10;
                    setAction(12, false, mainSprite);
                } else {
                    setAction(8, false, altSprite);
                }
                break;

            case 8: // '\b'
                setAction(6, false, altSprite);
                break;

            case 9: // '\t'
                setAction(9, false, mainSprite);
                break;

            case 12: // '\f'
                setAction(5, true, mainSprite);
                break;

            case 13: // '\r'
                setAction(6, false, mainSprite);
                break;

            case 14: // '\016'
                setAction(10, false, mainSprite);
                break;

            case 15: // '\017'
                setAction(7, false, altSprite);
                break;

            case 16: // '\020'
                setAction(5, false, altSprite);
                break;

            case 17: // '\021'
                setAction(14, false, mainSprite);
                break;

            case 18: // '\022'
                setAction(4, false, altSprite);
                break;

            case 19: // '\023'
                setAction(13, false, mainSprite);
                break;

            case 20: // '\024'
                setAction(16, false, mainSprite);
                break;
        }
        // Stores i after case 7 may have rewritten it to 10, so the random melee variants run
        // through meleeVariant and meleeAttack rather than swing.
        state = i;
        // Every state change makes the sprite visible again, ending the hiding done by die(-1).
        hideSprite = false;
    }

    /**
     * Ignores hits during the cooldown and zero damage; otherwise it subtracts, kills at 0 or
     * below, or starts a 30-update cooldown.
     */
    public final void takeDamage(int i) {
        if (hitCooldown > 0 || i == 0)
            return;
        health -= i;
        if (health <= 0) {
            die(15);
            return;
        }
        hitCooldown = 30;
        // Only ground states switch to the hurt animation; a hit in the air or on a ladder keeps
        // the current state.
        if (state == 0 || state == 1 || state == 7 || state == 3 || state == 8)
            setState(9);
    }

    /**
     * Damages when the box (i, j, k, l) touches the player's box from posX to posX + width and
     * from posY + 36 - height to posY + 36, edges included.
     */
    public final void checkHitbox(int i, int j, int k, int l, int i1) {
        if (posX + width >= i && posX <= i + k && posY + 36 >= j && posY + 36 - height <= j + l)
            takeDamage(i1);
    }

    public final void nextWeapon() {
        weapon++;
        weapon %= 3;
    }

    public final boolean hasPowerUp() {
        if (powerTimer > 0)
            return true;
        else
            return false;
    }

    /**
     * Spends one round of the current weapon when any are left, so every call that returns true
     * uses ammo.
     */
    public final boolean hasAmmo() {
        if (ammo[weapon] > 0) {
            ammo[weapon]--;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the remainder below one million before and after: 999,950 plus 100 gives 1,000,050,
     * and 50 < 999,950 adds a life. A single call adds at most one life.
     */
    public final void addScore(int i) {
        int j = score % 1000000;
        score += i;
        if (score % 1000000 < j)
            lives++;
    }

    /**
     * Pickups of kind 8 apply the item code in their frame; any other kind plays sound 0 and adds
     * its points.
     */
    public final void onPickup(Enemy pickup) {
        if (pickup.kind != 8) {
            Resources.playSound(0);
            addScore(pickup.points);
            return;
        } else {
            applyItem(pickup.frame);
            return;
        }
    }

    /**
     * Applies the item code from collectTile or onPickup. Some codes take away: 14 halves health,
     * 11 cuts the score to 80% rounded down, and 16 and 12 empty ammo slots 0 and 1.
     */
    public final void applyItem(int i) {
        Resources.playSound(0);
        switch (i) {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
                // Codes 0 to 2 add 25 health, capped at 100 only here.
                health += 25;
                if (health > 100)
                    health = 100;
                break;

            case 16: // '\020'
                ammo[0] = 0;
                break;

            case 12: // '\f'
                ammo[1] = 0;
                break;

            case 3: // '\003'
                addAmmo(5, 0);
                break;

            case 4: // '\004'
                addAmmo(10, 0);
                break;

            case 51: // '3'
                // Codes 49 to 51 each set a power type for 30000 timer units, about 500 updates.
                powerType = 1;
                powerTimer = 30000;
                break;

            case 50: // '2'
                powerType = 2;
                powerTimer = 30000;
                break;

            case 49: // '1'
                powerType = 0;
                powerTimer = 30000;
                break;

            case 17: // '\021'
                hitCooldown = 10;
                lives++;
                break;

            case 5: // '\005'
            case 6: // '\006'
                level.collectGem();
                break;

            case 52: // '4'
                activateMagnet(15);
                break;

            case 53: // '5'
                activateMagnet(30);
                break;

            case 15: // '\017'
                activateShield();
                break;

            case 9: // '\t'
                addAmmo(5, 2);
                break;

            case 10: // '\n'
                addAmmo(15, 0);
                break;

            case 55: // '7'
                addAmmo(5, 1);
                break;

            case 56: // '8'
                addAmmo(10, 1);
                break;

            case 57: // '9'
                addAmmo(15, 1);
                break;

            case 14: // '\016'
                health /= 2;
                break;

            case 8: // '\b'
                activateSpeed();
                break;

            case 11: // '\013'
                score = (int) (score * 0.8D);
                break;

            case 7: // '\007'
                hitCooldown = 50;
                break;

            case 54: // '6'
                level.advanceStage();
                break;
        }
    }

    /**
     * Samples twelve points: the left, middle and right of the box at the foot line and at 6, 18
     * and 30 pixels above it.
     */
    public final void collectTiles() {
        collectTile(posX, posY + 36);
        collectTile(posX + width / 2, posY + 36);
        collectTile(posX + width, posY + 36);
        collectTile(posX, (posY + 36) - 6);
        collectTile(posX + width / 2, (posY + 36) - 6);
        collectTile(posX + width, (posY + 36) - 6);
        collectTile(posX, ((posY + 36) - 6) - 12);
        collectTile(posX + width / 2, ((posY + 36) - 6) - 12);
        collectTile(posX + width, ((posY + 36) - 6) - 12);
        collectTile(posX, ((posY + 36) - 6) - 24);
        collectTile(posX + width / 2, ((posY + 36) - 6) - 24);
        collectTile(posX + width, ((posY + 36) - 6) - 24);
    }

    // Item tile ranges on layer 3 map onto applyItem codes.
    public final boolean collectTile(int i, int j) {
        int k;
        // Each match empties the tile first, so the same item is never collected twice.
        if ((k = level.tileMap.getTile(i, j, 3)) == 926) {
            level.tileMap.setTile(i, j, 0, 3);
            Resources.playSound(0);
            addScore(100);
            return true;
        }
        // Tiles 812 to 821 give codes 0 to 9, so tile 815 gives code 3, five rounds of ammo 0;
        // tiles 840 to 847 give codes 10 to 17 and tiles 954 to 959 give codes 52 to 57.
        if (k >= 812 && k <= 821) {
            level.tileMap.setTile(i, j, 0, 3);
            applyItem(k - 812);
            return true;
        }
        if (k >= 840 && k <= 847) {
            level.tileMap.setTile(i, j, 0, 3);
            applyItem((k - 840) + 10);
            return true;
        }
        if (k >= 954 && k <= 959) {
            level.tileMap.setTile(i, j, 0, 3);
            applyItem((k - 954) + 52);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds i rounds to slot j and caps the count at 99.
     */
    public final void addAmmo(int i, int j) {
        ammo[j] += i;
        if (ammo[j] > 99)
            ammo[j] = 99;
    }

    /**
     * i is in thousands of timer units: 15 gives 15000, about 250 updates of the small form before
     * update turns it off.
     */
    public final void activateMagnet(int i) {
        setSmall(true);
        magnetActive = true;
        magnetTimer = i * 1000;
    }

    /**
     * 5000 units last 84 updates, during which update suppresses every held key.
     */
    public final void activateShield() {
        shieldActive = true;
        shieldTimer = 5000;
    }

    public final void activateSpeed() {
        speedActive = true;
        speedTimer = 15000;
    }

    /**
     * Chooses the effect rows from layer 2 flags under the feet: bits 0x140 both set start at row
     * 4, bits 0xC0 at row 8, anything else at row 0; an effect already playing is left alone.
     */
    public final void startEffect() {
        if (effectActive)
            return;
        int i;
        if (((i = level.tileMap.getFlags(posX + width / 2, posY + 36, 2)) & 0x140) == 320)
            effectIndex = 4;
        else if ((i & 0xc0) == 192)
            effectIndex = 8;
        else
            effectIndex = 0;
        effectActive = true;
        effectFrame = 0;
        effectX = (posX - width / 2) - 2;
        effectY = posY + 8;
    }

    /**
     * Each call draws one row and advances it, so the effect is tied to the render rate; starting
     * at 8 it draws rows 8 to 11, the last rows of frameRects.
     */
    public final void drawEffect(Graphics g) {
        int i = frameRects[effectIndex][0];
        int j = frameRects[effectIndex][1];
        g.setClip(effectX - TileMap.cameraX, effectY - TileMap.cameraY, frameRects[effectIndex][2], frameRects[effectIndex][3]);
        g.drawImage(Resources.objects36Image, (effectX - TileMap.cameraX) - i, (effectY - TileMap.cameraY) - j, 0);
        effectFrame++;
        // After the fourth draw effectFrame is 4 and the effect stops.
        if (effectFrame > 3)
            effectActive = false;
        effectIndex++;
    }

    /**
     * The hit's value from Level becomes the number of updates of fast rising.
     */
    public final void bounce(int i) {
        setState(6);
        boostTicks = level.getHitState(i);
    }

    /**
     * The warp itself waits: pendingAction 1 makes the next update move the player and start the
     * fade-in.
     */
    public final void startWarp(int i) {
        warpIndex = i;
        level.startFadeOut();
        pendingAction = 1;
    }

    public final void warp() {
        // Level keeps each flame's warp target in flameRespawnX and flameRespawnY.
        posX = level.getFlameRespawnX(warpIndex);
        posY = level.getFlameRespawnY(warpIndex);
    }

    /**
     * Consumed once: 1 warps to the flame's target, 2 spends a life, and either way the fade-in
     * starts and the action clears.
     */
    public final void processAction() {
        switch (pendingAction) {
            case 1: // '\001'
                warp();
                break;

            case 2: // '\002'
                loseLife();
                break;
        }
        level.startFade();
        pendingAction = 0;
    }

    /**
     * Runs from processAction after die queued it; die queues it only when lives is above zero.
     */
    public final void loseLife() {
        level.tileMap.reloadForeground();
        lives--;
        resetState();
    }

    /**
     * An argument of -1 hides the sprite instead of playing a death animation. With no lives left
     * a 50-update game-over countdown starts; otherwise a fade-out starts and a lost life is
     * queued.
     */
    public final void die(int i) {
        health = -1;
        dead = true;
        if (i == -1)
            hideSprite = true;
        else
            setAction(i, false, mainSprite);
        Resources.playSound(3);
        if (lives == 0) {
            deadTimer = 50;
        } else {
            level.startFadeOut();
            pendingAction = 2;
        }
    }

    /**
     * Scans nine points, three columns at 6, 18 and 30 pixels above the foot line, for checkpoint
     * tiles.
     */
    public final void checkBlocks() {
        checkSpot(posX, (posY + 36) - 6);
        checkSpot(posX + width / 2, (posY + 36) - 6);
        checkSpot(posX + width, (posY + 36) - 6);
        checkSpot(posX, ((posY + 36) - 6) - 12);
        checkSpot(posX + width / 2, ((posY + 36) - 6) - 12);
        checkSpot(posX + width, ((posY + 36) - 6) - 12);
        checkSpot(posX, ((posY + 36) - 6) - 24);
        checkSpot(posX + width / 2, ((posY + 36) - 6) - 24);
        checkSpot(posX + width, ((posY + 36) - 6) - 24);
    }

    /**
     * A layer 2 tile with flag 0x800 becomes the respawn point. spotY is the tile row's top minus
     * 24: j = 100 gives 96 - 24 = 72, so a respawned foot line lands at 108, the bottom of that
     * row. The tile, its right neighbour and the tile below are then rewritten.
     */
    public final boolean checkSpot(int i, int j) {
        int k;
        if (((k = level.tileMap.getFlags(i, j, 2)) & 0x800) == 2048) {
            spotX = i;
            spotY = (j / 12) * 12 - 24;
            level.tileMap.setTile(i, j, 663, 2);
            level.tileMap.setTile(i + 12, j, 664, 2);
            level.tileMap.setTile(i, j + 12, 691, 2);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Top of the collision box plus the same 8-pixel offset render uses when drawing.
     */
    public final int getTop() {
        return (posY + 36 - height) + 8;
    }

    /**
     * Field order here must match loadState exactly; pathLengths is written with its length first,
     * and the current sprite is stored only as spriteKind.
     */
    public final void saveState(DataOutputStream dataoutputstream) throws Exception {
        dataoutputstream.writeInt(posX);
        dataoutputstream.writeInt(posY);
        dataoutputstream.writeInt(width);
        dataoutputstream.writeInt(height);
        dataoutputstream.writeInt(walkSpeed);
        dataoutputstream.writeInt(runSpeed);
        dataoutputstream.writeBoolean(small);
        dataoutputstream.writeInt(direction);
        dataoutputstream.writeInt(hitCooldown);
        dataoutputstream.writeInt(health);
        dataoutputstream.writeInt(score);
        dataoutputstream.writeInt(lives);
        dataoutputstream.writeBoolean(speedActive);
        dataoutputstream.writeInt(speedTimer);
        dataoutputstream.writeBoolean(shieldActive);
        dataoutputstream.writeInt(shieldTimer);
        dataoutputstream.writeBoolean(magnetActive);
        dataoutputstream.writeInt(magnetTimer);
        dataoutputstream.writeInt(boostTicks);
        dataoutputstream.writeInt(warpIndex);
        dataoutputstream.writeInt(pendingAction);
        dataoutputstream.writeInt(spotX);
        dataoutputstream.writeInt(spotY);
        dataoutputstream.writeInt(moveMode);
        dataoutputstream.writeInt(pathIndex);
        dataoutputstream.writeBoolean(inAttack);
        dataoutputstream.writeInt(pathLengths.length);
        for (int i = 0; i < pathLengths.length; i++)
            dataoutputstream.writeInt(pathLengths[i]);

        dataoutputstream.writeBoolean(effectActive);
        dataoutputstream.writeInt(effectFrame);
        dataoutputstream.writeInt(effectX);
        dataoutputstream.writeInt(effectY);
        dataoutputstream.writeInt(effectIndex);
        dataoutputstream.writeInt(powerType);
        dataoutputstream.writeInt(powerTimer);
        dataoutputstream.writeInt(weapon);
        dataoutputstream.writeInt(ammo[0]);
        dataoutputstream.writeInt(ammo[1]);
        dataoutputstream.writeInt(ammo[2]);
        dataoutputstream.writeInt(state);
        dataoutputstream.writeInt(deadTimer);
        dataoutputstream.writeInt(spriteKind);
        dataoutputstream.writeBoolean(hideSprite);
        dataoutputstream.writeBoolean(spriteFinished);
        mainSprite.save(dataoutputstream);
        altSprite.save(dataoutputstream);
    }

    /**
     * Reads back in saveState's order and assigns state directly without setState, so the
     * animation comes from each sprite's own load rather than being restarted.
     */
    public final void loadState(DataInputStream datainputstream) throws Exception {
        posX = datainputstream.readInt();
        posY = datainputstream.readInt();
        width = datainputstream.readInt();
        height = datainputstream.readInt();
        walkSpeed = datainputstream.readInt();
        runSpeed = datainputstream.readInt();
        small = datainputstream.readBoolean();
        direction = datainputstream.readInt();
        hitCooldown = datainputstream.readInt();
        health = datainputstream.readInt();
        score = datainputstream.readInt();
        lives = datainputstream.readInt();
        speedActive = datainputstream.readBoolean();
        speedTimer = datainputstream.readInt();
        shieldActive = datainputstream.readBoolean();
        shieldTimer = datainputstream.readInt();
        magnetActive = datainputstream.readBoolean();
        magnetTimer = datainputstream.readInt();
        boostTicks = datainputstream.readInt();
        warpIndex = datainputstream.readInt();
        pendingAction = datainputstream.readInt();
        spotX = datainputstream.readInt();
        spotY = datainputstream.readInt();
        moveMode = datainputstream.readInt();
        pathIndex = datainputstream.readInt();
        inAttack = datainputstream.readBoolean();
        // The jump table comes back as a new array with the saved values, not as a reference to
        // jumpTable or smallJumpTable.
        pathLengths = new int[datainputstream.readInt()];
        for (int i = 0; i < pathLengths.length; i++)
            pathLengths[i] = datainputstream.readInt();

        effectActive = datainputstream.readBoolean();
        effectFrame = datainputstream.readInt();
        effectX = datainputstream.readInt();
        effectY = datainputstream.readInt();
        effectIndex = datainputstream.readInt();
        powerType = datainputstream.readInt();
        powerTimer = datainputstream.readInt();
        weapon = datainputstream.readInt();
        ammo[0] = datainputstream.readInt();
        ammo[1] = datainputstream.readInt();
        ammo[2] = datainputstream.readInt();
        state = datainputstream.readInt();
        deadTimer = datainputstream.readInt();
        int j = datainputstream.readInt();
        spriteKind = j;
        // Any kind other than 1 selects altSprite.
        if (j == 1)
            currentSprite = mainSprite;
        else
            currentSprite = altSprite;
        hideSprite = datainputstream.readBoolean();
        spriteFinished = datainputstream.readBoolean();
        mainSprite.load(datainputstream);
        altSprite.load(datainputstream);
    }
}
