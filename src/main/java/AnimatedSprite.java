import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
     * mirrorWidth is the reference width used when mirroring. It starts as the width of the first
     * frame of animation 0.
     */
    private int mirrorWidth; // Mirrored actor stuff
    private int sheetX; // Frame position in the image
    private int sheetY; // Frame position in the image

    private long frameStart;
    public int animId;
    private long frameDuration;
    private int offx; // offx
    private int offy; // offy
    private int frameWidth;
    private int frameHeight;
    public int width;
    public int height;

    // Frames
    private int[][] frames;

    // Loader
    private AnimationLoader frameSource;

    /**
     * Set the mirroring reference width
     */
    public final void syncWidth() {
        // Makes the current frame width the mirroring reference.
        this.mirrorWidth = this.frameWidth;
    }

    /**
     * Local constructor
     */
    public AnimatedSprite(AnimationLoader frameSource, Image image) {

        // Set the frame source
        this.frameSource = frameSource;
        this.sprite = new Sprite(image);

        this.mirrorWidth = frameSource.getAnimation(0)[0][6];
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
            int drawX = this.x + this.offx;
            int drawY = this.y + this.offy;

            // Paint clipped
            g.setClip(drawX, drawY, this.frameWidth - 1, this.frameHeight);

            this.sprite.setTransform(Sprite.TRANS_NONE);
            this.sprite.setPosition(drawX - this.sheetX - 1, drawY - this.sheetY);
            this.sprite.paint(g);

        } else {

            // Flipped
            int drawX = this.x - this.offx + (this.mirrorWidth - this.frameWidth);
            // When mirrored, the sheet offset sheetX is measured from the image's right edge.
            int mirroredSheetShift = -this.sprite.getWidth() + this.frameWidth + this.sheetX;
            int drawY = this.y + this.offy;

            // Paint clipped
            g.setClip(drawX, drawY, this.frameWidth, this.frameHeight);

            this.sprite.setTransform(Sprite.TRANS_MIRROR);
            this.sprite.setPosition(drawX + mirroredSheetShift, drawY - this.sheetY);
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
        return x - this.offx + (this.mirrorWidth - this.frameWidth);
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
    public int getWidth() {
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
    public final void setPosition(int x, int y) {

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

        this.frameStart = 0L;
        this.finished = false;

        // Call advance now
        return this.advanceFrame();
    }

    /**
     * Advance an animation frame
     */
    public final int advanceFrame() {

        // Frame rows are {offx, offy, event, duration, sheetX, sheetY, width, height}.
        int event = -1;
        int[] frameData;

        // Time for the next frame?
        if (System.currentTimeMillis() >= this.frameDuration + this.frameStart) {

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

            frameData = this.frames[this.frame];

            // Frame data parsed
            this.offx = frameData[0];
            this.offy = frameData[1];
            // The frame event code is returned only on the call that changes frame; otherwise -1.
            event = frameData[2];
            // Every frame lasts 20 ms longer than its listed duration.
            this.frameDuration = frameData[3] + 20;
            this.frameStart = System.currentTimeMillis();
            this.sheetX = frameData[4];
            this.sheetY = frameData[5];
            this.frameWidth = frameData[6];
            this.frameHeight = frameData[7];
        }

        // Always set width and height
        this.width = this.frameWidth;
        this.height = this.frameHeight;

        return event;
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
        dos.writeInt(this.mirrorWidth);
        dos.writeInt(this.sheetX);
        dos.writeInt(this.sheetY);
        dos.writeInt(this.frameWidth);
        dos.writeInt(this.frameHeight);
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
        this.mirrorWidth = dis.readInt();
        this.sheetX = dis.readInt();
        this.sheetY = dis.readInt();
        this.frameWidth = dis.readInt();
        this.frameHeight = dis.readInt();
        this.offx = dis.readInt();
        this.offy = dis.readInt();
        this.animId = dis.readInt();
        this.frames = this.frameSource.getAnimation(this.animId);
    }
}
