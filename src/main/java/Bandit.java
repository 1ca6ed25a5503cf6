/*
 * Runs a spawner-born enemy as a state machine that think drives each tick; each state method
 * calls advance and changes state through setAction. A hit that drops health to zero or below
 * picks a death action from the raw damage code and sets onGround, and from then on every tick
 * goes to fall. Stats come from the difficulty-indexed tables. The save format is a type tag
 * followed by the fields that loadFields reads back in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy created by a Spawner. State 0 watches for the player, state 1 triggers the spawner, and
 * state 2 recovers after a hit.
 */
public final class Bandit extends Actor {

    public int state;
    public Level level;
    public Spawner spawner;
    public int kind;
    public static final int[] HEALTH = {1, 1, 2};
    public static final int[] ATTACK_DAMAGE = {15, 20, 30};
    public static final int[] ATTACK_REACH = {64, 80, 80};
    public static final int[] SCORE_VALUES = {100, 150, 350};

    /**
     * Places the bandit beside its spawner. A spawner at x 100 with direction 0 gives x 130, and
     * any other direction gives x 80; y is always 4 below the spawner.
     */
    public Bandit(Spawner parentSpawner) {
        super(0, 0, parentSpawner.level.punkratAnim, Resources.punkratImage, 0);
        direction = parentSpawner.direction;
        spawner = parentSpawner;
        level = parentSpawner.level;
        posX = parentSpawner.posX;
        posX += direction == 0 ? 30 : -20;
        posY = parentSpawner.posY + 4;

        setAction(0);
        range = ATTACK_REACH[difficulty];
        health = HEALTH[difficulty];
        scoreValue = SCORE_VALUES[difficulty];
        attackDamage = ATTACK_DAMAGE[difficulty];
        this.kind = parentSpawner.spawnId;
    }

    /**
     * Sets only level; every other field keeps its default until loadFields fills it.
     */
    public Bandit(Level parentLevel) {
        super(0, 0, parentLevel.punkratAnim, Resources.punkratImage, 0);
        level = parentLevel;
    }

    public final void think() {
        if (onGround) {
            fall();
            return;
        }
        if (frameCounter > 0) {
            frameCounter--;
        }
        switch (state) {
            case 0:
                watch();
                return;
            case 1:
                triggerSpawner();
                return;
            case 2:
                recover();
                return;
        }
    }

    public final void recover() {
        if (hidden) {
            setAction(0);
        }
        advance();
    }

    /**
     * Returns to state 0 once hidden is set, without advancing on that tick.
     */
    public final void triggerSpawner() {
        if (hidden) {
            setAction(0);
            return;
        }
        int actionResult = advance();
        if (actionResult == 1) {
            spawner.reactivate();
        }
    }

    public final void watch() {
        advance();
        int actionResult = aimAt(level.player);
        if (actionResult == 0) {
            return;
        }
        // A successful aim is ignored unless facingLeft matches the stored direction.
        if (facingLeft == direction) {
            setAction(1);
        }
    }

    public final void paintExtra(Graphics g) {
        super.paintSprite(g);
    }

    public final void hurt(int damage, boolean heavyHit) {
        int actionResult = damage;
        // Codes of 1000 and above are converted by damageFor, but the raw code still picks the
        // death animation.
        if (damage >= 1000) {
            damage = damageFor(damage);
        }

        health -= damage;
        if (health <= 0) {
            // Example: code 1500 is converted by damageFor but matches none of these, so the
            // bandit dies with action 6.
            if (actionResult == 1000) {
                die(4);
            } else if (actionResult == 2000) {
                die(5);
            } else if (actionResult == 3000) {
                die(3);
            } else {
                die(6);
            }
        } else {
            // State 2 has no case in setAction, so a non-fatal hit changes only the state field
            // and the counter.
            frameCounter = 10;
            setAction(2);
        }
    }

    public final void die(int agentAction) {
        // Once this is set, think sends every later tick to fall, so the state methods stop
        // running.
        onGround = true;
        respawn(agentAction, false);
        fallDirection = direction == 0 ? 1 : 0;
    }

    public final void setAction(int newAction) {
        switch (newAction) {
            case 0:
                respawn(0, true);
                break;
            case 1:
                respawn(1, false);
                break;
        }
        this.state = newAction;
    }

    /**
     * 15 is the type tag. loadFields does not read it, so the caller must consume it before
     * calling.
     */
    public final void saveState(DataOutputStream dos) throws Exception {
        dos.writeInt(15);
        dos.writeInt(state);
        dos.writeInt(kind);
        saveExtra(dos);
    }

    public final void loadFields(DataInputStream dis) throws Exception {
        state = dis.readInt();
        kind = dis.readInt();
        loadState(dis);
    }
}
