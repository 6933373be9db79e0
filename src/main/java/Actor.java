/**
 * Entity that takes its size, hit offsets and first frame from a Sprite; attachTo resets motion
 * and animation against a target, and syncBounds recomputes right and y from x and bottom.
 */
public final class Actor extends Entity
{
	public Sprite sprite;
	public int animTimer;
	public int moveTimer;
	public boolean facingLeft;
	public int frame;
	public int velocity;
	public int state;
	public int hitCount;
	public int chaseRight;
	
	public int getHitX()
	{
		return facingLeft ? right - sprite.rows : x + sprite.rows;
	}
	
	public int getHitY()
	{
		return bottom - sprite.hitHeight;
	}
	
	public void attachTo(Entity target)
	{
		if(sprite == null)
		{
			solidity = 0;
		}
		else
		{
			right = x + sprite.width;
			y = bottom - sprite.height;
			velocity = 0;
			moveTimer = 0;
			
			if(state > 0)
			{
				// Sums x and right on each side, twice each center, so it faces left when the
				// target's center lies left of its own.
				facingLeft = target.x + target.right < x + right;
				frame = 0;
				animTimer = 12;
				solidity = DruidGame.rectsOverlap(target, this) ? (byte)0 : (byte)2;
			}
			else
			{
				solidity = 0;
				frame = sprite.frameMap[0];
				animTimer = 0;
			}
		}
	}
	
	public void syncBounds()
	{
		right = x + sprite.width;
		y = bottom - sprite.height;
	}
}
