/*
 * Start-up tests. Loading must complete all 14 steps, load the title image and five tracks, and
 * play track 4 on the menu. Values from conf.dat must land in the expected fields, and keys from
 * either table must move the menu cursor.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends MidletTest{

    @Test
    public void startsLoadsAndShowsTheMenuWithTheTheme() throws Exception{
	Object loadingScreen = get("GameCanvas", "loadingScreen");
	assertEquals(14, field(loadingScreen.getClass(), "progress").get(loadingScreen));
	assertNotNull(get("Resources", "titleImage"));
	Object[] music = (Object[]) get("Resources", "music");
	assertEquals(5, music.length);
	for(int i = 0 ; i < 5 ; i++) assertNotNull(music[i]);
	waitFor("Resources", "currentTrack", 4);
    }

    @Test
    public void configIsReadInOrderAndBothKeyTablesMoveTheCursor() throws Exception{
	assertEquals(1000 / number("fps"), get("GameLoop", "frameTime"));
	assertEquals("1.1.3", get("Resources", "version"));
	assertEquals(100, number("scrollDelay"));

	// '8' and '2' move the cursor like down and up, through the other key table.
	press('8');
	waitFor("menuIndex", 1);
	press(down);
	waitFor("menuIndex", 2);
	press(up);
	waitFor("menuIndex", 1);
	press('2');
	waitFor("menuIndex", 0);
    }
}
