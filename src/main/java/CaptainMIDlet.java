/*
 * Builds the shared Resources and the MainCanvas once, shows the canvas each time the platform
 * starts the app, and on destroy drops game references and unloads images; quitApp runs destroyApp
 * before notifying the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CaptainMIDlet extends MIDlet {

    public MainCanvas canvas;
    public Resources resources;
    public static CaptainMIDlet instance;

    public CaptainMIDlet() {
	// The static reference lets quitApp reach this instance.
	instance = this;
	
	// Init resources
	resources = new Resources();
	resources.loadCommonImages();

	// Main canvas
	canvas = new MainCanvas();
    }

    public void startApp() {
	Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
	// Clean up manually
	canvas.game.blocks = null;
	canvas.game.player = null;
	canvas.game.tileMap = null;
	
	Resources.unloadImages(true);
	resources = null;
    }
    
    // Quit
    public static void quitApp() {
	instance.destroyApp(true);
	instance.notifyDestroyed();
	instance = null;
    }
}
