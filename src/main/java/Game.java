import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet{

    public static Display display;
    public static Game instance;
    public static GameCanvas canvas;
    
    public Game(){
        instance = this;
        Game.display = Display.getDisplay(this);

        // Strings, config and settings load before the canvas is built. Any exception from them is
        // swallowed, and the canvas is built all the same.
        try{
            Resources.loadStrings();
            Resources.loadConfig();
            Resources.loadSettings();
        }catch(Exception ex){}

        Game.canvas = new GameCanvas();
    }

    public final void startApp(){
        try{
            Game.display.setCurrent(Game.canvas);
        }catch(Exception ex){
            // If the first setCurrent throws, strings are reloaded and the canvas is set to
            // restartState with a zeroed tick count before one more try.
            try{
                Resources.loadStrings();
                GameCanvas.state = GameCanvas.restartState;
                GameCanvas.stateTicks = 0;
                Game.display.setCurrent(Game.canvas);
            }catch(Exception ex2){}
        }
    }

    public final void pauseApp(){
	Game.canvas.hideNotify();
    }

    public final void destroyApp(boolean unconditional){
        GameCanvas.running = false;
        Resources.stopMusic();
        try{Thread.sleep(200);}catch(Exception ex){}
	System.gc();
    }

    public final void quit(){
        try{
            // Settings are saved first. If saving throws, the game still exits.
            Resources.saveSettings();
        }catch(Exception ex){}
        destroyApp(false);
        notifyDestroyed();
    }
    
}
