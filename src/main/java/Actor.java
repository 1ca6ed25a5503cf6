import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * posX and posY are world pixels; the camera offset is applied only when painting.
 */
public abstract class Actor extends AnimatedSprite {

    public static int screenWidth, screenHeight;

    public int posX, posY;
    public boolean onGround, offscreen;
    public int range, health, frameCounter, scoreValue;
    public static int totalSpawned;
    // Difficulty 0..2, chosen in Options
    public static int difficulty;
    public int attackDamage, yOffset;
    public boolean hidden;
    public int facingLeft, attackTimer;

    // Coordinates of the target and of own center used for aiming
    public int targetX, targetY, centerX, centerY;

    // Falling table
    public int fallIndex;
    /**
     * Per-call vertical steps: rises 22 px, then descends. fall() stops at the last entry, so the
     * descent continues at 4 px per call.
     */
    public int[] fallTable = {
        -4, -4,
        -3, -3,
        -2, -2, -2,
        -1, -1,
        0,
        1, 1,
        2, 2, 2,
        3, 3,
        4, 4
    };

    // Horizontal fall direction (0 = left, otherwise right)
    public int fallDirection;

    // Values returned by damageFor for codes 1000, 3000, 2000 and others
    public static final int[] codeDamage = {
        25, 25, 17, 12
    };

    public Actor(int x, int y, AnimationLoader loader, Image img, int yOffset)
    {
        super(loader, img);
        posX = x;
        posY = y;
        this.yOffset = yOffset;

    }

    public Actor(int x, int y, int w, int h)
    {
        super(x, y);
        posX = x;
        posY = y;
        width = w;
        height = h;
    }

    public abstract void think();

    public abstract void paintExtra(Graphics g);

    public abstract void hurt(int damage, boolean heavyHit);

    public abstract void saveState(DataOutputStream dataout) throws Exception;

    public final void respawn(int anim, boolean loop)
    {

        // Reset flag and play animation
        hidden = false;
        super.play(anim, loop);

    }

    // Advances animation and returns the frame event + updates hidden flag
    public final int advance()
    {
        // Play animation, update hidden-flag
        int event = super.advanceFrame();
        // hidden mirrors finished right after the frame advances; respawn clears it.
        hidden = finished;
        return event;
    }

    // Paints the sprite on every other frame counter value
    public final void paintSprite(Graphics g)
    {
        // Resets the clip to the whole screen, since the 12x12 item drawing leaves a narrow clip.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);

        // Drawn only on even frameCounter values, so the sprite blinks as the counter runs.
        if (frameCounter % 2 == 0) {
            setPosition(posX - TileMap.cameraX, posY - TileMap.cameraY + yOffset);

            // Paint the foe's image
            super.paint(g);
        }

    }

    public final int tileX()
    {
        return toScreenX(posX);
    }

    public int tileY()
    {
        return toScreenY(posY + yOffset);
    }

    public final int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * The horizontal test measures from homeX, and reach widens the 24-px attack width. On a
     * hit, centerX is recomputed from posX and facingLeft is 1 when the target lies to the right.
     */
    public final boolean isHit(Player2 p, int homeX, int reach)
    {
        // Return false if target unattackable
        if (Player2.dead) {
            return false;
        }

        // Base attack width (in pixels)
        int attackWidth = 24;

        // The vertical attack height is 30px
        targetX = p.posX + p.width / 2;
        // Vertical middle of the player's box, whose bottom edge is at p.y + 36.
        targetY = p.posY + 36 - p.height + p.height / 2;
        centerX = homeX;
        centerY = posY + height / 2;

        int distXPixels = centerX - targetX;
        int distYPixels = centerY - targetY;

        if (Math.abs(distXPixels) <= attackWidth + reach && Math.abs(distYPixels) <= 30) {

            // Set hitbox center
            centerX = posX + width / 2;
            facingLeft = centerX - targetX < 0 ? 1 : 0;

            return true;

        }

        return false;
    }

    /**
     * Enemy attack-aim. Returns 0 when the player is out of range, otherwise a
     * code from 1 to 7 for the player's position relative to this actor.
     */
    public final int aimAt(Player2 p)
    {
        // Update inline coordinates
        targetX = p.posX + p.width / 2;
        // Target fields are refreshed even when the player is dead.
        targetY = p.posY + 36 - p.height + p.height / 2;

        if (Player2.dead) {
            return 0;
        } // Return if player dead

        centerX = posX + width / 2;
        centerY = posY + height / 2;

        // Check whether target is in range
        int distXPixels = centerX - targetX;
        int distYPixels = centerY - targetY;

        if (Math.abs(distXPixels) <= range && Math.abs(distYPixels) <= 30) {

            // Set facing direction
            facingLeft = distXPixels < 0 ? 1 : 0;

            // distY above 5 means the target is above. A 30-px horizontal split gives near and far
            // codes: above 1/5, below 2/6, level 3/4. With |distY| <= 30, code 7 occurs only at
            // distY == -30, and distY == 30 returns 0.
            if (distYPixels > 5 && distYPixels < 30) {
                return Math.abs(distXPixels) < 30 ? 1 : 5;
            }
            else if (distYPixels < -5 && distYPixels > -30) {
                return Math.abs(distXPixels) < 30 ? 2 : 6;
            }
            else if (distYPixels >= -5 && distYPixels <= 5) {
                return Math.abs(distXPixels) < 30 ? 3 : 4;
            }
            else if (distYPixels <= -30) {
                return 7;
            }
        }
        return 0;
    }

    // Falls towards bottom of screen
    public final void fall()
    {
        // fallDirection 0 drifts 2 px left per call; any other value drifts 2 px right.
        posX = posX + (fallDirection == 0 ? -2 : 2);
        posY += fallTable[fallIndex];
        if (fallIndex < fallTable.length - 1) {
            fallIndex++;
        }

        // If enemy falls off screen, mark it
        if (posY > TileMap.cameraY + screenHeight) {
            // Set once the top passes the bottom of the view and never cleared here.
            offscreen = true;
        }
    }

    // Returns the damage for a hit code
    public final int damageFor(int code)
    {
        // 1000 and 3000 give 25, 2000 gives 17, and any other code gives 12.
        if (code == 1000) {
            return codeDamage[0];
        } else if (code == 3000) {
            return codeDamage[1];
        } else if (code == 2000) {
            return codeDamage[2];
        } else {
            return codeDamage[3];
        }
    }

    // Save actor state to data stream
    public final void saveExtra(DataOutputStream dataout) throws Exception
    {
        // Order must match loadState. The trailing flag tells loadState whether sprite data
        // follows.
        dataout.writeInt(posX);
        dataout.writeInt(posY);
        dataout.writeBoolean(onGround);
        dataout.writeBoolean(offscreen);

        dataout.writeInt(range);
        dataout.writeInt(health);
        dataout.writeInt(frameCounter);

        dataout.writeInt(scoreValue);
        dataout.writeInt(attackDamage);
        dataout.writeInt(yOffset);
        dataout.writeBoolean(hidden);
        dataout.writeInt(facingLeft);
        dataout.writeInt(attackTimer);

        dataout.writeInt(targetX);
        dataout.writeInt(targetY);
        dataout.writeInt(centerX);
        dataout.writeInt(centerY);
        dataout.writeInt(fallIndex);
        dataout.writeInt(fallDirection);

        // Finish by saving sprite, if there is one
        dataout.writeBoolean(sprite != null);
        if (sprite != null) {
            save(dataout);
        }

    }

    public final void loadState(DataInputStream datain) throws Exception
    {
        posX = datain.readInt();
        posY = datain.readInt();
        onGround = datain.readBoolean();
        offscreen = datain.readBoolean();

        range = datain.readInt();
        health = datain.readInt();
        frameCounter = datain.readInt();

        scoreValue = datain.readInt();
        attackDamage = datain.readInt();
        yOffset = datain.readInt();
        hidden = datain.readBoolean();
        facingLeft = datain.readInt();
        attackTimer = datain.readInt();

        targetX = datain.readInt();
        targetY = datain.readInt();
        centerX = datain.readInt();
        centerY = datain.readInt();
        fallIndex = datain.readInt();
        fallDirection = datain.readInt();

        boolean hasSprite = datain.readBoolean();
        // Sprite data is read only if the writer had a sprite.
        if (hasSprite) {
            load(datain);
        }
    }

    public final boolean isSolid(int flags, int yPos)
    {
        // Same rule as Enemy.moveY, but 0x1000 tiles block only within 1 px of a 12-px row
        // boundary.
        return (flags & 1) == 1 || ((flags & 0x1000) == 4096 && (yPos % 12) <= 1);
    }
}
