/*
 * Checks that the five tunes are loaded as MMAPI players at start, then toggles the sound with *
 * on the menu and in a game. lastMusicTime tells whether a tune played: it stays unchanged while
 * the sound is off and moves on after it is turned back on.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: * turns the sound off and on anywhere, showing its icon; tunes are MMAPI players, played while it is on. */
public class SoundTest {
  @Test
  public void starTogglesTheSound() throws Exception {
    Phone.start();
    assertEquals("intro, die, win, bang, bonus", 5, HighScoreScreen.playerCount);
    // Each player must be at least realized.
    for (int i = 0; i < HighScoreScreen.playerCount; i++) assertTrue(HighScoreScreen.players[i].getState() >= Player.REALIZED);
    Phone.await("the intro tune", () -> DruidGame.lastMusicTime > 0, 5000);

    Phone.tap('*');
    assertFalse(DruidGame.soundOn);
    Phone.await("the sound icon", () -> Phone.pixel(164, 12) == 0xffffff, 1000);
    // The icon at (164, 12) is white at first and gives way to the menu's colour within two
    // seconds.
    Phone.await("the icon gone", () -> Phone.pixel(164, 12) == Phone.MENU, 2000);

    Phone.newGame();
    long played = DruidGame.lastMusicTime;
    Phone.hold(Phone.RIGHT, "15 points", () -> DruidGame.score == 15);
    // The extra 700 ms leaves time for a pick-up tune to play.
    Thread.sleep(700);
    assertEquals("no tune while the sound is off", played, DruidGame.lastMusicTime);
    Phone.tap('*');
    assertTrue(DruidGame.soundOn);
    // Walking past x 130 reaches the shots, whose pick-up plays a tune.
    Phone.hold(Phone.RIGHT, "the shots", () -> DruidGame.player.x > 130);
    Phone.await("the pick-up's tune", () -> DruidGame.lastMusicTime > played, 2000);
  }
}
