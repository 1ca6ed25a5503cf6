/*
 * A projectile moves horizontally 4 px per tick. Its kind selects the animation and a coded
 * attackDamage of 1000, 2000, 3000 or 4000. Each tick it probes the four corners of its box with
 * the level's tryBreakBlock and tryHitBlock. It sets offscreen when the foreground tile at its
 * left edge and mid-height has flag bit 1. It ignores hurt(), and saving stores only its kind
 * after a type tag of 5.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Projectile extends Actor {

    public Level level;

    // persisted as part of a level state
    public int kind;

    // animation per kind, not saved
    public int kind0Anim;
    public int kind1Anim;
    public int kind2Anim;
    public int kind3Anim;

    static {
        int[][] sizes = {{32, 20}, {32, 20}, {32, 20}, {32, 20}};
    }

    public Projectile(int x, int y, int direction, int kind, Level level) {
        super(x, y, level.objectsAnim, Resources.objects36Image, 0);
        kind0Anim = 2;
        kind1Anim = 3;
        kind2Anim = 4;
        // Kinds 2 and 3 share animation 4 and differ only in attackDamage.
        kind3Anim = 4;
        this.kind = kind;
        this.direction = direction;
        this.level = level;
        // Kinds 0 to 3 set attackDamage to 1000 through 4000. Any other kind leaves attackDamage
        // unchanged and starts no animation.
        switch (kind) {
            case 0:
                attackDamage = 1000;
                respawn(kind0Anim, true);
                return;
            case 1:
                attackDamage = 2000;
                respawn(kind1Anim, true);
                return;
            case 2:
                attackDamage = 3000;
                respawn(kind2Anim, true);
                return;
            case 3:
                attackDamage = 4000;
                respawn(kind3Anim, true);
                return;
            default:
                return;
        }
    }

    public final void think() {
        int speed = 4;
        // Direction 0 moves left; any other value moves right.
        if (direction == 0) {
            posX -= speed;
        } else {
            posX += speed;
        }
        // Each probe sits on the left or right edge, 1 px inside the top or bottom. All four break
        // probes run before the four hit probes.
        level.tryBreakBlock(posX, posY + 1);
        level.tryBreakBlock(posX, posY + height - 1);
        level.tryBreakBlock(posX + width, posY + 1);
        level.tryBreakBlock(posX + width, posY + height - 1);
        level.tryHitBlock(posX, posY + 1);
        level.tryHitBlock(posX, posY + height - 1);
        level.tryHitBlock(posX + width, posY + 1);
        level.tryHitBlock(posX + width, posY + height - 1);
        // checks for special tile collision
        if ((level.tileMap.getForegroundFlags(posX, posY + height / 2) & 1) == 1) {
            offscreen = true;
        }
        advance();
    }

    public final void paintExtra(Graphics g) {
        super.paintSprite(g);
    }

    public final void hurt(int damage, boolean heavyHit) {
    }

    public final int getHeight() {
        return super.getHeight();
    }

    public final int tileY() {
        return super.tileY();
    }

    public final void saveState(DataOutputStream out) throws Exception {
        // restoreState reads back only kind. attackDamage and the animation chosen in the
        // constructor are not recomputed from it.
        out.writeInt(5);
        out.writeInt(kind);
        saveExtra(out);
    }

    public final void restoreState(DataInputStream in) throws Exception {
        kind = in.readInt();
        loadState(in);
    }
}
