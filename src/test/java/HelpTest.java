/*
 * Scrolls the help to its end and back, reading the scroll arrows' pixels.
 */
import org.junit.Test;

import static org.junit.Assert.assertNotEquals;

/** Job 9: the help scrolls with down and up; select goes back to the menu. */
public class HelpTest {
  /**
   * Colour of the scroll arrows: one at (93, 191) shows more text below, one at (73, 191) shows
   * more above.
   */
  private static final int ARROW = 0xffff00;

  @Test
  public void theHelpScrolls() throws Exception {
    Phone.start();
    Phone.open(Phone.HELP);
    Phone.await("the help, more below", () -> Phone.shows(Phone.PAGE) && Phone.pixel(93, 191) == ARROW, 5000);
    assertNotEquals("nothing above", ARROW, Phone.pixel(73, 191));
    // Down is held until the lower arrow disappears, which happens only at the last line.
    Phone.hold(Phone.DOWN, "the end of the help", () -> Phone.pixel(93, 191) != ARROW);
    Phone.await("more above", () -> Phone.pixel(73, 191) == ARROW, 1000);
    Phone.hold(Phone.UP, "the top of the help", () -> Phone.pixel(73, 191) != ARROW);
    Phone.tap(Phone.SELECT);
    Phone.await("the menu", () -> Phone.shows(Phone.MENU), 5000);
  }
}
