import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * The tournament and its continue after a restart. To decide each round in its first hand, the
 * opponents are left the blinds' chips and the cards and choices are seeded: seed 712 has the last
 * opponent call all in and deals the player the best hand, seed 1 a beaten one.
 */
public class TournamentTest
{
    private static PokerCanvas game;

    @Test
    public void roundsGetHarderAreSavedBetweenAndTheFinalEndsWithTheWinner() throws Exception
    {
        game = Phone.start(true);
        Phone.language(0);
        game.difficulty = 2;
        tournament(6);
        // The first three rounds are taken as won: this tournament starts at round 4 of 5.
        PokerCanvas.round = 3;
        seed(712);
        Phone.key(Phone.FIRE);
        Phone.screen(21);
        assertSeats(new int[]{1, 2, 2}, 7500);
        assertArrayEquals(new int[]{0, 2, 2, 1}, game.game.seats[0].bank.counts);
        chips(7500, 50, 100, 100);
        play(22);
        assertEquals(3, PokerCanvas.round);
        assertEquals(7750, game.game.seats[0].bank.chips);
        Phone.key(Phone.FIRE);
        Phone.screen(18);
        Phone.key(Phone.FIRE);
        Phone.screen(21);
        assertEquals(4, PokerCanvas.round);
        assertSeats(new int[]{2, 2, 2}, 15000);
        assertArrayEquals(new int[]{0, 0, 2, 1}, game.game.seats[0].bank.counts);
        String names = names();
        Phone.key(Phone.FIRE);
        Phone.waitFor("the table", new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                return game.state == 2 && !game.drawScreen;
            }
        }, 5000);
        assertEquals(100, game.game.smallBlind);
        assertEquals(200, game.game.bigBlind);
        assertTrue(game.tournamentSaved);
        // Leave through the pause menu and the main menu's quit, which stores the saved flags.
        Phone.key(Phone.RIGHT);
        Phone.screen(8);
        Phone.choose(5);
        Phone.screen(0);
        Phone.choose(4);
        game = Phone.start(false);
        Phone.language(0);
        tournament(5);
        Phone.choose(0);
        Phone.screen(21);
        assertEquals(4, PokerCanvas.round);
        assertEquals(names, names());
        seed(712);
        chips(15000, 100, 200, 200);
        play(22);
        assertEquals(100, game.game.smallBlind);
        assertEquals(15500, game.game.seats[0].bank.chips);
        Phone.key(Phone.FIRE);
        Phone.screen(18);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the winner sequence", new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                return game.state == 8 && !game.drawScreen;
            }
        }, 5000);
        assertFalse(game.tournamentSaved);
        Phone.key(Phone.FIRE);
        Phone.screen(0);
    }

    @Test
    public void aLostTournamentEndsOnTheLostScreenThenTheStatistics() throws Exception
    {
        game = Phone.start(true);
        Phone.language(0);
        game.difficulty = 2;
        tournament(6);
        // The name only: the stake column of a normal game is out of reach.
        Phone.keys('6', 5);
        Phone.key('8');
        assertEquals(4, PokerCanvas.cursorX);
        seed(1);
        Phone.key(Phone.FIRE);
        Phone.screen(21);
        assertEquals("ABCDF", game.game.seats[0].name);
        assertSeats(new int[]{0, 0, 0}, 750);
        chips(10, 5, 10, 10);
        play(16);
        assertEquals(5, game.game.smallBlind);
        assertFalse(game.tournamentSaved);
        Phone.key(Phone.FIRE);
        Phone.screen(18);
        Phone.key(Phone.FIRE);
        Phone.screen(0);
    }

    /**
     * From the main menu: play, tournament, then the screen it leads to.
     */
    private static void tournament(int screen)
    {
        Phone.choose(0);
        Phone.screen(20);
        Phone.choose(1);
        Phone.screen(screen);
    }

    private static void seed(long seed)
    {
        PokerCanvas.random = new Random(seed);
        Deck.random = new Random(seed);
    }

    /**
     * The opponents' rows of the picking grid (easier to harder) and every seat's chips.
     */
    private static void assertSeats(int[] rows, int chips)
    {
        PlayerSeat[] seats = game.game.seats;
        assertEquals(4, seats.length);
        for (int i = 0; i != seats.length; i++)
        {
            assertEquals(chips, seats[i].bank.chips);
            if (i > 0)
            {
                assertEquals(rows[i - 1], seats[i].avatarIndex >> 2);
                for (int j = 1; j != i; j++)
                {
                    assertTrue(seats[i].avatarIndex != seats[j].avatarIndex);
                }
            }
        }
    }

    private static String names()
    {
        PlayerSeat[] seats = game.game.seats;
        return seats[0].name + seats[1].name + seats[2].name + seats[3].name;
    }

    private static void chips(int... chips)
    {
        for (int i = 0; i != chips.length; i++)
        {
            game.game.seats[i].bank.setChips(chips[i]);
        }
    }

    /**
     * Confirms screen 21, then calls at each of the player's turns until the screen shows.
     */
    private static void play(int screen)
    {
        Phone.key(Phone.FIRE);
        long end = System.currentTimeMillis() + 60000;
        while (!Phone.onScreen(screen))
        {
            assertTrue("no screen " + screen + " after the seeded hand", System.currentTimeMillis() < end);
            if (!game.drawScreen && CardTable.state == 0 && game.game.activeSeat == 0)
            {
                Phone.key(Phone.FIRE);
            }
            else
            {
                Phone.pause(50);
            }
        }
    }
}
