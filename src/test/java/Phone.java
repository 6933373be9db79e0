import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The phone for the tests: starts the real MIDlet headless in this JVM and drives it by key codes. */
final class Phone {
  /**
   * Key codes handed straight to keyPressed and keyReleased.
   */
  static final int UP = 1, DOWN = 6, LEFT = 2, RIGHT = 5, SELECT = 20, SOFT_LEFT = 21, SOFT_RIGHT = 22;
  /** What the screen shows at (172, 5): menu.png, the game's panel, ui_bg.png (options, help, about, scores), the map. */
  static final int MENU = 0x402060, GAME = 0x6e6e6e, PAGE = 0x103020, MAP = 0x444400;
  static final int NEW_GAME = 1, HIGH_SCORES = 2, OPTIONS = 3, HELP = 4, ABOUT = 5;

  /**
   * Conditions may throw, so await and hold pass checked exceptions through.
   */
  interface Condition {
    boolean holds() throws Exception;
  }

  /** Starts the MIDlet as the host does and waits for the main menu. */
  static void start(String... hostArgs) throws Exception {
    // Copied into an ArrayList, since the list from Arrays.asList is fixed-size and add would
    // throw.
    List<String> args = new ArrayList<String>(java.util.Arrays.asList(hostArgs));
    // The system class loader gives the tests the same statics the running MIDlet uses.
    args.add("--usesystemclassloader");
    args.add("Midlet");
    Headless.main(args.toArray(new String[0]));
    // loadStage 0 and the menu colour together mean loading has finished.
    await("the main menu", () -> Midlet.gameView != null && Midlet.gameView.loadStage == 0 && shows(MENU), 30000);
  }

  /** Starts with record stores kept on disk, under this JVM's user.home, emptied first. */
  static void startOnDisk() throws Exception {
    // Deletes the stores' directory tree so each start on disk begins empty.
    delete(new File(System.getProperty("user.home"), ".microemulator"));
    start("--rms", "file");
  }

  private static void delete(File file) {
    // listFiles gives null for a plain file or a missing path, which ends the recursion.
    File[] files = file.listFiles();
    if (files != null) for (File f : files) delete(f);
    file.delete();
  }

  /** Starts the MIDlet again in a JVM of its own, on the record stores on disk; returns what it printed. */
  static List<String> restart(String what) throws Exception {
    // Same java and classpath, headless, and the same user.home, so the child sees these stores;
    // its main class is Phone.
    Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
        "-Duser.home=" + System.getProperty("user.home"), "Phone", what).redirectErrorStream(true).start();
    List<String> lines = new ArrayList<String>();
    BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream()));
    // Only lines starting "= " are results; stderr is merged so all output is drained and the
    // child cannot block on a full pipe.
    for (String line; (line = out.readLine()) != null; ) if (line.startsWith("= ")) lines.add(line.substring(2));
    // A failed assertion in the child's main ends it with a nonzero exit, which fails here.
    assertEquals("the restarted MIDlet's exit", 0, child.waitFor());
    return lines;
  }

  /** The restarted MIDlet: prints the settings it read; with "continue", continues the saved game and prints where. */
  public static void main(String[] args) throws Exception {
    start("--rms", "file");
    System.out.println("= " + BaseScreen.gameMode + " " + DruidGame.soundOn);
    // args[0] is required: "settings" prints only the settings line.
    if (args[0].equals("continue")) {
      assertEquals("Continue is offered", 0, Midlet.gameView.mainMenu.selectedItem);
      tap(SELECT);
      await("the game", () -> DruidGame.loaded && shows(GAME), 10000);
      System.out.println("= " + DruidGame.player.x + " " + DruidGame.player.bottom + " " + DruidGame.score);
    }
    System.exit(0);
  }

  /** A key of the phone's keypad, delivered by the phone's event thread. */
  static void press(int key) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
  }

  static void release(int key) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
  }

  /** A press held for a few frames. */
  static void tap(int key) throws Exception {
    press(key);
    // 150 ms down spans a few frames; the 100 ms after lets the release land before the next key.
    Thread.sleep(150);
    release(key);
    Thread.sleep(100);
  }

  static void type(String keys) throws Exception {
    // Each char goes as its own code: '2' is keypad 2, '#' is hash, '*' is star.
    for (char key : keys.toCharArray()) tap(key);
  }

  /** Holds a key until the condition holds. */
  static void hold(int key, String what, Condition until) throws Exception {
    press(key);
    try {
      // The key is released even on a timeout, so later steps do not start with it held.
      await(what, until, 30000);
    } finally {
      release(key);
    }
  }

  static void await(String what, Condition condition, long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (!condition.holds()) {
      // The condition is checked every 10 ms and fails only once the deadline has passed.
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
      Thread.sleep(10);
    }
  }

  /** The colour the phone's screen shows at (x, y), as 0xRRGGBB. */
  static int pixel(int x, int y) {
    J2SEMutableImage screen = (J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
    // -1 before any screen image exists; no 24-bit colour equals it, so shows is false then. The
    // mask drops alpha.
    return screen == null ? -1 : ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
  }

  static boolean shows(int screen) {
    return pixel(172, 5) == screen;
  }

  /** From the main menu, moves to an item and opens it. */
  static void open(int item) throws Exception {
    while (Midlet.gameView.mainMenu.selectedItem != item) tap(RIGHT);
    tap(SELECT);
  }

  static void newGame() throws Exception {
    open(NEW_GAME);
    await("a new game", () -> DruidGame.loaded && shows(GAME), 10000);
  }

  static void walkTo(int x) throws Exception {
    // Direction is fixed at the start: walking right stops at x or beyond, walking left stops
    // below x.
    final boolean right = x > DruidGame.player.x;
    hold(right ? RIGHT : LEFT, "the player at " + x, () -> right == DruidGame.player.x >= x);
  }

  /** Walks right from the start to the scorpion and strikes it down. */
  static void strikeScorpion() throws Exception {
    // Past x 180 and still for 300 ms: stopped at the scorpion.
    hold(RIGHT, "the scorpion", () -> DruidGame.player.x > 180 && stands(300));
    final int score = DruidGame.score;
    // Up to 20 strikes, stopping as soon as the score changes.
    for (int i = 0; i < 20 && DruidGame.score == score; i++) tap(SELECT);
    assertEquals("the scorpion's points", score + 1, DruidGame.score);
  }

  /** True when the player has not moved for that long. */
  static boolean stands(long millis) throws Exception {
    // Blocks for millis, comparing the position before and after.
    int x = DruidGame.player.x, y = DruidGame.player.y;
    Thread.sleep(millis);
    return x == DruidGame.player.x && y == DruidGame.player.y;
  }

  /** Walks right into the pit of the second room, once the scorpion is down, and waits for the restart. */
  static void fallIntoThePit() throws Exception {
    // Bottom beyond 170 is below the ground at 165: falling.
    hold(RIGHT, "the fall", () -> DruidGame.player.bottom > 170);
    // Bottom 165 again is the restart; an unloaded game means the last life went.
    await("the restart", () -> DruidGame.player.bottom == 165 || !DruidGame.loaded, 10000);
  }

  /** What the game wrote to druid_save: x, bottom, score, lives, shots of weapons 1 and 2. */
  static int[] saved() throws Exception {
    byte[] data = BaseScreen.readRecord("druid_save");
    BaseScreen.closeStore();
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    // Offsets: x at 9, bottom at 11, shots 1 at 28, shots 2 at 30, score at 32, a short skipped at
    // 34, lives as a byte at 36.
    in.skipBytes(9);
    int x = in.readShort(), bottom = in.readShort();
    in.skipBytes(13);
    int ammo1 = in.readShort(), ammo2 = in.readShort(), score = in.readShort();
    in.readShort();
    return new int[] {x, bottom, score, in.read(), ammo1, ammo2};
  }
}
