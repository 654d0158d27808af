/*
 * Holds the game's shared assets and saved data as static state. It loads images, MIDI players and
 * language strings from the JAR, reads tuning values and key maps from a config file into
 * GameCanvas, World and GameLoop, and stores high scores, the reached level and the audio toggles
 * in record stores. Callers read the static fields directly, so each loader must run before its
 * fields are used. The music methods index the players array, so loadMusic has to run first. Most
 * methods catch their own exceptions and carry on.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

final class Resources{
    
    /**
     * Seeded from the clock, so each run gets a different sequence.
     */
    public static Random random = new Random(System.currentTimeMillis());
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    
    /**
     * Index into music of the track now playing, or -1 when none is; playTrack and stopMusic keep
     * it in step with the players.
     */
    public static int currentTrack = -1;
    
    /**
     * Overwritten by loadConfig, which reads the version from the config file.
     */
    public static String version = "1.1.3";
    public static String gameTitle;
    
    private static String[] langStrings;
     
    public static Image tileset;
    public static Image background;
    public static Image tileOverlay;
    public static Image[] sprites;
    
    public static Image menuImage;
    public static Image pauseImage;
    public static Image titleImage;
    public static Image overlayImage;
        
    public static Image cursorImage;
    public static Image panelImage;
    public static Image iconImage;
    public static Image frameImage;
    public static Image markerImage;

    /**
     * Starts at 0, which matches no tileset id (1 to 3), so the first loadTileset call always
     * loads images.
     */
    private static byte currentTileset;
    // tileset group used by each level
    public static final byte[] tilesetIds = new byte[]{ 1,1,1,1,1,1,1,1,1,1,1 , 2,2,2,2,2,2,2,2,2,2 , 3,3,3,3,3,3,3,3,3,3 };
    
    /**
     * Same order as musicFiles; filled by loadMusic, and slots stay null past any track that
     * failed to load.
     */
    public static Player[] music;
    
    private static String[] musicFiles = new String[]{
	"Music_Action.mid",
	"Music_End_Fail.mid",
	"Music_End_Success.mid",
	"Music_InGame_1.mid",
	"Music_Theme.mid",	
    };
    
    /**
     * Level passed to each player's VolumeControl; loadConfig replaces this default.
     */
    public static int volume = 60;
    /**
     * Set by muteMusic and cleared by applyVolume, so the next playTrack restores the volume.
     */
    private static boolean muted = false;
    
    /**
     * Set to 3 by setMusicPending, the index of the in-game track in musicFiles.
     */
    public static int musicRequest = -1;
    
    // high scores
    public static short[] highScores;
    public static String[] highScoreNames;
    
    private static RecordStore scoreStore;
    private static byte scoreCount;
    private static String scoreStoreName;

    /**
     * Fills slots 0 to 3 and leaves 4 to 6 null for loadSprite. The loader advances by 2 after
     * each of the first two images, 4 units in all.
     */
    public final static void loadImages(LoadingScreen prgLoader)throws IOException{
	sprites = new Image[7];

	sprites[0] = Image.createImage("/z.png");			prgLoader.advance(2);
	sprites[1] = Image.createImage("/p.png");			prgLoader.advance(2);

	titleImage = Image.createImage("/a01.png");			
	sprites[2] = Image.createImage("/b.png");
	sprites[3] = Image.createImage("/h03.png"); 
	
    }
    
    // loads the sprite sheet for types 18-20 on first use; returns its slot or -1
    public final static byte loadSprite(byte bossType, byte outOf){
	// A type other than 18, 19 or 20 falls through to -1; a failed image load is printed and also
	// returns -1.
	try{

	    if(bossType == 18){
		if(sprites[4] == null) sprites[4] = Image.createImage("/e01.png");
		return 4;
	    }

	    if(bossType == 19){
		if(sprites[5] == null) sprites[5] = Image.createImage("/e02.png");
		return 5;
	    }

	    if(bossType == 20){
		if(sprites[6] == null) sprites[6] = Image.createImage("/e03.png");
		return 6;
	    }
	}catch(IOException ex){ System.out.println("ex at loadSprite"); ex.printStackTrace(); }
	
	return -1;
    }

    /**
     * Index picks a level's entry in tilesetIds. For example, index 12 gives id 2, so t02, bg02
     * and t0b are chosen. Images are only reloaded when the id differs from the one already
     * loaded.
     */
    public final static void loadTileset(byte index)throws IOException{
	String tilesetFile;
	String bgFile;
	String overlayFile;
        
	byte tilesetId = tilesetIds[index];        
	// Defaults that match id 1, kept if the id is outside 1 to 3.
	tilesetFile = "/t01.png";
        bgFile = "/bg01.png";

	overlayFile = "/t0a.png";
        if(tilesetId == 1)
        {
            tilesetFile = "/t01.png";
            bgFile =  "/bg01.png";
            overlayFile =  "/t0a.png";
        }
        else if(tilesetId == 2)
        {
            tilesetFile =  "/t02.png";
            bgFile =  "/bg02.png";
            overlayFile = "/t0b.png";
        }
        else if(tilesetId == 3)
        {
            tilesetFile =  "/t03.png";
            bgFile =  "/bg02.png";
            overlayFile =  "/t0c.png";
        }
        

	if(currentTileset != tilesetId){
            
            tileset = Image.createImage(tilesetFile);
            currentTileset = tilesetId;

	    tileOverlay = Image.createImage(overlayFile);
	    
            // Id 3 has no background image, so drawing code must allow a null background.
            if(tilesetId == 3) background = null;
	    else background = Image.createImage(bgFile);

	}
    }

    /**
     * Drops the world's object arrays and maps and zeroes the counts, then blocks the caller for
     * one second before returning.
     */
    public final static void clearCache(){
	World.enemies = null;
	World.bullets = null;
	World.items = null;
	World.effects = null;
	
	World.enemyCount=0; World.bulletCount=0; World.itemCount=0; World.effectCount=0;
	
	World.tileMap = null;
	World.objectMap = null;
	
        try{Thread.sleep(1000);}catch(Exception ex){}
    }
    
    /**
     * Five tracks at 2 units each advance the loader by 10. Any exception stops the loop, leaving
     * the remaining players null, and is only printed.
     */
    public final static void loadMusic(LoadingScreen prgLoader){
	try{
	    music = new Player[musicFiles.length];

            for(int i = 0 ; i < musicFiles.length ; i++){
		
		// The leading slash resolves the name from the root of the JAR. Every track file must be MIDI.
		final InputStream inputStream = new Object().getClass().getResourceAsStream("/"+musicFiles[i]);
		music[i] = Manager.createPlayer(inputStream, "audio/midi");
		// Realize and prefetch run up front so that a later start has the player ready.
		music[i].realize();
		music[i].prefetch();
		music[i].setLoopCount(1);
                
		// looping tracks
		if(i == 0 || i == 3 || i == 4) music[i].setLoopCount(-1);

		prgLoader.advance(2);
	    }

	    // Runs after every player exists, because an exception on any slot ends the volume loop.
	    applyVolume();		
	}catch(Exception ex){ ex.printStackTrace(); }
    }

    public static final void setMusicPending(){ musicRequest = 3; }

    /**
     * Asking for the track already playing does nothing. With music disabled, the call still
     * restores volume if muted but starts nothing. Switching tracks stops the old one before
     * starting the new one.
     */
    public final static void playTrack(int trackId){
	try{
	    if(muted) applyVolume();
	    if(!musicEnabled) return;

	    if(currentTrack == -1){
                music[trackId].start();
                currentTrack = trackId;
	    }else if(trackId != currentTrack){
                music[currentTrack].stop();
                music[currentTrack].setMediaTime(-1);
                music[trackId].start();
                currentTrack = trackId;
	    }
	}catch(Exception ex){}
    }

    public final static void stopMusic(){
	// If stop throws on any track, the method returns at once, so later tracks are left alone and
	// currentTrack is not reset.
	for(int i = 0 ; i < musicFiles.length ; i++){ try{
		music[i].stop();
		try{ music[i].setMediaTime(-1); }catch(Exception ex){}
	    }catch(Exception ex){ return; } }
	
	currentTrack = -1;
    }

    /**
     * An exception on one player ends the loop, yet muted is still cleared.
     */
    private static void applyVolume(){
	try{
            for(int i = 0 ; i < musicFiles.length ; i++){
		final VolumeControl volumeControl = (VolumeControl) music[i].getControl("javax.microedition.media.control.VolumeControl");
		volumeControl.setLevel(volume);
	    }
	}catch(Exception ex){}

	muted = false;
    }

    /**
     * Sets every player's level to 0 instead of stopping playback.
     */
    public final static void muteMusic(){
	try{
            for(int i = 0 ; i < musicFiles.length ; i++){
		final VolumeControl volumeControl = (VolumeControl) music[i].getControl("javax.microedition.media.control.VolumeControl");
		volumeControl.setLevel(0);
	    }
	}catch(Exception ex){}
		
	muted = true;
    }

    /**
     * lang.dat holds an int count followed by that many UTF strings, read in index order for
     * getString.
     */
    public final static void loadStrings()throws Exception{
	final InputStream inputStream = new Object().getClass().getResourceAsStream("/lang.dat");
	final DataInputStream dataInputStream = new DataInputStream(inputStream);

	final int stringCount = dataInputStream.readInt();
	langStrings = new String[stringCount];

	for(short i = 0 ; i < stringCount ; i++) langStrings[i] = dataInputStream.readUTF();

	dataInputStream.close();
    }

    /**
     * No range check: an index outside the count from loadStrings, or a call before loading,
     * throws.
     */
    public final static String getString(short index){
	return langStrings[index];
    }

    /**
     * Must run before highScores or highScoreNames are read. totalScores may not exceed 5, the
     * number of default names, or the first-run record cannot be built.
     */
    public final static void initScores(final String fileName, final byte totalScores){
	scoreStoreName = fileName;
        scoreCount = totalScores;
	highScores = new short[scoreCount];
	highScoreNames = new String[scoreCount];
	
	loadScores();        
    }

    private static void loadScores(){
	try{
	    scoreStore = RecordStore.openRecordStore(scoreStoreName, true);
        	
	    byte[] buffer = null;

	    // On first use the store is seeded with one record of scores 200 - 40 * i. With five
	    // entries that gives 200, 160, 120, 80 and 40.
	    if(scoreStore.getNumRecords() == 0){
                final String[] defaultNames = new String[]{"Eon 1", "Eon 2", "Eon 3", "Eon 4", "Eon 5"};

                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                for(int i = 0 ; i < scoreCount ; i++){
                    dataOutputStream.writeShort( 200 - 40 * i );
                    dataOutputStream.writeUTF( defaultNames[i] );
                }

                buffer = byteArrayOutputStream.toByteArray();

                scoreStore.addRecord(buffer, 0, buffer.length);
            }

            // Record 1 is laid out as scoreCount pairs, each a short score followed by a UTF name.
            buffer = scoreStore.getRecord(1);

            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

            for(byte i = 0 ; i < scoreCount ; i++){
                highScores[i] = dataInputStream.readShort();
                highScoreNames[i] = dataInputStream.readUTF();
            }

            dataInputStream.close();
            byteArrayInputStream.close();

            scoreStore.closeRecordStore();
        }catch(Exception ex){}
    }

    /**
     * Record 1 of EPgamedata holds one byte, the level reached; the record is added once and
     * overwritten after that.
     */
    public final static void saveGame()throws Exception{
	final RecordStore gameStore = RecordStore.openRecordStore("EPgamedata", true);

	final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
	
	dataOutputStream.writeByte(GameCanvas.levelReached);
	
	final byte[] buffer = byteArrayOutputStream.toByteArray();
	if(gameStore.getNumRecords() == 0) gameStore.addRecord(buffer, 0, buffer.length);
	else gameStore.setRecord(1, buffer, 0, buffer.length);

	dataOutputStream.close();
	byteArrayOutputStream.close();

	gameStore.closeRecordStore();
    }

    /**
     * Returns -1 when nothing has been saved, otherwise the stored level byte.
     */
    public final static byte loadGame()throws Exception{
	byte level = -1;

	final RecordStore gameStore = RecordStore.openRecordStore("EPgamedata", true);

	if(gameStore.getNumRecords() > 0){
            final byte[] buffer = gameStore.getRecord(1);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

            level = dataInputStream.readByte();

            dataInputStream.close();
            byteArrayInputStream.close();
	}

	gameStore.closeRecordStore();

	return level;
    }

    /**
     * Record 1 of EPgamesettings holds two bytes, music then sound, each 1 for on and 0 for off.
     */
    public final static void saveSettings()throws Exception{
	final RecordStore settingsStore = RecordStore.openRecordStore("EPgamesettings", true);

	final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
	
	dataOutputStream.writeByte(musicEnabled ? 1 : 0);
        dataOutputStream.writeByte(soundEnabled ? 1 : 0);

	final byte[] buffer = byteArrayOutputStream.toByteArray();
	if(settingsStore.getNumRecords() == 0) settingsStore.addRecord(buffer, 0, buffer.length);
	else settingsStore.setRecord(1, buffer, 0, buffer.length);

	dataOutputStream.close();
	byteArrayOutputStream.close();

	settingsStore.closeRecordStore();
    }

    /**
     * Reads the two bytes in the order saveSettings writes them; any value other than 1 counts as
     * off. Leaves the flags at their defaults when no record exists.
     */
    public final static byte loadSettings()throws Exception{
	final RecordStore settingsStore = RecordStore.openRecordStore("EPgamesettings", true);

	if(settingsStore.getNumRecords() > 0){
            final byte[] buffer = settingsStore.getRecord(1);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

            musicEnabled = (dataInputStream.readByte() == 1);
            soundEnabled = (dataInputStream.readByte() == 1);

            dataInputStream.close();
            byteArrayInputStream.close();
	}

	settingsStore.closeRecordStore();

	return -1;
    }

    /**
     * Reads conf.dat as one fixed sequence, so any change to the file's layout must match the
     * order of these reads exactly.
     */
    public final static void loadConfig()throws Exception{
	final InputStream inputStream = new Object().getClass().getResourceAsStream("/conf.dat");
	final DataInputStream dataInputStream = new DataInputStream(inputStream);
	
        GameCanvas.fps = dataInputStream.readShort();

        // Frame time in milliseconds is computed from the fps just read. For example, 20 fps gives
        // 1000 / 20 = 50 ms, and 0 fps would throw.
        GameLoop.frameTime = 1000 / GameCanvas.fps;

	World.keyChars[ 1] = dataInputStream.readChar();
	World.keyChars[ 2] = dataInputStream.readChar();
	World.keyChars[ 3] = dataInputStream.readChar();
	World.keyChars[ 4] = dataInputStream.readChar();
	World.keyChars[ 5] = dataInputStream.readChar();
	World.keyChars[ 6] = dataInputStream.readChar();

	// slot 7 is not stored in the file
	World.keyChars[ 8] = dataInputStream.readChar();
	World.keyChars[ 9] = dataInputStream.readChar();
	World.keyChars[10] = dataInputStream.readChar();
	World.keyChars[11] = dataInputStream.readChar();
	World.keyChars[12] = dataInputStream.readChar();

	World.keyChars[13] = dataInputStream.readChar();

	// The alternative key map fills the same slots as keyChars, 1 to 6 and 8 to 13.
	World.altKeyChars[ 1] = dataInputStream.readChar();
	World.altKeyChars[ 2] = dataInputStream.readChar();
	World.altKeyChars[ 3] = dataInputStream.readChar();
	World.altKeyChars[ 4] = dataInputStream.readChar();
	World.altKeyChars[ 5] = dataInputStream.readChar();
	World.altKeyChars[ 6] = dataInputStream.readChar();

	World.altKeyChars[ 8] = dataInputStream.readChar();
	World.altKeyChars[ 9] = dataInputStream.readChar();
	World.altKeyChars[10] = dataInputStream.readChar();
	World.altKeyChars[11] = dataInputStream.readChar();
	World.altKeyChars[12] = dataInputStream.readChar();

	World.altKeyChars[13] = dataInputStream.readChar();

	// Only slots 1 to 6 of the extra key map come from the file.
	World.extraKeyChars[ 1] = dataInputStream.readChar();
	World.extraKeyChars[ 2] = dataInputStream.readChar();
	World.extraKeyChars[ 3] = dataInputStream.readChar();
	World.extraKeyChars[ 4] = dataInputStream.readChar();
	World.extraKeyChars[ 5] = dataInputStream.readChar();
	World.extraKeyChars[ 6] = dataInputStream.readChar();

	// The title and version strings sit between the key maps and the numeric tuning values.
	gameTitle = dataInputStream.readUTF();
	version = dataInputStream.readUTF();
	
	GameCanvas.levelTimeLimit = dataInputStream.readShort();
	
	GameCanvas.startLives = dataInputStream.readByte();
	GameCanvas.maxLives = dataInputStream.readByte();
	GameCanvas.bonusScore = dataInputStream.readInt();
	GameCanvas.killScore = dataInputStream.readInt();
	GameCanvas.extraLifeScore = dataInputStream.readInt();	
	GameCanvas.playerSpeed = dataInputStream.readByte();
	GameCanvas.playerEnergy = dataInputStream.readShort();
	GameCanvas.enemyEnergy = dataInputStream.readShort();
	GameCanvas.bossEnergy = dataInputStream.readShort();
	// skipped value
        dataInputStream.readShort();
        
	// Read after the skipped short; dropping that read would shift every later value.
	GameCanvas.jumpPower = dataInputStream.readByte();	
	GameCanvas.fireDelay = dataInputStream.readShort();

	GameCanvas.bulletSpeed = dataInputStream.readByte();
	
	GameCanvas.enemySpeed = dataInputStream.readByte();
	GameCanvas.spawnInterval = dataInputStream.readShort();
	GameCanvas.bossSpeed = dataInputStream.readByte();
	GameCanvas.pickupChance = dataInputStream.readByte();

	GameCanvas.pickupTime = dataInputStream.readShort();
	GameCanvas.hitRecoveryTime = dataInputStream.readShort();
	
        // Replaces the default volume, but players built earlier keep their level until
        // applyVolume runs again.
        volume = dataInputStream.readInt();

        GameCanvas.scrollDelay = dataInputStream.readShort();
	
	dataInputStream.close();
    }
    
}
