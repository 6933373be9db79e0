/*
 * Runs one level of a side-scrolling platform game on a Java ME canvas. The constructor and the
 * load methods read the sprite tables and level blobs from bundled resources, and startGame or
 * loadGame then rebuild the level. Every call to paint advances one game tick and draws it. The
 * level lives in flat static arrays: tiles, fixed objects, moving objects and spawn points.
 * Whenever the player enters another screen-sized cell, setupLevelView copies the parts touching
 * that cell into objectList as four ranges bounded by playerIndexStart, fixedEnd, movingEnd and
 * objectEnd. allocateArrays needs the capacities read by loadLevelData, and startGame and loadGame
 * need the arrays it allocates.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class DruidGame extends BaseScreen
{
	private final int statusFlagB = 2;
	private final int statusFlagA = 18;

	private final int modeNone = 0;
	private final int modeOne = 1;
	private final int modeTwo = 2;
	private final int modeThree = 3;
	private final int modeFour = 4;
	public final int maxLength = 15;

	/**
	 * The five weapon tables are indexed by weaponChoice (0 to 2). The first three give the icon's
	 * source x, y and width in panelImage, and the last two give where it is drawn on the HUD.
	 */
	public int[] weaponIconX = {226, 262, 247};
	public int[] weaponIconY = {1, 0, 0};
	public int[] weaponIconW = {21, 15, 15};
	public int[] weaponX = {155, 158, 158};
	public int[] weaponY = {1, 0, 0};

	/**
	 * Both level blobs go into fixed 5000-byte buffers, and loadLevel parses them later. A single
	 * Player for bang.mid is shared by three fields. Any exception is swallowed, so a missing
	 * resource leaves the rest of the fields null.
	 */
	public DruidGame() {
		loaded = false;
		System.gc();
		levelData = new byte[5000];
		levelDataExtra = new byte[5000];
		dieMusic = loadMusic("/die.mid");
		winMusic = loadMusic("/win.mid");
		bangMusic2 = bossSfxA = bangMusic = loadMusic("/bang.mid");
		bonusMusic = loadMusic("/bonus.mid");
		System.gc();

		try {
			InputStream in = getClass().getResourceAsStream("/1");
			// A single read may return fewer bytes than asked for, so the loop keeps reading. It
			// stops at end of stream (-1) or once the buffer is full, because a request for zero
			// bytes returns 0.
			for (int n = 0, r; (r = in.read(levelData, n, levelData.length - n)) > 0; n += r) {}
			in = getClass().getResourceAsStream("/1a");
			for (int n = 0, r; (r = in.read(levelDataExtra, n, levelDataExtra.length - n)) > 0; n += r) {}
			// Column 0 of each spriteFrames record selects one of these four sheets.
			spriteImages = new Image[4];
			spriteImages[0] = Image.createImage("/object.png");
			spriteImages[1] = Image.createImage("/batyt0.png");
			spriteImages[2] = Image.createImage("/portal.png");
			spriteImages[3] = Image.createImage("/tt.png");
			System.gc();
			backgroundImage = Image.createImage("/fon.png");
			flameImage = Image.createImage("/batyt1.png");
			panelImage = Image.createImage("/panel.png");
			fireImage = Image.createImage("/_fire.png");
			System.gc();
		} catch (Exception e) {}
	}

	/**
	 * Strip holding the HUD graphics: digit glyphs, energy pips, weapon icons and the lives icon,
	 * all cut out by source coordinates.
	 */
	private Image panelImage;
	private Image fireImage;
	private Image menuHud;

	/**
	 * Reads the sprite frame table and the level capacities from resource "/0" as big-endian
	 * values. Each frame record takes 13 bytes: an unsigned byte, four shorts, two signed bytes
	 * and two unsigned bytes. The menu and map images are loaded here too.
	 */
	public final void loadLevelData()
	{
		try {
			menuHud = Image.createImage("/_menu1.png");
			MapScreen.mapTiles = Image.createImage("/map2.png");
			InputStream stream = this.getClass().getResourceAsStream("/0");
			DataInputStream dataStream = new DataInputStream(stream);

			// Every object type used anywhere indexes this table, so each type must be below
			// entryCount.
			entryCount = dataStream.readShort();
			spriteFrames = new short[entryCount][9];

			for (int index = 0; index < entryCount; index++) {
				spriteFrames[index][0] = (short)dataStream.readUnsignedByte(); //image
				spriteFrames[index][1] = dataStream.readShort(); //source x
				spriteFrames[index][2] = dataStream.readShort(); //source y
				spriteFrames[index][3] = dataStream.readShort(); //width
				spriteFrames[index][4] = dataStream.readShort(); //height
				spriteFrames[index][5] = dataStream.readByte(); //offset x
				spriteFrames[index][6] = dataStream.readByte(); //offset y
				spriteFrames[index][7] = (short)dataStream.readUnsignedByte(); //draw mode
				spriteFrames[index][8] = (short)dataStream.readUnsignedByte(); //solidity
			}

			// These capacities size the arrays in allocateArrays. The grid size and tile size fix
			// how the world is split into screen cells.
			tileCapacity = dataStream.readShort();
			objectCapacity = dataStream.readShort();
			movingCapacity = dataStream.readShort();
			spawnCapacity = dataStream.readShort();
			gridCols = dataStream.readShort();
			gridRows = dataStream.readShort();
			tileWidth = dataStream.readShort();
			tileHeight = dataStream.readShort();
			routeCount = dataStream.readUnsignedShort();
			// paint rewrites the source x of entries 6 and 7 on every tick, so the starting value
			// is kept here as the base of that animation.
			animBaseX = spriteFrames[6][1];
		} catch (Exception e) {}
	}

	/**
	 * Fills the static Sprite descriptors shared by every actor of a kind. scorpionCopy repeats
	 * scorpionType field for field, except that only scorpionType gets active. So setupLevelView
	 * respawns dead scorpions from level spawns but not those hatched from nests. Exceptions are
	 * swallowed.
	 */
	public static final void initSprites()
	{
		try {
			player = new Actor();
			manImage = Image.createImage("/man.png");
			manType.height = 34;
			manType.width = 16;
			manType.xFrames = playerFrameX;
			manType.yFrames = playerFrameW;
			player.sprite = manType;

			scorpionType.image = Image.createImage("/scorpion.png");
			scorpionType.height = 25;
			scorpionType.width = 20;
			scorpionType.xFrames = scorpionXFrames;
			scorpionType.yFrames = scorpionYFrames;
			scorpionType.frameMap = singleFrame;
			scorpionType.pixelData = scorpionPixelData;
			scorpionType.columns = 4;
			scorpionType.rows = 22;
			scorpionType.hitHeight = 22;
			scorpionType.damage = 1;
			scorpionType.speed = 1;
			scorpionType.scale = 1;
			scorpionType.ticks = 30;
			scorpionType.repeatCount = 3;
			scorpionType.points = 1;
			scorpionType.active = true;
			scorpionCopy.image = scorpionType.image;
			scorpionCopy.height = 25;
			scorpionCopy.width = 20;
			scorpionCopy.xFrames = scorpionXFrames;
			scorpionCopy.yFrames = scorpionYFrames;
			scorpionCopy.frameMap = singleFrame;
			scorpionCopy.pixelData = scorpionPixelData;
			scorpionCopy.columns = 4;
			scorpionCopy.rows = 22;
			scorpionCopy.hitHeight = 22;
			scorpionCopy.damage = 1;
			scorpionCopy.speed = 1;
			scorpionCopy.scale = 1;
			scorpionCopy.ticks = 30;
			scorpionCopy.repeatCount = 3;
			scorpionCopy.points = 1;

			System.gc();
			mummyType.image = Image.createImage("/mummy.png");
			mummyType.height = 35;
			mummyType.width = 15;
			mummyType.xFrames = mummyXFrames;
			mummyType.yFrames = mummyYFrames;
			mummyType.frameMap = mummyFrameMap;
			mummyType.pixelData = mummyPixelData;
			mummyType.columns = 5;
			mummyType.rows = 20;
			mummyType.hitHeight = 21;
			mummyType.damage = 2;
			mummyType.speed = 3;
			mummyType.scale = 6;
			mummyType.ticks = 30;
			mummyType.repeatCount = 3;
			mummyType.idleFrame = 3;
			mummyType.points = 2;

			coinType.width = 24;
			coinType.height = 20;
			coinType.hitHeight = 18;
			coinType.points = 15;
			coinType.frameMap = singleFrame;

			System.gc();
			// The arab's thrown shot. Because it is linked as arabType.next, an arab attacks by
			// calling spawnChild instead of hitting in melee. Its repeatCount is the number of
			// frames advanceProjectile cycles.
			Sprite lh = Sprite.create("/arabfair.png", arabFairXFrames, arabFairYFrames, null, -3, 4, 2);

			lh.loaded = false;
			lh.repeatCount = 2;
			arabType.image = Image.createImage("/arab.png");
			arabType.height = 35;
			arabType.width = 15;
			arabType.xFrames = arabXFrames;
			arabType.yFrames = arabYFrames;
			arabType.frameMap = arabFrameMap;
			arabType.pixelData = arabPixelData;
			arabType.columns = 3;
			arabType.rows = 32;
			arabType.hitHeight = 19;
			arabType.speed = 1;
			arabType.scale = 2;
			arabType.ticks = 50;
			arabType.repeatCount = 3;
			// A non-null next switches updateEnemy to the ranged attack, which starts as soon as
			// the player is in the chase range.
			arabType.next = lh;
			arabType.idleFrame = 6;
			arabType.points = 4;
			arabType.sound = bangMusic;
			System.gc();
		} catch (IOException e) {}
	}

	/**
	 * Builds the boss descriptor and the player's two thrown weapons. enemyTypes[1] and [2] are
	 * indexed by weaponSelect when throwing and by the save code when restoring projectiles.
	 */
	public final void loadBosses()
	{
		try {
			Sprite lh2 = Sprite.create("/vz1.png", shot1XFrames, shot1YFrames, null, 11, 3, 2);
			lh2.loaded = false;
			lh2.repeatCount = 3;
			bossType.image = Image.createImage("/boss1.png");
			bossType.height = 50;
			bossType.width = 30;
			bossType.xFrames = bossXFrames;
			bossType.yFrames = bossYFrames;
			bossType.frameMap = bossFrameMap;
			bossType.pixelData = bossPixelData;
			bossType.columns = 2;
			bossType.rows = 40;
			bossType.hitHeight = 22;
			// Speed 0 means the boss never walks. setupLevelView also skips the off-screen
			// catch-up for it and only attaches it.
			bossType.speed = 0;
			bossType.scale = 4;
			bossType.ticks = 40;
			bossType.repeatCount = 2;
			bossType.next = lh2;
			bossType.points = 25;
			// With loaded true, drawEnemy always takes the mirrored half of the frame table,
			// whatever the boss's facing.
			bossType.loaded = true;
			bossType.sound = bossSfxC;
			bossType.musicPlayer = bossMusic;
			System.gc();

			Sprite lh1 = Sprite.create("/vz2.png", shot2XFrames, shot2YFrames, shotPixelData, 12, 6, 2);
			lh1.sound = bossSfxA;
			enemyTypes[1] = lh1;
			lh2 = Sprite.create("/vz3.png", shot3XFrames, shot3YFrames, shotPixelData, 12, 5, 5);

			lh2.sound = bangMusic2;
			enemyTypes[2] = lh2;
		} catch (Exception e) {}
	}

	/**
	 * Sizes every per-level array from the capacities read by loadLevelData and creates the
	 * fixed-size pools. It also makes the 176 by 193 playfield buffer and loads the string table.
	 */
	public final void allocateArrays()
	{
		movingObjects = new Entity[movingCapacity + 1];
		for (int index = 0; index < movingCapacity; index++) {
			movingObjects[index] = new Entity();
		}
		// The extra null slot at index movingCapacity is the end marker for the route lists.
		// loadLevel maps each -1 route entry to this index, and the loop in setupLevelView stops
		// when it reaches the null.
		movingObjects[movingCapacity] = null;
		spawnMinX = new short[spawnCapacity];
		spawnMaxX = new short[spawnCapacity];
		spawnMinY = new short[spawnCapacity];
		spawnMaxY = new short[spawnCapacity];
		spawnEnergy = new byte[spawnCapacity];
		spawnSprite = new Sprite[spawnCapacity];
		spawnLastHit = new int[spawnCapacity];
		spawnX = new short[spawnCapacity];
		spawnY = new short[spawnCapacity];
		spawnFlags = new byte[spawnCapacity];
		System.gc();
		tileSprite = new byte[tileCapacity];
		tileX = new short[tileCapacity];
		tileY = new short[tileCapacity];
		objectTypes = new byte[objectCapacity];
		objectX = new short[objectCapacity];
		objectY = new short[objectCapacity];
		objectRight = new short[objectCapacity];
		objectBottom = new short[objectCapacity];
		System.gc();
		// Six slots each for player projectiles and enemy shots. updatePlayer only throws while
		// projectileCount is below 6, and spawnChild drops shots once effectCount reaches 6.
		for (int index = 0; index < 6; index++) {
			projectiles[index] = new Actor();
		}
		for (int index = 0; index < 6; index++) {
			effects[index] = new Actor();
		}

		// objectList holds everything on the current screen at once. The fixed objects, moving
		// objects and spawned actors of one screen must together fit in 50 entries, and the actors
		// must fit in actorPool's 20.
		objectList = new Entity[50];
		objectPool = new Entity[40];
		for (int index = 0; index < 40; index++) {
			objectPool[index] = new Entity();
		}
		actorPool = new Actor[20];
		for (int index = 0; index < 20; index++) {
			actorPool[index] = new Actor();
		}

		routeGrid = new short[gridCols][gridRows];
		MapScreen.visited = new boolean[gridCols][gridRows];
		routeIndices = new short[routeCount];
		screenBuffer = Image.createImage(176, 193);
		// The shift applies before the subtraction, so this is (tileWidth - 176) / 2, which
		// centres the 176-wide view in a cell. For example, a tileWidth of 200 gives an offsetX of
		// 12.
		offsetX = tileWidth - 176 >> 1;
		offsetY = (tileHeight - 193 >> 1) + 2;
		System.gc();
		DruidGame.screenGraphics = screenBuffer.getGraphics();

		try {
			loadStrings(this, "/druid.str");
		} catch (Exception e) {}
		MapScreen.gameState = this;
	}

	/**
	 * Puts the player back at the checkpoint as a 16 by 34 box with its bottom at playerResetY and
	 * energy restored to maxEnergy, then clears motion and timers. Setting standingOn to the
	 * player itself marks the player as grounded without a particular platform. inBossFight is
	 * cleared before setupLevelView, because otherwise setupLevelView would call loseLife instead
	 * of rebuilding the screen.
	 */
	private static void resetLevelState()
	{
		player.x = playerResetX;
		player.bottom = playerResetY;
		player.right = player.x + 16;
		player.y = player.bottom - 34;
		tileColumn = player.x / tileWidth;
		tileRow = player.y / tileHeight;
		standingOn = player;
		player.facingLeft = false;
		crouchState = 0;
		player.frame = 0;
		walkCounter = 0;
		horizontalSpeed = 0;
		verticalSpeed = 0;
		player.state = maxEnergy;
		fireCooldown = 0;
		walkFrame = 0;
		inBossFight = false;
		projectileCount = 0;
		effectCount = 0;
		knockbackTimer = 0;
		deathTimer = 0;
		needsRepaint = true;
		setupLevelView();
	}

	/**
	 * Reads one moving-object record of 15 bytes: an unsigned type, the four box edges, then
	 * flags, health and score. For moving objects these last three hold the travel limits and the
	 * signed speed used by paint. Solidity is not stored in the record and comes from column 8 of
	 * the type's frame entry.
	 */
	private static final void readObjectRecord(DataInputStream stream, Entity obj)
		throws IOException
	{
		obj.type = stream.readUnsignedByte();
		short[] frames = spriteFrames[obj.type];
		obj.x = stream.readShort();
		obj.y = stream.readShort();
		obj.right = stream.readShort();
		obj.bottom = stream.readShort();
		obj.solidity = (byte)frames[8];
		obj.flags = stream.readShort();
		obj.health = stream.readShort();
		obj.score = stream.readShort();
	}

	/**
	 * Parses levelData, then levelDataExtra, into the arrays made by allocateArrays. levelData
	 * holds the reset point, 5-byte tile records, savedPlayerIndex and 9-byte fixed-object
	 * records. levelDataExtra holds the moving objects, the spawn points and the route table. An
	 * IOException leaves whatever was already parsed in place.
	 */
	private void loadLevel()
	{
		justLoaded = true;
		loaded = true;
		frameCounter = 0;
		try {
			ByteArrayInputStream arrayStream = new ByteArrayInputStream(levelData);
			DataInputStream stream = new DataInputStream(arrayStream);
			// One leading byte is skipped without being used.
			stream.read();
			playerResetX = stream.readShort();
			playerResetY = stream.readShort();
			tileCount = stream.readShort();
			for (int index = 0; index < tileCount; index++) {
				tileSprite[index] = stream.readByte();
				tileX[index] = stream.readShort();
				tileY[index] = stream.readShort();
			}
			savedPlayerIndex = stream.readShort();
			objectCount = stream.readShort();
			for (int index = 0; index < objectCount; index++) {
				objectTypes[index] = stream.readByte();
				objectX[index] = stream.readShort();
				objectY[index] = stream.readShort();
				objectRight[index] = stream.readShort();
				objectBottom[index] = stream.readShort();
			}
			arrayStream = new ByteArrayInputStream(levelDataExtra);
			stream = new DataInputStream(arrayStream);
			movingCount = stream.readShort();
			for (int index = 0; index < movingCount; index++)
				readObjectRecord(stream, movingObjects[index]);
			spawnCount = stream.readShort();
			for (int index = 0; index < spawnCount; index++) {
				byte kind = stream.readByte();
				// each spawn is enabled per level by a bit mask
				if ((stream.readByte() & 1 << levelIndex) == 0)
					kind = 99;
				// All four range bytes below are offsets from this base, which is the spawn x
				// rounded down to the start of its cell. For example, x 500 with tileWidth 200
				// gives base 400, and a byte of 30 then gives 430. setupLevelView uses the first
				// pair as the patrol limits and the second pair as the chase limits, all in x.
				short tmp = stream.readShort();
				spawnX[index] = tmp;
				int base = tmp - tmp % tileWidth;
				spawnY[index] = stream.readShort();
				spawnMinX[index] = (short)(base + stream.readUnsignedByte());
				spawnMaxX[index] = (short)(base + stream.readUnsignedByte());
				spawnMinY[index] = (short)(base + stream.readUnsignedByte());
				spawnMaxY[index] = (short)(base + stream.readUnsignedByte());
				// Kind 99 marks a spawn disabled for this level. A null sprite and zero energy
				// make setupLevelView build it as a non-solid placeholder, which a nest can later
				// fill with a hatchling.
				if (kind == 99) {
					spawnSprite[index] = null;
					spawnEnergy[index] = 0;
				} else {
					// Kinds 0 to 4 pick scorpion, mummy, arab, boss or nest from enemyTypeTable.
					// The energy comes from setDifficulty, which must therefore run first.
					spawnSprite[index] = enemyTypeTable[kind];
					spawnEnergy[index] = (byte)enemyTypeTable[kind].energy;
				}
				spawnFlags[index] = 0;
			}
			// The route table is a flat list of moving-object indices, split by end markers. Each
			// grid cell holds the index where its own list starts. setupLevelView indexes the grid
			// by column first.
			short rows = stream.readShort();
			short cols = stream.readShort();
			int routeLen = stream.readUnsignedShort();
			for (int i = 0; i < routeLen; i++) {
				short route = stream.readShort();
				if (route == -1) {
					routeIndices[i] = (short)movingCapacity;
				} else {
					routeIndices[i] = route;
				}
			}
			for (int row = 0; row < rows; ++row) {
				for (int col = 0; col < cols; col++) {
					routeGrid[row][col] = stream.readShort();
				}
			}
		} catch (IOException e) {}
		MapScreen.initGrid();
	}

	/**
	 * levelIndex must be 0, 1 or 2 because it indexes the three-entry tables. For example, level 2
	 * gives maxEnergy 4, walker energy 7, boss energy 70, nest energy 16, scorpion energy 2 and
	 * fireDelay 10.
	 */
	private static void setDifficulty()
	{
		byte[] enemyEnergy = {4, 5, 7};
		byte[] bossEnergy = {30, 50, 70};
		byte[] nestEnergy = {10, 10, 16};
		int[] throwDelays = {5, 7, 10};
		maxEnergy = levelIndex == 2 ? 4 : 5;
		scorpionCopy.energy = scorpionType.energy = levelIndex == 0 ? 1 : 2;
		arabType.energy = mummyType.energy = enemyEnergy[levelIndex];
		bossType.energy = bossEnergy[levelIndex];
		coinType.energy = nestEnergy[levelIndex];
		fireDelay = throwDelays[levelIndex];
	}

	/**
	 * Starts a new run on the level chosen by gameMode, with 3 lives and no ammo or score.
	 * Difficulty has to come before loadLevel because loadLevel copies enemy energy into the spawn
	 * arrays. resetLevelState comes last because it needs the parsed reset point.
	 */
	public final void startGame()
	{
		levelWon = false;
		invulnerable = false;
		ammo[0] = 0;
		ammo[1] = 0;
		ammo[2] = 0;
		score = 0;
		scoreProgress = 0;
		lives = 3;
		levelIndex = gameMode;
		setDifficulty();
		loadLevel();
		resetLevelState();
		app.setScreen(this);
	}

	/**
	 * Each point adds to the score and to a progress counter. Once the counter passes 150, max
	 * energy and current energy each rise by one and 150 is taken off. For example, progress 140
	 * plus 15 gives 155, which leaves 5 and one more energy slot. At most one raise happens per
	 * call. At maxEnergy 8 the counter keeps growing without being reduced.
	 */
	private static void addProgress(int amount)
	{
		score += amount;
		if ((scoreProgress += amount) > 150) {
			if (maxEnergy < 8) {
				maxEnergy++;
				player.state++;
				dirtyFlag = true;
				scoreProgress -= 150;
			}
		}
		hudDirty = true;
	}

	/**
	 * The old record is deleted first, so a call made while no level is loaded leaves no save at
	 * all. saveObjectStates writes the live screen back into the level arrays before they are
	 * serialized. The field order here must match loadGame exactly.
	 */
	public final void saveGame()
	{
		deleteRecord("druid_save");
		if (!loaded) {
			return;
		}
		saveObjectStates();
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(stream);
			dataStream.writeByte(levelIndex);
			dataStream.writeInt(frameCounter);
			dataStream.writeShort(playerResetX);
			dataStream.writeShort(playerResetY);
			dataStream.writeShort(player.x);
			dataStream.writeShort(player.bottom);
			dataStream.writeBoolean(standingOn != null);
			dataStream.writeByte(player.frame);
			dataStream.writeBoolean(player.facingLeft);
			dataStream.writeByte(horizontalSpeed);
			dataStream.writeByte(verticalSpeed);
			dataStream.writeByte(crouchState);
			dataStream.writeByte(stateTimer);
			dataStream.writeByte(hurtState);
			dataStream.writeByte(weaponSelect);
			dataStream.writeBoolean(onGround);
			dataStream.writeByte(player.state);
			dataStream.writeByte(maxEnergy);
			dataStream.writeByte(weaponChoice);
			dataStream.writeShort(ammo[1]);
			dataStream.writeShort(ammo[2]);
			dataStream.writeShort(score);
			dataStream.writeShort(scoreProgress);
			dataStream.writeByte(lives);
			dataStream.writeShort(fireCooldown);
			dataStream.writeBoolean(levelWon);
			dataStream.writeBoolean(inBossFight);
			dataStream.writeShort(deathTimer);
			dataStream.writeByte(endState);
			// A fixed 12 by 6 block of map flags, read back with the same dimensions in loadGame.
			for (int i = 0; i < 12; i++) {
				for (int j = 0; j < 6; j++) {
					dataStream.writeBoolean(MapScreen.visited[i][j]);
				}
			}

			// Only the fixed objects from savedPlayerIndex onward are stored. Earlier entries come
			// back unchanged from the level data when loadLevel runs.
			for (int index2 = savedPlayerIndex; index2 < objectCount; index2++) {
				dataStream.writeByte(objectTypes[index2]);
			}
			for (int index2 = 0; index2 < movingCount; index2++) {
				Entity obj = movingObjects[index2];
				// Type 28 marks an object briefly while the player is launched from it and reverts
				// to 21 after bossTimer runs out, so the resting type is saved.
				dataStream.writeByte(obj.type == 28 ? 21 : obj.type);
				dataStream.writeShort(obj.x);
				dataStream.writeShort(obj.bottom);
				dataStream.writeShort(obj.score);
			}
			// A spawn with no sprite is written as a single short 0. loadGame reads one short per
			// spawn and treats 0 as meaning that nothing else follows for that entry.
			for (int index2 = 0; index2 < spawnCount; index2++) {
				if (spawnSprite[index2] == null) {
					dataStream.writeShort(0);
				} else {
					dataStream.writeShort(spawnX[index2]);
					dataStream.writeByte(spawnEnergy[index2]);
					dataStream.writeByte(spawnFlags[index2]);
					dataStream.writeInt(spawnLastHit[index2]);
				}
			}
			// Timers are saved only for actors that have a sprite on the current screen. loadGame
			// reads them back after setupLevelView has rebuilt the same actors in the same order.
			for (int i = movingEnd; i < objectEnd; i++) {
				Actor act = (Actor)objectList[i];
				if (act.sprite != null) {
					dataStream.writeByte(act.moveTimer);
					dataStream.writeByte(act.animTimer);
					dataStream.writeByte(act.velocity);
					dataStream.writeByte(act.solidity);
				}
			}

			dataStream.writeByte(projectileCount);
			for (int index2 = 0; index2 < projectileCount; index2++) {
				Actor act = projectiles[index2];
				dataStream.writeShort(act.x);
				dataStream.writeShort(act.bottom);
				// Each projectile's sprite is stored as its index in enemyTypes, either 1 or 2.
				if (act.sprite == enemyTypes[1]) {
					dataStream.writeByte(1);
				} else {
					dataStream.writeByte(2);
				}
				dataStream.writeByte(act.flags);
				dataStream.writeByte(act.health);
				dataStream.writeByte(act.frame);
				dataStream.writeByte(act.animTimer);
			}
			writeRecord("druid_save", stream.toByteArray(), stream.size());
		} catch (Exception e) {}
	}

	/**
	 * With no save record, a new game starts. Otherwise the level index is read and the level is
	 * rebuilt from its blobs, and the saved fields then overwrite that fresh state in the order
	 * saveGame wrote them. Any exception falls back to startGame, and the record store is closed
	 * either way.
	 */
	public final void loadGame()
	{
		try {
			byte[] data = readRecord("druid_save");
			if (data == null) {
				startGame();
				return;
			}
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream stream = new DataInputStream(byteStream);
			// read returns the byte unsigned, which suits the level index 0 to 2.
			levelIndex = stream.read();
			setDifficulty();
			loadLevel();
			frameCounter = stream.readInt();
			playerResetX = stream.readShort();
			playerResetY = stream.readShort();
			player.x = stream.readShort();
			player.right = player.x + 16;
			player.bottom = stream.readShort();
			player.y = player.bottom - 34;
			boolean wasStanding = stream.readBoolean();
			player.frame = (byte)stream.read();
			player.facingLeft = stream.readBoolean();
			horizontalSpeed = stream.readByte();
			verticalSpeed = stream.readByte();
			crouchState = (byte)stream.read();
			stateTimer = stream.read();
			hurtState = stream.read();
			weaponSelect = stream.read();
			onGround = stream.readBoolean();
			player.state = (byte)stream.read();
			maxEnergy = (byte)stream.read();
			weaponChoice = stream.read();
			ammo[1] = stream.readShort();
			ammo[2] = stream.readShort();
			score = stream.readShort();
			scoreProgress = stream.readShort();
			lives = stream.read();
			fireCooldown = stream.readShort();
			levelWon = stream.readBoolean();
			inBossFight = stream.readBoolean();
			deathTimer = stream.readShort();
			endState = stream.readByte();
			for (int i = 0; i < 12; i++) {
				for (int j = 0; j < 6; j++) {
					MapScreen.visited[i][j] = stream.readBoolean();
				}
			}

			for (int index2 = savedPlayerIndex; index2 < objectCount; index2++) {
				objectTypes[index2] = stream.readByte();
			}
			for (int index2 = 0; index2 < movingCount; index2++) {
				// The saved record has only position and speed, so each moving object keeps the
				// width and height it was given by loadLevel. The size is taken before x and
				// bottom are overwritten.
				Entity obj = movingObjects[index2];
				obj.type = stream.readByte();
				obj.solidity = (byte)spriteFrames[obj.type][8];
				int width = obj.right - obj.x;
				int height = obj.bottom - obj.y;
				obj.x = stream.readShort();
				obj.right = obj.x + width;
				obj.bottom = stream.readShort();
				obj.y = obj.bottom - height;
				obj.score = stream.readShort();
			}
			// An entry that loadLevel left empty but that the save lists as live, such as a nest's
			// hatchling slot, gets the scorpionCopy sprite. An entry saved as 0 ends up null
			// either way.
			for (int index2 = 0; index2 < spawnCount; index2++) {
				short tmp = stream.readShort();
				if (spawnSprite[index2] == null) {
					spawnSprite[index2] = scorpionCopy;
				}
				if (tmp == 0) {
					spawnSprite[index2] = null;
				} else {
					spawnX[index2] = tmp;
					spawnEnergy[index2] = stream.readByte();
					spawnFlags[index2] = stream.readByte();
					spawnLastHit[index2] = stream.readInt();
				}
			}
			// Tells setupLevelView to keep the restored actor state and only sync the bounds,
			// skipping its off-screen catch-up and respawn logic.
			objectsPending = true;
			// Same cell formula as paint uses, so the next paint sees no cell change and does not
			// rebuild the screen again.
			tileColumn = (player.x + player.right >> 1) / tileWidth;
			tileRow = player.y / tileHeight;
			// justLoaded is still true from loadLevel, so this rebuild skips saveObjectStates,
			// which would otherwise overwrite the restored arrays with stale pool contents.
			setupLevelView();
			// Object references are not saved, so the platform under the player is found again by
			// position.
			if (wasStanding) {
				standingOn = findStandingObject();
			} else {
				standingOn = null;
			}
			// The actor timers can only be applied once setupLevelView has placed the actors in
			// objectList.
			for (int i = movingEnd; i < objectEnd; i++) {
				Actor act = (Actor)objectList[i];
				if (act.sprite != null) {
					act.moveTimer = stream.readByte();
					act.animTimer = stream.readByte();
					act.velocity = stream.readByte();
					act.solidity = stream.readByte();
				}
			}
			projectileCount = stream.read();
			for (int index2 = 0; index2 < projectileCount; index2++) {
				Actor act = projectiles[index2];
				act.x = stream.readShort();
				// Projectiles use the same 12 by 12 box that spawnProjectile gives them.
				act.right = act.x + 12;
				act.bottom = stream.readShort();
				act.y = act.bottom - 12;
				act.sprite = enemyTypes[stream.read()];
				act.flags = stream.readByte();
				act.health = stream.readByte();
				act.frame = stream.readByte();
				act.animTimer = stream.readByte();
			}
			// Enemy shots are not saved, so none survive a reload.
			effectCount = 0;
			loaded = true;
		} catch (Exception e) {
			startGame();
			return;
		} finally {
			closeStore();
		}
	}

	/**
	 * Scans the fixed and moving ranges for a solid object whose top equals the player's bottom
	 * and whose span touches the player's span, counting shared edges. It returns the player as
	 * the "grounded, no platform" marker when nothing matches.
	 */
	private static Entity findStandingObject()
	{
		for (int index = 0; index < movingEnd; index++) {
			Entity obj = objectList[index];
			if (obj.solidity != 0 && obj.y == player.bottom && obj.x <= player.right && player.x <= obj.right) {
				return obj;
			}
		}
		return player;
	}

	/**
	 * Each key that matches the next entry of cheatCode advances cheatIndex, and a completed
	 * seven-key sequence toggles invulnerable and sets levelWon. The index then stays at 7, and
	 * that last entry matches no key, so the next key press resets it to 0.
	 */
	public final void keyPressed(int key, int actCode) {
		if (key == cheatCode[cheatIndex]) {
			// ввод кода
			if (++cheatIndex == 7) {
				invulnerable = !invulnerable;
				levelWon = true;
				playMusic(menuMusic);
			}
		} else {
			// сброс, если не совпало
			cheatIndex = 0;
		}
		// обработка остальных кнопок
		switch (actCode) {
			// GAME_C opens the map screen, GAME_D cycles the weapon through 0, 1 and 2, and key
			// code 22 returns to the main menu.
			case GameView.GAME_C:
				app.setScreen(app.mapScreen);
				return;
			case GameView.GAME_D:
				weaponChoice = (weaponChoice + 1) % 3;
				weaponChanged = true;
				return;
			default:
				if (key == 22) {
					app.setScreen(app.mainMenu);
				}
				return;
		}
	}

	/**
	 * Uses strict comparisons, so boxes that only share an edge do not overlap. For example,
	 * a.right 100 and b.x 100 give false. This is why standing, where the player's bottom equals
	 * the object's y, needs its own checks.
	 */
	public static final boolean rectsOverlap(Entity a, Entity b)
	{
		return a.right > b.x && b.right > a.x && a.bottom > b.y && b.bottom > a.y;
	}

	/**
	 * Point-in-box test that includes every edge.
	 */
	private static boolean rectContains(int x, int y, Entity ent) {
		return ent.x <= x && x <= ent.right && ent.y <= y && y <= ent.bottom;
	}

	/**
	 * True when box a lies entirely inside box b, counting shared edges.
	 */
	private static boolean rectContains(Entity a, Entity b) {
		return b.x <= a.x && a.right <= b.right && b.y <= a.y && a.bottom <= b.bottom;
	}

	/**
	 * The actor's hit point must lie within the player's height, and the player must overlap the
	 * actor's chase range, held in score and chaseRight.
	 */
	private static boolean isNearPlayer(Actor actor) {
		return player.y <= actor.getHitY() && actor.getHitY() <= player.bottom && actor.score < player.right && player.x < actor.chaseRight;
	}

	/**
	 * Hits on an actor that is already dead are ignored. At death a nest turns into type 18
	 * without a death animation. Other actors set animTimer to the length of frameMap, and
	 * updateEnemy plays that map backwards. For the mummy that is 7 ticks showing frames 4, 4, 4,
	 * 5, 5, 5 and then 6. The actor stops being solid and its points are added.
	 */
	private void damageEnemy(Actor actor, int amount) {
		if (actor.state <= 0) {
			return;
		}
		actor.state -= amount;
		if (actor.state <= 0) {
			if (actor.sprite == coinType) {
				actor.type = 18;
			} else {
				actor.animTimer = actor.sprite.frameMap.length;
				if (actor.sprite.musicPlayer != null) {
					playMusic(actor.sprite.musicPlayer);
				}
			}
			actor.solidity = 0;
			addProgress(actor.sprite.points);
		}
	}

	/**
	 * Runs one tick for a spawned actor. A nest hatches scorpions. A dead actor plays its death
	 * frames. A live actor finishes any attack under way, starts an attack when the player is
	 * near, or else chases or patrols.
	 */
	private void updateEnemy(Actor actor) {
		if (actor.sprite == null) {
			return;
		}
		if (actor.sprite == coinType) {
			if (actor.state <= 0) {
				return;
			}
			if (actor.animTimer > 0) {
				actor.animTimer--;
				return;
			}
			if (!isNearPlayer(actor)) {
				return;
			}
			// A nest keeps at most four hatchlings alive out of its five slots, so the round-robin
			// search below always finds a free slot. actor.frame remembers the last slot used, and
			// animTimer enforces 75 ticks between hatchings.
			int count = 0;
			for (int i = 0; i < 5; i++) {
				if (effectPool[i].state > 0) {
					count++;
				}
			}
			if (count >= 4) {
				return;
			}
			int slot = actor.frame;
			do {
				slot = (slot + 1) % 5;
			} while (effectPool[slot].state > 0);
			Actor spawn = effectPool[slot];
			actor.frame = slot;
			spawn.sprite = scorpionCopy;
			spawn.x = actor.x;
			spawn.bottom = actor.bottom;
			spawn.state = scorpionCopy.energy;
			spawn.frame = 0;
			spawn.attachTo(player);
			actor.animTimer = 75;
			playMusic(coinSound);
			return;
		}
		if (actor.state <= 0) {
			if (actor.animTimer > 0) {
				actor.frame = actor.sprite.frameMap[--actor.animTimer];
			}
			return;
		}
		// Records the last tick the actor was alive on screen. setupLevelView uses the time since
		// then for the off-screen catch-up and for the 600-tick respawn.
		actor.hitCount = frameCounter;
		boolean wasOverlapping = rectsOverlap(actor, player);
		// The actor blocks only while the player is not inside it, so blocking begins once the two
		// boxes have separated.
		if (!wasOverlapping) {
			actor.solidity = 2;
		}
		// velocity counts down through pixelData as the attack animation. The hit lands on the
		// tick velocity equals columns. For a scorpion, with 10 entries and columns 4, that is the
		// sixth tick, showing pixelData[4].
		if (actor.velocity > 0) {
			actor.frame = actor.sprite.pixelData[--actor.velocity];
			if (actor.velocity == actor.sprite.columns) {
				if (actor.sprite.next != null) {
					spawnChild(actor);
					playMusic(actor.sprite.sound);
				} else if (rectContains(actor.getHitX(), actor.getHitY(), player)) {
					damagePlayer(actor.sprite.damage);
				}
			}
			return;
		}
		// Seeing the player keeps the actor chasing for 40 more ticks. A new attack needs the
		// cooldown in animTimer to be 0. A ranged actor fires at once, while a melee actor waits
		// until its hit x is inside the player.
		if (isNearPlayer(actor)) {
			actor.moveTimer = 40;
			if (actor.animTimer == 0) {
				if (player.x < actor.x) {
					actor.facingLeft = true;
				}
				if (player.right > actor.right) {
					actor.facingLeft = false;
				}
				if (actor.sprite.next != null) {
					actor.velocity = actor.sprite.pixelData.length;
					actor.animTimer = actor.sprite.ticks;
					return;
				}
				int hitX = actor.getHitX();
				if (player.x < hitX && hitX < player.right) {
					actor.velocity = actor.sprite.pixelData.length;
					actor.animTimer = actor.sprite.ticks;
					return;
				}
			}
		}
		if (actor.moveTimer > 0) {
			actor.moveTimer--;
		}
		if (actor.animTimer > 0) {
			actor.animTimer--;
		}
		// The actor moves only on ticks that are a multiple of scale. A mummy, with speed 3 and
		// scale 6, moves 3 pixels every 6 ticks.
		if (frameCounter % actor.sprite.scale != 0) {
			return;
		}
		// While chasing, a melee actor turns at the chase limits. Otherwise it turns at the patrol
		// limits and, once both timers are idle, shows its idle frame instead of walking.
		if (actor.moveTimer != 0 && actor.sprite.next == null) {
			if (actor.x < actor.score) {
				actor.facingLeft = false;
			}
			if (actor.right > actor.chaseRight) {
				actor.facingLeft = true;
			}
		} else if (actor.x < actor.flags) {
			actor.facingLeft = false;
		} else if (actor.right > actor.health) {
			actor.facingLeft = true;
		} else if (actor.moveTimer == 0 && actor.sprite.idleFrame >= 0) {
			actor.frame = actor.sprite.idleFrame;
			return;
		}
		// A step that would push into the player puts the actor flush against the player's edge
		// instead and holds the walk frame. This applies only when they were not already
		// overlapping.
		int blocked = 0;
		if (actor.facingLeft) {
			actor.x -= actor.sprite.speed;
			if (rectsOverlap(actor, player) && !wasOverlapping) {
				blocked = 1;
				actor.x = player.right;
			}
			actor.right = actor.x + actor.sprite.width;
		} else {
			actor.right += actor.sprite.speed;
			if (rectsOverlap(actor, player) && !wasOverlapping) {
				blocked = 1;
				actor.right = player.x;
			}
			actor.x = actor.right - actor.sprite.width;
		}
		if (blocked == 0) {
			actor.frame = (actor.frame + 1) % actor.sprite.repeatCount;
		}
	}

	/**
	 * Places a 12 by 12 projectile centred on (x, y). flags holds its signed horizontal speed, and
	 * health holds the sprite's rows, which drawEnemyFrame uses as a vertical draw offset. Callers
	 * must check that projectileCount is below 6.
	 */
	private static void spawnProjectile(int x, int y, boolean flip, Sprite sprite)
	{
		Actor act = projectiles[projectileCount++];
		act.sprite = sprite;
		act.frame = 0;
		act.animTimer = 0;
		act.x = x - 6;
		act.right = x + 6;
		act.y = y - 6;
		act.bottom = y + 6;
		act.facingLeft = false;
		if (flip) {
			act.flags = -sprite.speed;
		} else {
			act.flags = sprite.speed;
		}
		act.health = sprite.rows;
	}

	/**
	 * Swaps the removed entry with the last live one. Callers walk the array from the top down, so
	 * the entry swapped in has already been updated this tick.
	 */
	private static void removeProjectile(int index)
	{
		projectileCount--;
		Actor act = projectiles[projectileCount];
		projectiles[projectileCount] = projectiles[index];
		projectiles[index] = act;
	}

	/**
	 * While animTimer is positive, the projectile plays its impact frames backwards and disappears
	 * when the timer reaches 0. Otherwise it moves by flags and stops at the first blocking object
	 * or live actor it overlaps, ignoring pushable blocks of type 17. It also cancels the first
	 * enemy shot it meets, and it is removed once it leaves the camera horizontally.
	 */
	private void updateProjectile(int index, Actor actor)
	{
		if (actor.animTimer > 0) {
			actor.animTimer--;
			actor.frame = actor.sprite.frameMap[actor.animTimer];
			if (actor.animTimer == 0) {
				removeProjectile(index);
			}
			return;
		}
		actor.x += actor.flags;
		actor.right += actor.flags;
		for (int i = 0; i < objectEnd; i++) {
			Entity ent = objectList[i];
			if ((ent.solidity >= 2 || ent.type < 0) && ent.type != 17 && rectsOverlap(actor, ent)) {
				try {
					// The cast throws for anything that is not an Actor, which sends plain
					// blocking objects to the catch branch. Dead actors are passed over.
					if (((Actor)ent).state <= 0) {
						continue;
					}
					damageEnemy((Actor)ent, actor.sprite.damage);
					playMusic(actor.sprite.sound);
					// The impact animation is centred on the enemy that was hit.
					actor.x = (ent.x + ent.right >> 1) - 6;
				} catch (Exception e) {
					// the hit object is not an enemy
					playMusic(actor.sprite.sound);
					if (actor.flags < 0) {
						actor.x = ent.right - 6;
					} else {
						actor.x = ent.x - 6;
					}
				}
				actor.animTimer = actor.sprite.frameMap.length;
				return;
			}
		}
		for (int i = effectCount - 1; i >= 0; i--) {
			if (rectsOverlap(actor, effects[i])) {
				removeEffect(i);
				actor.animTimer = actor.sprite.frameMap.length;
				return;
			}
		}
		if (actor.right < cameraX || cameraRight < actor.x) {
			removeProjectile(index);
		}
	}

	/**
	 * Swap-with-last removal for enemy shots, matching removeProjectile.
	 */
	private static void removeEffect(int index)
	{
		effectCount--;
		Actor act = effects[effectCount];
		effects[effectCount] = effects[index];
		effects[index] = act;
	}

	/**
	 * Moves an enemy shot one step and advances its frame through repeatCount frames. The shot
	 * damages the player on contact and is removed on contact or when it leaves the camera in any
	 * direction.
	 */
	private void advanceProjectile(int index, Actor actor)
	{
		actor.frame = (actor.frame + 1) % actor.sprite.repeatCount;
		actor.x += actor.flags;
		actor.right += actor.flags;
		if (rectsOverlap(actor, player)) {
			damagePlayer(actor.sprite.damage);
			removeEffect(index);
		}
		if (actor.right < cameraX || cameraRight < actor.x || actor.bottom < cameraY || cameraBottom < actor.y) {
			removeEffect(index);
		}
	}

	/**
	 * Fires the actor's linked shot from its hit point as a 12 by 12 box moving at the shot
	 * sprite's speed. When six shots are already live, the new one is dropped.
	 */
	private static void spawnChild(Actor actor)
	{
		if (effectCount >= 6) {
			return;
		}
		Actor spawn = effects[effectCount++];
		spawn.sprite = actor.sprite.next;
		spawn.frame = 0;
		spawn.y = actor.getHitY() - 6;
		spawn.bottom = actor.getHitY() + 6;
		if (actor.facingLeft) {
			spawn.flags = -spawn.sprite.speed;
			// A leftward shot is flagged as facing left only when its sprite's loaded flag is
			// false.
			spawn.facingLeft = !spawn.sprite.loaded;
		} else {
			spawn.flags = spawn.sprite.speed;
			spawn.facingLeft = false;
		}
		spawn.x = actor.getHitX() - 6;
		spawn.right = spawn.x + 12;
		spawn.health = spawn.sprite.rows;
	}

	/**
	 * A falling block falls only while it is in the player's current cell. Its speed grows by 1
	 * per tick up to 7, so it covers 1, 2 and so on up to 7 pixels. When it overlaps a solid
	 * object it rests 19 pixels tall on that object's top, becomes a pushable block (type 17) and
	 * stops.
	 */
	private static void updatePlatform(Entity ent)
	{
		if (ent.x / tileWidth != tileColumn || ent.y / tileHeight != tileRow) {
			return;
		}
		if (ent.score < 7) {
			ent.score++;
		}
		ent.y += ent.score;
		ent.bottom += ent.score;
		for (int i = 0; i < movingEnd; i++) {
			Entity other;
			if ((other = objectList[i]) != ent && other.solidity >= 1 && rectsOverlap(other, ent)) {
				ent.bottom = other.y;
				ent.y = other.y - 19;
				ent.type = 17;
				ent.score = 0;
			}
		}
	}

	/**
	 * Pushes a type 17 block to the right along with the player. It returns true, so the player is
	 * stopped, when the block is already past its right limit in health or meets a blocking
	 * object. Otherwise the block is placed 19 wide at the player's right edge. If no blocking
	 * object has its top exactly at the block's bottom under its span, the block turns into a
	 * falling block of type 23.
	 */
	private static boolean clampLeft(Entity ent)
	{
		int x = 1;
		boolean hit = false;
		if (ent.right > ent.health) {
			return true;
		}
		ent.x = player.right;
		ent.right = ent.x + 19;
		for (int i = 0; i < movingEnd; i++) {
			Entity other;
			if ((other = objectList[i]) != ent && other.solidity >= 2) {
				if (rectsOverlap(ent, other)) {
					ent.right = other.x;
					ent.x = ent.right - 19;
					hit = true;
				} else if (other.y == ent.bottom && other.right > ent.x && ent.right > other.x) {
					x = 0;
				}
			}
		}
		if (x != 0) {
			ent.type = 23;
		}
		return hit;
	}

	/**
	 * Mirror of clampLeft for pushing left, with flags as the left limit. Support under the block
	 * is tested here with shared edges counted.
	 */
	private static boolean clampRight(Entity ent)
	{
		int x = 1;
		boolean hit = false;
		if (ent.x < ent.flags) {
			return true;
		}
		ent.right = player.x;
		ent.x = ent.right - 19;
		for (int i = 0; i < movingEnd; i++) {
			Entity other;
			if ((other = objectList[i]) != ent && other.solidity >= 2) {
				if (rectsOverlap(ent, other)) {
					ent.x = other.right;
					ent.right = ent.x + 19;
					hit = true;
				} else if (other.y == ent.bottom && other.right >= ent.x && ent.right >= other.x) {
					x = 0;
				}
			}
		}
		if (x != 0) {
			ent.type = 23;
		}
		return hit;
	}

	/**
	 * A positive fireCooldown works as a shield and absorbs all damage. The invulnerable toggle
	 * does the same. Energy at or below 0 starts the death sequence.
	 */
	private void damagePlayer(int amount) {
		if (fireCooldown > 0) {
			return;
		}
		if (invulnerable) {
			return;
		}
		if ((player.state -= amount) <= 0) {
			killPlayer();
		} else {
			playMusic(menuMusic);
		}
		dirtyFlag = true;
	}

	/**
	 * Starts the 5-tick death animation through hurtState 2. The state machine in updatePlayer
	 * only runs while the player stands on something, so a death started in mid-air plays after
	 * landing.
	 */
	private void killPlayer() {
		player.state = 0;
		hurtState = 2;
		stateTimer = 5;
		dirtyFlag = true;
	}

	/**
	 * Freezes the game for 50 ticks of death or ending. Under the invulnerable toggle a life is
	 * added first, so the count stays the same. endState 2 means no lives are left, and 0 means a
	 * respawn at the checkpoint.
	 */
	private static void loseLife() {
		player.state = 0;
		deathTimer = 50;
		if (invulnerable) {
			lives++;
		}
		endState = --lives <= 0 ? 2 : 0;
		needsRepaint = true;
		playMusic(dieMusic);
	}

	/**
	 * Resolves one object while the player falls. Type 0 kills. If the player's bottom has gone no
	 * more than fallSpeed+1 pixels into the object's top, which is up to 8 at full speed, the
	 * player lands on it. Landing on an actor instead makes the actor non-solid. Otherwise a
	 * blocking object pushes the player out sideways.
	 */
	private void landOn(Entity target)
	{
		if (!rectsOverlap(player, target)) {
			return;
		}
		if (target.type == 0) {
			killPlayer();
			return;
		}
		if (player.bottom - target.y <= fallSpeed + 1) {
			if (target.type < 0) {
				target.solidity = 0;
				return;
			}
			player.bottom = target.y;
			player.y = player.bottom - 34;
			DruidGame.standingOn = target;
			if (stateTimer > 0) {
				return;
			}
			// A landing at vertical speed 4 or more shows crouch frame 4 for 4 ticks through
			// hurtState 0, which then resets to frame 0.
			if (verticalSpeed < 4) {
				player.frame = 0;
			} else {
				player.frame = 4;
				stateTimer = 4;
				hurtState = 0;
			}
			return;
		}
		if (target.solidity < 2) {
			return;
		}
		if (player.facingLeft) {
			player.x = target.right;
			player.right = player.x + 16;
		} else {
			player.right = target.x;
			player.x = player.right - 16;
		}
		horizontalSpeed = 0;
	}

	/**
	 * Resolves one blocking object while the player rises. If its bottom was at or above the
	 * player's top at the start of the tick, the player's head hits it: the player is placed under
	 * it, onGround is set so the next air ticks do not rise, and the upward speed is capped at -7.
	 * Otherwise the player is pushed out sideways.
	 */
	private static void blockFromBelow(Entity ent) {
		if (!rectsOverlap(player, ent)) {
			return;
		}
		if (ent.bottom <= playerTopY + 1) {
			player.y = ent.bottom;
			player.bottom = player.y + 34;
			onGround = true;
			if (verticalSpeed < -7) {
				verticalSpeed = -7;
			}
			return;
		}
		if (player.facingLeft) {
			if (player.x <= ent.x) {
				return;
			}
			player.x = ent.right;
			player.right = player.x + 16;
		} else {
			if (player.right >= ent.right) {
				return;
			}
			player.right = ent.x;
			player.x = player.right - 16;
		}
	}

	/**
	 * Used while walking or drifting right. A shared top edge makes the object the player's
	 * footing, and an object whose right edge is left of the player's is ignored. A blocking type
	 * 21 object is stepped onto, a type 17 block is pushed when it can move, and anything else
	 * stops the player at its left edge.
	 */
	private void checkCollisionRight(Entity target) {
		if (target.right > player.x && player.right > target.x && target.bottom > player.y && player.bottom >= target.y) {
			if (player.bottom == target.y) {
				DruidGame.standingOn = target;
				return;
			}
			if (target.right < player.right) {
				return;
			}
			if (target.solidity == 2) {
				if (target.type == 21) {
					player.bottom = target.y;
					player.y = player.bottom - 34;
					DruidGame.standingOn = target;
					return;
				}
				if (target.type == 17 && !clampLeft(target)) {
					return;
				}
				if (player.right > target.x) {
					player.right = target.x;
					player.x = player.right - 16;
					hitSide = true;
				}
			}
		}
	}

	/**
	 * Mirror of checkCollisionRight for leftward motion.
	 */
	private void checkCollisionLeft(Entity target) {
		if (target.right > player.x && player.right > target.x && target.bottom > player.y && player.bottom >= target.y) {
			if (player.bottom == target.y) {
				DruidGame.standingOn = target;
				return;
			}
			if (player.x < target.x) {
				return;
			}
			if (target.solidity == 2) {
				if (target.type == 21) {
					player.bottom = target.y;
					player.y = player.bottom - 34;
					DruidGame.standingOn = target;
					return;
				}
				if (target.type == 17 && !clampRight(target)) {
					return;
				}
				if (player.right > target.x) {
					player.x = target.right;
					player.right = player.x + 16;
					hitSide = true;
				}
			}
		}
	}

	/**
	 * Changes every fixed object of one type on the current screen, with its solidity, and every
	 * matching entry in the level table. The change therefore lasts when the player returns to
	 * other screens.
	 */
	private static void replaceSprites(int from, int to)
	{
		for (int i = 0; i < fixedEnd; i++) {
			Entity ent = objectList[i];
			if (ent.type == from) {
				ent.type = to;
				ent.solidity = (byte)spriteFrames[to][8];
			}
		}
		for (int i = 0; i < objectCount; i++) {
			if (objectTypes[i] == from) {
				objectTypes[i] = (byte)to;
			}
		}
	}

	/**
	 * Runs one player tick. While standing, a timed action picked by hurtState counts stateTimer
	 * down through a frame table, or else the input is handled. While airborne, gravity and
	 * collision apply. In both cases the fixed objects under the player are then checked for
	 * pickups and triggers.
	 */
	private void updatePlayer()
	{
		// blockFromBelow compares against the top the player had before this tick's motion.
		playerTopY = player.y;
		if (fireCooldown > 0) {
			fireCooldown--;
		}
		if (weaponCooldown > 0) {
			weaponCooldown--;
		}
		if (standingOn != null) {
			inBossFight = false;
			if (stateTimer > 0) {
				stateTimer--;
				switch (hurtState) {
					case 0:
						if (stateTimer == 0) {
							player.frame = 0;
						}
						break;
					// The jump wind-up shows jumpFrames from index 4 down to 0. At 0 the player
					// leaves the ground with vertical speed -12 and horizontal speed 3 toward the
					// facing side.
					case 1: // jump
						player.frame = jumpFrames[stateTimer];
						if (stateTimer == 0) {
							if (player.facingLeft) {
								horizontalSpeed = -3;
							} else {
								horizontalSpeed = 3;
							}
							verticalSpeed = -12;
							standingOn = null;
							onGround = false;
						}
						break;
					case 2:
						player.frame = deathFrames[stateTimer];
						if (stateTimer == 0) {
							loseLife();
						}
						break;
					// At stateTimer 1 the strike point lies 5 pixels past the facing edge and 20
					// pixels above the feet, which is 25 minus the scorpion height plus 5. Only
					// the first live actor containing that point takes 1 damage. The weapon then
					// reverts to the melee slot 0.
					case 3: // melee strike
						player.frame = pickFrames[stateTimer];
						if (stateTimer == 1) {
							int pickY = player.bottom - scorpionType.height + 5;
							int pickX;
							if (player.facingLeft) {
								pickX = player.x - 5;
							} else {
								pickX = player.right + 5;
							}
							for (int i = movingEnd; i < objectEnd; i++) {
								Actor act;
								if ((act = (Actor)objectList[i]).state > 0 && rectContains(pickX, pickY, act)) {
									damageEnemy(act, 1);
									playMusic(sfxPlayer);
									break;
								}
							}
							if (weaponChoice != 0) {
								weaponChanged = true;
							}
							weaponChoice = 0;
						}
						break;
					// At stateTimer 1 the projectile leaves from the facing edge at mid-height. An
					// empty ranged weapon switches to slot 1 if it has ammo, or else to 0.
					// weaponCooldown spaces throws by fireDelay ticks.
					case 4: // throw
						player.frame = throwFrames[stateTimer];
						if (stateTimer == 1) {
							if (player.facingLeft) {
								spawnProjectile(player.x, (player.y + player.bottom) / 2, true, enemyTypes[weaponSelect]);
							} else {
								spawnProjectile(player.right, (player.y + player.bottom) / 2, false, enemyTypes[weaponSelect]);
							}
							if (ammo[weaponChoice] == 0 && weaponChoice != 0) {
								weaponChanged = true;
								if (ammo[1] != 0) {
									weaponChoice = 1;
								} else {
									weaponChoice = 0;
								}
							}
							weaponCooldown = fireDelay;
						}
						break;
					default:
						break;
				}
			} else {
				// A grounded idle tick keeps a downward speed of 1, so stepping off an edge goes
				// straight into the falling branch, which uses landOn.
				verticalSpeed = 1;
				// Holding down lowers over two ticks, showing frame 5 and then 4. Releasing rises
				// through frame 5 again.
				if (downHeld) {
					if (crouchState < 2) {
						crouchState++;
						player.frame = 5;
					} else {
						player.frame = 4;
					}
				} else if (crouchState > 0) {
					crouchState--;
					player.frame = 5;
				} else if (upHeld) {
					// Pressing up on a type 21 object launches the player at -18 and marks the
					// object as type 28 for 10 ticks while paint draws the effect. Any earlier
					// launch object is restored first. knockbackTimer keeps the player from moving
					// sideways for the first 5 air ticks.
					if (standingOn != null && standingOn.type == 21) {
						player.frame = 7;
						if (player.facingLeft) {
							horizontalSpeed = -2;
						} else {
							horizontalSpeed = 2;
						}
						verticalSpeed = -18;
						onGround = false;
						if (bossTarget != null) {
							bossTarget.type = 21;
						}
						bossTarget = standingOn;
						bossTarget.type = 28;
						bossTimer = 10;
						knockbackTimer = 5;
						standingOn = null;
					} else {
						stateTimer = 5;
						hurtState = 1;
					}
				} else if (selectHeld) {
					if (ammo[weaponChoice] == 0) {
						stateTimer = 5;
						hurtState = 3;
					} else if (projectileCount < 6 && weaponCooldown == 0) {
						stateTimer = 7;
						hurtState = 4;
						weaponSelect = weaponChoice;
						ammo[weaponChoice]--;
						weaponChanged = true;
					}
					selectHeld = false;
				} else {
					if (leftHeld) {
						player.facingLeft = true;
						// Walking starts at speed 2 and adds 1 every 15 ticks, stopping at
						// magnitude 4.
						horizontalSpeed = Math.min(horizontalSpeed, -2);
					}
					if (rightHeld) {
						player.facingLeft = false;
						horizontalSpeed = Math.max(horizontalSpeed, 2);
					}
					if (!leftHeld && !rightHeld) {
						// With no direction held, the footing is found again. The collision side
						// follows platformSpeed, the speed of the last horizontal platform that
						// carried the player. If nothing supports the player, the fall frame shows
						// and the next tick falls.
						player.frame = 0;
						standingOn = null;
						horizontalSpeed = 0;
						walkCounter = 0;
						for (int i = 0; i < objectEnd; i++) {
							Entity ent = objectList[i];
							if (ent.solidity >= 1) {
								if (platformSpeed > 0) {
									checkCollisionRight(ent);
								} else {
									checkCollisionLeft(ent);
								}
							}
						}
						if (standingOn == null) {
							player.frame = 8;
						}
					} else {
						standingOn = null;
						hitSide = false;
						// walkFrame wraps through the 8 entries of walkFrames.
						player.frame = walkFrames[walkFrame = walkFrame + 1 & 7];
						player.x += horizontalSpeed;
						player.right = player.x + 16;
						if (horizontalSpeed > -4 && horizontalSpeed < 4 && ++walkCounter >= 15) {
							if (player.facingLeft) {
								horizontalSpeed--;
							} else {
								horizontalSpeed++;
							}
							walkCounter = 0;
						}
						if (horizontalSpeed > 0) {
							for (int i = 0; i < objectEnd; i++) {
								Entity ent;
								if ((ent = objectList[i]).solidity >= 1) {
									checkCollisionRight(ent);
								}
							}
						} else {
							for (int i = 0; i < objectEnd; i++) {
								Entity ent;
								if ((ent = objectList[i]).solidity >= 1) {
									checkCollisionLeft(ent);
								}
							}
						}
						// Walking off an edge drops the horizontal speed to at most 1 for the
						// fall.
						if (standingOn == null) {
							player.frame = 8;
							if (horizontalSpeed > 1) {
								horizontalSpeed = 1;
							}
							if (horizontalSpeed < -1) {
								horizontalSpeed = -1;
							}
						} else if (hitSide) {
							player.frame = 0;
						}
					}
				}
			}
		} else { // in the air
			// Vertical speed grows by 1 per tick, but each step is limited to 7 pixels up or down.
			walkCounter = 0;
			verticalSpeed++;
			fallSpeed = verticalSpeed;
			if (fallSpeed > 7) {
				fallSpeed = 7;
			}
			// After a head bump, upward speed gives no vertical step. With no sideways motion the
			// speed is zeroed so that falling starts.
			if (onGround && verticalSpeed < 0) {
				fallSpeed = 0;
				if (horizontalSpeed == 0) {
					verticalSpeed = 0;
				}
			}
			if (fallSpeed < -7) {
				fallSpeed = -7;
			}
			if (knockbackTimer > 0) {
				knockbackTimer--;
			} else {
				player.x += horizontalSpeed;
			}
			player.y += fallSpeed;
			player.right = player.x + 16;
			player.bottom = player.y + 34;
			player.frame = verticalSpeed > 0 ? 8 : 7;
			if (verticalSpeed > 0) {
				for (int i = 0; i < objectEnd; i++) {
					Entity ent;
					if ((ent = objectList[i]).solidity < 1) {
						// A non-solid type 16 object kills on contact, but only while the player
						// is falling.
						if (ent.type == 16 && rectsOverlap(player, ent)) {
							killPlayer();
						}
					} else {
						landOn(ent);
					}
				}
			} else {
				for (int i = 0; i < objectEnd; i++) {
					Entity ent;
					if ((ent = objectList[i]).solidity == 2) {
						blockFromBelow(ent);
					}
				}
			}
		}
		// Checks pickups and triggers against every fixed object on screen. A collected item turns
		// into type 9, which matches no case here.
		for (int i = 0; i < fixedEnd; i++) {
			Entity ent;
			if (rectsOverlap(ent = objectList[i], player)) {
				switch (ent.type) {
					case 1:
						lives++;
						ent.type = 9;
						needsRepaint = true;
						playMusic(bonusMusic);
						break;
					case 5:
						addProgress(15);
						ent.type = 9;
						playMusic(bonusMusic);
						break;
					case 6:
						ent.type = 9;
						ammo[1] += 10;
						weaponChanged = true;
						playMusic(bonusMusic);
						break;
					case 7:
						ent.type = 9;
						ammo[2] += 5;
						weaponChanged = true;
						playMusic(bonusMusic);
						break;
					case 15:
						ent.type = 9;
						replaceSprites(20, 9);
						replaceSprites(8, 9);
						playMusic(bonusMusic);
						break;
					case 24:
						// inBossFight is cleared on every grounded tick and set again while the
						// player overlaps this object. If the player changes screen while it is
						// set, setupLevelView calls loseLife. Touching the object from below also
						// costs a life.
						inBossFight = true;
						if (player.y > ent.y) {
							loseLife();
						}
						break;
					case 25:
						if (player.state > 0) {
							killPlayer();
						}
						break;
					// Ends the level as won: the countdown runs, and then paint opens the high
					// score screen.
					case 26:
						deathTimer = 50;
						endState = 1;
						playMusic(winMusic);
						break;
					// The previous active checkpoint (22) goes back to 27 everywhere and this one
					// becomes 22. The respawn point is set 5 pixels to its left, level with its
					// bottom.
					case 27: // checkpoint
						replaceSprites(22, 27);
						playMusic(bonusMusic);
						playerResetX = ent.x - 5;
						playerResetY = ent.bottom;
						ent.type = 22;
						break;
					case 29:
						ent.type = 9;
						replaceSprites(31, 9);
						replaceSprites(30, 9);
						playMusic(bonusMusic);
						break;
					default:
						// These pickups need the player to be crouching and wholly inside the
						// item's box.
						if (crouchState != 0 && rectContains(ent, player)) {
							switch (ent.type) {
								case 2:
								case 10:
									if (player.state < maxEnergy) {
										player.state++;
									}
									ent.type = 9;
									dirtyFlag = true;
									playMusic(bonusMusic);
									break;
								case 3:
									// The shield lasts 102 ticks per energy slot, minus one. For
									// example, maxEnergy 5 gives 509 ticks, which the HUD shows as
									// 5 shield pips, losing one every 102 ticks.
									fireCooldown = 102 * maxEnergy - 1;
									ent.type = 9;
									dirtyFlag = true;
									playMusic(bonusMusic);
									break;
								case 4:
									if (player.state == maxEnergy) {
										lives++;
										needsRepaint = true;
									} else {
										player.state = maxEnergy;
									}
									ent.type = 9;
									dirtyFlag = true;
									playMusic(bonusMusic);
									break;
								default:
									break;
							}
						}
						break;
				}
			}
		}
	}

	/**
	 * xFrames holds the column boundaries in the sheet, and yFrames the per-frame x offset.
	 * Left-facing frames sit in the mirrored second half. For example, with 12 scorpion frames,
	 * frame 2 facing left becomes 9. The clip limits the draw to one column of the sheet.
	 */
	private static void drawEnemy(Graphics plat, Actor enemy)
	{
		Sprite sprite = enemy.sprite;
		int frame = enemy.frame;
		if (enemy.facingLeft || sprite.loaded) {
			frame = sprite.yFrames.length - 1 - frame;
		}
		int clipY = enemy.y - cameraYOffset;
		int clipW = sprite.xFrames[frame + 1] - sprite.xFrames[frame];
		int clipX = enemy.x - cameraX - sprite.yFrames[frame];
		plat.setClip(clipX, clipY, clipW, sprite.height);
		plat.drawImage(sprite.image, clipX - sprite.xFrames[frame], clipY, 0);
	}

	/**
	 * Draws a projectile or shot, raised by the value in health, which spawnProjectile and
	 * spawnChild set from the sprite's rows.
	 */
	private static void drawEnemyFrame(Graphics plat, Actor enemy)
	{
		Sprite sprite = enemy.sprite;
		Image img = sprite.image;
		int frame = enemy.frame;
		if (enemy.facingLeft) {
			frame = sprite.yFrames.length - 1 - frame;
		}
		short w;
		drawRegion(plat, img, enemy.x - cameraX - sprite.yFrames[frame], enemy.y - cameraYOffset - enemy.health, w = sprite.xFrames[frame], 0, sprite.xFrames[frame + 1] - w, img.getHeight());
	}

	/**
	 * spriteFrames columns 5 and 6 are the draw offsets from the object's top-left. The clip
	 * starts at canvas row 11, where the playfield begins, and nothing is drawn when the object
	 * lies wholly above it.
	 */
	private static void drawObject(Graphics plat, Entity obj)
	{
		short[] frames = spriteFrames[obj.type];
		int x = obj.x - frames[5] - cameraX;
		int y = obj.y - frames[6] - cameraYOffset;
		int top = Math.max(y, 11);
		int bottom = y + frames[4];
		if (top >= bottom) {
			return;
		}
		plat.setClip(x, top, frames[3], bottom - top);
		plat.drawImage(spriteImages[frames[0]], x - frames[1], y - frames[2], 0);
	}

	/**
	 * Draws an object into screenBuffer, so y uses cameraY rather than cameraYOffset. Column 7 of
	 * the frame entry picks the draw mode: a single image, horizontal tiling (with end caps in
	 * mode 8), vertical tiling, or a stretched or bottom-aligned column. setupLevelView computes
	 * the tile width and remainder in health and flags beforehand.
	 */
	private static void drawObjectFrame(Entity obj)
	{
		short[] frames = spriteFrames[obj.type];
		Image img = spriteImages[frames[0]];
		switch (frames[7]) {
			case 0: {
				int x1 = obj.x - frames[5] - cameraX;
				int y1 = obj.y - frames[6] - cameraY;
				drawRegion(screenGraphics, img, x1, y1, frames[1], frames[2], frames[3], frames[4]);
				break;
			}
			case 8: { // end pieces, then falls through to the tiled middle
				int x2 = obj.x - cameraX;
				int y2 = obj.y - frames[6] - cameraY;
				drawRegion(screenGraphics, img, x2 - frames[5], y2, frames[1], frames[2], frames[5], frames[4]);
				drawRegion(screenGraphics, img, obj.right - cameraX, y2, frames[1] + frames[5] + obj.health, frames[2], obj.score, frames[4]);
			}
			case 1: { // tiled horizontally
				int x = obj.x - cameraX;
				if (x < 0) {
					if (obj.right <= cameraX) {
						break;
					}
					// When the object starts left of the view, the first tile starts partly off
					// screen so the tiling stays lined up. For example, a tile width of 20 and x
					// -45 give -5.
					x %= obj.health;
				}
				int y = obj.y - frames[6] - cameraY;
				// Only whole tiles are drawn in the loop. The remainder width kept in flags is
				// drawn once at the end.
				while (x <= obj.right - cameraX - obj.health) {
					drawRegion(screenGraphics, img, x, y, frames[1] + frames[5], frames[2], obj.health, frames[4]);
					x += obj.health;
					if (x >= cameraRight) {
						break;
					}
				}
				if (x < cameraRight && obj.flags != 0) {
					drawRegion(screenGraphics, img, x, y, frames[1] + frames[5], frames[2], obj.flags, frames[4]);
				}
				break;
			}
			case 2: { // tiled vertically
				// For example, a height of 50 with 16-pixel tiles gives 3 whole tiles and a
				// 2-pixel remainder.
				int rep = (obj.bottom - obj.y) / frames[4];
				obj.flags = (obj.bottom - obj.y) % frames[4];
				int x = obj.x - cameraX;
				int y = obj.y - frames[6] - cameraY;
				for (int k = 0; k < rep; k++) {
					drawRegion(screenGraphics, img, x, y, frames[1], frames[2], frames[3], frames[4]);
					y += frames[4];
					if (y >= cameraBottom) {
						break;
					}
				}
				if (y < cameraBottom && obj.flags != 0) {
					drawRegion(screenGraphics, img, x, y, frames[1], frames[2], frames[3], obj.flags);
				}
				break;
			}
			case 6: {
				int height = obj.bottom - obj.y + frames[6];
				drawRegion(screenGraphics, img, obj.x - frames[5] - cameraX, obj.y - frames[6] - cameraY, frames[1], frames[2], frames[3], height);
				break;
			}
			case 7: {
				int height2 = obj.bottom - obj.y + frames[6];
				obj.health = height2;
				drawRegion(screenGraphics, img, obj.x - frames[5] - cameraX, obj.y - cameraY, frames[5], frames[2] + frames[4] - height2, frames[3], height2);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Adds up the glyph widths of every decimal digit. For example, 105 gives 5 + 5 + 4 = 14. Zero
	 * still counts as one digit.
	 */
	private static int lengthCalc(int value)
	{
		int width = 0;
		do {
			width += digitWidths[value % 10];
			value /= 10;
		} while (value != 0);
		return width;
	}

	private void drawNumber(Graphics plat, int x, int y, int value, boolean centered)
	{
		// Digits are drawn from the right, moving left. The start is the right edge, x plus the
		// full width, or x plus half the width when centred, so a centred number sits across x.
		int xDraw = x + (centered ? lengthCalc(value) / 2 : lengthCalc(value));
		do {
			int digit;
			drawRegion(plat, panelImage, xDraw -= digitWidths[digit = value % 10], y, digitX[digit], 0, digitWidths[digit], 8);
			value /= 10;
		} while (value != 0);
	}

	/**
	 * Swaps a whole frame record for one step of an animation. For example, with divisor 3 and
	 * four frames, frameCounter 7 gives step 7 / 3 % 4 = 2.
	 */
	private static void setSpriteFrames(int id, int divisor, short[][] frames) {
		spriteFrames[id] = frames[frameCounter / divisor % frames.length];
	}

	/**
	 * Writes the current screen back into the level arrays. It saves the fixed objects from
	 * playerIndexStart on by their type, and each actor's energy, sprite, x, frame and last-alive
	 * tick. Facing left is stored as 100 plus the frame, which setupLevelView decodes with % 100
	 * and > 100.
	 */
	private static void saveObjectStates()
	{
		for (int i = playerIndexStart; i < fixedEnd; i++) {
			objectTypes[objectList[i].index] = (byte)objectList[i].type;
		}
		for (int i = movingEnd; i < objectEnd; i++) {
			Actor act = (Actor)objectList[i];
			int index = act.index;
			spawnEnergy[index] = (byte)act.state;
			spawnSprite[index] = act.sprite;
			spawnX[index] = (short)act.x;
			if (act.facingLeft) {
				spawnFlags[index] = (byte)(100 + act.frame);
			} else {
				spawnFlags[index] = (byte)act.frame;
			}
			spawnLastHit[index] = act.hitCount;
		}
	}

	/**
	 * Rebuilds everything for the player's current cell and renders its static background. Leaving
	 * a cell during a boss fight costs a life instead. Live shots are dropped, and unless a level
	 * was just loaded, the previous screen's state is saved first.
	 */
	private static void setupLevelView()
	{
		if (inBossFight) {
			loseLife();
			return;
		}
		effectCount = 0;
		projectileCount = 0;
		if (!justLoaded) {
			saveObjectStates();
		}
		justLoaded = false;
		bossTarget = null;
		bossTimer = 0;
		// The camera centres the 176 by 193 view in the cell. For example, column 2 with tileWidth
		// 200 and offsetX 12 gives cameraX 412 and cameraRight 588. cameraYOffset turns world y
		// into canvas y, since the playfield starts at row 11.
		cameraX = tileColumn * tileWidth + offsetX;
		cameraY = tileRow * tileHeight + offsetY;
		cameraYOffset = cameraY - 11;
		cameraRight = cameraX + 176;
		cameraBottom = cameraY + 193;
		viewport.x = tileColumn * tileWidth;
		viewport.right = viewport.x + tileWidth;
		viewport.y = tileRow * tileHeight;
		viewport.bottom = viewport.y + tileHeight;
		MapScreen.markVisited();
		objectEnd = 0;
		int used = 0;
		// A pool slot moves on only when its object overlaps the cell, so objects that do not
		// overlap keep reusing the same slot. Objects before savedPlayerIndex become the
		// background range drawn once into the buffer.
		for (int i = 0; i < objectCount; i++) {
			if (i == savedPlayerIndex) {
				playerIndexStart = objectEnd;
			}
			Entity obj = objectPool[used];
			obj.type = objectTypes[i];
			obj.x = objectX[i];
			obj.right = objectRight[i];
			obj.y = objectY[i];
			obj.bottom = objectBottom[i];
			if (rectsOverlap(viewport, obj)) {
				used++;
				objectList[objectEnd++] = obj;
				if (obj.type == 28) {
					obj.type = 21;
				}
				short[] frames = spriteFrames[obj.type];
				obj.solidity = (byte)frames[8];
				obj.index = i;
				// Precomputes the tiling for draw modes 1 and 8. In mode 8 the middle tile is
				// rounded down to a multiple of 5, and score keeps what is left for the end cap.
				// For example, a width of 64 with a cap of 10 gives 52, rounded to 50, with score
				// 2.
				switch (frames[7]) {
					case 1:
						obj.health = frames[3];
						obj.flags = (obj.right - obj.x) % obj.health;
						break;
					case 8:
						obj.health = frames[3] - frames[5] - 2;
						obj.health -= obj.health % 5;
						obj.flags = (obj.right - obj.x) % obj.health;
						obj.score = frames[3] - frames[5] - obj.health;
						break;
					default:
						break;
				}
			}
		}
		fixedEnd = objectEnd;
		Entity moving;
		// Adds this cell's moving objects, reading route entries from the cell's start index until
		// one points at the null end slot.
		for (int i = routeGrid[tileColumn][tileRow]; (moving = movingObjects[routeIndices[i]]) != null; i++) {
			objectList[objectEnd++] = moving;
		}
		movingEnd = objectEnd;
		int actorsUsed = 0;
		for (int i = 0; i < spawnCount; i++) {
			// A spawn belongs to the cell when its y and the left patrol limit both lie inside it.
			if (spawnY[i] >= viewport.y && spawnY[i] <= viewport.bottom && spawnMinX[i] >= viewport.x && spawnMinX[i] < viewport.right) {
				Actor act;
				objectList[objectEnd++] = act = actorPool[actorsUsed++];
				act.index = i;
				act.x = spawnX[i];
				act.bottom = spawnY[i];
				act.flags = spawnMinX[i];
				act.health = spawnMaxX[i];
				act.score = spawnMinY[i];
				act.chaseRight = spawnMaxY[i];
				act.state = spawnEnergy[i];
				act.hitCount = spawnLastHit[i];
				act.frame = spawnFlags[i] % 100;
				act.sprite = spawnSprite[i];
				act.facingLeft = spawnFlags[i] > 100;
				act.type = -1;
				if (act.sprite == null) {
					act.solidity = 0;
				} else {
					if (act.sprite == coinType) {
						if (act.state > 0) {
							act.type = 19;
						} else {
							act.type = 18;
						}
						// A nest uses the five actors placed just before it as hatchling slots.
						// The level data must therefore list at least five spawns before each nest
						// in the same cell.
						for (int k = 0; k < 5; k++) {
							effectPool[k] = actorPool[actorsUsed - 2 - k];
						}
					}
					if (objectsPending) {
						act.syncBounds();
					} else {
						// A live actor gets 12 ticks before it can attack. To make up for the time
						// spent off screen, it walks back toward its patrol range at speed/scale
						// pixels per tick, never past the range edge. For example, with speed 3,
						// scale 6, 100 pixels short and 80 elapsed ticks, it moves 40.
						if (act.state > 0) {
							act.moveTimer = 0;
							act.animTimer = 12;
							act.frame = act.sprite.idleFrame > 0 ? act.sprite.idleFrame : 0;
							if (act.sprite.speed == 0) {
								act.attachTo(player);
								continue;
							}
							// advance the enemy by the time spent off screen
							int elapsed = frameCounter - act.hitCount;
							if (act.x < act.flags - 5) {
								int min = Math.min(elapsed, (act.flags - act.x) * act.sprite.scale / act.sprite.speed);
								act.x += min * act.sprite.speed / act.sprite.scale;
							} else if (act.x > act.health - act.sprite.width) {
								int min = Math.min(elapsed, (act.x - act.health + act.sprite.width) * act.sprite.scale / act.sprite.speed);
								act.x -= min * act.sprite.speed / act.sprite.scale;
							}
						} else if (act.sprite.active && frameCounter - act.hitCount > 600) {
							if (act.x < act.flags) {
								act.x = act.flags;
							}
							if (act.x > act.health) {
								act.x = act.health;
							}
							act.state = act.sprite.energy;
							act.frame = 0;
						}
						act.attachTo(player);
					}
				}
			}
		}
		objectsPending = false;
		renderBackground();
	}

	/**
	 * Redraws the static layer into screenBuffer: the backdrop, then the tiles, then the
	 * background range of fixed objects. paint copies this buffer on every frame instead of
	 * redrawing those parts.
	 */
	private static void renderBackground()
	{
		drawRegion(screenGraphics, backgroundImage, 0, 0, 0, 0, 176, 193);
		for (int i = 0; i < tileCount; i++) {
			if (tileX[i] >= cameraX || tileX[i] <= cameraRight || tileY[i] >= cameraY || tileY[i] <= cameraBottom) {
				short[] frames = spriteFrames[tileSprite[i]];
				drawRegion(screenGraphics, spriteImages[frames[0]], tileX[i] - cameraX, tileY[i] - cameraY, frames[1], frames[2], frames[3], frames[4]);
			}
		}
		for (int i = 0; i < playerIndexStart; i++) {
			drawObjectFrame(objectList[i]);
		}
		needsRepaint = true;
	}

	/**
	 * Rebuilds the screen when the player's centre enters another cell. Unless the death or ending
	 * countdown is running, it then runs one tick in a fixed order: moving platforms, projectiles,
	 * enemy shots, enemies, then the player. It updates the shared frame animations and draws the
	 * buffer, objects, player, actors, shots and HUD on top.
	 */
	public final void paint(Graphics plat)
	{
		lastTileColumn = tileColumn;
		lastTileRow = tileRow;
		tileColumn = (player.x + player.right >> 1) / tileWidth;
		tileRow = player.y / tileHeight;
		if (tileColumn != lastTileColumn || tileRow != lastTileRow) {
			setupLevelView();
		}
		if (deathTimer == 0) {
			frameCounter++;
			for (int index = fixedEnd; index < movingEnd; index++) {
				Entity obj = objectList[index];
				switch (obj.type) {
					// Horizontal platform: score is the signed speed, which reverses at the limits
					// in flags and health. A player standing on it is carried along, and
					// platformSpeed records the speed.
					case 11:
						obj.x += obj.score;
						obj.right += obj.score;
						if (standingOn == obj) {
							player.x += obj.score;
							player.right += obj.score;
							platformSpeed = obj.score;
						}
						if (obj.x <= obj.flags) {
							obj.score = 1;
						}
						if (obj.right >= obj.health) {
							obj.score = -1;
						}
					break;
					// Vertical platform. Moving down, it lays the player onto any solid background
					// object. Moving up, it reverses when the player's head meets a blocking
					// object. A platform descending onto a player who has footing turns back up.
					case 13:
						obj.y += obj.score;
						obj.bottom += obj.score;
						if (standingOn == obj) {
							player.y += obj.score;
							player.bottom += obj.score;
							if (obj.score > 0) {
								for (int i = 0; i < playerIndexStart; i++) {
									if (objectList[i].solidity >= 1) {
										landOn(objectList[i]);
									}
								}
							}
							if (obj.score < 0) {
								for (int i = 0; i < objectEnd; i++) {
									if (objectList[i].solidity == 2 && rectsOverlap(player, objectList[i])) {
										obj.score = 1;
										obj.y += obj.score;
										obj.bottom += obj.score;
										player.y += obj.score;
										player.bottom += obj.score;
										break;
									}
								}
							}
						} else if (obj.score > 0 && rectsOverlap(player, obj)) {
							if (standingOn != null || findStandingObject() != player) {
								obj.score = -1;
								obj.y--;
								obj.bottom--;
							}
						}
						if (obj.y <= obj.flags) {
							obj.score = 1;
						}
						if (obj.bottom >= obj.health) {
							obj.score = -1;
						}
					break;
					case 23:
						updatePlatform(obj);
					break;
					default:
					break;
				}
			}
			// Loops run from the top down because removal swaps the last entry into the current
			// slot.
			for (int i = projectileCount - 1; i >= 0; i--) {
				updateProjectile(i, projectiles[i]);
			}
			for (int i = effectCount - 1; i >= 0; i--) {
				advanceProjectile(i, effects[i]);
			}
			for (int i = movingEnd; i < objectEnd; i++) {
				updateEnemy((Actor)objectList[i]);
			}
			// After its 10 ticks, the object the player was launched from goes back to type 21.
			if (bossTimer > 0) {
				if (--bossTimer == 0) {
					bossTarget.type = 21;
				}
			}
			updatePlayer();
		} else {
			deathTimer--;
			if (deathTimer == 0) {
				// endState 0 respawns at the checkpoint. Any other value ends the run and opens
				// the high score tab for this level, asking for a name only if levelWon is false.
				switch (endState) {
					case 0:
						resetLevelState();
					break;
					default:
						loaded = false;
						HighScoreScreen.tab = levelIndex;
						HighScoreScreen.awaitingEntry = !levelWon;
						app.setScreen(app.highScores);
						return;
				}
			}
		}
		setSpriteFrames(5, 3, bonusFrames);
		setSpriteFrames(27, 8, checkpointFrames);
		setSpriteFrames(22, 2, checkpointFrames);
		setSpriteFrames(1, 3, extraLifeFrames);
		// The step sequence is 0, 1, 2, 3, 0, 0, with each step lasting 5 ticks, and it moves the
		// source x 29 pixels per step.
		short waveStep = (short)(frameCounter / 5 % 6);
		if (waveStep > 3) {
			waveStep = 0;
		}
		short waveX = (short)(animBaseX + waveStep * 29);
		spriteFrames[6][1] = waveX;
		spriteFrames[7][1] = waveX;
		// The step folds to 0, 1, 2, 3, 4, 3, 2, 1, which gives a bob offset that swings from -2
		// to 2 and back every 24 ticks.
		short bobStep = (short)(frameCounter / 3 % 8);
		if (bobStep > 4) {
			bobStep = (short)(8 - bobStep);
		}
		short bobOffset = (short)(bobStep - 2);
		spriteFrames[20][6] = bobOffset;
		spriteFrames[31][6] = bobOffset;
		spriteFrames[8][6] = bobOffset;
		spriteFrames[30][6] = bobOffset;
		drawRegion(plat, screenBuffer, 0, 11, 0, 0, 176, 193);
		for (int index = fixedEnd; index < movingEnd; index++) {
			drawObject(plat, objectList[index]);
		}
		// During a launch, flameFrame = 2 - |bossTimer - 5| shows frames 0, 1, 2, 1, 0 for timers
		// 7 to 3 and nothing otherwise. The object is drawn raised by up to 25 pixels, the peak at
		// timer 5.
		if (bossTimer > 0) {
			int x = bossTarget.x - cameraX;
			int y = bossTarget.bottom - cameraYOffset;
			int flameFrame = 2 - Math.abs(bossTimer - 5);
			if (flameFrame >= 0) {
				drawRegion(plat, flameImage, x, y - 26, flameFrame * 36, 0, 36, 26);
			}
			short[] frames = spriteFrames[21];
			drawRegion(plat, spriteImages[frames[0]], x, bossTarget.y - frames[6] - cameraYOffset - (bossTimer > 5 ? 10 - bossTimer : bossTimer) * 5, frames[1], frames[2], frames[3], frames[4]);
		}
		// player sprite
		int playerBottom = player.bottom - cameraYOffset;
		int playerTop = playerBottom - manImage.getHeight();
		int drawTop = playerTop;
		// The clip keeps the player below row 11, while the image is still drawn from its
		// unclipped top.
		if (playerTop < 11) {
			playerTop = 11;
		}
		int frameIndex = player.frame;
		if (player.facingLeft) {
			frameIndex = playerFrameW.length - 1 - frameIndex;
		}
		int clipW = playerFrameX[frameIndex + 1] - playerFrameX[frameIndex];
		int clipX = player.x - cameraX - playerFrameW[frameIndex];
		plat.setClip(clipX, playerTop, clipW, playerBottom - playerTop);
		plat.drawImage(manImage, clipX - playerFrameX[frameIndex], drawTop, 0);
		for (int index = playerIndexStart; index < fixedEnd; index++) {
			drawObject(plat, objectList[index]);
		}
		for (int i = movingEnd; i < objectEnd; i++) {
			Actor act = (Actor)objectList[i];
			if (act.sprite != null) {
				if (act.sprite != coinType) {
					drawEnemy(plat, act);
				} else {
					drawObject(plat, act);
				}
				// Draws a health bar over each live actor, green for the part of its sprite width
				// that energy still covers and black for the rest. For example, width 20 with 1 of
				// 2 energy gives 10 green pixels.
				if (act.state > 0) {
					// health bar
					plat.setClip(0, 0, 176, 204);
					plat.setColor(0);
					int barEnd = act.sprite.width * act.state / act.sprite.energy + act.x - cameraX;
					int barY = act.y - cameraYOffset;
					plat.drawLine(barEnd, barY, act.right - cameraX, barY);
					plat.setColor(0x00FF00);
					plat.drawLine(act.x - cameraX, barY, barEnd, barY);
				}
			}
		}
		for (int i = 0; i < projectileCount; i++) {
			drawEnemyFrame(plat, projectiles[i]);
		}
		for (int i = 0; i < effectCount; i++) {
			drawEnemyFrame(plat, effects[i]);
		}
		drawRegion(plat, panelImage, 0, 0, 0, 0, 176, 19);
		drawNumber(plat, 81, 2, score, true);
		// While the shield runs, shield pips replace the energy pips, one per 102 ticks left. In
		// both cases, slots from the fifth up to maxEnergy that are not filled use a separate
		// empty-slot tile.
		if (fireCooldown > 0) {
			int x = 1;
			int count = fireCooldown / 102 + 1;
			for (int i = 0; i < count; i++) {
				drawRegion(plat, panelImage, x, 3, 193, 9, 7, 5);
				x += 8;
			}
			for (int max = Math.max(count, 4); max < maxEnergy; max++) {
				drawRegion(plat, panelImage, max * 8 + 1, 3, 200, 9, 7, 5);
			}
		} else {
			int x = 1;
			for (int i = 0; i < player.state; i++) {
				drawRegion(plat, panelImage, x, 3, 186, 9, 7, 5);
				x += 8;
			}
			for (int max = Math.max(player.state, 4); max < maxEnergy; max++) {
				drawRegion(plat, panelImage, max * 8 + 1, 3, 200, 9, 7, 5);
			}
		}
		drawRegion(plat, panelImage, weaponX[weaponChoice], weaponY[weaponChoice], weaponIconX[weaponChoice], weaponIconY[weaponChoice], weaponIconW[weaponChoice], 15);
		if (weaponChoice != 0) {
			drawNumber(plat, 144, 2, ammo[weaponChoice], true);
		}
		// At most four life icons are shown, whatever the number of lives.
		for (int i = 0; i < Math.min(lives, 4); i++) {
			drawRegion(plat, panelImage, 98 + i * 9, 0, 176, 8, 10, 8);
		}
		// During the final countdown a banner shows string entry 50 when endState is 2 and entry
		// 49 otherwise.
		if (deathTimer > 0 && endState != 0) {
			plat.setClip(0, 0, 176, 204);
			plat.setColor(0x444400);
			plat.fillRect(20, 97, 136, 25);
			plat.setColor(0xCCFFFF);
			MenuScreen.drawCentered(plat, strings[endState == 2 ? 50 : 49], 100);
		}
		plat.setClip(0, 0, 176, 204);
		plat.drawImage(fireImage, 0, 204, Graphics.BOTTOM | Graphics.LEFT);
		plat.drawImage(menuHud, 176, 204, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Deletes the saved game and clears progress through the key sequence.
	 */
	public void update() {
		super.update();
		deleteRecord("druid_save");
		cheatIndex = 0;
	}

	/**
	 * Creates and realizes a MIDI Player from a resource and registers it in HighScoreScreen's
	 * list. If creation fails the result is null. If realize fails, the unrealized player is
	 * returned without being registered.
	 */
	public static Player loadMusic(String path)
	{
		Player mPlayer = null;
		InputStream is = app.getClass().getResourceAsStream(path);
		try {
			mPlayer = Manager.createPlayer(is, "audio/midi");
			mPlayer.realize();
			HighScoreScreen.players[HighScoreScreen.playerCount++] = mPlayer;
		} catch (Exception e) {
			return mPlayer;
		}
		return mPlayer;
	}

	/**
	 * Flips the sound setting and releases every registered player through HighScoreScreen.
	 */
	public static void toggleSound()
	{
		soundOn = !soundOn;
		stopMusic();
	}

	private static void stopMusic() {
		HighScoreScreen.releasePlayers();
	}

	/**
	 * Does not start playback itself. When sound is on and at least 600 ms have passed since
	 * lastMusicTime, it hands the player to HighScoreScreen as the pending one. A null player is
	 * ignored.
	 */
	public static final void playMusic(Player mPlayer) {
		if (mPlayer == null) return;

		if (soundOn) {
			if (System.currentTimeMillis() < lastMusicTime + 600L) { // не играть, если недавно играло
				return;
			}
			HighScoreScreen.pendingPlayer = mPlayer;
		}
	}

	private int entryCount;
	public static Image[] spriteImages;
	private static Image manImage;
	private static Image screenBuffer;
	private static Graphics screenGraphics;
	public static short[][] spriteFrames;
	/**
	 * True from the time a level is loaded until the run ends. saveGame writes nothing while it is
	 * false.
	 */
	public static boolean loaded;
	/**
	 * Counts game ticks and does not advance during the death or ending countdown. Enemy catch-up,
	 * respawn and the frame animations all depend on it.
	 */
	private static int frameCounter;
	private static Entity[] movingObjects;
	private static Entity[] objectList;
	private static Entity[] objectPool;
	private static Actor[] actorPool;
	private static int tileCapacity;
	private static int objectCapacity;
	private static int movingCapacity;
	private static int spawnCapacity;
	/**
	 * objectList is split into four ranges. 0 up to playerIndexStart is the fixed background. Up
	 * to fixedEnd are the fixed objects drawn on every frame. Up to movingEnd are the moving
	 * objects, and up to objectEnd the spawned actors.
	 */
	private static int objectEnd;
	private static int playerIndexStart;
	private static int fixedEnd;
	private static int movingEnd;
	/**
	 * The bounds of the current cell, in world coordinates.
	 */
	private static Entity viewport = new Entity();
	private static int movingCount;
	private static int levelIndex;
	private static boolean justLoaded;
	private static int tileCount;
	private static byte[] tileSprite;
	private static short[] tileX;
	private static short[] tileY;
	public static int objectCount;
	public static byte[] objectTypes;
	public static short[] objectX;
	public static short[] objectY;
	public static short[] objectRight;
	public static short[] objectBottom;
	/**
	 * Index in the fixed-object table from which objects are saved and drawn in front of the
	 * background.
	 */
	private static int savedPlayerIndex;
	private static int spawnCount;
	private static short[] spawnX;
	private static short[] spawnY;
	private static short[] spawnMinX;
	private static short[] spawnMaxX;
	private static short[] spawnMinY;
	private static short[] spawnMaxY;
	private static byte[] spawnEnergy;
	private static Sprite[] spawnSprite;
	private static int[] spawnLastHit;
	private static byte[] spawnFlags;
	private static Image flameImage;
	public static int tileColumn;
	public static int tileRow;
	private static int lastTileColumn;
	private static int lastTileRow;
	public static int gridCols;
	public static int gridRows;
	public static int tileWidth;
	public static int tileHeight;
	private static int routeCount;
	private static short[] routeIndices;
	private static short[][] routeGrid;
	public static Actor player;
	private static int horizontalSpeed;
	private static int verticalSpeed;
	private static int fallSpeed;
	/**
	 * stateTimer counts down the current timed action. hurtState picks it: 0 hard landing, 1 jump
	 * wind-up, 2 death, 3 melee, 4 throw.
	 */
	private static int stateTimer;
	private static int hurtState;
	private static boolean hitSide;
	private static int crouchState;
	private static int maxEnergy;
	private static int playerTopY;
	/**
	 * The object the player stands on, the player itself when grounded without a particular
	 * platform, or null when airborne.
	 */
	private static Entity standingOn;
	private static int platformSpeed;
	private static int weaponChoice;
	private static int weaponSelect;
	private static boolean onGround;
	public static int score;
	private static int scoreProgress;
	/**
	 * Ammo per weapon slot. Slot 0 is melee, and startGame sets it to 0.
	 */
	private static final int[] ammo = new int[3];
	/**
	 * Shield time in ticks. It blocks damage and replaces the energy pips while positive.
	 */
	private static int fireCooldown;
	private static int weaponCooldown;
	private static int walkCounter;
	private static int walkFrame;
	private static int lives;
	private static int fireDelay;
	private static boolean inBossFight;
	private static Entity bossTarget;
	private static int bossTimer;
	private static int knockbackTimer;
	/**
	 * 0 means respawn, 1 level won, 2 out of lives. It is read when deathTimer reaches 0.
	 */
	private static int endState;
	private static int deathTimer;
	private static int playerResetX;
	private static int playerResetY;

	/**
	 * 33 column boundaries for the player's 32 frames. playerFrameW gives each frame's x offset,
	 * and the second half is the left-facing set.
	 */
	private static final short[] playerFrameX = {0, 19, 32, 50, 68, 90, 108, 126, 155, 193, 216, 244, 284, 306, 333, 353, 377, 401, 421, 448, 470, 510, 538, 561, 599, 628, 646, 664, 686, 704, 722, 735, 754};
	private static final short[] playerFrameW = {1, -1, 1, 1, 3, 1, 1, 6, 11, 3, 6, 12, 1, 0, 2, 0, 8, 2, 11, 5, 12, 6, 4, 11, 7, 1, 1, 3, 1, 1, -2, 2};
	private static final int[] walkFrames = {1, 1, 2, 2, 1, 1, 3, 3};
	private static final int[] jumpFrames = {6, 5, 4, 4, 5};
	private static final int[] pickFrames = {0, 13, 13, 12, 12};
	private static final int[] throwFrames = {0, 15, 15, 15, 14, 14, 14};
	private static final int[] deathFrames = {11, 10, 10, 9, 9};
	/**
	 * Five hatchling slots of the current nest, set by setupLevelView from actorPool.
	 */
	private static final Actor[] effectPool = new Actor[5];

	private static final short[] scorpionXFrames = {0, 30, 60, 88, 112, 138, 158, 178, 204, 228, 256, 286, 316};
	private static final short[] scorpionYFrames = {5, 5, 4, 2, 2, 0, 0, 4, 2, 4, 5, 5};
	private static final byte[] scorpionPixelData = {0, 3, 3, 3, 4, 4, 4, 3, 3, 3};
	private static final byte[] singleFrame = {5};
	private static final short[] arabXFrames = {0, 26, 52, 78, 110, 142, 178, 198, 234, 266, 298, 324, 350, 376};
	private static final short[] arabYFrames = {3, 3, 3, 2, 6, 8, 0, 8, 6, 10, 3, 3, 3};
	private static final byte[] arabPixelData = {0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
	private static final byte[] arabFrameMap = {5, 4, 4, 4, 4};
	private static final short[] mummyXFrames = {0, 22, 47, 63, 82, 119, 155, 191, 227, 263, 300, 319, 335, 360, 382};
	private static final short[] mummyYFrames = {3, 1, 0, 2, 11, 10, 10, 11, 11, 11, 2, 1, 9, 4};
	private static final byte[] mummyPixelData = {0, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0};
	private static final byte[] mummyFrameMap = {6, 5, 5, 5, 4, 4, 4};
	private static final short[] bossXFrames = {0, 48, 112, 170, 207, 243, 279, 315};
	private static final short[] bossYFrames = {11, 23, 20, 7, 4, 6, 6};
	private static final byte[] bossPixelData = {0, 3, 3, 3, 2, 2, 2, 2, 2};
	private static final byte[] bossFrameMap = {6, 5, 5, 5, 5, 4, 4, 4, 4};

	private static final Sprite scorpionType = new Sprite();
	private static final Sprite mummyType = new Sprite();
	private static final Sprite arabType = new Sprite();
	private static final Sprite bossType = new Sprite();
	private static final Sprite coinType = new Sprite();
	private static final Sprite scorpionCopy = new Sprite();
	private static final Sprite manType = new Sprite();
	/**
	 * Indexed by the spawn kind byte, which runs from 0 to 4.
	 */
	private static final Sprite[] enemyTypeTable = {DruidGame.scorpionType, DruidGame.mummyType, DruidGame.arabType, DruidGame.bossType, DruidGame.coinType};

	private static Actor[] projectiles = new Actor[6];
	private static Actor[] effects = new Actor[6];
	private static int projectileCount;
	private static int effectCount;

	public static final short[] extraXFrames = {0, 15, 33, 51, 73, 91, 106};
	public static final short[] extraYFrames = {2, 4, 4, 6, 4, 2};
	private static final byte[] shotPixelData = {5, 5, 4, 4, 3, 3, 2, 2, 1, 1};
	private static final short[] shot2XFrames = {0, 15, 32, 52, 74, 93, 109};
	private static final short[] shot2YFrames = {2, 3, 5, 6, 4, 3};
	private static final short[] shot3XFrames = {0, 14, 39, 66, 97, 128, 157};
	private static final short[] shot3YFrames = {1, 8, 8, 10, 10, 9};
	/**
	 * Thrown weapon sprites, indexed by weaponSelect.
	 */
	private static final Sprite[] enemyTypes = new Sprite[3];
	private static final short[] arabFairXFrames = {0, 8, 16, 24, 32};
	private static final short[] arabFairYFrames = {-1, -1, -1, -1};
	private static final short[] shot1XFrames = {0, 28, 55, 83};
	private static final short[] shot1YFrames = {9, 8, 9};

	private static int cameraX;
	private static int cameraRight;
	private static int cameraY;
	private static int cameraYOffset;
	private static int cameraBottom;
	private static int offsetX;
	private static int offsetY;
	private static boolean dirtyFlag;
	private static boolean weaponChanged;
	private static boolean hudDirty;

	/**
	 * Each row uses the same nine-column layout as spriteFrames and is swapped in whole by
	 * setSpriteFrames.
	 */
	private static short[][] bonusFrames = {{0, 90, 84, 21, 21, 5, 5, 0, 0}, {0, 110, 84, 16, 21, 3, 5, 0, 0},
			{0, 126, 84, 4, 21, -3, 5, 0, 0}, {0, 130, 84, 16, 21, 3, 5, 0, 0}};
	private static short[][] extraLifeFrames = {{0, 60, 86, 16, 13, 6, 3, 0, 0}, {0, 76, 88, 14, 11, 5, 3, 0, 0},
			{0, 76, 88, 14, 11, 5, 3, 0, 0}};
	private static final short[][] checkpointFrames = {{3, 0, 0, 22, 24, 4, 6, 0, 0}, {3, 24, 2, 18, 20, 2, 4, 0, 0}};

	/**
	 * Source x and width of digits 0 to 9 in panelImage.
	 */
	public static final int[] digitX = {176, 181, 185, 190, 195, 201, 206, 211, 216, 221};
	public static final int[] digitWidths = {5, 4, 5, 5, 6, 5, 5, 5, 5, 5};

	private static Player menuMusic = null;
	private static Player bangMusic2 = null;
	private static Player bossSfxA = null;
	private static Player sfxPlayer = null;
	private static Player dieMusic = null;
	private static Player bonusMusic = null;
	private static Player bangMusic = null;
	private static Player bossSfxC = null;
	private static Player bossMusic = null;
	private static Player winMusic = null;
	private static Player coinSound = null;

	private static Image backgroundImage;
	private static byte[] levelData;
	private static byte[] levelDataExtra;
	private static int animBaseX;
	/**
	 * The final entry matches no key, so the index check in keyPressed never runs past the array.
	 */
	private static final int[] cheatCode = {'0', '4', '3', '3', '7', '3', '0', -99999};
	private static int cheatIndex = 0; // Текущий индекс в коде
	private static boolean invulnerable = false; // Состояние, активен ли чит
	private static boolean levelWon;
	/**
	 * Set only by loadGame, and cleared at the end of setupLevelView.
	 */
	private static boolean objectsPending = false;
	private static boolean needsRepaint;
	public static boolean soundOn = true;
	/**
	 * playMusic compares against this value but never sets it.
	 */
	public static long lastMusicTime;
}
