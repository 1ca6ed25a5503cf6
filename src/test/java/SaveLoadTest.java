import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveLoadTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        Harness.newGame();
    }

    /** Player position and stats, then every enemy and bullet by kind and place. */
    private static String snapshot() {
        Player2 p = Harness.player;
        StringBuffer sb = new StringBuffer("player " + p.posX + "," + p.posY + " health " + p.health + " score " + p.score
            + " lives " + p.lives + " weapon " + p.weapon + " ammo " + p.ammo[0] + "/" + p.ammo[1] + "/" + p.ammo[2]);
        Vector[] lists = {Harness.level.enemies, Harness.level.bullets};
        for (int l = 0; l < lists.length; l++) {
            sb.append(l == 0 ? "\nenemies" : "\nbullets");
            for (int i = 0; i < lists[l].size(); i++) {
                Actor a = (Actor) lists[l].elementAt(i);
                sb.append(' ').append(a == null ? "null" : a.getClass().getName() + "@" + a.posX + "," + a.posY);
            }
        }
        return sb.toString();
    }

    /** The game as GameMenu.writeState serialises it now. */
    private static byte[] written() throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        Harness.menu.writeState(new DataOutputStream(bo));
        return bo.toByteArray();
    }

    @Test
    public void saveThenLoadGameRestoresTheLevelAndSavesTheSameBytes() throws Exception {
        GameMenu menu = Harness.menu;
        Player2 player = Harness.player;
        assertEquals(0, menu.hasSave);
        // Play a little: walk, change the stats, take weapon 1 and fire it while crouching.
        Harness.hold(Harness.LEFT, 6);
        player.score = 4321;
        player.health = 55;
        player.lives = 2;
        player.ammo[0] = 2;
        player.ammo[1] = 5;
        Harness.press('#');
        Harness.canvas.keyPressed(Harness.DOWN);
        Harness.step(3);
        Harness.canvas.keyPressed('0');
        Harness.step(2);
        Harness.canvas.keyReleased('0');
        Harness.canvas.keyReleased(Harness.DOWN);

        // Pause while the crouched shot plays (on the second sprite), up to Save: the save runs on
        // the next frame, then the "Saving" dots show.
        Harness.press(Harness.SOFT);
        String saved = snapshot();
        assertEquals(1, player.weapon);
        assertEquals(1, Harness.level.bullets.size());
        Harness.press(Harness.UP);
        assertEquals(0, menu.menu.selected);
        Harness.press(Harness.FIRE);
        Harness.step(1);
        assertEquals(1, menu.hasSave);
        assertTrue(menu.menu.savingFrames > 0);
        RecordStore rs = RecordStore.openRecordStore(menu.menu.storeName, false);
        assertEquals(2, rs.getNextRecordID());
        byte[] first = rs.getRecord(1);
        rs.closeRecordStore();
        assertArrayEquals(first, written());
        Harness.until("pause menu input", 80, () -> menu.menu.savingFrames == 0);

        // Exit, then a new game replaces everything; exit that one too.
        Harness.press(Harness.UP);
        Harness.press(Harness.FIRE);
        assertEquals(1, menu.state);
        Harness.newGameFromMenu();
        assertEquals(0, player.score);
        Harness.press(Harness.SOFT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(1, menu.state);

        // Play: the cursor now lands on Load Game, which brings the saved game back.
        Harness.choose(0);
        Harness.press(Harness.DOWN);
        assertEquals(1, menu.sel);
        Harness.press(Harness.FIRE);
        assertEquals(5, menu.state);
        assertEquals(saved, snapshot());
        // Saving straight after the load gives the same bytes.
        assertArrayEquals(first, written());
        // And play goes on from there.
        Harness.step(3);
        assertFalse(menu.in_menu);
        assertEquals(4321, player.score);
    }
}
