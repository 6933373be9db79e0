/*
 * Types the cheat code in a new game and stands by the scorpion to check that strikes no longer
 * lower the player's state, then types it again to turn that off. The test then loses all three
 * lives and checks that the level counts as won.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 4: 0 4 3 3 7 3 0 in a game toggles invulnerability and marks the level as won: no name entry at its end. */
public class CheatTest {
  @Test
  public void theCodeTogglesInvulnerabilityAndWinsTheLevel() throws Exception {
    Phone.start();
    Phone.newGame();
    Phone.hold(Phone.RIGHT, "15 points", () -> DruidGame.score == 15);
    Phone.type("0433730");
    Phone.hold(Phone.RIGHT, "the scorpion", () -> DruidGame.player.x > 180 && Phone.stands(300));
    // Four seconds beside the scorpion would give it time to strike more than once.
    Thread.sleep(4000);
    assertEquals("the scorpion's strikes do nothing", 5, DruidGame.player.state);

    Phone.type("0433730");
    Phone.await("a strike that hurts", () -> DruidGame.player.state < 5, 10000);

    Phone.strikeScorpion();
    for (int life = 0; life < 3; life++) Phone.fallIntoThePit();
    Phone.await("the high scores", () -> !DruidGame.loaded && Phone.shows(Phone.PAGE), 10000);
    // The score is 16 here: the 15 picked up on the way plus one for the scorpion.
    assertFalse("no name asked, though 16 makes the table", HighScoreScreen.awaitingEntry);
    // With no entry awaited, key presses add no letters.
    Phone.type("22");
    assertEquals(0, HighScoreScreen.nameLength);
  }
}
