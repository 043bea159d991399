/*
 * Draws a vertical menu of text ids, looked up in PokerCanvas.textsYellow and drawn with a shared
 * BitmapFont, inside a header and footer frame. setup must run first, because it fixes the static
 * layout that reset and paint read. reset measures the items and starts a slide-in: rows enter
 * alternately from the left and right while PokerCanvas.outgoingMenu slides out. Each paint
 * advances that slide and a pulsing highlight color. After the slide, paint only redraws the two
 * horizontal bars around the cursor row, relying on the target keeping the previous frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextMenu
{
    /**
     * The number of row slots. Items are centered among them through firstItem, and only slots 0
     * to visibleCount - 1 are drawn.
     */
    public static int visibleCount = 6;
    public byte items[];
    public static BitmapFont font;
    public static int lineHeight;
    public static int headerHeight;
    public static int contentTop;
    public static int footerTop;
    public static int contentHeight;
    public static int textWidth;
    public static int scrollOffset = 0;
    /**
     * Pixels of slide still to go, where 0 means at rest. paint offsets each row by this amount
     * and updateAnimation reduces it.
     */
    public static int scrollRemaining;
    public static int scrollWidth;
    public static int animSpeed;
    private static int originX;
    private static int originY;
    /**
     * The gray where the highlight starts and where it returns when the pulse ends or the slide
     * stops.
     */
    private static int restR = 0x50;
    private static int restG = 0x50;
    private static int restB = 0x50;
    private static int highlightR;
    private static int highlightG;
    private static int highlightB;
    private static boolean fadingIn = true;
    public static int lineThickness = 3;
    public int firstItem;
    public boolean empty;
    public int cursor;
    public int lastCursor; 
    
    private static void advance()
    {
        // 240 / 17 is 14 in integer math. From 80, twelve steps reach 248 (> 238) and flip the
        // direction; thirteen steps down give 66 (< 80), which resets the highlight.
        int direction = -1;
        if (fadingIn) direction = 1;
        highlightR += direction * (240 / 17);
        highlightG += direction * (240 / 17);
        highlightB += direction * (240 / 17);
        if (highlightG > 238) fadingIn = !fadingIn;
        else if (highlightG < (restG))
        {
            resetAnimation();
        }
    }

    private static void resetAnimation()
    {
        highlightR = restR;
        highlightG = restG;
        highlightB = restB;
        fadingIn = true;
    }

    /**
     * Runs once per paint. The slide shrinks by animSpeed, is clamped at 0, and restarts the
     * highlight pulse when it ends.
     */
    private static void updateAnimation()
    {
        advance();
        if (scrollRemaining!=0)
        {
            scrollRemaining -= animSpeed;
            if (scrollRemaining <= 0)
            {
                scrollRemaining = 0;
                resetAnimation();
            }
        }
    }

    public static void setup(BitmapFont font, int originX, int originY, int speed)
    {
        // Leaves 7 px on each side, matching the bars drawn from x 7 to 7 + textWidth - 1.
        textWidth = PokerCanvas.screenWidth - 14;
        headerHeight = PokerCanvas.logoImage.getHeight() + 8;
        footerTop = PokerCanvas.screenHeight - 12;
        contentHeight = footerTop - headerHeight;
        TextMenu.font = font;
        lineHeight = TextMenu.font.getHeight();
        TextMenu.originX = originX;
        TextMenu.originY = originY;
        // Starting from 3, this becomes lineHeight + 3, and each further call adds lineHeight
        // again.
        lineThickness += lineHeight;
        animSpeed = speed;
        // Centers visibleCount rows with 4 px gaps in the content area. For example, 6 rows of 12
        // px total 92, so a 200 px area starts 54 px below the header.
        int total = visibleCount * lineHeight + (visibleCount - 1) * 4;
        contentTop = headerHeight + (contentHeight - total) / 2;
    }
    
    public TextMenu()
    {
        empty = true;
        cursor = 0;
        lastCursor = -1;  
        try
        {
            // Each empty menu replaces the shared static buffer that paint uses on screen 24. A
            // failure is printed and leaves the old buffer in place.
            buffer = Image.createImage(PokerCanvas.screenWidth, PokerCanvas.screenHeight);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        items = new byte[0];
    }

    public TextMenu(byte[] items)
    {
        empty = false;
        this.items = items;
        cursor = 0;
        lastCursor = -1;
        // For example, 6 slots and 3 items give 3 - 1 = 2, using slots 2 to 4; 4 items give 1,
        // using slots 1 to 4.
        firstItem = (visibleCount >> 1) - (items.length >> 1);
    }

    /**
     * lastCursor -1 forces a full repaint. scrollWidth starts the widest item just off screen on
     * either side; halfWidth 66 and widest 60 give 96.
     */
    public void reset(boolean keepCursor)
    {
        if (!keepCursor)
        {
            cursor = 0;
        }
        lastCursor = -1;
        if (empty) return;
        // Empty menus return before this, so their slide state stays as it was.
        int maxWidth = 0;
        for (int j = 0; j != items.length; j++)
        {
            int w = font
                    .measure(PokerCanvas.textsYellow[items[j]]);
            if (w > maxWidth)
            {
                maxWidth = w;
            }
        }
        scrollWidth = (PokerCanvas.halfWidth + (maxWidth >> 1));
        scrollRemaining = scrollWidth;
        resetAnimation();
    }

    /**
     * Wraps at both ends, so with 3 items, moving up from 0 gives 2. lastCursor keeps the old row
     * so paint can erase its bars.
     */
    public void moveCursor(boolean up)
    {
        if (empty) return;
        if (up)
        {
            lastCursor = cursor;
            cursor--;
            if (cursor < 0)
            {
                cursor = items.length - 1;
            }
        }
        else
        {
            lastCursor = cursor;
            cursor++;
            if (cursor == items.length)
            {
                cursor = 0;
            }
        }
    }
    static Image buffer;
    /**
     * On the language menu (screen 24) the frame goes to the shared buffer and is copied to the
     * screen at the end; any other screen draws directly.
     */
    public void paint(Graphics graphics, int screen)
    {
        Graphics target = null;
        if (screen == 24)
        {
            target = buffer.getGraphics();
        }
        else
        {
            target = graphics;
        }
        int COLOR_BACKGROUND = 0x2A009C;
        if (lastCursor==-1)
        {
            target.setColor(COLOR_BACKGROUND);
            target.fillRect(0,0,PokerCanvas.screenWidth,headerHeight);
            target.setColor(COLOR_BACKGROUND);
            target.fillRect(0,footerTop,PokerCanvas.screenWidth,PokerCanvas.screenHeight-footerTop);
            // On screen 7 the header is blanked instead of showing the logo.
            if (PokerCanvas.currentScreen == 7)
            {
                target.setColor(0);
                target.fillRect(0,0,PokerCanvas.screenWidth,footerTop);
            }
            else
            {
                target.drawImage(PokerCanvas.logoImage,PokerCanvas.halfWidth,4,Graphics.TOP|Graphics.HCENTER);
                target.setColor(0);
                target.fillRect(0,headerHeight,PokerCanvas.screenWidth,footerTop-headerHeight);
            }
            // An empty menu draws only the frame. Setting lastCursor to 0 stops later paints from
            // redrawing it.
            if (empty)
            {
                lastCursor=0;
            }
        }       
        if (empty) return;        
        int y = contentTop;
        int direction = -1;
        boolean animationInProgress = scrollRemaining!=0;
        // Clears the rows before each slide frame after the first; the first frame was already
        // cleared by the full redraw.
        if (animationInProgress && lastCursor != -1)
        {
            target.setColor(0);
            target.fillRect(0,headerHeight,PokerCanvas.screenWidth,footerTop-headerHeight);
        }
        updateAnimation();
        boolean stillScrolling = scrollRemaining!=0;
        // When the slide ends on this frame, -1 makes the rows redraw at rest without bars. The
        // bars appear on the next paint, once lastCursor equals cursor.
        if (animationInProgress && !stillScrolling)
        {
           lastCursor = -1;          
        }
        TextMenu outgoing = PokerCanvas.outgoingMenu;
        int secondFromItem = 0;
        int secondToItem = 0;
        int from = firstItem;
        int to = firstItem + items.length;
        int lastRectTop = 0;
        int newRectTop = 0;

        // With an odd item count, the block moves up half a char height so its middle row sits on
        // the center.
        if ((items.length & 1) > 0)
        {
            y -= (font.charHeight >> 1);
        }
        if (outgoing != null)
        {
            secondFromItem = outgoing.firstItem;
            secondToItem = secondFromItem + outgoing.items.length;
        }
        for (int i = 0; i != visibleCount; i++)
        {
            if ((stillScrolling || lastCursor==-1))
            {
                if (i >= from && i < to)
                {
                    // Even slots enter from the left and odd slots from the right. With halfWidth
                    // 66 and scrollRemaining 96, slot 0 is centered at -30 and slot 1 at 162; both
                    // reach 66 when the slide ends.
                    int dx = PokerCanvas.halfWidth + direction
                        * scrollRemaining;
                    font.drawString(target,
                        PokerCanvas.textsYellow[items[i
                                - firstItem]], dx, y,
                        Graphics.TOP|Graphics.HCENTER);
                }
            }
            // While scrolling, rows of PokerCanvas.outgoingMenu are drawn scrollWidth further out
            // in the opposite direction. They start centered and leave as this menu arrives.
            if (stillScrolling && outgoing != null && i >= secondFromItem
                    && i < secondToItem)
            {
                String text = PokerCanvas.textsYellow[outgoing.items[i
                        - secondFromItem]];
                int dx = PokerCanvas.halfWidth + direction
                        * scrollRemaining
                        + -direction
                        * scrollWidth;
                font.drawString(target, text, dx, y,
                        Graphics.TOP | Graphics.HCENTER);
            }
            else if (!stillScrolling)
            {
                // Each bar starts 3 px above its row's text. If the cursor row has no visible
                // slot, newRectTop stays 0.
                if ((lastCursor!=cursor)&&(lastCursor == (i - firstItem)))
                {
                    lastRectTop = y - 3;
                }
                if ((cursor) == (i - firstItem))
                {
                    newRectTop = y - 3;
                }
            }
            // Flips the slide side for the next slot.
            direction = -direction;
            y += (lineHeight + 4);
        }
        if (!stillScrolling&&(lastCursor!=-1))
        {
            // Erases the old bars in black before drawing the new ones. The lower line sits
            // lineThickness + 1 below the upper, which after one setup puts it at lineHeight + 1
            // below the row top.
            if (lastCursor!=cursor)
            {
                target.setColor(0);
                target.drawLine(
                        7,
                        lastRectTop,
                        7 + textWidth - 1,
                        lastRectTop);
                target
                        .drawLine(
                                7,
                                lastRectTop + lineThickness
                                        + 1,
                                7 + textWidth - 1,
                                lastRectTop + lineThickness
                                        + 1);
            }
            target.setColor(highlightR, highlightG,
                    highlightB);
            target.drawLine(7, newRectTop,
                    7 + textWidth - 1, newRectTop);
            target.drawLine(
                    7,
                    newRectTop + lineThickness + 1,
                    7 + textWidth - 1,
                    newRectTop + lineThickness + 1);
        }
        // Equal values tell the next paint that the bars are current, so only the new highlight
        // shade is drawn.
        lastCursor = cursor;
        if (screen == 24)
        {
            // An anchor of 0 is treated as TOP | LEFT, so the buffer covers the screen from the
            // origin.
            graphics.drawImage(buffer, 0, 0, 0);
        }
       
    }
}
