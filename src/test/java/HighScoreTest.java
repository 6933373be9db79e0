/*
 * Checks the high-score tables and their name entry on one MIDlet, started once for the whole
 * class. A game is played to 16 points and lost, and the name is then edited by keypad letters, by
 * # and by the on-screen grid. A second game on the same MIDlet checks that the last name is
 * offered and that ties are ordered. Tests that read a fresh HighScoreScreen see whatever the
 * static names hold at that moment.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: the table of each difficulty, and the name entry after a game whose score makes it. */
public class HighScoreTest {
  /**
   * A single start means later tests find the scores and names left by earlier ones.
   */
  @BeforeClass
  public static void start() throws Exception {
    Phone.start();
  }

  @Test
  public void theLeftSoftKeySwitchesDifficulty() throws Exception {
    Phone.open(Phone.HIGH_SCORES);
    Phone.await("the table", () -> Phone.shows(Phone.PAGE), 5000);
    // The left soft key cycles the tabs 1, 2, 0, wrapping after the last.
    assertEquals("the difficulty of Options", 1, HighScoreScreen.tab);
    Phone.tap(Phone.SOFT_LEFT);
    assertEquals(2, HighScoreScreen.tab);
    Phone.tap(Phone.SOFT_LEFT);
    assertEquals(0, HighScoreScreen.tab);
    Phone.tap(Phone.SOFT_RIGHT);
    Phone.await("the menu", () -> Phone.shows(Phone.MENU), 5000);
  }

  @Test
  public void aMissingOrEmptyRecordGivesTheDefaultTable() {
    // Both a deleted record and a zero-length one must give the defaults.
    BaseScreen.deleteRecord("druid_hof");
    assertDefault(new HighScoreScreen());
    BaseScreen.writeRecord("druid_hof", new byte[0], 0);
    assertDefault(new HighScoreScreen());
  }

  /**
   * Defaults for each of the three difficulties: eight zero scores, with every name set to DRUID.
   */
  private static void assertDefault(HighScoreScreen table) {
    for (int tab = 0; tab < 3; tab++) {
      assertArrayEquals(new int[8], table.scores[tab]);
      for (String name : HighScoreScreen.names[tab]) assertEquals("DRUID", name);
    }
  }

  @Test
  public void aNameIsEnteredAfterAGameOverAndKeptInOrder() throws Exception {
    gameOver();
    Phone.type("22");
    // The first 2 gives A and the second moves on to B.
    assertEquals("a second press of a key takes its next letter", "B", name());
    Phone.type("7777");
    assertEquals("BS", name());
    Phone.tap('#');
    assertEquals("# deletes", "B", name());
    Phone.tap(Phone.SOFT_LEFT);
    assertEquals("the left soft key clears", "", name());
    // Eleven presses alternating 2 and 3 give A and D in turn, and the eleventh is dropped.
    Phone.type("23232323232");
    assertEquals("ten letters at most", "ADADADADAD", name());
    // Three downs and six rights bring the grid cursor to its < cell.
    Phone.tap(Phone.DOWN);
    Phone.tap(Phone.DOWN);
    Phone.tap(Phone.DOWN);
    for (int i = 0; i < 6; i++) Phone.tap(Phone.RIGHT);
    Phone.tap(Phone.SELECT);
    assertEquals("the grid's < deletes", "ADADADADA", name());
    Phone.tap(Phone.SOFT_LEFT);
    // One up from the < cell is the grid's U.
    Phone.tap(Phone.UP);
    Phone.tap(Phone.SELECT);
    assertEquals("the grid adds its letter", "U", name());
    Phone.tap(Phone.SOFT_RIGHT);
    // The 16 beats every default zero, so it takes the first row.
    assertEquals(0, HighScoreScreen.selected);
    Phone.tap(Phone.SOFT_RIGHT);
    Phone.await("the menu", () -> Phone.shows(Phone.MENU), 5000);

    gameOver();
    assertEquals("the last name is offered", "U", name());
    Phone.tap(Phone.SOFT_LEFT);
    Phone.tap(Phone.SOFT_RIGHT);
    // The new 16 goes in row 1, under the earlier 16 in row 0.
    assertEquals("an equal score goes below the earlier one", 1, HighScoreScreen.selected);
    HighScoreScreen table = new HighScoreScreen();
    assertEquals("U", HighScoreScreen.names[1][0]);
    assertEquals("an empty name is kept", "", HighScoreScreen.names[1][1]);
    assertEquals("DRUID", HighScoreScreen.names[1][2]);
    // Difficulty 1 is the default one, so both games' scores land in this row.
    assertArrayEquals(new int[] {16, 16, 0, 0, 0, 0, 0, 0}, table.scores[1]);
    Phone.tap(Phone.SOFT_RIGHT);
  }

  /** A game scoring 16, lost in the pit: the name entry. */
  private static void gameOver() throws Exception {
    Phone.newGame();
    Phone.strikeScorpion();
    for (int life = 0; life < 3; life++) Phone.fallIntoThePit();
    Phone.await("the name entry", () -> !DruidGame.loaded && Phone.shows(Phone.PAGE), 10000);
    assertTrue(HighScoreScreen.awaitingEntry);
    assertEquals(16, DruidGame.score);
  }

  /**
   * Only the first nameLength characters of nameChars belong to the name.
   */
  private static String name() {
    return new String(HighScoreScreen.nameChars, 0, HighScoreScreen.nameLength);
  }
}
