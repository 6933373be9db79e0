/*
 * Shows three tabs of eight-entry high-score tables kept in the druid_hof record and, when a
 * qualifying score arrives with awaitingEntry set, switches to name entry by multi-tap digits or a
 * letter grid. Confirming inserts DruidGame.score into the current tab by shifting lower rows
 * down, rewrites all 24 entries and highlights the new row. As a Runnable it loops forever,
 * starting any Player queued in pendingPlayer after deallocating the others.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class HighScoreScreen extends BaseScreen implements Runnable
{
	public static String[][] names = new String[3][8];
	public int[][] scores = new int[3][8];
	public static int selected = -1;
	public static int tab = 1;
	private static int lastTab;
	public static boolean awaitingEntry = false;
	private static boolean entryMode = false;
	public static boolean keyPending;
	/**
	 * Multi-tap letters for digit keys 0 to 9; a fresh press takes the first entry.
	 */
	private static char[][] keypad = {
		{ ' ' },
		{ '-' },
		{ 'A', 'B', 'C' },
		{ 'D', 'E', 'F' },
		{ 'G', 'H', 'I' },
		{ 'J', 'K', 'L' },
		{ 'M', 'N', 'O' },
		{ 'P', 'Q', 'R', 'S' },
		{ 'T', 'U', 'V' },
		{ 'W', 'X', 'Y', 'Z' }
	};
	private static char[][] letterGrid = {
		{ 'A', 'B', 'C', 'D', 'E', 'F', 'G' },
		{ 'H', 'I', 'J', 'K', 'L', 'M', 'N' },
		{ 'O', 'P', 'Q', 'R', 'S', 'T', 'U' },
		{ 'V', 'W', 'X', 'Y', 'Z', ' ', '<' }
	};
	private static final int rowHeight = GameView.fontHeight - 2;
	/**
	 * Zero, so paint clamps scrollOffset to 0 and neither scroll arrow is drawn.
	 */
	private static final int maxScroll = rowHeight * 0;
	private static final int viewHeight = 8 * rowHeight;
	private static final int scrollCenter = 3 * rowHeight;
	private static int scrollOffset;
	private int keyDigit;
	private int letterIndex;
	private long lastKeyTime;
	public static char[] nameChars;
	public static int nameLength;
	public int cursorCol;
	public int cursorRow;
	private static final int cursorHeight = GameView.fontHeight - 1;
	public static Player pendingPlayer = null;
	public static Player[] players = new Player[12];
	public static int playerCount = 0;
	
	public HighScoreScreen()
	{
		byte[] nameBytes = new byte[32];
		
		try
		{
			// Each entry, tab by tab, is a length byte, that many name bytes and a 4-byte score;
			// any failure, including a missing record, resets all entries to DRUID with 0.
			ByteArrayInputStream bais = new ByteArrayInputStream(readRecord("druid_hof"));
			DataInputStream dis = new DataInputStream(bais);
		
			for(int idx0 = 0; idx0 < 3; ++idx0)
			{
				for(int idx1 = 0; idx1 < 8; ++idx1)
				{
					int n = dis.read();
					dis.read(nameBytes, 0, n);
					names[idx0][idx1] = new String(nameBytes, 0, n);
					scores[idx0][idx1] = dis.readInt();
				}
			}
		}
		catch(Exception exc)
		{
			for(int idx0 = 0; idx0 < 3; ++idx0)
			{
				for(int idx1 = 0; idx1 < 8; ++idx1)
				{
					names[idx0][idx1] = "DRUID";
					scores[idx0][idx1] = 0;
				}
			}
		}
		finally
		{
			closeStore();
		}
		
		nameChars = new char[12];
		nameLength = 0;
	}
	
	public final void keyPressed(int key, int code)
	{
		repaintNeeded = true;
		
		if(entryMode)
		{
			// Multi-tap text entry on the number keys
			if(key >= '0' && key <= '9')
			{
				key -= '0';
				long time = System.currentTimeMillis();
				
				// A new character starts when the digit changes, more than a second has passed or
				// the name is empty; otherwise the press cycles the last character, so pressing 2
				// twice within a second gives A then B.
				if(keyDigit != key || time - lastKeyTime > 1000L || nameLength <= 0)
				{
					letterIndex = 0;
					
					// At 10 characters the press is dropped and keyDigit cleared, so the next
					// press cannot cycle.
					if(nameLength >= 10)
					{
						keyDigit = -1;
						return;
					}
					
					nameChars[nameLength++] = keypad[keyDigit = key][0];
				}
				else
				{
					letterIndex = (letterIndex + 1) % keypad[keyDigit].length;
					nameChars[nameLength - 1] = keypad[keyDigit][letterIndex];
				}
				
				keyDigit = key;
				lastKeyTime = time;
				keyPending = true;
				return;
			}
			
			// Any non-digit key ends multi-tap, so the next digit starts a new character.
			keyDigit = -1;
			
			switch(key)
			{
				default:
					break;
				
				// Codes 1, 2, 5 and 6 move the grid cursor up, left, right and down, kept within 4
				// rows and 7 columns.
				case 1:
					if(cursorRow > 0)
						--cursorRow;
					break;
				
				case 2:
					if(cursorCol > 0)
						--cursorCol;
					break;
				
				case 5:
					if(cursorCol < 6)
						++cursorCol;
					break;
				
				case 6:
					if(cursorRow < 3)
						++cursorRow;
					break;
				
				// Codes 20 and 23 type the letter under the cursor or, for '<', delete the last
				// character.
				case 20:
				case 23:
				{
					char c = letterGrid[cursorRow][cursorCol];
					
					if(c == '<')
					{
						if(nameLength > 0)
							--nameLength;
					}
					else if(nameLength < 10)
						nameChars[nameLength++] = c;
					break;
				}
				
				case 21:
					nameLength = 0;
					break;
				
				case GameView.KEY_POUND:
					if(nameLength > 0)
						--nameLength;
					break;
				
				// Code 22 confirms: from rank 7 upward each entry the score beats moves down a
				// row. If the score beats ranks 5 and 6 but not 4, row 6 is copied to 7 and row 5
				// to 6, the old rank 7 drops off, and selected ends at 5.
				case 22:
					entryMode = false;
					selected = 7;
					
					// Shift lower entries down to make room for the new score
					for(int i = 7; i > 0; --i)
					{
						if(DruidGame.score <= scores[tab][i - 1])
							break;
						
						--selected;
						names[tab][i] = names[tab][selected];
						scores[tab][i] = scores[tab][selected];
					}
					
					scores[tab][selected] = DruidGame.score;
					names[tab][selected] = new String(nameChars, 0, nameLength);
					
					try
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);
						
						for(int i = 0; i < 3; ++i)
						{
							for(int j = 0; j < 8; ++j)
							{
								String name = names[i][j];
								dos.write(name.length());
								dos.write(name.getBytes());
								dos.writeInt(scores[i][j]);
							}
						}
						
						writeRecord("druid_hof", baos.toByteArray(), baos.size());
					}
					catch(Exception exc)
					{
					}
					
					// Aims to place the new row three rows below the top; paint then clamps it
					// between 0 and maxScroll.
					scrollOffset = selected * rowHeight - scrollCenter;
					lastTab = tab;
					break;
			}
		}
		else
		{
			// Outside entry, code 21 cycles the tab through 0, 1 and 2, and other keys fall back
			// to the base handling.
			switch(key)
			{
				default:
					super.keyPressed(key, code);
					break;
				
				case 21:
					tab = (tab + 1) % 3;
					break;
			}
		}
	}
	
	public final void paint(Graphics g)
	{
		if(entryMode)
		{
			// During entry nothing is drawn while repaintNeeded is set; after a multi-tap digit,
			// keyPending limits the paint to the name field.
			if(repaintNeeded)
				return;
			
			if(!keyPending)
			{
				drawBackground(g);
				g.setColor(0x444400);
				// Cells are 22 pixels apart across and 25 down, so the 12-wide highlight starting
				// at 16 is centered on each letter drawn at 22.
				g.fillRect(16 + cursorCol * 22, 60 + cursorRow * 25, 12, cursorHeight);
				g.setColor(0xFFFFCC);
				
				for(int i = 0; i < 4; ++i)
					for(int j = 0; j < 7; ++j)
						g.drawChar(letterGrid[i][j], 22 + j * 22, 60 + i * 25, Graphics.TOP | Graphics.HCENTER);
			}
			
			g.setColor(0x444400);
			g.fillRect(20, 15, 136, GameView.fontHeight);
			g.setColor(0xFFFFCC);
			g.drawString(new String(nameChars, 0, nameLength), 30, 15, 0);
			
			if(!keyPending)
				drawSoftKeys(g, strings[66], strings[67]);
			
			keyPending = false;
		}
		else
		{
			drawBackground(g);
			g.setColor(0xFFFFFF);
			g.drawString(strings[9] + strings[6 + tab], 3, 0, 0);
			
			if(leftHeld || upHeld)
				scrollOffset -= 5;
			
			if(downHeld || rightHeld)
				scrollOffset += 5;
			
			if(scrollOffset < 0)
				scrollOffset = 0;
			
			if(scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			
			g.setClip(0, 23, 176, viewHeight);
			
			// The highlight shows only on the tab where the entry was inserted.
			if(selected >= 0 && tab == lastTab)
			{
				g.setColor(0x444400);
				g.fillRect(0, 23 + selected * rowHeight - scrollOffset, 176, rowHeight);
			}
			
			for(int idx = 0; idx < 8; ++idx)
			{
				int y = 23 + idx * rowHeight - scrollOffset;
				
				if(idx == selected && tab == lastTab)
					g.setColor(0xCCFFFF);
				else
					g.setColor(0xFFFFCC);
				
				g.drawString(String.valueOf(idx + 1), 3, y, 0);
				g.drawString(names[tab][idx], 18, y, 0);
				String score = String.valueOf(scores[tab][idx]);
				g.drawString(score, 171 - GameView.font.stringWidth(score), y, 0);
			}
			
			drawSoftKeys(g, strings[65], strings[63]);
			
			if(scrollOffset > 0)
				drawRegion(g, arrowSprite, 49, 0xC3, 0, 6, 9, 7);
			
			if(scrollOffset < maxScroll)
				drawRegion(g, arrowSprite, 69, 0xC3, 0, 0, 9, 7);
		}
	}
	
	public final boolean isHighScore()
	{
		// Qualifies only by beating eighth place on the current tab; a tie does not.
		return DruidGame.score > scores[tab][7];
	}
	
	public final void onEnter(BaseScreen screen)
	{
		keyDigit = -1;
		cursorRow = 0;
		cursorCol = 0;
		
		// Entry starts only when the score qualifies and awaitingEntry is set; otherwise any
		// previous highlight is cleared.
		if(isHighScore() && awaitingEntry)
			entryMode = true;
		else
			selected = -1;
		
		lastTab = tab;
		keyPending = false;
		scrollOffset = 0;
	}
	
	public final void onExit(BaseScreen screen)
	{
		awaitingEntry = false;
	}
	
	public static void releasePlayers()
	{
		for(int i = 0; i < playerCount; ++i)
		{
			Player player = players[i];
			
			try
			{
				player.deallocate();
			}
			catch(Exception exc)
			{
			}
		}
	}
	
	public void run()
	{
		while(true)
		{
			synchronized(this)
			{
				if(pendingPlayer != null)
				{
					Player player = null;
					
					// A pending player that is already started is deallocated along with the rest
					// before start is called again; one not yet started is spared.
					if(pendingPlayer.getState() != Player.STARTED)
						player = pendingPlayer;
					
					// Release every other player before starting the pending one
					for(int idx = 0; idx < playerCount; ++idx)
					{
						if(players[idx] != player)
						{
							try
							{
								players[idx].deallocate();
							}
							catch(Exception exc)
							{
							}
						}
					}
					
					try
					{
						Thread.yield();
					}
					catch(Exception exc)
					{
					}
					
					try
					{
						pendingPlayer.start();
					}
					catch(Exception exc)
					{
					}
					
					DruidGame.lastMusicTime = System.currentTimeMillis();
					pendingPlayer = null;
				}
				
				try
				{
					Thread.yield();
				}
				catch(Exception exc)
				{
				}
			}
		}
	}
}
