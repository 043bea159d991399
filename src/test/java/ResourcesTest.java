/*
 * Starts a fresh game so its static fonts and tables exist, then checks the text resources against
 * those fonts. The language list has 5 entries, and each language has 116 white and 91 yellow text
 * entries. Every char that gets printed must have a glyph in both the small and the big font. A
 * second test reads each music resource byte by byte and checks that its size fits the length the
 * game reads it with.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The text tables of every language and the fonts that print them.
 */
public class ResourcesTest
{
    private static final String[] LANGUAGES = {"english", "french", "italian", "german", "spanish"};

    @Test
    public void everyLanguageHasItsTablesAndEveryCharHasAGlyph() throws Exception
    {
        // The fonts checked below are static fields of the game, so a start comes first.
        Phone.start(true);
        assertEquals(5, PokerCanvas.readTextFile("/languages.dat").length);
        for (int i = 0; i != LANGUAGES.length; i++)
        {
            String[] white = PokerCanvas.readTextFile("/" + LANGUAGES[i] + "/text_white.dat");
            String[] yellow = PokerCanvas.readTextFile("/" + LANGUAGES[i] + "/text_yellow.dat");
            assertEquals(116, white.length);
            assertEquals(91, yellow.length);
            covered(white);
            covered(yellow);
        }
        covered(PokerCanvas.readTextFile("/languages.dat"));
        assertTrue(PokerCanvas.smallFont.charWidth('[') > 0 && PokerCanvas.smallFont.charWidth(']') > 0);
        // the suit marks of flush and straight flush descriptions
        for (int suit = 0; suit != 4; suit++)
        {
            // Each suit has a mark at two places in the big font: suit 2, for example, is checked
            // at chars 93 and 189.
            assertTrue(PokerCanvas.bigFont.charWidth((char) (91 + suit)) > 0);
            assertTrue(PokerCanvas.bigFont.charWidth((char) (187 + suit)) > 0);
        }
    }

    @Test
    public void everyTuneFitsTheLengthThePlayerReads() throws Exception
    {
        for (int i = 0; i != PokerCanvas.musicFiles.length; i++)
        {
            java.io.InputStream in = PokerCanvas.class.getResourceAsStream(PokerCanvas.musicFiles[i]);
            int length = 0;
            while (in.read() != -1)
            {
                length++;
            }
            // The tune's path is the failure message; an empty resource or one longer than its
            // musicLengths entry fails.
            assertTrue(PokerCanvas.musicFiles[i], length > 0 && length <= PokerCanvas.musicLengths[i]);
        }
    }

    private static void covered(String[] texts)
    {
        for (int t = 0; t != texts.length; t++)
        {
            // what BitmapFont.wrap leaves of a text; escape entries are never printed
            String text = texts[t].replace("\\N", "");
            for (int c = 0; c != text.length(); c++)
            {
                char ch = text.charAt(c);
                // A space passes without a glyph; any other char needs a positive width in each
                // font.
                assertTrue("small font lacks " + ch, ch == ' ' || PokerCanvas.smallFont.charWidth(ch) > 0);
                assertTrue("big font lacks " + ch, ch == ' ' || PokerCanvas.bigFont.charWidth(ch) > 0);
            }
        }
    }
}
