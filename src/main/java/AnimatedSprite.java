import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class is a sort-of substitute for the MIDP animated sprite
 */
public class AnimatedSprite {

    // Values
    public Sprite sprite;
    public int direction = 0;

    // Parameters
    public boolean loop;
    public int frame;

    private int x;
    private int y;
    public boolean finished;

    /**
     * j1 is the reference width used when mirroring. It starts as the width of the first frame of
     * animation 0.
     */
    private int j1; // Mirrored actor stuff
    private int j2; // Mirrored actor stuff
    private int j3; // Mirrored actor stuff

    private long param3;
    public int animId;
    private long param5;
    private int offx; // offx
    private int offy; // offy
    private int param8;
    private int param9;
    public int width;
    public int height;

    // Frames
    private int[][] frames;

    // Loader
    private AnimationLoader frameSource;

    /**
     * Set the max width
     */
    public final void syncWidth() {
        // Makes the current frame width the mirroring reference.
        this.j1 = this.param8;
    }

    /**
     * Local constructor
     */
    public AnimatedSprite(AnimationLoader frameSource, Image image) {

        // Set the frame source
        this.frameSource = frameSource;
        this.sprite = new Sprite(image);

        this.j1 = frameSource.getAnimation(0)[0][6];
    }

    /**
     * Local constructor
     */
    public AnimatedSprite(int x, int y) {

        // Set the position
        this.x = x;
        this.y = y;
    }

    /**
     * Paint the sprite
     */
    public void paint(Graphics g) {

        // Direction 1 draws unflipped; any other value draws mirrored.
        if (this.direction == 1) {

            // Not flipped
            int aX = this.x + this.offx;
            int aY = this.y + this.offy;

            // Paint clipped
            g.setClip(aX, aY, this.param8 - 1, this.param9);

            this.sprite.setTransform(Sprite.TRANS_NONE);
            ((Layer) this.sprite).setPosition(aX - this.j2 - 1, aY - this.j3);
            this.sprite.paint(g);

        } else {

            // Flipped
            int aX = this.x - this.offx + (this.j1 - this.param8);
            // When mirrored, the sheet offset j2 is measured from the image's right edge.
            int aX2 = -((Layer) this.sprite).getWidth() + this.param8 + this.j2;
            int aY = this.y + this.offy;
            int aY2 = this.j3;

            // Paint clipped
            g.setClip(aX, aY, this.param8, this.param9);

            this.sprite.setTransform(Sprite.TRANS_MIRROR);
            ((Layer) this.sprite).setPosition(aX + aX2, aY - aY2);
            this.sprite.paint(g);
        }
    }

    /**
     * Translate X based
     */
    public final int toScreenX(int x) {

        if (this.direction == 1) {
            return x + this.offx;
        }

        // Must stay in step with the mirrored position in paint.
        return x - this.offx + (this.j1 - this.param8);
    }

    /**
     * Translate Y based
     */
    public final int toScreenY(int y) {
        return y + this.offy;
    }

    /**
     * Get our width
     */
    public int getWidth2() {
        return this.width;
    }

    /**
     * Get our height
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * Set position
     */
    public final void setPosition2(int x, int y) {

        this.x = x;
        this.y = y;
    }

    /**
     * Play an animation
     */
    public final int play(int anim, boolean loop) {

        // Setup stuff
        this.frames = this.frameSource.getAnimation(anim);
        this.animId = anim;
        this.loop = loop;

        // frame -1 with a zero start time makes the advanceFrame call below move straight to frame
        // 0.
        this.frame = -1;

        this.param3 = 0L;
        this.finished = false;

        // Call advance now
        return this.advanceFrame();
    }

    /**
     * Advance an animation frame
     */
    public final int advanceFrame() {

        // Frame rows are {offx, offy, event, duration, j2, j3, width, height}.
        int anim = -1;
        int[] frame2;

        // Time for the next frame?
        if (System.currentTimeMillis() >= this.param5 + this.param3) {

            this.frame++;
            this.finished = false;

            // Past the last frame?
            if (this.frame == this.frames.length) {

                this.finished = true;
                // A non-looping animation holds its last frame and returns 0 on every later call.
                if (!this.loop) {

                    // End of animation
                    this.frame--;
                    return 0;

                } else {

                    this.frame = 0;
                }
            }

            frame2 = this.frames[this.frame];

            // Frame data parsed
            this.offx = frame2[0];
            this.offy = frame2[1];
            // The frame event code is returned only on the call that changes frame; otherwise -1.
            anim = frame2[2];
            // Every frame lasts 20 ms longer than its listed duration.
            this.param5 = frame2[3] + 20;
            this.param3 = System.currentTimeMillis();
            this.j2 = frame2[4];
            this.j3 = frame2[5];
            this.param8 = frame2[6];
            this.param9 = frame2[7];
        }

        // Always set width and height
        this.width = this.param8;
        this.height = this.param9;

        return anim;
    }
    /**
     * Save state
     */
    public final void save(DataOutputStream dos) throws Exception {

        // Timing is not saved, so after load the current frame runs for whatever time is left
        // over.
        dos.writeInt(this.direction);
        dos.writeBoolean(this.loop);
        dos.writeInt(this.frame);
        dos.writeInt(this.x);
        dos.writeInt(this.y);
        dos.writeBoolean(this.finished);
        dos.writeInt(this.j1);
        dos.writeInt(this.j2);
        dos.writeInt(this.j3);
        dos.writeInt(this.param8);
        dos.writeInt(this.param9);
        dos.writeInt(this.offx);
        dos.writeInt(this.offy);
        dos.writeInt(this.animId);
    }

    /**
     * Load state
     */
    public final void load(DataInputStream dis) throws Exception {

        this.direction = dis.readInt();
        this.loop = dis.readBoolean();
        this.frame = dis.readInt();
        this.x = dis.readInt();
        this.y = dis.readInt();
        this.finished = dis.readBoolean();
        this.j1 = dis.readInt();
        this.j2 = dis.readInt();
        this.j3 = dis.readInt();
        this.param8 = dis.readInt();
        this.param9 = dis.readInt();
        this.offx = dis.readInt();
        this.offy = dis.readInt();
        this.animId = dis.readInt();
        this.frames = this.frameSource.getAnimation(this.animId);
    }
}
