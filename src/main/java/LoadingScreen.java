/*
 * Draws loading progress as a bar that the loaders advance step by step.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Progress of Resources.loadImages (4 steps) and Resources.loadMusic (10 steps), drawn as a bar.
 */
final class LoadingScreen{

    public static final int totalSteps = 14;

    public int progress;

    private final GameCanvas canvas;

    public LoadingScreen(GameCanvas canvas){
	this.canvas = canvas;
    }

    /**
     * serviceRepaints makes the bar draw now, while the loading update is still running on the
     * loop thread.
     */
    public final void advance(int steps){
	progress += steps;
	canvas.repaint();
	canvas.serviceRepaints();
    }

    public final void paint(Graphics g, int width, int height){
	final int barWidth = width - 40;

	g.setColor(0xFFFFFF);
	g.drawString(Resources.getString((short) 8), width / 2, height / 2 - 4, Graphics.HCENTER | Graphics.BOTTOM);
	g.drawRect(20, height / 2, barWidth, 8);
	// The fill is proportional: with barWidth 200 and progress 7 of 14 it fills 100 pixels.
	g.fillRect(20, height / 2, barWidth * progress / totalSteps, 8);
    }
}
