/*
 * Menu tests. Switching music and sound off and then quitting must stop the loop and leave the
 * settings record holding two zero bytes. The scores screen must show the stored table until any
 * key returns to the menu.
 */
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends MidletTest{

    @Test
    public void musicAndSoundOffAreSavedByExit() throws Exception{
	MIDlet game = MIDletBridge.getCurrentMIDlet();
	choose(2);
	// A currentTrack of -1 is taken as the sign that the music has stopped.
	waitFor("Resources", "currentTrack", -1);
	assertEquals(false, get("Resources", "musicEnabled"));
	choose(3);
	waitFor("Resources", "soundEnabled", Boolean.FALSE);
	choose(5);

	long end = System.currentTimeMillis() + 5000;
	while(MIDletBridge.getCurrentMIDlet() == game && System.currentTimeMillis() < end) Thread.sleep(20);
	assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	assertEquals(false, get("GameCanvas", "running"));
	assertArrayEquals(new byte[]{ 0, 0 }, RecordStore.openRecordStore("EPgamesettings", false).getRecord(1));
    }

    @Test
    public void highScoresListTheStoredTableAndAKeyReturns() throws Exception{
	choose(4);
	waitFor("state", 2);
	assertArrayEquals(new short[]{ 200, 160, 120, 80, 40 }, (short[]) get("Resources", "highScores"));
	assertEquals("Eon 5", ((String[]) get("Resources", "highScoreNames"))[4]);
	// '1' stands for any key here.
	press('1');
	waitFor("state", menuState);
    }
}
