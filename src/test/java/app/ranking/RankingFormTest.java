/*
 * Tests RankingForm's saving, loading and insertion against a new in-memory record store for each
 * test. ranking() lays the store out as the game does, shows the form, and saves five names with
 * scores in ascending order. Each test then reads the records back, inserts scores, or fills the
 * name form through the emulator's soft keys.
 */
package app.ranking;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import platformer.Phone;

public class RankingFormTest {
    static Phone phone;
    /**
     * Counter that gives each test its own store name ("Golf1", "Golf2", ...) in the phone's
     * store, which is made once for the class.
     */
    static int stores;
    RecordStore store;
    RankingForm ranking;

    @BeforeClass
    public static void phone() {
        phone = Phone.device();
    }

    /** The layout the MIDlet keeps: record 1 for progress, then the ranking from record 2. */
    @Before
    public void ranking() throws Exception {
        store = phone.store.openRecordStore("Golf" + ++stores, true);
        // A placeholder progress record takes record 1, so save writes the ranking from record 2.
        store.addRecord(new byte[8], 0, 8);
        ranking = new RankingForm(2);
        ranking.show(Display.getDisplay(Phone.access().midlet), null);
        ranking.save(store, 0, new String[] {"EX", "EXA", "EXAM", "EXAMP", "AAA"}, new int[] {0, 10, 50, 100, 500});
    }

    String text() {
        return Phone.text(ranking);
    }

    @Test
    public void savedScoresRankAndNamesLoadBack() throws Exception {
        // Record 2 holds six little-endian ints in 24 bytes: the five scores, then a sixth that
        // reads 4 here. The names follow from record 3, with the fifth, "AAA", in record 7.
        byte[] scores = store.getRecord(2);
        assertEquals(24, scores.length);
        assertArrayEquals(new byte[] {10, 0, 0, 0}, new byte[] {scores[4], scores[5], scores[6], scores[7]});
        assertEquals(4, RankingForm.readInt(scores, 20));
        assertEquals("AAA", new String(store.getRecord(7), "UTF-8"));
        RankingForm loaded = new RankingForm(2);
        assertEquals(8, loaded.load(store));
        assertArrayEquals(new int[] {0, 10, 50, 100, 500}, loaded.scores);
        // Item 2 is the third row: rank, score and name padded with spaces.
        StringItem row = (StringItem) loaded.get(2);
        assertEquals("3. 50        EXAM\n", row.getText());
    }

    @Test
    public void insertKeepsTheBestFourInOrderAndThePlayersBest() {
        // 100 only ties the fourth best and is not taken, so the call gives 0. 30 shifts 50 down,
        // and the last slot keeps the player's best. 20 enters the top four, but the last slot
        // stays -5, the lower score.
        assertEquals(0, ranking.insertScore(100));
        assertEquals(1, ranking.insertScore(30));
        assertArrayEquals(new int[] {0, 10, 30, 50, 30}, ranking.scores);
        assertTrue(text().contains("玩家:3. 30"));
        assertEquals(1, ranking.insertScore(-5));
        assertArrayEquals(new int[] {-5, 0, 10, 30, -5}, ranking.scores);
        assertEquals(1, ranking.insertScore(20));
        assertArrayEquals(new int[] {-5, 0, 10, 20, -5}, ranking.scores);
        assertTrue(text().contains("玩家:1. -5"));
    }

    @Test
    public void anEmptyNameIsAskedAgainAndAGivenOneFillsTheRow() {
        // A score that enters the table opens the name form. Saving an empty name leaves that form
        // showing, with the score still as item 0.
        ranking.insertScore(30);
        Phone.waitFor(() -> Phone.current() == ranking.nameForm);
        ((TextField) ranking.nameForm.get(1)).setString("");
        Phone.softKey("保存");
        assertEquals(2, ranking.nameForm.size());
        assertEquals("30", ((StringItem) ranking.nameForm.get(0)).getText());
        ((TextField) ranking.nameForm.get(1)).setString("Tom");
        Phone.softKey("保存");
        Phone.waitFor(() -> Phone.current() == ranking);
        assertTrue(text(), text().contains("3. 30         Tom\n"));
        assertTrue(text(), text().contains("玩家:3. 30   Tom"));
    }
}
