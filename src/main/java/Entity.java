public class Entity
{
	public int lastX;
	public byte alive;
	public int x;
	public int bottom;
	public int right;
	public int y;
	public int kind;
	public int flags;
	public int health;
	public int score;
}
