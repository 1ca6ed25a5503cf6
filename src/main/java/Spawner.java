/*
 * A stationary actor that never takes damage and, each think, advances its animation and adds an
 * Arrow to the level when advance returns 1. The arrow starts beside the spawner on the side it
 * faces. saveState writes type tag 10 and spawnId ahead of the shared actor state, while readState
 * begins after the tag and reads spawnId first.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A stationary spawner that fires arrows
 */
public final class Spawner extends Actor {

    // Level
    public Level level;
    public int spawnId;

    /**
     * Local constructor
     */
    public Spawner(int x, int y, int direction, Level level) {

        super(x, y, level.cannonAnim, Resources.cannonImage, 0);

        super.direction = direction;
        this.level = level;

        super.onGround = true;
        this.respawn(0, false);

        // The id starts from hashCode and is replaced by the saved value in readState.
        this.spawnId = this.hashCode();
    }

    /**
     * Do normal spawner thinking
     */
    public final void think() {

        int ac = this.advance();
        if (ac == 1) {
            int x = 0;
            if (super.direction == 1) {
                // Facing right (direction 1) the arrow starts 22 pixels to the right; otherwise at
                // posX. It always starts 4 pixels below posY.
                x = 22;
            }

            this.level.addPickup(new Arrow(this.posX + x, this.posY + 4,
                    super.direction, this.level, false, 1, 12));
        }

    }

    /**
     * Paint the sprite
     */
    public final void paintExtra(Graphics g) {
        paintSprite(g);
    }

    /**
     * We cannot be hurt
     */
    public final void hurt(int damage, boolean heavyHit) {
        // Nothing
    }

    /**
     * Reactivate
     */
    public final void reactivate() {
        // Reactivation plays animation 1, where construction plays animation 0.
        this.respawn(1, false);
    }

    /**
     * Save state
     */
    public final void saveState(DataOutputStream dos) throws Exception {
        dos.writeInt(10);
        dos.writeInt(this.spawnId);
        this.saveExtra(dos);
    }

    /**
     * Load state
     */
    public final void readState(DataInputStream dis) throws Exception {
        this.spawnId = dis.readInt();
        this.loadState(dis);
    }
}
