/**
 * The thread GameCanvas starts: each frame updates and repaints the canvas and plays a pending
 * track, then sleeps the rest of frameTime. It ends when GameCanvas.running is false.
 */
final class GameLoop implements Runnable{

    // milliseconds a frame, set by Resources.loadConfig
    public static int frameTime;

    private final GameCanvas canvas;

    public GameLoop(GameCanvas canvas){
	this.canvas = canvas;
    }

    public final void run(){
	while(GameCanvas.running){
	    final long frameStart = System.currentTimeMillis();

	    try{
		// An exception in one frame is printed, and the loop goes on to the next frame.
		canvas.update();
		canvas.repaint();

		// -1 means no request; a requested track is played after the frame's update and is then
		// cleared.
		if(Resources.musicRequest != -1){
		    Resources.playTrack(Resources.musicRequest);
		    Resources.musicRequest = -1;
		}
	    }catch(Exception ex){ ex.printStackTrace(); }

	    // With frameTime 50 and 30 ms spent, the loop sleeps 20 ms; a frame that overruns does not
	    // sleep at all.
	    final long rest = frameTime - (System.currentTimeMillis() - frameStart);
	    try{ if(rest > 0) Thread.sleep(rest); }catch(Exception ex){}
	}
    }
}
