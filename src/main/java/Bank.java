import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A pile of chips: a seat's stack, the pot or a split pile. normalize splits the amount into the
 * four chip values of the current mode, and draw shows one stack per value, highest first.
 */
public class Bank
{
    public static int chipWidth; // chip image size
    public static int chipHeight;
    public static int unitHeight = 3; // height step of one chip in a stack
    public static int[] amounts = {50, 100, 200, 300, 500}; // stakes of a normal game
    public static int[] payouts = {1, 5, 25, 100}; // chip values of a normal game
    public static int[][] rates = { // chip values of each tournament round
            {5, 25, 100, 500},
            {10, 50, 200, 1000},
            {25, 100, 500, 2000},
            {50, 250, 1000, 5000},
            {100, 500, 2500, 10000}};

    public int chips;
    public int[] counts = new int[4]; // chips of each value, as normalize split them

    public void setChips(int chips)
    {
        this.chips = chips;
        normalize();
    }

    private static int[] values()
    {
        return PokerCanvas.gameMode == 1 ? payouts : rates[PokerCanvas.round];
    }

    /**
     * Greedy split, highest value first; what is below the lowest value stays uncounted.
     */
    public void normalize()
    {
        int[] values = values();
        int rest = chips;
        for (int i = values.length; --i >= 0;)
        {
            counts[i] = rest / values[i];
            rest -= counts[i] * values[i];
        }
    }

    /**
     * A stack holds at most four chips, so a value with more takes further stacks. Full piles put
     * the stacks side by side; others overlap them by half a chip to fit beside a portrait.
     */
    public int measure(boolean full)
    {
        int stacks = 0;
        for (int i = 0; i != counts.length; i++)
        {
            stacks += (counts[i] + 3) >> 2;
        }
        if (stacks == 0)
        {
            return 0;
        }
        return (stacks - 1) * step(full) + chipWidth;
    }

    private static int step(boolean full)
    {
        return full ? chipWidth + 1 : (chipWidth >> 1) + 1;
    }

    /**
     * x is the pile's left edge when fromLeft is set, else its right edge; y is its bottom.
     */
    public void draw(Graphics g, boolean fromLeft, int x, int y, boolean full)
    {
        if (!fromLeft)
        {
            x -= measure(full);
        }
        Image[] images = PokerCanvas.chipImages[PokerCanvas.gameMode];
        for (int i = counts.length; --i >= 0;)
        {
            for (int left = counts[i]; left > 0; left -= 4)
            {
                int chipY = y - chipHeight;
                for (int n = Math.min(left, 4); --n >= 0;)
                {
                    g.drawImage(images[i], x, chipY, Graphics.TOP | Graphics.LEFT);
                    chipY -= unitHeight;
                }
                x += step(full);
            }
        }
    }

    public void save(DataOutputStream dos) throws IOException
    {
        dos.writeInt(chips);
    }

    public void load(DataInputStream dis) throws IOException
    {
        setChips(dis.readInt());
    }
}
