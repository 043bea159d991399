import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Storage full: a record that cannot be written opens screen 17, once.
 */
public class StorageTest
{
    @Test
    public void aFailedSaveOpensTheStorageScreenOnce() throws Exception
    {
        PokerCanvas game = Phone.start(true);
        Phone.language(0);
        // The phone keeps its record stores as files in this folder; a plain file in its place
        // makes every write fail.
        File stores = new File(System.getProperty("user.home"), ".microemulator");
        assertTrue("no store written yet", stores.createNewFile());
        try
        {
            startGame(true);
            Phone.screen(17);
            Phone.waitFor("the message", () -> game.popup != null, 1000);
            assertArrayEquals(new TextBox(PokerCanvas.textsWhite[80], null, game.boardWidth, game.boardHeight,
                    PokerCanvas.bigFont).lines, game.popup.lines);
            Phone.key(Phone.FIRE);
            Phone.screen(0);
            startGame(false);
            Phone.pause(500);
            assertFalse("screen 17 again", game.drawScreen);
            assertEquals("at the table", 2, game.state);
        }
        finally
        {
            stores.delete();
        }
    }

    /**
     * From the main menu, a normal game against the first opponent (the pick stays for the next
     * game); seating saves the game.
     */
    private static void startGame(boolean pick)
    {
        Phone.opponentGrid();
        if (pick)
        {
            Phone.key(Phone.FIRE);
        }
        Phone.key(Phone.RIGHT);
    }
}
