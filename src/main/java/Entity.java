/**
 * Mutable record of an entity's bounds, type, flags, health and score.
 */
public class Entity
{
	public int index;
	public byte solidity;
	public int x;
	public int bottom;
	public int right;
	public int y;
	public int type;
	public int flags;
	public int health;
	public int score;
}
