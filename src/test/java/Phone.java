import java.io.File;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDletStateChangeException;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/**
 * Starts the game as the phone does, in MicroEmulator's headless mode (record stores in files
 * under user.home, so they outlive a restart), and plays it through the canvas's key events, which
 * it queues on the display's event thread between frames like the phone's keypad.
 */
public class Phone
{
    // key codes of MicroEmulator's default device
    static final int UP = -1; // the game's left soft key (back)
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4; // the game's right soft key (confirm, pause)
    static final int FIRE = -5;
    static final int STAR = '*';
    static final int HASH = '#';

    /**
     * Ends a running game and starts it again; fresh also wipes the phone's record stores.
     */
    static PokerCanvas start(boolean fresh) throws Exception
    {
        if (PokerCanvas.midlet != null)
        {
            final PokerMidlet old = PokerCanvas.midlet;
            PokerMidlet.display.callSerially(new Runnable()
            {
                public void run()
                {
                    old.shutdown();
                }
            });
            Thread.sleep(300);
        }
        if (fresh)
        {
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        PokerCanvas.instance = null;
        PokerCanvas.midlet = null;
        // the shared timer outlives a game in this JVM; loading waits for it
        PokerCanvas.setTimer(-1);
        Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "--propertiesjad",
                System.getProperty("phone.jad", "target/poker.jad"), "PokerMidlet"});
        waitFor("the language menu", new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                return PokerCanvas.instance != null && onScreen(24)
                        && !PokerCanvas.instance.suppressInput;
            }
        }, 20000);
        return PokerCanvas.instance;
    }

    static boolean onScreen(int screen)
    {
        return PokerCanvas.instance.drawScreen && PokerCanvas.currentScreen == screen;
    }

    static void screen(final int screen)
    {
        waitFor("screen " + screen, new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                return onScreen(screen);
            }
        }, 20000);
        // setScreen builds the screen's popup after it switches
        pause(100);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    /**
     * A press held for a few frames, then released.
     */
    static void key(final int code)
    {
        final PokerCanvas canvas = PokerCanvas.instance;
        PokerMidlet.display.callSerially(new Runnable()
        {
            public void run()
            {
                canvas.keyPressed(code);
            }
        });
        pause(160);
        PokerMidlet.display.callSerially(new Runnable()
        {
            public void run()
            {
                canvas.keyReleased(code);
            }
        });
        pause(60);
    }

    static void keys(int code, int times)
    {
        for (int i = 0; i != times; i++)
        {
            key(code);
        }
    }

    /**
     * Moves the current menu's cursor to the item and confirms it with the centre key.
     */
    static void choose(int item)
    {
        TextMenu menu = PokerCanvas.menus[PokerCanvas.currentScreen];
        while (menu.cursor != item)
        {
            key(DOWN);
        }
        key(FIRE);
    }

    /**
     * From the language menu: the language, then the main menu.
     */
    static void language(int index)
    {
        choose(index);
        screen(0);
    }

    /**
     * From the main menu: play, a normal game, the name screen confirmed, then the opponent grid.
     */
    static void opponentGrid()
    {
        choose(0);
        screen(20);
        choose(0);
        screen(6);
        key(FIRE);
        screen(7);
    }

    /**
     * The phone's window minimized and restored, as MicroEmulator passes it on: the MIDlet paused,
     * then started again.
     */
    static void hideAndShow()
    {
        MIDletAccess access = MIDletBridge.getMIDletAccess(PokerCanvas.midlet);
        access.pauseApp();
        pause(300);
        try
        {
            access.startApp();
        }
        catch (MIDletStateChangeException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * What the phone's screen shows, pixel by pixel.
     */
    static int[] pixels()
    {
        MutableImage screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] rgb = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        return rgb;
    }

    static void pause(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static void delete(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
        {
            for (int i = 0; i != children.length; i++)
            {
                delete(children[i]);
            }
        }
        file.delete();
    }
}
