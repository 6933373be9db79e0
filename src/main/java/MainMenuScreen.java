/*
 * Runs the main menu as a single centred label, cycled left and right through items minItem to 6,
 * with arrows lit for a few frames after each step. The constructor loads the menu images, the
 * intro music and the progress images GameView draws while loading. Item 0, which resumes or loads
 * a game, is left out when no game is loaded and no save record exists. Loading and starting a
 * game go through postAction, so the work runs from GameView's next paint via runAction.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class MainMenuScreen extends BaseScreen {
  public static Image menuBackground;
  public static Image rulerImage;
  public static Image arrowImage;
  public static Player introMusic;
  public Midlet midlet;
  public int minItem;
  public int selectedItem;
  public int leftArrowTimer;
  public int rightArrowTimer;

  public MainMenuScreen(Midlet midlet) {
    this.midlet = midlet;
    try {
      menuBackground = Image.createImage("/menu.png");
      rulerImage = Image.createImage("/ruler.png");
      arrowImage = Image.createImage("/arrow.png");
      app.progressBarImage = Image.createImage("/load0.png");
      app.progressStepImage = Image.createImage("/load1.png");
      background = Image.createImage("/ui_bg.png");
      introMusic = DruidGame.loadMusic("/intro.mid");
    } catch (IOException e) {
    }
  }

  public void runAction() {
    switch (pendingAction) {
      // Action 1 starts a new game; action 2 loads the save and then shows the game.
      case 1: app.game.startGame(); break;
      case 2:
        app.game.loadGame();
        app.setScreen(app.game);
        break;
    }
  }

  public final void keyPressed(int keyCode, int action) {
    if (keyCode == 21 || keyCode == 22) action = GameView.FIRE;
    switch (action) {
      case GameView.RIGHT: {
        selectedItem++;
        // Right wraps from 6 back to minItem. Left wraps from minItem to 6, so with minItem 1,
        // left on item 1 gives 6.
        if (selectedItem > 6) selectedItem = minItem;
        repaintNeeded = true;
        // The 4-frame timer keeps the arrow lit after a quick tap.
        rightArrowTimer = 4;
        return;
      }
      case GameView.LEFT: {
        selectedItem--;
        if (selectedItem < minItem) selectedItem = 6;
        repaintNeeded = true;
        leftArrowTimer = 4;
        return;
      }
      case GameView.FIRE: {
        // The intro music is closed on the first selection; the null check in onEnter keeps it
        // from playing again.
        if (introMusic != null) {
          introMusic.close();
          introMusic = null;
          System.gc();
        }
        switch (selectedItem) {
          case 0: {
            // A game not yet in memory is loaded later through the posted action.
            if (!DruidGame.loaded) { postAction(2); return; }
            app.setScreen(app.game);
            return;
          }
          case 1: postAction(1); return;
          case 2:
            HighScoreScreen.tab = gameMode;
            app.setScreen(app.highScores); break;
          case 3: app.setScreen(app.options); return;
          case 4: app.setScreen(app.helpScreen); return;
          case 5: app.setScreen(app.aboutScreen); return;
          case 6: {
            try { midlet.destroyApp(false); } catch (Exception e) { }
            return;
          }
        }
      }
    }
  }

  public final void onEnter(BaseScreen previous) {
    // Returning from the game puts the selection on item 0. Without a loaded game or save, a
    // selection on item 0 moves to item 1.
    if (DruidGame.loaded || DruidGame.recordExists("druid_save")) {
      minItem = 0;
      if (previous == app.game) selectedItem = 0;
    } else {
      minItem = 1;
      if (selectedItem == 0) selectedItem = 1;
    }
    leftArrowTimer = 0;
    rightArrowTimer = 0;
    if (DruidGame.soundOn && introMusic != null) DruidGame.playMusic(introMusic);
  }

  public final void paint(Graphics graphics) {
    // The background is redrawn only on request, while the ruler is drawn every frame and covers
    // the previous label.
    if (repaintNeeded) graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(rulerImage, 18, 175, Graphics.TOP | Graphics.LEFT);
    graphics.setColor(0xFFFFFF);
    int textWidth = GameView.font.stringWidth(strings[55 + selectedItem]);
    // Centred in the 176 px width, a 60 px label starts at x 58.
    graphics.drawString(strings[55 + selectedItem], (176 - textWidth) >> 1, 177, Graphics.TOP | Graphics.LEFT);
    if (leftHeld || leftArrowTimer > 0) drawRegion(graphics, arrowImage, 21, 181, 0, 0, 15, 16);
    if (rightHeld || rightArrowTimer > 0) drawRegion(graphics, arrowImage, 140, 181, 15, 0, 15, 16);
    if (leftArrowTimer > 0) leftArrowTimer--;
    if (rightArrowTimer > 0) rightArrowTimer--;
  }
}
