import org.junit.Test;
import org.microemu.MIDletBridge;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Job 5: the host's pause saves the running game to druid_save; Continue after a fresh start resumes it. */
public class SaveTest {
  @Test
  public void pauseSavesAndContinueResumesAfterARestart() throws Exception {
    // On disk, so the restarted JVM reads the saved game.
    Phone.startOnDisk();
    Phone.newGame();
    Phone.hold(Phone.RIGHT, "15 points", () -> DruidGame.score == 15);
    Phone.walkTo(150);
    // Standing still, so the x read is the x saved.
    Phone.await("the player standing", () -> Phone.stands(200), 5000);
    int x = DruidGame.player.x;

    MIDletBridge.getMIDletAccess().pauseApp();
    int[] saved = Phone.saved();
    assertArrayEquals(new int[] {x, 165, 15}, new int[] {saved[0], saved[1], saved[2]});

    List<String> restarted = Phone.restart("continue");
    assertEquals(x + " 165 15", restarted.get(1));
  }
}
