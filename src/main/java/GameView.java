/*
 * Shows a startup logo, loads the game's resources one stage per paint, then hosts whichever
 * screen is current. After the first paint, a thread calls repaint and serviceRepaints every
 * frameDelay ms. Each paint runs the step for loadStage and counts it down from 8 to 0, drawing
 * one progress step as it goes. At stage 0, paint either runs an action a screen left in
 * BaseScreen.pendingAction or draws the current screen. Key events set the held-direction flags
 * shared in BaseScreen and are forwarded to the screen, while the star key toggles sound at any
 * time.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends Canvas implements Runnable {
  public Midlet midlet;
  public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final int fontHeight = font.getHeight();

  public Image iconsImage;
  public Image logoImage;
  public Image progressStepImage;
  public Image progressBarImage;

  public DruidGame game;
  public HighScoreScreen highScores;
  
  public MenuScreen aboutScreen;
  public HelpScreen helpScreen;
  public OptionsScreen options;
  public MainMenuScreen mainMenu;
  public MapScreen mapScreen;
  private BaseScreen currentScreen;
  
  public int loadStage = 8;
  public int frameDelay = 50;
  private Thread repaintThread;
  private Thread musicThread;
  public long soundToggleTime = -1000000L;
  private static boolean soundIconShown = false;

  public GameView(Midlet midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
    try {
      iconsImage = Image.createImage("/icons_snd.png");
      logoImage = Image.createImage("/logo.png");
    } catch (IOException e) {
    }
    // The thread is created here but started only after the logo is drawn at stage 8, so its
    // repaints drive the remaining stages.
    repaintThread = new Thread(this);
  }

  public void hideNotify() {
    BaseScreen.resetInput();
    super.hideNotify();
  }

  public void showNotify() {
    super.showNotify();
    BaseScreen.repaintNeeded = true;
    BaseScreen.resetInput();
  }

  /**
   * The old screen's onExit receives the new screen, and the new screen's onEnter receives the old
   * one before currentScreen is replaced. Input flags are cleared so a key held during the switch
   * does not carry over.
   */
  public final void setScreen(BaseScreen screen) {
    if (currentScreen != null) currentScreen.onExit(screen);
    BaseScreen.repaintNeeded = true;
    BaseScreen.resetInput();
    screen.onEnter(currentScreen);
    screen.update();
    currentScreen = screen;
  }

  /**
   * Maps the numeric keypad and the raw codes listed here to game actions. Any other key gives 0,
   * which matches none of the Canvas action constants.
   */
  public int toGameAction(int keyCode) {
    switch (keyCode) {
      case KEY_NUM2: case 1:
        return UP;
      case KEY_NUM4: case 2:
        return LEFT;
      case KEY_NUM6: case 5:
        return RIGHT;
      case KEY_NUM8: case 6:
        return DOWN;
      case KEY_NUM5: case 20: case 23:
        return FIRE;
      case KEY_NUM1: case 21:
        return GAME_D;
      case KEY_POUND:
        return GAME_C;
    }
    return 0;
  }

  public void keyPressed(int keyCode) {
    // Star is handled before the screen check, so sound can be toggled even while loading. The
    // time stamp lets paint show the sound icon for 350 ms.
    if (keyCode == KEY_STAR) {
      DruidGame.toggleSound();
      soundToggleTime = System.currentTimeMillis();
      soundIconShown = true;
      // The options screen marks the sound row, so it must redraw.
      if (currentScreen == options) BaseScreen.repaintNeeded = true;
      return;
    }

    if (currentScreen == null) return;

    // Keys are dropped while a posted action waits for the next paint to run it.
    if (BaseScreen.pendingAction != 0) return;

    int gameAction = toGameAction(keyCode);
    switch (gameAction) {
      case UP: BaseScreen.upHeld = true; break;
      case DOWN: BaseScreen.downHeld = true; break;
      case LEFT: BaseScreen.leftHeld = true; break;
      case RIGHT: BaseScreen.rightHeld = true; break;
      case FIRE: BaseScreen.selectHeld = true; break;
    }
    currentScreen.keyPressed(keyCode, gameAction);
  }

  public void keyReleased(int keyCode) {
    switch (toGameAction(keyCode)) {
      case UP: BaseScreen.upHeld = false; break;
      case DOWN: BaseScreen.downHeld = false; break;
      case LEFT: BaseScreen.leftHeld = false; break;
      case RIGHT: BaseScreen.rightHeld = false; break;
      case FIRE: BaseScreen.selectHeld = false; break;
    }
  }

  /**
   * A held key acts as repeated presses, so it keeps stepping a selection.
   */
  public void keyRepeated(int keyCode) {
    keyPressed(keyCode);
  }

  public int barX = 43;

  /**
   * Each call draws one step at barX and moves 18 px right. The five calls in stages 6 to 2 place
   * steps at x 43, 61, 79, 97 and 115.
   */
  private void drawProgress(Graphics graphics) {
    graphics.drawImage(progressStepImage, barX, 192, Graphics.TOP | Graphics.LEFT);
    barX += 18;
  }

  public void paint(Graphics graphics) {
    graphics.setFont(font);
    switch (loadStage) {
      case 8:
        BaseScreen.drawRegion(graphics, logoImage, 0, 0, 0, 0, 176, 208);
        // The logo is drawn once and released before the heavier loads.
        logoImage = null;
        System.gc();
        loadStage--;
        repaintThread.start();
        return;
      case 7:
        System.gc();

        // app must be set before MainMenuScreen is built, because its constructor stores the
        // progress images into app. Those images are drawn here and in later stages.
        BaseScreen.app = this;
        BaseScreen.loadSettings();
        mainMenu = new MainMenuScreen(midlet);

        BaseScreen.drawRegion(graphics, MainMenuScreen.menuBackground, 0, 0, 0, 0, 176, 208);
        graphics.drawImage(progressBarImage, 41, 189, Graphics.TOP | Graphics.LEFT);

        progressBarImage = null;
        loadStage--;
        return;
      case 6:
        System.gc();
        this.game = new DruidGame();
        highScores = new HighScoreScreen();

        drawProgress(graphics);
        loadStage--;
        return;
      case 5:
        System.gc();
        this.game.loadLevelData();

        drawProgress(graphics);
        loadStage--;
        return;
      case 4:
        System.gc();
        DruidGame.initSprites();

        drawProgress(graphics);
        loadStage--;
        return;
      case 3:
        System.gc();
        this.game.loadBosses();

        drawProgress(graphics);
        loadStage--;
        return;
      case 2:
        System.gc();
        this.game.allocateArrays();
        musicThread = new Thread(highScores);
        musicThread.start();

        drawProgress(graphics);
        progressStepImage = null;
        loadStage--;
        return;
      case 1:
        mapScreen = new MapScreen();
        options = new OptionsScreen();
        helpScreen = new HelpScreen();
        aboutScreen = new MenuScreen();
        System.gc();
        // The main menu is entered only after every screen it switches to exists.
        setScreen(mainMenu);
        loadStage--;
        return;
      case 0:
        // A posted action runs in place of a frame and is cleared after it returns.
        if (BaseScreen.pendingAction != 0) {
          BaseScreen.actionScreen.runAction();
          BaseScreen.pendingAction = 0;
          return;
        }
        currentScreen.paint(graphics);
        BaseScreen.repaintNeeded = false;
        if (soundIconShown) {
          // The icon's source row is 0 with sound on and 24 with it off, drawn at the top right.
          BaseScreen.drawRegion(graphics, iconsImage, 152, 0, 0, DruidGame.soundOn ? 0 : 24, 24, 24);
          // After 350 ms the icon is dropped and a full repaint is requested so the screen covers
          // it.
          if (System.currentTimeMillis() - soundToggleTime > 350L) {
            soundIconShown = false;
            BaseScreen.repaintNeeded = true;
          }
        }
    }
  }

  public void run() {
    do {
      long start = System.currentTimeMillis();
      synchronized (this) {
        repaint();
        serviceRepaints();
      }
      // With frameDelay 50, a frame that took 20 ms sleeps 30 ms; a frame that took longer does
      // not sleep.
      int spent = (int) (System.currentTimeMillis() - start);
      if (spent < frameDelay) {
        try {
          Thread.sleep(frameDelay - spent);
        } catch (Exception e) {
        }
      }
    } while (true);
  }

  public void refreshScreen() {
    if (currentScreen != null) currentScreen.update();
  }
}
