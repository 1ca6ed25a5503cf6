/*
 * Runs the MIDlet's full-screen display: it creates the Level and the GameMenu, hands the level to
 * the menu, and starts a thread that repaints about every 60 ms while not paused. Painting is
 * delegated wholly to the menu's render. Key events go to the menu, and in menu state 5 also to
 * the level. Hiding the canvas pauses the loop and sends the menu a release of code 120, and
 * showing it again clears the level's keys.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {

    // Screen size
    public static int screenWidth, screenHeight;

    public Level game;
    public GameMenu screen;

    public boolean paused;

    public MainCanvas()
    {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them.
        super(false);

        // Enable full-screen
        this.setFullScreenMode(true);

        // Save screen size
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        // Initialize game canvases
        game = new Level(this);
        screen = new GameMenu();
        screen.p = this;
        // init runs before the menu's game field is assigned just below, so it sees game as unset.
        screen.init();
        
        // Copy instance of game to menu
        screen.game = game;

        // Main thread: constantly repaints the screen
        new Thread(this).start();

    }

    public final void paint(Graphics g)
    {
       screen.render(g);
    }

    public final void keyPressed(int arg)
    {
        // Soft key -7 is passed to the menu as code 120 only
        if (arg == -7) {
            screen.setKeyHeld(120);
            return;
        }

        // A nonzero game action is passed instead of the raw key code. A raw code reaches the menu
        // only when it is positive.
        if (getGameAction(arg) != 0) {
            screen.setKeyHeld(getGameAction(arg));
        } else if (arg > 0) {
            screen.setKeyHeld(arg);
        }

        // Key handler for gameplay
        if (screen.state == 5 && !screen.in_menu) {
            game.handleKey(arg, getGameAction(arg), true);
        }

    }

    public final void keyReleased(int arg)
    {
        // Soft key -7 is passed to the menu as code 120 only
        if (arg == -7) {
            screen.setKeyPressed(120);
            return;
        }

        if (getGameAction(arg) != 0) {
            screen.setKeyPressed(getGameAction(arg));
        } else if (arg > 0) {
            screen.setKeyPressed(arg);
        }

        // Unlike keyPressed, releases reach the level in state 5 even while in_menu is set.
        if (screen.state == 5) {
            game.handleKey(arg, getGameAction(arg), false);
        }
    }

    public final void hideNotify()
    {
        screen.setKeyPressed(120);
        paused = true;

    }

    public final void showNotify()
    {
        paused = false;

        game.clearKeys();

    }

    public long frameTime;

    /**
     * Handles visual timer
     *
     */
    public final void run()
    {
        try {
            // The loop ends once CaptainMIDlet.instance becomes null.
            while (CaptainMIDlet.instance != null) {
                long paintTime = System.currentTimeMillis();

                if (!paused) {
                    repaint();
                    serviceRepaints();
                }

                // A paint taking 20 ms is followed by a 40 ms sleep. One taking 60 ms or more
                // still sleeps 1 ms.
                frameTime = System.currentTimeMillis() - paintTime;
                if (frameTime < 60L) {
                    Thread.currentThread().sleep(60L - frameTime);
                } else {
                    Thread.currentThread().sleep(1);
                }
            }
        } catch (InterruptedException e) {
        }
    }
}
