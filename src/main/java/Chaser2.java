/*
 * Runs a walker enemy that idles until it is switched into chase, where it faces and attacks the
 * player or steps 2 pixels per tick along ground it can stand on. Unless it is chasing, it is
 * leashed to homeX and turns back at leashRange. A chasing one uses the larger tables and a leash
 * of 300 that only affects detection, and on death it places its stored Enemy into the level.
 * think dispatches on action and setAction maps each action to a respawn call. The chase target is
 * saved only when chasing, so loading can rebuild it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Walker tied to homeX. With a chaseTarget it uses the chase tables and drops that Enemy on
 * death.
 */
public final class Chaser2 extends Actor {

    public int action;
    public static final int[] ATTACK_DAMAGE = {5, 10, 20};
    public static final int[] HEALTH = {5, 9, 15};
    public static final int[] SCORE_VALUES = {200, 250, 400};
    public static final int[] RANGES = {48, 64, 80};
    public static final int[] LEASH_RANGES = {144, 160, 176};
    public static final int[] CHASE_ATTACK_DAMAGE = {20, 35, 45};
    public static final int[] CHASE_HEALTH = {75, 120, 250};
    public static final int[] CHASE_SCORE_VALUES = {15000, 20000, 40000};
    public static final int[] CHASE_RANGES = {48, 64, 80};
    public int homeX;
    public int leashRange;
    public boolean chasing;
    public Level level;
    public Enemy chaseTarget;

    /**
     * A null chaseTarget leaves chasing false and selects the plain tables. Starting in action 1
     * means idle runs first.
     */
    public Chaser2(int newxPos, int newyPos, Level parentLevel, Enemy chaseTarget) {
        super(newxPos, newyPos, parentLevel.townsoldAnim, Resources.townsoldImage, 6);
        level = parentLevel;
        homeX = newxPos;

        if (chaseTarget != null) {
            this.chaseTarget = chaseTarget;
            chasing = true;
        }
        if (chasing) {
            attackDamage = CHASE_ATTACK_DAMAGE[difficulty];
            health = CHASE_HEALTH[difficulty];
            scoreValue = CHASE_SCORE_VALUES[difficulty];
            range = CHASE_RANGES[difficulty];
            leashRange = 300;
        } else {
            attackDamage = ATTACK_DAMAGE[difficulty];
            health = HEALTH[difficulty];
            scoreValue = SCORE_VALUES[difficulty];
            range = RANGES[difficulty];
            leashRange = LEASH_RANGES[difficulty];
        }
        level = parentLevel;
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
        // Actions 1, 5 and 6 share idle, which switches to chase once hidden is set; actions 2 to
        // 4 share strike.
        switch (action) {
            case 0:
                chase();
                return;
            case 1:
            case 5:
            case 6:
                idle();
                return;
            case 2:
            case 3:
            case 4:
                strike();
        }
    }

    public final void strike() {
        if (hidden) {
            setAction(0);
            return;
        }
        int actionResult = advance();
        switch (actionResult) {
            // Result 1 covers the lower half of the body and result 2 the full height. Both reach
            // width ahead, in a box width + 4 wide.
            case 1: {
                int newxPos = tileX();
                // Example: with width 32 and direction 0, the box starts 32 left of tileX and is
                // 36 wide; with the other direction it starts 32 to the right.
                newxPos += direction == 0 ? -width : width;
                int newyPos = tileY() + height / 2;
                level
                        .player
                        .checkHitbox(newxPos, newyPos, width + 4, height / 2, attackDamage);
                return;
            }
            case 2: {
                int newxPos = tileX();
                newxPos += direction == 0 ? -width : width;
                int newyPos = tileY();
                level.player.checkHitbox(newxPos, newyPos, width + 4, height, attackDamage);
                return;
            }
        }
    }

    public final void chase() {
        boolean detected = false;
        // The leash test here only sets detected and turns to face the player. The aim check below
        // runs on every tick either way.
        if (isHit(level.player, homeX, leashRange)) {
            detected = true;
            direction = facingLeft;
        }
        int actionResult = aimAt(level.player);
        if (actionResult != 0) {
            direction = facingLeft;
            // aimAt results 1 and 3 both start action 4 and result 2 starts action 2; any other
            // nonzero result falls through to walking.
            switch (actionResult) {
                case 1:
                case 3:
                    setAction(4);
                    return;
                case 2:
                    setAction(2);
                    return;
            }
        }
        if (direction == 0) {
            // A step left is taken only when the flags under the left foot pass isSolid and the
            // lowest bit of the flags 12 pixels higher is clear. Otherwise a detected chaser
            // stands still, and an undetected one turns right and idles.
            if (isSolid(level.tileMap.getForegroundFlags(posX, posY + 36), 0)
                    && (level.tileMap.getForegroundFlags(
                    posX, posY + 36 - 12)
                    & 1)
                    != 1) {
                posX -= 2;
                // Leash example: with homeX 500 and leashRange 144, stepping left from 358 to 356
                // reaches 144. The step is undone and the chaser turns and idles, or stands still
                // if the player was detected.
                if (Math.abs(homeX - posX) >= leashRange && !chasing) {
                    posX += 2;
                    if (detected) {
                        return;
                    }
                    direction = 1;
                    setAction(1);
                    return;
                }
                advance();
                return;
            }
            if (detected) {
                return;
            }
            direction = 1;
            setAction(1);
            return;
        }
        // Mirror of the left check, probing at posX plus the sprite width. Leash example: with
        // homeX 500 and leashRange 144, a step right from 642 to 644 reaches 144 and is undone.
        if (isSolid(level.tileMap.getForegroundFlags(posX + getWidth(), posY + 36), 0)
                && (level.tileMap.getForegroundFlags(
                posX + getWidth(), posY + 36 - 12)
                & 1)
                != 1) {
            posX += 2;
            if (Math.abs(homeX - posX) >= leashRange && !chasing) {
                posX -= 2;
                if (detected) {
                    return;
                }
                direction = 0;
                setAction(1);
                return;
            }
            advance();
            return;
        }
        if (detected) {
            return;
        }
        direction = 0;
        setAction(1);
    }

    public final void idle() {
        if (hidden) {
            setAction(0);
            return;
        }
        advance();
    }

    public final void paintExtra(Graphics g) {
        paintSprite(g);
    }

    public final void hurt(int damage, boolean heavyHit) {
        // When heavyHit is set, it dodges on 26 of 100 values (0 to 25) and takes no damage.
        // Math.abs(Integer.MIN_VALUE) stays negative, so that value also dodges.
        if (heavyHit && Math.abs(level.random.nextInt()) % 100 <= 25) {
            setAction(6);
            return;
        }
        int actionResult = damage;
        if (damage >= 1000) {
            damage = damageFor(damage);
        }

        health -= damage;
        if (health <= 0) {
            // Only code 2000 picks death action 6; codes 1000, 3000 and every other value die with
            // 5.
            if (actionResult == 1000) {
                die(5);
                return;
            }
            if (actionResult == 2000) {
                die(6);
                return;
            }
            if (actionResult == 3000) {
                die(5);
                return;
            }
            die(5);
        } else {
            // Action 5 is handled by idle, so after a non-fatal hit the chaser goes back to chase
            // once hidden is set.
            frameCounter = 10;
            setAction(5);
        }
    }

    public final void die(int agentAction) {
        // The carried Enemy is moved to the death position and added to the level before the death
        // animation starts.
        if (chaseTarget != null) {
            chaseTarget.x = posX;
            chaseTarget.y = posY;
            level.addBlock(chaseTarget);
        }
        onGround = true;
        respawn(agentAction, false);
        fallDirection = direction == 0 ? 1 : 0;
    }

    /**
     * Action 3 has no case, so setting it would change only the action field.
     */
    public final void setAction(int newAction) {
        switch (newAction) {
            case 0:
                respawn(1, true);
                break;
            case 1:
                respawn(0, false);
                break;
            case 2:
                respawn(3, false);
                break;
            case 4:
                respawn(4, false);
                break;
            case 5:
                respawn(2, false);
                break;
            case 6:
                respawn(7, false);
                break;
        }
        action = newAction;
    }

    public final void saveState(DataOutputStream dos) throws Exception {
        // 14 is the type tag, written before the fields but not read by loadFields.
        dos.writeInt(14);
        dos.writeInt(homeX);
        dos.writeInt(leashRange);
        dos.writeInt(action);
        dos.writeBoolean(chasing);
        // The target is written only when chasing is true. This matches loadFields, which builds a
        // fresh Enemy and loads into it only in that case.
        if (chasing) {
            chaseTarget.save(dos);
        }
        saveExtra(dos);
    }

    public final void loadFields(DataInputStream dis) throws Exception {
        homeX = dis.readInt();
        leashRange = dis.readInt();
        action = dis.readInt();
        chasing = dis.readBoolean();
        if (chasing) {
            chaseTarget = new Enemy(0, 0, level);
            chaseTarget.load(dis);
        }
        loadState(dis);
    }
}
