import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A seat at the table: the player (seat 0) or a computer opponent. startTurn fills the action menu
 * for the seat whose turn it is; endTurn carries out the player's chosen action or the opponent's
 * own decision, pays from the seat's bank and reports the move to the table.
 */
public class PlayerSeat
{
    public static CardTable table;
    // action codes offered this turn: row 0 fold, row 1 check or call, row 2 bet, raise or 6 (none)
    public static byte[] options = new byte[3];
    // raises allowed in one betting round
    private static final int maxRaises = 3;
    // per grid row (easier to harder): strength to bet or raise, strength to call, bluff chance %
    private static final int[] raiseAt = {85, 75, 65};
    private static final int[] callAt = {20, 30, 35};
    private static final int[] bluffs = {0, 5, 12};

    public String name;
    public int avatarIndex; // opponent number 0..11
    public boolean computer;
    public Hand hand = new Hand(2);
    public Bank bank = new Bank();
    public boolean seated = true;
    public boolean inRound;
    public int roundBet; // chips put in during this betting round
    public int status;
    public int action = -1;
    public int lastAction = -1;
    public int actionCount;
    public long timeBase;
    public boolean current;
    public boolean upNext;
    public boolean eligible; // bet or raised on its last turn, so it shows a beaten hand
    public boolean pairable; // shows a beaten hand of the same category
    public long totalValue;
    public long finalValue;
    private int betAmount; // a computer opponent's chosen bet or raise, call included

    // statistics: hands seen to the flop, to the end, won at a showdown, pots won, pots won after
    // the flop
    public int flopsSeen, handsFinished, showdownsWon, potsWon, potsWonAfterFlop;
    // action shares: all of them, all in, fold, check, bet, call, raise, blinds
    public int actions, allIns, folds, checks, bets, calls, raises, blinds;
    // folds before the flop, on the flop, the turn and the river
    public int foldsBeforeFlop, foldsOnFlop, foldsOnTurn, foldsOnRiver;

    public PlayerSeat()
    {
    }

    public PlayerSeat(String name, int kind)
    {
        this.name = name;
        computer = kind == 1;
    }

    public PlayerSeat(int opponent, int kind)
    {
        this(PokerCanvas.textsYellow[61 + opponent], kind);
        avatarIndex = opponent;
        pairable = (opponent & 1) == 0;
    }

    public static void log(String text)
    {
        if (PokerCanvas.debugFlag)
        {
            System.out.println(text);
        }
    }

    /**
     * Posts a blind: takes up to amount and returns what it took.
     */
    public int settle(int amount)
    {
        int paid = pay(amount);
        blinds++;
        actions++;
        return paid;
    }

    private int pay(int amount)
    {
        if (amount > bank.chips)
        {
            amount = bank.chips;
        }
        bank.setChips(bank.chips - amount);
        roundBet += amount;
        return amount;
    }

    public void startTurn()
    {
        int toCall = CardTable.seatTotalBet - roundBet;
        options[0] = 2;
        options[1] = (byte) (toCall > 0 ? 3 : 1);
        if (bank.chips <= toCall || CardTable.raiseCount >= maxRaises)
        {
            options[2] = 6;
        }
        else
        {
            options[2] = (byte) (CardTable.seatTotalBet == 0 ? 0 : 4);
        }
    }

    public void endTurn()
    {
        int toCall = CardTable.seatTotalBet - roundBet;
        if (computer)
        {
            decide(toCall);
        }
        else
        {
            betAmount = table.sliderAmount;
        }
        int amount = 0;
        if (action == 3)
        {
            amount = pay(toCall);
        }
        else if (action == 0 || action == 4)
        {
            amount = pay(betAmount);
        }
        lastAction = action;
        actionCount++;
        eligible = action == 0 || action == 4;
        actions++;
        if (amount > 0 && bank.chips == 0)
        {
            allIns++;
        }
        else if (action == 2)
        {
            folds++;
        }
        else if (action == 1)
        {
            checks++;
        }
        else if (action == 0)
        {
            bets++;
        }
        else if (action == 3)
        {
            calls++;
        }
        else
        {
            raises++;
        }
        if (action == 2)
        {
            if (CardTable.betStage == 0)
            {
                foldsBeforeFlop++;
            }
            else if (CardTable.betStage == 1)
            {
                foldsOnFlop++;
            }
            else if (CardTable.betStage == 2)
            {
                foldsOnTurn++;
            }
            else
            {
                foldsOnRiver++;
            }
        }
        if (action == 4)
        {
            // The call part goes to the pot here; the table adds the raise above it.
            int call = Math.min(toCall, amount);
            table.pot.setChips(table.pot.chips + call);
            CardTable.streetPot += call;
            amount -= call;
        }
        table.applyOutcome(action, amount);
    }

    /**
     * Strength 0..100 of the hand: the hole cards before the flop, afterwards the made category
     * when the hole cards add to the board, plus what the cards to come may still add.
     */
    private int strength()
    {
        if (CardTable.betStage == 0)
        {
            MenuItem a = hand.getCard(0);
            MenuItem b = hand.getCard(1);
            int high = Math.max(a.rank, b.rank);
            int low = Math.min(a.rank, b.rank);
            int s = high == low ? 50 + high * 4 : (high + low) * 2;
            if (a.suit == b.suit)
            {
                s += 6;
            }
            if (high - low == 1)
            {
                s += 4;
            }
            return s;
        }
        int s;
        if (hand.category > table.cardPile.category)
        {
            final int[] byCategory = {0, 40, 72, 80, 85, 88, 92, 97, 99, 100};
            s = byCategory[hand.category];
            if (hand.category == 1)
            {
                s += hand.primaryRank * 2;
            }
        }
        else
        {
            s = 15 + Math.max(hand.getCard(0).rank, hand.getCard(1).rank);
        }
        if (table.handValue > 0)
        {
            // what the cards to come may add, against the board's worth to a random hand
            s += (int) Math.min(25, (totalValue - finalValue) * 3 / table.handValue);
        }
        log(name + " strength " + s + " total " + totalValue + " final " + finalValue
                + " table " + table.handValue + " / " + table.handPotential);
        return Math.min(s, 100);
    }

    /**
     * Sets action and betAmount. The grid row (opponent / 4) sets the style, easier to harder:
     * looser calls, fewer raises and bluffs and more noise on the easier rows; the column makes a
     * player a little more aggressive. Calls need more strength the more of the stack they cost.
     */
    private void decide(int toCall)
    {
        int row = avatarIndex >> 2;
        int noise = 12 - row * 4;
        int s = strength() + PokerCanvas.randomInt(noise * 2 + 1) - noise;
        int raiseLevel = raiseAt[row] - (avatarIndex & 3) * 3;
        int callLevel = callAt[row] + toCall * 50 / (bank.chips + 1);
        if (row == 2 && toCall > 0)
        {
            // pot odds: the share of the pot after calling that the call makes up
            int odds = toCall * 100 / (table.pot.chips + toCall);
            callLevel = Math.max(callLevel, odds + 15);
        }
        boolean bluff = PokerCanvas.randomInt(100) < bluffs[row];
        if (options[2] != 6 && (s >= raiseLevel || bluff && toCall == 0))
        {
            action = options[2];
            betAmount = toCall + CardTable.stepBet * (1 + Math.max(0, s - raiseLevel) / 10);
        }
        else if (toCall <= 0)
        {
            action = 1;
        }
        else if (s >= callLevel)
        {
            action = 3;
        }
        else
        {
            action = 2;
        }
    }

    public void save(DataOutputStream dos) throws IOException
    {
        dos.writeUTF(name);
        dos.writeByte(avatarIndex);
        dos.writeBoolean(computer);
        dos.writeBoolean(seated);
        dos.writeBoolean(pairable);
        bank.save(dos);
        int[] counters = {flopsSeen, handsFinished, showdownsWon, potsWon, potsWonAfterFlop, actions, allIns, folds,
                checks, bets, calls, raises, blinds, foldsBeforeFlop, foldsOnFlop, foldsOnTurn,
                foldsOnRiver};
        for (int i = 0; i != counters.length; i++)
        {
            dos.writeInt(counters[i]);
        }
    }

    public void load(DataInputStream dis) throws IOException
    {
        name = dis.readUTF();
        avatarIndex = dis.readByte();
        computer = dis.readBoolean();
        seated = dis.readBoolean();
        pairable = dis.readBoolean();
        bank.load(dis);
        flopsSeen = dis.readInt();
        handsFinished = dis.readInt();
        showdownsWon = dis.readInt();
        potsWon = dis.readInt();
        potsWonAfterFlop = dis.readInt();
        actions = dis.readInt();
        allIns = dis.readInt();
        folds = dis.readInt();
        checks = dis.readInt();
        bets = dis.readInt();
        calls = dis.readInt();
        raises = dis.readInt();
        blinds = dis.readInt();
        foldsBeforeFlop = dis.readInt();
        foldsOnFlop = dis.readInt();
        foldsOnTurn = dis.readInt();
        foldsOnRiver = dis.readInt();
    }
}
