import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu and the screens that only show and go back: Manual, Hiscore and Credits. Each test
 * starts and ends on the main menu.
 */
public class MenuTest {

    private static GameMenu menu;

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        menu = Harness.menu;
        Harness.toMainMenu();
    }

    @Before
    public void onMainMenu() {
        assertEquals(1, menu.state);
    }

    @Test
    public void cursorWrapsAndEachEntryOpensItsScreen() throws Exception {
        Harness.press(Harness.UP);
        assertEquals(5, menu.sel);
        Harness.press(Harness.DOWN);
        assertEquals(0, menu.sel);

        int[] screens = {14, 3, 10, 9, 11};
        for (int n = 0; n < screens.length; n++) {
            Harness.choose(n);
            assertEquals(screens[n], menu.state);
            Harness.press(Harness.SOFT);
            if (menu.state != 1) {
                // The Play menu has no back key; its Back entry is last, past the greyed Load Game.
                Harness.press(Harness.DOWN);
                assertEquals(2, menu.sel);
                Harness.press(Harness.FIRE);
            }
            assertEquals(1, menu.state);
            assertEquals(0, menu.sel);
        }
    }

    @Test
    public void manualPagesThroughTheHelpText() throws Exception {
        Harness.choose(2);
        assertEquals(10, menu.state);
        int count = menu.lines.length;
        assertTrue(count > 7);
        // The carriage return before each line feed is dropped.
        assertEquals("CONTROLS", menu.lines[0]);

        Harness.press(Harness.DOWN);
        assertEquals(7, menu.sel);
        for (int i = 0; i < count / 7 + 1; i++) {
            Harness.press(Harness.DOWN);
        }
        assertEquals(count - 7, menu.sel);
        Harness.press(Harness.UP);
        assertEquals(count - 14, menu.sel);

        Harness.press(Harness.SOFT);
        assertEquals(1, menu.state);
        assertNull(menu.lines);
    }

    @Test
    public void hiscoreListsTheStoredTable() throws Exception {
        new HiScores().submit(5000, "ZED");
        Harness.choose(3);
        assertEquals(9, menu.state);
        assertEquals("ZED", menu.hiscores.names[0]);
        assertEquals(5000, menu.hiscores.scores[0]);
        assertEquals("Max", menu.hiscores.names[1]);
        Harness.step(2);
        Harness.press(Harness.RIGHT);
        assertEquals(1, menu.state);
    }

    @Test
    public void creditsTurnPagesAndReturn() throws Exception {
        Harness.choose(4);
        assertEquals(11, menu.state);
        assertNotNull(menu.img_credits);
        assertEquals(0, menu.credPos);
        // A page lasts three seconds.
        menu.timer -= 3001;
        Harness.step(1);
        assertEquals(1, menu.credPos);

        Harness.press(Harness.FIRE);
        assertEquals(1, menu.state);
        assertNull(menu.img_credits);
    }
}
