/*
 * An enemy driven by a state number: think dispatches states 0 and 3 to patrol, 1 to scan, 2 to
 * attack and 4 to chase, and setState chooses the animation for each state and records it. Stats
 * come from three-entry tables indexed by difficulty. scan looks for the player near the spawn
 * point, may speed up at random, and switches to chase when the player is close; chase applies a
 * flame hitbox when advance returns 1. hurt subtracts health and either calls die, which adds an
 * Enemy block, or enters state 2.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The walking enemies
 */
public final class Walker extends Actor {

    // State
    public int state = 0;

    // General paramters
    public boolean flag2;
    public boolean flag4;

    // HP in 3 diffs
    public static final int[] healthTable = {125, 200, 500};

    // Not used
    private static final int[] speedTable = {15, 20, 40};

    // Flame strength
    public static final int[] flameDamageTable = {18, 22, 40};

    // Hits
    public static final int[] damageTable = {30, 55, 70};

    // Spawn count
    public static final int[] scoreTable = {25000, 50000, 100000};

    // Scan range
    public static final int[] scanRangeTable = {112, 128, 144};

    // Move range
    public static final int[] aimRangeTable = {64, 64, 64};

    // Parameters
    public int param1;

    public int scanRange;
    /**
     * Fixed at the spawn x; scan measures the player search from here, not from posX.
     */
    public int homeX;
    public Level level;

    /**
     * Local constructor
     */
    public Walker(int x, int y, Level level) {

        super(x, y, level.lerauxAnim, Resources.lerauxImage, 6);

        this.level = level;

        // Configure stuff
        this.health = healthTable[difficulty];
        // Difficulty 1, for example, gives health 200, attack 55, score 50000, range 64 and scan
        // range 128.
        super.attackDamage = damageTable[difficulty];
        this.scoreValue = scoreTable[difficulty];
        super.range = aimRangeTable[difficulty];

        this.scanRange = scanRangeTable[difficulty];

        // Reset state
        this.setState(0);
        // Set after setState, which does not read it.
        this.homeX = x;
    }

    /**
     * Do normal walker thinking
     */
    public final void think() {

        // die sets onGround, so once dead the walker only falls and no state runs.
        if (super.onGround) {
            this.fall();
            return;
        }

        // Counts down to zero; hurt sets it to 10.
        if (super.frameCounter > 0) {
            super.frameCounter--;
        }

        switch (this.state) {
            case 0: // Default
            // State 3 shares patrol with state 0.
            case 3: // Hurt
                {
                    this.patrol();
                    break;
                }

            case 1: // Scan
                {
                    this.scan();
                    break;
                }

            case 2: // Attack anim
                {
                    this.attack();
                    break;
                }

            case 4: // Run at the player
                {
                    this.chase();
                    break;
                }
        }
    }

    /**
     * Patrol a platform
     */
    public final void patrol() {

        // When hidden is set, patrol reverses direction and switches to scan state 1.
        if (super.hidden) {
            super.direction = super.direction == 0 ? 1 : 0;
            this.setState(1);
            return;
        }

        this.advance();
    }

    /**
     * Attack frame
     */
    public final void attack() {

        // Attack and chase both drop back to state 0 when hidden is set.
        if (super.hidden) {
            this.setState(0);
            return;
        }

        this.advance();
    }

    /**
     * Run at the player
     */
    public final void chase() {

        if (super.hidden) {
            this.setState(0);
            return;
        }

        // What happened?
        int ac = this.advance();

        // Hit the player?
        if (ac == 1) {
            // The hitbox is one body width ahead of tileX on the facing side and the upper half of
            // the body: with width 20 and height 40 facing left it spans tileX minus 20 to tileX,
            // from tileY minus 20, 20 by 20.
            int x = this.tileX();

            if (super.direction == 0) {
                x -= super.width;
            } else {
                x += super.width;
            }

            // Spawn the flame
            this.level.player.checkHitbox(x, this.tileY() - super.height / 2,
                    super.width, super.height / 2, flameDamageTable[difficulty]);
        }
    }

    /**
     * Look at the player
     */
    public final void scan() {

        // Records that the player was in range, so a blocked step to the left keeps the walker in
        // scan instead of returning to state 0.
        boolean b1 = false;

        // The player is sought within scanRange (112, 128 or 144 by difficulty) of homeX, not of
        // the current position.
        if (this.isHit(this.level.player, this.homeX, this.scanRange)) {

            b1 = true;
            super.direction = super.facingLeft;

            // The aim result is bucketed as 0, 1 to 3 and 4 to 6; other values only move the
            // walker.
            int i1 = this.aimAt(this.level.player);

            if (i1 == 0) { // Nothing to see

                // flag2 is set only by the 4 to 6 branch, so this restores step 2 and animation 1
                // after a speed-up.
                if (this.flag2) {
                    this.param1 = 2;
                    this.respawn(1, true);
                }

            } else if (i1 >= 1 && i1 <= 3) { // Close enough

                this.setState(4);
                return;

            } else if (i1 >= 4 && i1 <= 6) { // Way off

                i1 = 100;
                // The roll is 0 to 99 and values up to 10 pass, 11 chances in 100, setting step 4
                // and animation 4.
                i1 = Math.abs(this.level.random.nextInt()) % i1;

                if (i1 <= 10) { // But get ready

                    this.flag2 = true;
                    this.param1 = 4;
                    this.respawn(4, true);
                }
            }
        }

        // Move plx
        if (super.direction == 0) {

            // Moving left: ground below and no wall ahead
            if ((this.level.tileMap.getForegroundFlags(this.posX, this.posY + 36) & 1) == 1
                    && (this.level.tileMap.getForegroundFlags(this.posX, this.posY + 36 - 12) & 1) != 1) {

                // param1 is the step in pixels: 2 from entering scan, 4 after the random speed-up.
                // The ground probe is at posY + 36 and the wall probe 12 pixels above it, both
                // read from flag bit 1.
                this.posX -= this.param1;
                this.advance();

            } else {

                // Blocked to the left: stay in scan if the player was in range, else return to
                // state 0.
                if (b1) {
                    return;
                }
                this.setState(0);
            }

        } else {

            // Moving right: ground below and no wall ahead
            int bodyWidth = this.getWidth();

            // Facing right, both probes use the right edge, posX + width.
            if ((this.level.tileMap.getForegroundFlags(this.posX + bodyWidth, this.posY + 36) & 1) == 1
                    && (this.level.tileMap.getForegroundFlags(this.posX + bodyWidth, this.posY + 36 - 12) & 1) != 1) {

                this.posX += this.param1;
                this.advance();

            } else {

                // Blocked to the right, the walker only turns left and stays in scan.
                super.direction = 0;
            }
        }
    }

    /**
     * Paint the sprite
     */
    public final void paintExtra(Graphics g) {
        paintSprite(g);
    }

    /**
     * Player shot me
     */
    public final void hurt(int power, boolean heavyHit) {

        // t keeps the original value because power is overwritten below, and the death animation
        // is chosen from the exact original value.
        int t = power;

        // Destroyed?
        if (power >= 1000) {
            // Special hits of 1000 and above deal half of damageFor(power) as damage.
            power = this.damageFor(power);
            this.setState(3);

            // Integer halving: 45 becomes 22.
            power /= 2;
        }

        // Hits below 1000 subtract power unchanged: 30 from 200 leaves 170.
        this.health -= power;

        if (this.health <= 0) {

            // Exactly 1000, 2000 and 3000 give animations 7, 8 and 9; any other value, including
            // other values of 1000 and above, gives 6.
            if (t == 1000) {
                this.die(7);

            } else if (t == 2000) {
                this.die(8);

            } else if (t == 3000) {
                this.die(9);

            } else {
                this.die(6);
            }

            return;
        }

        // A surviving walker enters state 2, which replaces the state 3 set above for hits of 1000
        // and above.
        super.frameCounter = 10;
        this.setState(2);
    }

    /**
     * Get killed
     */
    public final void die(int anim) {
        // onGround acts as a once-only guard, so repeated hits add a single Enemy block.
        if(super.onGround ) return;

        super.onGround = true;
        this.level.addBlock(new Enemy(this.posX, this.posY, 8, 54, this.level, false));

        this.respawn(anim, false);
        // Falls away from the side it was facing.
        super.fallDirection = super.direction == 0 ? 1 : 0;
    }

    /**
     * Change states
     */
    public final void setState(int nstate) {

        // States 0 to 3 play the animation of the same number and state 4 plays 5; only scan
        // passes true. Other numbers change no animation but are still stored.
        switch (nstate) {
            case 0: // Base anim
                {
                    this.respawn(0, false);
                    break;
                }

            case 1: // Scan
                {
                    // Entering scan clears the speed-up flag and resets the step to 2 pixels.
                    this.flag2 = false;
                    this.param1 = 2;
                    this.respawn(1, true);
                    break;
                }

            case 2: // Attack
                {
                    this.respawn(2, false);
                    break;
                }

            case 3: // Hurt
                {
                    this.respawn(3, false);
                    break;
                }

            case 4: // Leraux-specific attack
                {
                    this.respawn(5, false);
                    break;
                }
        }

        this.state = nstate;
    }

    /**
     * Save state
     */
    public final void saveState(DataOutputStream dos) throws Exception {
        // Type tag 12 comes first; readState starts after it and reads the fields in this order
        // before the shared actor state.
        dos.writeInt(12);
        dos.writeInt(this.state);
        dos.writeBoolean(this.flag2);
        dos.writeBoolean(this.flag4);
        dos.writeInt(this.scanRange);
        dos.writeInt(this.homeX);
        dos.writeInt(this.param1);
        this.saveExtra(dos);
    }

    /**
     * Load state
     */
    public final void readState(DataInputStream dis) throws Exception {

        this.state = dis.readInt();
        this.flag2 = dis.readBoolean();
        this.flag4 = dis.readBoolean();
        this.scanRange = dis.readInt();
        this.homeX = dis.readInt();
        this.param1 = dis.readInt();
        this.loadState(dis);
    }
}
