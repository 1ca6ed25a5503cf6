/*
 * Checks the opening sequence: the logo splash with its image, the switch to the title splash,
 * which frees the logo image, and Fire leading to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
    }

    @Test
    public void logoSplashGivesWayToTitleSplash() throws Exception {
        assertEquals(0, Harness.menu.state);
        assertEquals(0, Harness.menu.splash);
        assertNotNull(Harness.menu.img_maxies);
        // Two seconds of logo, then the title splash with its image.
        Harness.until("title splash", 60, () -> Harness.menu.splash == 1);
        assertEquals(0, Harness.menu.state);
        assertNotNull(Harness.menu.img_splash);
        assertNull(Harness.menu.img_maxies);
        // A single Fire on the title splash opens the main menu.
        Harness.press(Harness.FIRE);
        assertEquals(1, Harness.menu.state);
    }
}
