import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A wrapped text shown a page at a time: the popups and the opponent info panel. Lines come from
 * BitmapFont.wrap; its escape entries (backslash-N, backslash-r) only end lines and are never
 * printed, and a " " entry is a blank line.
 */
public class TextBox
{
    public static int rowGap = 2;

    public int pages; // pages beyond the first
    public int page;
    public int height; // pixel height of the whole wrapped text

    String[] lines; // the printable lines
    private int lineCount;
    private int linesPerPage;
    private BitmapFont font;

    /**
     * The image is not drawn; every caller passes null.
     */
    public TextBox(String text, Image image, int width, int boxHeight, BitmapFont font)
    {
        this.font = font;
        String[] entries = font.wrap(text, width);
        lines = new String[entries.length];
        for (int i = 0; i != entries.length; i++)
        {
            if (!entries[i].startsWith("\\"))
            {
                lines[lineCount++] = entries[i];
            }
        }
        int pitch = font.charHeight + rowGap;
        linesPerPage = (boxHeight + rowGap) / pitch;
        if (linesPerPage < 1)
        {
            linesPerPage = 1;
        }
        pages = lineCount == 0 ? 0 : (lineCount - 1) / linesPerPage;
        height = lineCount * pitch - rowGap;
    }

    /**
     * 2 turns to the next page and 1 to the previous one, within 0..pages.
     */
    public void scrollBy(int direction)
    {
        if (direction == 2 && page < pages)
        {
            page++;
        }
        else if (direction == 1 && page > 0)
        {
            page--;
        }
    }

    public void draw(Graphics g, int x, int y)
    {
        int end = Math.min(lineCount, (page + 1) * linesPerPage);
        for (int i = page * linesPerPage; i < end; i++)
        {
            font.drawString(g, lines[i], x, y, Graphics.TOP | Graphics.LEFT);
            y += font.charHeight + rowGap;
        }
    }
}
