import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 8: difficulty and sound set in Options are saved to druid_opt, read at start-up and used by a new game. */
public class OptionsTest {
  @Test
  public void difficultyAndSoundAreSavedReadAtStartAndUsed() throws Exception {
    // On disk, so the JVM that restart starts reads the same stores.
    Phone.startOnDisk();
    Phone.open(Phone.OPTIONS);
    Phone.await("the options", () -> Phone.shows(Phone.PAGE), 5000);
    // Two downs reach Hard; select sets it.
    Phone.tap(Phone.DOWN);
    Phone.tap(Phone.DOWN);
    Phone.tap(Phone.SELECT);
    assertEquals("Hard", 2, BaseScreen.gameMode);
    Phone.tap(Phone.DOWN);
    Phone.tap(Phone.SELECT);
    assertFalse(DruidGame.soundOn);
    Phone.tap(Phone.SOFT_RIGHT);
    Phone.await("the menu", () -> Phone.shows(Phone.MENU), 5000);
    // Two bytes: the difficulty, then the sound as 0 for off.
    assertArrayEquals(new byte[] {2, 0}, BaseScreen.readRecord("druid_opt"));
    // Closed before the restarted JVM opens the same stores.
    BaseScreen.closeStore();

    Phone.newGame();
    assertEquals("four energy at Hard", 4, DruidGame.player.state);
    // The restarted MIDlet prints the difficulty and the sound it read.
    assertEquals("2 false", Phone.restart("settings").get(0));
  }
}
