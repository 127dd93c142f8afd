/*
 * MIDlet entry point that keeps one shared Display and one GameState screen in static fields. The
 * first startApp creates the screen, shows it and runs it on a new thread, and later starts only
 * show it again. destroyApp first asks the platform to open any pending Platform.exitUrl, then
 * drops the screen before notifying destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftMBRC extends MIDlet {
    
    public static GameState gameScreen = null;
    public static Display display = null;
    
    
    public GloftMBRC()
    {
        System.gc();
        GloftMBRC.instance = this;
    }
    
    public void startApp() {
        
        if (display == null) {
            display = Display.getDisplay(this);
        }
        // Building the screen only while it is null means a resume after pauseApp does not start a
        // second game thread.
        if (gameScreen == null) {
            gameScreen = new GameState();
            display.setCurrent(gameScreen);
            Thread t = new Thread(gameScreen);
            t.start();
            
        } else {
            display.setCurrent(gameScreen);
        }
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean appUncounditional) {
        
        // Open the pending link, if any, before shutting down
        try {
            if (Platform.exitUrl != null) {
                platformRequest(Platform.exitUrl);
            }
        } catch (Exception e) {
        }
        
        // The URL is cleared even when platformRequest threw, so it is never requested again.
        Platform.exitUrl = null;
        
        if (gameScreen != null) {
            gameScreen = null;
        }
        
        notifyDestroyed();
    }
    
    
    public static GloftMBRC instance;
}
