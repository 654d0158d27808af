/*
 * Shared set-up for the emulator tests: before each test the game starts fresh and reaches its
 * menu, and after it the MIDlet is destroyed. Helpers read the game's statics by reflection, poll
 * until a static's printed form matches, and drive the game with key events sent through the
 * emulator's display.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator, as the emulator's window does, and waits for its menu.
 * The game's classes live in the emulator's class loader, so their statics are reached by name.
 */
public abstract class MidletTest{

    /**
     * Copies of GameCanvas's state values, which the tests compare against.
     */
    static final int menuState = 1, playState = 3, pausedState = 4, gameOverState = 6;
    /**
     * Negative key codes sent for up, down, right and select.
     */
    static final int up = -1, down = -2, right = -4, select = -5;

    ClassLoader loader;

    @Before
    public void start() throws Exception{
	Headless.main(new String[]{"Game"});
	long end = System.currentTimeMillis() + 20000;
	while(display().getCurrent() == null || !display().getCurrent().getClass().getName().equals("GameCanvas")){
	    if(System.currentTimeMillis() > end) throw new AssertionError("the canvas never became current");
	    Thread.sleep(20);
	}
	// Taking the loader from the canvas makes Class.forName find the game's classes as loaded in
	// the emulator.
	loader = display().getCurrent().getClass().getClassLoader();
	waitFor("state", menuState);
    }

    @After
    public void destroy() throws Exception{
	if(MIDletBridge.getMIDletAccess() != null) MIDletBridge.getMIDletAccess().destroyApp(true);
    }

    static DisplayAccess display(){
	return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Field field(Class type, String name) throws Exception{
	Field field = type.getDeclaredField(name);
	field.setAccessible(true);
	return field;
    }

    Object get(String className, String name) throws Exception{
	// Only statics are read, so the field is read with a null target.
	return field(Class.forName(className, true, loader), name).get(null);
    }

    int number(String name) throws Exception{
	return ((Number) get("GameCanvas", name)).intValue();
    }

    // waits up to 20 s for the static to print as value
    void waitFor(String className, String name, Object value) throws Exception{
	// Comparing printed forms lets an Integer match a byte or short static, and a Boolean match a
	// boolean.
	long end = System.currentTimeMillis() + 20000;
	while(!String.valueOf(get(className, name)).equals(String.valueOf(value)) && System.currentTimeMillis() < end) Thread.sleep(10);
	// After the timeout, this fails and reports the last value seen.
	assertEquals(name, String.valueOf(value), String.valueOf(get(className, name)));
    }

    void waitFor(String name, int value) throws Exception{
	waitFor("GameCanvas", name, Integer.valueOf(value));
    }

    void press(int keyCode) throws Exception{
	display().keyPressed(keyCode);
	display().keyReleased(keyCode);
	// The pause lets the loop's next update use up the press; keyReleased clears only heldSlot, so
	// the press survives the release.
	Thread.sleep(150);
    }

    // moves the menu cursor down to item and chooses it
    void choose(int item) throws Exception{
	// At most six presses are needed, because the menu of six items wraps.
	for(int i = 0 ; i < 6 && number("menuIndex") != item ; i++) press(down);
	waitFor("menuIndex", item);
	press(select);
    }
}
