import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The start class the phone runs. It creates the game canvas once, makes it current and starts
 * its frame loop, which then queues itself on the display.
 */
public class PokerMidlet extends MIDlet
{
    public static Display display;
    private PokerCanvas canvas;

    protected void startApp()
    {
        display = Display.getDisplay(this);
        if (canvas == null)
        {
            canvas = new PokerCanvas(this);
            display.setCurrent(canvas);
            canvas.scheduleRedraw();
        }
        else
        {
            display.setCurrent(canvas);
        }
    }

    /**
     * A paused game is not on the screen: it is hidden (its tune stopped, the table paused) until
     * startApp makes it current again.
     */
    protected void pauseApp()
    {
        canvas.stop();
        display.setCurrent(new Form(""));
    }

    /**
     * The phone ending the game keeps the settings and saved-game flags, as quitting does.
     */
    protected void destroyApp(boolean unconditional)
    {
        if (canvas != null)
        {
            canvas.saveSettings();
        }
    }

    /**
     * Called by PokerCanvas.quit, which has saved the settings already.
     */
    public void shutdown()
    {
        notifyDestroyed();
    }
}
