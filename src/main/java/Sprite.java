/*
 * Holds an image with its frame tables, hit size, game stats and sound players; create builds one
 * from an image resource and the given tables.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class Sprite {
    public int width;
    public int height;
    public int speed;
    public int scale = 1;
    public Sprite next = null;
	public int ticks;
	public int idleFrame = -1;
	public Image image;
	public short[] xFrames;
	public short[] yFrames;
	public byte[] pixelData;
	public byte[] frameMap;
	public int columns;
	/**
	 * Actor uses this as the horizontal hit offset from its facing edge.
	 */
	public int rows;
	public int hitHeight;
	public int energy;
	public boolean loaded = false;
	public int damage;
	public int repeatCount = 1;
	public int points;
	public boolean active = false;
	public Player sound;
	public Player musicPlayer = null;
	
	public static Sprite create(String resourcePath, short[] xFrames, short[] yFrames, byte[] frameMap, int rows, int speed, int damage)
	{
		Sprite sprite = new Sprite();
		
		try
		{
			// A missing or unreadable image leaves image null, yet the sprite is still returned
			// with loaded set.
			sprite.image = Image.createImage(resourcePath);
		}
		catch(Exception exc)
		{
		}
		
		sprite.xFrames = xFrames;
		sprite.yFrames = yFrames;
		sprite.frameMap = frameMap;
		sprite.damage = damage;
		sprite.rows = rows;
		sprite.speed = speed;
		sprite.loaded = true;
		return sprite;
	}
}
