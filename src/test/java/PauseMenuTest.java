import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        Harness.newGame();
    }

    /** Each game update counts hitCooldown down by one, so a large value counts updates. */
    private static void countUpdates() {
        Harness.player.hitCooldown = 1000;
    }

    @Test
    public void softKeyPausesResumeGoesOnAndExitLeavesToMainMenu() throws Exception {
        GameMenu menu = Harness.menu;
        assertFalse(menu.in_menu);

        // Right soft key: the pause menu opens on Resume and the game stops updating.
        Harness.press(Harness.SOFT);
        assertTrue(menu.in_menu);
        assertEquals(1, menu.menu.selected);
        countUpdates();
        Harness.step(5);
        assertEquals(1000, Harness.player.hitCooldown);

        // Resume: back to play, which updates again.
        Harness.press(Harness.FIRE);
        assertFalse(menu.in_menu);
        assertEquals(5, menu.state);
        Harness.step(5);
        assertEquals(995, Harness.player.hitCooldown);

        // Pause again, down to Exit, and the main menu comes up.
        Harness.press(Harness.SOFT);
        assertTrue(menu.in_menu);
        Harness.press(Harness.DOWN);
        assertEquals(2, menu.menu.selected);
        Harness.press(Harness.FIRE);
        assertEquals(1, menu.state);
    }
}
