/*
 * Main menu screen that draws a title and two centered groups of three string-table lines,
 * painting only when repaintNeeded is set.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseScreen
{
	public static final void drawCentered(Graphics g, String text, int y)
	{
		// Centers on the 176-pixel width; the shift binds looser than minus, so it halves the
		// leftover space.
		g.drawString(text, 176 - GameView.font.stringWidth(text) >> 1, y, 0);
	}
	
	public final void paint(Graphics g)
	{
		int lineHeight = GameView.fontHeight - 1;
		
		if(!repaintNeeded)
			return;
		
		drawBackground(g);
		g.setColor(0xFFFFFF);
		g.drawString(strings[69], 3, 10, 0);
		g.setColor(0xFFFFCC);
		drawCentered(g, strings[0], 30);
		drawCentered(g, strings[3], 110);
		g.setColor(0xFFFFFF);
		drawCentered(g, strings[1], 30 + lineHeight);
		drawCentered(g, strings[2], 30 + lineHeight * 2);
		drawCentered(g, strings[4], 110 + lineHeight);
		drawCentered(g, strings[5], 110 + lineHeight * 2);
		drawSoftKeys(g, "", strings[63]);
	}
}
