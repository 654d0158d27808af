/*
 * Play tests drive levels through the menu. They cover a new game that pauses, resumes and walks
 * to the end of level 0, and a one-second limit whose timeouts use up every life. They also check
 * that continue loads a saved level with its tileset or its boss.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest extends MidletTest{

    void continueFrom(int savedLevel) throws Exception{
	// Continue reads its level from the first record of this store, which is written here as a
	// single byte.
	RecordStore store = RecordStore.openRecordStore("EPgamedata", true);
	store.addRecord(new byte[]{ (byte) savedLevel }, 0, 1);
	store.closeRecordStore();
	choose(1);
	waitFor("state", playState);
    }

    @Test
    public void newGamePausesResumesAndCompletesLevelZero() throws Exception{
	choose(0);
	waitFor("state", playState);
	assertEquals(0, number("level"));
	assertEquals(3, number("lives"));

	MIDletBridge.getMIDletAccess().pauseApp();
	assertEquals(pausedState, number("state"));
	assertEquals(true, get("Resources", "muted"));
	// timeLeft is read now and again 1.2 seconds later, and it must not change while paused.
	Thread.sleep(100);
	int timeLeft = number("timeLeft");
	Thread.sleep(1200);
	assertEquals(timeLeft, number("timeLeft"));
	press('0');
	waitFor("Resources", "muted", Boolean.FALSE);
	assertEquals(playState, number("state"));

	// Holding right keeps heldSlot set, so the player walks every frame until level 0 completes
	// and level 1 starts two seconds later.
	display().keyPressed(right);
	waitFor("level", 1);
	display().keyReleased(right);
	waitFor("state", playState);
	assertEquals(1, RecordStore.openRecordStore("EPgamedata", false).getRecord(1)[0]);
	// Level 1 is not a boss level, so track 3 plays.
	waitFor("Resources", "currentTrack", 3);
    }

    @Test
    public void continueWithoutSaveStartsLevelZeroAndTimeOutsEndInGameOver() throws Exception{
	// A one-second limit set before choosing makes each life run out quickly, and with no save,
	// continue starts level 0.
	field(Class.forName("GameCanvas", true, loader), "levelTimeLimit").setShort(null, (short) 1);
	choose(1);
	waitFor("state", playState);
	assertEquals(0, number("level"));
	// Three starting lives fall to 2 after the first timeout.
	waitFor("lives", 2);
	waitFor("timeLeft", 1);
	waitFor("state", gameOverState);
	waitFor("Resources", "currentTrack", 1);
	waitFor("state", menuState);
	waitFor("Resources", "currentTrack", 4);
    }

    @Test
    public void continueResumesTheSavedLevelOnItsTileset() throws Exception{
	continueFrom(11);
	assertEquals(11, number("level"));
	assertEquals((byte) 2, get("Resources", "currentTileset"));
    }

    @Test
    public void bossLevelLoadsTheBossSheetAndPlaysTheActionTrack() throws Exception{
	continueFrom(10);
	// Level 10 ends its tileset group, so its boss sheet fills slot 4.
	assertNotNull(((Object[]) get("Resources", "sprites"))[4]);
	assertEquals(4, number("bossSlot"));
	assertEquals(0, get("Resources", "currentTrack"));
    }
}
