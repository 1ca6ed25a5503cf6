/*
 * Changes options through the menu and checks they outlast a quit. Sound is switched off and
 * difficulty stepped to 2, Quit writes both, and a fresh GameMenu.load reads them back after the
 * static fields have been overwritten.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class OptionsTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
    }

    @Test
    public void changesAreKeptInMenuSaveAndReadBackAtTheNextStart() throws Exception {
        GameMenu menu = Harness.menu;
        Harness.toMainMenu();
        // The first start finds no store and turns sound on.
        assertEquals(1, GameMenu.sound);
        Harness.choose(1);
        assertEquals(3, menu.state);

        // Fire on the first entry toggles sound from 1 to 0.
        Harness.press(Harness.FIRE);
        assertEquals(0, GameMenu.sound);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        assertEquals(2, Actor.difficulty);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(1, menu.state);

        // Quit writes the settings.
        Harness.choose(5);
        assertNull(CaptainMIDlet.instance);

        // Overwriting the statics means the assertions below can only pass because of load.
        GameMenu.sound = 1;
        Actor.difficulty = 0;
        new GameMenu().load();
        assertEquals(0, GameMenu.sound);
        assertEquals(2, Actor.difficulty);
    }
}
