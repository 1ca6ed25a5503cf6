import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy that patrols around its spawn x and fires arrows at the player. When built with a saved
 * Enemy it is persistent: it uses its own stat table, is not held to patrolRange while walking, and
 * puts that enemy back into the level when it dies.
 */
public final class Walker2 extends Actor {

    public Level level;

    // Spawn x; a non-persistent walker stays within patrolRange of it.
    public int homeX;
    public int patrolRange;
    // state: 0 = walk, 1 = turn, 2 = attack high, 3 = attack low, 4 = hurt
    public int state;
    public boolean persistent;

    // Put back into the level when a persistent walker dies.
    public Enemy saved;

    public Walker2(int x, int y, Level level, Enemy s) {
        super(x, y, level.thiefAnim, Resources.thiefImage, 6);
        homeX = x;
        if (s != null) {
            persistent = true;
            saved = s;
        }
        // health is what hurt() counts down. On difficulty 1 a non-persistent walker
        // takes 9 points and a persistent one 80. Non-persistent walkers take their stats from
        // damages, healthPoints, scores and aimRanges; persistent ones from hitDamage,
        // bodyHealth, persistentScores and persistentAimRanges.
        if (persistent) {
            attackDamage = hitDamage[Actor.difficulty];
            health = bodyHealth[Actor.difficulty];
            scoreValue = persistentScores[Actor.difficulty];
            range = persistentAimRanges[Actor.difficulty];
            patrolRange = 300; // patrol range
        } else {
            attackDamage = damages[Actor.difficulty];
            health = healthPoints[Actor.difficulty];
            scoreValue = scores[Actor.difficulty];
            range = aimRanges[Actor.difficulty];
            patrolRange = attackRanges[Actor.difficulty]; // patrol range
        }
        this.level = level;
        // Starts in the turn state, so turn() makes the first choice between walking and
        // attacking.
        setState(1);
    }

    public final void think() {
        // Once die() sets onGround the walker only falls, and no state logic runs again.
        if (onGround) {
            fall();
            return;
        }
        if (frameCounter > 0)
            frameCounter--;
        switch (state) {
            case 0: // walk
                walk();
                return;
            case 1: // turn around
                turn();
                return;
            case 2: // attack high
                attackHigh();
                // fall through
            default:
                return;
            case 3: // attack low
                attackLow();
                return;
            case 4: // hurt
                idle();
                break;
        }
    }

    public final void idle() {
        if (hidden) {
            setState(1);
            return;
        }
        advance();
    }

    public final void attackLow() {
        if (hidden) {
            setState(1);
            return;
        }
        int result = advance();
        // advance() returning 1 marks the frame that releases the arrow. Facing left (direction 0)
        // it spawns 2 px left of x, otherwise 16 px right, and 22 px down.
        if (result == 1) {
            int offset = direction == 0 ? -2 : 16;
            level.addPickup(new Arrow(posX + offset, posY + 22, direction, level, false, 3, 5));
        }
    }

    public final void attackHigh() {
        if (hidden) {
            setState(1);
            return;
        }
        int result = advance();
        // Same as the low attack, but the arrow starts at x - 4 or x + 20 and 34 px down.
        if (result == 1) {
            int offset = direction == 0 ? -4 : 20;
            level.addPickup(new Arrow(posX + offset, posY + 34, direction, level, false, 3, 5));
        }
    }

    /**
     * Face the player and start the attack matching the given aim result.
     */
    public final void reactTo(int aim) {
        // States 2 and 3 are set directly because setState only picks animations for 0, 1 and 4.
        // This aim-result mapping must stay in step with the one in walk().
        direction = facingLeft;
        switch (aim) {
            case 1:
            case 3:
            case 4:
            case 5:
                state = 3;
                respawn(4, true);
                break;
            case 2:
            case 6:
                state = 2;
                respawn(3, true);
                return;
            default:
                break;
        }
    }

    public final void walk() {
        boolean attacked = false;

        // Player in range: face them and attack.
        if (isHit(level.player, homeX, patrolRange)) {
            attacked = true;
            direction = facingLeft;
            int attackResult = aimAt(level.player);
            // An aim result of 0 starts no attack, and the walker goes on walking while facing the
            // player.
            if (attackResult != 0) {
                switch (attackResult) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                        // React with a low attack
                        state = 3;
                        respawn(4, true);
                        return;
                    case 2:
                    case 6:
                        // React with a high attack
                        state = 2;
                        respawn(3, true);
                        return;
                }
            }
        }

        if (direction == 0) {
            // Walking left needs solid ground under the leading edge at y + 36 and flag bit 1
            // clear 12 px higher. The walker moves 1 px per tick.
            if (isSolid(level.tileMap.getForegroundFlags(posX, posY + 36), 0)) {
                int flags2 = level.tileMap.getForegroundFlags(posX, posY + 36 - 12);
                if ((flags2 & 1) != 1) {
                    posX--;
                    // Only non-persistent walkers are held within patrolRange of homeX, and the step
                    // is undone rather than clamped.
                    if (Math.abs(homeX - posX) >= patrolRange && !persistent) {
                        // Past the patrol range - step back
                        posX++;
                        if (!attacked)
                        {
                            setState(1);
                            return;
                        }
                        // A walker that has just faced the player holds for 10 ticks instead of
                        // turning away.
                        frameCounter = 10;
                        return;
                    }
                    advance();
                    return;
                }
            }
            // No ground ahead or path blocked
            if (!attacked)
            {
                setState(1);
                return;
            }
            frameCounter = 10;
            return;
        }

        // Walking further right
        if (isSolid(level.tileMap.getForegroundFlags(posX + getWidth(), posY + 36), 0)) {
            int flags2 = level.tileMap.getForegroundFlags(posX + getWidth(), posY + 36 - 12);
            if ((flags2 & 1) != 1) {
                posX++;
                if (Math.abs(homeX - posX) >= patrolRange && !persistent) {
                    // Past the patrol range - step back
                    posX--;
                    if (!attacked)
                    {
                        setState(1);
                        return;
                    }
                    frameCounter = 10;
                    return;
                }
                advance();
                return;
            }
        }
        // No ground ahead or path blocked
        if (!attacked)
        {
            setState(1);
            return;
        }
        frameCounter = 10;
    }

    public final void turn() {
        // Once the turn ends, attack if still facing the player's side;
        // otherwise flip and walk on.
        if (hidden) {
            // An aim result only starts an attack if the walker already faces the player;
            // otherwise it flips direction and walks.
            int hit = aimAt(level.player);
            if (hit != 0 && direction == facingLeft) {
                reactTo(hit);
                return;
            }
            direction = direction == 0 ? 1 : 0;
            setState(0);
            return;
        }
        advance();
    }

    public final void paintExtra(Graphics g) {
        super.paintSprite(g);
    }

    public final void hurt(int hitType, boolean heavyHit) {
        int originalType = hitType;
        // Codes of 1000 and above are converted by damageFor before being subtracted. The original
        // code picks the death animation: 1000, 2000 and 3000 give 6, 7 and 8, and anything else
        // gives 5.
        if (hitType >= 1000) {
            hitType = damageFor(hitType);
        }
        health -= hitType;
        if (health <= 0) {
            if (originalType == 1000) {
                die(6);
                return;
            }
            if (originalType == 2000) {
                die(7);
                return;
            }
            if (originalType == 3000) {
                die(8);
                return;
            }
            die(5);
            return;
        }
        // A hit that does not kill pauses the walker for 10 ticks and plays the hurt animation.
        frameCounter = 10;
        setState(4);
    }

    public final void die(int anim) {
        if (persistent) {
            // Restore the saved enemy back into the level
            saved.x = posX;
            saved.y = posY;
            level.addBlock(saved);
        }
        // From here think() only calls fall(). fallDirection is set opposite to the current
        // facing.
        onGround = true;
        respawn(anim, false);
        fallDirection = direction == 0 ? 1 : 0;
    }

    public final void setState(int newState) {
        switch (newState) {
            case 0:
                // Only the walk animation loops; turn and hurt play once.
                respawn(1, true);
                break;
            case 1:
                respawn(0, false);
                break;
            case 4:
                respawn(2, false);
                break;
            default:
                break;
        }
        state = newState;
    }

    public final void saveState(DataOutputStream out) throws Exception {
        // restoreState starts at homeX and does not read this leading 16. The remaining field
        // order must match restoreState exactly.
        out.writeInt(16);
        out.writeInt(homeX);
        out.writeInt(patrolRange);
        out.writeInt(state);
        out.writeBoolean(persistent);
        // The saved enemy is written only for persistent walkers, and restoreState reads it under
        // the same flag.
        if (persistent) {
            saved.save(out);
        }
        saveExtra(out);
    }

    public final void restoreState(DataInputStream in) throws Exception {
        homeX = in.readInt();
        patrolRange = in.readInt();
        state = in.readInt();
        persistent = in.readBoolean();
        if (persistent) {
            // level must already be set, since the rebuilt Enemy is created with it.
            saved = new Enemy(0, 0, level);
            saved.load(in);
        }
        loadState(in);
    }

    // Per-difficulty stats, indexed by Actor.difficulty.
    public static final int[] damages = {5, 10, 20};
    public static final int[] healthPoints = {5, 9, 15};
    public static final int[] scores = {300, 400, 600};
    public static final int[] aimRanges = {64, 64, 80};
    public static final int[] attackRanges = {80, 96, 128};
    public static final int[] hitDamage = {15, 25, 40};
    public static final int[] bodyHealth = {40, 80, 130};
    public static final int[] persistentScores = {5000, 7000, 9000};
    public static final int[] persistentAimRanges = {48, 48, 48};

}
