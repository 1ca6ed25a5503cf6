import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Object moving on an arc: state 2 rises, state 3 retraces the arc and then keeps falling at a
 * constant rate. Positions are whole pixels; only speed is 16.16 fixed point.
 */
public final class Enemy {

    public int x, y, kind, frame, state = 2, points, width, height;
    public boolean done, active;
    public Level level;

    /**
     * One row per kind 0..7, with the column picked at random. Kind 8 has no row here.
     */
    public static final int[][] frameTable = {
        {34, 35, 36, 37},
        {18, 19, 20, 21},
        {30, 31, 32, 33},
        {22, 23, 24, 25},
        {26, 27, 28, 29},
        {38, 39, 40, 41},
        {47, 47, 47, 47},
        {48, 48, 48, 48},
    };

    public static final int[] kindPoints = {
      1500, 2500, 5000, 7500, 15000, 25000, 500, 500  
    };

    /* Movement data */
    
    public int range = 7, speed = Resources.intToFixed(10), lastStep = 0,
        step = 1, travel = 0, direction = 0;

    public Enemy(int x, int y, int kind, int itemFrame, Level level, boolean act)
    {
        this.x = x;
        this.y = y;
        this.width = 12;
        this.height = 12;
        this.kind = kind;

        // Kind 8 would run past the eight rows of frameTable and kindPoints, so its frame comes
        // from the itemFrame argument and points stays 0.
        if (kind != 8) {

            // Pick random frame from table, depending on type
            this.frame = frameTable[kind][Math.abs(level.random.nextInt()) % 4];

            this.points = kindPoints[kind];

        } else {

            // Frame given by caller
            this.frame = itemFrame;

            // Handle big images
            if (frame == 49 || frame == 50 || frame == 51) {
                height = 36;
            }

        }
        this.level = level;

        // 10..19 before conversion to 16.16.
        this.speed = Math.abs(level.random.nextInt() % 10) + 10;
        this.speed = Resources.intToFixed(speed);
        // Result is in -3..3, and 0 becomes 1 so the object always moves sideways. The sign is the
        // direction and the magnitude is pixels per update.
        this.direction = level.random.nextInt() % 4;

        if (direction == 0) {
            direction = 1;
        }

        // 8..10 updates per half arc; 90 / range then gives 11, 10 or 9 degrees per step.
        this.range = Math.abs(level.random.nextInt() % 3) + 8;
        active = act;
    }

    public static final int[] itemFrames = {
        0, 1, 2, 7, 8, 17
    };

    // Constructor that picks type and frame at random
    public Enemy(int x, int y, Level level)
    {

        this.width = 12;
        this.height = 12;
        this.x = x;
        this.y = y;

        // Five of the six results (0..4) take this branch.
        if (Math.abs(level.random.nextInt()) % 6 <= 4) {

            // Type with a frame from the frame table
            this.kind = Math.abs(level.random.nextInt()) % 8;
            this.frame = frameTable[kind][Math.abs(level.random.nextInt()) % 4];
            this.points = kindPoints[kind];

        } else {

            // Type 8 with a frame from itemFrames
            this.kind = 8;
            this.frame = itemFrames[Math.abs(level.random.nextInt()) % itemFrames.length];

        }

        this.level = level;

        this.speed = Math.abs(level.random.nextInt() % 10) + 10;
        this.speed = Resources.intToFixed(speed);
        this.direction = level.random.nextInt() % 4;

        if (direction == 0) {
            direction = 1;
        }

        this.range = Math.abs(level.random.nextInt() % 3) + 8;
        active = true;

    }

    public final void draw(Graphics g)
    {
        // Handle default frames
        if (frame != 49 && frame != 50 && frame != 51) {
            drawFrame(g, x - TileMap.cameraX, y - TileMap.cameraY, frame);
        } // Frames 49-51 are drawn from the 36x36 object sheet
        else {

            // Frames 49..51 are adjacent 12-px columns of the 36x36 sheet, so frame 50 shifts the
            // image 12 px left.
            int offsetX = (frame - 49) * width;
            g.setClip(x - TileMap.cameraX, y - TileMap.cameraY, width, height);
            g.drawImage(Resources.objects36Image, x - TileMap.cameraX - 66 - offsetX, y - TileMap.cameraY - 114, 0);

        }
    }

    public static final void drawFrame(Graphics g, int x, int y, int frame)
    {
        // The items sheet is a grid ten cells wide of 12x12 cells: frame 34 is column 4, row 3,
        // offset (48, 36).
        int offsetX = (frame % 10) * 12,
           offsetY = (frame / 10) * 12;
        g.setClip(x, y, 12, 12);
        g.drawImage(Resources.itemsImage, x - offsetX, y - offsetY, 0);
    }

    public final void update()
    {
        if (!active) {
            return;
        }

        if (state == 2) {

            // angle = 90 - 90 / range * step
            // vertical speed = table(angle) * speed
            int angle = 90 - 90 / range * step;
            // Degrees to a 256-step turn, so 90 maps to 64. With range 8 and speed 15, step 1
            // gives angle 79, index 56, table 12785 and vspeed 2.
            int speedScale = Resources.cosine(angle * 256 / 360);

            // Note that entity speed is already in 16.16 fixed point
            int vspeed = Resources.fixedToInt(Resources.fixedMul(speedScale, speed));
            
            // On vertical collision, end the rising phase
            if (moveY(lastStep - vspeed)) {
                // Hitting a ceiling jumps to the last step, so the increment below sets state 3 in
                // this same update.
                step = range - 1;
            }
            direction = moveX(direction);

            // vspeed grows as the angle shrinks, so lastStep - vspeed is negative and the object
            // climbs by the increment.
            lastStep = vspeed;
            travel += lastStep;
            step++;

            if (step >= range) {
                state = 3;
            }

        } else {

            // Once the arc has been retraced down to step 1, the object falls by the last vspeed
            // on every update.
            if (step == 1) {

                // Slow down horizontally when hitting something below
                if (moveY(lastStep)) {
                    direction = decayToZero(direction);
                }

                direction = moveX(direction);

            } else {

                int angle = 90 - 90 / range * step;
                int speedScale = Resources.cosine(angle * 256 / 360);
                int vspeed = Resources.fixedToInt(Resources.fixedMul(speedScale, speed));

                // vspeed now shrinks with each step, so lastStep - vspeed is positive and moves
                // down.
                moveY(lastStep - vspeed);
                direction = moveX(direction);

                step--;
                lastStep = vspeed;

            }
        }
    }

    /**
     * Moves a value one unit toward zero: 3 gives 2, -1 gives 0, and 0 stays 0.
     */
    public final int decayToZero(int i)
    {
        if (i == 0) {
            return i;
        }
        return i > 0 ? i - 1 : i + 1;
    }

    /**
     * Returns the direction for the next update. It is unchanged when the whole distance is free;
     * otherwise it is reversed and one smaller (3 gives -2, 1 gives 0), and x stays at the last
     * free pixel.
     */
    public final int moveX(int dist)
    {

        /* Move X one pixel at a time while checking tile collisions */

        int v;
        if (dist == 0) {

            // Return if no movement required
            return 0;

        } else if (dist > 0) {

            // Calculate forward by moving one pixel at a time
            for (int i = 0; i < dist; i++) {
                // Probes the column just past the right edge, at the top and bottom rows of the
                // box. Flag bit 0 or 0x1000 blocks.
                v = level.tileMap.getForegroundFlags(x + 12, y) | level.tileMap.getForegroundFlags(x + 12, y + height - 1);
                if ((v & 1) == 1 || (v & 0x1000) == 4096) {
                    return -(dist - 1);
                }
                x++;
            }

        } else {

            // Calculate backward by moving one pixel at a time
            for (int i = dist; i < 0; i++) {
                v = level.tileMap.getForegroundFlags(x - 1, y) | level.tileMap.getForegroundFlags(x - 1, y + height - 1);
                if ((v & 1) == 1 || (v & 0x1000) == 4096) {
                    return -(dist + 1);
                }
                x--;
            }

        }
        return dist;
    }

    /**
     * Returns true when blocked, with y left at the last free pixel.
     */
    public final boolean moveY(int dist)
    {

        /* Move Y one pixel at a time while checking tile collisions */

        int v;
        if (dist == 0) {
            return false;
        } else if (dist > 0) {

            // Calculate forward by moving one pixel at a time
            for (int i = 0; i < dist; i++) {
                v = level.tileMap.getForegroundFlags(x, y + height) | level.tileMap.getForegroundFlags(x + 12 - 1, y + height);
                // Flag 0x1000 blocks only downward and only when the top is within 2 px of a 12-px
                // row boundary, so it can be passed from below.
                if ((v & 1) == 1 || ((v & 0x1000) == 4096 && (y % 12) <= 2)) {
                    return true;
                }
                y++;
            }
        } else {

            // Calculate backward by moving one pixel at a time
            for (int i = dist; i < 0; i++) {
                v = level.tileMap.getForegroundFlags(x, y - 1) | level.tileMap.getForegroundFlags(x + 12 - 1, y - 1);
                if ((v & 1) == 1) {
                    return true;
                }
                y--;
            }

        }
        return false;
    }

    /**
     * Field order must match load exactly. level is not written, and load leaves it as it was.
     */
    public final void save(DataOutputStream dataout) throws Exception
    {
        dataout.writeInt(x);
        dataout.writeInt(y);
        dataout.writeInt(kind);
        dataout.writeInt(frame);
        dataout.writeInt(state);
        dataout.writeInt(points);
        dataout.writeInt(width);
        dataout.writeInt(height);
        dataout.writeBoolean(done);
        dataout.writeBoolean(active);

        dataout.writeInt(range);
        dataout.writeInt(speed);
        dataout.writeInt(lastStep);
        dataout.writeInt(step);
        dataout.writeInt(travel);
        dataout.writeInt(direction);
    }

    public final void load(DataInputStream datain) throws Exception
    {
        x = datain.readInt();
        y = datain.readInt();
        kind = datain.readInt();
        frame = datain.readInt();
        state = datain.readInt();
        points = datain.readInt();
        width = datain.readInt();
        height = datain.readInt();
        done = datain.readBoolean();
        active = datain.readBoolean();

        range = datain.readInt();
        speed = datain.readInt();
        lastStep = datain.readInt();
        step = datain.readInt();
        travel = datain.readInt();
        direction = datain.readInt();
    }
}
