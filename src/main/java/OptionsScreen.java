/*
 * Shows a four-row options list: rows 0 to 2 select gameMode and row 3 toggles sound. A skull
 * marks the chosen mode and, while sound is on, the sound row. Any change sets confirmed. Leaving
 * posts action 1, so GameView's next paint calls runAction, which saves settings only if something
 * changed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsScreen extends BaseScreen {
  public int[] itemY;
  public static Image cursorImage;
  public int selectedIndex;
  public boolean confirmed;

  public OptionsScreen() {
    // Row y positions; the sound row sits farther below the three mode rows.
    itemY = new int[] {45, 71, 97, 133};
    selectedIndex = 0;
    try {
      cursorImage = Image.createImage("/skull.png");
    } catch (Exception e) {
    }
  }

  public void onEnter(BaseScreen previous) {
    confirmed = false;
  }

  public final void onExit(BaseScreen next) {postAction(1);}
  public void runAction() {if (confirmed) saveSettings();}

  public final void keyPressed(int keyCode, int action) {
    switch (keyCode) {
      // Raw code 21 acts as FIRE; 22 returns to the main menu.
      case 21: action = GameView.FIRE; break;
      case 22: app.setScreen(app.mainMenu); return;
    }
    switch (action) {
      case GameView.DOWN:
        selectedIndex++;
        // Up and down wrap around the four rows.
        if (selectedIndex > 3) selectedIndex = 0;
        repaintNeeded = true;
        return;
      case GameView.UP:
        selectedIndex--;
        if (selectedIndex < 0) selectedIndex = 3;
        repaintNeeded = true;
        return;
      // Left, right and fire all apply the selected row.
      case GameView.LEFT: case GameView.RIGHT: case GameView.FIRE:
        confirmed = true;
        if (selectedIndex == 3) DruidGame.toggleSound();
        else gameMode = selectedIndex;
        repaintNeeded = true;
        return;
    }
  }

  public final void paint(Graphics g) {
    if (!repaintNeeded) return;
    drawBackground(g);
    g.setColor(0xFFFFFF);
    g.drawString(strings[62], 60, 10, Graphics.TOP | Graphics.LEFT);
    g.setColor(0x444400);
    g.fillRect(10, itemY[selectedIndex] - 1, 156, 22);
    for (int i = 0; i < 4; ++i) {
      String item = strings[51 + i];
      int color = 0xFFFFCC;
      if (i == selectedIndex) color = 0xCCFFFF;
      g.setColor(color);
      g.drawString(item, 60, itemY[i], Graphics.TOP | Graphics.LEFT);
    }
    g.drawImage(cursorImage, 40, itemY[gameMode] - 1, Graphics.TOP | Graphics.LEFT);
    if (DruidGame.soundOn) g.drawImage(cursorImage, 40, itemY[3] - 1, Graphics.TOP | Graphics.LEFT);
    g.setColor(0xBB9955);
    drawSoftKeys(g, strings[64], strings[63]);
  }
}
