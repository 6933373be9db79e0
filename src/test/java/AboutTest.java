/*
 * Opens the about page from the main menu, checks that row 34 holds more than the page background,
 * then goes back with the left soft key.
 */
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Job 10: the about page, and a soft key back. */
public class AboutTest {
  @Test
  public void theAboutPageOpensAndCloses() throws Exception {
    Phone.start();
    Phone.open(Phone.ABOUT);
    Phone.await("the about page", () -> Phone.shows(Phone.PAGE), 5000);
    boolean text = false;
    // The game's name counts as shown if any pixel in columns 0 to 175 of row 34 differs from the
    // page colour.
    for (int x = 0; x < 176; x++) text |= Phone.pixel(x, 34) != Phone.PAGE;
    assertTrue("the game's name on it", text);
    Phone.tap(Phone.SOFT_LEFT);
    Phone.await("the menu", () -> Phone.shows(Phone.MENU), 5000);
  }
}
