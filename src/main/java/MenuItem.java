import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * state and kind are bytes. state picks the chip row and indexes buttonImages and overlayImages;
 * kind indexes chipImages and labels and, from 9 up, icons at kind - 9.
 */
public class MenuItem
{
    public byte state;
    public byte kind;
    public boolean selected;
    public static int cardWidth;
    public static int cardHeight;
    private static String []labels = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
    /**
     * Both ints are truncated to byte.
     */
    public MenuItem(int state, int priceCode, boolean selected)
    {
        this.state = (byte) state;
        this.kind = (byte) priceCode;
        this.selected = selected;
    }

    public MenuItem(int state, int priceCode)
    {
        this.state = (byte) state;
        this.kind = (byte) priceCode;
        selected = false;
    }

    /**
     * -1 in both fields marks an empty item.
     */
    public MenuItem()
    {
        state = -1;
        kind = -1;
        selected = false;
    }

    public void draw(Graphics g, int offsetX, int offsetY, boolean extra)
    {
        drawItem(g, offsetX, offsetY, extra, false);
    }

    /**
     * The selected parameter hides the field. If either one is true the full item is drawn;
     * otherwise only the highlight bar is drawn.
     */
    public void drawItem(Graphics g, int offsetX, int offsetY,
            boolean selected, boolean hasSelector)
    {
        if ((!selected) && (!this.selected))
        {
            g.drawImage(PokerCanvas.cardBackImage, offsetX, offsetY,
                    Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            g.drawImage(PokerCanvas.cardFaceImage, offsetX, offsetY,
                    Graphics.LEFT | Graphics.TOP);
            // States 0 and 1 use the first chip row, all others the second.
            int index = (state < 2) ? 0 : 1;
            int shiftI = 2;
            int shiftB = 1;
            if (PokerCanvas.rankImages != null)
            {
                if (kind == 8)
                {
                    shiftI = 2;
                    shiftB = 1;
                }
                // With a selector, the chip is right-aligned 11 px further along instead of
                // left-aligned.
                if (hasSelector)
                {
                    g
                            .drawImage(PokerCanvas.rankImages[index][kind],
                                    shiftI + offsetX + 11, shiftB + offsetY,
                                    Graphics.RIGHT | Graphics.TOP);
                }
                else
                {
                    g.drawImage(PokerCanvas.rankImages[index][kind], shiftI
                            + offsetX, shiftB + offsetY, Graphics.LEFT
                            | Graphics.TOP);
                }
                // Kinds 9 and up, except 12, get an icon and a state button, so icons needs an
                // entry at kind - 9 for each.
                if (kind >= 9 && kind != 12)
                {
                    g.drawImage(PokerCanvas.faceCardImages[kind
                            - 9], offsetX + 2, offsetY + 1,
                            Graphics.LEFT | Graphics.TOP);
                    g.drawImage(PokerCanvas.smallSuitImages[state], offsetX
                            + 6, offsetY + 11, Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    int x = offsetX + 8;
                    int y = offsetY + 13;
                    // The state 0 overlay sits one pixel lower.
                    if (state == 0)
                    {
                        y++;
                    }
                    g
                            .drawImage(PokerCanvas.suitImages[state], x,
                                    y, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
            else
            {
                if (kind >= 9 && kind != 12)
                {
                    g.drawImage(PokerCanvas.faceCardImages[kind
                            - 9], offsetX + 2, offsetY + 1,
                            Graphics.LEFT | Graphics.TOP);
                    g.drawImage(PokerCanvas.smallSuitImages[state], offsetX
                            + 6, offsetY + 11, Graphics.LEFT | Graphics.TOP);

                    int h = 8;

                    int w = 0;
                    if (kind == 10)
                    {
                        w = 6;
                    }
                    else if (kind == 11)
                    {
                        w = 6;
                    }
                    else if (kind == 9)
                    {
                        w = 6;
                    }

                    // White box behind the label. Only kinds 9 to 11 give it a width; others draw
                    // it 0 wide.
                    g.setColor(0x00FFFFFF);
                    g.fillRect(offsetX + 2, offsetY + 1, w, h);

                    // Red text for states 0 and 1, black otherwise.
                    if (state == 0 || state == 1)
                    {
                        g.setColor(0x00FF0000);
                    }
                    else
                    {
                        g.setColor(0);
                    }

                    g.drawString(labels[kind], offsetX + 2, offsetY + 2,
                            Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    int x = offsetX + 2;
                    int y = offsetY + 1;

                    if (state == 0 || state == 1)
                    {
                        g.setColor(0x00FF0000);
                    }
                    else
                    {
                        g.setColor(0);
                    }
                    if (hasSelector)
                    {
                        g.drawString(labels[kind], x + 11, y, Graphics.RIGHT
                                | Graphics.TOP);
                    }
                    else
                    {
                        g.drawString(labels[kind], x, y, Graphics.LEFT
                                | Graphics.TOP);
                    }

                    x = offsetX + 8;
                    y = offsetY + 13;
                    if (state == 0)
                    {
                        y++;
                    }
                    g
                            .drawImage(PokerCanvas.suitImages[state], x,
                                    y, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Writes state then kind, one byte each, and load reads them in the same order. Write errors
     * are swallowed.
     */
    public void save(DataOutputStream dos)
    {
        try
        {
            dos.writeByte(state);
            dos.writeByte(kind);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Marks the item selected even when the read fails; a field read before a failure keeps its
     * new value.
     */
    public void load(DataInputStream dis)
    {
        selected = true;
        try
        {
            state = dis.readByte();
            kind = dis.readByte();
        }
        catch (Exception e)
        {
        }
    }
}
