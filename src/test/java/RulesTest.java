/*
 * Checks self-contained rules with the MIDlet running but no game played: hiscore order and
 * storage, fixed-point trigonometry, the extra life at a million points, number formatting, and
 * map flags outside the map. The hiscore test starts from the store's initial table of five
 * entries, Max 1000 down to Hans 600.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
    }

    @Test
    public void hiscoresSubmitKeepsDescendingOrderWithTiesBelowAndTopScoreIsTheLowest() throws Exception {
        // Each submit uses a new HiScores, so entries reach the next one only through the store.
        new HiScores().submit(700, "NEW");
        // 800 ties the stored 800 of Maxima and goes below it, pushing out the lowest entry.
        new HiScores().submit(800, "TIE");
        HiScores h = new HiScores();
        h.load();
        assertArrayEquals(new int[] {1000, 800, 800, 700, 600}, h.scores);
        assertArrayEquals(new String[] {"Max", "Maxima", "TIE", "NEW", "Hans"}, h.names);
        assertEquals(600, new HiScores().lowestScore());

        // A sixth record, above the rest: load and lowestScore read the top five of all six.
        new HiScores().addScore(1200, "TOP");
        h.load();
        assertArrayEquals(new int[] {1200, 1000, 800, 800, 700}, h.scores);
        assertEquals("TOP", h.names[0]);
        assertEquals(700, new HiScores().lowestScore());
    }

    @Test
    public void sineAndCosineOfAQuarterTurn() throws Exception {
        // 256 steps to a turn, 16.16 fixed point.
        assertEquals(0, Resources.sine(0));
        assertEquals(65536, Resources.sine(64));
        assertEquals(65536, Resources.cosine(0));
    }

    @Test
    public void addScoreGivesALifeWhenCrossingAMillion() throws Exception {
        Player2 player = Harness.player;
        // 999900 + 50 = 999950 stays under a million, so no life; another 150 reaches 1000100 and
        // gives the fourth life.
        player.score = 999900;
        player.lives = 3;
        player.addScore(50);
        assertEquals(3, player.lives);
        player.addScore(150);
        assertEquals(1000100, player.score);
        assertEquals(4, player.lives);
    }

    @Test
    public void formatNumberPadsClampsAndKeepsLowDigits() throws Exception {
        Level level = Harness.level;
        // 7 is padded to three digits, 1234 keeps only its low two digits "34", and -5 becomes all
        // zeros.
        assertEquals("007", level.formatNumber(7, 3));
        assertEquals("34", level.formatNumber(1234, 2));
        assertEquals("000", level.formatNumber(-5, 3));
    }

    @Test
    public void flagsOutsideTheMapAreZeroAboveAndBelowAndOneLeftAndRight() throws Exception {
        // Loads level 0's map here, since no game was started in this class.
        Harness.level.start();
        TileMap map = Harness.level.tileMap;
        assertEquals(0, map.currentLevel);
        // Level 0's top row and left column hold flag 0, so -1 tests the explicit < 0 checks and -13
        // (row or column -1) would index outside the layers.
        int right = map.mapWidth * 12, below = map.mapHeight * 12, x = 48, y = 528;
        int[][] outside = {{x, -1, 0}, {x, -13, 0}, {x, below, 0}, {-1, -1, 0}, {right, below + 5, 0},
            {-1, y, 1}, {-13, y, 1}, {right, y, 1}, {right + 40, 0, 1}};
        for (int i = 0; i < outside.length; i++) {
            int[] o = outside[i];
            String at = o[0] + "," + o[1];
            assertEquals(at, o[2], map.getForegroundFlags(o[0], o[1]));
            // getFlags on each of layers 0 to 3 must agree with getForegroundFlags outside the
            // map.
            for (int layer = 0; layer < 4; layer++) {
                assertEquals(at + " layer " + layer, o[2], map.getFlags(o[0], o[1], layer));
            }
        }
    }
}
