/*
 * Runs the whole game on one canvas. The GameLoop thread started in the constructor calls update
 * once a frame and then repaint, so paint draws whatever state update left. update uses up the key
 * slot that keyPressed recorded, advances the current state and changes state through setState,
 * which restarts the per-state frame count. A level is a generated floor two screens wide: walking
 * to its right end saves progress and completes it, while a timer reaching zero costs a life and
 * either restarts the level or ends the game. All of this state is static and shared with
 * Resources, World and paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's only screen. Each state (loading, menu, high scores, a level and its ends) is updated
 * once a frame by the GameLoop it starts, and drawn by paint.
 */
final class GameCanvas extends Canvas{

    /**
     * update and paint switch on these values, and MidletTest repeats 1, 3, 4 and 6, so
     * renumbering them breaks the tests.
     */
    public static final byte restartState = 0;
    public static final byte menuState = 1;
    public static final byte scoresState = 2;
    public static final byte playState = 3;
    public static final byte pausedState = 4;
    public static final byte completeState = 5;
    public static final byte gameOverState = 6;

    /**
     * Starting in restartState makes the first shown frame load everything before the menu.
     */
    public static byte state = restartState;
    // frames since the state began
    public static int stateTicks;
    /**
     * GameLoop runs while this is true, and it is set before the loop thread starts.
     */
    public static boolean running;

    /**
     * Highest level unlocked: set to the start level when a game begins and, on completing a
     * level, to the next one, never above lastLevel.
     */
    public static byte levelReached;

    // read from conf.dat by Resources.loadConfig
    public static short fps;
    /**
     * Seconds a level allows; startLevel copies it into timeLeft on every start or restart.
     */
    public static short levelTimeLimit;
    public static byte startLives;
    public static byte maxLives;
    public static int bonusScore;
    public static int killScore;
    public static int extraLifeScore;
    public static byte playerSpeed;
    public static short playerEnergy;
    public static short enemyEnergy;
    public static short bossEnergy;
    public static byte jumpPower;
    public static short fireDelay;
    public static byte bulletSpeed;
    public static byte enemySpeed;
    public static short spawnInterval;
    public static byte bossSpeed;
    public static byte pickupChance;
    public static short pickupTime;
    public static short hitRecoveryTime;
    public static short scrollDelay;

    public static LoadingScreen loadingScreen;
    /**
     * Highlighted menu item, 0 to 5, in the same order choose and paint use.
     */
    public static int menuIndex;

    public static byte level;
    public static byte lives;
    // seconds left in the level
    public static int timeLeft;
    /**
     * Left edge of the player in level pixels, kept between 0 and the x of the last tile.
     */
    public static int playerX;
    // slot of the boss's sheet in Resources.sprites, or -1 on a level without a boss
    public static byte bossSlot = -1;
    /**
     * Frames played in the current level; startLevel resets it and it is not advanced while
     * paused, so the clock stops.
     */
    private static int levelTicks;
    /**
     * Track that a resumed level plays again: 0 on a boss level, 3 otherwise.
     */
    private static int levelTrack;

    // Slot of the key pressed since the last frame (0 for a key in no slot, -1 for none), and
    // the slot of the key held down.
    private static int pressedSlot = -1;
    private static int heldSlot;

    /**
     * Tiles are 16 pixels square, and a tile image holds tile n at x = n * 16.
     */
    private static final int tileSize = 16;
    /**
     * Last level index; completing it returns to the menu instead of starting another level.
     */
    private static final int lastLevel = 30;
    private static final int anchor = Graphics.TOP | Graphics.LEFT;
    private static final int centered = Graphics.TOP | Graphics.HCENTER;

    public GameCanvas(){
	// Full screen makes getWidth and getHeight cover the display, and startLevel sizes the map
	// from them.
	setFullScreenMode(true);
	running = true;
	new Thread(new GameLoop(this)).start();
    }

    public final void update()throws Exception{
	// Taking and clearing the press first makes each press act in one frame only, while heldSlot
	// keeps movement going.
	final int key = pressedSlot;
	pressedSlot = -1;
	// The count rises before the switch, so the first frame after setState sees 1.
	stateTicks++;

	switch(state){
	case restartState:
	    // Loading waits until the canvas is on screen, so its bar is seen.
	    if(!isShown()) return;
	    // Both loaders report progress to loadingScreen, which paint draws; the high score table
	    // holds 5 entries.
	    loadingScreen = new LoadingScreen(this);
	    Resources.loadImages(loadingScreen);
	    Resources.loadMusic(loadingScreen);
	    Resources.initScores("EPgamescores", (byte) 5);
	    showMenu();
	    break;

	case menuState:
	    // Slot 1 steps back with wrap-around, because adding 5 mod 6 takes 0 to 5 and 3 to 2; slot
	    // 2 takes 5 to 0; slot 5 chooses.
	    if(key == 1) menuIndex = (menuIndex + 5) % 6;
	    else if(key == 2) menuIndex = (menuIndex + 1) % 6;
	    else if(key == 5) choose();
	    break;

	case scoresState:
	    // Any key returns, even one in no slot (0); only -1, meaning no press, stays.
	    if(key != -1) setState(menuState);
	    break;

	case pausedState:
	    if(key != -1){
		// hideNotify muted the music, so the level's track is played again on resume.
		setState(playState);
		Resources.playTrack(levelTrack);
	    }
	    break;

	case playState:
	    // x of the last tile: a 240-pixel screen gives a map of 30 columns, 480 pixels wide, so
	    // levelEnd is 464.
	    final int levelEnd = World.tileMap[0].length * tileSize - tileSize;
	    // Held slot 3 walks back and slot 4 walks forward by playerSpeed pixels, clamped so
	    // playerX lands exactly on levelEnd and the equality test below can fire.
	    if(heldSlot == 3) playerX = Math.max(0, playerX - playerSpeed);
	    else if(heldSlot == 4) playerX = Math.min(levelEnd, playerX + playerSpeed);

	    if(playerX == levelEnd){
		// Completing level 30 leaves levelReached at 30.
		levelReached = (byte) Math.min(level + 1, lastLevel);
		Resources.saveGame();
		setState(completeState);
		Resources.playTrack(2);
	    }else if(++levelTicks % fps == 0 && --timeLeft <= 0){
		if(--lives > 0) startLevel(level);
		else{
		    setState(gameOverState);
		    Resources.playTrack(1);
		}
	    }
	    break;

	default:
	    // completeState and gameOverState last 2 seconds
	    if(stateTicks < 2 * fps) break;
	    // Only a completed level below lastLevel goes on to the next; game over or finishing level
	    // 30 returns to the menu.
	    if(state == gameOverState || level == lastLevel) showMenu();
	    else startLevel(level + 1);
	}
    }

    /**
     * Resetting stateTicks here is what gives each end screen its full two seconds.
     */
    private void setState(byte newState){
	state = newState;
	stateTicks = 0;
    }

    private void showMenu(){
	setState(menuState);
	// Track 4 plays whenever the menu is shown.
	Resources.playTrack(4);
    }

    private void choose()throws Exception{
	// menuIndex 0 to 5 matches menu strings 0 to 5 as drawn by paint.
	switch(menuIndex){
	case 0: startGame(0); break;
	// Continue starts at the saved level, and a negative result from loadGame, as when nothing is
	// saved, gives level 0.
	case 1: startGame(Math.max(Resources.loadGame(), 0)); break;
	case 2:
	    Resources.musicEnabled = !Resources.musicEnabled;
	    // Turning music on restarts track 4 at once, and turning it off stops it.
	    if(Resources.musicEnabled) Resources.playTrack(4);
	    else Resources.stopMusic();
	    break;
	case 3: Resources.soundEnabled = !Resources.soundEnabled; break;
	case 4: setState(scoresState); break;
	case 5: Game.instance.quit(); break;
	}
    }

    private void startGame(int startLevel)throws Exception{
	levelReached = (byte) startLevel;
	// Lives are reset only when a game starts; startLevel keeps them, so a restart after a timeout
	// carries the lost life.
	lives = startLives;
	startLevel(startLevel);
    }

    /**
     * Builds level n from scratch and enters playState, both for the next level and for a restart
     * after a lost life.
     */
    private void startLevel(int n)throws Exception{
	level = (byte) n;
	Resources.clearCache();
	Resources.loadTileset(level);

	// one floor of tile 1 along the bottom row, two screens wide
	final byte[][] tileMap = new byte[getHeight() / tileSize][2 * getWidth() / tileSize];
	// The map is height / 16 rows by 2 * width / 16 columns, for example 20 by 30 on a 240 x 320
	// screen, and only its bottom row holds tiles.
	for(int i = 0 ; i < tileMap[0].length ; i++) tileMap[tileMap.length - 1][i] = 1;
	// World.tileMap is assigned only after the floor is filled, and paintLevel reads it from
	// there.
	World.tileMap = tileMap;

	// the last level of each tileset group has a boss
	bossSlot = -1;
	// level == lastLevel is tested first, so tilesetIds[level + 1] is not read for level 30. The
	// boss sheet is number 17 plus the level's tileset id, and its slot goes to bossSlot for
	// paintLevel.
	if(level == lastLevel || Resources.tilesetIds[level] != Resources.tilesetIds[level + 1]){
	    bossSlot = Resources.loadSprite((byte) (17 + Resources.tilesetIds[level]), level);
	    // A boss level plays track 0 at once; other levels leave their music pending.
	    levelTrack = 0;
	    Resources.playTrack(0);
	}else{
	    levelTrack = 3;
	    Resources.setMusicPending();
	}

	// Each start or restart restores the full time and puts the player back at x 0.
	timeLeft = levelTimeLimit;
	levelTicks = 0;
	playerX = 0;
	setState(playState);
    }

    protected void keyPressed(int keyCode){
	// Runs on the UI thread and only records slots, which update acts on in its next frame.
	pressedSlot = World.keySlot(keyCode);
	heldSlot = pressedSlot;
    }

    protected void keyReleased(int keyCode){
	// Only releasing the held key stops movement, so releasing an older key leaves a newer held
	// one working.
	if(World.keySlot(keyCode) == heldSlot) heldSlot = 0;
    }

    /**
     * Game.pauseApp calls this too: a level in play is paused and the music muted.
     */
    protected void hideNotify(){
	// Hiding the canvas in any other state does nothing, so menus and end screens carry on.
	if(state == playState){
	    setState(pausedState);
	    Resources.muteMusic();
	}
    }

    protected void paint(Graphics g){
	final int width = getWidth();
	final int height = getHeight();

	// Every frame starts from a black screen, with white as the default colour.
	g.setColor(0);
	g.fillRect(0, 0, width, height);
	g.setColor(0xFFFFFF);

	switch(state){
	case restartState:
	    // loadingScreen stays null until update first runs with the canvas shown.
	    if(loadingScreen != null) loadingScreen.paint(g, width, height);
	    break;

	case menuState:
	    g.drawImage(Resources.titleImage, width / 2, 0, centered);
	    g.drawString(Resources.gameTitle, width / 2, 20, centered);
	    g.drawString(Resources.version, width / 2, 40, centered);

	    for(short i = 0 ; i < 6 ; i++){
		String item = Resources.getString(i);
		// Items 2 and 3 show the music and sound settings, using string 6 for on and 7 for off.
		if(i == 2) item += " " + onOff(Resources.musicEnabled);
		if(i == 3) item += " " + onOff(Resources.soundEnabled);

		g.setColor(i == menuIndex ? 0xFFFF00 : 0xFFFFFF);
		// Items are 20 pixels apart from y 88, so the sixth sits at 188; the chosen item is
		// yellow.
		g.drawString(item, width / 2, 88 + i * 20, centered);
	    }
	    break;

	case scoresState:
	    g.drawString(Resources.getString((short) 4), width / 2, 20, centered);
	    for(int i = 0 ; i < Resources.highScores.length ; i++){
		g.drawString(Resources.highScoreNames[i], 20, 60 + i * 20, anchor);
		// Each score is right-aligned 20 pixels from the right edge, on the same row as its name.
		g.drawString(String.valueOf(Resources.highScores[i]), width - 20, 60 + i * 20, Graphics.TOP | Graphics.RIGHT);
	    }
	    break;

	default:
	    // Play, pause and both end screens draw the level, and the last three add a centred
	    // message.
	    paintLevel(g, width, height);
	}
    }

    private String onOff(boolean enabled){
	return Resources.getString((short) (enabled ? 6 : 7));
    }

    private void paintLevel(Graphics g, int width, int height){
	// null while Resources.clearCache runs
	final byte[][] tileMap = World.tileMap;
	if(tileMap == null) return;

	final int levelWidth = tileMap[0].length * tileSize;
	// Centres the player's middle and clamps the view to the level. On a 240-pixel screen with a
	// 480-pixel level, playerX 300 gives 300 + 8 - 120 = 188, playerX 0 gives 0 and playerX 464
	// gives 240.
	final int viewX = Math.max(0, Math.min(playerX + tileSize / 2 - width / 2, levelWidth - width));
	// The map sits at the bottom of the screen: a 330-pixel screen gives 20 rows and a top of 10.
	final int top = height - tileMap.length * tileSize;
	// floorY is the top of the floor row, so sprites whose bottom is drawn there stand on it.
	final int floorY = height - tileSize;

	// group 3 has no background and keeps the black fill
	if(Resources.background != null) g.drawImage(Resources.background, 0, 0, anchor);
	// This drawing order puts the player and boss over the tiles and under tileOverlay.
	paintTiles(g, Resources.tileset, tileMap, viewX, top);
	g.drawImage(Resources.sprites[1], playerX - viewX, floorY - tileSize, anchor);
	if(bossSlot != -1){
	    final Image boss = Resources.sprites[bossSlot];
	    // The boss stands at the level's right end, with its bottom on the floor.
	    g.drawImage(boss, levelWidth - boss.getWidth() - viewX, floorY - boss.getHeight(), anchor);
	}
	paintTiles(g, Resources.tileOverlay, tileMap, viewX, top);

	g.setColor(0xFFFFFF);
	g.drawString(Resources.getString((short) 10) + " " + level + "  " + Resources.getString((short) 11) + " " + timeLeft
		     + "  " + Resources.getString((short) 12) + " " + lives, 2, 2, anchor);

	short message = -1;
	if(state == pausedState) message = 9;
	if(state == completeState) message = 13;
	if(state == gameOverState) message = 14;
	if(message != -1) g.drawString(Resources.getString(message), width / 2, height / 2, centered);
    }

    /**
     * Cuts each non-empty tile as a 16-pixel square from the strip image at x = tile * 16 and
     * places it at its column and row, shifted by the view.
     */
    private void paintTiles(Graphics g, Image image, byte[][] tileMap, int viewX, int top){
	for(int row = 0 ; row < tileMap.length ; row++){
	    for(int column = 0 ; column < tileMap[row].length ; column++){
		final int tile = tileMap[row][column];
		if(tile != 0) g.drawRegion(image, tile * tileSize, 0, tileSize, tileSize, Sprite.TRANS_NONE,
					   column * tileSize - viewX, top + row * tileSize, anchor);
	    }
	}
    }
}
