/*
 * Handles the MIDlet lifecycle: startApp shows a SplashScreen, which calls startGame to show the
 * single GameView. Pausing saves the game if one is loaded. Destroying also saves the game if
 * loaded and always saves settings.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Midlet extends MIDlet {
  public static GameView gameView = null;
  public static Display display;
  
  public void destroyApp(boolean isConditional) throws MIDletStateChangeException {
    if (DruidGame.loaded) gameView.game.saveGame();
    BaseScreen.saveSettings();
    this.notifyDestroyed();
  }

  public void startApp() throws MIDletStateChangeException {
    new SplashScreen(this).startThread();
  }

  public void pauseApp() {
    if (DruidGame.loaded) gameView.game.saveGame();
    BaseScreen.resetInput();
    this.notifyPaused();
  }

  public void onSplashFinished() {

  }

  public void startGame() throws MIDletStateChangeException {
    // The view is built once, so a later startApp reuses it instead of loading everything again.
    if (gameView == null) {
      gameView = new GameView(this);
    }
    
    display = Display.getDisplay(this);
    display.setCurrent(gameView);
    gameView.refreshScreen();
  }
}
