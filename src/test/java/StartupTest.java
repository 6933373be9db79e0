/*
 * Starts the MIDlet directly through the host and times the splash, the loading stages and the
 * arrival of the main menu. It also checks the string table and that the intro tune plays.
 */
import org.junit.Test;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the host starts the MIDlet: splash, the loading stages, then the main menu with the intro tune. */
public class StartupTest {
  @Test
  public void splashThenLoadingThenTheMainMenu() throws Exception {
    Headless.main(new String[] {"--usesystemclassloader", "Midlet"});
    Phone.await("the splash's logo", () -> Phone.pixel(88, 110) == 0xe6e6e6, 10000);
    long splash = System.currentTimeMillis();
    // A loadStage below 8 means loading has begun, so the splash is over.
    Phone.await("the loading stages", () -> Midlet.gameView != null && Midlet.gameView.loadStage < 8, 10000);
    assertTrue("the splash shows for about 2 s", System.currentTimeMillis() - splash > 1500);
    Phone.await("the main menu", () -> Midlet.gameView.loadStage == 0 && Phone.shows(Phone.MENU), 20000);
    assertEquals(70, BaseScreen.strings.length);
    // Menu labels start at string 55 and are indexed by the selected item, 1 (New game) at start.
    assertEquals("New game", BaseScreen.strings[55 + Midlet.gameView.mainMenu.selectedItem]);
    Phone.await("the intro tune", () -> DruidGame.lastMusicTime > 0, 5000);
  }
}
