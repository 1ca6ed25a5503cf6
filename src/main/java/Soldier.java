/*
 * Runs a guarding enemy whose think dispatches six actions. guard and returnHome wait for hidden,
 * patrol walks and picks an attack, leap hops along the offsets table and then throws, armThrow
 * swings a separate arm sprite, and strike hits close in. In patrol the attack depends on the
 * aimAt result and the horizontal centre distance from distanceTo, and a leap also needs free
 * ground from canMoveTo. The arm sprite is advanced and hit-tested in armThrow, drawn in
 * paintExtra only during action 4, and saved with the soldier.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Guards near homeX. Actions are 0 guard, 1 patrol, 2 return home, 3 leap, 4 arm throw, 5 strike.
 */
public final class Soldier extends Actor {

    public int action;
    public static final int[] HIT_POINTS = {50, 100, 200};
    public static final int[] ATTACK_DAMAGE = {15, 20, 40};
    public static final int[] STRIKE_DAMAGES = {18, 22, 40};
    public static final int[] CONTACT_DAMAGES = {15, 20, 45};
    public static final int[] SCORE_VALUES = {7000, 10000, 20000};
    public static final int[] REACHES = {112, 128, 144};
    public static final int[] AIM_RANGES = {64, 64, 64};
    public int reach;
    public int state;
    public int homeX;
    public int homeY;
    // Vertical offsets per frame of the leaping throw
    public int[] THROW_OFFSETS = {-6, -18, -24, -30, -24, -18, -12, 0, 0};
    public Level level;
    public AnimatedSprite arm;

    /**
     * homeY is the baseline that returnHome restores and leap offsets from; homeX is the centre of
     * the detection range in patrol.
     */
    public Soldier(int newxPos, int newyPos, Level parentLevel) {
        super(newxPos, newyPos, parentLevel.katherineAnim, Resources.katherineImage, 6);
        arm = new AnimatedSprite(parentLevel.whipAnim, Resources.whipImage);
        level = parentLevel;
        health = HIT_POINTS[difficulty];
        attackDamage = CONTACT_DAMAGES[difficulty];
        scoreValue = SCORE_VALUES[difficulty];
        range = AIM_RANGES[difficulty];
        reach = REACHES[difficulty];
        setAction(0);
        homeX = newxPos;
        homeY = newyPos;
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
                guard();
                return;
            case 1:
                patrol();
                return;
            case 2:
                returnHome();
                return;
            case 3:
                leap();
                return;
            case 4:
                armThrow();
                return;
            case 5:
                strike();
                return;
        }
    }

    /**
     * Once hidden is set the soldier reverses and starts patrolling.
     */
    public final void guard() {
        if (hidden) {
            direction = direction == 0 ? 1 : 0;
            setAction(1);
            return;
        }
        advance();
    }

    public final void returnHome() {
        // Resets posY to homeY on every tick, undoing any leap offset. Hits that do not kill start
        // this action.
        posY = homeY;
        if (hidden) {
            setAction(0);
            return;
        }
        advance();
    }

    public final void leap() {
        // frame indexes THROW_OFFSETS, so it must stay within 0 to 8. Frames 0 to 6 each move 5
        // pixels, 35 in all. Example: frame 3 puts posY 30 above homeY.
        posY = homeY + THROW_OFFSETS[frame];
        if (frame < 7) {
            if (direction == 0) {
                posX -= 5;
            } else {
                posX += 5;
            }
        }
        // When hidden is set, the soldier aims again, faces the player, restarts the arm animation
        // and goes straight to armThrow.
        if (hidden) {
            aimAt(level.player);
            direction = facingLeft;
            arm.play(0, false);
            setAction(4);
            return;
        }
        advance();
    }

    public final void strike() {
        if (hidden) {
            setAction(0);
            return;
        }
        int actionResult = advance();
        if (actionResult == 1) {
            int newxPos = tileX();
            // The box starts half of width ahead of the sprite and half of width above
            // it.
            newxPos += direction == 0 ? -width / 2 : width / 2;
            int newyPos = tileY() - width / 2;
            level.player.checkHitbox(
                    newxPos, newyPos, width,
                    height / 2, STRIKE_DAMAGES[difficulty]);
        }
    }

    public final void armThrow() {
        if (hidden) {
            setAction(0);
            return;
        }
        int actionResult = advance();
        // The arm animates every tick. Its direction is set before syncWidth so the width matches the
        // current facing.
        arm.advanceFrame();
        arm.direction = direction;
        arm.syncWidth();
        if (actionResult == 1) {
            // The box sits against the soldier's right edge when direction is 1, and otherwise one
            // arm width left of tileX. It is 16 below tileY, and its size is the arm's getWidth
            // and getHeight.
            int newxPos =
                    direction == 1
                            ? arm.toScreenX(tileX() + getWidth())
                            : arm.toScreenX(tileX() - arm.getWidth());
            int armWidth = arm.getWidth();
            int newyPos = arm.toScreenY(tileY() + 16);
            int armHeight = arm.getHeight();
            level.player.checkHitbox(
                    newxPos, newyPos, armWidth, armHeight, ATTACK_DAMAGE[difficulty]);
        }
    }

    /**
     * Checks each pixel column from 0 to distance - 1 ahead of the leading edge. Every column
     * needs the lowest flag bit set under the foot and clear 12 pixels up. A distance of 0 or less
     * returns true. The 50 used by patrol is more than the 35 pixels a leap moves.
     */
    public final boolean canMoveTo(int distance) {
        for (int flag = 0; flag < distance; flag++) {
            if (direction == 0) {
                if (1
                                != (level.tileMap.getForegroundFlags(
                                posX - flag, posY + 36)
                                & 1)
                        || (level.tileMap.getForegroundFlags(
                        posX - flag, posY + 36 - 12)
                        & 1)
                        == 1) {
                    return false;
                }
            } else {
                if (1
                                != (level.tileMap.getForegroundFlags(
                                posX + flag + getWidth(), posY + 36)
                                & 1)
                        || (level.tileMap.getForegroundFlags(
                        posX + flag + getWidth(), posY + 36 - 12)
                        & 1)
                        == 1) {
                    return false;
                }
            }
        }
        return true;
    }

    public final void patrol() {
        boolean detected = false;
        if (isHit(level.player, homeX, reach)) {
            detected = true;
            direction = facingLeft;
            // aimAt results 4 to 6 choose a leap or throw, and 1 to 3 a strike. Example: result 4
            // at distance 30 with 50 free pixels leaps; result 4 at distance 50, or result 5 at
            // 30, throws at once; beyond 60 the soldier keeps walking.
            int actionResult = aimAt(level.player);
            if (actionResult != 0) {
                switch (actionResult) {
                    case 4:
                    case 5:
                    case 6:
                        if (distanceTo(level.player) <= 40
                                && actionResult == 4
                                && canMoveTo(50)) {
                            setAction(3);
                            return;
                        }
                        if (distanceTo(level.player) <= 60) {
                            arm.direction = facingLeft;
                            arm.play(0, false);
                            // setAction(3) makes its respawn call first, then setAction(4)
                            // replaces it, so action ends as 4 with respawn(8).
                            setAction(3);
                            setAction(4);
                            return;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        setAction(5);
                        return;
                }
            }
        }
        // Walking probes the same flags as one column of canMoveTo. A blocked left step goes back
        // to guard unless the player was detected, while a blocked right step only sets direction
        // to 0.
        if (direction == 0) {
            if (1
                            == (level.tileMap.getForegroundFlags(
                            posX, posY + 36)
                            & 1)
                    && (level.tileMap.getForegroundFlags(
                    posX, posY + 36 - 12)
                    & 1)
                    != 1) {
                posX -= 2;
                advance();
            } else {
                if (detected) {
                    return;
                }
                setAction(0);
            }
        } else {
            if (1
                            == (level.tileMap.getForegroundFlags(
                            posX + getWidth(), posY + 36)
                            & 1)
                    && (level.tileMap.getForegroundFlags(
                    posX + getWidth(), posY + 36 - 12)
                    & 1)
                    != 1) {
                posX += 2;
                advance();
            } else {
                direction = 0;
            }
        }
    }

    /**
     * Measures the horizontal distance between the two centres and also stores this soldier's
     * centre in centerX. Example: posX 100 and width 32 give 116, and a player at 150 with width
     * 20 gives 160, so the result is 44.
     */
    public final int distanceTo(Player2 player) {
        int px = player.posX + player.width / 2;
        centerX = posX + width / 2;
        return Math.abs(centerX - px);
    }

    public final void paintExtra(Graphics g) {
        super.paintSprite(g);
        // The arm is placed at the right edge first and moved to the left edge when direction is
        // 0. Both placements are 16 below posY, in camera space.
        if (action == 4) {
            arm.setPosition(
                    tileX() + getWidth() - TileMap.cameraX,
                    posY - TileMap.cameraY + 16);
            if (direction == 0) {
                arm.setPosition(
                        tileX() - arm.getWidth() - TileMap.cameraX,
                        posY - TileMap.cameraY + 16);
            }
            arm.paint(g);
        }
    }

    public final void hurt(int damage, boolean heavyHit) {
        int actionResult = damage;
        if (damage >= 1000) {
            damage = damageFor(damage);
        }

        health -= damage;
        if (health <= 0) {
            // The raw code picks the death action: 1000 gives 4, 2000 gives 5, 3000 gives 6,
            // anything else 3.
            if (actionResult == 1000) {
                die(4);
            } else if (actionResult == 2000) {
                die(5);
            } else if (actionResult == 3000) {
                die(6);
            } else {
                die(3);
            }
        } else {
            frameCounter = 10;
            setAction(2);
        }
    }

    public final void die(int agentAction) {
        // Returns early on a repeat call, so only one Enemy block is added per death.
        if (onGround) {
            return;
        }
        level.addBlock(new Enemy(posX, posY, 8, 54, level, false));
        onGround = true;
        respawn(agentAction, false);
        fallDirection = direction == 0 ? 1 : 0;
    }

    public final void setAction(int dispatchAction) {
        switch (dispatchAction) {
            case 0:
                respawn(0, false);
                break;
            case 1:
                respawn(1, true);
                break;
            case 2:
                respawn(2, false);
                break;
            case 3:
                respawn(7, false);
                break;
            case 4:
                respawn(8, false);
                break;
            case 5:
                respawn(9, false);
                break;
        }
        action = dispatchAction;
    }

    public final void saveState(DataOutputStream dos) throws Exception {
        // 1 is the type tag. loadFields reads the remaining fields and the arm in this same order.
        dos.writeInt(1);
        dos.writeInt(action);
        dos.writeInt(state);
        dos.writeInt(homeY);
        dos.writeInt(reach);
        dos.writeInt(homeX);
        arm.save(dos);
        saveExtra(dos);
    }

    public final void loadFields(DataInputStream dis) throws Exception {
        action = dis.readInt();
        state = dis.readInt();
        homeY = dis.readInt();
        reach = dis.readInt();
        homeX = dis.readInt();
        arm.load(dis);
        loadState(dis);
    }
}
