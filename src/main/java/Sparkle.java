/*
 * Stands still and fires an Arrow from its left or right side on every 34th tick, with the side
 * chosen by fallDirection as 0 or 1. think counts emitTimer down by 60 from 2000 and raises the
 * emitPending flag, and paintExtra consumes it. A paint must run after that tick's think for the
 * arrow to appear.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Sparkle extends Actor {

    public static final int[][] FRAMES = {{3, 4, 5}, {7, 8, 9}};
    public long emitTimer;
    public Level level;
    public boolean emitPending;

    public Sparkle(int newxPos, int newyPos, int direction, Level parentLevel) {
        super(newxPos, newyPos, 24, 24);
        this.fallDirection = direction;
        onGround = true;
        emitTimer = 2000L;
        level = parentLevel;
    }

    public final void think() {
        // After a shot sets frame to 1, frame goes to 2, then 0, and holds at 0 until the next
        // shot.
        if (frame != 0) {
            frame++;

            frame %= 3;
        }
        emitTimer -= 60L;
        emitPending = false;
        if (emitTimer <= 0L) {
            emitTimer = 2000L;
            emitPending = true;
            frame = 1;
        }
    }

    public final void paintExtra(Graphics g) {
        int i = FRAMES[fallDirection][frame];
        // The sheet has 7 cells per row. Index 9 gives column 2 and row 1, so an offset of 48 by
        // 24.
        int vx = 24 * (i % 7);
        int vy = 24 * (i / 7);

        g.setClip(
                posX - TileMap.cameraX,
                posY - TileMap.cameraY,
                24,
                24);
        g.drawImage(
                Resources.objects24Image,
                posX - TileMap.cameraX - vx,
                posY - TileMap.cameraY - vy,
                0);
        if (emitPending) {
            emitPending = false;
            int newxPos = 0;
            if (fallDirection == 1) {
                newxPos += 14;
            }
            level.addPickup(new Arrow(posX + newxPos, posY + 10, fallDirection, level, false, 1, 12));
        }
    }

    public final void hurt(int damage, boolean heavyHit) {
    }

    public final void saveState(DataOutputStream dos) throws Exception {
        dos.writeInt(11);

        dos.writeLong(emitTimer);

        dos.writeBoolean(emitPending);

        saveExtra(dos);
    }

    public final void loadFields(DataInputStream dis) throws Exception {

        emitTimer = dis.readLong();
        emitPending = dis.readBoolean();

        loadState(dis);
    }
}
