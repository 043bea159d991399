/*
 * Loads a bitmap font from a resource stream and measures, wraps and draws text with it. The
 * constructor reads a mode byte, the cell size, the character set as a UTF string, one width per
 * glyph and the image data. Glyphs live in one of two layouts: mode 0 has one atlas image with
 * per-glyph cell offsets, and mode 1 has one image per glyph with a vertical offset. Glyph lookup
 * goes through indexOf, which hashes a char code into 16 buckets by its low 4 bits. charWidth
 * feeds measure and wrap, and drawChars resolves the anchor with measure before drawCharsAt paints
 * in the layout's own way.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {

    /**
     * Set from the first stream byte. 0 selects the atlas layout with glyphOffsetX/Y, and 1
     * selects per-glyph images with glyphVerticalOffsets; the constructor and drawCharsAt both
     * branch on it.
     */
    private int mode;

    /**
     * Extra pixels after each drawn glyph. It is not final, so a change applies to the next
     * measure, wrap or draw.
     */
    public int spacing;

    public final int charHeight;

    /**
     * Half the cell width, rounded down, for example a cell width of 9 gives 4. Spaces use this
     * width and get no glyph or spacing.
     */
    public final int spaceWidth;

    private Image atlasImage;

    private Image[] glyphImages;

    /**
     * Mode 0 only: the left edge of each glyph's cell inside the atlas, indexed like glyphWidths.
     */
    private short[] glyphOffsetX;

    private short[] glyphOffsetY;

    private byte[] glyphWidths;

    /**
     * Mode 1 only: added to y when each glyph image is drawn, so glyphs of different heights share
     * a baseline.
     */
    private byte[] glyphVerticalOffsets;

    // glyphs grouped by the low 4 bits of the char code: pairs of (char code, glyph index)
    private int[][] glyphHashBuckets = new int[16][];

    /**
     * Anchor bits that need the string's width or height to resolve; TOP and LEFT need no shift.
     */
    private static int alignMask = Graphics.BOTTOM | Graphics.RIGHT | Graphics.VCENTER | Graphics.HCENTER;

    public BitmapFont(String name, int spacing) {

        this.spacing = spacing;

        try {
            System.gc();
            DataInputStream dis = ResourceStream.open(name);
            int glyphsPerRow = 0;

            // read() gives the byte as 0..255, so mode is never negative here.
            mode = dis.read();
            if (mode == 0) {
                glyphsPerRow = dis.readByte();
            }
            int cellWidth = dis.readByte();
            charHeight = dis.readByte();
            spaceWidth = cellWidth >> 1;

            char[] chars = (dis.readUTF()).toCharArray();
            int charCount = chars.length;

            if (mode == 0) {
                glyphOffsetX = new short[charCount];
                glyphOffsetY = new short[charCount];
            }

            // A counting pass first, so each bucket array is sized to exactly two ints per char
            // that falls in it.
            int[] bucketSizes = new int[16];
            for (int i = 0; i < charCount; i++) {
                bucketSizes[chars[i] & 0xf]++;
            }

            for (int i = 16; --i >= 0;) {
                glyphHashBuckets[i] = new int[bucketSizes[i] << 1];
            }
            int[] bucketFill = new int[16];

            for (int i = 0; i < charCount; i++) {
                int char_id = chars[i];

                if (mode == 0) {
                    // Cells run left to right and then wrap to the next row. For example, with
                    // glyphsPerRow 10, cellWidth 8 and charHeight 12, glyph 23 sits at (24, 24). A
                    // glyphsPerRow of 0 makes the modulo throw.
                    glyphOffsetX[i] = (short) ((i % glyphsPerRow) * cellWidth);
                    glyphOffsetY[i] = (short) ((i / glyphsPerRow) * charHeight);
                }

                int b = char_id & 0xf;
                // For example, 'A' (65) has 65 & 0xf = 1, so it goes into bucket 1 with its index
                // in the following slot.
                glyphHashBuckets[b][bucketFill[b]] = char_id;
                glyphHashBuckets[b][bucketFill[b] + 1] = i;
                bucketFill[b] += 2;
            }

            glyphWidths = new byte[charCount];
            // One width per char, in the order of the UTF string, so index i is shared by widths,
            // offsets, vertical offsets and images.
            dis.readFully(glyphWidths);

            if (mode == 1) {
                glyphVerticalOffsets = new byte[charCount];
                dis.readFully(glyphVerticalOffsets);
            }

            byte[] data = null;
            switch (mode) {

                case 0:
                    // Image data is an int length followed by that many bytes, decoded by
                    // Image.createImage. Mode 1 repeats this once per glyph.
                    data = new byte[dis.readInt()];
                    dis.readFully(data);
                    atlasImage = Image.createImage(data, 0, data.length);
                    break;

                case 1:
                    glyphImages = new Image[charCount];
                    for (int i = 0; i < charCount; i++) {
                        data = new byte[dis.readInt()];
                        dis.readFully(data);
                        glyphImages[i] = Image.createImage(data, 0, data.length);
                    }
                    break;
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or decode failure is printed and then rethrown as IllegalArgumentException,
            // so no partly built font is returned.
            throw new IllegalArgumentException();
        }
    }

    public int getHeight() {
        return charHeight;
    }

    /**
     * Splits str into lines no wider than width, breaking at the last space where it can. from is
     * the start of the current line and end is the last break point. Example: chars 6 wide with
     * spacing, spaceWidth 3 and width 20 turn "aa bb" into "aa" and "bb". When "b" pushes advance
     * to 21, the line ends at the space and "b" carries its 6 into the next line.
     */
    public String[] wrap(String str, int width) {
        String[] lines = new String[10];
        int lineCount = 0;
        int bufSize = 10;
        char[] chars = str.toCharArray();

        int ptr = 0;
        int end = 0;

        int from = 0;

        // advance is the width of the current line so far. maxLastWordWidth is the width of the
        // word begun since the last space, which moves to the next line when the break falls on
        // that space.
        int advance = 0;
        int maxLastWordWidth = 0;
        boolean stop = false;
        boolean shouldWrap = false;

        boolean escape = false;

        boolean escapeEntry = false;
        while (!stop) {
            // At the end of input, any remainder is emitted. An empty remainder is dropped unless
            // no line exists yet, so "" gives one empty line.
            if (ptr == chars.length) {
                stop = true;
                end = ptr;
                shouldWrap = true;
                if (from >= ptr && lineCount > 0) {
                    continue;
                }
            } else {
                char char_id = chars[ptr];
                if (escape) {
                    // character following a backslash
                    if (char_id == 'n') {
                        // The line was already ended at the backslash, so skipping the 'n' makes
                        // the two-char sequence a line break.
                        from = ptr + 1;
                    } else {
                        shouldWrap = true;
                        escapeEntry = true;
                        // A backslash plus 'i' or 'g' becomes one entry of four chars (the pair
                        // and the two chars after it). Any other escaped char gives a two-char
                        // entry; from moves back to include the backslash.
                        if ((char_id == 'i') || (char_id == 'g')) {
                            end = ptr + 3;
                            from = ptr - 1;
                        } else {
                            end = ptr + 1;
                            from = ptr - 1;
                        }
                        maxLastWordWidth = 0;
                    }
                    escape = false;
                } else if (char_id == '\n') {
                    shouldWrap = true;
                    end = ptr;
                    maxLastWordWidth = 0;
                } else if (char_id == '\\') {
                    // Text pending before a backslash, or any backslash followed by 'n', is closed
                    // off as its own line first.
                    escape = true;
                    if (from < ptr || chars[ptr + 1] == 'n') {
                        shouldWrap = true;
                        end = ptr;
                        maxLastWordWidth = 0;
                    }
                } else if (char_id == ' ') {
                    advance += spaceWidth;
                    // A space records the latest break point and starts a new word.
                    end = ptr;
                    maxLastWordWidth = 0;
                } else {
                    int glyphWidth = (charWidth(char_id) + spacing);

                    maxLastWordWidth += glyphWidth;
                    advance += glyphWidth;

                    // Exceeding width asks for a wrap. The break goes at the last space, or at
                    // this char when there has been none.
                    if (advance > width) {
                        shouldWrap = true;
                    }
                }
            }

            if (shouldWrap) {
                // The buffer grows 5 slots at a time once lineCount reaches its size.
                if (lineCount >= bufSize) {
                    bufSize += 5;
                    String[] buf = new String[bufSize];
                    for (int j = lines.length; --j >= 0;) {
                        buf[j] = lines[j];
                    }
                    lines = buf;
                }
                // There has been no space since the line began, so the line is cut at the current
                // char instead of at a word break. A newline at line start only ends an empty line,
                // and is dropped as any other newline is.
                boolean advanceChar = (end <= from) && advance > width;
                if (advanceChar) {
                    end = ptr;
                }
                lines[lineCount] = new String(chars, from, end - from);
                if (!advanceChar && !escapeEntry) {
                    // The break char itself, a space or newline, is dropped from the next line.
                    from = end + 1;
                    advance = maxLastWordWidth;
                } else {
                    // A cut char starts the new line with its width.
                    from = end;
                    advance = advanceChar ? charWidth(chars[end]) + spacing : 0;
                }
                shouldWrap = false;
                escapeEntry = false;
                lineCount++;
            }
            ptr++;
        }
        // Copies into an array of exactly lineCount entries, so callers can use length as the line
        // count.
        String[] arrangedLines = new String[lineCount];
        for (int j = lineCount; --j >= 0;) {
            arrangedLines[j] = lines[j];
        }

        return arrangedLines;
    }

    public int measure(String str) {
        return measure(str.toCharArray(), 0, str.length());
    }

    /**
     * Spacing follows each non-space char except the last. For example, widths 5 and 6 with
     * spacing 1 make "AB" 12 wide. Chars missing from the font add 0 width but still get spacing.
     */
    public int measure(char[] charArray, int from, int len) {
        int width = 0;
        char char_id;
        for (int j = len; --j >= 0;) {
            char_id = charArray[from];
            width += charWidth(char_id);
            if ((char_id != ' ') && j != 0) {
                width += spacing;
            }
            from++;
        }
        return width;
    }

    /**
     * Returns spaceWidth for a space, 0 for a char missing from the font, and otherwise the
     * glyph's stored width.
     */
    public int charWidth(char char_id) {
        if (char_id == ' ') {
            return spaceWidth;
        }
        int id = indexOf(char_id);
        if (id == -1) {
            return 0;
        }
        return glyphWidths[id];
    }

    /**
     * Scans the bucket from its end, so when a char appears twice in the font string, its later
     * index wins. Returns -1 when the char is absent.
     */
    private int indexOf(int charCode) {
        int index = -1;
        int[] bucket = glyphHashBuckets[charCode & 0xf];
        for (int i = bucket.length - 2; i >= 0; i -= 2) {
            if (bucket[i] == charCode) {
                index = bucket[i + 1];
                break;
            }
        }
        return index;
    }

    public void drawString(Graphics g, String str, int x, int y, int anchor) {
        drawChars(g, str.toCharArray(), x, y, anchor);
    }

    public void drawChars(Graphics g, char[] chars, int x, int y, int anchor) {
        // The width is measured only when a horizontal or vertical shift is needed. RIGHT
        // overrides HCENTER, and BOTTOM overrides VCENTER; for example, width 40 with HCENTER
        // moves x left by 20.
        if ((anchor & alignMask) > 0) {
            int width = measure(chars, 0, chars.length);

            if ((anchor & Graphics.RIGHT) > 0) {
                x -= width;
            } else if ((anchor & Graphics.HCENTER) > 0) {
                x -= width / 2;
            }

            if ((anchor & Graphics.BOTTOM) > 0) {
                y -= charHeight;
            } else if ((anchor & Graphics.VCENTER) > 0) {
                y -= charHeight / 2;
            }
        }
        drawCharsAt(g, chars, x, y);
    }

    private void drawCharsAt(Graphics g, char[] chars, int x, int y) {
        int charCount = chars.length;
        switch (mode) {

            case 0:

                // Saves the caller's clip so it can be restored after each glyph.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                for (int i = 0; i < charCount; i++) {
                    char char_id = chars[i];
                    if (char_id == ' ') {
                        x += spaceWidth;
                    } else {
                        int index = indexOf(char_id);
                        if (index != -1) {
                            byte width = glyphWidths[index];
                            // clipRect intersects with the current clip, limiting drawing to this
                            // glyph's cell. The atlas is then shifted so the cell lands at x, y.
                            g.clipRect(x, y, width, charHeight);
                            g.drawImage(atlasImage, x - glyphOffsetX[index],
                                    y - glyphOffsetY[index],
                                    Graphics.TOP | Graphics.LEFT);
                            // Restored after every glyph, because the next clipRect would
                            // otherwise intersect with this cell and clip everything.
                            g.setClip(clipX, clipY, clipWidth, clipHeight);
                            x += width + spacing;
                        }
                    }
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                break;

            case 1:

                for (int i = 0; i < charCount; i++) {
                    char char_id = chars[i];
                    if (char_id == ' ') {
                        x += spaceWidth;
                    } else {
                        int index = indexOf(char_id);
                        if (index != -1) {
                            byte width = glyphWidths[index];
                            // Each glyph image is drawn whole, lowered by its own vertical offset.
                            // Chars missing from the font are skipped without advancing x.
                            g.drawImage(glyphImages[index], x, y + glyphVerticalOffsets[index],
                                    Graphics.TOP | Graphics.LEFT);
                            x += width + spacing;
                        }
                    }
                }
                break;
        }
    }
}
