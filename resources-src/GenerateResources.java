// Makes every binary resource of the game in src/main/resources (the jar root): the images of
// g0.dat, g1.dat and g2.dat (blank one-colour placeholders; rank and suit marks drawn from a JDK
// font), the bitmap fonts font_small.font and font1.font, the tunes (*.mid, sm.dat with the MIDI
// data, sn.dat with Nokia ringing tones) and the texts (languages.dat, <lang>/text_white.dat,
// <lang>/text_yellow.dat) from the NNN=TEXT files of resources-src/texts.
// Run from the project root with a plain JDK 17: java resources-src/GenerateResources.java [texts folder]

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiSystem;

public class GenerateResources {

    static final File OUT = new File("src/main/resources");

    static final String[] LANGS = {"english", "french", "italian", "german", "spanish"};

    // hearts, diamonds, clubs, spades
    static final String SUITS = "\u2665\u2666\u2663\u2660";

    // chars 91..94 and 187..190, the suit marks of font1.font (hand descriptions)
    static final String SUIT_CHARS = "[\\]^\u00bb\u00bc\u00bd\u00be";

    static final String RANKS = "2 3 4 5 6 7 8 9 10 J Q K A";

    // Name, beats per minute, MIDI program, notes as NAME OCTAVE / length in sixteenths (r: rest).
    // Order and size limits are those of PokerCanvas.musicFiles and musicLengths.
    static final Object[][] TUNES = {
        {"check", 160, 115, "C6/1 r/1 C6/2", 76},
        {"deal", 200, 0, "E6/1 B6/1", 74},
        {"fold_muck", 140, 0, "E5/2 C5/2 A4/4", 85},
        {"lose", 90, 57, "C5/4 B4/4 A#4/4 A4/12", 399},
        {"place_bet", 180, 9, "A5/1 E6/2", 73},
        {"win", 140, 56, "C5/2 E5/2 G5/2 C6/4 G5/2 C6/8", 366},
        {"winjingle", 140, 0, "C5/2 E5/2 G5/2 E5/2 F5/2 A5/2 C6/4 B5/2 G5/2 D5/2 F5/2 E5/4 C5/4", 571},
        {"shortINTRO45mid", 120, 0, "E5/2 G5/2 A5/2 G5/2 E5/2 C5/2 D5/4 E5/2 G5/2 A5/2 C6/2 B5/4 G5/4 "
                + "A5/2 G5/2 E5/2 C5/2 D5/2 E5/2 D5/2 C5/2 A4/4 B4/4 C5/8", 2445},
    };

    static final int BASE = 48;

    static int errors;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        File texts = new File(args.length > 0 ? args[0] : "resources-src/texts");
        TreeSet<Character> used = new TreeSet<>();
        writeTexts(new File(texts, "languages.txt"), "languages.dat", 5, used);
        for (String lang : LANGS) {
            writeTexts(new File(texts, lang + "/text_white.txt"), lang + "/text_white.dat", 116, used);
            writeTexts(new File(texts, lang + "/text_yellow.txt"), lang + "/text_yellow.dat", 91, used);
        }

        DataOutputStream out = open("g0.dat");
        png(out, solid(100, 60, 0x1E3A8A));
        png(out, solid(132, 176, 0x10336B));
        png(out, solid(132, 176, 0x2E6B45));
        out.close();

        out = open("g1.dat");
        png(out, solid(120, 20, 0xC8A040));
        int[] tables = {0x0B4D1E, 0x0D3B66, 0x145A32, 0x123A4F, 0x1A3D2B};
        out.writeByte(tables.length);
        for (int c : tables) {
            png(out, solid(132, 176, c));
        }
        png(out, solid(132, 3, 0xC8A040));
        png(out, solid(120, 2, 0xC8A040));
        int[] portraits = {0xE05050, 0xE09040, 0xE0D050, 0x90D050, 0x40C070, 0x40C0C0,
                0x4090E0, 0x5050E0, 0x9050E0, 0xD050D0, 0xE06090, 0xA0A0A0};
        out.writeByte(portraits.length);
        for (int c : portraits) {
            png(out, solid(22, 28, c));
        }
        // tournament chips, then normal game chips
        for (int c : new int[]{0xF0D020, 0x30C050, 0xE060C0, 0x40D0E0, 0xF0F0F0, 0xD02020, 0x2040D0, 0xF08020}) {
            png(out, solid(12, 6, c));
        }
        png(out, solid(9, 9, 0xFFFFFF));
        png(out, solid(7, 4, 0xF0F0F0));
        png(out, solid(7, 4, 0xF0F0F0));
        for (int i = 0; i < 3; i++) {
            png(out, solid(7, 7, 0xF0D020));
        }
        png(out, solid(8, 5, 0xF0F0F0));
        out.close();

        out = open("g2.dat");
        png(out, solid(16, 22, 0xFFFFFF));
        png(out, solid(16, 22, 0x2040C0));
        for (int i = 0; i < 3; i++) {
            png(out, new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB));
        }
        for (int i = 0; i < 4; i++) {
            png(out, fit(SUITS.substring(i, i + 1), i < 2 ? 0xFFD00000 : 0xFF000000, 9, 9));
        }
        for (int i = 0; i < 4; i++) {
            png(out, fit(SUITS.substring(i, i + 1), i < 2 ? 0xFFD00000 : 0xFF000000, 6, 7));
        }
        for (int color : new int[]{0xFFD00000, 0xFF000000}) {
            for (String rank : RANKS.split(" ")) {
                png(out, rank(rank, color));
            }
        }
        out.close();

        StringBuilder common = new StringBuilder("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00a3%:(),.!?-+/';");
        for (char c : used) {
            common.append(c);
        }
        for (char c : SUIT_CHARS.toCharArray()) {
            if (used.contains(c)) {
                error("text char '" + c + "' is a suit mark in font1.font");
            }
        }
        writeFont("font_small.font", common + "[]", 8, false);
        writeFont("font1.font", common + SUIT_CHARS, 10, true);

        DataOutputStream sm = open("sm.dat");
        DataOutputStream sn = open("sn.dat");
        sm.writeInt(TUNES.length);
        sn.writeInt(TUNES.length);
        for (Object[] t : TUNES) {
            byte[] midi = midi((Integer) t[1], (Integer) t[2], (String) t[3]);
            int limit = (Integer) t[4];
            if (midi.length > limit) {
                error(t[0] + ".mid is " + midi.length + " bytes, over " + limit);
            }
            try {
                // MidiPlayer reads musicLengths bytes, so the tune must also parse zero-padded.
                MidiSystem.getSequence(new ByteArrayInputStream(midi));
                MidiSystem.getSequence(new ByteArrayInputStream(Arrays.copyOf(midi, limit)));
            } catch (Exception e) {
                error(t[0] + ".mid does not parse: " + e);
            }
            Files.write(new File(OUT, t[0] + ".mid").toPath(), midi);
            sm.writeInt(midi.length);
            sm.write(midi);
            byte[] tone = tone((Integer) t[1], (String) t[3]);
            sn.writeInt(tone.length);
            sn.write(tone);
        }
        sm.close();
        sn.close();
        if (errors > 0) {
            System.out.println(errors + " error(s)");
            System.exit(1);
        }
        System.out.println("resources written to " + OUT);
    }

    static void error(String message) {
        System.out.println("ERROR: " + message);
        errors++;
    }

    static DataOutputStream open(String name) throws IOException {
        File f = new File(OUT, name);
        f.getParentFile().mkdirs();
        return new DataOutputStream(new FileOutputStream(f));
    }

    /**
     * Reads NNN=TEXT lines (only the first '=' splits) and writes an int count, then the texts in
     * index order. The chars the texts show go to used; backslash escapes are not shown.
     */
    static void writeTexts(File in, String name, int count, TreeSet<Character> used) throws IOException {
        if (!in.exists()) {
            error("missing " + in);
            System.exit(1);
        }
        TreeMap<Integer, String> texts = new TreeMap<>();
        List<String> lines = Files.readAllLines(in.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).replace("\ufeff", "");
            int eq = line.indexOf('=');
            if (line.trim().isEmpty()) {
                continue;
            }
            if (eq < 0 || !line.substring(0, eq).trim().matches("[0-9]+")) {
                error(in + ":" + (i + 1) + ": not NNN=TEXT");
            } else if (texts.put(Integer.parseInt(line.substring(0, eq).trim()), line.substring(eq + 1)) != null) {
                error(in + ":" + (i + 1) + ": index given twice");
            }
        }
        int n = texts.isEmpty() ? 0 : texts.lastKey() + 1;
        if (n != count) {
            error(in + ": " + n + " texts, expected " + count);
        }
        DataOutputStream out = open(name);
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            String text = texts.get(i);
            if (text == null) {
                error(in + ": index " + i + " is missing");
                text = "";
            }
            out.writeUTF(text);
            for (int j = 0; j < text.length(); j++) {
                if (text.charAt(j) == '\\') {
                    j++;
                } else if (text.charAt(j) != ' ') {
                    used.add(text.charAt(j));
                }
            }
        }
        out.close();
    }

    static BufferedImage solid(int w, int h, int rgb) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                im.setRGB(x, y, rgb);
            }
        }
        return im;
    }

    static void png(DataOutputStream out, BufferedImage im) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ImageIO.write(im, "png", data);
        out.writeInt(data.size());
        data.writeTo(out);
    }

    /**
     * Draws s without antialiasing with its baseline at y = BASE.
     */
    static BufferedImage render(String s, Font font, int argb) {
        BufferedImage im = new BufferedImage(96, 72, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font);
        g.setColor(new Color(argb, true));
        g.drawString(s, 16, BASE);
        g.dispose();
        return im;
    }

    /**
     * Bounds of the drawn pixels: left, top, right, bottom; null when nothing is drawn.
     */
    static int[] ink(BufferedImage im) {
        int[] r = null;
        for (int y = 0; y < im.getHeight(); y++) {
            for (int x = 0; x < im.getWidth(); x++) {
                if ((im.getRGB(x, y) >>> 24) != 0) {
                    r = r == null ? new int[]{x, y, x, y} : new int[]{Math.min(r[0], x), Math.min(r[1], y),
                            Math.max(r[2], x), Math.max(r[3], y)};
                }
            }
        }
        return r;
    }

    static void copy(BufferedImage src, int sx, int sy, int w, int h, BufferedImage dst, int dx, int dy) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                dst.setRGB(dx + x, dy + y, src.getRGB(sx + x, sy + y));
            }
        }
    }

    /**
     * The largest bold sans mark of s that fits w x h, centred.
     */
    static BufferedImage fit(String s, int argb, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int size = 30; size > 3; size--) {
            BufferedImage im = render(s, new Font("SansSerif", Font.BOLD, size), argb);
            int[] r = ink(im);
            int iw = r[2] - r[0] + 1;
            int ih = r[3] - r[1] + 1;
            if (iw <= w && ih <= h) {
                copy(im, r[0], r[1], iw, ih, out, (w - iw) / 2, (h - ih) / 2);
                break;
            }
        }
        return out;
    }

    /**
     * A rank mark with 7 px capitals on rows 0..6 (the tails of J and Q below), squeezed to at most
     * 10 px wide.
     */
    static BufferedImage rank(String s, int argb) {
        for (double sx = 1; ; sx -= 0.05) {
            Font font = new Font("SansSerif", Font.BOLD, 10).deriveFont(AffineTransform.getScaleInstance(sx, 1));
            BufferedImage im = render(s, font, argb);
            int[] r = ink(im);
            int w = r[2] - r[0] + 1;
            if (w <= 10) {
                BufferedImage out = new BufferedImage(w, 9, BufferedImage.TYPE_INT_ARGB);
                copy(im, r[0], BASE - 7, w, 9, out, 0, 0);
                return out;
            }
        }
    }

    /**
     * Mode 0 font: the largest plain sans (crisper than bold at these sizes) whose glyphs all fit
     * the char height, one cell per glyph in rows of 16, each glyph's width its ink plus a 1 px
     * gap. With suits, the SUIT_CHARS are the suit marks.
     */
    static void writeFont(String name, String chars, int height, boolean suits) throws IOException {
        TreeSet<Character> set = new TreeSet<>();
        for (char c : chars.toCharArray()) {
            set.add(c);
        }
        char[] glyphs = new char[set.size()];
        BufferedImage[] images = new BufferedImage[glyphs.length];
        int[][] inks = new int[glyphs.length][];
        int size = 30;
        int top;
        int bottom;
        do {
            Font font = new Font("SansSerif", Font.PLAIN, --size);
            top = BASE;
            bottom = BASE;
            int i = 0;
            for (char c : set) {
                String s = String.valueOf(c);
                int argb = 0xFFFFFFFF;
                int suit = SUIT_CHARS.indexOf(c) % 4;
                if (suits && suit >= 0) {
                    s = SUITS.substring(suit, suit + 1);
                    argb = suit < 2 ? 0xFFFF4040 : 0xFFFFFFFF;
                }
                glyphs[i] = c;
                images[i] = render(s, font, argb);
                inks[i] = ink(images[i]);
                // An accent on a capital is moved 1 px up, so that it stands apart from the letter.
                // One that the hinting drops (a circumflex at some sizes) comes from the next size down.
                String base = Normalizer.normalize(s, Normalizer.Form.NFD);
                if (base.length() > 1 && Character.isUpperCase(c) && inks[i] != null) {
                    int capTop = ink(render(base.substring(0, 1), font, argb))[1];
                    if (capTop == inks[i][1]) {
                        Font smaller = font.deriveFont(font.getSize2D() - 1);
                        BufferedImage im = render(s, smaller, argb);
                        int accent = ink(im)[1];
                        int cap = ink(render(base.substring(0, 1), smaller, argb))[1];
                        copy(im, 0, accent, im.getWidth(), cap - accent, images[i], 0, capTop - (cap - accent));
                        inks[i] = ink(images[i]);
                    }
                    if (capTop > inks[i][1]) {
                        copy(images[i], 0, inks[i][1], images[i].getWidth(), capTop - inks[i][1], images[i], 0, inks[i][1] - 1);
                        copy(new BufferedImage(images[i].getWidth(), 1, BufferedImage.TYPE_INT_ARGB), 0, 0,
                                images[i].getWidth(), 1, images[i], 0, capTop - 1);
                        inks[i][1]--;
                    }
                }
                if (inks[i] != null) {
                    top = Math.min(top, inks[i][1]);
                    bottom = Math.max(bottom, inks[i][3]);
                }
                i++;
            }
        } while (bottom - top + 1 > height);
        int baseline = height - 1 - (bottom - BASE);
        int cell = 0;
        for (int[] r : inks) {
            cell = r == null ? cell : Math.max(cell, r[2] - r[0] + 2);
        }
        int perRow = 16;
        BufferedImage atlas = new BufferedImage(perRow * cell, (glyphs.length + perRow - 1) / perRow * height,
                BufferedImage.TYPE_INT_ARGB);
        DataOutputStream out = open(name);
        out.writeByte(0);
        out.writeByte(perRow);
        out.writeByte(cell);
        out.writeByte(height);
        out.writeUTF(new String(glyphs));
        for (int i = 0; i < glyphs.length; i++) {
            int[] r = inks[i];
            if (r == null || !new Font("SansSerif", Font.PLAIN, size).canDisplay(glyphs[i])) {
                error(name + ": no glyph for char '" + glyphs[i] + "' (" + (int) glyphs[i] + ")");
            }
            if (r != null) {
                copy(images[i], r[0], BASE - baseline, r[2] - r[0] + 1, height, atlas, i % perRow * cell, i / perRow * height);
            }
            out.writeByte(r == null ? cell / 2 : r[2] - r[0] + 2);
        }
        png(out, atlas);
        out.close();
        System.out.println(name + ": SansSerif " + size + ", cell " + cell + " x " + height + ", "
                + glyphs.length + " glyphs");
    }

    static void varLen(ByteArrayOutputStream out, int v) {
        for (int shift = 21; shift > 0; shift -= 7) {
            if (v >> shift != 0) {
                out.write(128 | (v >> shift & 127));
            }
        }
        out.write(v & 127);
    }

    /**
     * MIDI key of a note such as C#5 (C4 = 60), 0 for a rest.
     */
    static int key(String note) {
        if (note.startsWith("r")) {
            return 0;
        }
        int key = new int[]{9, 11, 0, 2, 4, 5, 7}[note.charAt(0) - 'A'] + (note.charAt(1) == '#' ? 1 : 0);
        return key + 12 * (note.charAt(note.indexOf('/') - 1) - '0' + 1);
    }

    static int length(String note) {
        return Integer.parseInt(note.substring(note.indexOf('/') + 1));
    }

    /**
     * Standard MIDI file, format 0, one track, 96 ticks a quarter note, channel 0.
     */
    static byte[] midi(int bpm, int program, String notes) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        int tempo = 60000000 / bpm;
        track.write(new byte[]{0, (byte) 0xFF, 0x51, 3, (byte) (tempo >> 16), (byte) (tempo >> 8), (byte) tempo,
                0, (byte) 0xC0, (byte) program});
        int delay = 0;
        boolean first = true;
        for (String note : notes.split(" ")) {
            int ticks = 24 * length(note);
            if (key(note) == 0) {
                delay += ticks;
                continue;
            }
            varLen(track, delay);
            if (first) {
                track.write(0x90);
            }
            // note on, then note on with velocity 0 (note off) under the running status
            track.write(new byte[]{(byte) key(note), 100});
            varLen(track, ticks);
            track.write(new byte[]{(byte) key(note), 0});
            delay = 0;
            first = false;
        }
        varLen(track, delay);
        track.write(new byte[]{(byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        out.writeInt(track.size());
        track.writeTo(out);
        return file.toByteArray();
    }

    static void bits(StringBuilder s, int value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            s.append((value >> i & 1) == 1 ? '1' : '0');
        }
    }

    /**
     * Smart Messaging ringing tone: ringing tone programming and sound commands, a basic song with
     * no title and one pattern (style, tempo, then scale and note instructions), command end.
     */
    static byte[] tone(int bpm, String notes) {
        int[] tempos = {25, 28, 31, 35, 40, 45, 50, 56, 63, 70, 80, 90, 100, 112, 125, 140, 160, 180, 200,
                225, 250, 285, 320, 355, 400, 450, 500, 565, 635, 715, 800, 900};
        int tempo = 0;
        for (int i = 0; i < tempos.length; i++) {
            tempo = Math.abs(tempos[i] - bpm) < Math.abs(tempos[tempo] - bpm) ? i : tempo;
        }
        // instructions: style natural, tempo, then a scale (0: A = 440 Hz) before each note that changes it
        StringBuilder body = new StringBuilder();
        bits(body, 3, 3);
        bits(body, 0, 2);
        bits(body, 4, 3);
        bits(body, tempo, 5);
        int count = 2;
        int scale = -1;
        for (String note : notes.split(" ")) {
            int key = key(note);
            if (key != 0 && Math.max(0, Math.min(3, key / 12 - 5)) != scale) {
                scale = Math.max(0, Math.min(3, key / 12 - 5));
                bits(body, 2, 3);
                bits(body, scale, 2);
                count++;
            }
            // durations in sixteenths: 16 whole, 8 half, 4 quarter, 2 eighth, 1 sixteenth, dotted 12, 6, 3
            int length = length(note);
            int dotted = length == 12 || length == 6 || length == 3 ? 1 : 0;
            bits(body, 1, 3);
            bits(body, key == 0 ? 0 : key % 12 + 1, 4);
            bits(body, 4 - Integer.numberOfTrailingZeros(dotted == 1 ? length / 3 * 2 : length), 3);
            bits(body, dotted, 2);
            count++;
        }
        // value, bit count: 2 commands, ringing tone programming, filler bit, sound, basic song, title
        // length 0, 1 pattern, pattern header: id 0, part A, no loop, instruction count
        int[] head = {2, 8, 0x25, 7, 0, 1, 0x1D, 7, 1, 3, 0, 4, 1, 8, 0, 3, 0, 2, 0, 4, count, 8};
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < head.length; i += 2) {
            bits(s, head[i], head[i + 1]);
        }
        s.append(body);
        while (s.length() % 8 != 0) {
            s.append('0');
        }
        bits(s, 0, 8);
        byte[] out = new byte[s.length() / 8];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(i * 8, i * 8 + 8), 2);
        }
        return out;
    }
}
