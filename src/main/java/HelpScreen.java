/*
 * Draws a scrolling help page of headings and entries, where each entry is an optional sprite
 * region beside lines from strings. Each paint lays everything out from a running static cursor,
 * drawY, that starts at contentTop minus scrollOffset. Entries above or below the clip still
 * advance that cursor, so the layout never shifts. Held direction flags move scrollOffset 5 px per
 * frame between 0 and maxScroll, which is measured from the first full layout.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends BaseScreen {
  /**
   * The clip spans from contentTop down to y 169. With a 14 px font, contentTop is 24 and the clip
   * height is 145.
   */
  public static final int contentTop = 10 + GameView.font.getHeight();
  public static final int contentBottom = 169 - contentTop;
  
  private static int maxScroll = 0;
  private static int scrollOffset;
  private static int drawY;
  private static int itemSpacing;

  public HelpScreen() {
    try {
      arrowSprite = Image.createImage("/updn.png");
    } catch (Exception e) {
    }
  }

  public void keyPressed(int keyCode, int action) {
    // Raw code 22 acts like FIRE, and either one returns to the main menu.
    if (keyCode == 22) action = GameView.FIRE;
    switch (action) {
      case GameView.FIRE: app.setScreen(app.mainMenu); return;
    }
  }

  /**
   * Narrows the clip to the icon cell and offsets the whole image so its (srcX, srcY) lands on (x,
   * y). It then restores the content clip for the next entry.
   */
  public static final void drawIconClipped(Graphics graphics, Image icon, int x, int y, int srcX, int srcY, int width, int height) {
    graphics.clipRect(x, y, width, height);
    graphics.drawImage(icon, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(0, contentTop, 176, contentBottom);
  }

  public void onEnter(BaseScreen previous) {
    scrollOffset = 0;
  }

  public static final void drawEntry(Graphics graphics, Image image, int srcX, int srcY, int iconWidth, int iconHeight, int textIndex, int lineCount) {
    graphics.setColor(0xFFFFCC);

    // Each line takes fontHeight - 1 px, so two lines of a 14 px font give 26.
    int textHeight = lineCount * (GameView.fontHeight - 1);
    int iconY;

    // Center the shorter of icon and text block against the taller one
    if (textHeight > iconHeight) {
      // With text 26 and icon 19, the icon drops 3 px. With icon 21 and text 13, the text instead
      // moves down 4 px.
      iconY = drawY + (textHeight - iconHeight >> 1);
    } else {
      iconY = drawY;
      drawY += iconHeight - textHeight >> 1;
    }

    // The next position is fixed before drawing, so skipped entries advance exactly as drawn ones
    // do.
    int nextY = drawY + Math.max(textHeight, iconHeight) + itemSpacing;

    // Drawing is skipped when the entry ends above contentTop or starts at or below y 169.
    if (nextY > contentTop && drawY < 169) {
      int textX = 3;

      if (image != null) {
        drawIconClipped(graphics, image, 3, iconY, srcX, srcY, iconWidth, iconHeight);
        textX += iconWidth + 3;
      }

      for (int i = 0; i < lineCount; ++i) {
        graphics.drawString(strings[textIndex + i], textX, drawY, Graphics.TOP | Graphics.LEFT);
        drawY += GameView.fontHeight - 1;
      }
    }
    drawY = nextY;
  }

  public static void drawHeading(Graphics graphics, int textIndex) {
    // Headings add 5 px above and below their line.
    drawY += 5;
    graphics.setColor(0xFFFFFF);
    graphics.drawString(strings[textIndex], 3, drawY, Graphics.TOP | Graphics.LEFT);
    drawY += GameView.fontHeight - 1 + 5;
  }

  public void paint(Graphics graphics) {
    if (downHeld || rightHeld) scrollOffset = Math.min(scrollOffset + 5, maxScroll);
    if (leftHeld || upHeld) scrollOffset = Math.max(scrollOffset - 5, 0);

    drawBackground(graphics);
    graphics.setColor(0xFFFFFF);
    graphics.drawString(strings[68], 3, 10, Graphics.TOP | Graphics.LEFT);

    graphics.setClip(0, contentTop, 176, contentBottom);
    drawY = contentTop - scrollOffset;
    itemSpacing = 3;

    drawHeading(graphics, 10);
    drawEntry(graphics, null, 0, 0, 0, 0, 13, 9);
    
    drawHeading(graphics, 11);
    drawEntry(graphics, DruidGame.spriteImages[0], 90, 84, 21, 21, 22, 1);
    drawEntry(graphics, DruidGame.spriteImages[0], 60, 108, 29, 19, 23, 2);
    drawEntry(graphics, DruidGame.spriteImages[0], 60, 129, 29, 19, 25, 2);
    drawEntry(graphics, DruidGame.spriteImages[0], 60, 86, 16, 13, 27, 1);
    drawEntry(graphics, DruidGame.spriteImages[3], 0, 0, 23, 24, 33, 1);
    drawY += 2;
    drawEntry(graphics, DruidGame.spriteImages[0], 212, 44, 7, 15, 28, 1);drawEntry(graphics, DruidGame.spriteImages[0], 212, 58, 7, 15, 29, 1); drawEntry(graphics, DruidGame.spriteImages[0], 178, 131, 7, 15, 30, 1);
    drawEntry(graphics, null, 0, 0, 0, 0, 31, 2);
    
    drawHeading(graphics, 12);
    drawEntry(graphics, DruidGame.spriteImages[1], 0, 0, 38, 11, 34, 1);
    drawY -= 2;
    drawEntry(graphics, null, 0, 0, 0, 0, 35, 1);
    drawEntry(graphics, DruidGame.spriteImages[0], 197, 109, 22, 22, 36, 2);
    drawEntry(graphics, DruidGame.spriteImages[2], 0, 0, 32, 44, 38, 3);
    drawEntry(graphics, DruidGame.spriteImages[0], 29, 168, 20, 17, 41, 2);
    drawEntry(graphics, DruidGame.spriteImages[0], 179, 22, 25, 20, 44, 2);
    drawEntry(graphics, null, 0, 0, 0, 0, 46, 3);

    // drawY + scrollOffset is the content end, independent of scrolling; less the clip height, it
    // is the farthest useful offset. It is kept in a static and measured only once.
    if (maxScroll == 0) maxScroll = drawY + scrollOffset - graphics.getClipHeight();
   // The upper arrow shows once scrolled down, and the lower one while content remains below.
   if (scrollOffset > 0) drawRegion(graphics, arrowSprite, 70, 189, 0, 6, 9, 7);
    if (scrollOffset < maxScroll) drawRegion(graphics, arrowSprite, 90, 189, 0, 0, 9, 7);
    drawSoftKeys(graphics, "", strings[63]);
  }
}
