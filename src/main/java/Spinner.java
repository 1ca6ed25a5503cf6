import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The spinner thingy
 */
public final class Spinner extends Actor {

    // Height of the arc, in 16.16 fixed point
    public int amplitude;

    // Parameters
    public int angle2;
    public int period;

    public int stepVar;
    public int thresh;

    // Running variables
    public int param1;
    public int stepVar2;

    public Level level;

    /**
     * Local constructor
     */
    public Spinner(int x, int y, int direction, Level level, int amplitude) {

        // The 8x8 box matches the paint clip and the four corner probes at +8 in think.
        super(x, y, 8, 8);

        this.level = level;
        // With period 14, angle2 = 90 / 14 = 6 (integer division). stepVar2 then runs 6, 12, ...,
        // 180, which gives 30 curved steps before it passes 180.
        this.configure(amplitude, 14, 180);
        this.attackDamage = 0;
        this.fallDirection = direction;
    }

    /**
     * Do normal spinner thinking
     */
    public final void think() {

        // Direction 0 moves left. The speed is 3 px per frame on the curve and 2 once past the
        // threshold.
        if (this.fallDirection == 0) {

            // Moving left
            if (this.isPastThreshold()) {
                this.posX -= 2;

            } else {
                this.posX -= 3;
            }

        } else {

            // Moving right
            if (this.isPastThreshold()) {
                this.posX += 2;

            } else {
                this.posX += 3;
            }
        }

        // advanceArc returns the change in height since the last frame, so over the arc these
        // steps add up to the sine curve.
        this.posY -= this.advanceArc();

        if (this.isPastThreshold()) {
            // Past the threshold, the last delta keeps repeating, and this adds 1 px of downward
            // drift each frame.
            this.posY++;
        }

        // Hit the wall?
        int c1 = this.level.tileMap.getForegroundFlags(this.posX, this.posY);
        c1 |= level.tileMap.getForegroundFlags(this.posX + 8, this.posY);
        c1 |= this.level.tileMap.getForegroundFlags(this.posX + 8, this.posY + 8);
        c1 |= this.level.tileMap.getForegroundFlags(this.posX, this.posY + 8);

        // Bit 1 of the foreground flags marks a solid tile. Touching one with any corner detonates
        // the spinner.
        if ((c1 & 1) == 1) {
            this.fire();
        }
    }

    /**
     * Paint the sprite
     */
    public final void paintExtra(Graphics g) {
        g.setClip(this.posX - TileMap.cameraX, this.posY - TileMap.cameraY, 8, 8);
        g.drawImage(Resources.objects12Image, this.posX - TileMap.cameraX - 72,
                this.posY - TileMap.cameraY - 12, 0);
    }

    /**
     * We can be hurt
     */
    public final void hurt(int damage, boolean heavyHit) {
        this.fire();
    }

    /**
     * Spawn an exploding bomb.
     *
     * Kill ourself.
     */
    public final void fire() {

        Bomb b = new Bomb(this.posX, this.posY, 3, 0, this.level);
        // Bomb strength depends on difficulty: 5, 10 or 20.
        b.attackDamage = Spinner.bombDamage[difficulty];
        b.explode();

        this.level.addPickup(b);
        this.offscreen = true;
    }
    public static final int[] bombDamage = {5, 10, 20};

    /**
     * Save state
     */
    public final void saveState(DataOutputStream dos) throws Exception {
        // The type tag 9 comes first and readState does not read it, so the loader must consume
        // it. The field order must match readState.
        dos.writeInt(9);
        dos.writeInt(this.amplitude);
        dos.writeInt(this.angle2);
        dos.writeInt(this.period);
        dos.writeInt(this.param1);
        dos.writeInt(this.thresh);
        dos.writeInt(this.stepVar2);
        dos.writeInt(this.stepVar);
        this.saveExtra(dos);
    }

    /**
     * Load state
     */
    public final void readState(DataInputStream dis) throws Exception {

        this.amplitude = dis.readInt();
        this.angle2 = dis.readInt();
        this.period = dis.readInt();
        this.param1 = dis.readInt();
        this.thresh = dis.readInt();
        this.stepVar2 = dis.readInt();
        this.stepVar = dis.readInt();
        this.loadState(dis);
    }

    /**
     * Configure the spinner
     */
    public final void configure(int amplitude, int period, int thresh) {

        this.amplitude = Resources.intToFixed(amplitude);
        this.period = period;
        this.angle2 = 90 / this.period;

        this.stepVar2 = this.angle2;
        this.thresh = thresh;
    }

    /**
     * Advance the spinner
     */
    public final int advanceArc() {

        if (this.isPastThreshold()) {
            return this.stepVar;
        }

        // Figure out the sine
        int angle2 = ((this.stepVar2 * 256) / 360);
        angle2 = Resources.sine(angle2);

        // Multiply by amplitude
        angle2 = Resources.fixedMul(angle2, this.amplitude);
        angle2 = Resources.fixedRound(angle2);

        // Subtract step var
        this.stepVar = Resources.fixedToInt(angle2) - this.param1;

        // Next step var
        this.param1 = Resources.fixedToInt(angle2);
        this.stepVar2 += this.angle2;

        return this.stepVar;
    }

    /**
     * Past the threshold?
     */
    public final boolean isPastThreshold() {

        // This is a strict comparison: stepVar2 equal to thresh still counts as on the curve.
        if (this.stepVar2 > this.thresh) {
            return true;
        }

        return false;
    }
}
