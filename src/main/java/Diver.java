/*
 * Diver runs a four-phase loop from think(): patrol (0), glide (1), strike (2) and rest (3), with
 * setPhase() swapping the animation through respawn() and recording the phase. Patrol counts up to
 * 20 ticks. Once the diver is back at startY and inRange() sees the player, aimAtTarget() turns
 * the distance into a per-tick velocity and a step count, and glide() moves by it until the steps
 * run out. Strike tests the player's hitbox and, like rest, returns to patrol once hidden is set.
 * hurt() either subtracts damage and rests, or calls die(), after which think() only falls.
 * saveState and restoreState keep the persisted fields in one shared order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A flyer that patrols within patrolRange of its start. When the player is below it, it glides in a
 * straight line toward them, strikes, and then returns to patrol.
 */
public final class Diver extends Actor {

    public Level level;

    // persisted
    public int startX;
    public int startY;
    public int patrolRange;
    public int extraA;
    public int extraB;
    /**
     * Per-tick displacement toward the player, set by aimAtTarget() and added to posX/posY by
     * glide().
     */
    public int velX;
    public int velY;
    /**
     * Glide length: stepCount is compared with steps before it is incremented, so glide() moves
     * steps + 1 times.
     */
    public int steps;
    public int stepCount;
    public int phase;
    /**
     * Counts to 20 and stays there. It is reset to 0 when a dive starts, so after every dive the
     * diver patrols at least 20 ticks before the next one.
     */
    public int waitTicks;
    public boolean triggered;

    public Diver(int x, int y, Level level) {
        super(x, y, level.seagullAnim, Resources.seagullImage, 0);
        startX = x;
        startY = y;
        // health is counted down by hurt(), so on difficulty 2 the diver dies after 2 points.
        // attackDamage is passed to checkHitbox when a strike lands. range is the horizontal
        // sight distance used by inRange().
        attackDamage = attackDamages[Actor.difficulty];
        health = healthValues[Actor.difficulty];
        scoreValue = scoreValues[Actor.difficulty];
        range = sightRanges[Actor.difficulty];
        patrolRange = patrolRanges[Actor.difficulty];
        this.level = level;
        setPhase(0);
    }

    public final void think() {
        // Set by die(). Dead divers only fall and animate, and the phase logic is skipped.
        if (onGround) {
            fall();
            advance();
            return;
        }
        if (frameCounter > 0) {
            frameCounter--;
        }
        switch (phase) {
            case 0:
                patrol();
                return;
            case 1:
                glide();
                return;
            case 2:
                strike();
                return;
            case 3:
                rest();
                return;
            default:
                return;
        }
    }

    public final void glide() {
        posX += velX;
        posY += velY;
        advance();
        // With steps = 10, stepCount is checked at 0 through 10, so the switch to strike comes on
        // the 11th call.
        if (stepCount++ >= steps) {
            stepCount = 0;
            setPhase(2);
        }
    }

    public final void rest() {
        if (hidden) {
            setPhase(0);
            return;
        }
        advance();
    }

    public final void strike() {
        int result = advance();
        if (result == 1) {
            // The player's hitbox is tested only on ticks where advance() returns 1, not on every
            // tick of the strike animation.
            level.player.checkHitbox(tileX(), tileY(), width, height, attackDamage);
        }
        if (hidden) {
            setPhase(0);
        }
    }

    public final void aimAtTarget() {
        centerX = tileX() + getWidth() / 2;
        centerY = tileY() + getHeight();
        int playerX = level.player.posX + level.player.width / 2;
        int playerY = level.player.getTop();
        int dx = centerX - playerX;
        int dy = centerY - playerY;
        // The longer axis sets the step count, so that axis moves about 3 px per tick. Example: dx
        // = -60, dy = -30 gives steps = 20, velX = 3, velY = 1. The diver moves right and down,
        // toward a player below and to the right. Integer division truncates, so a short axis can
        // end up with velocity 0.
        steps = Math.abs(dy) > Math.abs(dx) ? Math.abs(dy) / 3 : Math.abs(dx) / 3;
        // When steps is 0 the division is skipped, and velX and velY keep their earlier values.
        if (steps != 0) {
            velX = (-dx) / steps;
            velY = (-dy) / steps;
        }
        stepCount = 0;
    }

    public final boolean inRange(Player2 player) {
        targetX = player.posX + player.width / 2;
        targetY = level.player.getTop();
        // targetX and targetY are updated even when the player is dead.
        if (Player2.dead) {
            return false;
        }
        centerX = tileX() + getWidth() / 2;
        centerY = tileY() + getHeight();
        int dx = centerX - targetX;
        int dy = centerY - targetY;
        // The player is seen only within range horizontally and with their getTop() 0 to 48 px below
        // the attack point.
        if (Math.abs(dx) <= range && dy <= 0 && dy >= -48) {
            // facingLeft is 1 when the player is to the right (dx < 0). patrol() copies it into
            // direction, and direction 1 is the rightward patrol direction.
            facingLeft = dx < 0 ? 1 : 0;
            return true;
        }
        return false;
    }

    public final void patrol() {
        if (waitTicks < 20) {
            waitTicks++;
        }
        // posY == startY requires the 1 px-per-tick climb below to have fully finished before
        // another dive can begin.
        if (waitTicks == 20 && posY == startY && inRange(level.player)) {
            waitTicks = 0;
            // Patrol then resumes heading toward the side the player was on.
            direction = facingLeft;
            aimAtTarget();
            setPhase(1);
            return;
        }
        // Patrol moves 2 px per tick and turns around patrolRange px either side of startX.
        if (direction == 0) {
            advance();
            posX -= 2;
            // Example: on difficulty 1, patrolRange is 144, so the diver turns at startX - 144 and
            // at startX + 144.
            if (startX - posX >= patrolRange) {
                direction = 1;
            }
        }
        else
        {
            advance();
            posX += 2;

            if(posX - startX >= patrolRange)
            {
                direction = 0;
            }
        }
        if(posY > startY)
        {
            // climb back to the start height
           posY -= 1;
        }
    }

    public final void paintExtra(Graphics g) {
        super.paintSprite(g);
    }

    public final void hurt(int hitType, boolean heavyHit) {
        int originalType = hitType;
        // Codes of 1000 and above are converted by damageFor(). The original code picks the death
        // animation: 1000, 2000 and 3000 give 5, 6 and 7, and any other value gives 4.
        if (hitType >= 1000) {
            hitType = damageFor(hitType);
        }
        health -= hitType;
        if (health <= 0) {
            if (originalType == 1000) {
                die(5);
                return;
            }
            if (originalType == 2000) {
                die(6);
                return;
            }
            if (originalType == 3000) {
                die(7);
                return;
            }
            die(4);
            return;
        }
        // A surviving diver enters rest (phase 3) and goes back to patrol once hidden is set. That
        // also cancels any glide in progress.
        frameCounter = 10;
        setPhase(3);
    }

    public final void die(int anim) {
        onGround = true;
        respawn(anim, false);
        // The diver falls away from the way it was last heading.
        fallDirection = direction == 0 ? 1 : 0;
    }

    public final void setPhase(int newPhase) {
        switch (newPhase) {
            case 0:
                // Only the patrol animation is started with true; the other phases pass false.
                respawn(0, true);
                break;
            case 1:
                respawn(1, false);
                break;
            case 2:
                respawn(2, false);
                break;
            case 3:
                respawn(3, false);
                break;
        }
        phase = newPhase;
    }

    public final void saveState(DataOutputStream out) throws Exception {
        // The leading 13 is not read back by restoreState, so the caller must consume it before
        // dispatching to restoreState.
        out.writeInt(13);
        out.writeInt(startX);
        out.writeInt(startY);
        out.writeInt(patrolRange);
        out.writeInt(extraA);
        out.writeInt(extraB);
        out.writeInt(velX);
        out.writeInt(velY);
        out.writeInt(steps);
        out.writeInt(stepCount);
        out.writeInt(phase);
        out.writeInt(waitTicks);
        out.writeBoolean(triggered);
        saveExtra(out);
    }

    public final void restoreState(DataInputStream in) throws Exception {
        // The reads must match the write order in saveState field for field, with the base Actor
        // state last.
        startX = in.readInt();
        startY = in.readInt();
        patrolRange = in.readInt();
        extraA = in.readInt();
        extraB = in.readInt();
        velX = in.readInt();
        velY = in.readInt();
        steps = in.readInt();
        stepCount = in.readInt();
        phase = in.readInt();
        waitTicks = in.readInt();
        triggered = in.readBoolean();
        loadState(in);
    }

    // Per-difficulty stats, indexed by Actor.difficulty.
    public static final int[] attackDamages = {5,  10,  15};
    public static final int[] healthValues =  {1,  1,   2};
    public static final int[] scoreValues =  {100, 150, 200};
    public static final int[] sightRanges = {48, 64, 80};
    public static final int[] patrolRanges = {128, 144, 160};

}
