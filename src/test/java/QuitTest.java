/*
 * Quits from main menu entry 5 and checks the teardown: state 12, no MIDlet instance, images and
 * player released, and one three-byte record in the "menu save" store.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuitTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
    }

    @Test
    public void quitWritesTheSettingsAndDestroysTheMidlet() throws Exception {
        Harness.toMainMenu();
        CaptainMIDlet midlet = CaptainMIDlet.instance;
        // Set before Quit so that the stored record's middle byte is 2.
        Actor.difficulty = 2;
        Harness.choose(5);
        assertEquals(12, Harness.menu.state);
        assertNull(CaptainMIDlet.instance);
        assertNull(Resources.tilesImage);
        assertNull(Harness.level.player);
        RecordStore rs = RecordStore.openRecordStore("menu save", false);
        assertEquals(1, rs.getNumRecords());
        assertArrayEquals(new byte[] {1, 2, 0}, rs.getRecord(1));
        rs.closeRecordStore();
    }
}
