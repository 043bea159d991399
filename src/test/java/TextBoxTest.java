import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/**
 * The rules TextBox keeps, through the game's fonts: pages, height and escape entries.
 */
public class TextBoxTest
{
    @Test
    public void escapesAreNotPrintedAndPagesAndHeightFollowThePrintedLines() throws Exception
    {
        Phone.start(true);
        Phone.language(0);
        BitmapFont font = PokerCanvas.bigFont;
        String text = "\\rAB\\nCD\\N \\NEF";
        int fourLines = 4 * (font.charHeight + TextBox.rowGap) - TextBox.rowGap;
        TextBox box = new TextBox(text, null, 100, fourLines, font);
        assertArrayEquals(new String[]{"AB", "CD", " ", "EF"}, Arrays.copyOf(box.lines, 4));
        assertEquals(fourLines, box.height);
        assertEquals(0, box.pages);
        assertEquals(1, new TextBox(text, null, 100, fourLines - 1, font).pages);
    }

    @Test
    public void aLongDescriptionScrollsAfterThreeSecondsAndStopsAtItsEnd() throws Exception
    {
        PokerCanvas game = Phone.start(true);
        Phone.language(0);
        Phone.opponentGrid();
        Phone.key('8');
        Phone.keys('6', 2);
        long moved = System.currentTimeMillis();
        // picked, so no taunt after 10 s: its 500 s timer is static and would hold up the next start
        Phone.key(Phone.FIRE);
        assertEquals("the shortest description", 6, PokerCanvas.cursorIndex);
        int end = CardTable.infoHeight - game.infoBox.height;
        assertTrue("taller than the panel", end < 0);
        Phone.waitFor("the scroll", () -> infoScroll(game) != 0, 5000);
        assertTrue(System.currentTimeMillis() - moved > 2500);
        // down to the end, a pause there, then back to the top
        int lowest = 0;
        int ticks;
        do
        {
            assertTrue("back to the top", System.currentTimeMillis() - moved < 20000);
            Phone.pause(10);
            ticks = infoScroll(game);
            lowest = Math.min(lowest, ticks);
        }
        while (ticks != 0 || lowest > end);
        assertEquals(end, lowest);
    }

    /**
     * The info panel's scroll offset, private to the game.
     */
    private static int infoScroll(PokerCanvas game)
    {
        try
        {
            Field field = PokerCanvas.class.getDeclaredField("infoScroll");
            field.setAccessible(true);
            return field.getInt(game);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }
}
