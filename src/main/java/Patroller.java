/*
 * Runs a patrolling enemy through an action machine that think drives each tick. walk steps 2
 * pixels per tick along ground it can stand on and starts a turn at an edge or at leashRange from
 * originX. turn flips direction once hidden is set, and attacks start from walk when the player is
 * inside the leash and aimed at. A fatal hit chooses a death action from the raw damage code.
 * saveState writes a type tag followed by the fields that loadFields reads back in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Walks within leashRange of originX. Actions are 0 walk, 1 turn, 2 to 4 attacks and 5 flinch.
 */
public final class Patroller extends Actor {

    public int action;
    public static final int[] ATTACK_DAMAGE = {5, 10, 20};
    public static final int[] HEALTH = {5, 9, 15};
    public static final int[] SCORE_VALUES = {150, 250, 400};
    public static final int[] RANGES = {48, 64, 80};
    public static final int[] LEASH_RANGES = {96, 112, 128};
    public int originX;
    public int leashRange;
    public Level level;

    /**
     * Starts in action 1, so the first ticks run turn and the first walk comes after a direction
     * flip.
     */
    public Patroller(int newxPos, int newyPos, Level parentLevel) {
        super(newxPos, newyPos, parentLevel.officerAnim, Resources.officerImage, 6);
        originX = newxPos;
        level = parentLevel;
        attackDamage = ATTACK_DAMAGE[difficulty];
        health = HEALTH[difficulty];
        scoreValue = SCORE_VALUES[difficulty];
        range = RANGES[difficulty];
        leashRange = LEASH_RANGES[difficulty];
        setAction(1);
    }

    public final void think() {
        if (onGround) {
            fall();
            return;
        }
        if (frameCounter > 0) {
            frameCounter--;
        }
        switch (action) {
            case 0:
                walk();
                return;
            case 1:
                turn();
                return;
            case 2:
            case 3:
            case 4:
                strike();
                return;
            case 5:
                idle();
        }
    }

    public final void strike() {
        if (hidden) {
            setAction(0);
            return;
        }
        int actionResult = advance();
        // Results 1 to 3 give three boxes: lower half, full height, and a half-height box above
        // the sprite that reaches only half of width ahead.
        switch (actionResult) {
            // Example for case 3 with width 32, height 48 and direction 1: the box starts at x
            // tileX + 16 and y tileY - 24, and is 32 wide and 24 high.
            case 1: {
                int newxPos = tileX();
                newxPos += direction == 0 ? -width : width;
                int newyPos = tileY() + height / 2;
                level.player.checkHitbox(newxPos, newyPos, width + 4, height / 2, attackDamage);
                return;
            }
            case 2: {
                int newxPos = tileX();
                newxPos += direction == 0 ? -width : width;
                int newyPos = tileY();
                level.player.checkHitbox(newxPos, newyPos, width + 4, height, attackDamage);
                return;
            }
            case 3: {
                int newxPos = tileX();
                newxPos += direction == 0 ? -width / 2 : width / 2;
                int newyPos = tileY() - height / 2;
                level.player.checkHitbox(newxPos, newyPos, width, height / 2, attackDamage);
                return;
            }
        }
    }

    public final void walk() {
        // Attacks only when the player is within leashRange of originX and direction equals
        // facingLeft.
        if (isHit(level.player, originX, leashRange)
                && direction == facingLeft) {
            int actionResult = aimAt(level.player);
            // aimAt result 1 starts action 3, 2 starts action 2 and 3 starts action 4; 0 and any
            // other result fall through to walking on this tick.
            switch (actionResult) {
                case 1:
                    setAction(3);
                    return;
                case 2:
                    setAction(2);
                    return;
                case 3:
                    setAction(4);
                    return;
            }
        }
        if (direction == 0) {
            // Steps left only when the flags under the left foot pass isSolid and the lowest bit
            // of the flags 12 pixels up is clear. A blocked step starts a turn whether or not the
            // player is near.
            if ((isSolid(
                    level.tileMap.getForegroundFlags(posX, posY + 36), 0)
                    && (level.tileMap.getForegroundFlags(
                    posX, posY + 36 - 12)
                    & 1)
                    != 1)) {
                advance();
                posX -= 2;
                // Leash example: with originX 200 and leashRange 96, stepping left to 104 starts a
                // turn. The step is kept rather than undone.
                if (Math.abs(originX - posX) >= leashRange) {
                    setAction(1);
                }
            } else {
                setAction(1);
                return;
            }
        } else if ((isSolid(
                level.tileMap.getForegroundFlags(posX + getWidth(), posY + 36), 0)
                && (level.tileMap.getForegroundFlags(
                posX + getWidth(), posY + 36 - 12)
                & 1)
                != 1)) {
            advance();
            posX += 2;
            // Mirror of the left case: with originX 200 and leashRange 96, a step right to 296
            // starts a turn.
            if (Math.abs(originX - posX) >= leashRange) {
                setAction(1);
            }
        } else {
            setAction(1);
        }
    }

    /**
     * Runs for action 5 after a non-fatal hit and goes back to walking once hidden is set.
     */
    public final void idle() {
        if (hidden) {
            setAction(0);
            return;
        }
        advance();
    }

    /**
     * Flipping direction before walking sends the patroller back toward originX after it reaches
     * the leash.
     */
    public final void turn() {
        if (hidden) {
            direction = direction == 0 ? 1 : 0;
            setAction(0);
            return;
        }
        advance();
    }

    public final void paintExtra(Graphics g) {
        paintSprite(g);
    }

    public final void hurt(int damage, boolean heavyHit) {
        int actionResult = damage;
        if (damage >= 1000) {
            damage = damageFor(damage);
        }
        health -= damage;
        if (health <= 0) {
            // The raw code picks the death action: 1000 gives 7, 2000 gives 8, 3000 gives 9, and
            // any other value, such as an ordinary hit of 4, gives 6.
            switch (actionResult) {
                case 1000:
                    die(7);
                    return;
                case 2000:
                    die(8);
                    return;
                case 3000:
                    die(9);
                    return;
            }
            die(6);
        } else {
            frameCounter = 10;
            setAction(5);
        }
    }

    public final void die(int agentAction) {
        onGround = true;
        respawn(agentAction, false);
        fallDirection = direction == 0 ? 1 : 0;
    }

    public final void setAction(int newAction) {
        switch (newAction) {
            case 0:
                respawn(3, true);
                break;
            case 1:
                respawn(0, false);
                break;
            case 2:
                respawn(4, false);
                break;
            case 3:
                respawn(5, false);
                break;
            case 4:
                respawn(2, false);
                break;
            case 5:
                respawn(1, false);
                break;
        }
        action = newAction;
    }

    public final void saveState(DataOutputStream dos) throws Exception {
        // 0 is the type tag. loadFields does not read it and reads originX, leashRange and action
        // in this order.
        dos.writeInt(0);
        dos.writeInt(originX);
        dos.writeInt(leashRange);
        dos.writeInt(action);
        saveExtra(dos);
    }

    public final void loadFields(DataInputStream dis) throws Exception {
        originX = dis.readInt();
        leashRange = dis.readInt();
        action = dis.readInt();
        loadState(dis);
    }
}
