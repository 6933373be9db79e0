import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: # in a game shows the rooms visited so far; left and right scroll; # goes back to the game. */
public class MapTest {
  @Test
  public void theMapShowsTheVisitedRooms() throws Exception {
    Phone.start();
    Phone.newGame();
    // tileColumn 1 is the second room, so exactly two rooms are visited.
    Phone.hold(Phone.RIGHT, "the second room", () -> DruidGame.tileColumn == 1);
    Phone.tap('#');
    Phone.await("the map", () -> Phone.shows(Phone.MAP), 5000);
    // visited is indexed by column, then row.
    assertTrue(MapScreen.visited[0][0] && MapScreen.visited[1][0]);
    assertFalse(MapScreen.visited[2][0] || MapScreen.visited[0][1]);
    // rooms are cells of 27 x 29 pixels from (8, 1): a visited one is drawn, the others stay black
    assertEquals(0x807050, Phone.pixel(8 + 13, 1 + 5));
    assertEquals(0x807050, Phone.pixel(8 + 27 + 13, 1 + 5));
    assertEquals(0x000000, Phone.pixel(8 + 2 * 27 + 13, 1 + 5));

    Phone.tap(Phone.RIGHT);
    // One right scrolls by two columns.
    assertEquals(2, MapScreen.scrollX);
    Phone.tap(Phone.LEFT);
    assertEquals(0, MapScreen.scrollX);
    Phone.tap('#');
    Phone.await("the game", () -> Phone.shows(Phone.GAME), 5000);
  }
}
