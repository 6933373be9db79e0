/*
 * Draws a map of the rooms the player has visited, each room shown as a cell at one-seventh scale.
 * initGrid clears visited and sizes cells from the room size, and markVisited records the room at
 * DruidGame.tileColumn and tileRow. paint draws only visited rooms in a window of visibleCols
 * columns from scrollX and six rows. Each room gets its own clip, its marked objects and, in the
 * current room, the player marker.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen extends BaseScreen {
  public static int originX;
  public static int originY;
  public static int cellCols;
  public static int cellRows;
  public static int cellWidth;
  public static int cellHeight;
  public static int visibleCols;
  public static int halfVisible;
  public static int maxScrollX;
  public static int scrollX;
  public static DruidGame gameState;

  public static boolean[][] visited;
  public static Image mapTiles;
  private static int viewLeft;
  private static int viewTop;
  private static int viewRight;
  private static int viewBottom;

  public final void keyPressed(int keyCode, int action) {
    switch (keyCode) {
      case 21:
      case 22:
      case GameView.KEY_POUND:
      // Raw codes 21 and 22, pound and 5 all return to the game screen.
      case GameView.KEY_NUM5: app.setScreen(gameState); return;
    }
    switch (action) {
      case GameView.RIGHT: scrollX = Math.min(scrollX + 2, maxScrollX); repaintNeeded = true; return;
      case GameView.LEFT: scrollX = Math.max(scrollX - 2, 0); repaintNeeded = true; return;
    }
  }

  public final void onEnter(BaseScreen from) {
    // Centres the current room column in the window, clamped to 0..maxScrollX. Column 1 with
    // halfVisible 2 gives -1, which becomes 0.
    scrollX = DruidGame.tileColumn - halfVisible;
    if (scrollX < 0) scrollX = 0;
    if (scrollX > maxScrollX) scrollX = maxScrollX;
  }

  /**
   * Rounds up: ceilDiv(176, 7) is 26.
   */
  public static final int ceilDiv(int total, int step) {return (total + step-1) / step;}

  public static final void initGrid() {
    for (int col = 0; col < DruidGame.gridCols; ++col)
      for (int row = 0; row < DruidGame.gridRows; ++row) visited[col][row] = false;
    
    cellCols = ceilDiv(DruidGame.tileWidth, 7);
    cellRows = ceilDiv(DruidGame.tileHeight, 7);
    // A 1 px gap follows each cell. For a 176 px wide room, cellWidth is 27, visibleCols is 6,
    // halfVisible is 2, originX is (14 >> 1) + 1 = 8 and maxScrollX is 12 - 6 = 6.
    cellWidth = cellCols + 1;
    cellHeight = cellRows + 1;
    visibleCols = 176 / cellWidth;
    halfVisible = (visibleCols - 1) >> 1;
    originX = (176 % cellWidth >> 1) + 1;
    originY = (204 % cellHeight >> 1) + 1;
    maxScrollX = 12 - visibleCols;
  }

  public static final void markVisited() {
    int col = DruidGame.tileColumn;
    int row = DruidGame.tileRow;
    visited[col][row] = true;
  }

  public static final void drawCellImage(Graphics g, int x, int y, int worldX, int worldY, int srcX, int srcY, int cellW, int cellH) {
    // World coordinates become pixel offsets from the room's corner at 1/7 scale. The caller
    // passes x and y already shifted by the image's offset.
    x += (worldX - viewLeft) / 7;
    y += (worldY - viewTop) / 7;
    drawRegion(g, mapTiles, x, y, srcX, srcY, cellW, cellH);
  }

  public static final void drawMapRegion(Graphics g, int x, int y, int tileCol, int tileRow) {
    // The room's world bounds, used by the overlap test and the scaling below.
    viewLeft = tileCol * DruidGame.tileWidth;
    viewTop = tileRow * DruidGame.tileHeight;
    viewRight = viewLeft + DruidGame.tileWidth;
    viewBottom = viewTop + DruidGame.tileHeight;
    g.setColor(0x807050);
    // Clipping to the cell cuts off objects that extend past the room.
    g.setClip(x, y, cellCols, cellRows);
    g.fillRect(x, y, cellCols, cellRows);

    for (int obj = 0; obj < DruidGame.objectCount; ++obj) {
      int kind = DruidGame.objectTypes[obj];
      int right = DruidGame.objectRight[obj];
      int left = DruidGame.objectX[obj];
      int bottom = DruidGame.objectBottom[obj];
      int top = DruidGame.objectY[obj];

      // The strict comparisons drop objects that only touch the room's edge.
      if (right <= viewLeft || left >= viewRight || bottom <= viewTop || top >= viewBottom) continue;

      // Three pairs of kinds are drawn as small images from mapTiles. Kinds 0x19 and 0x18, and any
      // kind whose spriteFrames entry 8 is 2, become scaled rectangles; all other kinds are not
      // drawn.
      if (kind == 0x0F || kind == 0x1D) {
        drawCellImage(g, x - 4, y - 2, left, top, 4, 0, 5, 7);
      } else if (kind == 0x14 || kind == 0x1F) {
        drawCellImage(g, x - 2, y - 2, left, top, 14, 1, 5, 6);
      } else if (kind == 0x1B || kind == 0x16) {
        drawCellImage(g, x - 1, y - 1, left, top, 9, 2, 5, 5);
      } else {
        g.setColor(0xF0B000);
        if (kind == 0x19 || kind == 0x18) g.setColor(0xC0FF);
        if (kind == 0x19 || kind == 0x18) {
          int width = (right - left) / 7;
          // Rectangles are at least 1 px each way, so a 5 px object, which scales to 0, still
          // shows.
          if (width < 1) width = 1;
          int height = (bottom - top) / 7;
          if (height < 1) height = 1;
          g.fillRect(x + (left - viewLeft) / 7, y + (top - viewTop) / 7, width, height);
        } else if (DruidGame.spriteFrames[kind][8] == 2) {
          int width = (right - left) / 7;
          if (width < 1) width = 1;
          int height = (bottom - top) / 7;
          if (height < 1) height = 1;
          g.fillRect(x + (left - viewLeft) / 7, y + (top - viewTop) / 7, width, height);
        }
      }
    }

    if (tileCol == DruidGame.tileColumn && tileRow == DruidGame.tileRow) {
      drawCellImage(g, x, y - 1, DruidGame.player.x, DruidGame.player.bottom, 0, 1, 4, 6);
    }
  }

  public final void paint(Graphics g) {
    // Nothing is drawn unless a repaint was requested, so the last map stays on screen.
    if (!repaintNeeded) return;
    g.setColor(0x444400);
    g.fillRect(0, 0, 176, 204);
    g.setColor(0x000000);
    // The black backing starts 1 px up and left of the first cell, so the gaps between cells show
    // as dark lines.
    g.fillRect(originX - 1, originY - 1, cellWidth * visibleCols, cellHeight * 6);
    for (int col = 0; col < visibleCols; ++col) {
      int tileCol = scrollX + col;
      for (int row = 0; row < 6; ++row) {
        if (visited[tileCol][row]) {
          drawMapRegion(g, originX + col * cellWidth, originY + row * cellHeight, tileCol, row);
        }
      }
    }
  }
}
