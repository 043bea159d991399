/*
 * Runs start-up through Phone as the phone would. A fresh start loads every resource, and picking
 * a language replaces the text tables. Options are stored, survive a quit and come back on a start
 * that keeps the record stores. The about screen shows the version from the jad.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Start, language, options, about and quit, as the phone runs them.
 */
public class StartTest
{
    @Test
    public void startLoadsEveryResourceAndShowsTheLanguageMenu() throws Exception
    {
        PokerCanvas game = Phone.start(true);
        assertEquals(12, PokerCanvas.playerImages.length);
        assertNotNull(PokerCanvas.rankImages[1][12]);
        assertNotNull(PokerCanvas.sliderKnobImage);
        // Before a language is chosen, textsYellow holds 5 entries, as many as languages.dat,
        // against 91 once a language is chosen.
        assertEquals(5, PokerCanvas.textsYellow.length);
        assertEquals(116, PokerCanvas.textsWhite.length);
        assertNotNull(game.game);
    }

    @Test
    public void aLanguageShowsTheMainMenuInIt() throws Exception
    {
        Phone.start(true);
        // Item 3 loads the german tables, as the comparisons with the german files show.
        Phone.language(3);
        assertEquals(91, PokerCanvas.textsYellow.length);
        assertEquals(PokerCanvas.readTextFile("/german/text_yellow.dat")[0], PokerCanvas.textsYellow[0]);
        assertEquals(PokerCanvas.readTextFile("/german/text_white.dat")[2], PokerCanvas.textsWhite[2]);
    }

    @Test
    public void optionsAreKeptAcrossARestart() throws Exception
    {
        PokerCanvas game = Phone.start(true);
        Phone.language(0);
        Phone.choose(1);
        Phone.screen(1);
        assertTrue(game.musicOn);
        assertEquals(1, game.difficulty);
        // Each choice toggles its option: music goes from on to off and difficulty from 1 to 2.
        Phone.choose(0);
        Phone.choose(1);
        assertFalse(game.musicOn);
        assertEquals(2, game.difficulty);
        Phone.key(Phone.UP);
        Phone.screen(0);
        Phone.choose(4);
        Phone.pause(500);
        // If frameStart stays the same over 300 ms, no frame ran, so the quit took effect before
        // the restart.
        long frame = game.frameStart;
        Phone.pause(300);
        assertEquals("the MIDlet has ended", frame, game.frameStart);
        // Not fresh, so the record stores written before the quit are read again.
        game = Phone.start(false);
        assertFalse(game.musicOn);
        assertEquals(2, game.difficulty);
    }

    @Test
    public void aboutShowsTheVersionOfTheJad() throws Exception
    {
        PokerCanvas game = Phone.start(true);
        Phone.language(0);
        Phone.choose(3);
        Phone.screen(4);
        String[] lines = game.popup.lines;
        assertTrue(lines[2].endsWith(" 1.0.0"));
    }
}
