/*
 * Tests the table's betting, pot, bank and hand rules by calling PlayerSeat, CardTable, Bank and
 * Hand directly, on a two-seat table that table() builds after a fresh start. These methods share
 * much of a round's state through static fields (state, seatTotalBet, raiseCount, stepBet,
 * betStage, and the mode and round of PokerCanvas). Each test therefore sets the fields it relies
 * on before acting. runOut clears the shared timer before every updateState, so the state machine
 * steps at once instead of waiting for frames. Hand evaluation is checked through the category,
 * ranks and suits of the best five cards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules the table rests on: PlayerSeat, CardTable and Bank as the game joins them, on a table
 * built at the idle main menu.
 */
public class SeatRulesTest
{
    /**
     * A fresh phone at the main menu, with the player and the opponent at a normal game's table,
     * 100 chips each, ready to deal.
     */
    static CardTable table(int opponent) throws Exception
    {
        GameTest.start(true);
        // The mode is static and Bank reads it when it splits chips, so it is set before any
        // setChips.
        PokerCanvas.gameMode = 1;
        CardTable t = PokerCanvas.instance.game;
        // The player is named at seat 0 and the opponent is given by its index at seat 1, so
        // activeSeat is only ever 0 or 1.
        t.seats = new PlayerSeat[]{new PlayerSeat("ME", 0), new PlayerSeat(opponent, 1)};
        t.seats[0].bank.setChips(100);
        t.seats[1].bank.setChips(100);
        t.startRound(false, false, 0);
        t.prepareRound(true);
        // Set after the round's preparation, so each test begins with no raises and a bet step of
        // one big blind.
        CardTable.raiseCount = 0;
        CardTable.stepBet = t.bigBlind;
        return t;
    }

    static void hole(PlayerSeat seat, MenuItem a, MenuItem b)
    {
        // Reset first so the hand holds just the two given cards.
        seat.hand.reset();
        seat.hand.addCard(a);
        seat.hand.addCard(b);
    }

    /**
     * Runs the table's steps without their waits until it leaves the state.
     */
    static void runOut(CardTable t, int state)
    {
        // The five-second cap ends the loop if a state never advances; the caller's asserts then
        // fail.
        long end = System.currentTimeMillis() + 5000;
        while (CardTable.state == state && System.currentTimeMillis() < end)
        {
            // Clears the wait the last step set, so this updateState acts at once.
            PokerCanvas.setTimer(-1);
            t.updateState();
        }
    }

    @Test
    public void aTurnOffersFoldCheckOrCallAndBetRaiseOrNone() throws Exception
    {
        PlayerSeat me = table(0).seats[0];
        CardTable.seatTotalBet = 0;
        me.roundBet = 0;
        me.startTurn();
        // PlayerSeat.options is static and rebuilt by each startTurn. Each case changes one input:
        // the bet to match, the seat's roundBet, its chips or raiseCount.
        assertArrayEquals("nothing owed, no bet yet", new byte[]{2, 1, 0}, PlayerSeat.options);
        CardTable.seatTotalBet = 20;
        me.startTurn();
        assertArrayEquals("a bet to call", new byte[]{2, 3, 4}, PlayerSeat.options);
        me.roundBet = 20;
        me.startTurn();
        // With seatTotalBet 20 and roundBet 20 nothing is owed, so the middle option goes from 3
        // back to 1.
        assertArrayEquals("the bet already matched", new byte[]{2, 1, 4}, PlayerSeat.options);
        me.roundBet = 0;
        me.bank.setChips(20);
        me.startTurn();
        // Chips equal to the call, and three raises already made, both put 6 in the last slot
        // where 4 stood.
        assertArrayEquals("the call takes every chip", new byte[]{2, 3, 6}, PlayerSeat.options);
        me.bank.setChips(100);
        CardTable.raiseCount = 3;
        me.startTurn();
        assertArrayEquals("raises used up", new byte[]{2, 3, 6}, PlayerSeat.options);
    }

    @Test
    public void aHardOpponentFoldsAWeakHandAndRaisesAStrongOneFacingABet() throws Exception
    {
        CardTable t = table(8);
        PlayerSeat hard = t.seats[1];
        // Seeded so the opponent's decision is the same on every run.
        PokerCanvas.random = new Random(5);
        CardTable.betStage = 0;
        CardTable.seatTotalBet = 40;
        t.pot.setChips(60);
        t.activeSeat = 1;
        // MenuItem(suit, rank), with rank 0 a two and 12 an ace, as the messages read: a seven and
        // a two of different suits.
        hole(hard, new MenuItem(0, 5), new MenuItem(1, 0));
        hard.startTurn();
        // startTurn and endTurn together run the opponent's turn. The fold leaves its 100 chips
        // and the 60-chip pot untouched.
        hard.endTurn();
        assertEquals("seven-two folds", 2, hard.action);
        assertFalse(hard.inRound);
        assertEquals(100, hard.bank.chips);
        assertEquals(60, t.pot.chips);

        // The fold cleared inRound; it is set again so the same seat can act a second time.
        hard.inRound = true;
        hole(hard, new MenuItem(0, 12), new MenuItem(1, 12));
        hard.startTurn();
        hard.endTurn();
        assertEquals("aces raise", 4, hard.action);
        // Whatever left the bank must reach the pot and become the new seatTotalBet, and the raise
        // makes this seat the last active one.
        int paid = 100 - hard.bank.chips;
        assertTrue("more than the call", paid > 40);
        assertEquals(60 + paid, t.pot.chips);
        assertEquals("the raiser's bet is the new amount to call", paid, CardTable.seatTotalBet);
        assertEquals(1, t.lastActiveSeat);
        assertEquals(1, CardTable.raiseCount);
    }

    @Test
    public void blindsAndAnAllInCallPayNoMoreThanTheSeatHolds() throws Exception
    {
        CardTable t = table(0);
        PlayerSeat me = t.seats[0];
        PlayerSeat other = t.seats[1];
        other.bank.setChips(1);
        me.bank.setChips(3);
        // State 9 posts the blinds from seat 1 (small, 2) and seat 0 (big, 4). Seat 1 holds 1 chip
        // and seat 0 holds 3, so each pays what it has and the pot holds 1 + 3 = 4.
        t.setState(9);
        runOut(t, 9);
        assertEquals("small blind 2 from 1 chip", 1, other.roundBet);
        assertEquals("big blind 4 from 3 chips", 3, me.roundBet);
        assertEquals(0, other.bank.chips);
        assertEquals(0, me.bank.chips);
        assertEquals(4, t.pot.chips);
        assertEquals("both all in: the board is dealt without betting", 5, CardTable.state);

        // A second case on the same table: a call of 20 with 5 chips pays 5, the pot grows from 4
        // to 9, and the call counts as an all in.
        me.bank.setChips(5);
        me.roundBet = 0;
        CardTable.seatTotalBet = 20;
        t.activeSeat = 0;
        me.action = 3;
        me.endTurn();
        assertEquals(0, me.bank.chips);
        assertEquals(5, me.roundBet);
        assertEquals(9, t.pot.chips);
        assertEquals("counted as all in", 1, me.allIns);
    }

    @Test
    public void aRaisePutsTheCallAndTheRaiseInThePot() throws Exception
    {
        CardTable t = table(0);
        PlayerSeat me = t.seats[0];
        t.pot.setChips(10);
        CardTable.seatTotalBet = 10;
        t.activeSeat = 0;
        // Pot 10, 10 to call and a slider at 30. The seat pays 30, from 100 down to 70, the pot
        // reaches 40, and 30 is the new amount to call.
        t.sliderAmount = 30;
        me.action = 4;
        me.endTurn();
        assertEquals(70, me.bank.chips);
        assertEquals(30, me.roundBet);
        assertEquals("call 10 and raise 20", 40, t.pot.chips);
        assertEquals(30, CardTable.seatTotalBet);
        assertEquals(0, t.lastActiveSeat);
    }

    @Test
    public void theStatisticsSharesAddUpToAHundred() throws Exception
    {
        PlayerSeat me = table(0).seats[0];
        CardTable.handCount = 3;
        // 7 actions: 2 blinds, a fold, 2 checks, a call, an all in
        me.actions = 7;
        me.blinds = 2;
        me.folds = 1;
        me.checks = 2;
        me.calls = 1;
        me.allIns = 1;
        // 3 hands: a fold before the flop, one on the turn, one to the end
        me.foldsBeforeFlop = 1;
        me.foldsOnTurn = 1;
        me.handsFinished = 1;
        // changeScreen runs on the display thread through callSerially, like a key event.
        // GameTest.popup(18) then gives screen 18's popup lines.
        PokerMidlet.display.callSerially(new Runnable()
        {
            public void run()
            {
                PokerCanvas.instance.changeScreen(18);
            }
        });
        String[] w = PokerCanvas.textsWhite;
        // The labels in the order the popup lists them under each heading, which is the order sum
        // checks. Seven actions do not divide 100, so a share such as 2 of 7 is not whole, yet the
        // printed shares must still total 100.
        String[] actions = {PokerCanvas.textsYellow[78], w[2], w[1], w[0], w[3], w[4], w[91]};
        String[] ends = {w[92], w[49], w[50], w[51], w[93]};
        List<String> lines = GameTest.popup(18);
        assertEquals(100, sum(lines, w[90], actions));
        assertEquals(100, sum(lines, w[96], ends));
    }

    /**
     * Adds the shares of the labels' lines, which follow the heading in the statistics popup.
     */
    static int sum(List<String> lines, String heading, String[] labels)
    {
        // A missing heading gives an index of -1, so from is 0, which the assert rejects.
        int from = lines.indexOf(heading) + 1;
        assertTrue(heading, from > 0);
        int sum = 0;
        for (int i = 0; i != labels.length; i++)
        {
            String line = lines.get(from + i);
            assertTrue(line, line.startsWith(labels[i] + " ") && line.endsWith("%"));
            // A line reads as the label, a space, a whole number and "%"; the number between the
            // space and the "%" is added.
            sum += Integer.parseInt(line.substring(labels[i].length() + 1, line.length() - 1));
        }
        return sum;
    }

    @Test
    public void aBankSplitsIntoTheModesChipValuesAndSurvivesSaveAndLoad() throws Exception
    {
        Phone.start(true);
        Bank bank = new Bank();
        PokerCanvas.gameMode = 1;
        bank.setChips(287);
        assertArrayEquals(new int[]{2, 2, 3, 2}, bank.counts);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Saving, then loading into a new Bank, must give back the same total and the same counts
        // of each chip value.
        bank.save(new DataOutputStream(out));
        Bank loaded = new Bank();
        loaded.load(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(287, loaded.chips);
        assertArrayEquals(bank.counts, loaded.counts);
        PokerCanvas.gameMode = 0;
        for (PokerCanvas.round = 0; PokerCanvas.round != 5; PokerCanvas.round++)
        {
            int[] values = Bank.rates[PokerCanvas.round];
            // Three of the round's first value, four of the second and two of the fourth: an
            // amount that the values can always make exactly, so the counts times the values must
            // add back up to chips.
            bank.setChips(values[0] * 3 + values[1] * 4 + values[3] * 2);
            int total = 0;
            for (int i = 0; i != 4; i++)
            {
                total += bank.counts[i] * values[i];
            }
            assertEquals(bank.chips, total);
        }
        // The round is static and would carry into later tests.
        PokerCanvas.round = 0;
    }

    @Test
    public void aSplitPotLeavesItsRemainderInThePotForTheNextHand() throws Exception
    {
        CardTable t = table(0);
        PlayerSeat me = t.seats[0];
        PlayerSeat other = t.seats[1];
        MenuItem[] board = {new MenuItem(2, 0, true), new MenuItem(3, 5, true), new MenuItem(2, 7, true),
                new MenuItem(3, 9, true), new MenuItem(0, 2, true)};
        CardTable.betStage = 3;
        hole(me, new MenuItem(0, 12), new MenuItem(0, 11));
        hole(other, new MenuItem(1, 12), new MenuItem(1, 11));
        // Both hands hold an ace and a king beside a board with no pair and no flush, so they tie.
        me.hand.evaluate(board, 0, 43, false);
        other.hand.evaluate(board, 0, 43, false);
        t.pot.setChips(7);
        t.setState(8);
        // A pot of 7 splits 3 and 3, so both banks go from 100 to 103.
        assertEquals(3, t.splitShare);
        runOut(t, 8);
        assertEquals(103, me.bank.chips);
        assertEquals(103, other.bank.chips);
        assertEquals("the odd chip starts the next pot", 1, t.pot.chips);
        assertEquals(1, CardTable.streetPot);
        runOut(t, 1);
        runOut(t, 9);
        // The 1 chip left over, plus blinds of 2 and 4, makes 7.
        assertEquals("and the blinds join it", 7, t.pot.chips);
    }

    @Test
    public void theBestFiveCardsKeepTheirSuits() throws Exception
    {
        PlayerSeat me = table(0).seats[0];
        MenuItem[] board = {new MenuItem(0, 2, true), new MenuItem(1, 2, true), new MenuItem(2, 2, true),
                new MenuItem(3, 0, true), new MenuItem(0, 5, true)};
        hole(me, new MenuItem(3, 2), new MenuItem(1, 11));
        me.hand.evaluate(board, 0, 43, false);
        assertEquals(7, me.hand.category);
        // Ranks count from 0 for a two, so rank 2 is a four; the king (rank 11) is the best fifth
        // card.
        assertArrayEquals("four 4s and the king of suit 1", new byte[]{2, 2, 2, 2, 11}, me.hand.ranks);
        assertEquals(1, me.hand.suits[4]);

        // the lower pair in the last two of the seven cards
        board = new MenuItem[]{new MenuItem(0, 12, true), new MenuItem(1, 11, true), new MenuItem(2, 10, true),
                new MenuItem(0, 3, true), new MenuItem(2, 1, true)};
        hole(me, new MenuItem(3, 3), new MenuItem(1, 1));
        me.hand.evaluate(board, 0, 43, false);
        assertEquals(2, me.hand.category);
        assertArrayEquals("fives and threes, ace", new byte[]{3, 3, 1, 1, 12}, me.hand.ranks);
        // In this expected array and the next one, each group lists the hole card's suit before
        // the board card's.
        assertArrayEquals(new byte[]{3, 0, 1, 2, 0}, me.hand.suits);

        board = new MenuItem[]{new MenuItem(0, 12, true), new MenuItem(1, 11, true), new MenuItem(2, 5, true),
                new MenuItem(3, 5, true), new MenuItem(2, 1, true)};
        hole(me, new MenuItem(0, 5), new MenuItem(1, 1));
        me.hand.evaluate(board, 0, 43, false);
        assertEquals(6, me.hand.category);
        assertArrayEquals("sevens full of threes", new byte[]{5, 5, 5, 1, 1}, me.hand.ranks);
        assertArrayEquals(new byte[]{0, 2, 3, 1, 2}, me.hand.suits);
    }

    @Test
    public void theBoardIsReadFromItsDealtCardsWhereverTheyLie() throws Exception
    {
        Hand pile = table(0).cardPile;
        pile.setCard(1, new MenuItem(1, 11, true));
        pile.setCard(3, new MenuItem(3, 11, true));
        // Only slots 1 and 3 are set; the face-up cards come back in slot order.
        assertArrayEquals(new MenuItem[]{pile.getCard(1), pile.getCard(3)}, pile.getFaceUpCards());
        // With no cards added, the two kings on the board make one pair (category 1) with primary
        // rank 11.
        pile.evaluate(new MenuItem[0], 0, 45, true);
        assertEquals("the two kings", 1, pile.category);
        assertEquals(11, pile.primaryRank);
    }

    @Test
    public void withoutItsRankImagesACardIsDrawnWithItsRankAsText() throws Exception
    {
        table(0);
        Image[][] rankImages = PokerCanvas.rankImages;
        // Without rank images each rank is drawn as text; the test passes if none of the 13 ranks
        // throws.
        PokerCanvas.rankImages = null;
        try
        {
            Graphics g = Image.createImage(MenuItem.cardWidth, MenuItem.cardHeight).getGraphics();
            for (int rank = 0; rank != 13; rank++)
            {
                new MenuItem(rank % 4, rank, true).draw(g, 0, 0, false);
            }
        }
        finally
        {
            // Restored even on failure, since the images are static and later tests draw cards.
            PokerCanvas.rankImages = rankImages;
        }
    }
}
