/*
 * A full-screen MIDP Canvas drives a poker game: it loads packed resources in stages, runs a
 * self-rescheduling frame loop, dispatches input and paints either menu screens or the card table.
 * Each run call handles one frame. It calls updateFrame while drawScreen is true (a menu screen is
 * shown) and updateState otherwise (loading, table, tutorial or end animation). It then sleeps to
 * a 70 ms frame and queues itself again through Display.callSerially. Most shared state is static
 * (key flags, screen size, images, fonts, menus, currentScreen and the cursor fields), and
 * CardTable, TextMenu and others read it. keyPressed sets key flags, one frame consumes them and
 * resetInput clears them. Settings, the high-score table and one saved game per mode are kept in
 * RecordStores by the read, write, save and load methods.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable only so that each frame can be queued on the display thread; run always
 * queues itself again, so after the first call the frames continue until the application ends.
 */
public class PokerCanvas extends Canvas implements Runnable
{
    // Progress shown by the loading bar, in quarters
    private int loadProgress = 0;
    /**
     * Fixed at 176 by updateState in loading state 1, not read from the device; paint for states 1
     * and 6 uses getWidth and getHeight instead.
     */
    public static int screenHeight;
    /**
     * Fixed at 132 in loading state 1; layout in initGame and paint derives board and text
     * positions from it.
     */
    public static int screenWidth;
    /**
     * Half of screenHeight, computed by a right shift, so 88 for the fixed height.
     */
    public static int halfHeight;
    /**
     * Half of screenWidth (66); the horizontal centre used for most centred text and for the chip
     * board.
     */
    public static int halfWidth;
    /**
     * 1 for a normal game and 0 for a tournament, as set on screen 20; it picks the GAME_NORMAL or
     * GAME_TOURNAMENT record and the chip picture row on screen 14.
     */
    public static int gameMode;
    /**
     * Target length of one frame in milliseconds; run sleeps for whatever part of it the frame did
     * not use.
     */
    private int frameDelay;
    /**
     * Milliseconds between calls to game.advanceBlink, kept apart from the frame rate by nextTick.
     */
    private int tickInterval;
    /**
     * Once set by a failed or short write, readRecord and writeRecord return at once until run
     * re-initialises after stop.
     */
    private boolean storageFull;
    /**
     * Set together with storageFull; run consumes it once after the frame and opens screen 17.
     */
    private boolean storageFullPending;
    /**
     * Cleared by stop; the next run call then resets the timing fields and both storage flags.
     */
    private boolean started;
    /**
     * False when loadSettings failed, which makes initGame build the default high-score table.
     */
    private boolean loadedSettings;
    public static Random random = new Random();
    private Thread gameThread = null;
    public static PokerMidlet midlet = null;
    /**
     * The single open resource file; openStream closes any previous one, so only one data file is
     * read at a time and readers must finish before the next open.
     */
    private static ResourceStream resourceStream = null;
    public static String[] textsWhite = null;
    public static String[] textsYellow = null;
    /**
     * Current mode of the canvas: 1, 6 and 7 are the loading steps, 2 the table, 5 the tutorial
     * table and 8 the tournament-win animation.
     */
    public int state;
    /**
     * Sub-step inside a state, reset to 0 by changeState; loading states use 0 for work and 1 for
     * waiting on the timer, and state 8 uses 1 to 4 for the card's direction.
     */
    public int stateStep;
    public int previousState;
    public static int margin;
    public static int lineHeight;
    /**
     * Index of the shown screen into menus and cornerMarks, or -1 before the first screen; in
     * state 8 it is reused as the suit counter.
     */
    public static int currentScreen;
    /**
     * Column cursor on grid and name screens; in state 8 and on screen 14 it is a pixel x or a
     * chip column instead.
     */
    public static int cursorX;
    /**
     * Row cursor on most screens, tutorial step in state 5, and a pixel y in state 8 and for the
     * falling chip on screen 14.
     */
    public static int cursorY;
    /**
     * Linear cell index on screen 7 (row * 4 + column); in state 8 it holds the card rank, with -1
     * drawn as rank 12.
     */
    public static int cursorIndex;
    /**
     * Screen shown before the current one, recorded by setScreen and used by the back action and
     * by several screens to choose their behaviour.
     */
    public static int previousMenu;
    /**
     * Top of the content area below the header, the message line and its margins, computed once in
     * initGame.
     */
    public static int boardTop;
    public int infoX;
    public int boardY;
    public int boardWidth;
    public int boardHeight;
    public int centerY;
    public int savedStake;
    /**
     * True while a menu screen is shown; setScreen sets it and changeState clears it, which
     * decides whether run calls updateFrame or updateState.
     */
    public boolean drawScreen;
    /**
     * One TextMenu per screen number, 26 in all; slots that are never assigned stay null.
     */
    public static TextMenu[] menus;
    /**
     * The menu of the screen being left, recorded by setScreen before currentScreen changes.
     */
    public static TextMenu outgoingMenu = null;
    /**
     * Scrollable text box of the current screen; setScreen clears it and builds one only for
     * screens that show long text.
     */
    public TextBox popup;
    public TextBox infoBox;
    /**
     * Ten example hands shown on screen 9, one per row, built once in initGame.
     */
    private Hand[] hands;
    private String message;
    /**
     * Which of the 12 opponents are picked on screen 7; allocated on the first visit and kept
     * afterwards so a return visit restores the choice.
     */
    private boolean[] selected = null;
    /**
     * Per opponent, whether its description is taller than one info line; only those descriptions
     * auto-scroll on screen 7.
     */
    private boolean[] infoOverflows;
    /**
     * Chip stack per column of the screen-14 board: each byte is a chip picture index, and -1
     * marks a free slot; slots fill from index 0 upward.
     */
    private byte[][] board;
    private int boardLeft;
    /**
     * Pixel y of the bottom of slot 0; slot i sits i chip heights higher.
     */
    private int boardBottom;
    /**
     * Current vertical speed of the falling chip in pixels per frame; it grows by one each frame
     * and turns negative on a bounce.
     */
    private int fallSpeed;
    private int fallingChip;
    /**
     * Left x of the scrolling message, moving by scrollSpeed each frame between two bounds.
     */
    private int scrollOffset;
    private int scrollSpeed;
    private int messageWidth;
    /**
     * True while no chip is falling; the next chip starts only after the shared timer expires.
     */
    private boolean chipLanded;
    private boolean messageScrolls;
    /**
     * Whether the screen-7 hint message is showing, so it is not set again each frame.
     */
    private boolean tauntShown;
    /**
     * Vertical offset of the screen-7 description, 0 at the top and decreasing as it scrolls up.
     */
    private int infoScroll;
    /**
     * Time until which the description holds still, both before scrolling and at its end.
     */
    private long infoUntil;
    /**
     * Names, hands and titles of the high-score table are parallel arrays; entry i of each belongs
     * to the same place.
     */
    public String[] hallOfFameNames;
    public Hand[] hallOfFameHands;
    public String[] hallOfFameTitles;
    /**
     * Five indexes into letters, one per character of the name being edited on screen 6.
     */
    private byte[] nameLetters;
    /**
     * The 29 characters a name may use, in the order the up and down keys cycle through them.
     */
    private String[] letters;
    /**
     * Five-character player name; setScreen reads characters 0 to 4 on screen 6, so a shorter
     * stored name would fail there.
     */
    private String playerName;
    public CardTable game = null;
    /**
     * True when screen 21 should seat new opponents; false after restoring a saved tournament so
     * its seats are kept and it is not saved again.
     */
    private boolean freshRound;
    /**
     * Tournament round, 0 to 4 while playing; screen 22 raises it and a value above 4 leads to the
     * state-8 animation.
     */
    public static int round;
    public static Image[] tableBackgrounds;
    public static Image arrowUp;
    public static Image arrowDown;
    public static Image[] cornerImages;
    public static Image backdrop;
    public static Image splashImage;
    public static Image loadingImage;
    public static Image cardFaceImage;
    public static Image cardBackImage;
    public static Image[] suitImages;
    public static Image[] faceCardImages;
    public static Image[] smallSuitImages;
    /**
     * Two rows of 13 rank images each, read in loadImages part 3.
     */
    public static Image[][] rankImages;
    public static Image logoImage;
    public static Image dealerButtonImage;
    public static Image sliderKnobImage;
    public static Image lastMenuRow;
    public static Image separatorImage;
    public static Image[] playerImages;
    /**
     * Two sets of four chip images; the row is chosen by gameMode on screen 14 and by page on
     * screen 15, and the first chip gives Bank.chipWidth and chipHeight.
     */
    public static Image[][] chipImages;
    /**
     * Music, saved-game flags, difficulty and the stake index are persisted by saveSettings and
     * restored by loadSettings.
     */
    public boolean musicOn;
    public boolean normalSaved;
    public boolean tournamentSaved;
    public int difficulty;
    public static BitmapFont bigFont;
    public static BitmapFont smallFont;
    /**
     * Line height of bigFont, used throughout layout; only valid after initGame.
     */
    public static int fontHeight;
    public static int smallFontHeight;
    public static Font currentFont = null;
    /**
     * Key flags are set by keyPressed and normally live for one frame; resetInput clears them all.
     */
    public static boolean upKey;
    public static boolean downKey;
    public static boolean leftKey;
    public static boolean rightKey;
    public static boolean fireKey;
    public static boolean leftSoftKey;
    public static boolean rightSoftKey;
    public static boolean starKey;
    public static boolean hashKey;
    /**
     * Last digit key pressed, or -1 when none.
     */
    public static int digitKey;
    /**
     * Raw key codes that count as soft keys, fixed in initGame to -1 (left) and -4 (right).
     */
    private int leftSoftKeyCode;
    private int rightSoftKeyCode;
    // Corner image index per screen (left, right); -1 draws nothing
    public final static byte cornerMarks[][] = new byte[][]{{-1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, -1}, {1, 0}, {1, 0}, {1, -1}, {1, 0}, {1, -1}, {1, -1}, {1, -1}, {1, -1}, {2, 0}, {-1, 0}, {1, -1}, {-1, 0}, {1, -1}, {1, -1}, {1, -1}, {1, 0}, {1, 0}, {-1, 0}, {1, -1}, {-1, 0}, {2, 0}};
    /**
     * Pushed 8 s ahead by run whenever it has passed.
     */
    public long timerDelay;
    public static boolean debugFlag = false;
    public boolean needsRedraw;
    /**
     * Plays the tunes listed in musicFiles; stays null if its constructor throws.
     */
    public MidiPlayer music;
    /**
     * Tune files by index; musicLengths gives a length per tune at the same index, and both are
     * handed to MidiPlayer.
     */
    public static String[] musicFiles = {"/check.mid", "/deal.mid", "/fold_muck.mid", "/lose.mid", "/place_bet.mid", "/win.mid", "/winjingle.mid", "/shortINTRO45mid.mid"};
    public static int[] musicLengths = {76, 74, 85, 399, 73, 366, 571, 2445};
    public static PokerCanvas instance;
    /**
     * Blocks keyPressed until run first sees stateStep 1 with the shared timer expired.
     */
    public boolean suppressInput = true;
    /**
     * Remembers that the tune at index 7 was playing when music was switched off, so switching it
     * on again restarts it.
     */
    private static boolean introWasPlaying = false;
    boolean pausedFlag = false;
    boolean resumedFlag = false;
    /**
     * Final and set to false in the constructor.
     */
    final boolean audioReady;
    /**
     * Frame timing: start of the current frame, time left to sleep and time the frame took.
     */
    long frameStart;
    long frameRemaining;
    long frameTime;
    /**
     * Time of the next blink tick; advanced by tickInterval and re-anchored when it falls behind.
     */
    long nextTick;
    /**
     * The one shared deadline behind setTimer and timerExpired; loading, tutorial, taunts and chip
     * drops all use it, so setting it for one purpose resets it for every other.
     */
    private static long timerDeadline;
    /**
     * Set by showNotify so the next menu paint redraws the whole screen.
     */
    boolean shownFlag;
    /**
     * Set by hideNotify when a looping tune was cut off, so showNotify can restart it.
     */
    public static boolean pendingMusicResume = false;
    /**
     * Whether the last paint showed an up arrow above the message; hasMoreBelow does the same for
     * the down arrow.
     */
    public boolean hasMoreAbove;
    public boolean hasMoreBelow;

    /**
     * Switches to full screen, publishes the instance, builds the music player and enters loading
     * state 1; the loading work itself happens in the first frames of run.
     */
    public PokerCanvas(PokerMidlet midlet)
    {
        super();
        audioReady = false;
        setFullScreenMode(true);
        instance = this;
        try
        {
            // Any exception here is ignored, so the canvas still starts without music.
            music = new MidiPlayer(musicFiles, musicLengths);
        }
        catch (Exception e)
        {
        }
        PokerCanvas.midlet = midlet;
        // Clears any key flags so the first frame sees no input.
        resetInput();
        // State 1 returns from changeState before any other setup, leaving the loading to
        // updateState.
        changeState(1);
        PokerCanvas.backdrop = null;
    }

    /**
     * Advances the non-menu states once per frame. The checks are separate ifs, not else-ifs, so
     * when one block changes the state, the next block can run in the same call: with an already
     * expired timer, states 1, 6 and 7 can all begin in one frame. In states 2 and 5 it turns the
     * frame's key flags into table actions and asks CardTable to step.
     */
    private void updateState(int stateCode)
    {
        if (state == 1)
        {
            if (stateStep == 0)
            {
                // Uses fixed screen sizes rather than the device's, so all layout below assumes a
                // 132 by 176 area.
                screenHeight = 176;
                screenWidth = 132;
                halfHeight = screenHeight >> 1;
                halfWidth = screenWidth >> 1;
                loadedSettings = true;
                // Defaults apply when no settings are stored or they fail to load. loadedSettings
                // false makes initGame build the default high-score table.
                if (!loadSettings())
                {
                    // Defaults when no settings could be read: name ABCDE, music on, no saved
                    // games, difficulty 1 and stake index 2.
                    playerName = "ABCDE";
                    musicOn = true;
                    normalSaved = false;
                    tournamentSaved = false;
                    difficulty = 1;
                    savedStake = 2;
                    loadedSettings = false;
                }
                // Part 0 paints the splash image while loading, then reads the loading image, the
                // backdrop and both fonts.
                loadImages(0);
                stateStep++;
            }
            // Step 1 only waits; the shared timer decides when the next loading state begins.
            if (stateStep == 1 && timerExpired())
            {
                changeState(6);
            }
        }
        if (state == 6)
        {
            if (stateStep == 0)
            {
                // Paints the loading image synchronously before it is dropped, so the screen keeps
                // that frame while part 1 loads.
                repaintScreen();
                loadingImage = null;
                System.gc();
                loadImages(1);
                stateStep++;
            }
            if (stateStep == 1 && timerExpired())
            {
                changeState(7);
            }
        }
        if (state == 7)
        {
            if (stateStep == 0)
            {
                // Each loadProgress value is painted at once, so the bar fills a quarter after
                // each stage: images part 2, part 3, sound, and initGame.
                repaintScreen();
                loadImages(2);
                loadProgress = 1;
                repaintScreen();
                loadImages(3);
                loadProgress = 2;
                repaintScreen();
                // Opens the sound data file and lets SoundBank read from it; the stream stays open
                // until the lines below.
                loadSoundData();
                try
                {
                    // Closed directly rather than through closeStream; any error while closing is
                    // ignored.
                    PokerCanvas.resourceStream.close();
                }
                catch (Exception e)
                {
                }
                PokerCanvas.resourceStream = null;
                Thread.yield();
                if (musicOn)
                {
                    // Starts the tune at index 7 before the menus are built, when music is on.
                    playMusic(7);
                }
                loadProgress = 3;
                repaintScreen();
                // Must follow image parts 1 to 3 and the font load, since initGame measures fonts
                // and divides by chip sizes.
                initGame();
                loadProgress = 4;
                repaintScreen();
                // The backdrop is released only after the full bar has been painted over it.
                backdrop = null;
                System.gc();
                stateStep++;
            }
            if (stateStep == 1 && timerExpired())
            {
                // currentScreen -1 tells setScreen there is no previous menu. The first menu is the
                // language list (24).
                currentScreen = -1;
                // setScreen with keepCursor false; screen 24 has no back action, so the language
                // must be chosen.
                changeScreen(24);
                return;
            }
        }
        // Table state. When CardTable.state is 2, the result screen is chosen: seat 0, the
        // player's own seat, winning leads to 14 in a normal game or 22 in a tournament; any other
        // winner leads to 16.
        if (stateCode == 2)
        {
            if (CardTable.state == 2)
            {
                if (gameMode == 1)
                {
                    if (game.winnerSeat == 0)
                    {
                        changeScreen(14);
                    }
                    else
                    {
                        changeScreen(16);
                    }
                }
                else
                {
                    if (game.winnerSeat == 0)
                    {
                        changeScreen(22);
                    }
                    else
                    {
                        changeScreen(16);
                    }
                }
            }
            else
            {
                // The left soft key either leaves table state 10 or, when the player has no part
                // in the hand (inRound false), plays the hand to its end at once.
                if (leftSoftKey && state != 5)
                {
                    if (CardTable.state == 10)
                    {
                        CardTable.state = 0;
                        // Delays the next flash by 12 s after dismissing state 10.
                        game.nextFlashTime = System.currentTimeMillis() + 12000L;
                    }
                    else
                    {
                        if (!game.seats[0].inRound)
                        {
                            // Play the rest of the hand without pauses
                            CardTable.skipPrompt = true;
                            // setTimer(-1) makes the shared timer already expired and sleepFor(-1)
                            // does not sleep, so every table step runs without waiting until the
                            // table reaches state 8 or 7. skipPrompt also keeps playMusic silent
                            // during this loop.
                            while ((CardTable.state != 8) && (CardTable.state != 7))
                            {
                                setTimer(-1);
                                sleepFor(-1);
                                game.updateState();
                            }
                            CardTable.skipPrompt = false;
                        }
                    }
                    // Cleared here so the same press is not handled again by a later frame.
                    leftSoftKey = false;
                }
                else
                {
                    if (rightSoftKey || fireKey)
                    {
                        // In table state 10, fire or the right soft key leaves that state with a
                        // bet pending and runs one table step, then returns so the keys are not
                        // handled twice.
                        if (CardTable.state == 10)
                        {
                            rightSoftKey = false;
                            fireKey = false;
                            CardTable.previousState = 10;
                            CardTable.state = 0;
                            game.pendingBet = true;
                            game.updateState();
                            return;
                        }
                        if (rightSoftKey)
                        {
                            // Adds the time since startTime to elapsedMs before opening the pause
                            // menu; resuming from screen 8 resets startTime, so time spent paused
                            // is not counted.
                            game.elapsedMs += (System.currentTimeMillis() - game.startTime);
                            changeScreen(8);
                        }
                        else
                        {
                            // The table is stepped only when not busy; otherwise the frame leaves
                            // it alone.
                            if (!game.busy)
                            {
                                game.updateState();
                            }
                        }
                    }
                    else
                    {
                        if (!game.busy)
                        {
                            game.updateState();
                        }
                    }
                }
            }
        }
        // Tutorial state. cursorY is the tutorial step: each step waits for a table condition,
        // then opens popup 13 whose text index is 82 + cursorY, and setScreen keeps cursorY on
        // that screen. Confirming popup 13 sets a 2 s timer and returns to this state.
        if (stateCode == 5)
        {
            if (CardTable.state == 10)
            {
                if (rightSoftKey || fireKey)
                {
                    rightSoftKey = false;
                    fireKey = false;
                    CardTable.previousState = 10;
                    CardTable.state = 0;
                    game.pendingBet = true;
                    game.updateState();
                    return;
                }
                // The left soft key leaves table state 10 and pushes the next flash 12 s ahead.
                if (leftSoftKey)
                {
                    CardTable.state = 0;
                    game.nextFlashTime = System.currentTimeMillis() + 12000L;
                    leftSoftKey = false;
                    return;
                }
            }
            // Cleared so the right soft key never opens the pause menu in the tutorial.
            rightSoftKey = false;
            game.updateState();
            // Step 0 opens its popup as soon as the table is in state 0.
            if (cursorY == 0)
            {
                if (CardTable.state == 0)
                {
                    cursorY++;
                    changeScreen(13);
                }
            } else if (cursorY == 1)
            {
                // Steps 1 to 3 wait for betStage to equal the step while the table is in state 5;
                // the repaint and 800 ms pause let the player see the table before the popup
                // covers it.
                if ((CardTable.betStage == 1) && (CardTable.state == 5))
                {
                    repaintScreen();
                    sleepFor(800);
                    cursorY++;
                    changeScreen(13);
                }
            } else if (cursorY == 2)
            {
                if ((CardTable.betStage == 2) && (CardTable.state == 5))
                {
                    repaintScreen();
                    sleepFor(800);
                    cursorY++;
                    changeScreen(13);
                }
            } else if (cursorY == 3)
            {
                if ((CardTable.betStage == 3) && (CardTable.state == 5))
                {
                    repaintScreen();
                    sleepFor(800);
                    cursorY++;
                    changeScreen(13);
                }
            } else if (cursorY == 4)
            {
                // Step 4 waits for the end of the hand, table state 8 or 7.
                if ((CardTable.state == 8) || (CardTable.state == 7))
                {
                    cursorY++;
                    changeScreen(13);
                }
            } else
            if ((cursorY == 5) && ((CardTable.betStage == 0) || (CardTable.state == 2)))
            {
                // After the last step cursorY becomes 6 and the menu screen 2 returns, which ends
                // the tutorial view.
                cursorY++;
                setScreen(2, true);
            }
        } else
        if (stateCode == 8)
        {
            if (fireKey || rightSoftKey)
            {
                changeScreen(0);
                return;
            }
            {
                // Move the card around the screen edge
                int xDelta = MenuItem.cardWidth >> 1;
                // Step 1 moves down 9 px per frame, step 2 right by half a card width, step 3 up
                // and step 4 left, so starting at the top-left corner the card circles the screen:
                // down the left edge, along the bottom, up the right edge and back along the top.
                int yStep = 9;
                if (stateStep == 1)
                {
                    xDelta = 0;
                } else
                if (stateStep == 2)
                {
                    yStep = 0;
                } else
                if (stateStep == 3)
                {
                    xDelta = 0;
                    yStep = -yStep;
                } else
                if (stateStep == 4)
                {
                    yStep = 0;
                    xDelta = -xDelta;
                }
                cursorX += xDelta;
                cursorY += yStep;
                if (stateStep == 1)
                {
                    // Each direction ends when the card reaches its margin: 4 px above the bottom,
                    // 3 px from the right, the header at the top and 3 px from the left. The
                    // position is clamped to that margin and the next step begins.
                    if ((cursorY + MenuItem.cardHeight) > (screenHeight - (4)))
                    {
                        cursorY = screenHeight - ((4) + MenuItem.cardHeight);
                        stateStep++;
                    }
                } else
                if (stateStep == 2)
                {
                    if (cursorX + MenuItem.cardWidth > (screenWidth - (3)))
                    {
                        cursorX = screenWidth - ((3) + MenuItem.cardWidth);
                        stateStep++;
                    }
                } else
                if (stateStep == 3)
                {
                    if (cursorY < TextMenu.headerHeight)
                    {
                        cursorY = TextMenu.headerHeight;
                        stateStep++;
                    }
                } else
                if (stateStep == 4)
                {
                    if (cursorX < (3))
                    {
                        cursorX = (3);
                        stateStep = 1;
                    }
                }
            }
            // In state 8, cursorIndex is the card rank and currentScreen the suit. Ranks run 0..11
            // and then wrap to -1, which paint draws as rank 12, so each suit shows 13 cards before
            // the suit advances through 0..3.
            cursorIndex++;
            // Example: starting from rank -1, the sequence is 0, 1, ..., 11, then -1 again with
            // currentScreen moving from 0 to 1.
            if (cursorIndex == 12)
            {
                cursorIndex = -1;
                currentScreen++;
                if (currentScreen > 3)
                {
                    currentScreen = 0;
                }
            }
        }
    }


    /**
     * Handles one frame of a menu screen, with screen equal to currentScreen. It animates the
     * scrolling message and the screen-7 description. It then applies the key flags in three
     * groups: up and down move the menu cursor; the left soft key goes back; and fire or the right
     * soft key confirm the current choice. Setting menus[...].lastCursor to -1 makes the next
     * paint clear and redraw the whole screen.
     */
    private void updateFrame(int screen)
    {
        // The message swings between two bounds. Leftward, it stops once its right end is 7 px
        // inside the right edge; rightward, it stops at x = 7. Example: screen 132 wide, message
        // 150 wide: it runs from 7 down to 132 - 7 - 150 = -25 and back.
        if (messageScrolls)
        {
            scrollOffset += (scrollSpeed * 1);
            if (scrollSpeed < 0)
            {
                if ((scrollOffset + messageWidth) < (screenWidth - ((7))))
                {
                    scrollOffset = screenWidth - ((7) + messageWidth);
                    scrollSpeed *= -1;
                }
            } else if (scrollOffset > ((7)))
            {
                scrollOffset = (7);
                scrollSpeed *= -1;
            }
            menus[currentScreen].lastCursor = -1;
        }
        // Screen 7 info panel: text that overflowed its box (infoOverflows) scrolls up one pixel
        // per frame after a 3 s wait. It pauses 3 s at the end, then resetInfoScroll jumps back to
        // the top and the cycle repeats.
        if (((screen == 7)))
        {
            // Only descriptions found to overflow in the one-line test scroll at all.
            if (infoOverflows[cursorIndex])
            {
                // The subtraction form tests whether the waiting time has passed.
                if ((infoUntil - System.currentTimeMillis()) < 0L)
                {
                    boolean flag0 = false;
                    boolean flag1 = false;
                    // infoScroll is the negative scroll offset, and 0 means the top. The end is
                    // reached once -infoScroll + infoHeight is no longer below the text height.
                    // Example: text 60 px tall with infoHeight 20 stops at infoScroll -40.
                    if (infoScroll == 0)
                    {
                        flag0 = true;
                    } else
                    if ((-infoScroll + CardTable.infoHeight) < infoBox.height)
                    {
                        flag0 = true;
                        flag1 = true;
                    } else
                    {
                        // The end was reached and its 3 s pause has passed, so the text jumps back
                        // to the top and waits 3 s again.
                        resetInfoScroll();
                        menus[currentScreen].lastCursor = -1;
                    }
                    if (flag0)
                    {
                        menus[currentScreen].lastCursor = -1;
                        infoScroll--;
                        // Arms the 3 s pause at the end once the last pixel row has been scrolled
                        // into view.
                        if ((flag1) && (-infoScroll + CardTable.infoHeight) >= (infoBox.height))
                        {
                            infoUntil = (System.currentTimeMillis() + 3000L);
                        }
                    }
                }
            }
        }
        // upKey is set by 2 or UP and downKey by 8 or DOWN. They move the menu cursor on
        // every screen.
        if (upKey)
        {
            // moveCursor(true) moves up; both calls run on every screen, including screens whose
            // menus have no items.
            menus[screen].moveCursor(true);
        } else
        if (downKey)
        {
            menus[screen].moveCursor(false);
        }
        // The left soft key acts as the back action, returning to previousMenu or a fixed parent
        // screen. Fire and the right soft key go to the confirm branch below.
        if (!fireKey && !rightSoftKey)
        {
            // Each screen returns either to previousMenu or to a fixed parent; screens not listed
            // ignore the left soft key.
            if (leftSoftKey)
            {
                if (currentScreen == 1)
                {
                    setScreen(previousMenu, true);
                } else
                if (currentScreen == 2)
                {
                    setScreen(0, true);
                } else
                if (currentScreen == 3)
                {
                    setScreen(8, true);
                } else
                if (currentScreen == 4)
                {
                    setScreen(previousMenu, true);
                } else
                if (currentScreen == 5)
                {
                    // The new-game or continue screen 5 always returns to the mode menu 20.
                    setScreen(20, true);
                } else
                if (currentScreen == 25)
                {
                    // The new-game confirmation 25 returns to screen 5 through changeScreen, which
                    // records 25 as previousMenu.
                    changeScreen(5);
                } else
                if (currentScreen == 6)
                {
                    // Screen 6 goes back to 5 only when the current mode has a saved game, because
                    // setScreen(5) would otherwise send the player straight back to 6.
                    if (gameMode == 1)
                    {
                        if (normalSaved)
                        {
                            setScreen(5, true);
                        }
                        else
                        {
                            setScreen(20, true);
                        }
                    }
                    else
                    if (tournamentSaved)
                    {
                        setScreen(5, true);
                    }
                    else
                    {
                        setScreen(20, true);
                    }
                } else
                if (currentScreen == 7)
                {
                    setScreen(6, true);
                } else
                if (currentScreen == 8)
                {
                    // Leaving the pause menu resumes the table; resetting startTime here starts a
                    // new timing span.
                    changeState(2);
                    game.startTime = System.currentTimeMillis();
                } else
                if (currentScreen == 9)
                {
                    setScreen(previousMenu, true);
                } else
                if (currentScreen == 10)
                {
                    setScreen(previousMenu, true);
                } else
                if (currentScreen == 11)
                {
                    setScreen(previousMenu, true);
                } else
                if (currentScreen == 12)
                {
                    setScreen(previousMenu, true);
                } else
                if (currentScreen == 13)
                {
                    setScreen(2, true);
                } else
                if (currentScreen == 15)
                {
                    setScreen(previousMenu, true);
                } else
                if (currentScreen == 17)
                {
                    changeScreen(0);
                } else
                if (currentScreen == 18 && previousMenu == 8)
                {
                    changeScreen(8);
                } else
                if (currentScreen == 19)
                {
                    setScreen(previousMenu, true);
                } else
                if (currentScreen == 20)
                {
                    // keepCursor false makes the main menu reset its cursor when returning from
                    // the mode menu.
                    setScreen(0, false);
                } else
                if (currentScreen == 21)
                {
                    // Screen 21 shown after a tournament win (from 22) has no way back.
                    if (previousMenu != 22)
                    {
                        setScreen(previousMenu, true);
                    }
                } else
                if (currentScreen == 23)
                {
                    setScreen(previousMenu, true);
                }
            }
            else
            {
                // Screens that ignore the menu's own cursor move cursorY or cursorX themselves
                // here and clamp them to their ranges.
                if (currentScreen == 15)
                {
                    // Screen 15 has six pages, cursorY 0 to 5; paint draws page 0 from
                    // Bank.payouts and pages 1 to 5 from Bank.rates[cursorY - 1].
                    if (upKey)
                    {
                        cursorY--;
                        if (cursorY < 0)
                        {
                            cursorY = 0;
                        }
                        menus[currentScreen].lastCursor = -1;
                    } else
                    if (downKey)
                    {
                        cursorY++;
                        if (cursorY > 5)
                        {
                            cursorY = 5;
                        }
                        menus[currentScreen].lastCursor = -1;
                    }
                } else
                if (currentScreen == 7)
                {
                    // leftKey (4 or LEFT) moves the column left and rightKey (6 or RIGHT) moves it
                    // right, within 0..3. Up and down pick the row 0..2. Example: row 2, column 1
                    // gives cursorIndex 9.
                    if (leftKey)
                    {
                        if (cursorY < 3)
                        {
                            cursorX--;
                            if (cursorX < 0)
                            {
                                cursorX = 0;
                            }
                        }
                        menus[currentScreen].lastCursor = -1;
                    } else
                    if (rightKey)
                    {
                        if (cursorY < 3)
                        {
                            cursorX++;
                            if (cursorX == 4)
                            {
                                cursorX = 3;
                            }
                        }
                        menus[currentScreen].lastCursor = -1;
                    } else
                    if (upKey)
                    {
                        cursorY--;
                        if (cursorY < 0)
                        {
                            cursorY = 0;
                        }
                        menus[currentScreen].lastCursor = -1;
                    } else
                    if (downKey)
                    {
                        cursorY++;
                        if (cursorY >= 3)
                        {
                            cursorY = 2;
                        }
                        menus[currentScreen].lastCursor = -1;
                    }
                    // The description box is rebuilt only when the cell under the cursor changes,
                    // which also restarts its scroll.
                    int oldIndex = cursorIndex;
                    cursorIndex = (cursorY * 4) + cursorX;
                    if (oldIndex != cursorIndex)
                    {
                        setInfoText(cursorIndex, false);
                    }
                    // Screen 7 sets a 10 s timer on entry; if nothing is picked by then, message
                    // 99 is shown once and the timer is pushed far ahead.
                    if ((!tauntShown) && (game.seatCount == 0) && timerExpired())
                    {
                        message = textsWhite[99];
                        menus[currentScreen].lastCursor = -1;
                        setTimer(500000);
                        layoutMessage();
                        tauntShown = true;
                    }
                } else
                if (currentScreen == 6)
                {
                    // Columns 0 to 4 are name letters and column 5 (nameLetters.length) is the
                    // stake; up and down cycle a letter through all 29 characters or move the
                    // stake index within Bank.amounts. Example: down on '-' (index 28) wraps to
                    // 'A' (index 0).
                    if (downKey)
                    {
                        if (cursorX == nameLetters.length)
                        {
                            cursorY++;
                            if (cursorY >= Bank.amounts.length)
                            {
                                cursorY = Bank.amounts.length - 1;
                            }
                        }
                        else
                        {
                            nameLetters[cursorX]++;
                            if (nameLetters[cursorX] >= letters.length)
                            {
                                nameLetters[cursorX] = 0;
                            }
                        }
                        menus[currentScreen].lastCursor = -1;
                    } else
                    if (upKey)
                    {
                        if (cursorX == nameLetters.length)
                        {
                            cursorY--;
                            if (cursorY < 0)
                            {
                                cursorY = 0;
                            }
                        }
                        else
                        {
                            nameLetters[cursorX]--;
                            if (nameLetters[cursorX] < 0)
                            {
                                nameLetters[cursorX] = (byte) (letters.length - 1);
                            }
                        }
                        menus[currentScreen].lastCursor = -1;
                    } else
                    if (rightKey)
                    {
                        // The stake column is only selectable in a normal game
                        int lastColumn = nameLetters.length - 1;
                        // In a tournament the cursor stops at the last letter, so cursorY keeps
                        // the savedStake value that setScreen loaded and the stake is not changed.
                        if (gameMode == 1)
                        {
                            lastColumn = nameLetters.length;
                        }
                        cursorX++;
                        if (cursorX > lastColumn)
                        {
                            cursorX = lastColumn;
                        }
                        menus[currentScreen].lastCursor = -1;
                    } else
                    if (leftKey)
                    {
                        cursorX--;
                        if (cursorX < 0)
                        {
                            cursorX = 0;
                        }
                        menus[currentScreen].lastCursor = -1;
                    }
                } else
                if (currentScreen == 9)
                {
                    // Screen 9 pages through the ten example hands, cursorY 0 to 9.
                    if (upKey)
                    {
                        cursorY--;
                        if (cursorY < 0)
                        {
                            cursorY = 0;
                        }
                        menus[currentScreen].lastCursor = -1;
                    }
                    if (downKey)
                    {
                        cursorY++;
                        if (cursorY > 9)
                        {
                            cursorY = 9;
                        }
                        menus[currentScreen].lastCursor = -1;
                    }
                } else
                if (currentScreen == 23)
                {
                    // Screen 23 pages through the high-score entries, clamped to the table's
                    // length.
                    if (upKey)
                    {
                        cursorY--;
                        if (cursorY < 0)
                        {
                            cursorY = 0;
                        }
                        menus[currentScreen].lastCursor = -1;
                    }
                    if (downKey)
                    {
                        cursorY++;
                        if (cursorY >= hallOfFameHands.length)
                        {
                            cursorY = hallOfFameHands.length - 1;
                        }
                        menus[currentScreen].lastCursor = -1;
                    }
                } else
                if (currentScreen == 14)
                {
                    // The chip board on the win screen animates only for a hardest table;
                    // otherwise the frame does nothing more here, popup scrolling included.
                    if (!game.hardestTable)
                    {
                        return;
                    }
                    if (!chipLanded)
                    {
                        // Drop the falling chip onto the first free slot of its column
                        cursorY += fallSpeed;
                        // Gravity: speed grows by one pixel per frame each frame. cursorY is the
                        // bottom of the chip, since paint anchors it at its bottom edge.
                        fallSpeed++;
                        int landingY = 0;
                        int slot = 0;
                        // Find the lowest free slot. Slot i lands i chip heights above
                        // boardBottom.
                        for (int i = 0; i != board[cursorX].length; i++)
                        {
                            // The first free slot from the bottom is the landing slot, because
                            // slots fill in order.
                            if (board[cursorX][i] == -1)
                            {
                                landingY = boardBottom - i * Bank.chipHeight;
                                slot = i;
                                break;
                            }
                        }
                        if (cursorY > landingY)
                        {
                            cursorY = landingY;
                            // The chip bounces back at a third of its speed. Any impact speed from
                            // 3 to 5 becomes -1 and fixes the chip in place; 12 rebounds at -4.
                            fallSpeed = -(fallSpeed / 3);
                            // The chip settles only when the bounce speed has dropped to a
                            // magnitude of one; until then it bounces again from the landing
                            // point.
                            if (Math.abs(fallSpeed) == 1)
                            {
                                board[cursorX][slot] = (byte) fallingChip;
                                chipLanded = true;
                                // Filling the top slot of any column clears the whole board, so
                                // every column always keeps a free slot for the search above. The
                                // next chip then waits 3 s instead of 125 ms.
                                if (slot + 1 == board[cursorX].length)
                                {
                                    // The whole board is emptied when a column fills, so a new
                                    // round of chips starts on a clear board.
                                    for (int i = 0; i != board.length; i++)
                                    {
                                        for (int j = 0; j != board[i].length; j++)
                                        {
                                            board[i][j] = -1;
                                        }
                                    }
                                    setTimer(3000);
                                }
                                else
                                {
                                    setTimer(125);
                                }
                            }
                        }
                        menus[currentScreen].lastCursor = -1;
                    }
                    else
                    if (timerExpired())
                    {
                        // Next chip: a random column, starting one chip height below boardY and
                        // falling at twice the chip height per frame. Its picture index comes from
                        // chipImages[0], and paint takes the same index from chipImages[gameMode],
                        // which has the same length.
                        fallSpeed = Bank.chipHeight * 2;
                        // Starts the next chip: not yet landed, at a random column and near the
                        // top of the board.
                        chipLanded = false;
                        cursorX = PokerCanvas.randomInt(board.length);
                        cursorY = boardY + Bank.chipHeight;
                        fallingChip = PokerCanvas.randomInt(chipImages[0].length);
                    }
                }
                // On screens with a popup, the down key passes 2 and the up key passes 1 to
                // scrollBy.
                if (popup != null)
                {
                    if (downKey)
                    {
                        popup.scrollBy(2);
                        menus[currentScreen].lastCursor = -1;
                    }
                    if (upKey)
                    {
                        popup.scrollBy(1);
                        menus[currentScreen].lastCursor = -1;
                    }
                }
            }
        }
        else
        {
            // The choice is the menu cursor of this screen; screens without items use their own
            // cursor fields instead.
            int choice = menus[screen].cursor;
            if (currentScreen == 0)
            {
                // Main menu: 0 opens the mode menu 20, 1 the options 1, 2 the help menu 2, 3 the
                // about popup 4, and 4 saves settings and quits.
                if (choice == 0)
                {
                    changeScreen(20);
                } else
                if (choice == 1)
                {
                    changeScreen(1);
                } else
                if (choice == 2)
                {
                    changeScreen(2);
                } else
                if (choice == 3)
                {
                    changeScreen(4);
                } else
                if (choice == 4)
                {
                    quit();
                }
            } else
            if (currentScreen == 14)
            {
                // On a normal-game win (screen 14) any confirm key opens the statistics.
                changeScreen(18);
            } else
            if (currentScreen == 20)
            {
                // Mode menu: 0 picks a normal game, 1 a tournament, and 2 opens the high-score
                // table 23. Screen 5 then shows continue or new game, or is skipped when no save
                // exists.
                if (choice == 2)
                {
                    changeScreen(23);
                } else
                {
                    if (choice == 0)
                    {
                        gameMode = 1;
                    } else
                    if (choice == 1)
                    {
                        gameMode = 0;
                    }
                    setScreen(5, false);
                }
            // Language selection
            } else if (currentScreen == 24)
            {
                // Files are read from the folder of the chosen language. textsYellow is always
                // replaced, but textsWhite only for entries after the first, because initGame
                // already loaded the English white texts.
                String lang = null;
                // Choice 4, and any value past it, loads the last language folder.
                if (choice == 0) lang = "/english";
                else
                if (choice == 1) lang = "/french";
                else
                if (choice == 2) lang = "/italian";
                else
                if (choice == 3) lang = "/german";
                else
                lang = "/spanish";
                // Each file holds a string count followed by that many UTF strings, read by
                // readTextFile.
                PokerCanvas.textsYellow = PokerCanvas.readTextFile(new StringBuffer().append(lang).append("/text_yellow.dat").toString());
                if (choice != 0)
                {
                    PokerCanvas.textsWhite = null;
                    PokerCanvas.textsWhite = PokerCanvas.readTextFile(new StringBuffer().append(lang).append("/text_white.dat").toString());
                }
                // pauseLabelX depends on the width of a translated string, so it is recomputed
                // after each language change.
                game.pauseLabelX = (screenWidth - (game.textLeft + PokerCanvas.bigFont.measure(PokerCanvas.textsWhite[34])));
                // infoOverflows[i] records whether the description of opponent i overflows a box
                // one line height tall (pages > 0). Only those descriptions scroll on screen 7.
                infoOverflows = new boolean[12];
                // Each description is built once in the one-line box to measure it; the later
                // screen-7 builds use the tall box for drawing.
                for (int i = 0; i != 12; i++)
                {
                    setInfoText(i, true);
                    infoOverflows[i] = (infoBox.pages > 0);
                }
                // The main menu follows the language choice; previousMenu becomes 24.
                changeScreen(0);
            } else
            if (currentScreen == 18)
            {
                // Stats screen: opened from pause (8) it ignores confirm, after a loss (16) it
                // goes to the main menu, and in a normal game also to the main menu. In a
                // tournament it leads to the next round (21), or to the win animation once round
                // passes 4. Example: winning round 4 makes round 5 on screen 22, and then this
                // branch calls changeState(8).
                if (previousMenu != 8)
                {
                    if (previousMenu == 16)
                    {
                        changeScreen(0);
                    }
                    else
                    if (gameMode == 0)
                    {
                        if (round > 4)
                        {
                            changeState(8);
                        }
                        else
                        {
                            changeScreen(21);
                        }
                    }
                    else
                    {
                        changeScreen(0);
                    }
                }
            } else if (currentScreen == 17)
            {
                changeScreen(0);
            } else if (currentScreen == 16)
            {
                changeScreen(18);
            } else if (currentScreen == 5)
            {
                // Screen 5: choice 0 continues the saved game of the current mode, and choice 1
                // starts a new one through the confirmation screen 25.
                if (choice == 0)
                {
                    if (gameMode == 0)
                    {
                        // A saved tournament goes through the round screen 21, which keeps its
                        // restored seats; a normal game starts a new round at once with a random
                        // value 0 to 4.
                        freshRound = false;
                        // freshRound false makes screen 21 keep the restored seats instead of
                        // drawing new opponents.
                        restoreGame();
                        changeScreen(21);
                    }
                    else
                    {
                        restoreGame();
                        game.startRound(true, false, PokerCanvas.randomInt(5));
                        game.beginRound(true);
                        changeState(2);
                    }
                } else
                if (choice == 1)
                {
                    changeScreen(25);
                }
            } else
            if (currentScreen == 25)
            {
                // Only the right soft key moves on from screen 25; fire is ignored there.
                if (rightSoftKey)
                {
                    changeScreen(6);
                }
            } else
            if (currentScreen == 6)
            {
                // Builds the name from the chosen letters and keeps the stake index; a normal game
                // continues to opponent selection, and a tournament continues to the round screen.
                StringBuffer nameBuf = new StringBuffer();
                for (int i = 0; i != nameLetters.length; i++)
                {
                    nameBuf.append(letters[nameLetters[i]]);
                }
                playerName = new String(nameBuf);
                savedStake = cursorY;
                if (gameMode == 1)
                {
                    changeScreen(7);
                }
                else
                {
                    changeScreen(21);
                }
            } else
            if (currentScreen == 7)
            {
                // On this screen fire toggles the opponent under the cursor, and the right soft key
                // (the else branch) starts the game.
                if (fireKey)
                {
                    if (tauntShown)
                    {
                        message = textsWhite[66];
                        layoutMessage();
                        tauntShown = false;
                    }
                    // Row 3 replaces the selection with maxSeats - 1 distinct random
                    // opponents. The retry loop finishes only if that count is at most 12.
                    if (cursorY == 3)
                    {
                        // Clears the selection before drawing new opponents; the draw loop repeats
                        // seeds until an unpicked one comes up.
                        for (int i = 0; i != selected.length; i++)
                        {
                            selected[i] = false;
                        }
                        for (int i = 1; i != game.maxSeats; i++)
                        {
                            int seed;
                            do
                            {
                                seed = PokerCanvas.randomInt(selected.length);
                            }
                            while (selected[seed]);
                            selected[seed] = true;
                        }
                        // The seat count is set directly because the loop above picked exactly
                        // maxSeats - 1 opponents.
                        game.seatCount = game.maxSeats - 1;
                    }
                    else
                    {
                        if (!selected[cursorIndex])
                        {
                            // At most maxSeats - 1 opponents can be picked, because the player
                            // takes one seat.
                            if (game.seatCount < game.maxSeats - 1)
                            {
                                // A further pick is ignored once the table is full.
                                selected[cursorIndex] = true;
                                game.seatCount++;
                            }
                        }
                        else
                        {
                            selected[cursorIndex] = false;
                            game.seatCount--;
                        }
                    }
                    menus[currentScreen].lastCursor = -1;
                    // The hint is cleared when the table is full and shown again otherwise.
                    if (game.seatCount == game.maxSeats - 1)
                    {
                        message = "";
                    }
                    else
                    {
                        message = textsWhite[66];
                        layoutMessage();
                        tauntShown = true;
                    }
                    if (game.seatCount == 0)
                    {
                        // With nobody picked, the right corner image is hidden.
                        cornerMarks[7][1] = -1;
                    }
                    else
                    {
                        cornerMarks[7][1] = 0;
                    }
                }
                else
                {
                    // hardestTable ends true only for a full table whose opponents all have an
                    // index of 8 or higher.
                    if (game.seatCount > 0)
                    {
                        // Assumes the hardest table and clears the flag as soon as a picked index
                        // below 8 appears or the table is not full.
                        game.hardestTable = true;
                        byte[] chosen = new byte[game.seatCount];
                        int chosenCount = 0;
                        for (int i = 0; i != selected.length; i++)
                        {
                            if (selected[i])
                            {
                                // The picked indexes are collected in ascending order, so
                                // opponents take seats 1, 2 and so on in index order.
                                chosen[chosenCount] = (byte) i;
                                ++chosenCount;
                                if (i < 8)
                                {
                                    game.hardestTable = false;
                                }
                                if (chosenCount == chosen.length)
                                {
                                    break;
                                }
                            }
                        }
                        if (game.seatCount < game.maxSeats - 1)
                        {
                            game.hardestTable = false;
                        }
                        // From here seatCount includes the player at seat 0.
                        game.seatCount++;
                        int seatTotal = game.seatCount;
                        game.seats = new PlayerSeat[seatTotal];
                        game.seats[0] = new PlayerSeat(playerName, 0);
                        game.seats[0].flopsSeen = 0;
                        for (int i = 1; i != seatTotal; i++)
                        {
                            game.seats[i] = new PlayerSeat(chosen[i - 1], 1);
                            game.seats[i].flopsSeen = 0;
                        }
                        for (int i = 0; i != seatTotal; i++)
                        {
                            // Every seat starts with the same stack, the amount at savedStake;
                            // normalize then adjusts the bank.
                            game.seats[i].bank.chips = Bank.amounts[savedStake];
                            game.seats[i].bank.normalize();
                        }
                        // Starts a round of a new game, saves it once it is drawn, and returns at
                        // once so the rest of the method does not handle the same key again.
                        game.startRound(false, gameMode == 0, PokerCanvas.randomInt(5));
                        game.beginRound(true);
                        changeState(2);
                        repaintScreen();
                        saveGameRecord();
                        return;
                    }
                    // Confirming with nobody picked shows message 99 and pushes the timer far
                    // ahead.
                    message = textsWhite[99];
                    menus[currentScreen].lastCursor = -1;
                    setTimer(500000);
                    layoutMessage();
                    tauntShown = true;
                }
            } else
            if (currentScreen == 22)
            {
                // Winning a tournament round raises round before the statistics are shown.
                round++;
                changeScreen(18);
            } else
            if (currentScreen == 21)
            {
                // Starts play at the round prepared by setScreen(21).
                game.beginRound(true);
                changeState(2);
                // After a restored game freshRound is false, so that round is not saved again
                // here.
                if (freshRound)
                {
                    // The repaint shows the table before the save, which writes the record store.
                    repaintScreen();
                    saveGameRecord();
                }
            } else
            if (currentScreen == 2)
            {
                // Help menu: 1 starts the tutorial at step 0 with popup 13 first and music
                // stopped; 2 opens the example hands 9; 0 the popup 11; and 3 the chip table 15.
                if (choice == 1)
                {
                    cursorY = 0;
                    changeState(5);
                    changeScreen(13);
                    stopMusic();
                } else
                if (choice == 2)
                {
                    changeScreen(9);
                } else
                if (choice == 0)
                {
                    changeScreen(11);
                } else
                if (choice == 3)
                {
                    changeScreen(15);
                }
            } else
            if (currentScreen == 3)
            {
                // The same help pages reached from the pause menu, whose left soft key returns to
                // 8; choice 3 opens popup 19.
                if (choice == 0)
                {
                    changeScreen(9);
                } else
                if (choice == 1)
                {
                    changeScreen(11);
                } else
                if (choice == 2)
                {
                    changeScreen(15);
                } else
                if (choice == 3)
                {
                    changeScreen(19);
                }
            } else
            if ((currentScreen != 9) && (currentScreen != 15) && (currentScreen != 19))
            {
                if (currentScreen == 1)
                {
                    if (choice == 0)
                    {
                        if (musicOn)
                        {
                            // Remember whether the intro tune was playing
                            if (SoundBank.supported)
                            {
                                // Either the MMAPI player (when SoundBank.supported) or
                                // SoundBank's own sound is asked whether the tune at index 7 is
                                // running.
                                if (music.currentTrack == 7 && music.player != null && music.player.getState() == Player.STARTED)
                                {
                                    introWasPlaying = true;
                                }
                            }
                            else
                            {
                                if (SoundBank.currentIndex == 7 && SoundBank.sounds[7].getState() == 0)
                                {
                                    introWasPlaying = true;
                                }
                            }
                        }
                        stopMusic();
                        // musicOn switches all music on and off; playMusic and stopMusic do
                        // nothing while it is false.
                        musicOn = !musicOn;
                        if (musicOn && introWasPlaying)
                        {
                            introWasPlaying = false;
                            playMusic(7);
                        }
                    } else
                    if (choice == 1)
                    {
                        // Difficulty cycles 0, 1, 2, then back to 0.
                        difficulty ++;
                        if (difficulty > 2)
                        {
                            difficulty = 0;
                        }
                    }
                    // Re-entering the options screen to refresh its items must not overwrite
                    // previousMenu, or the left soft key would return to the options screen itself.
                    int lastMenu = previousMenu;
                    setScreen(currentScreen, true);
                    previousMenu = lastMenu;
                } else
                if (currentScreen != 11)
                {
                    // Pause menu: 0 resumes, 1 shows the player's hand description (12), 2 the
                    // statistics (18), 3 the options (1), 4 the help menu (3), and 5 the main
                    // menu.
                    if (currentScreen == 8)
                    {
                        if (choice == 0)
                        {
                            changeState(2);
                            game.startTime = System.currentTimeMillis();
                        } else
                        if (choice == 1)
                        {
                            changeScreen(12);
                        } else
                        if (choice == 2)
                        {
                            changeScreen(18);
                        } else
                        if (choice == 3)
                        {
                            changeScreen(1);
                        } else
                        if (choice == 4)
                        {
                            changeScreen(3);
                        } else
                        if (choice == 5)
                        {
                            changeScreen(0);
                        }
                    } else
                    if (currentScreen != 12)
                    {
                        // Screen 10 returns to previousMenu on confirm.
                        if (currentScreen == 10)
                        {
                            setScreen(previousMenu, true);
                        } else
                        if (currentScreen == 13)
                        {
                            // Confirming the tutorial popup returns to the table view (drawScreen
                            // false) with a 2 s timer, while the state stays 5.
                            setTimer(2000);
                            drawScreen = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the up and down flags are kept across frames (see run), so only they are cleared on
     * release, for the same keys that keyPressed sets them for.
     */
    public void keyReleased(int code)
    {
        int action = getGameAction(code);
        if (action == Canvas.UP || code == Canvas.KEY_NUM2)
        {
            upKey = false;
        }
        else
        {
            if (action == Canvas.DOWN || code == Canvas.KEY_NUM8)
            {
                downKey = false;
            }
        }
    }

    /**
     * Each key sets a flag for one frame; run clears it after the frame. Mapping: 2 or UP sets
     * upKey, 4 or LEFT sets leftKey, 6 or RIGHT sets rightKey, and 8 or DOWN sets downKey.
     * The soft keys are matched on the raw codes set in initGame (-1 left, -4 right) before
     * anything else.
     */
    public void keyPressed(int code)
    {
        if (suppressInput)
        {
            return;
        }
        int action = getGameAction(code);
        // The soft keys return early, so they never also set a digit, star, hash or direction
        // flag.
        if (code == leftSoftKeyCode)
        {
            leftSoftKey = true;
            return;
        }
        if (code == rightSoftKeyCode)
        {
            rightSoftKey = true;
            return;
        }
        if (code == Canvas.KEY_NUM1)
        {
            // Digit keys record digitKey; the direction flags are set further down from the same
            // codes.
            digitKey = 1;
        }
        else
        if (code == Canvas.KEY_NUM2)
        {
            digitKey = 2;
        }
        else
        if (code == Canvas.KEY_NUM3)
        {
            digitKey = 3;
        }
        else
        if (code == Canvas.KEY_NUM4)
        {
            digitKey = 4;
        }
        else
        if (code == Canvas.KEY_NUM5)
        {
            digitKey = 5;
        }
        else
        if (code == Canvas.KEY_NUM6)
        {
            digitKey = 6;
        }
        else
        if (code == Canvas.KEY_NUM7)
        {
            digitKey = 7;
        }
        else
        if (code == Canvas.KEY_NUM8)
        {
            digitKey = 8;
        }
        else
        if (code == Canvas.KEY_NUM9)
        {
            digitKey = 9;
        }
        else
        if (code == Canvas.KEY_NUM0)
        {
            digitKey = 0;
        }
        if (code == Canvas.KEY_STAR)
        {
            starKey = true;
        }
        else
        if (code == Canvas.KEY_POUND)
        {
            hashKey = true;
        }
        // Keys 2, 4, 6 and 8 set direction flags by their raw codes, and 5 (through digitKey) sets
        // fire.
        if (code == Canvas.KEY_NUM2)
        {
            upKey = true;
        }
        else
        if (code == Canvas.KEY_NUM4)
        {
            leftKey = true;
        }
        else
        if (code == Canvas.KEY_NUM6)
        {
            rightKey = true;
        }
        else
        if (code == Canvas.KEY_NUM8)
        {
            downKey = true;
        }
        else
        if (digitKey == 5)
        {
            fireKey = true;
        }
        // Game actions are also checked, so a key with both a digit code and a game action can set
        // more than one flag.
        if (action == Canvas.FIRE)
        {
            fireKey = true;
        }
        else
        if (action == Canvas.UP)
        {
            upKey = true;
        }
        else
        if (action == Canvas.LEFT)
        {
            leftKey = true;
        }
        else
        if (action == Canvas.RIGHT)
        {
            rightKey = true;
        }
        else
        if (action == Canvas.DOWN)
        {
            downKey = true;
        }
    }

    /**
     * Chooses the sound file by whether SoundBank.supported is set and lets SoundBank read it:
     * initPlayers in one case, loadSounds in the other. The stream is left open for the caller to
     * close.
     */
    public void loadSoundData()
    {
        if (SoundBank.supported)
        {
            PokerCanvas.openStream("/sm.dat");
        }
        if (!SoundBank.supported)
        {
            PokerCanvas.openStream("/sn.dat");
        }
        if (SoundBank.supported)
        {
            SoundBank.initPlayers(PokerCanvas.resourceStream);
        }
        if (!SoundBank.supported)
        {
            SoundBank.loadSounds(PokerCanvas.resourceStream);
        }
    }

    /**
     * Ignores index -1, any tune during the hand fast-forward in state 2, and all tunes while
     * music is off; otherwise hands the index to the MidiPlayer.
     */
    public void playMusic(int index)
    {
        if (index == -1)
        {
            return;
        }
        if (state == 2 && CardTable.skipPrompt)
        {
            return;
        }
        if (!musicOn)
        {
            return;
        }
        if (index == 6)
        {
            music.play(index);
            return;
        }
        music.play(index);
        return;
    }

    /**
     * Does nothing while music is off, so music switched off is not stopped a second time.
     */
    public void stopMusic()
    {
        if (!musicOn)
        {
            return;
        }
        music.stop();
    }

    /**
     * Builds the menus and the layout. It must run after image parts 1 and 2, because the board
     * size divides by Bank.chipWidth and Bank.chipHeight and uses the card height.
     */
    public void initGame()
    {
        // The soft keys are matched on these raw codes only; keyPressed compares the exact values.
        rightSoftKeyCode = -4;
        leftSoftKeyCode = -1;
        fontHeight = bigFont.getHeight();
        smallFontHeight = smallFont.getHeight();
        loadProgress = 3;
        repaintScreen();
        // Language names go into textsYellow until a language is chosen on screen 24, and
        // textsWhite starts with the English file.
        textsYellow = readTextFile("/languages.dat");
        PokerCanvas.textsWhite = readTextFile("/english/text_white.dat");
        System.gc();
        // CardTable receives this canvas, and PlayerSeat reaches it through a static field, so
        // seats must be created after this line.
        game = new CardTable(this);
        PlayerSeat.table = game;
        infoBox = null;
        // Sets the menu font, two colours and the scroll speed for every TextMenu built below.
        TextMenu.setup(smallFont, 6645093, 11053479, CardTable.menuScrollSpeed);
        // One menu per screen number, indexed by currentScreen. menus[1] holds two placeholders
        // that setScreen fills with the current sound and difficulty items.
        menus = new TextMenu[26];
        // Screens with fixed items get their item text indexes here; the other screens get empty
        // menus and draw their own content in paint.
        menus[0] = new TextMenu(new byte[]{0, 1, 2, 3, 4});
        menus[2] = new TextMenu(new byte[]{17, 11, 13, 19});
        menus[3] = new TextMenu(new byte[]{13, 17, 19, 11});
        menus[4] = new TextMenu();
        menus[6] = new TextMenu();
        menus[7] = new TextMenu();
        menus[8] = new TextMenu(new byte[]{16, 15, 20, 1, 2, 18});
        menus[5] = new TextMenu(new byte[]{5, 6});
        menus[9] = new TextMenu();
        menus[11] = new TextMenu();
        menus[1] = new TextMenu(new byte[]{-1, -1});
        menus[12] = new TextMenu();
        menus[10] = new TextMenu();
        menus[13] = new TextMenu();
        menus[14] = new TextMenu();
        menus[15] = new TextMenu();
        menus[16] = new TextMenu();
        menus[17] = new TextMenu();
        menus[18] = new TextMenu();
        menus[19] = new TextMenu();
        menus[20] = new TextMenu(new byte[]{21, 22, 26});
        menus[21] = new TextMenu();
        menus[22] = new TextMenu();
        menus[23] = new TextMenu();
        menus[24] = new TextMenu(new byte[]{0, 1, 2, 3, 4});
        menus[25] = new TextMenu();
        // Margin of 5 px around the message line, and a 1 px rule below it.
        margin = (5);
        lineHeight = (1);
        System.gc();
        // The content area starts below the header, the message line and two margins. Example:
        // header 20 px and font 12 px give 20 + 10 + 12 = 42, so boardY is 46.
        boardTop = TextMenu.headerHeight + (margin << 1) + fontHeight;
        infoX = 6;
        boardY = boardTop + (4);
        boardWidth = screenWidth - (12);
        // Vertical middle of the content area, used to centre text on several screens.
        centerY = boardTop + (TextMenu.footerTop - boardTop >> 1);
        boardHeight = TextMenu.footerTop - boardTop - 8;
        // The number of chips that fit across and down the board. The falling-chip grid is centred
        // horizontally. Example: 120 px with 15 px chips gives 8 columns starting at x = 66 - 60 =
        // 6.
        int columns = boardWidth / Bank.chipWidth;
        // The rows are how many chips fit into the board height; a column fills when its last row
        // is reached.
        int rows = boardHeight / Bank.chipHeight;
        boardLeft = halfWidth - (columns * Bank.chipWidth >> 1);
        boardBottom = boardY + boardHeight;
        // The board contents stay unset here; screen 14 fills every slot with -1 before chips
        // fall.
        board = new byte[columns][rows];
        System.gc();
        hands = new Hand[10];
        // Each hand is five cards given as MenuItem(suit, rank); screen 9 shows hands[cursorY]
        // under the title textsWhite[5 + 9 - cursorY].
        hands[9] = new Hand(new MenuItem[]{new MenuItem(0, 10), new MenuItem(3, 7), new MenuItem(1, 4), new MenuItem(2, 1), new MenuItem(0, 0)}, 5);
        hands[8] = new Hand(new MenuItem[]{new MenuItem(1, 9), new MenuItem(2, 9), new MenuItem(3, 6), new MenuItem(2, 4), new MenuItem(1, 1)}, 5);
        hands[7] = new Hand(new MenuItem[]{new MenuItem(0, 11), new MenuItem(3, 11), new MenuItem(1, 1), new MenuItem(2, 1), new MenuItem(0, 5)}, 5);
        hands[6] = new Hand(new MenuItem[]{new MenuItem(1, 4), new MenuItem(2, 4), new MenuItem(3, 4), new MenuItem(2, 12), new MenuItem(1, 8)}, 5);
        hands[5] = new Hand(new MenuItem[]{new MenuItem(0, 11), new MenuItem(3, 10), new MenuItem(1, 9), new MenuItem(2, 8), new MenuItem(0, 7)}, 5);
        hands[4] = new Hand(new MenuItem[]{new MenuItem(1, 10), new MenuItem(1, 8), new MenuItem(1, 6), new MenuItem(1, 5), new MenuItem(1, 0)}, 5);
        hands[3] = new Hand(new MenuItem[]{new MenuItem(1, 9), new MenuItem(2, 9), new MenuItem(3, 9), new MenuItem(2, 5), new MenuItem(1, 5)}, 5);
        hands[2] = new Hand(new MenuItem[]{new MenuItem(1, 7), new MenuItem(2, 7), new MenuItem(3, 7), new MenuItem(0, 7), new MenuItem(1, 12)}, 5);
        hands[1] = new Hand(new MenuItem[]{new MenuItem(0, 10), new MenuItem(0, 9), new MenuItem(0, 8), new MenuItem(0, 7), new MenuItem(0, 6)}, 5);
        hands[0] = new Hand(new MenuItem[]{new MenuItem(1, 12), new MenuItem(1, 11), new MenuItem(1, 10), new MenuItem(1, 9), new MenuItem(1, 8)}, 5);
        letters = new String[29];
        char c = 'A';
        // Fills A to Z by stepping the character code, then adds space, dot and dash.
        for (int i = 0; i != 26; i++)
        {
            letters[i] = new StringBuffer().append("").append(c).toString();
            c = (char) (c + 1);
        }
        letters[26] = " ";
        letters[27] = ".";
        letters[28] = "-";
        // A name character not in letters keeps index 0 when screen 6 maps the name, so it shows
        // as 'A'.
        nameLetters = new byte[5];
        if (!loadedSettings)
        {
            // Default high-score table
            System.gc();
            // Five default high-score entries with hands marked by the third MenuItem argument.
            hallOfFameNames = new String[5];
            hallOfFameNames[0] = new String("ROSA");
            hallOfFameNames[1] = new String("OTTO");
            hallOfFameNames[2] = new String("KIRA");
            hallOfFameNames[3] = new String("BENJI");
            hallOfFameNames[4] = new String("LUPE");
            hallOfFameTitles = new String[5];
            CardTable.betStage = 0;
            hallOfFameHands = new Hand[5];
            hallOfFameHands[0] = new Hand(new MenuItem[]{new MenuItem(0, 8, true), new MenuItem(3, 8, true), new MenuItem(1, 8, true), new MenuItem(2, 1, true), new MenuItem(0, 1, true)}, 5);
            hallOfFameHands[1] = new Hand(new MenuItem[]{new MenuItem(0, 9, true), new MenuItem(0, 6, true), new MenuItem(0, 5, true), new MenuItem(0, 2, true), new MenuItem(0, 0, true)}, 5);
            hallOfFameHands[2] = new Hand(new MenuItem[]{new MenuItem(0, 7, true), new MenuItem(3, 6, true), new MenuItem(1, 5, true), new MenuItem(2, 4, true), new MenuItem(0, 3, true)}, 5);
            hallOfFameHands[3] = new Hand(new MenuItem[]{new MenuItem(1, 10, true), new MenuItem(2, 10, true), new MenuItem(3, 10, true), new MenuItem(2, 4, true), new MenuItem(1, 0, true)}, 5);
            hallOfFameHands[4] = new Hand(new MenuItem[]{new MenuItem(0, 6, true), new MenuItem(3, 6, true), new MenuItem(1, 6, true), new MenuItem(2, 11, true), new MenuItem(0, 2, true)}, 5);
            for (int i = 0; i != hallOfFameHands.length; i++)
            {
                // Evaluation sets each hand's category, and the title is the hand name at
                // textsWhite[5 + category].
                hallOfFameHands[i].evaluate(new MenuItem[0], 0, 47, true);
                hallOfFameTitles[i] = PokerCanvas.textsWhite[5 + hallOfFameHands[i].category];
            }
        }
    }

    public void quit()
    {
        // Settings are written before the MIDlet is shut down.
        saveSettings();
        midlet.shutdown();
    }

    /**
     * Builds the screen-7 description of one opponent from three yellow texts, at 61, 79 and 39
     * plus the opponent index, joined with the markers TextBox reads. The one-line box is used to
     * detect overflow, and the tall box holds the whole text for drawing and scrolling.
     */
    public void setInfoText(int opponent, boolean oneLine)
    {
        // The \\r and \\n markers are backslash sequences in the text, not control characters, and
        // are passed to TextBox as written. With oneLine set, the box is one line height tall,
        // which is used to test for overflow. Otherwise the 500 px height holds the whole text for
        // scrolling.
        String text = new StringBuffer()
            .append("\\r")
            .append(textsYellow[61 + opponent])
            .append("\\n")
            .append(textsYellow[79 + opponent])
            .append("\\n \\n")
            .append(textsYellow[39 + opponent])
            .toString();
        if (oneLine)
        {
            infoBox = new TextBox(text, null, CardTable.infoWidth, CardTable.infoHeight, smallFont);
        }
        else
        {
            infoBox = new TextBox(text, null, CardTable.infoWidth, 500, smallFont);
        }
        // A new description always starts at the top with a 3 s hold.
        resetInfoScroll();
    }

    /**
     * Puts the description back at the top and holds it there for 3 s.
     */
    public void resetInfoScroll()
    {
        infoScroll = 0;
        infoUntil = System.currentTimeMillis() + 3000L;
    }

    /**
     * Reads a string table: an int count, then that many UTF strings. If reading fails, the stack
     * trace is printed and the partly filled array is returned, or null when the count itself
     * failed. The stream is closed in both cases.
     */
    public static String[] readTextFile(String file)
    {
        System.gc();
        String texts[] = null;
        openStream(file);
        try
        {
            texts = new String[resourceStream.readInt()];
            for (int i = 0; i != texts.length; i++)
            {
                texts[i] = resourceStream.readUTF();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        closeStream();
        return texts;
    }

    /**
     * Loads one part of the packed images; the caller must run parts in order 0, 1, 2, 3. Each
     * read takes the next image from the file, so the order of reads must match the file's order.
     * Part 3 reads on from the stream part 2 left open. Any exception prints a trace and leaves
     * the rest of that part unloaded.
     */
    public void loadImages(int part)
    {
        try
        {
            if (part == 0)
            {
                PokerCanvas.openStream("/g0.dat");
                // The splash is painted synchronously and then released before the larger images
                // are read.
                PokerCanvas.splashImage = resourceStream.readImage();
                repaintScreen();
                Thread.yield();
                PokerCanvas.splashImage = null;
                System.gc();
                PokerCanvas.loadingImage = resourceStream.readImage();
                PokerCanvas.backdrop = resourceStream.readImage();
                closeStream();
                PokerCanvas.smallFont = new BitmapFont("/font_small.font", 0);
                PokerCanvas.bigFont = new BitmapFont("/font1.font", 0);
                System.gc();
                return;
            }
            else
            {
                if (part == 1)
                {
                    PokerCanvas.openStream("/g1.dat");
                    logoImage = resourceStream.readImage();
                    // The number of table backgrounds comes from a count byte in the file.
                    tableBackgrounds = new Image[resourceStream.readByte()];
                    for (int i = 0; i != tableBackgrounds.length; i++)
                    {
                        tableBackgrounds[i] = resourceStream.readImage();
                    }
                    separatorImage = resourceStream.readImage();
                    lastMenuRow = resourceStream.readImage();
                    // Row and separator heights feed CardTable's menu layout.
                    CardTable.rowHeight = lastMenuRow.getHeight();
                    CardTable.separatorHeight = separatorImage.getHeight();
                    // Player portraits sit between the last menu row and the chip images in
                    // /g1.dat.
                    loadPortraits();
                    // Eight chip images in two sets of four, read set by set.
                    chipImages = new Image[2][4];
                    for (int i = 0; i != 4; i++)
                    {
                        chipImages[0][i] = resourceStream.readImage();
                    }
                    for (int i = 0; i != 4; i++)
                    {
                        chipImages[1][i] = resourceStream.readImage();
                    }
                    dealerButtonImage = resourceStream.readImage();
                    System.gc();
                    arrowUp = resourceStream.readImage();
                    arrowDown = resourceStream.readImage();
                    cornerImages = new Image[3];
                    for (int i = 0; i != cornerImages.length; i++)
                    {
                        cornerImages[i] = resourceStream.readImage();
                    }
                    sliderKnobImage = resourceStream.readImage();
                    closeStream();
                    // Chip size comes from the first chip image, and the layout in initGame
                    // depends on it.
                    Bank.chipWidth = chipImages[0][0].getWidth();
                    Bank.chipHeight = chipImages[0][0].getHeight();
                    CardTable.dealerButtonWidth = dealerButtonImage.getWidth();
                    return;
                }
                else
                {
                    if (part == 2)
                    {
                        PokerCanvas.openStream("/g2.dat");
                        cardFaceImage = resourceStream.readImage();
                        cardBackImage = resourceStream.readImage();
                        // The card size comes from the card face image; state 8 and the hand
                        // pictures use it.
                        MenuItem.cardWidth = cardFaceImage.getWidth();
                        MenuItem.cardHeight = cardFaceImage.getHeight();
                        faceCardImages = new Image[3];
                        for (int i = 0; i != 3; i++)
                        {
                            faceCardImages[i] = resourceStream.readImage();
                        }
                        suitImages = new Image[4];
                        for (int i = 0; i != 4; i++)
                        {
                            suitImages[i] = resourceStream.readImage();
                        }
                        return;
                    }
                    else
                    {
                        if (part == 3)
                        {
                            // Continues reading the stream opened for part 2
                            System.gc();
                            smallSuitImages = new Image[4];
                            for (int i = 0; i != 4; i++)
                            {
                                smallSuitImages[i] = resourceStream.readImage();
                            }
                            rankImages = new Image[2][13];
                            for (int i = 0; i != 2; i++)
                            {
                                for (int i2 = 0; i2 != 13; i2++)
                                {
                                    rankImages[i][i2] = resourceStream.readImage();
                                }
                            }
                            closeStream();
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a count byte and that many portraits from the open part-1 stream; the portrait size is
     * taken from the first one. An exception prints a trace and leaves the stream wherever it
     * stopped.
     */
    private void loadPortraits()
    {
        try
        {
            playerImages = new Image[resourceStream.readByte()];
            for (int i = 0; i != playerImages.length; i++)
            {
                playerImages[i] = resourceStream.readImage();
            }
            CardTable.portraitHeight = playerImages[0].getHeight();
            CardTable.portraitWidth = playerImages[0].getWidth();
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Enters a non-menu state: clears input, records the previous state, restarts stateStep at 0
     * and leaves menu mode. Loading states need nothing more. States 8, 5 and 2 are set up here.
     */
    public void changeState(int newState)
    {
        resetInput();
        previousState = state;
        state = newState;
        stateStep = 0;
        drawScreen = false;
        if ((state == 1) || (state == 6) || (state == 7))
        {
            return;
        }
        if (state == 8)
        {
            // Reaching the win animation ends the tournament, so its saved game is marked gone.
            tournamentSaved = false;
            playMusic(6);
            // The card sequence starts at rank -1 of suit 0, at the top-left corner below the
            // header.
            cursorIndex = -1;
            currentScreen = 0;
            cursorX = 3;
            cursorY = TextMenu.headerHeight;
            repaintScreen();
            // stateStep becomes 1 after the background has been painted, so later frames only add
            // cards.
            stateStep++;
        }
        else
        {
            if (state == 5)
            {
                // Tutorial table with fixed opponents
                game.seatCount = 4;
                // The tutorial table always has four seats, with the name textsWhite[81] at seat
                // 0.
                int count = game.seatCount;
                gameMode = 1;
                game.seats = new PlayerSeat[count];
                game.seats[0] = new PlayerSeat(textsWhite[81], 0);
                game.seats[0].flopsSeen = 0;
                for (int i = 1; i != count; i++)
                {
                    // Seats 1 and 2 get opponents 8 and 9; seat 3, created here as opponent 10, is
                    // replaced next with opponent 11.
                    game.seats[i] = new PlayerSeat(8 + (i - 1), 1);
                    game.seats[i].flopsSeen = 0;
                }
                game.seats[count - 1] = new PlayerSeat(11, 1);
                for (int i = 0; i != game.seats.length; i++)
                {
                    // Every tutorial seat starts with 100 chips.
                    game.seats[i].bank.chips = 100;
                    game.seats[i].bank.normalize();
                }
                game.startRound(false, gameMode == 0, PokerCanvas.randomInt(5));
                game.beginRound(true);
            }
            else
            {
                if ((state == 2) && (musicOn))
                {
                    // Music stops whenever table play begins or resumes.
                    stopMusic();
                }
            }
        }
    }

    /**
     * setScreen with keepCursor false.
     */
    public void changeScreen(int screen)
    {
        setScreen(screen, false);
    }

    /**
     * Switches the menu screen. previousMenu becomes the current screen first, so the left soft key
     * can go back to it. The cursor, message and popup are reset, except cursorY on the tutorial
     * popup 13, which holds the step number.
     */
    public void setScreen(int screen, boolean keepCursor)
    {
        // Clears input so the key that caused the switch is not applied to the new screen.
        resetInput();
        hasMoreAbove = false;
        hasMoreBelow = false;
        previousMenu = currentScreen;
        if (currentScreen != -1)
        {
            outgoingMenu = menus[currentScreen];
        }
        else
        {
            outgoingMenu = null;
        }
        currentScreen = screen;
        cursorX = 0;
        // Keeps cursorY on popup 13 so its text index can use the tutorial step.
        if (screen != 13)
        {
            cursorY = 0;
        }
        cursorIndex = 0;
        message = null;
        popup = null;
        System.gc();
        drawScreen = true;
        // Screen 15 reached from the in-game help menu in a tournament opens at the current
        // round's page, round + 1.
        if (currentScreen == 15)
        {
            if ((gameMode == 0) && (previousMenu == 3))
            {
                cursorY = round + 1;
            }
        } else
        if (currentScreen == 5)
        {
            // Without a saved game go straight to the profile screen
            if ((gameMode == 0) && (!tournamentSaved))
            {
                // The redirect to 6 happens before the screen-specific setup below, so screen 6 is
                // prepared instead of 5.
                currentScreen = 6;
            }
            if ((gameMode == 1) && (!normalSaved))
            {
                currentScreen = 6;
            }
        } else if (currentScreen == 0 && (previousMenu == 18 || state == 8))
        {
            // The main menu silences music when reached from the statistics or from the win
            // animation.
            stopMusic();
        }
        if (currentScreen == 6)
        {
            // A new tournament starts at round 0 with new opponents to seat.
            if (gameMode == 0)
            {
                freshRound = true;
                round = 0;
            }
            // Maps each stored name character to its letters index; this reads five characters of
            // playerName.
            for (int i = 0; i != nameLetters.length; i++)
            {
                String str = new String(new StringBuffer().append("").append(playerName.charAt(i)).toString());
                for (int i1 = 0; i1 != letters.length; i1++) {
                    if (letters[i1].compareTo(str) == 0) {
                        nameLetters[i] = ((byte) i1);
                        break;
                    }
                }
            }
            cursorY = savedStake;
        } else if (currentScreen == 9)
        {
            cursorY = 0;
        } else if (currentScreen == 1)
        {
            // Fills the two options placeholders: item 7 or 8 for music on or off, and 23, 9 or 10
            // for difficulty 0, 1 or 2.
            if (musicOn)
            {
                menus[currentScreen].items[0] = 7;
            }
            else
            {
                menus[currentScreen].items[0] = 8;
            }
            if (difficulty == 0)
            {
                menus[currentScreen].items[1] = 23;
            } else
            if (difficulty == 1)
            {
                menus[currentScreen].items[1] = 9;
            } else
            if (difficulty == 2)
            {
                menus[currentScreen].items[1] = 10;
            }
        } else
        if (currentScreen == 4)
        {
            // About text: three lines and the MIDlet-Version application property, separated by
            // the \\N marker.
            String str = new StringBuffer()
                                .append(textsWhite[113])
                                .append("\\N")
                                .append(textsWhite[114])
                                .append("\\N")
                                .append(textsWhite[115])
                                .append(" ")
                                .append(midlet.getAppProperty("MIDlet-Version"))
                                .toString();
            popup = new TextBox(new StringBuffer().append(str).append("\\N \\N").append(textsWhite[101]).toString(), null, boardWidth, boardHeight, bigFont);
        } else
        if (currentScreen == 11)
        {
            popup = new TextBox(textsWhite[64], null, boardWidth, boardHeight, bigFont);
        } else
        if (currentScreen == 17)
        {
            popup = new TextBox(textsWhite[80], null, boardWidth, boardHeight, bigFont);
        } else
        if (currentScreen == 13)
        {
            // The tutorial popup text is indexed by the tutorial step in cursorY.
            popup = new TextBox(textsWhite[82 + cursorY], null, boardWidth, boardHeight, bigFont);
        } else
        if (currentScreen == 19)
        {
            popup = new TextBox(textsWhite[98], null, boardWidth, boardHeight, bigFont);
        } else
        if (currentScreen == 25)
        {
            popup = new TextBox(textsWhite[61], null, boardWidth, boardHeight, bigFont);
        } else
        if (currentScreen == 21)
        {
            // Coming from the statistics means a round was just won, so the hand count restarts,
            // new opponents are seated and the back corner is hidden.
            if (previousMenu == 18)
            {
                CardTable.handCount = 0;
                freshRound = true;
                cornerMarks[21][0] = -1;
            }
            else
            {
                cornerMarks[21][0] = 1;
            }
            if (freshRound)
            {
                // Seat a new set of opponents for this tournament round
                int seatCount = game.maxSeats;
                // A tournament table is always marked hardest; every seat from 1 on is filled by
                // the draws below.
                game.hardestTable = true;
                game.seatCount = seatCount;
                game.seats = new PlayerSeat[seatCount];
                game.seats[0] = new PlayerSeat(playerName, 0);
                game.seats[0].flopsSeen = 0;
                boolean[] firstPoolUsed = new boolean[seatCount];
                boolean[] nextPoolUsed = new boolean[seatCount];
                for (int i = 0; i != seatCount; i++)
                {
                    firstPoolUsed[i] = false;
                    nextPoolUsed[i] = false;
                }
                // Opponent indexes are seatCount * pool + seed, so each pool is a block of
                // seatCount indexes. Round 0 uses pool 0, round 1 pool 0 with one seat from pool
                // 1, round 2 pool 1, round 3 pool 1 with two seats from pool 2, and round 4 pool
                // 2. Example with 4 seats, round 3: one opponent from 4 to 7 and two from 8 to 11.
                int pool = 0;
                int firstPoolCount = seatCount - 1;
                if (round == 4)
                {
                    pool = 2;
                }
                else
                if (round > 1)
                {
                    pool = 1;
                }
                if (round == 1)
                {
                    firstPoolCount--;
                }
                else
                if (round == 3)
                {
                    firstPoolCount -= 2;
                }
                int seat = 1;
                // Each pool has seatCount seeds for at most seatCount - 1 seats, so the retry loop
                // always finds an unused seed.
                for (int i = 0; i != firstPoolCount; i++)
                {
                    int seed;
                    do
                    {
                        seed = PokerCanvas.randomInt(seatCount);
                    } while (firstPoolUsed[seed]);
                    firstPoolUsed[seed] = true;
                    game.seats[seat] = new PlayerSeat(seatCount * pool + seed, 1);
                    seat++;
                }
                if (firstPoolCount != seatCount - 1)
                {
                    int nextPoolCount = seatCount - 1 - firstPoolCount;
                    pool++;
                    for (int i = 0; i != nextPoolCount; i++)
                    {
                        int seed;
                        do
                        {
                            seed = PokerCanvas.randomInt(seatCount);
                        }
                        while (nextPoolUsed[seed]);
                        nextPoolUsed[seed] = true;
                        game.seats[seat] = new PlayerSeat(seatCount * pool + seed, 1);
                        seat++;
                    }
                }
                // The starting stack is 150 times the first betTable entry for the round. Example:
                // an entry of 2 gives every seat 300 chips.
                int stake = CardTable.betTable[round][0] * 150;
                for (int i = 0; i != seatCount; i++)
                {
                    game.seats[i].bank.chips = stake;
                    game.seats[i].bank.normalize();
                }
            }
            // The seat setup above applies only when freshRound is set; a restored game keeps
            // its seats.
            game.startRound(!freshRound, gameMode == 0, round);
        }
        else
        {
            if (currentScreen == 18)
            {
                // Builds the statistics text of seat 0 as one string split by \\N markers.
                StringBuffer buffer = new StringBuffer();
                PlayerSeat seat = game.seats[0];
                int hands = CardTable.handCount;
                int handsFinished = seat.handsFinished;
                int potsWon = seat.potsWon;
                int actions = seat.actions;
                // Zero counts are replaced by 1 only as divisors, so an empty statistic shows 0%
                // instead of failing.
                if (hands == 0) hands = 1;
                if (handsFinished == 0) handsFinished = 1;
                if (potsWon == 0) potsWon = 1;
                if (actions == 0) actions = 1;
                // Action shares are truncated integer percentages.
                int chance1 = seat.folds * 100 / actions;
                int chance2 = seat.checks * 100 / actions;
                int chance3 = seat.bets * 100 / actions;
                int chance4 = seat.calls * 100 / actions;
                int chance5 = seat.raises * 100 / actions;
                int chance6 = seat.blinds * 100 / actions;
                int chance7 = seat.allIns * 100 / actions;
                // Give the rounding remainder to the first non-zero share
                int diff = 100 - (chance1 + chance2 + chance4 + chance3 + chance5 + chance6 + chance7);
                // Truncation only loses value, so the remainder is non-negative. Example: 1 fold,
                // 1 check and 1 bet out of 3 actions give 33 each; the missing 1 goes to folds,
                // making 34.
                if (diff > 0)
                {
                    if (chance1 != 0) chance1 += diff;
                    else
                    if (chance4 != 0) chance4 += diff;
                    else
                    if (chance3 != 0) chance3 += diff;
                    else
                    if (chance5 != 0) chance5 += diff;
                    else
                    if (chance2 != 0) chance2 += diff;
                    else
                    if (chance7 != 0) chance7 += diff;
                }
                buffer.append(new StringBuffer().append(textsWhite[100]).append(" : ").append(CardTable.handCount).toString());
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsWhite[77]).append(" ").append(seat.flopsSeen * 100 / hands).append("%").toString());
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsWhite[89]).append(" ").append(seat.showdownsWon * 100 / handsFinished).append("%").toString());
                buffer.append("\\N");
                if (CardTable.betStage != 0 && previousMenu == 8)
                {
                    // Paused during a hand, the pot share is divided by handCount + 1, so the hand
                    // in play counts too.
                    buffer.append(new StringBuffer().append(textsWhite[94]).append(" ").append(seat.potsWon * 100 / (CardTable.handCount + 1)).append("%").toString());
                }
                else
                {
                    buffer.append(new StringBuffer().append(textsWhite[94]).append(" ").append(seat.potsWon * 100 / hands).append("%").toString());
                }
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsWhite[95]).append(" ").append(seat.potsWonAfterFlop * 100 / potsWon).append("%").toString());
                buffer.append("\\N \\N");
                buffer.append(textsWhite[90]);
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsYellow[78]).append(" ").append(chance7).append("%").toString());
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsWhite[2]).append(" ").append(chance1).append("%").toString());
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsWhite[1]).append(" ").append(chance2).append("%").toString());
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsWhite[0]).append(" ").append(chance3).append("%").toString());
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsWhite[3]).append(" ").append(chance4).append("%").toString());
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsWhite[4]).append(" ").append(chance5).append("%").toString());
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsWhite[91]).append(" ").append(chance6).append("%").toString());
                buffer.append("\\N \\N");
                // Count the hand in progress (from the pause menu, before its pot is paid in
                // table state 8) once the player has left it; its fold is counted.
                if (!seat.inRound && previousMenu == 8 && CardTable.state != 8)
                {
                    // This raises only the divisor for the fold-phase shares below.
                    if (CardTable.handCount > 0)
                    {
                        hands++;
                    }
                }
                // Shares of where the player's hands ended; the rounding remainder is given to the
                // hands-finished share.
                chance1 = seat.foldsBeforeFlop * 100 / hands;
                chance2 = seat.foldsOnFlop * 100 / hands;
                chance3 = seat.foldsOnTurn * 100 / hands;
                chance4 = seat.foldsOnRiver * 100 / hands;
                chance5 = seat.handsFinished * 100 / hands;
                diff = 100 - (chance1 + chance2 + chance3 + chance4 + chance5);
                chance5 += diff;
                buffer.append(textsWhite[96]);
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsWhite[92]).append(" ").append(chance1).append("%").toString());
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsWhite[49]).append(" ").append(chance2).append("%").toString());
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsWhite[50]).append(" ").append(chance3).append("%").toString());
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsWhite[51]).append(" ").append(chance4).append("%").toString());
                buffer.append("\\N");
                buffer.append(new StringBuffer().append(textsWhite[93]).append(" ").append(chance5).append("%").toString());
                popup = new TextBox(buffer.toString(), null, boardWidth, boardHeight, bigFont);
                if (previousMenu == 8)
                {
                    // From the pause menu the statistics show a back corner on the left; after a
                    // game they show the right corner only.
                    cornerMarks[18] = new byte[]{1, -1};
                }
                else
                {
                    cornerMarks[18] = new byte[]{-1, 0};
                }

                } else
                if (currentScreen == 7)
                {
                    // The picked count is rebuilt from the kept selection, so the first visit
                    // starts with none and later visits restore the previous picks.
                    game.seatCount = 0;
                    if (selected == null)
                    {
                        selected = new boolean[12];
                        for (int i = 0; i != selected.length; i++)
                        {
                            selected[i] = false;
                        }
                    } else
                    {
                        for (int i = 0; i != selected.length; i++)
                        {
                            if (selected[i])
                            {
                                game.seatCount++;
                            }
                        }
                    }
                    tauntShown = false;
                    // Starts the 10 s wait for the screen-7 hint.
                    setTimer(10000);
                    if (cursorIndex > -1)
                    {
                        setInfoText(cursorIndex, false);
                    }
                } else
                if ((currentScreen == 14) || (currentScreen == 16))
                {
                    // A normal game's save is dropped on both win and loss; a tournament's only on
                    // a loss, since a round win continues it.
                    if (gameMode == 1)
                    {
                        normalSaved = false;
                    } else
                    if (currentScreen == 16)
                    {
                        tournamentSaved = false;
                    }
                    if (currentScreen == 14)
                    {
                        // The win screen plays the tune at index 6 and empties the chip board; the
                        // loss screen plays index 3.
                        playMusic(6);
                        cursorIndex = 666;
                        for (int i1 = 0; i1 != board.length; i1++)
                        {
                            for (int i2 = 0; i2 != board[i1].length; i2++)
                            {
                                board[i1][i2] = -1;
                            }
                        }
                    }
                    else
                    {
                        playMusic(3);
                    }
                    // chipLanded true with a 3 s timer makes the first chip drop after 3 s.
                    chipLanded = true;
                    // Saves at once so the dropped saved-game flag survives a restart.
                    setTimer(3000);
                    saveSettings();
                    if (currentScreen == 16)
                    {
                        // Resets winnerSeat after a loss.
                        game.winnerSeat = 0;
                    }
                }
            }
        // Chooses the header message of the screen; other screens keep the null set above and draw
        // no message line.
        if (currentScreen == 6)
        {
            if (gameMode == 1)
            {
                message = textsWhite[65];
            }
            else
            {
                message = textsWhite[105];
            }
        } else
        if (currentScreen == 7)
        {
            message = textsWhite[66];
        } else
        if (currentScreen == 9)
        {
            message = textsWhite[67];
        } else
        if (currentScreen == 11)
        {
            message = textsWhite[68];
        } else
        if (currentScreen == 12)
        {
            message = textsWhite[69];
        }
        else
        if (currentScreen == 13)
        {
            message = textsWhite[71];
        } else
        if (currentScreen == 14)
        {
            message = new StringBuffer().append("!! ").append(textsWhite[70]).append(" !!").toString();
        } else
        if (currentScreen == 15)
        {
            message = textsWhite[75];
        } else
        if (currentScreen == 16)
        {
            message = textsWhite[76];
        } else
        if (currentScreen == 17)
        {
            message = textsWhite[79];
        } else
        if (currentScreen == 18)
        {
            message = textsWhite[88];
        } else
        if (currentScreen == 19)
        {
            message = textsWhite[71];
        } else
        if (currentScreen == 4)
        {
            message = textsWhite[102];
        } else
        if (currentScreen == 21)
        {
            message = textsWhite[110];
        }
        else
        if (currentScreen == 22)
        {
            message = textsWhite[110];
        }
        else
        if (currentScreen == 23)
        {
            message = textsWhite[106];
        }
        else
        if (currentScreen == 25)
        {
            message = textsWhite[62];
        }
        layoutMessage();
        // The menu's own reset runs last, after the message and popup are ready.
        menus[currentScreen].reset(keepCursor);
    }

    /**
     * Measures the message and makes it scroll, starting at x = 7 and moving left, only when it is
     * wider than the text area.
     */
    private void layoutMessage()
    {
        messageScrolls = false;
        if (message != null)
        {
            messageWidth = bigFont.measure(message);
            if (messageWidth > TextMenu.textWidth)
            {
                messageScrolls = true;
                scrollOffset = (7);
                scrollSpeed = -1;
            }
        }
    }

    /**
     * After showNotify, the first paint redraws the whole menu.
     */
    public void paint(Graphics g)
    {
        if (shownFlag)
        {
            shownFlag = false;
            if (drawScreen)
            {
                menus[currentScreen].lastCursor = -1;
            }
        }
        if (currentFont != null)
        {
            g.setFont(currentFont);
        }
        if (drawScreen)
        {
            // A full clear happens only when the menu has been marked for a full redraw; other
            // frames draw over the last one.
            if (menus[currentScreen].lastCursor == -1)
            {
                g.setColor(12500670);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
            menus[currentScreen].paint(g, currentScreen);
            if (cornerMarks[currentScreen][0] != -1)
            {
                // Corner images come from the screen's cornerMarks row: left at the bottom-left,
                // right at the bottom-right.
                g.drawImage(cornerImages[cornerMarks[currentScreen][0]], (3), screenHeight - ((2)), Graphics.BOTTOM | Graphics.LEFT);
            }
            if (cornerMarks[currentScreen][1] != -1)
            {
                g.drawImage(cornerImages[cornerMarks[currentScreen][1]], screenWidth - ((2)), screenHeight - ((3)), Graphics.BOTTOM | Graphics.RIGHT);
            }
            // Menus with items draw nothing more; the custom content below is for screens whose
            // menu is empty.
            if (!menus[currentScreen].empty)
            {
                return;
            }
            int menuY = TextMenu.headerHeight + margin;
            // Screen 7 has no header gap, so its message starts at the top margin.
            if (currentScreen == 7)
            {
                menuY = margin;
            }
            if (message != null)
            {
                boolean showArrowUp = false;
                boolean showArrowDown = false;
                // Arrows show whether more pages exist above or below: from the page cursor on
                // screens 9, 23 and 15, and from the popup's page on popup screens.
                if (currentScreen == 9)
                {
                    if (cursorY > 0)
                    {
                        showArrowUp = true;
                    }
                    if (cursorY < 9)
                    {
                        showArrowDown = true;
                    }
                } else {
                    if (popup != null)
                    {
                        if (popup.pages > 0)
                        {
                            if (popup.page < popup.pages)
                            {
                                showArrowDown = true;
                            }
                            if (popup.page > 0)
                            {
                                showArrowUp = true;
                            }
                        }
                    } else {
                        if (currentScreen == 23)
                        {
                            if (cursorY > 0)
                            {
                                showArrowUp = true;
                            }
                            if (cursorY < hallOfFameHands.length - 1)
                            {
                                showArrowDown = true;
                            }
                        } else {
                            if (currentScreen == 15)
                            {
                                if (cursorY > 0)
                                {
                                    showArrowUp = true;
                                }
                                if (cursorY < 5)
                                {
                                    showArrowDown = true;
                                }
                            }
                        }
                    }
                }
                int arrowX = 7;
                if (showArrowUp)
                {
                    g.drawImage(arrowUp, arrowX, menuY - (1), Graphics.TOP | Graphics.LEFT);
                }
                if (showArrowDown)
                {
                    g.drawImage(arrowDown, arrowX, menuY + arrowUp.getHeight() + (1), Graphics.TOP | Graphics.LEFT);
                }
                if (messageScrolls)
                {
                    g.setClip(6, menuY, TextMenu.textWidth + (2), fontHeight);
                    bigFont.drawString(g, message, scrollOffset, menuY, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, screenWidth, screenHeight);
                } else
                if (showArrowUp || showArrowDown)
                {
                    // If the centred message would overlap the arrows, it is left-aligned 2 px
                    // after them instead.
                    if ((halfWidth - (messageWidth >> 1)) <= arrowX + arrowUp.getWidth())
                    {
                        bigFont.drawString(g, message, arrowX + arrowUp.getWidth() + (2), menuY, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        bigFont.drawString(g, message, halfWidth, menuY, Graphics.TOP | Graphics.HCENTER);
                    }
                } else
                {
                    bigFont.drawString(g, message, halfWidth, menuY, Graphics.TOP | Graphics.HCENTER);
                }
                // A rule lineHeight thick is drawn just under the message, the width of the text
                // area.
                menuY = menuY + fontHeight + margin - lineHeight;
                g.setColor(16777215);
                g.fillRect(halfWidth - (TextMenu.textWidth >> 1), menuY, TextMenu.textWidth, lineHeight);
                hasMoreAbove = showArrowUp;
                hasMoreBelow = showArrowDown;
            }
            int availableHeight = TextMenu.footerTop - menuY;
            if (currentScreen == 23)
            {
                // Name, title and cards of one high-score entry are centred as a block around
                // centerY.
                int gap = (fontHeight << 1) / 5;
                int maxSize = (fontHeight << 1) + (gap << 1) + MenuItem.cardHeight;
                int nameY = centerY - (maxSize >> 1) + fontHeight - (2);
                int playerX = (7);
                String entryName = new StringBuffer().append("(").append(cursorY + 1).append(") ").append(hallOfFameNames[cursorY]).toString();
                bigFont.drawString(g, entryName, playerX, nameY, Graphics.BOTTOM | Graphics.LEFT);
                int titleY = nameY + (gap + fontHeight);
                bigFont.drawString(g, hallOfFameTitles[cursorY], playerX, titleY, Graphics.BOTTOM | Graphics.LEFT);
                hallOfFameHands[cursorY].draw(g, playerX, titleY + gap, true, true);
            }
            else
            if (currentScreen == 9)
            {
                int gap = fontHeight * 3 / 4;
                int maxSize = fontHeight + gap + MenuItem.cardHeight;
                int nameY = centerY - (maxSize >> 1) + fontHeight - (2);
                int playerX = (7);
                // The title index 5 + (9 - cursorY) pairs hands[0] with textsWhite[14] and
                // hands[9] with textsWhite[5].
                String handStr = new StringBuffer().append("(").append(cursorY + 1).append(") ").append(textsWhite[5 + (9 - cursorY)]).toString();
                bigFont.drawString(g, handStr, playerX, nameY, Graphics.BOTTOM | Graphics.LEFT);
                hands[cursorY].draw(g, playerX, nameY + gap, true, true);
            }
            else
            if (currentScreen == 6)
            {
                // Name entry: five letters spaced 3 px apart, with the stake after them in a
                // normal game. Example with an 8 px letter and a 30 px stake: startX = 66 - 16 - 6
                // = 44, and the first letter is centred at 44 - (16 + 30) / 2 = 21.
                int centerX = halfWidth;
                int textY = centerY - (fontHeight >> 1);
                int charWidth = bigFont.measure("A");
                int startX = centerX - (charWidth << 1);
                startX -= (6);
                int priceWidth = bigFont.measure("\u00a3100");
                if (gameMode == 0)
                {
                    priceWidth = 0;
                    // Without a stake the letters move right by one letter width to stay centred.
                    startX += charWidth;
                }
                int letterX = startX - ((charWidth << 1) + priceWidth >> 1);
                for (int i = 0; i != nameLetters.length; i++)
                {
                    String str = letters[nameLetters[i]];
                    bigFont.drawString(g, str, letterX, textY - (1), Graphics.TOP | Graphics.HCENTER);
                    if (cursorX == i)
                    {
                        g.drawImage(arrowUp, letterX - (1), textY - ((2)), Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(arrowDown, letterX - (1), textY + fontHeight + ((1)), Graphics.TOP | Graphics.HCENTER);
                    }
                    letterX += (3) + charWidth;
                }
                if (gameMode == 1)
                {
                    int priceX = letterX + (-(3) + charWidth);
                    String str = new StringBuffer().append("\u00a3").append(Bank.amounts[cursorY]).toString();
                    bigFont.drawString(g, str, priceX, textY, Graphics.TOP | Graphics.LEFT);
                    int priceArrowX = priceX + (priceWidth >> 1);
                    // Stake arrows appear only on the stake column, and only in the directions
                    // where Bank.amounts has more values.
                    if (cursorX == nameLetters.length)
                    {
                        if (cursorY > 0)
                        {
                            g.drawImage(arrowUp, priceArrowX, textY - (2), Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        if (cursorY < Bank.amounts.length - 1)
                        {
                            g.drawImage(arrowDown, priceArrowX, textY + fontHeight + (1), Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                }
            }
            else
            if (currentScreen == 21)
            {
                // Round screen: the title and three portraits are spaced with equal gaps over the
                // free height. Seats 1 to 3 are drawn at one fifth, one half and four fifths of
                // the width.
                int halfLine = smallFont.charHeight >> 1;
                int gap = (availableHeight - (CardTable.portraitHeight + halfLine + smallFont.charHeight + smallFont.charHeight)) / 3;
                int titleY = menuY + gap;
                String str;
                if (round < 4)
                {
                    str = new StringBuffer().append(textsWhite[111]).append(" ").append(round + 1).toString();
                }
                else
                {
                    str = textsWhite[112];
                }
                bigFont.drawString(g, str, halfWidth, titleY, Graphics.TOP | Graphics.HCENTER);
                int seatY = titleY + (smallFont.charHeight + gap);
                for (int i = 0; i != 3; i++)
                {
                    int seatX;
                    if (i == 0)
                    {
                        seatX = screenWidth / 5;
                    } else
                    if (i == 1)
                    {
                        seatX = halfWidth;
                    } else
                    {
                        seatX = screenWidth * 4 / 5;
                    }
                    PlayerSeat seat = game.seats[i + 1];
                    g.drawImage(playerImages[seat.avatarIndex], seatX, seatY, Graphics.TOP | Graphics.HCENTER);
                    smallFont.drawString(g, seat.name, seatX, seatY + CardTable.portraitHeight + halfLine, Graphics.TOP | Graphics.HCENTER);
                }
            }
            else
            if (currentScreen == 22)
            {
                // Round-won screen: the round title, or textsWhite[112] after round 4, and a
                // second line below it.
                int textY = centerY - (fontHeight + (fontHeight >> 2));
                if (round == 4)
                {
                    bigFont.drawString(g, textsWhite[112], halfWidth, textY, Graphics.TOP | Graphics.HCENTER);
                }
                else
                {
                    String str = new StringBuffer().append(textsWhite[111]).append(" ").append(round + 1).toString();
                    bigFont.drawString(g, str, halfWidth, textY, Graphics.TOP | Graphics.HCENTER);
                }
                textY = textY + fontHeight + (fontHeight >> 1);
                bigFont.drawString(g, textsWhite[70], halfWidth, textY, Graphics.TOP | Graphics.HCENTER);
            }
            else
            if (currentScreen == 12)
            {
                int textY = centerY - (fontHeight >> 1);
                String str = game.seats[0].hand.description;
                // The description shows only while the player is in the hand and the table is not
                // in state 1 or 6.
                if (game.seats[0].inRound && (CardTable.state != 1) && (CardTable.state != 6))
                {
                    if (bigFont.measure(str) > TextMenu.textWidth)
                    {
                        // Split long descriptions before the bracket
                        int split;
                        // Finds the first '('; without one, split is the length, so the second
                        // line is empty.
                        for (split = 0; split != str.length() && str.charAt(split) != '('; split++)
                        {
                        }
                        String second = str.substring(split, str.length());
                        String first = str.substring(0, split);
                        first = first.trim();
                        int lineY = centerY - (fontHeight + (1));
                        bigFont.drawString(g, first, halfWidth, lineY, Graphics.TOP | Graphics.HCENTER);
                        lineY += fontHeight + (2);
                        bigFont.drawString(g, second, halfWidth, lineY, Graphics.TOP | Graphics.HCENTER);
                    }
                    else
                    {
                        bigFont.drawString(g, str, halfWidth, textY, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
            else
            if ((currentScreen != 14) && (currentScreen != 16))
            {
                if (currentScreen == 15)
                {
                    // Chip table: page 0 lists Bank.payouts using chip set 1; pages 1 to 5 list
                    // the rates of round cursorY - 1 using chip set 0. Each amount sits beside a
                    // chip image.
                    int rowSet;
                    if (cursorY == 0)
                    {
                        rowSet = 1;
                    }
                    else
                    {
                        rowSet = 0;
                    }
                    int x = (7);
                    int titleY = centerY - ((TextBox.rowGap << 1) + (fontHeight << 1) + (fontHeight >> 2));
                    String title;
                    if (cursorY == 0)
                    {
                        title = textsWhite[104];
                    }
                    else
                    {
                        title = new StringBuffer().append(textsWhite[110]).append(" ").append(cursorY).toString();
                    }
                    bigFont.drawString(g, title, x, titleY, Graphics.VCENTER | Graphics.LEFT);
                    int listY = titleY + fontHeight;
                    int y = listY + (fontHeight >> 1);
                    for (int i = 0; i != chipImages[rowSet].length; i++)
                    {
                        g.drawImage(chipImages[rowSet][i], x, y, Graphics.VCENTER | Graphics.LEFT);
                        y += fontHeight + TextBox.rowGap;
                    }
                    y = listY;
                    int textX = x + (Bank.chipWidth + (4));
                    for (int i = 0; i != Bank.payouts.length; i++)
                    {
                        String str;
                        if (rowSet == 1)
                        {
                            str = new StringBuffer().append("\u00a3").append(Bank.payouts[i]).toString();
                            bigFont.drawString(g, str, textX, y, Graphics.TOP | Graphics.LEFT);
                        }
                        else
                        {
                            str = new StringBuffer().append("\u00a3").append(Bank.rates[cursorY - 1][i]).toString();
                            bigFont.drawString(g, str, textX, y, Graphics.TOP | Graphics.LEFT);
                        }
                        y += fontHeight + TextBox.rowGap;
                    }
                }
                else
                if (currentScreen == 7)
                {
                    // Grid of 12 opponents, row labels, then the info panel
                    int top = menuY + lineHeight;
                    // Screen 7 layout: a 4 by 3 grid of portrait cells with row labels, then the
                    // info panel, with equal spacing above, between and below.
                    int cellSize = CardTable.gridCellSize;
                    int rowStep = CardTable.gridCellSize;
                    int colGap = CardTable.gridGap;
                    int rowGap = CardTable.gridGap;
                    int gridHeight = rowGap * 2 + rowStep * 3;
                    int sectionHeight = gridHeight + CardTable.infoHeight;
                    int spacing = (TextMenu.footerTop - top - sectionHeight) / 3;
                    int gridTop = top;
                    int rowY = top + spacing;
                    int gridWidth = cellSize * 4 + colGap * 3;
                    int labelWidth = 0;
                    for (int i = 0; i != 3; i++)
                    {
                        int width = smallFont.measure(textsYellow[51 + i]);
                        if (width > labelWidth)
                        {
                            labelWidth = width;
                        }
                    }
                    // The grid is shifted right by half of the label width plus a cell so the
                    // labels fit at its left.
                    int gridLeft = halfWidth - (gridWidth - (labelWidth + cellSize) >> 1);
                    int cellX = gridLeft;
                    int size = cellSize;
                    for (int row = 0; row != 3; row++)
                    {
                        for (int col = 0; col != 4; col++)
                        {
                            int seatX = cellX;
                            int seatY = rowY;
                            int cardIndex = row * 4 + col;
                            // Each portrait is clipped to its square cell and shifted by its own
                            // sprite offsets.
                            g.setClip(seatX, seatY, size, size);
                            g.drawImage(playerImages[cardIndex], seatX + CardTable.spriteOffsetX[cardIndex], seatY + CardTable.spriteOffsetY[cardIndex], Graphics.TOP | Graphics.LEFT);
                            // Picked cells get a frame; the cursor cell gets a frame in another
                            // colour, and an unpicked cell only when under the cursor.
                            if (selected[cardIndex])
                            {
                                if (cursorIndex == cardIndex)
                                {
                                    g.setColor(16776960);
                                    g.setColor(10026236);
                                    g.drawRect(seatX, seatY, size - 1, size - 1);
                                }
                                else
                                {
                                    g.setColor(16776960);
                                    g.drawRect(seatX, seatY, size - 1, size - 1);
                                }
                            }
                            else
                            {
                                if (cursorIndex == cardIndex)
                                {
                                    g.setColor(16777215);
                                    g.drawRect(seatX, seatY, size - 1, size - 1);
                                }
                            }
                            cellX += colGap + cellSize;
                        }
                        rowY += rowStep + rowGap;
                        cellX = gridLeft;
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                    int labelX = gridLeft - (cellSize >> 1);
                    int labelY = gridTop + spacing + (rowStep >> 1);
                    for (int i = 0; i != 3; i++)
                    {
                        smallFont.drawString(g, textsYellow[51 + i], labelX, labelY, Graphics.VCENTER | Graphics.RIGHT);
                        labelY += rowStep + rowGap;
                    }
                    // The info panel sits below the grid: the portrait of the cell under the
                    // cursor, then the description clipped to infoHeight and moved by infoScroll.
                    int infoY = gridTop + spacing + gridHeight + spacing;
                    int infoGap = (screenWidth - (CardTable.portraitWidth + CardTable.infoWidth)) / 3;
                    g.drawImage(playerImages[cursorIndex], infoGap + (CardTable.portraitWidth >> 1), infoY, Graphics.TOP | Graphics.HCENTER);
                    int textX = (infoGap << 1) + CardTable.portraitWidth;
                    g.setClip(0, infoY, screenWidth, CardTable.infoHeight);
                    infoBox.draw(g, textX, infoY + infoScroll);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
            }
            else
            {
                if ((currentScreen == 14) && (game.hardestTable))
                {
                    // Win-screen board: each column is drawn upward from boardBottom until its
                    // first free slot, and the falling chip is drawn at its pixel position.
                    int columnX = boardLeft;
                    for (int i = 0; i != board.length; i++)
                    {
                        int chipY = boardBottom;
                        for (int j = 0; j != board[i].length; j++)
                        {
                            byte index = board[i][j];
                            if (index == -1)
                            {
                                break;
                            }
                            g.drawImage(chipImages[gameMode][index], columnX, chipY, Graphics.BOTTOM | Graphics.LEFT);
                            chipY -= Bank.chipHeight;
                        }
                        if ((!chipLanded) && (cursorX == i))
                        {
                            g.drawImage(chipImages[gameMode][fallingChip], columnX, cursorY, Graphics.BOTTOM | Graphics.LEFT);
                        }
                        columnX += Bank.chipWidth;
                    }
                }
                int pad = 3;
                int textX = halfWidth;
                // Four lines of summary for the active seat (name, hand count, flop percentage and
                // elapsed time) are centred around centerY.
                int textY = centerY - (fontHeight * 4 + pad + (pad * 3) >> 1);
                bigFont.drawString(g, game.seats[game.activeSeat].name, textX, textY, Graphics.TOP | Graphics.HCENTER);
                textY += fontHeight + (pad << 1);
                bigFont.drawString(g, new StringBuffer().append(textsWhite[100]).append(" : ").append(CardTable.handCount).toString(), textX, textY, Graphics.TOP | Graphics.HCENTER);
                textY += fontHeight + pad;
                bigFont.drawString(g, new StringBuffer().append(textsWhite[77]).append(" ").append(game.seats[game.activeSeat].flopsSeen * 100 / CardTable.handCount).append("%").toString(), textX, textY, Graphics.TOP | Graphics.HCENTER);
                textY += fontHeight + pad;
                bigFont.drawString(g, game.elapsedText, textX, textY, Graphics.TOP | Graphics.HCENTER);
            }
            if (popup != null)
            {
                popup.draw(g, infoX, boardY);
            }
        }
        else
        {
            if (state == 1)
            {
                if (PokerCanvas.splashImage != null)
                {
                    // The splash is centred on a cleared screen.
                    g.setColor(16777215);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.drawImage(PokerCanvas.splashImage, getWidth() >> 1, getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
            else
            if (state == 6)
            {
                if (loadingImage != null)
                {
                    g.setColor(1061739);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(loadingImage, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            else
            if (state == 7)
            {
                if (backdrop != null)
                {
                    g.drawImage(backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                // Loading bar at the bottom, filled in quarters. Example: width 132 gives a 4 px
                // margin, a 124 px bar 6 px high, and 62 px filled at progress 2.
                int barMargin = screenWidth / 28;
                int barWidth = screenWidth - (barMargin << 1);
                int barHeight = barMargin * 3 >> 1;
                int barY = screenHeight - (barHeight + barMargin);
                g.setColor(0);
                g.drawRect(barMargin - (1), barY - (1), barWidth + (1), barHeight + (1));
                int filled = barWidth * loadProgress / 4;
                g.setColor(9928663);
                g.fillRect(barMargin, barY, filled, barHeight);
            }
            if (state == 8)
            {
                // The first frame draws the full background. Later frames do not clear the screen
                // and draw only the new card, unless showNotify asked for a redraw.
                if (stateStep == 0)
                {
                    drawTournamentWin(g);
                }
                else
                {
                    if (needsRedraw)
                    {
                        needsRedraw = false;
                        drawTournamentWin(g);
                    }
                    int rank = cursorIndex;
                    if (rank == -1)
                    {
                        rank = 12;
                    }
                    // Maps the suit counter to a card suit: 0 stays 0, 1 becomes 3, 2 becomes 1
                    // and 3 becomes 2.
                    int suit = currentScreen;
                    if (suit == 1)
                    {
                        suit = 3;
                    }
                    else if (suit == 2)
                    {
                        suit = 1;
                    }
                    else if (suit == 3)
                    {
                        suit = 2;
                    }
                    MenuItem item = new MenuItem(suit, rank, true);
                    g.setClip(cursorX, cursorY, MenuItem.cardWidth, MenuItem.cardHeight);
                    // The rank is drawn right-aligned only while the card moves left (stateStep 4).
                    boolean rankAlignedRight = stateStep == 4;
                    item.drawItem(g, cursorX, cursorY, true, rankAlignedRight);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
            }
            else
            if ((state == 2) || (state == 5))
            {
                // Table and tutorial states are painted entirely by CardTable.
                game.paintTable(g);
            }
        }
    }

    /**
     * Fills the screen, draws the logo, and centres three lines (two texts and the player's name)
     * in the area below the header.
     */
    private void drawTournamentWin(Graphics g)
    {
        g.setColor(CardTable.fillColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(logoImage, halfWidth, 4, Graphics.TOP | Graphics.HCENTER);
        int halfLine = fontHeight >> 1;
        int blockHeight = fontHeight + (fontHeight << 1) + (halfLine << 1);
        // Shifts bind after addition, so this is half of (screenHeight - headerHeight + 4).
        int textY = screenHeight - TextMenu.headerHeight + 4 >> 1;
        textY = TextMenu.headerHeight - 4 + textY - (blockHeight >> 1);
        bigFont.drawString(g, textsWhite[110], halfWidth, textY, Graphics.TOP | Graphics.HCENTER);
        textY = textY + (fontHeight + halfLine);
        bigFont.drawString(g, textsWhite[70], halfWidth, textY, Graphics.TOP | Graphics.HCENTER);
        textY = textY + (fontHeight + halfLine);
        bigFont.drawString(g, game.seats[0].name, halfWidth, textY, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Paints synchronously. It is used between blocking loads so progress shows.
     */
    public void repaintScreen()
    {
        repaint();
        serviceRepaints();
    }


    /**
     * Queues run on the display thread.
     */
    public void scheduleRedraw()
    {
        PokerMidlet.display.callSerially(this);
    }

    /**
     * This does not end the loop. The next run call sees started false and re-initialises the
     * timing, the storage-full flag and the pending storage message.
     */
    public void stop()
    {
        started = false;
    }

    /**
     * One frame: enable input once loading has waited, initialise timing after a stop, tick the
     * blink clock, request a repaint, update the menu or the state, sleep out the rest of the
     * frame, show any storage message, and queue the next frame.
     */
    public void run()
    {
        if (stateStep == 1 && timerExpired())
        {
            suppressInput = false;
        }
        if (!started)
        {
            frameDelay = 70;
            tickInterval = 100;
            timerDelay = System.currentTimeMillis() + 5000L;
            storageFull = false;
            storageFullPending = false;
            nextTick = 0L;
            started = true;
        }
        if (started)
        {
            frameStart = System.currentTimeMillis();
            if (timerDelay < frameStart)
            {
                timerDelay = frameStart + 8000L;
            }
            // Blink ticks come every 100 ms regardless of frame length; when more than one
            // interval has been missed, the schedule restarts from now instead of ticking
            // repeatedly.
            if (frameStart > nextTick)
            {
                if (game != null)
                {
                    game.advanceBlink();
                }
                nextTick += tickInterval;
                if (nextTick < frameStart)
                {
                    nextTick = frameStart + tickInterval;
                }
            }
            repaint();
            if (drawScreen)
            {
                // Menu frames always clear input afterwards.
                updateFrame(currentScreen);
                resetInput();
            } else
            {
                updateState(state);
                // In table state 10 held up and down flags are kept across frames; otherwise every
                // flag is cleared.
                if (CardTable.state != 10 || !upKey && !downKey)
                {
                    resetInput();
                }
            }
            frameTime = System.currentTimeMillis() - frameStart;
            frameRemaining = frameDelay - frameTime;
            try
            {
                // Example: a frame of 52 ms work sleeps 18 ms; with 1 to 4 ms left it sleeps 1 ms;
                // with none left it does not sleep.
                if (frameRemaining > 4L)
                {
                    Thread.sleep(frameRemaining);
                }
                else
                {
                    if (frameRemaining > 0L)
                    {
                        Thread.sleep(1L);
                    }
                }
            }
            catch (InterruptedException ex1)
            {
            }
            // A failed save sets storageFullPending. The storage message (screen 17) is opened
            // here, outside the save call, once per failure.
            if (storageFullPending)
            {
                storageFullPending = false;
                changeScreen(17);
            }
        }
        // Queued again unconditionally, so the loop keeps running after stop.
        PokerMidlet.display.callSerially(this);
    }

    /**
     * Places the player's hand in the high-score table at the first entry it beats (compareWith
     * returns 1). Lower entries move down one and the last is dropped. The hand is copied into new
     * cards before it is stored. Returns false when it beats no entry. Example: beating entry 2 of
     * 5 moves entries 2 and 3 to 3 and 4.
     */
    public boolean enterHallOfFame(Hand hand)
    {
        for (int i = 0; i < hallOfFameHands.length; i++)
        {
            if (hand.compareWith(hallOfFameHands[i]) != 1)
            {
                continue;
            }

            for (int j = hallOfFameHands.length - 1; j > i; j--)
            {
                hallOfFameHands[j] = hallOfFameHands[j - 1];
                hallOfFameNames[j] = hallOfFameNames[j - 1];
                hallOfFameTitles[j] = hallOfFameTitles[j - 1];
            }

            MenuItem[] cards = new MenuItem[5];
            for (int j = 0; j != cards.length; j++)
            {
                cards[j] = new MenuItem(hand.suits[j], hand.ranks[j], true);
            }
            Hand entry = new Hand(cards, 5);
            entry.evaluate(new MenuItem[0], 0, 40, true);
            hallOfFameHands[i] = entry;
            hallOfFameNames[i] = game.seats[0].name;
            hallOfFameTitles[i] = textsWhite[5 + hand.category];
            return true;
        }
        return false;
    }

    /**
     * bound must be positive; zero throws ArithmeticException.
     */
    public static int randomInt(int bound)
    {
        // The remainder lies strictly between -bound and bound, so its absolute value is always in
        // 0 to bound - 1.
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Sleeps only for a positive time; any interruption is ignored.
     */
    private static final void sleepFor(int time)
    {
        try
        {
            if (time > 0)
            {
                Thread.sleep(time);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Sets the shared deadline; a negative time makes it already expired.
     */
    protected static final void setTimer(int time)
    {
        timerDeadline = System.currentTimeMillis() + time;
    }

    /**
     * True only once the current time is strictly past the deadline.
     */
    protected static final boolean timerExpired()
    {
        return timerDeadline < System.currentTimeMillis();
    }

    /**
     * Returns the record at position index (record id index + 1) of a store, without creating the
     * store. Returns null when storage is marked full, the store is missing, or it has too few
     * records.
     */
    public byte[] readRecord(String recordName, int index)
    {
        byte[] ret = null;
        RecordStore rs = null;
        if (storageFull)
        {
            return ret;
        }
        try
        {
            rs = RecordStore.openRecordStore(recordName, false);
            if (rs.getNumRecords() > index)
            {
                ret = rs.getRecord(index + 1);
            }
        }
        catch (Exception ex1) { }
        if (rs != null)
        {
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception ex2)
            {
            }
        }
        System.gc();
        return ret;
    }


    /**
     * Serialises the table and writes it to the store of the current mode; the saved flag is set
     * only when the write succeeds.
     */
    public void saveGameRecord()
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        game.saveState(dos);
        byte[] data = bos.toByteArray();
        if (gameMode == 1)
        {
            if (writeRecord("GAME_NORMAL", 0, data))
            {
                normalSaved = true;
            }
        }
        else
        if (writeRecord("GAME_TOURNAMENT", 0, data))
        {
            tournamentSaved = true;
        }
    }

    /**
     * Reads the saved game of the current mode into the table and sets its hintShown flag.
     */
    public void restoreGame()
    {
        byte[] data;
        if (gameMode == 1)
        {
            data = readRecord("GAME_NORMAL", 0);
        }
        else
        {
            data = readRecord("GAME_TOURNAMENT", 0);
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        game.loadState(dis);
        game.hintShown = true;
    }


    /**
     * Writes settings and the high-score table; the field order must match loadSettings. An
     * exception while writing is ignored, and whatever bytes were written are still stored.
     */
    public void saveSettings()
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try
        {
            dos.writeBoolean(musicOn);
            dos.writeUTF(playerName);
            dos.writeBoolean(normalSaved);
            dos.writeBoolean(tournamentSaved);
            dos.writeByte(difficulty);
            dos.writeShort(savedStake);
            dos.writeByte(hallOfFameHands.length);
            for (int i = 0; i != hallOfFameHands.length; i++)
            {
                dos.writeUTF(hallOfFameNames[i]);
                hallOfFameHands[i].save(dos);
                dos.writeUTF(hallOfFameTitles[i]);
            }
        }
        catch (Exception ex) {}
        writeRecord("SETTINGS", 0, bos.toByteArray());
    }

    /**
     * Reads settings in the order saveSettings writes them, rebuilding the three high-score arrays
     * from the stored count. Returns false when there is no record or a read fails; fields already
     * read before the failure keep their new values.
     */
    public boolean loadSettings()
    {
        byte[] data = readRecord("SETTINGS", 0);
        if (data == null)
        {
            return false;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        try
        {
            musicOn = dis.readBoolean();
            playerName = dis.readUTF();
            normalSaved = dis.readBoolean();
            tournamentSaved = dis.readBoolean();
            difficulty = dis.readByte();
            savedStake = dis.readShort();
            byte limit = dis.readByte();
            hallOfFameNames = new String[limit];
            hallOfFameHands = new Hand[limit];
            hallOfFameTitles = new String[limit];
            for (int i = 0; i != limit; i++)
            {
                hallOfFameNames[i] = dis.readUTF();
                hallOfFameHands[i] = new Hand();
                hallOfFameHands[i].load(dis);
                hallOfFameTitles[i] = dis.readUTF();
            }
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Replaces a store with one record: it deletes the store first, so the data always becomes
     * record 1. It requires at least twice the data size free. If not, or on any error, storage is
     * marked full and run later opens screen 17. Example: 300 bytes need 600 available.
     */
    public boolean writeRecord(String recordName, int index, byte[] data)
    {
        if (storageFull)
        {
            return false;
        }
        boolean ret = false;
        RecordStore rs = null;
        try
        {
            try
            {
                RecordStore.deleteRecordStore(recordName);
            }
            catch (Exception ex)
            {
            }
            rs = RecordStore.openRecordStore(recordName, true);
            if (rs.getSizeAvailable() < data.length * 2)
            {
                storageFull = true;
                storageFullPending = true;
                rs.closeRecordStore();
                return ret;
            }
            if (rs.getSizeAvailable() >= data.length)
            {
                rs.addRecord(data, 0, data.length);
                ret = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            storageFull = true;
            storageFullPending = true;
        }

        if (rs != null)
        {
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception ex3)
            {
            }
        }
        System.gc();
        return ret;
    }

    /**
     * Closes the shared stream, printing any error, and always clears the field.
     */
    private static void closeStream()
    {
        try
        {
            PokerCanvas.resourceStream.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        PokerCanvas.resourceStream = null;
        System.gc();
    }

    /**
     * Closes the previous shared stream before opening the next file. An error prints a trace, and
     * the field may then still refer to the closed stream.
     */
    private static void openStream(String fileName)
    {
        try
        {
            if (PokerCanvas.resourceStream != null)
            {
                PokerCanvas.resourceStream.close();
                PokerCanvas.resourceStream = null;
            }
            System.gc();
            PokerCanvas.resourceStream = ResourceStream.open(fileName);
            System.gc();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * shownFlag makes the next paint redraw the whole menu. A tune stopped in hideNotify
     * restarts here.
     */
    public void showNotify()
    {
        shownFlag = true;
        if (SoundBank.supported && pendingMusicResume)
        {
            playMusic(music.currentTrack);
            pendingMusicResume = false;
        }
        if (!SoundBank.supported && pendingMusicResume)
        {
            playMusic(SoundBank.currentIndex);
            pendingMusicResume = false;
        }
        if (state == 8)
        {
            needsRedraw = true;
        }
    }

    /**
     * Remembers whether a looping tune (3, 5, 6 or 7) was playing and stops music. During table
     * play in state 2 it also opens the pause menu.
     */
    public void hideNotify()
    {
        if (musicOn)
        {
            // Resume a looping tune when shown again
            if (SoundBank.supported)
            {
                int index = music.currentTrack;
                if ((index == 7) || (index == 5) || (index == 6) || (index == 3))
                {
                    if (music.player != null && music.player.getState() == Player.STARTED)
                    {
                        pendingMusicResume = true;
                    }
                }
            }
            if (!SoundBank.supported)
            {
                int index = SoundBank.currentIndex;
                if ((index == 7) || (index == 5) || (index == 6) || (index == 3))
                {
                    if (SoundBank.sounds[index].getState() == 0)
                    {
                        pendingMusicResume = true;
                    }
                }
            }
            stopMusic();
        }
        // During play in table view, hiding opens the pause menu, so the game is paused when shown
        // again; the time played so far is added, as the pause key adds it.
        if (!drawScreen && state == 2)
        {
            // The pause menu is set up and repainted while hidden, so the game is paused when
            // shown again.
            game.elapsedMs += (System.currentTimeMillis() - game.startTime);
            changeScreen(8);
            // Stops the menu scroll animation so the pause menu appears settled.
            TextMenu.scrollRemaining = 0;
            if (drawScreen)
            {
                menus[currentScreen].lastCursor = -1;
            }
            repaint();
            shownFlag = false;
            try
            {
                Thread.yield();
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Clears all one-frame input flags; digitKey -1 means no digit.
     */
    public static void resetInput()
    {
        starKey = false;
        hashKey = false;
        upKey = false;
        downKey = false;
        leftKey = false;
        rightKey = false;
        fireKey = false;
        leftSoftKey = false;
        rightSoftKey = false;
        digitKey = -1;
    }
}
