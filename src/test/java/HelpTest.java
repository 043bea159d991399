/*
 * Walks the help menu on a fresh phone in English: the rules popup pages through its TextBox, two
 * more items step PokerCanvas.cursorY, and the tutorial plays to its end. Each paging check
 * presses once past both ends to show the position holds at the limit. The tutorial test seeds
 * both random sources so its one hand takes the same path, and compares each popup with a TextBox
 * built from the expected text.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/**
 * Help from the main menu: rules, hand rankings, chip values and the tutorial.
 */
public class HelpTest
{
    @Test
    public void rulesRankingsAndChipValuesPageWithinTheirEnds() throws Exception
    {
        PokerCanvas game = Phone.start(true);
        Phone.language(0);
        Phone.choose(2);
        Phone.screen(2);
        Phone.choose(0);
        Phone.screen(11);
        Phone.waitFor("the rules", () -> game.popup != null, 1000);
        TextBox rules = game.popup;
        assertTrue(rules.pages > 0);
        // i reaches pages + 1, one press beyond the last page, where page must stay at pages.
        for (int i = 1; i <= rules.pages + 1; i++)
        {
            Phone.key('8');
            assertEquals(Math.min(i, rules.pages), rules.page);
        }
        for (int i = rules.pages - 1; i >= -1; i--)
        {
            Phone.key('2');
            assertEquals(Math.max(i, 0), rules.page);
        }
        Phone.key(Phone.UP);
        Phone.screen(2);
        // Item 2 shows screen 9 with cursorY 0 to 9; item 3 shows screen 15 with 0 to 5.
        browse(2, 9, 9);
        browse(3, 15, 5);
    }

    /**
     * Opens a help item whose cursorY picks what it shows, steps past both ends and goes back.
     */
    private static void browse(int item, int screen, int last)
    {
        Phone.choose(item);
        Phone.screen(screen);
        assertEquals(0, PokerCanvas.cursorY);
        for (int i = 1; i <= last + 1; i++)
        {
            Phone.key('8');
            assertEquals(Math.min(i, last), PokerCanvas.cursorY);
        }
        for (int i = last - 1; i >= -1; i--)
        {
            Phone.key('2');
            assertEquals(Math.max(i, 0), PokerCanvas.cursorY);
        }
        Phone.key(Phone.UP);
        Phone.screen(2);
    }

    @Test
    public void theTutorialPlaysItsHandThroughSixPopupsAndEndsOnTheHelpMenu() throws Exception
    {
        PokerCanvas game = Phone.start(true);
        Phone.language(0);
        Phone.choose(2);
        Phone.screen(2);
        // Seeded before choose(1) builds the tutorial's table and deck.
        PokerCanvas.random = new Random(1);
        Deck.random = new Random(1);
        Phone.choose(1);
        assertEquals(5, game.state);
        List<Integer> texts = new ArrayList<Integer>();
        // A limit on the whole tutorial, checked on each poll.
        long end = System.currentTimeMillis() + 150000;
        while (!Phone.onScreen(2))
        {
            assertTrue("the tutorial ends", System.currentTimeMillis() < end);
            if (Phone.onScreen(13))
            {
                // The popup shown is text 82 plus cursorY.
                int text = 82 + PokerCanvas.cursorY;
                Phone.waitFor("the popup", () -> game.popup != null, 1000);
                // Built with the board's width and height and the big font, so the lines match
                // only if the popup shows that text.
                assertArrayEquals(new TextBox(PokerCanvas.textsWhite[text], null, game.boardWidth, game.boardHeight,
                        PokerCanvas.bigFont).lines, game.popup.lines);
                texts.add(text);
                Phone.key(Phone.FIRE);
                assertFalse("back at the table", game.drawScreen);
            }
            else if (!game.drawScreen && CardTable.state == 0 && CardTable.subStep == 0 && game.game.activeSeat == 0)
            {
                // the player's turn: the action menu's default row (check or call)
                Phone.key(Phone.FIRE);
            }
            // A short pause between polls lets each key take effect before the next check.
            Phone.pause(20);
        }
        // Six popups, texts 82 to 87, in order and each once.
        assertEquals(Arrays.asList(82, 83, 84, 85, 86, 87), texts);
    }
}
