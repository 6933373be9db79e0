/*
 * Plays the first level by holding and tapping keys, checking score, position, lives and shots
 * along the way. pauseApp makes the game write druid_save, and Phone.saved reads back lives and
 * weapon-1 shots from it. After one death the cheat code makes the player invulnerable so that
 * reachTheExit can walk through the enemies to the end of the level.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3: a new game, played by the keys: walking, a pick-up, an enemy struck down, a death, the exit. */
public class PlayTest {
  @Test
  public void walkPickUpStrikeDieAndReachTheExit() throws Exception {
    Phone.start();
    Phone.newGame();
    // A bottom of 165 is the ground level the player starts on.
    assertEquals("the start, on the ground", 165, DruidGame.player.bottom);
    Phone.hold(Phone.RIGHT, "15 points", () -> DruidGame.score == 15);
    Phone.hold(Phone.RIGHT, "the next room", () -> DruidGame.tileColumn == 1);
    Phone.strikeScorpion();
    Phone.walkTo(250);

    MIDletBridge.getMIDletAccess().pauseApp();
    int[] saved = Phone.saved();
    assertEquals("lives", 3, saved[3]);
    // Index 4 of Phone.saved holds weapon 1's shots.
    assertEquals("the shots picked up", 10, saved[4]);

    Phone.fallIntoThePit();
    // Dying puts the player back at x 20.
    assertEquals("back at the start", 20, DruidGame.player.x);
    MIDletBridge.getMIDletAccess().pauseApp();
    assertEquals("a life lost", 2, Phone.saved()[3]);

    Phone.type("0433730");
    reachTheExit();
    Phone.await("the end of the level", () -> !DruidGame.loaded && Phone.shows(Phone.PAGE), 10000);
    assertTrue(DruidGame.player.x > 1150);
  }

  /** Walks right, jumping where it is blocked and before the water and the fire. */
  private static void reachTheExit() throws Exception {
    int[][] gaps = {{280, 300}, {780, 800}, {996, 1004}};
    long end = System.currentTimeMillis() + 240000;
    int lastX = -1;
    long lastMove = System.currentTimeMillis();
    Phone.press(Phone.RIGHT);
    while (DruidGame.loaded && DruidGame.player.x < 1180) {
      assertFalse("timed out on the way to the exit", System.currentTimeMillis() > end);
      int x = DruidGame.player.x;
      boolean atGap = false;
      for (int[] gap : gaps) atGap |= x >= gap[0] && x < gap[1] && DruidGame.player.bottom == 165;
      if (x != lastX) {
        lastX = x;
        lastMove = System.currentTimeMillis();
      }
      if (atGap || System.currentTimeMillis() - lastMove > 400) {
        Phone.release(Phone.RIGHT);
        final int bottom = DruidGame.player.bottom;
        // The jump counts as started once bottom falls below its value before the jump, since a
        // smaller bottom is higher on screen. Releasing right first makes the jump start from
        // standing.
        Phone.hold(Phone.UP, "a jump", () -> DruidGame.player.bottom < bottom || !DruidGame.loaded);
        Phone.press(Phone.RIGHT);
        // Resetting the timer keeps the landing from being taken as blocked straight away.
        lastMove = System.currentTimeMillis();
      }
      Thread.sleep(10);
    }
    Phone.release(Phone.RIGHT);
  }
}
