/*
 * Drives PokerCanvas end to end through Phone's key and screen helpers, keeping the canvas and its
 * CardTable in static fields that start and newGame set. Each test starts from menu() on a fresh
 * phone, reaches the table through newGame, then waits with until, myTurn or tableState while
 * every table timer is forced expired, so hands run as fast as the game loop allows. Seeding
 * Deck.random and PokerCanvas.random with one value just before the table opens fixes the cards
 * and opponent choices that the asserted chip counts depend on. start(false) keeps the record
 * stores, so saved games and the hall of fame are checked after a restart.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * A normal game as the phone plays it: set-up, hands at the table, skip, pause, its end, continue
 * and the hall of fame. Seeded decks and opponents make each hand take the path its test needs.
 */
public class GameTest
{
    /**
     * All helpers read this, so they act on whichever phone start made last.
     */
    static PokerCanvas game;
    /**
     * Set by newGame once the table is up; CardTable's state, subStep, betStage and handCount are
     * static and read through the class instead.
     */
    static CardTable table;

    /**
     * Starts the phone (fresh: with empty record stores) and picks English.
     */
    static void start(boolean fresh) throws Exception
    {
        game = Phone.start(fresh);
        Phone.language(0);
    }

    /**
     * A fresh phone at the main menu: computer players at the fastest pace, the stake at £50.
     */
    static void menu() throws Exception
    {
        start(true);
        game.difficulty = 2;
        game.savedStake = 0;
    }

    /**
     * From the main menu: a normal game against the opponents (grid numbers), with the deck and
     * the opponents' choices seeded, up to the table.
     */
    static void newGame(long seed, int... opponents)
    {
        // The cursor starts at grid number 0 (x 0, y 0); numbers run four to a row, so number n
        // sits at row n / 4, column n % 4. From (0,0), number 9 takes 8 twice (row 2) then 6 once
        // (column 1), and the next pick moves from there.
        Phone.opponentGrid();
        int x = 0;
        int y = 0;
        for (int i = 0; i != opponents.length; i++)
        {
            Phone.keys(opponents[i] / 4 > y ? '8' : '2', Math.abs(opponents[i] / 4 - y));
            Phone.keys(opponents[i] % 4 > x ? '6' : '4', Math.abs(opponents[i] % 4 - x));
            Phone.key(Phone.FIRE);
            y = opponents[i] / 4;
            x = opponents[i] % 4;
        }
        // Seeded after the picks but before RIGHT opens the table, so every hand from the first
        // deals and plays the same way for a given seed.
        Deck.random = new Random(seed);
        PokerCanvas.random = new Random(seed);
        Phone.key(Phone.RIGHT);
        atTable();
        table = game.game;
    }

    static void atTable()
    {
        until("the table", new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                // drawScreen false means the table itself is showing, not a screen drawn over it.
                return game.state == 2 && !game.drawScreen;
            }
        });
    }

    /**
     * Waits for the condition, meanwhile letting each timed table step run at once (the table's
     * shared timer set expired, as the left soft key's skip does), so hands take no real time.
     */
    static void until(String what, final BooleanSupplier condition)
    {
        Phone.waitFor(what, new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                // Set on every poll, so a timer started by the step just run is expired again at
                // the next check.
                PokerCanvas.setTimer(-1);
                return condition.getAsBoolean();
            }
        }, 30000);
    }

    /**
     * Waits until the player is to act.
     */
    static void myTurn()
    {
        until("the player's turn", new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                // inRound keeps a folded player from matching; subStep 0 and no screen means the
                // action menu is taking keys.
                return CardTable.state == 0 && table.activeSeat == 0 && CardTable.subStep == 0
                        && table.seats[0].inRound && !game.drawScreen;
            }
        });
    }

    static void tableState(final int state)
    {
        until("table state " + state, new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                return CardTable.state == state;
            }
        });
    }

    /**
     * From the action menu, the bet or raise row opens the slider; # puts every chip in, 5 confirms.
     */
    static void allIn()
    {
        // From the default row (index 1, check or call) one 8 reaches index 2, the bet or raise
        // row.
        Phone.key('8');
        Phone.key('5');
        // Waiting for state 10 makes # and 5 act on the slider and not on the menu.
        tableState(10);
        Phone.key('#');
        Phone.key('5');
    }

    /**
     * The lines of the popup of the screen, once it shows.
     */
    static List<String> popup(final int screen)
    {
        until("the popup of screen " + screen, new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                return Phone.onScreen(screen) && game.popup != null;
            }
        });
        // These are the printable lines only: TextBox drops the wrap's escape entries.
        return Arrays.asList(game.popup.lines);
    }

    static Object field(String name) throws Exception
    {
        // Reads a private field of the current game by reflection, such as the taunt in message.
        Field f = PokerCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game);
    }

    @Test
    public void aNormalGameIsSetUpWithNameStakeAndOpponents() throws Exception
    {
        menu();
        Phone.choose(0);
        Phone.screen(20);
        Phone.choose(0);
        Phone.screen(6);
        Phone.key('8');
        Phone.keys('6', 5);
        Phone.key('2');
        Phone.key('8');
        Phone.key(Phone.FIRE);
        Phone.screen(7);
        // FIRE toggles the opponent under the cursor: picked, then unpicked.
        Phone.key(Phone.FIRE);
        assertEquals(1, game.game.seatCount);
        Phone.key(Phone.FIRE);
        assertEquals(0, game.game.seatCount);
        // With no opponent RIGHT stays on the grid and shows the taunt.
        Phone.key(Phone.RIGHT);
        assertTrue(Phone.onScreen(7));
        assertEquals("the taunt", PokerCanvas.textsWhite[99], field("message"));
        // Three presses stop at cursorY 2, so the grid has three rows.
        Phone.keys('8', 3);
        assertEquals("the grid's last row", 2, PokerCanvas.cursorY);
        // Back to column 0 of the last row; FIRE and 6 then pick numbers 8, 9 and 10, the avatars
        // asserted below.
        Phone.keys('4', 3);
        for (int i = 0; i != 3; i++)
        {
            Phone.key(Phone.FIRE);
            Phone.key('6');
        }
        assertEquals("three picked by hand", 3, game.game.seatCount);
        Phone.key(Phone.RIGHT);
        atTable();
        PlayerSeat[] seats = game.game.seats;
        assertEquals(4, seats.length);
        assertEquals("BBCDE", seats[0].name);
        for (int i = 0; i != 4; i++)
        {
            // Bank plus roundBet, so a posted blind leaves the total at the stake.
            assertEquals("the stake", 100, seats[i].bank.chips + seats[i].roundBet);
        }
        assertEquals(8, seats[1].avatarIndex);
        assertEquals(9, seats[2].avatarIndex);
        assertEquals(10, seats[3].avatarIndex);

        // with a game saved, a new one is confirmed before it replaces the saved one
        byte[] saved = game.readRecord("GAME_NORMAL", 0);
        // Reaching the table already wrote the saved game.
        assertNotNull(saved);
        Phone.key(Phone.RIGHT);
        Phone.screen(8);
        Phone.choose(5);
        Phone.screen(0);
        Phone.choose(0);
        Phone.screen(20);
        Phone.choose(0);
        Phone.screen(5);
        // With a game saved, this set-up path stops on screen 25; UP declines and returns to
        // screen 5, leaving the record byte for byte.
        Phone.choose(1);
        Phone.screen(25);
        Phone.key(Phone.UP);
        Phone.screen(5);
        Phone.choose(1);
        Phone.screen(25);
        assertArrayEquals(saved, game.readRecord("GAME_NORMAL", 0));
        // RIGHT accepts, and the set-up runs again with other keys, giving a stake of 200 and a
        // rewritten record.
        Phone.key(Phone.RIGHT);
        Phone.screen(6);
        Phone.keys('6', 5);
        Phone.key('8');
        Phone.key(Phone.RIGHT);
        Phone.screen(7);
        Phone.key(Phone.RIGHT);
        atTable();
        assertEquals(200, game.game.seats[0].bank.chips + game.game.seats[0].roundBet);
        assertFalse(Arrays.equals(saved, game.readRecord("GAME_NORMAL", 0)));
    }

    @Test
    public void aHandGoesFromTheBlindsThroughEachActionToTheShowdown() throws Exception
    {
        menu();
        newGame(48, 0);
        final PlayerSeat me = table.seats[0];
        final PlayerSeat other = table.seats[1];
        final byte[] saved = game.readRecord("GAME_NORMAL", 0);
        myTurn();
        assertEquals("a blind each", 1, me.blinds);
        assertEquals(1, other.blinds);
        assertEquals(2, me.hand.cardCount);
        assertEquals(2, other.hand.cardCount);
        // Heads-up, each seat has 4 of its 50 in, so 46 stays behind.
        assertEquals("blinds 2 and 4, the small blind's call 2", 8, table.pot.chips);
        assertArrayEquals("fold, check, raise", new byte[]{2, 1, 4}, PlayerSeat.options);
        // 4 moves up one row from the default 1 to 0; two presses of 8 move down to 2.
        Phone.key('4');
        assertEquals(0, CardTable.selectedOption);
        Phone.keys('8', 2);
        assertEquals(2, CardTable.selectedOption);
        Phone.key('5');
        tableState(10);
        // The slider opens at the smallest raise; 4 adds one step of 4.
        assertEquals("the smallest raise", 4, table.sliderAmount);
        Phone.key('4');
        assertEquals(8, table.sliderAmount);
        Phone.key(Phone.STAR);
        assertEquals(24, table.sliderAmount);
        Phone.key('#');
        assertEquals("all in", 46, table.sliderAmount);
        // 8 held until the stake takes a step, then let go: it stays there
        PokerMidlet.display.callSerially(() -> game.keyPressed('8'));
        until("a step down", () -> table.sliderAmount != 46);
        PokerMidlet.display.callSerially(() -> game.keyReleased('8'));
        Phone.pause(300);
        // After the release and 300 ms no further step came: 46 less one step of 4.
        assertEquals("one step down", 42, table.sliderAmount);
        // From 42, nine steps of 4 reach 6 and the tenth stops at the smallest raise 4, within the
        // twelve allowed.
        for (int i = 0; i != 12 && table.sliderAmount > 4; i++)
        {
            Phone.key('8');
        }
        assertEquals(4, table.sliderAmount);
        Phone.key('2');
        Phone.key('4');
        assertEquals("2 moves no stake, 4 a step", 8, table.sliderAmount);
        // 8 steps back to 4 and 5 confirms that raise: roundBet goes 4 to 8 and the pot 8 to 12.
        Phone.key('8');
        Phone.key('5');
        assertEquals(8, me.roundBet);
        assertEquals(12, table.pot.chips);
        assertEquals(1, me.raises);

        myTurn();
        assertEquals("the flop", 1, CardTable.betStage);
        assertEquals(3, table.communityCards.length);
        assertEquals("the opponent bet", 0, other.status);
        // After the opponent's bet the rows are fold, call, raise; 5 on the default row calls,
        // adding the opponent's roundBet to the pot.
        assertArrayEquals(new byte[]{2, 3, 4}, PlayerSeat.options);
        int pot = table.pot.chips;
        Phone.key('5');
        assertEquals(1, me.calls);
        assertEquals(pot + other.roundBet, table.pot.chips);

        myTurn();
        assertEquals("the turn", 2, CardTable.betStage);
        assertArrayEquals(new byte[]{2, 1, 0}, PlayerSeat.options);
        // On the turn's fold, check, bet the bet row opens the slider, and 5 confirms its smallest
        // bet, 4.
        Phone.key('8');
        Phone.key('5');
        tableState(10);
        Phone.key('5');
        assertEquals(1, me.bets);
        assertEquals(4, me.roundBet);

        myTurn();
        assertEquals("the river", 3, CardTable.betStage);
        Phone.key('5');
        assertEquals(1, me.checks);
        tableState(7);
        tableState(8);
        // Taken at state 8, before the pot is paid out.
        final int[] before = {table.pot.chips, me.bank.chips, other.bank.chips};
        until("the next hand", new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                // A changed record shows the game was saved after the hand ended.
                return CardTable.handCount == 1 && !Arrays.equals(saved, game.readRecord("GAME_NORMAL", 0));
            }
        });
        assertEquals(1, table.splitSeats.length);
        int winner = table.winnerSeat;
        // Winner 0 reads before[1], the player's bank; the loser, seat 1 - 0, reads before[2],
        // unchanged.
        assertEquals("the pot to the winner", before[0] + before[1 + winner],
                table.seats[winner].bank.chips + table.seats[winner].roundBet);
        assertEquals(before[2 - winner], table.seats[1 - winner].bank.chips + table.seats[1 - winner].roundBet);
    }

    @Test
    public void theLeftSoftKeyPlaysTheRestOfTheHandAtOnceAfterTheFold() throws Exception
    {
        menu();
        newGame(2, 0, 1);
        myTurn();
        // UP is ignored while the player still has to act.
        Phone.key(Phone.UP);
        assertTrue("no skip while the player can act", CardTable.state == 0 && table.activeSeat == 0);
        // Row 0 is fold.
        Phone.key('4');
        Phone.key('5');
        assertFalse(table.seats[0].inRound);
        assertEquals(0, CardTable.betStage);
        // After the fold UP plays every remaining card and bet at once.
        Phone.key(Phone.UP);
        assertEquals("the river dealt", 3, CardTable.betStage);
        assertTrue("at the showdown", CardTable.state == 7 || CardTable.state == 8);
    }

    @Test
    public void thePauseMenuLeadsToEachOfItsScreensAndBack() throws Exception
    {
        menu();
        newGame(48, 0);
        int[] screens = {12, 18, 1, 3};
        Phone.key(Phone.RIGHT);
        Phone.screen(8);
        for (int i = 0; i != screens.length; i++)
        {
            // Rows 1 to 4 of screen 8 lead to the screens listed; UP always returns to screen 8.
            Phone.choose(i + 1);
            Phone.screen(screens[i]);
            Phone.key(Phone.UP);
            Phone.screen(8);
        }
        Phone.choose(0);
        myTurn();
        // Hidden at the table, the game comes back on screen 8.
        Phone.hideAndShow();
        Phone.screen(8);
        // hidden and shown again on the pause menu: it is drawn whole, with no key pressed
        Phone.pause(300);
        int[] shown = Phone.pixels();
        Phone.hideAndShow();
        Phone.pause(300);
        int[] after = Phone.pixels();
        int changed = 0;
        for (int i = 0; i != shown.length; i++)
        {
            changed += shown[i] == after[i] ? 0 : 1;
        }
        // the cursor's two lines pulse; all else is as before
        assertTrue("pixels changed: " + changed, changed <= 2 * TextMenu.textWidth);
        Phone.choose(5);
        Phone.screen(0);
    }

    @Test
    public void aLostGameEndsOnItsScreenThenTheStatisticsOfItsCounters() throws Exception
    {
        menu();
        newGame(57, 0);
        myTurn();
        // Folding here makes the next turn fall in the second hand.
        Phone.key('4');
        Phone.key('5');
        // out of this hand: the next turn is in the next hand
        myTurn();
        allIn();
        until("game over", new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                return Phone.onScreen(16);
            }
        });
        // Busted, the player leaves the table and the opponent holds all 100 chips.
        assertFalse("the busted seat left", table.seats[0].seated);
        assertEquals(1, table.playingSeats);
        assertEquals(100, table.seats[1].bank.chips);
        Phone.key(Phone.FIRE);
        String[] w = PokerCanvas.textsWhite;
        List<String> lines = popup(18);
        // Matched as whole lines in any order, each label followed by the value the statistics
        // print.
        assertTrue(lines.toString(), lines.containsAll(Arrays.asList(w[100] + " : 2", w[77] + " 50%",
                PokerCanvas.textsYellow[78] + " 25%", w[91] + " 50%", w[2] + " 25%", w[92] + " 50%", w[93] + " 50%")));
        Phone.key(Phone.FIRE);
        Phone.screen(0);
        // A lost game leaves no normal game to continue.
        assertFalse(game.normalSaved);
    }

    @Test
    public void aSavedGameContinuesAfterARestart() throws Exception
    {
        menu();
        newGame(48, 0);
        myTurn();
        // the blinds rise after this hand, the tenth
        CardTable.handCount = 9;
        Phone.key('4');
        Phone.key('5');
        until("the next hand, saved", new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                // Past state 8, so hand ten has started and the game is saved.
                return CardTable.handCount == 10 && CardTable.state != 8;
            }
        });
        // Raised from 2 once hand ten began.
        assertEquals(4, table.smallBlind);
        Phone.key(Phone.RIGHT);
        Phone.screen(8);
        Phone.choose(5);
        Phone.screen(0);
        // choose(4) on the main menu, then start(false) brings the phone back with its record
        // stores.
        Phone.choose(4);
        start(false);
        Phone.choose(0);
        Phone.screen(20);
        Phone.choose(0);
        Phone.screen(5);
        // Row 0 of screen 5 continues the saved game.
        Phone.choose(0);
        atTable();
        PlayerSeat[] seats = game.game.seats;
        assertEquals("ABCDE", seats[0].name);
        assertEquals(0, seats[1].avatarIndex);
        // The player lost the big blind's 4 of 50 when folding, and the opponent holds it: 46 and
        // 54.
        assertEquals("the big blind lost", 46, seats[0].bank.chips + seats[0].roundBet);
        assertEquals(54, seats[1].bank.chips + seats[1].roundBet);
        assertEquals(10, CardTable.handCount);
        assertEquals("the blinds as saved", 4, game.game.smallBlind);
        assertEquals(8, game.game.bigBlind);
    }

    @Test
    public void aHandWonAfterTheFlopEntersTheHallOfFameKeptAcrossARestart() throws Exception
    {
        menu();
        newGame(373, 0);
        myTurn();
        allIn();
        until("the game won", new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                return Phone.onScreen(14);
            }
        });
        String[] names = {"ROSA", "OTTO", "ABCDE", "KIRA", "BENJI"};
        // The player's flush enters the table of five names third.
        assertArrayEquals("a flush beats the straight", names, game.hallOfFameNames);
        assertEquals(PokerCanvas.textsWhite[10], game.hallOfFameTitles[2]);
        start(false);
        Phone.choose(0);
        Phone.screen(20);
        Phone.choose(2);
        Phone.screen(23);
        // Two presses of 8 reach the third entry, the player's.
        Phone.keys('8', 2);
        assertEquals(2, PokerCanvas.cursorY);
        assertArrayEquals(names, game.hallOfFameNames);
        assertEquals(PokerCanvas.textsWhite[10], game.hallOfFameTitles[2]);
        assertEquals(5, game.hallOfFameHands[2].category);
        assertEquals("BENJI's three queens", 3, game.hallOfFameHands[4].category);
        // Suits are stored one per card in the hand's order.
        assertArrayEquals("with their five cards' suits", new byte[]{1, 2, 3, 2, 1}, game.hallOfFameHands[4].suits);
    }
}
