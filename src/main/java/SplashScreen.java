/*
 * Shows a logo centred on black while its own thread counts elapsed time, then hands over to
 * Midlet.startGame. Time counts only while the canvas is shown. Once elapsed exceeds maxTime, the
 * loop ends and launchGame runs, with any exception it throws ignored.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashScreen extends Canvas implements Runnable {
	public int frameDelay = 50;
	public long maxTime = 2000L;
	public long elapsed = 0L;
	public static MIDlet midlet;
	private Image logo;

	public SplashScreen(MIDlet startMidlet) {
		midlet = startMidlet;
		loadLogo();
		setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}

	public static Displayable getCurrentDisplayable() {
		// Returns the current displayable unless there is none or it is a splash screen.
		return Display.getDisplay(midlet).getCurrent() == null ? null
				: Display.getDisplay(midlet).getCurrent() instanceof SplashScreen ? null
						: Display.getDisplay(midlet).getCurrent();
	}

	public void startThread() {
		new Thread(this).start();
	}

	public void run() {
		while (this.elapsed <= this.maxTime) {
			if (isShown()) {
				long start = System.currentTimeMillis();
				update();
				repaint();
				serviceRepaints();
				int spent = (int) (System.currentTimeMillis() - start);
				if (spent < frameDelay) {
					try {
						Thread.sleep(frameDelay - spent);
					} catch (Exception e) {
					}
					// Only slept time is counted: a frame that takes 10 ms adds 40 of the 50, and
					// a slow frame adds frameDelay.
					this.elapsed += (frameDelay - spent);
				} else {
					this.elapsed += frameDelay;
				}
			} else {
				try {
					Thread.sleep(frameDelay);
				} catch (Exception e) {
				}
			}
		}
		finishLoop();
		try {
			launchGame();
		} catch (Exception e) {
		}
	}

	private void finishLoop() {
	}

	public void loadLogo() {
		try {
			logo = Image.createImage("/minisoyo.png");
		} catch (Exception e) {
		}
	}

	public void update() {
	}

	/**
	 * midlet must be a Midlet instance for these casts to succeed.
	 */
	public void launchGame() throws Exception {
		((Midlet) SplashScreen.midlet).onSplashFinished();
		((Midlet) SplashScreen.midlet).startGame();
	}

	protected void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setColor(0xFFFFFF);
		if (logo != null) {
			graphics.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
