import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A card: suit and rank are bytes. suit picks the row of rank marks and indexes smallSuitImages
 * and suitImages; rank indexes rankImages and labels and, from 9 up, faceCardImages at rank - 9.
 */
public class MenuItem
{
    public byte suit;
    public byte rank;
    public boolean faceUp;
    public static int cardWidth;
    public static int cardHeight;
    private static String []labels = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
    /**
     * Both ints are truncated to byte.
     */
    public MenuItem(int suit, int rank, boolean faceUp)
    {
        this.suit = (byte) suit;
        this.rank = (byte) rank;
        this.faceUp = faceUp;
    }

    public MenuItem(int suit, int rank)
    {
        this.suit = (byte) suit;
        this.rank = (byte) rank;
        faceUp = false;
    }

    /**
     * -1 in both fields marks an empty card.
     */
    public MenuItem()
    {
        suit = -1;
        rank = -1;
        faceUp = false;
    }

    public void draw(Graphics g, int offsetX, int offsetY, boolean faceUp)
    {
        drawItem(g, offsetX, offsetY, faceUp, false);
    }

    /**
     * The faceUp parameter hides the field. If either one is true the card face is drawn;
     * otherwise only the card back is drawn.
     */
    public void drawItem(Graphics g, int offsetX, int offsetY,
            boolean faceUp, boolean rankAlignedRight)
    {
        if ((!faceUp) && (!this.faceUp))
        {
            g.drawImage(PokerCanvas.cardBackImage, offsetX, offsetY,
                    Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            g.drawImage(PokerCanvas.cardFaceImage, offsetX, offsetY,
                    Graphics.LEFT | Graphics.TOP);
            // Suits 0 and 1 use the first row of rank marks, all others the second.
            int index = (suit < 2) ? 0 : 1;
            int shiftX = 2;
            int shiftY = 1;
            if (PokerCanvas.rankImages != null)
            {
                if (rank == 8)
                {
                    shiftX = 2;
                    shiftY = 1;
                }
                // With rankAlignedRight, the rank mark is right-aligned 11 px further along instead
                // of left-aligned.
                if (rankAlignedRight)
                {
                    g
                            .drawImage(PokerCanvas.rankImages[index][rank],
                                    shiftX + offsetX + 11, shiftY + offsetY,
                                    Graphics.RIGHT | Graphics.TOP);
                }
                else
                {
                    g.drawImage(PokerCanvas.rankImages[index][rank], shiftX
                            + offsetX, shiftY + offsetY, Graphics.LEFT
                            | Graphics.TOP);
                }
                // Ranks 9 and up, except 12, get a face-card picture and a small suit mark, so
                // faceCardImages needs an entry at rank - 9 for each.
                if (rank >= 9 && rank != 12)
                {
                    g.drawImage(PokerCanvas.faceCardImages[rank
                            - 9], offsetX + 2, offsetY + 1,
                            Graphics.LEFT | Graphics.TOP);
                    g.drawImage(PokerCanvas.smallSuitImages[suit], offsetX
                            + 6, offsetY + 11, Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    int x = offsetX + 8;
                    int y = offsetY + 13;
                    // The suit 0 mark sits one pixel lower.
                    if (suit == 0)
                    {
                        y++;
                    }
                    g
                            .drawImage(PokerCanvas.suitImages[suit], x,
                                    y, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
            else
            {
                if (rank >= 9 && rank != 12)
                {
                    g.drawImage(PokerCanvas.faceCardImages[rank
                            - 9], offsetX + 2, offsetY + 1,
                            Graphics.LEFT | Graphics.TOP);
                    g.drawImage(PokerCanvas.smallSuitImages[suit], offsetX
                            + 6, offsetY + 11, Graphics.LEFT | Graphics.TOP);

                    int h = 8;

                    int w = 0;
                    if (rank == 10)
                    {
                        w = 6;
                    }
                    else if (rank == 11)
                    {
                        w = 6;
                    }
                    else if (rank == 9)
                    {
                        w = 6;
                    }

                    // White box behind the label. Only ranks 9 to 11 give it a width; others draw
                    // it 0 wide.
                    g.setColor(0x00FFFFFF);
                    g.fillRect(offsetX + 2, offsetY + 1, w, h);

                    // Red text for suits 0 and 1, black otherwise.
                    if (suit == 0 || suit == 1)
                    {
                        g.setColor(0x00FF0000);
                    }
                    else
                    {
                        g.setColor(0);
                    }

                    g.drawString(labels[rank], offsetX + 2, offsetY + 2,
                            Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    int x = offsetX + 2;
                    int y = offsetY + 1;

                    if (suit == 0 || suit == 1)
                    {
                        g.setColor(0x00FF0000);
                    }
                    else
                    {
                        g.setColor(0);
                    }
                    if (rankAlignedRight)
                    {
                        g.drawString(labels[rank], x + 11, y, Graphics.RIGHT
                                | Graphics.TOP);
                    }
                    else
                    {
                        g.drawString(labels[rank], x, y, Graphics.LEFT
                                | Graphics.TOP);
                    }

                    x = offsetX + 8;
                    y = offsetY + 13;
                    if (suit == 0)
                    {
                        y++;
                    }
                    g
                            .drawImage(PokerCanvas.suitImages[suit], x,
                                    y, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Writes suit then rank, one byte each, and load reads them in the same order. Write errors
     * are swallowed.
     */
    public void save(DataOutputStream dos)
    {
        try
        {
            dos.writeByte(suit);
            dos.writeByte(rank);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Marks the card face up even when the read fails; a field read before a failure keeps its
     * new value.
     */
    public void load(DataInputStream dis)
    {
        faceUp = true;
        try
        {
            suit = dis.readByte();
            rank = dis.readByte();
        }
        catch (Exception e)
        {
        }
    }
}
