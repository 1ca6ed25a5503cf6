import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts CaptainMIDlet in MicroEmulator's headless host, then stops the canvas thread's repaints
 * and draws frames itself through MainCanvas.paint, one every 60 ms as the thread would. Each test
 * class runs in a JVM of its own (surefire reuseForks false), since the MIDlet keeps static state.
 */
public final class Harness {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -7;

    public static MainCanvas canvas;
    public static GameMenu menu;
    public static Level level;
    public static Player2 player;
    private static Graphics g;

    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "CaptainMIDlet"});
        canvas = CaptainMIDlet.instance.canvas;
        menu = canvas.screen;
        level = canvas.game;
        player = level.player;
        // Let the shown canvas settle, then take over the drawing.
        Thread.sleep(300);
        canvas.paused = true;
        Thread.sleep(200);
        g = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics();
    }

    /** Draws n frames, 60 ms apart. */
    public static void step(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            canvas.paint(g);
            Thread.sleep(60);
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Draws frames until the condition holds; fails after max frames. */
    public static void until(String what, int max, Condition c) throws Exception {
        for (int i = 0; i < max; i++) {
            if (c.holds()) {
                return;
            }
            step(1);
        }
        if (!c.holds()) {
            throw new AssertionError("no " + what + " within " + max + " frames");
        }
    }

    /** Presses and releases a key, then draws the frame that reads it. */
    public static void press(int key) throws Exception {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        step(1);
    }

    /** Holds a key down for n frames. */
    public static void hold(int key, int n) throws Exception {
        canvas.keyPressed(key);
        step(n);
        canvas.keyReleased(key);
        step(1);
    }

    /** From the start: past both splashes to the main menu. */
    public static void toMainMenu() throws Exception {
        until("title splash", 60, () -> menu.state == 0 && menu.splash == 1);
        press(FIRE);
        until("main menu", 5, () -> menu.state == 1);
    }

    /** From the main menu: choose entry n. */
    public static void choose(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From the start: a new game on level 0. */
    public static void newGame() throws Exception {
        toMainMenu();
        newGameFromMenu();
    }

    /** From the main menu: Play, New Game. */
    public static void newGameFromMenu() throws Exception {
        choose(0);
        press(FIRE);
        until("game", 5, () -> menu.state == 5);
        step(2);
    }
}
