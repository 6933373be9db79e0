/*
 * Abstract base for the game's screens: subclasses paint and may override key handling, the enter
 * and exit hooks and update, while static fields hold shared input flags, the app, images and a
 * loaded string table. postAction records the calling screen and an action code in actionScreen
 * and pendingAction. Static helpers keep each saved record as the sole record of its own MIDP
 * record store.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class BaseScreen
{
	public static boolean upHeld;
	public static boolean rightHeld;
	public static boolean leftHeld;
	public static boolean downHeld;
	public static boolean selectHeld;
	public static boolean repaintNeeded;
	public static int pendingAction = 0;
	public static BaseScreen actionScreen;
	public static int gameMode = 1;
	public static GameView app;
	public static Image background;
	public static Image arrowSprite;
	private static RecordStore store;
	public static int stringCount;
	public static String[] strings;
	
	public static final void drawSoftKeys(Graphics g, String left, String right)
	{
		g.setClip(0, 0, 176, 204);
		g.setColor(0xFFFFFF);
		g.drawString(left, 3, 206, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(right, 173, 206, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public abstract void paint(Graphics g);
	public void keyPressed(int key, int code)
	{
		switch(key)
		{
			default:
				break;
			
			// Key codes 21 and 22 return to the main menu unless a subclass overrides this.
			case 21:
			case 22:
				app.setScreen(app.mainMenu);
				break;
		}
	}
	
	public static final void resetInput()
	{
		selectHeld = false;
		downHeld = false;
		leftHeld = false;
		rightHeld = false;
		upHeld = false;
	}
	
	public void onEnter(BaseScreen previous)
	{
	}
	
	public void update()
	{
	}
	
	public void onExit(BaseScreen next)
	{
	}
	
	public void runAction()
	{
	}
	
	public final void postAction(int action)
	{
		actionScreen = this;
		pendingAction = action;
	}
	
	/**
	 * Clips to the w by h destination and offsets the whole image so source point sx, sy lands at
	 * x, y, drawing one region of a sheet.
	 */
	public static final void drawRegion(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h)
	{
		g.setClip(x, y, w, h);
		g.drawImage(image, x - sx, y - sy, 0);
	}
	
	/**
	 * Fills 204 rows: a 46-pixel top strip, then three 36-pixel strips and a 66-pixel strip, all
	 * taken from source row 10, starting at y 46, 82, 118 and 138.
	 */
	public static void drawBackground(Graphics g)
	{
		drawRegion(g, background, 0, 0, 0, 0, 176, 46);
		
		for(int i = 0; i < 3; ++i)
			drawRegion(g, background, 0, 46 + i * 36, 0, 10, 176, 36);
		
		drawRegion(g, background, 0, 138, 0, 10, 176, 66);
		g.setClip(0, 0, 176, 204);
	}
	
	public static final boolean recordExists(String name)
	{
		try
		{
			// Opening without create fails when the store is absent, and the catch turns that into
			// false.
			store = RecordStore.openRecordStore(name, false);
			store.closeRecordStore();
			return true;
		}
		catch(Exception exc)
		{
			return false;
		}
	}
	
	public static final byte[] readRecord(String name)
	{
		try
		{
			// On success the store stays open in the shared field, so callers must call closeStore
			// afterward, as loadSettings does in finally.
			store = RecordStore.openRecordStore(name, false);
			return store.getRecord(1);
		}
		catch(Exception exc)
		{
			return null;
		}
	}
	
	public static final void closeStore()
	{
		try
		{
			store.closeRecordStore();
		}
		catch(Exception exc)
		{
		}
	}
	
	public static final void writeRecord(String name, byte[] data, int length)
	{
		try
		{
			// Deleting first gives a fresh store, so the data becomes record 1, the one readRecord
			// reads.
			deleteRecord(name);
			store = RecordStore.openRecordStore(name, true);
			store.addRecord(data, 0, length);
			store.closeRecordStore();
		}
		catch(Exception exc)
		{
		}
	}
	
	public static final void deleteRecord(String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch(Exception exc)
		{
		}
	}
	
	public static final void loadSettings()
	{
		try
		{
			byte[] data = readRecord("druid_opt");
			// A missing store yields null, whose access throws into the empty catch and keeps the
			// defaults.
			gameMode = data[0];
			DruidGame.soundOn = data[1] != 0;
		}
		catch(Exception exc)
		{
		}
		finally
		{
			closeStore();
		}
	}
	
	public static final void saveSettings()
	{
		byte[] data = new byte[2];
		data[0] = (byte)gameMode;
		data[1] = (byte)(DruidGame.soundOn ? 1 : 0);
		writeRecord("druid_opt", data, 2);
	}
	
	public static void loadStrings(Object obj, String path) throws IOException
	{
		InputStream is = obj.getClass().getResourceAsStream(path);
		DataInputStream dis = new DataInputStream(is);
		// Resource layout is an unsigned 16-bit count followed by that many modified UTF-8
		// strings.
		stringCount = dis.readUnsignedShort();
		strings = new String[stringCount];
		
		for(int i = 0; i < stringCount; ++i)
			strings[i] = dis.readUTF();
	}
}
