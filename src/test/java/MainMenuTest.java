/*
 * Moves through the main menu items with no game loaded and again with one loaded, then picks
 * Exit. It checks that leaving ends the MIDlet and writes both the save record and the options
 * record.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 2: left and right cycle the items, Continue only with a game, Exit saves and ends the MIDlet. */
public class MainMenuTest {
  @Test
  public void itemsCycleAndExitEndsTheMidlet() throws Exception {
    Phone.start();
    MainMenuScreen menu = Midlet.gameView.mainMenu;
    // Without a game, item 0 (Continue) is left out of the cycle: left from 1 wraps to 6.
    assertEquals("no game: New game first", 1, menu.selectedItem);
    Phone.tap(Phone.LEFT);
    assertEquals("Continue is skipped", 6, menu.selectedItem);
    Phone.tap(Phone.RIGHT);
    assertEquals(1, menu.selectedItem);
    for (int item = 2; item <= 6; item++) {
      Phone.tap(Phone.RIGHT);
      assertEquals(item, menu.selectedItem);
    }

    Phone.newGame();
    // The right soft key leaves the running game, and the menu then selects Continue.
    Phone.tap(Phone.SOFT_RIGHT);
    Phone.await("the menu", () -> Phone.shows(Phone.MENU), 5000);
    assertEquals("a game is loaded: Continue", 0, menu.selectedItem);
    // Left from 0 wraps to 6, the Exit item.
    Phone.tap(Phone.LEFT);
    Phone.tap(Phone.SELECT);
    // The MIDlet has ended once the current MIDlet is no longer a Midlet.
    Phone.await("the end of the MIDlet", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Midlet), 5000);
    assertNotNull("the running game is saved", BaseScreen.readRecord("druid_save"));
    assertNotNull("the settings are saved", BaseScreen.readRecord("druid_opt"));
  }
}
