/**
 * Static store for what a level holds: its objects with their counts, its maps and the key tables
 * that loadConfig fills from conf.dat.
 */
final class World{

    public static Object[] enemies;
    public static Object[] bullets;
    public static Object[] items;
    public static Object[] effects;

    public static int enemyCount;
    public static int bulletCount;
    public static int itemCount;
    public static int effectCount;

    // tile numbers by row and column; 0 is empty
    public static byte[][] tileMap;
    public static byte[][] objectMap;

    // A key's slot is the index at which one of the tables holds (char) keyCode.
    public static char[] keyChars = new char[14];
    public static char[] altKeyChars = new char[14];
    public static char[] extraKeyChars = new char[7];

    /**
     * Returns the slot of keyCode, or 0 when no table holds it.
     */
    public final static int keySlot(int keyCode){
	// The cast keeps the low 16 bits, so a negative game key code such as -2 is matched as the
	// char 0xFFFE.
	final char keyChar = (char) keyCode;

	// Slots start at 1, so 0 can only mean no match, and the lowest slot found in any table wins.
	for(int i = 1 ; i < keyChars.length ; i++){
	    if(keyChars[i] == keyChar || altKeyChars[i] == keyChar) return i;
	    // extraKeyChars is checked only for slots 1 to 6.
	    if(i < extraKeyChars.length && extraKeyChars[i] == keyChar) return i;
	}
	return 0;
    }
}
