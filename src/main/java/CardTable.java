/*
 * Runs one poker table. The constructor works out screen coordinates, repeated updateState calls
 * move each hand through a state machine, and paintTable draws the result. startRound sets up
 * seats, blinds and statistics. prepareRound and beginRound shuffle, move the dealer and reset
 * every seat before each hand. handleState reads the static state and subStep fields and changes
 * state only through setState, which clears input, restarts subStep and runs each state's entry
 * work, such as dealing hole cards, refunding an unmatched bet or choosing winners. Most steps
 * wait on PokerCanvas.setTimer and timerExpired, and saveState and loadState write and read the
 * same fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Most game-flow fields are static, so every CardTable instance shares one state, subStep,
 * selectedOption, the bet totals and the layout coordinates; only the seats, pot, hands and
 * per-seat arrays belong to an instance.
 */
public class CardTable {
    public static int viewOffsetY; // vertical offset applied when painting the table
    /**
     * Only compared with 0 in this class: while it is 0 the constructor sets the default card
     * counts and startRound builds a fresh cardPile.
     */
    public static int layoutReady = 0;
    /**
     * With the defaults, maxCards - minCards gives five board cards, state 1 deals minCards cards
     * to the local seat, and dealCount is how many board cards are dealt together when betStage
     * first reaches 1.
     */
    public static int minCards;
    public static int dealCount;
    public static int maxCards;

    /**
     * The three rows of the local betting menu, filled by buildActionMenu; a null third row leaves
     * a two-row menu that the highlight cannot reach.
     */
    public String[] menuLabels;
    public byte[] menuCodes;

    public final byte[] betSteps = {2, 4}; // [0]=small bet unit, [1]=big bet unit
    public static final short[][] betTable = {{5,10},{10,20},{25,50},{50,100},{100,200}}; // indexed by round
    public static final byte[] spriteOffsetX = {-5, -3, -4, -4, -4, -4, -4, -4, -4, -3, -2, -4};
    public static final byte[] spriteOffsetY = {-12, -11, -4, -13, -6, -10, -10, -14, -13, -12, -10, -12};

    /**
     * Blinds posted in state 9; prepareRound doubles them on its schedule and saveState stores
     * them as shorts.
     */
    public int smallBlind;
    public int bigBlind;

    /**
     * Chips in the middle. Blind posts and applyOutcome add to it, setState(7) can hand back an
     * unmatched bet, and state 8 splits it among the winners.
     */
    public Bank pot;
    public Bank[] splitBanks; // animated chip piles during showdown
    public int[] splitTargetY; public int[] splitPosX; public int[] splitPosY; // target Y + animated X/Y per split
    public int tableLeft; public int tableTop;
    public int dealerOffsetX;
    public int seatTopY;
    public short[] splitStepX; public short[] splitStepY; // per-split X/Y movement per frame
    public short[] splitSeats; // winning seat indices
    public int dealerStartX;
    public int cardTopY;
    /**
     * Chips each winner receives, the pot divided by the number of winners; the integer remainder
     * stays in pot.
     */
    public int splitShare;

    /**
     * Per-betStage statistics updated on each entry to state 5: running pot total, number of
     * samples and their integer average.
     */
    public int[] potSums;
    public int cardGapY;

    public int cardPadding;

    public int reservedHeight = 0;

    public short[] potCounts;
    public int[] potAverages;
    /**
     * Time after which the local menu advances flashPhase; set by buildActionMenu and pushed
     * forward 1500 ms at a time in state 0.
     */
    public long nextFlashTime;
    private int flashPhase = 0;
    private boolean flashEnabled = true;

    public Deck deck;
    public Hand cardPile;
    /**
     * Number of board cards already placed in cardPile; prepareRound resets it to 0 and state 5
     * uses it as the next slot to fill.
     */
    public int dealtCount;

    /**
     * Face-up board cards read from cardPile after each deal; empty from prepareRound until the
     * first deal.
     */
    public MenuItem[] communityCards;
    /**
     * Scores of the board alone, copied from cardPile.score in state 5: handValue with minCards
     * unknown cards, handPotential with every still-missing card unknown.
     */
    public long handValue;
    public long handPotential;

    public PlayerSeat[] seats;

    public int activeSeat;  // whose turn it is
    public int dealerSeat; // dealer seat

    public int seatCount;
    public int maxSeats;
    public int lastActiveSeat; // last seat that bet or raised

    public int seatsInHand; // seats still in play this hand
    public int playingSeats; // total seats still seated

    public int allInCount; // seats that went all in this hand

    /**
     * A seat's message replaces its chip count in paintTable while its seatTimers entry is later
     * than the current time; applyOutcome sets that entry 2500 ms ahead.
     */
    public String[] seatMessages;
    public long[] seatTimers;
    /**
     * Runs 0, 1, 2 through advanceBlink; seatLabel shows brackets in frames 1 and 2.
     */
    public int blinkFrame;

    public int winnerSeat; // sole winner of the last hand, -1 when the player is out

    public int cardsX;
    public int cardsY;

    public boolean hardestTable;

    public boolean pendingBet;

    public int labelX;
    public int labelY;
    public int seatY;
    public int seatX;
    public int dealerY;
    public int dealerIconX;
    public int dealerMarginY;
    public int dealerMarginX;
    public int pauseLabelX;

    public int sliderAmount; // bet amount chosen on the slider

    /**
     * Shared current and previous state codes; change them only through setState so subStep,
     * timers and input are reset along with them.
     */
    public static int state;
    public static int previousState;
    public static int subStep; // sub-phase within a state (animation frames etc.)
    /**
     * In state 1 the same field counts the local seat's dealt cards instead, and 100 stands for an
     * unseated local seat.
     */
    public static int selectedOption; // currently selected menu row, 0=top
    /**
     * Chips added during the current street; cleared when betting starts on a later street.
     */
    public static int streetPot;
    /**
     * seatTotalBet is the amount every seat must match this street, stepBet the raise step (reset
     * to bigBlind each street) and raiseCount the raises in the current betting state.
     */
    public static int seatTotalBet;
    public static int stepBet;
    public static int raiseCount;
    public static int handCount; // hand counter, used for blind increases
    public boolean layoutDone;
    public boolean hintShown;
    /**
     * elapsedMs covers the current hand from startTime and is added to totalElapsedMs when the
     * hand ends; the total gives the game-over time text.
     */
    public long totalElapsedMs;
    public long elapsedMs;
    public long startTime;
    public short[] splitWidths; public short[] splitHeights;
    public int backgroundIndex; // background image index

    /**
     * When set, state 5 skips its repaint after a deal.
     */
    public static boolean skipPrompt = false;
    public Hand activeHand; // hand the showdown compares against
    public boolean busy = false;
    public int elapsedMinutes;
    public String elapsedText;

    public static int bonusCount;
    /**
     * Street index: 0 before any board card, raised by one on each entry to state 5, so 1 after
     * the first deal and 3 after the last; when a betting round ends at 3 the hand goes to
     * showdown.
     */
    public static int betStage;
    public static PokerCanvas canvas;
    public static int separatorY;

    public static int portraitY;
    public static int rowPadding;

    public static int boardX;

    public static int boardY;
    public static int potX;
    public static int potY;
    public static int playerChipsX;
    public static int potTextX;
    public static int potTextY; // pot amount text position
    public static int opponentNameY;
    public static int opponentStatusY;
    public static int opponentChipsY;
    public static int playerNameY;
    public static int playerStatusY;
    public static int playerTextX;
    public static int dealerButtonOffsetX; public static int dealerButtonOffsetY; // dealer button offset from the avatar
    public static int dealerButtonGap;
    public static int menuScrollSpeed;
    public static int gridCellSize;

    public static int gridGap;
    public static int menuPadLeft;
    public static int menuPadInner;
    public static int menuPadSide;
    public static int menuPadTop;
    public static int menuGap;
    public static int infoWidth;
    public static int infoHeight;
    public static int sliderLeft;
    public static int sliderAmountX;
    public static int highlightColor = 0x000F46A4; // header band fill
    public static int fillColor = 0x002A009C;

    public static int splitStepBase; // base split animation step
    public static int splitStepMain;

    public static int extraOffset;
    public static int separatorHeight; // height of the separator image
    public static int rowHeight;
    public static int dealerButtonWidth;
    public static int portraitHeight; // portrait size
    public static int portraitWidth;

    public static int playerChipsY;
    public int barHeight;
    public int barMargin;
    public int textLeft;
    public int bottomTextY;
    public int barTop; public int areaHeight; // bottom bar and play area layout

    /**
     * Reads the screen sizes, fonts, card size and PokerCanvas.dealerButtonImage, so these have to
     * be set before construction; a null dealerButtonImage throws here.
     */
    public CardTable(PokerCanvas pokerCanvas) {
        canvas = pokerCanvas;

        seatCount = 0;
        maxSeats = 4;
        layoutDone = false;
        hintShown = false;
        splitWidths = new short[maxSeats];
        splitHeights = new short[maxSeats];

        pot = new Bank();

        menuLabels = new String[3];
        menuCodes = new byte[menuLabels.length];

        blinkFrame = 0;

        // Initial state code; handleState has no branch for it, so nothing advances until another
        // setState call.
        state = 3;

        // Default card counts apply only while layoutReady is 0.
        if (layoutReady == 0) {
            minCards = 2;
            dealCount = 3;
            maxCards = 7;
        }

        // Pixel gap between drawn cards; it is static on Hand, so it affects every hand drawn.
        Hand.spacing = 2;

        barHeight = 10; // bottom bar layout
        barMargin = 0;

        textLeft = barMargin + 3;
        int bottomPadding = 0;
        dealerMarginY = 2;
        dealerMarginX = 1;
        int seatGap = 3;
        cardPadding = 3;

        // Vertical anchors measured up from the screen bottom, so the lower layout follows the
        // screen height.
        separatorY = PokerCanvas.screenHeight - 58 - 25; // y positions
        portraitY = PokerCanvas.screenHeight - 109 - 25;

        rowPadding = 2;
        // Centers five cards and four gaps; subtraction binds before the shift, so this is (width
        // - row) / 2. With width 176, cardWidth 16 and spacing 2 the row is 88 and boardX is 44.
        boardX = PokerCanvas.screenWidth - (MenuItem.cardWidth * 5 + Hand.spacing * 4) >> 1;

        boardY = PokerCanvas.screenHeight - 58;

        // Puts the pot pile half a card to the left of the fourth card's left edge; with the
        // numbers above, 44 + 48 + 4 - 8 = 88.
        potX = boardX + ((MenuItem.cardWidth *3) + (Hand.spacing << 1)) - ( MenuItem.cardWidth >> 1);
        potY = PokerCanvas.screenHeight - 61 - 5;
        potTextX = potX + 4;
        // Places the pot text against a pile four chip units high, centering the small font on it
        // and moving it 2 px down.
        potTextY = potY - ((Bank.unitHeight << 2) - PokerCanvas.smallFontHeight >> 1) + 2;

        opponentNameY = PokerCanvas.screenHeight - 121 - 35;
        opponentChipsY = opponentNameY + 1 + (Bank.unitHeight << 2) + 5;
        // portraitHeight and portraitWidth are static and used here with whatever values they hold
        // at construction.
        opponentStatusY = portraitY + portraitHeight + 5;
        playerStatusY = PokerCanvas.screenHeight - 24;
        playerNameY = playerStatusY + 3;
        playerChipsX = PokerCanvas.screenWidth - 5;
        playerChipsY = playerNameY + PokerCanvas.smallFont.getHeight();
        sliderLeft = PokerCanvas.screenWidth - 9;
        sliderAmountX = PokerCanvas.screenWidth - 15;

        // The dealer button for an opponent is drawn a third of the portrait width left of its
        // avatar's center and seven eighths of the portrait height down.
        dealerButtonOffsetX = portraitWidth / 3;

        dealerButtonOffsetY = portraitHeight * 7 / 8;

        playerTextX = 40;
        barTop = PokerCanvas.screenHeight - (barMargin + barHeight);

        splitStepBase = 3;
        splitStepMain = 3;

        dealerButtonGap = 4;
        menuScrollSpeed = 12;
        gridCellSize = 12 + 1;

        gridGap = 2;
        menuPadLeft = 5;
        menuPadInner = 3;
        menuPadSide = 3;
        menuPadTop = 1;
        menuGap = 2;
        infoWidth = 80;
        infoHeight = 38;

        // Centers the big font vertically in the bottom bar; the shift again applies to the whole
        // difference.
        bottomTextY = PokerCanvas.screenHeight - (barMargin + barHeight) + (barHeight - PokerCanvas.fontHeight >> 1);

        // Spare width in the 96 px table after five cards and four gaps, halved. With cardWidth 16
        // and spacing 2 this is (96 - 88) >> 1 = 4.
        cardGapY = (96  - (((maxCards - minCards) * MenuItem.cardWidth) + ((maxCards - minCards - 1) * Hand.spacing)))>> 1;

        areaHeight = PokerCanvas.screenHeight - (barHeight + barMargin);

        // The table drawing is 96 px wide and 43 px high: centered across the screen and in the
        // area above the bottom bar, moved down 1 px on screens at most 128 high, then up 4 px.
        tableLeft = PokerCanvas.screenWidth - 96 >> 1;
        tableTop = (areaHeight >> 1) - (43 >> 1);
        if (PokerCanvas.screenHeight <= 128) ++tableTop;
        tableTop-= 4;
        // seatTopY starts from 1, so it ends 1 px below the table bottom minus cardPadding + 1.
        seatTopY = +1;
        seatTopY += tableTop + (43 - (cardPadding + 1));

        cardTopY = seatTopY;

        // The local hand sits at the left just above the bottom bar, raised by reservedHeight and
        // by one more px on short screens.
        cardsX = dealerMarginY;
        cardsY = areaHeight - ((barMargin * 3 >> 1) + MenuItem.cardHeight) - reservedHeight;
        if (PokerCanvas.screenHeight <= 128) --cardsY;
        seatY = dealerMarginX + PokerCanvas.fontHeight;

        labelY = (seatY + bottomPadding) + PokerCanvas.fontHeight;
        labelX = tableTop - seatGap;

        // dealerY spreads two font lines evenly over the card height, starting one line lower.
        dealerY = cardsY + (MenuItem.cardHeight - (PokerCanvas.fontHeight + PokerCanvas.fontHeight))/3 +PokerCanvas.fontHeight;
        dealerIconX = dealerY + 1 + PokerCanvas.fontHeight;

        seatX = tableTop + 43 + seatGap + (Bank.unitHeight << 2);

        // Exactly 128 px tall moves seatX 2 px left and shorter screens move it 1 px; both move
        // labelY 1 px down.
        if (PokerCanvas.screenHeight == 128) {
            seatX -= 2;
            labelY++;
        } else if (PokerCanvas.screenHeight < 128) {
            seatX--;
            labelY++;
        }

        --cardTopY;
        // Corner points beside the table, clear of half the dealer button image: 0 and 1 on the
        // left, 2 and 3 on the right, 0 and 3 level with the table's bottom edge less the button
        // height, 1 and 2 at its top.
        splitWidths[0] = splitWidths[1] = (short)(tableLeft - (PokerCanvas.dealerButtonImage.getWidth() >> 1) - 3);
        splitWidths[3] = splitWidths[2] = (short)(tableLeft + 96 + (PokerCanvas.dealerButtonImage.getWidth() >> 1) + 3);
        splitHeights[3] = splitHeights[0] = (short)(tableTop + 43 - PokerCanvas.dealerButtonImage.getHeight());
        splitHeights[1] = splitHeights[2] = (short)tableTop;
    }

    // cycles the blink frame used to mark the active seat's name
    public void advanceBlink() {
        blinkFrame++;
        if (blinkFrame > 2) {
            blinkFrame = 0;
        }
    }

    // keep scroll offset within valid range
    public void clampSlider() {
        // Caps the amount at the local seat's chips first; only below that cap does it lift the
        // amount to the minimum raise, the call amount plus stepBet, which is itself capped at the
        // chips so a short stack can still bet all. Example: seatTotalBet 40, roundBet 10 and
        // stepBet 20 give a minimum of 50; with 35 chips the slider holds 35.
        if (sliderAmount > seats[0].bank.chips) {
            sliderAmount = seats[0].bank.chips;
        } else {
            int minAmount = seatTotalBet - seats[0].roundBet + stepBet;
            if (sliderAmount < minAmount) {
                sliderAmount = minAmount;
                if (sliderAmount > seats[0].bank.chips) {
                    sliderAmount = seats[0].bank.chips;
                }
            }
        }
    }

    /**
     * Meant for one call per tick; each call does at most one small step of the current state,
     * usually after the shared timer runs out.
     */
    public void updateState() {
        handleState(state);
    }

    /**
     * Branches on stateCode, the state at the time of the call; the last block tests the state
     * field itself, so a switch to 8 made earlier in the same call is handled at once.
     */
    private void handleState(int stateCode) {
        // State 11 shows the blinds notice drawn by paintTable until the 4000 ms timer from
        // setState runs out, then starts the deal.
        if (stateCode == 11) {
            if (PokerCanvas.timerExpired()) {
                setState(1);
            }
            return;
        }

        // State 1 gives the local seat its cards one at a time, 200 ms apart; setState(1) already
        // gave every other seated seat two cards.
        if (stateCode == 1) {
            if (!PokerCanvas.timerExpired()) return;
            if (subStep == 0) {
                if (seats[0].seated) {
                    MenuItem card = deck.drawCard();

                    card.faceUp = true;
                    seats[0].hand.addCard(card);
                    // Counts dealt cards from the 0 set in setState(1).
                    ++selectedOption;

                    canvas.playMusic(1);
                    canvas.repaintScreen();
                } else {
                    // An unseated local seat gets no cards, and 100 passes the minCards check at
                    // once.
                    selectedOption = 100;
                }
                if (selectedOption < minCards) {
                    PokerCanvas.setTimer(200);
                } else {
                    if (seats[0].seated) {
                        // Scores the local hand with the board so far, still empty, and the board
                        // cards yet to come; with the defaults that is 7 - 2 - 0 = 5.
                        seats[0].hand.evaluate(
                                communityCards, maxCards - minCards - communityCards.length,
                                deck.cardCount,false
                        );
                    }
                    PokerCanvas.setTimer(1500);
                    ++subStep;
                }
            } else if (subStep == 1) {
                // After the 1500 ms pause the blinds are posted.
                setState(9);
            }
        }

        // State 10 moves the bet slider: left adds one step, star four steps, hash jumps to all
        // chips and down removes a step, each followed by clampSlider.
        if (stateCode == 10) {
            if (PokerCanvas.leftKey || PokerCanvas.starKey || PokerCanvas.hashKey) {
                if (PokerCanvas.leftKey) {
                    sliderAmount += stepBet;
                } else if (PokerCanvas.starKey) {
                    sliderAmount += stepBet * 4;
                } else if (PokerCanvas.hashKey) {
                    sliderAmount = seats[0].bank.chips;
                }
                clampSlider();
            }
            if (PokerCanvas.downKey) {
                sliderAmount -= stepBet;
                clampSlider();
            }
        }
        // State 9 posts the small blind, then the big blind 1500 ms later.
        if (stateCode == 9) {
            if(!PokerCanvas.timerExpired()) return;
            if (subStep == 0) {
                // The seat after the dealer, chosen in prepareRound, posts the small blind.
                // Whatever settle returns is added to streetPot and the pot bank.
                int posted = seats[activeSeat].settle(smallBlind);
                if (posted > 0) {
                    canvas.playMusic(4);
                }
                if (seats[activeSeat].bank.chips < 1) { // seat all in
                    allInCount++;
                }
                streetPot += posted;
                pot.setChips(pot.chips + posted);
                // The big blind comes from the next seated seat, whatever its chip count.
                activeSeat = nextActiveSeat(
                        activeSeat
                );
                PokerCanvas.setTimer(1500);
                ++subStep;
            } else if (subStep == 1) {
                int posted = seats[activeSeat].settle(bigBlind);
                if (posted > 0) {
                    canvas.playMusic(4);
                }
                if (seats[activeSeat].bank.chips < 1) { // seat all in
                    allInCount++;
                }
                streetPot += posted;
                pot.setChips(pot.chips + posted);
                // Before the first deal the amount to match and the raise step both equal the big
                // blind.
                seatTotalBet = bigBlind;
                stepBet = bigBlind;
                int prevSeat = activeSeat;
                // With the current seat as its own stop seat the search walks the whole ring;
                // getting the same seat back means no other seat in the hand has chips left to
                // bet.
                activeSeat = nextPlayableSeat(activeSeat, activeSeat);
                // The first seat to act counts as the last aggressor, so betting ends when play
                // returns to it.
                lastActiveSeat = activeSeat;
                PokerCanvas.setTimer(100);
                ++subStep;
                canvas.repaintScreen();
                if (seatsInHand - allInCount == 0) { // everyone all in
                    setState(5);
                } else if (prevSeat == activeSeat) { // only 1 left with chips
                    setState(5);
                } else {
                    setState(0);
                }
            }
        } else if ( stateCode == 0) {
            // The local seat is polled every tick without waiting; any other seat moves only when
            // its difficulty timer runs out.
            if (PokerCanvas.timerExpired() || activeSeat == 0) {
                if (subStep == 0) {
                    if (activeSeat == 0) {
                        // While flashEnabled is set, flashPhase cycles 1, 2 every 1500 ms;
                        // buildActionMenu resets it to 0.
                        if (flashEnabled && nextFlashTime < System.currentTimeMillis()) {
                            ++flashPhase;
                            if (flashPhase > 2) {
                                flashPhase = 1;
                            }
                            nextFlashTime = System.currentTimeMillis() + 1500;
                        }

                        int nextState = 0;

                        // pendingBet plays the option in row 2 once, without a key press.
                        if (pendingBet) {
                            pendingBet = false;
                            seats[0].action = PlayerSeat.options[2];
                            nextState = 1;
                        } else if (PokerCanvas.fireKey || PokerCanvas.rightSoftKey) {
                            // Action code 6 does nothing. Codes 0 and 4 open the bet slider
                            // instead of acting at once; these match the rows that buildActionMenu
                            // labels with "...".
                            byte selectedAction = PlayerSeat.options[selectedOption];
                            if (selectedAction != 6) {
                                if (selectedAction == 0 || selectedAction == 4) {
                                    setState(10);
                                } else {
                                    seats[0].action = selectedAction;
                                    nextState = 1;
                                }
                            }
                        } else if (PokerCanvas.leftKey) {
                            // Left moves the highlight up and down moves it down. A null third
                            // row keeps the highlight on row 1.
                            --selectedOption;
                            if (selectedOption < 0) {
                                selectedOption = 0;
                            }
                        }
                        else if (PokerCanvas.downKey) {
                            ++selectedOption;
                            if (selectedOption == menuLabels.length) {
                                --selectedOption;
                            }
                            if (menuLabels[selectedOption] == null) --selectedOption;
                        }

                        // Returns until an action is chosen. Clearing flashEnabled makes the next
                        // buildActionMenu use the 12000 ms delay.
                        if (nextState != 1) return;
                        flashEnabled = false;

                    }
                    // another seat OR local seat

                    seats[activeSeat].endTurn();
                    if (seatsInHand == 1) { // everyone folded
                        setState(8);
                        return;
                    } else {
                        // Next seat in the hand that still has chips; arriving back at
                        // lastActiveSeat means everyone has acted since the last bet, so the
                        // street is over.
                        activeSeat = nextPlayableSeat(activeSeat, lastActiveSeat);
                        if (activeSeat == lastActiveSeat) {
                            if (seatsInHand == 1) {
                                setState(8);
                            } else {
                                // After the last street (betStage 3) a 1500 ms pause leads to
                                // showdown through subStep 1; earlier streets go on to deal board
                                // cards in state 5.
                                switch (betStage) {
                                    case 3:
                                        PokerCanvas.setTimer(1500);
                                        ++subStep;
                                        break;
                                    default:
                                        setState(5);
                                        break;
                                }
                            }
                        } else {
                            // A time just past makes any old message of this seat expire, so its
                            // chip count shows while it thinks.
                            seatTimers[activeSeat] = System.currentTimeMillis() - 1;
                            seats[activeSeat].startTurn();
                            if (activeSeat == 0) {
                                buildActionMenu();
                            }
                            // The wait before the seat acts depends on difficulty: 3200 ms for 0
                            // or while the canvas is in state 5, 2000 ms for 1, 800 ms for 2.
                            if (canvas.difficulty == 0 || canvas.state == 5) PokerCanvas.setTimer(3200);
                            else if (canvas.difficulty == 1) PokerCanvas.setTimer(2000);
                            else if (canvas.difficulty == 2) PokerCanvas.setTimer(800);
                        }
                    }
                } else if (subStep == 1) {
                    if (PokerCanvas.timerExpired()) {
                        // showdown
                        setState(7);
                    }
                }
            }
        }

        // State 7 reveals hands one seat at a time, from the first seat after the dealer round to
        // the dealer: subStep 0 waits 1000 ms, 1 decides show or muck, 2 moves to the next seat, 3
        // ends.
        if (stateCode == 7) {
            // subStep 0 falls straight into the subStep 1 check within the same call.
            if (subStep == 0) {
                PokerCanvas.setTimer(1000);
                ++subStep;
            }
            if (subStep == 1) {
                if (PokerCanvas.timerExpired()) {
                    PokerCanvas.setTimer(2000); // winner text display
                    // The local seat always shows. For another seat, activeHand, the hand of the
                    // first seat after the dealer set in setState(7), is compared with its hand;
                    // on a result of 1 the seat still shows if eligible, or if pairable with the
                    // same category above 1, and otherwise mucks through applyOutcome 5, which
                    // does not use the amount.
                    int result = 1;
                    if (activeSeat != 0) {
                        result = activeHand.compareWith(seats[activeSeat].hand);
                        if (result == 1) {
                            if (seats[activeSeat].eligible) {
                                result = 1;
                            } else if (seats[activeSeat].pairable && seats[activeSeat].hand.category == activeHand.category && activeHand.category > 1) {
                                result = 1;
                            } else {
                                result = 0;
                            }
                        } else {
                            result = 1;
                        }
                    }
                    if (result != 0) {
                        canvas.playMusic(1);
                        // paintTable shows a seat's hand only when card 0 is face up, so turning
                        // the hole cards face up reveals them.
                        for (int cardIndex = 0; cardIndex != minCards; ++cardIndex) {
                            seats[activeSeat].hand.getCard(cardIndex).faceUp = true;
                        }
                    } else {
                        applyOutcome(5, 666);
                    }
                    ++subStep;
                }
            }

            if (subStep == 2) {
                if (PokerCanvas.timerExpired()) {
                    // The dealer is shown last; after it a 500 ms pause leads to state 8.
                    if (activeSeat == dealerSeat) {
                        subStep = 3;
                        PokerCanvas.setTimer(500);
                    } else {
                        subStep = 0;
                        // Moves to the next seat still in the hand; the dealer comes back even
                        // when folded, and then the showdown ends without showing it.
                        activeSeat = nextSeatInRound(activeSeat, dealerSeat);
                        if (activeSeat == dealerSeat && !seats[activeSeat].inRound) {
                            subStep = 3;
                            PokerCanvas.setTimer(500);
                        }
                    }
                }
            }

            if (subStep == 3 && PokerCanvas.timerExpired()) {
                setState(8);
            }
        }

        // State 5 deals board cards: the first entry (betStage 1) deals dealCount cards 350 ms
        // apart, later entries deal one card, then the board and every seat are scored.
        if (stateCode == 5) {
            if(!PokerCanvas.timerExpired()) return;
            if (subStep == 0) {
                if (PokerCanvas.timerExpired()) {
                    // Later streets draw a single card and skip the multi-card step.
                    if (betStage != 1) {
                        canvas.playMusic(1);
                        MenuItem card = deck.drawCard();
                        card.faceUp = true;
                        cardPile.setCard(dealtCount, card);

                        ++dealtCount;

                        PokerCanvas.setTimer(1200);

                        subStep = 2;
                    } else {
                        PokerCanvas.setTimer(250);
                        ++subStep;
                    }
                }
            }

            if (subStep == 1) {
                if (PokerCanvas.timerExpired()) { // card dealt animation
                    canvas.playMusic(1);
                    MenuItem card = deck.drawCard();
                    card.faceUp = true;
                    cardPile.setCard(dealtCount, card);
                    ++dealtCount;
                    // With the default dealCount of 3 this deals three cards, then pauses 1200 ms.
                    if (dealtCount == dealCount) {
                        PokerCanvas.setTimer(1200);
                        ++subStep;
                    } else {
                        PokerCanvas.setTimer(350);
                    }
                }
            }
            if (subStep == 2) {
                if (!skipPrompt) {
                    canvas.repaintScreen();
                }
                // Only the pile's face-up cards count, which are the cards dealt so far.
                communityCards = cardPile.getFaceUpCards();

                // The board is scored twice with no hole cards: with every still-missing card
                // unknown for handPotential, then with minCards unknown for handValue. After a
                // three-card board the first call uses 7 - 3 = 4 unknown cards.
                cardPile.evaluate(
                        new MenuItem[0],
                        maxCards - communityCards.length, deck.cardCount, true
                );

                handPotential = cardPile.score;
                cardPile.evaluate(
                        new MenuItem[0],
                        minCards, deck.cardCount, true
                );
                handValue = cardPile.score;
                // Each seat still in the hand gets totalValue, scored with the board cards still
                // to come (2 after a three-card board), and finalValue, scored with none; the
                // second call leaves hand.score at the current-board value.
                for (int seatIndex = 0; seatIndex != seatCount; ++seatIndex) {
                    if (seats[seatIndex].inRound) {
                        seats[seatIndex].hand.evaluate(
                                communityCards, maxCards - minCards - communityCards.length,
                                deck.cardCount, false
                        );
                        seats[seatIndex].totalValue = seats[seatIndex].hand.score;
                        seats[seatIndex].hand.evaluate(
                                communityCards, 0,
                                deck.cardCount, false
                        );
                        seats[seatIndex].finalValue = seats[seatIndex].hand.score;
                    }
                }
                PlayerSeat.log("");
                PlayerSeat.log("MiddleCards");
                PlayerSeat.log("hand value     : " + handValue);
                PlayerSeat.log("hand potential : " + handPotential);
                PlayerSeat.log("");
                ++subStep;
            }

            // With fewer than two seats able to bet, the remaining cards are dealt with no betting
            // until betStage 3 leads to showdown.
            if (subStep == 3) {
                if (PokerCanvas.timerExpired()) {
                    if (seatsInHand - allInCount < 2) {
                        if (betStage == 3) {
                            setState(7);
                        } else {
                            setState(5);
                        }
                    } else {
                        setState(0);
                    }
                }
            }
        }

        // State 8 pays the winners chosen in setState(8): subStep 0 takes their shares out of the
        // pot, 1 moves the split piles, 2 ends the hand or the game.
        if (state == 8) {
            if (subStep == 0) {
                if (PokerCanvas.timerExpired()) {
                    // Removes exactly splitShare per winner, so the integer remainder stays in
                    // pot. Example: pot 101 and two winners of 50 each leave 1.
                    pot.chips -= splitShare * splitBanks.length;
                    pot.normalize();
                    System.gc();
                    ++subStep;
                }
            } else if (subStep == 1) {
                boolean allDone = true;
                for (int splitIndex = 0; splitIndex != splitBanks.length; ++splitIndex) {
                    if (splitBanks[splitIndex] == null) continue;

                    // check split bank moved far enough
                    if (Math.abs(splitPosY[splitIndex] - splitTargetY[splitIndex]) <= Math.abs(splitStepY[splitIndex])) {
                        // A pile arrives once its remaining vertical distance is at most one step;
                        // the seat is then credited and the pile set to null, which also stops
                        // paintTable drawing it.
                        seats[splitSeats[splitIndex]].bank.chips += splitShare;
                        seats[splitSeats[splitIndex]].bank.normalize();
                        splitBanks[splitIndex] = null;
                    } else {
                        allDone = false;
                        splitPosX[splitIndex] += splitStepX[splitIndex];
                        splitPosY[splitIndex] += splitStepY[splitIndex];
                    }
                }
                // Track 4 plays only if the local seat won nothing; a local win already played
                // track 5 on entry to state 8.
                if (allDone) {
                    boolean isWinner = false;
                    for (int winnerIndex = 0; winnerIndex != splitSeats.length; ++winnerIndex) {
                        if (splitSeats[winnerIndex] == 0) {
                            isWinner = true;
                        }
                    }
                    PokerCanvas.setTimer(2200);
                    ++subStep;
                    if (canvas.musicOn) {
                        canvas.repaintScreen();
                    }
                    if (!isWinner) canvas.playMusic(4);
                }
            } else if (subStep == 2) {
                if (PokerCanvas.timerExpired()) {
                    // Adds this hand's time, counted from beginRound's startTime, to the running
                    // total.
                    elapsedMs += System.currentTimeMillis() - startTime;
                    totalElapsedMs += elapsedMs;
                    // Seats at zero chips leave before it is decided whether play goes on.
                    dropBustedSeats();
                    // Play continues while more than one seat remains and the local seat is still
                    // seated: a new hand is dealt and, unless the canvas is in state 5, the game
                    // is saved.
                    if (playingSeats != 1 && seats[0].seated) {
                        beginRound(false);

                        if (canvas.state != 5) {
                            canvas.saveGameRecord();
                        }
                    } else { // game over
                        int hours = 0;
                        // Splits the total into hours and minutes. Example: 4,500,000 ms is 75
                        // minutes, shown as 1 hour and 15 minutes; a negative total counts as 0.
                        int minutes = (int)(totalElapsedMs / 60000);
                        if (minutes < 0) minutes = 0;
                        elapsedMinutes = minutes;
                        while (minutes > 59) {
                            ++hours;
                            minutes -= 60;
                        }
                        elapsedText = (minutes) + PokerCanvas.textsWhite[73];

                        if (hours > 0) {
                            elapsedText = (hours) + PokerCanvas.textsWhite[72] + " " + elapsedText;
                        }
                        elapsedText = PokerCanvas.textsWhite[74] + " : " + elapsedText;
                        // winnerSeat -1 marks that the local player is out.
                        if (!seats[0].seated) {
                            winnerSeat = -1;
                            activeSeat = 0;
                        }
                        setState(2);
                    }
                }
            }
        }
    }

    /**
     * Records a seat's move: its status and a 2500 ms message. No chips are taken from the seat
     * here; outcomes 0, 3 and 4 only add amount to the pot bank and streetPot.
     */
    public void applyOutcome(int outcome, int amount) {
        // status keeps the outcome code; paintTable keeps showing chips or the message for a seat
        // whose status is 5.
        seats[activeSeat].status = outcome;

        seatTimers[activeSeat] = System.currentTimeMillis() + 2500;

        // Outcome 0 is a bet: the seat becomes the last aggressor, so betting goes on until play
        // returns to it.
        if (outcome == 0) {
            canvas.playMusic(4);
            seatMessages[activeSeat] = new String(PokerCanvas.textsYellow[54] + " " + formatMoney(amount));
            lastActiveSeat = activeSeat;
            seatTotalBet += amount;
            streetPot += amount;
            pot.setChips(pot.chips + amount);
        } else if (outcome == 1) {
            // Outcome 1 only sets its message.
            canvas.playMusic(0);
            seatMessages[activeSeat] = new String(PokerCanvas.textsYellow[55]);
        } else if (outcome == 5) {
            // Outcome 5 mucks at showdown: the hole cards turn face down, which hides them in
            // paintTable, and the seat leaves the hand.
            canvas.playMusic(2);
            --seatsInHand;
            seatMessages[activeSeat] = PokerCanvas.textsYellow[59];
            for (int cardIndex = 0; cardIndex != minCards; ++cardIndex) {
                seats[activeSeat].hand.getCard(cardIndex).faceUp = false;
            }
            seats[activeSeat].inRound = false;
        } else if (outcome == 2) {
            // Outcome 2 folds the same way, but the local seat's message timer is cleared instead
            // of showing a text.
            canvas.playMusic(2);
            --seatsInHand;
            if (activeSeat != 0) {
                seatMessages[activeSeat] = new String(PokerCanvas.textsYellow[56]);
            } else {
                seatTimers[activeSeat] = 0; // no message for the local seat
            }
            for (int cardIndex = 0; cardIndex != minCards; ++cardIndex) {
                seats[activeSeat].hand.getCard(cardIndex).faceUp = false;
            }
            seats[activeSeat].inRound = false;
        } else if (outcome == 3) {
            // Outcome 3 adds amount to the pot without changing seatTotalBet or the last
            // aggressor.
            canvas.playMusic(4);
            seatMessages[activeSeat] = new String(PokerCanvas.textsYellow[57]);
            streetPot += amount;
            pot.setChips(pot.chips + amount);
        } else if (outcome == 4) {
            // Outcome 4 works like 0 with its own text and also counts a raise.
            canvas.playMusic(4);
            seatMessages[activeSeat] = new String(
                    PokerCanvas.textsYellow[58] + " " + formatMoney(amount)
            );
            lastActiveSeat = activeSeat;
            seatTotalBet += amount;
            streetPot += amount;
            pot.setChips(pot.chips + amount);
            ++raiseCount;
        }

        if (seats[activeSeat].bank.chips < 1) { // seat all in
            ++allInCount;
        }

        // A seat left with exactly 0 chips shows text 78 instead, the same text buildActionMenu
        // uses when a call needs all chips; a muck keeps its own message.
        if (outcome != 5 && seats[activeSeat].bank.chips == 0) {
            seatMessages[activeSeat] = new String(
                    PokerCanvas.textsYellow[78]
            );
        }
    }

    /**
     * Next seated seat after seat, wrapping from seatCount - 1 to 0, and seat itself if it is the
     * only one seated; at least one seat must be seated for the loop to end. Example with four
     * seats: from 3 the search starts at 0.
     */
    private int nextActiveSeat(int seat) {
        do {
            ++seat;
            if (seat == seatCount) {
                seat = 0;
            }
        } while (!seats[seat].seated);
        return seat;
    }

    /**
     * Next seat in the hand after seat, but stopSeat is returned as soon as it is reached whether
     * in the hand or not; -1 never matches, so the search then always ends on a seat in the hand.
     * Example: four seats, dealer 2, seat 3 folded: from 2 with stop 2 the answer is 0.
     */
    public int nextSeatInRound(int seat, int stopSeat){
        do {
            ++seat;
            if (seat == seatCount) {
                seat = 0;
            }
            if (seat == stopSeat) {
                return seat;
            }
        } while (!seats[seat].inRound);
        return seat;
    }

    /**
     * Like nextSeatInRound, but also passes over seats with no chips, so all-in seats are skipped.
     */
    private int nextPlayableSeat(int seat, int stopSeat) {
        do {
            ++seat;
            if (seat == seatCount) {
                seat = 0;
            }
            if (seat == stopSeat) {
                return seat;
            }
        } while ((!seats[seat].inRound) || seats[seat].bank.chips <= 0);
        return seat;
    }

    /**
     * Builds the local seat's three menu rows from PlayerSeat.options, which must already hold the
     * current choices, and picks the first highlighted row.
     */
    private void buildActionMenu() {
        // While flashEnabled is still set, as on the first menu of a game, the flash starts after
        // 5000 ms.
        if (flashEnabled) {
            nextFlashTime = System.currentTimeMillis() + 5000;
        } else {
            nextFlashTime = System.currentTimeMillis() + 12000;
            flashPhase = 0;
            flashEnabled = true;
        }

        String sep = " \u00A3";

        // Row 1 is highlighted unless the third row turns out empty.
        selectedOption = 1;
        menuLabels[0] = PokerCanvas.textsWhite[2];
        // Row 1 shows text 1 when its option code is 1; otherwise it shows the call amount, or
        // text 78 when the call needs all the chips. Example: seatTotalBet 60, roundBet 20 and 500
        // chips give text 3 followed by £40.
        if (PlayerSeat.options[1] == 1) {
            menuLabels[1] = PokerCanvas.textsWhite[1];
        } else {
            int betDiff = seatTotalBet - seats[activeSeat].roundBet;
            if (betDiff >= seats[0].bank.chips) {
                menuLabels[1] = PokerCanvas.textsYellow[78];
            } else {
                menuLabels[1] = PokerCanvas.textsWhite[3] + sep + moneyWithoutSymbol(betDiff);
            }
        }

        // Codes 0 and 4 in row 2 get a trailing "..." because choosing them opens the slider; any
        // other code empties row 2 and moves the highlight to row 1 when row 1 holds code 3,
        // otherwise to row 0.
        if (PlayerSeat.options[2] == 0) {
            menuLabels[2] = PokerCanvas.textsWhite[0] + "...";
        } else if (PlayerSeat.options[2] == 4) {
            menuLabels[2] = PokerCanvas.textsWhite[4] + "...";
        } else {
            if (PlayerSeat.options[1] == 3) {
                selectedOption = 1;
            } else {
                selectedOption = 0;
            }
            menuLabels[2] = null;
        }

    }

    /**
     * Below 9999 the plain number follows the £ sign; from 9999 up a comma goes in every three
     * digits from the right, so 12345 becomes £12,345.
     */
    public String formatMoney(int number){if(number<9999){return"\u00a3"+number;}
        StringBuffer sb=new StringBuffer(""+number);int pos=sb.length()-1-2;while(pos>0){sb.insert(pos,",");
            pos-=3;}return"\u00a3"+sb.toString();}

    /**
     * Fits formatChips output into maxLen characters. A number without K gets a dot three digits
     * from its end and a K, then characters before the K are removed, including a dot left last,
     * until it fits; a + marks a result shorter than maxLen. With maxLen 6, 123456 becomes £123K+
     * and 12345 stays £12345.
     */
    public String abbreviateMoney(int amount,int maxLen){StringBuffer sb=new StringBuffer(formatChips(amount));
        int len=sb.length();if(len<=maxLen)return sb.toString();
        if(sb.charAt(len-1)!='K'){sb.insert(len-3,".");sb.append("K");}
        int pos=sb.length()-2;while(sb.length()>maxLen||sb.charAt(pos)=='.'){sb.deleteCharAt(pos);pos--;}
        if(sb.charAt(pos)=='.')sb.deleteCharAt(pos);if(sb.length()<maxLen)sb.append("+");
        return sb.toString();}

    /**
     * The formatChips text without its leading £ sign.
     */
    public String moneyWithoutSymbol(int value){String s=formatChips(value);return s.substring(1,s.length());
    }

    /**
     * Below 1000 the plain amount; exactly 1000000 is £1M. Otherwise trailing zeros are dropped
     * and, once three digits are passed, a K is added, with a dot where the dropped zeros end
     * unless all three were zeros. Examples: 25000 gives £25K, 1500 gives £1.5K, 12340 gives
     * £12.34K, and 1234, ending in a non-zero digit, stays £1234.
     */
    public String formatChips(int amount){if(amount<1000)return"\u00a3"+ amount;
        if(amount==1000000)return"\u00a31M";StringBuffer buf=new StringBuffer("\u00a3"+amount);
        boolean truncated=true;int digits=0;int pos=buf.length()-1;
        for(int i=pos;i>0;i--){if(truncated){if(buf.charAt(i)=='0'){buf.deleteCharAt(i);
        }else{truncated=false;if(i==pos)break;}}digits++;if(digits==3){if(!truncated){buf.insert(i,'.');}
            buf.append("K");break;}}return buf.toString();}

    /**
     * Sets up the table for the current seats. With resume, counters, blinds and the pot are kept;
     * otherwise they restart. tournament takes the blinds from betTable for PokerCanvas.round;
     * otherwise they come from betSteps.
     */
    public void startRound(boolean resume, boolean tournament, int background) {
        // cardPile is made here only while layoutReady is 0; prepareRound builds a new one every
        // hand.
        if (layoutReady == 0) {
            cardPile = new Hand(maxCards - minCards);
        }

        backgroundIndex = background;
        // seats must be filled before this call, since the per-seat message arrays are sized from
        // it.
        seatCount = seats.length;
        seatMessages = new String[seatCount];
        seatTimers = new long[seatCount];

        if (!resume) {
            playingSeats = seatCount;
            handCount = 0;
            totalElapsedMs = 0;
            dealerSeat = 0;
            pot = new Bank();

            if (tournament) {
                smallBlind = betTable[PokerCanvas.round][0];
                bigBlind = betTable[PokerCanvas.round][1];
            } else {
                smallBlind = betSteps[0];
                bigBlind = betSteps[1];
            }

        }

        // Statistics restart on every call, resumed or not; the four slots are indexed by
        // betStage.
        potSums = new int[4];
        potCounts = new short[4];
        potAverages = new int[4];
        for (int j = 0; j != 4; ++j) {
            potSums[j] = 0;
            potCounts[j] = 0;
            potAverages[j] = 0;
        }
        // State 4 has no branch in handleState, so nothing moves until another setState call.
        setState(4);
        layoutDone = true;

        String sample;
        if (tournament) {
            sample = "\u00A321100";
        } else {
            sample = "\u00A3210";
        }
        // Leaves room at the right for the width of a sample amount, which is longer when
        // tournament is set.
        dealerOffsetX = PokerCanvas.screenWidth - (tableLeft + cardGapY + PokerCanvas.bigFont.measure(sample));
        dealerStartX = dealerOffsetX - cardGapY;
        pendingBet = false;
    }

    /**
     * Unseats every seated seat left with exactly 0 chips, takes it out of the hand and lowers
     * playingSeats once for each.
     */
    public void dropBustedSeats() {
        for (int seatIndex = 0; seatIndex != seatCount; ++seatIndex) {
            if (seats[seatIndex].seated && seats[seatIndex].bank.chips == 0) {
                seats[seatIndex].seated = false;
                seats[seatIndex].inRound = false;
                --playingSeats;
            }
        }
    }

    /**
     * Every state change goes through here: input is cleared, the old state is kept in
     * previousState and subStep restarts, then the new state's entry work runs.
     */
    public void setState(int i) {

        PokerCanvas.resetInput();

        previousState = state;
        state = i;

        subStep = 0;

        // State 11 only starts its 4000 ms notice timer.
        if (state == 11) {
            PokerCanvas.setTimer(4000);
            return;
        }

        // The slider opens at the minimum raise, the call amount plus stepBet, clamped to the
        // chips.
        if (state == 10) {
            sliderAmount = seatTotalBet - seats[0].roundBet + stepBet;
            clampSlider();
        }

        // Other seated seats get both hole cards here; the local seat is dealt one card at a time
        // in handleState.
        if (state == 1) {
            selectedOption = 0;
            // deal cards to other seats
            for (int seatIndex = 0; seatIndex != seatCount; ++seatIndex) {
                if (seatIndex == 0 || !seats[seatIndex].seated) continue;
                seats[seatIndex].hand.addCard(deck.drawCard());
                seats[seatIndex].hand.addCard(deck.drawCard());
            }
            PokerCanvas.setTimer(100);
        }

        if (state == 9) {
            PokerCanvas.setTimer(1500);
        }

        // Showdown starts with the first seat in the hand after the dealer, whose hand becomes
        // activeHand.
        if (state == 7) {
            PokerCanvas.setTimer(1000);
            activeSeat = nextSeatInRound(dealerSeat, dealerSeat);
            activeHand = seats[activeSeat].hand;

            // two seats left: return the unmatched part of the top bet
            if (seatsInHand == 2) {
                // Only the first seat in the hand found below the top bet is checked, and the top
                // seat gets the difference back from the pot. Example: a top bet of 100 against an
                // all-in of 60 returns 40.
                int topBet = 0;
                int topSeat = -1;
                for (int seatIndex = 0; seatIndex != seatCount; ++seatIndex) {
                    if (seats[seatIndex].inRound) {
                        if (seats[seatIndex].roundBet > topBet) {
                            topBet = seats[seatIndex].roundBet;
                            topSeat = seatIndex;
                        }
                    }
                }

                for (int seatIndex = 0; seatIndex != seatCount; ++seatIndex) {
                    if (seats[seatIndex].inRound && seats[seatIndex].roundBet < topBet
                            && seats[topSeat].inRound) {
                        if (seatIndex != topSeat) {
                            if (seats[topSeat].roundBet == topBet) {
                                int refund = topBet - seats[seatIndex].roundBet;
                                seats[topSeat].bank.chips += refund;
                                seats[topSeat].bank.normalize();
                                pot.chips -= refund;
                                pot.normalize();
                            }
                        }
                        break;
                    }
                }
            }
        }

        // On streets after the first, the street totals and every roundBet reset and play starts
        // with the first seat after the dealer that can bet; before the first deal the seat and
        // totals left by the blinds are kept.
        if (state == 0) {
            raiseCount = 0;
            if (canvas.difficulty == 0 || canvas.state == 5) PokerCanvas.setTimer(3200);
            else if (canvas.difficulty == 1) PokerCanvas.setTimer(2000);
            else if (canvas.difficulty == 2) PokerCanvas.setTimer(800);
            if (betStage != 0) {
                streetPot = 0;
                seatTotalBet = 0;
                activeSeat = nextPlayableSeat(dealerSeat, -1);
                lastActiveSeat = activeSeat;
                stepBet = bigBlind;
                for (int seatIndex = 0; seatIndex != seatCount; ++seatIndex) {
                    seats[seatIndex].roundBet = 0;
                }
            }
            else {
                stepBet = bigBlind;
            }
            seats[activeSeat].startTurn();
            if (activeSeat == 0) {
                buildActionMenu();
            }
            // Each seat's recorded action is cleared for the new betting round.
            for (int seatIndex = 0; seatIndex != seatCount; ++seatIndex) {
                seats[seatIndex].action = -1;
                seats[seatIndex].lastAction = -1;
                seats[seatIndex].actionCount = 0;
            }
        }

        // Records the pot for the street just finished, then advances betStage. Example: pots of
        // 100 and 300 at stage 0 over two hands average 200.
        if (state == 5) {
            potSums[betStage] += pot.chips;
            ++potCounts[betStage];
            potAverages[betStage] = (short)(potSums[betStage] / potCounts[betStage]);
            PokerCanvas.setTimer(500);
            ++betStage;
            // Only the first deal counts toward flopsSeen, for seats still in the hand.
            if (betStage == 1) {
                for (int seatIndex = 0; seatIndex != seatCount; ++seatIndex) {
                    if (seats[seatIndex].inRound) {
                        ++seats[seatIndex].flopsSeen;
                    }
                }
            }
        }

        if (state == 8) {
            // betting complete or showdown reached
            for (int seatIndex = 0; seatIndex != seatCount; ++seatIndex) {
                // Each seat still in the hand counts a finished hand.
                if (seats[seatIndex].inRound) {
                    ++seats[seatIndex].handsFinished;
                }
            }
            // Starts with the first seat in the hand after the dealer and walks round to the
            // dealer, adding every hand that ties the best and restarting the list when one beats
            // it.
            activeSeat = nextSeatInRound(dealerSeat, -1);
            Hand bestHand = seats[activeSeat].hand;
            int[] winners = { activeSeat };

            // compare hands when more than one seat remains
            if (seatsInHand != 1) {
                do {
                    // find best hand among active seats
                    activeSeat = nextSeatInRound(activeSeat, dealerSeat);
                    // A folded dealer is skipped; the loop then ends because activeSeat equals
                    // dealerSeat.
                    if (activeSeat == dealerSeat && !seats[dealerSeat].inRound) continue;
                    int cmp = seats[activeSeat].hand.compareWith(bestHand);
                    if (cmp == 1) {
                        winners = new int[1];
                        winners[0] = activeSeat;
                        bestHand = seats[activeSeat].hand;
                    } else if (cmp == 0) {
                        int[] prev = winners;
                        winners = new int[prev.length + 1];
                        for (int wi = 0; wi != prev.length; ++wi) {
                            winners[wi] = prev[wi];
                        }
                        winners[prev.length] = activeSeat;
                    }

                } while (activeSeat != dealerSeat);
            }
            splitPosX = new int[winners.length];
            splitPosY = new int[winners.length];
            splitTargetY = new int[winners.length];
            splitStepX = new short[winners.length];
            splitStepY = new short[winners.length];
            splitBanks = new Bank[winners.length];
            splitSeats = new short[winners.length];
            // Integer share per winner; state 8 takes only whole shares from the pot, so the
            // remainder stays behind.
            splitShare = pot.chips / winners.length;
            for (int splitIndex = 0; splitIndex != splitPosY.length; ++splitIndex) {
                int winnerIndex = winners[splitIndex];
                splitSeats[splitIndex] = (short)winnerIndex;
                splitPosX[splitIndex] = potX;
                splitPosY[splitIndex] = potY;
                splitBanks[splitIndex] = new Bank();
                splitBanks[splitIndex].setChips(splitShare);
                // The local seat's pile moves down to its chip count. The others move up to
                // opponentChipsY and sideways by seat: 1 left, 2 right by half a step, 3 right.
                if (winnerIndex == 0) {
                    splitTargetY[splitIndex] = playerChipsY;
                    splitStepY[splitIndex] = (short)splitStepMain;
                    splitStepX[splitIndex] = (short)splitStepBase;
                    // A local win after the first deal also counts in potsWonAfterFlop.
                    if (betStage >= 1) ++seats[0].potsWonAfterFlop;
                } else {
                    // With two seats, paintTable draws seat 1 in the middle, so its pile moves
                    // like seat 2's.
                    if (seatCount == 2) winnerIndex = 2;
                    splitTargetY[splitIndex] = opponentChipsY;
                    splitStepY[splitIndex] = (short)(-splitStepMain);
                    if (winnerIndex == 1) {
                        splitStepX[splitIndex] = (short)(-splitStepBase);
                    } else if (winnerIndex == 2) {
                        splitStepX[splitIndex] = (short)(splitStepBase / 2);
                    } else {
                        splitStepX[splitIndex] = (short)splitStepBase;
                    }
                }
            }
            // winnerSeat changes only when there is a single winner.
            if (winners.length == 1) {
                winnerSeat = winners[0];
                activeSeat = winnerSeat;
            } else {
                activeSeat = winners[0];
            }
            PokerCanvas.setTimer(1000);
            // previousState 7 means the pot went to a showdown. The loop stops at the local seat,
            // which passes its hand to enterHallOfFame when it wins after the flop.
            for (int splitIndex = 0; splitIndex != winners.length; ++splitIndex) {
                ++seats[winners[splitIndex]].potsWon;
                if (previousState == 7) {
                    ++seats[winners[splitIndex]].showdownsWon;
                }
                if (winners[splitIndex] != 0) continue;
                if (betStage >= 1) {
                    canvas.enterHallOfFame(seats[0].hand);
                }
                canvas.playMusic(5);
                break;
            }
            // handCount drives the blind schedule in prepareRound.
            ++handCount;
        }
    }

    // blinds double every 10 hands in game mode 1, otherwise every 7
    public boolean prepareRound(boolean redeal) {
        // When handCount is a positive multiple of 7 (10 in mode 1), smallBlind doubles and
        // bigBlind becomes twice the new smallBlind; for example 5/10 becomes 10/20 after hand 7. A
        // hand dealt again (redeal true) keeps the blinds.
        boolean increased = false;
        if (PokerCanvas.gameMode == 1) {
            int quotient = handCount / 10;
            if (quotient > 0 && 10 * quotient == handCount && !redeal) {
                smallBlind <<= 1;
                bigBlind = smallBlind << 1;
                increased = true;
            }
        } else {
            int quotient = handCount / 7;
            if (quotient > 0 && 7 * quotient == handCount && !redeal) {
                smallBlind <<= 1;
                bigBlind = smallBlind << 1;
                increased = true;
            }
        }
        // Each hand uses a new shuffled deck.
        deck = new Deck(true);
        deck.shuffle();
        // The dealer button moves unless redeal is true.
        if (!redeal) dealerSeat = nextActiveSeat(dealerSeat);

        // The first seated seat after the dealer becomes activeSeat, which posts the small blind
        // in state 9.
        activeSeat = nextActiveSeat(dealerSeat);
        // The pot bank is kept from the last hand, so any split remainder starts the new pot and
        // streetPot.
        pot.normalize();
        streetPot = pot.chips;
        // Every seated seat starts the hand; inRound is set only for seated seats, while hands,
        // bets, messages and turn flags are cleared for all.
        seatsInHand = playingSeats;
        allInCount = 0;
        for (int seatIndex = 0; seatIndex != seatCount; ++seatIndex) {
            seats[seatIndex].hand.reset();
            seats[seatIndex].roundBet = 0;
            seats[seatIndex].timeBase = 0;
            seatMessages[seatIndex] = null;
            seatTimers[seatIndex] = 0;
            if (seats[seatIndex].seated) {
                seats[seatIndex].inRound = true;
            }
            seats[seatIndex].current = false;
            seats[seatIndex].upNext = false;
        }

        // current marks the small blind seat and upNext the seated seat after it.
        seats[activeSeat].current = true;

        int nextSeat = nextActiveSeat(activeSeat);
        seats[nextSeat].upNext = true;
        dealtCount = 0;

        // The board starts as maxCards - minCards blank cards, five by default, which state 5
        // replaces one by one.
        MenuItem[] cards = new MenuItem[maxCards - minCards];
        for (int cardIndex = 0; cardIndex != cards.length; ++cardIndex) {
            cards[cardIndex] = new MenuItem();
        }
        cardPile = new Hand(cards, cards.length);
        communityCards = new MenuItem[0];
        betStage = 0;
        return increased;
    }

    /**
     * Deals a new hand: after a blind increase the 4000 ms notice in state 11 comes first and then
     * state 1; otherwise state 1 starts at once. Hand timing restarts here.
     */
    public void beginRound(boolean redeal) {
        if (prepareRound(redeal)) {
            setState(11); // blinds update
        } else {
            setState(1);
        }

        elapsedMs = 0;
        startTime = System.currentTimeMillis();
    }

    /**
     * Field order and widths must match loadState. Seat numbers and counts are written as bytes;
     * handCount, smallBlind and bigBlind are written as shorts, so values above 32767 come back
     * changed. The gameMode at load must equal the one at save, because it decides whether a
     * boolean or the round byte follows.
     */
    public void saveState(DataOutputStream stream) {
        try {
            stream.writeByte(activeSeat);
            stream.writeByte(dealerSeat);
            stream.writeByte(seatCount);
            stream.writeByte(maxSeats);
            stream.writeByte(playingSeats);
            stream.writeByte(allInCount);
            stream.writeShort(handCount);
            stream.writeLong(totalElapsedMs);
            stream.writeShort(smallBlind);
            stream.writeShort(bigBlind);
            if (PokerCanvas.gameMode == 1) {
                stream.writeBoolean(hardestTable);
            } else {
                stream.writeByte(PokerCanvas.round);
            }
            pot.save(stream);

            for (int seatIndex = 0; seatIndex != seatCount; ++seatIndex) {
                seats[seatIndex].save(stream);
            }
        } catch (Exception ex) {
            // A write error is printed and dropped, so the stream may hold only part of the
            // record.
            ex.printStackTrace();
        }
    }

    /**
     * Reads the fields in saveState's order and widths, replacing seats with new PlayerSeat
     * objects sized by the stored seatCount. A read error is printed and dropped, leaving the
     * fields read before it already changed.
     */
    public void loadState(DataInputStream stream) {
        try {
            activeSeat = stream.readByte();
            dealerSeat = stream.readByte();
            seatCount = stream.readByte();
            maxSeats = stream.readByte();
            playingSeats = stream.readByte();
            allInCount = stream.readByte();
            handCount = stream.readShort();
            totalElapsedMs = stream.readLong();
            smallBlind = stream.readShort();
            bigBlind = stream.readShort();
            if (PokerCanvas.gameMode == 1) {
                hardestTable = stream.readBoolean();
            } else {
                PokerCanvas.round = stream.readByte();
            }

            pot = new Bank();
            pot.load(stream);

            seats = new PlayerSeat[seatCount];
            for (int seatIndex = 0; seatIndex != seatCount; ++seatIndex) {
                seats[seatIndex] = new PlayerSeat();
                seats[seatIndex].load(stream);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the whole table: background, bottom bar with a state message or the menu or slider,
     * each opponent, then the local seat, pot and board, or the blinds notice in state 11.
     */
    public void paintTable(Graphics g) {
        // All drawing is shifted down by viewOffsetY.
        g.translate(0, CardTable.viewOffsetY);
        // Without background images the screen is only cleared to black.
        if (PokerCanvas.tableBackgrounds != null) {
            g.setColor(0x00000000);
            g.fillRect(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
            g.drawImage(PokerCanvas.tableBackgrounds[backgroundIndex], 0, 0, Graphics.TOP | Graphics.LEFT);

            g.drawImage(PokerCanvas.separatorImage, 0, separatorY, Graphics.TOP | Graphics.LEFT);
            g.setColor(highlightColor);
            g.fillRect(0, separatorY + separatorHeight, PokerCanvas.screenWidth, barTop - (separatorY + separatorHeight));
            g.drawImage(PokerCanvas.lastMenuRow, PokerCanvas.halfWidth, separatorY + separatorHeight, Graphics.TOP | Graphics.HCENTER);
        }
        else {
            g.setColor(0x00000000);
            g.fillRect(0, 0, PokerCanvas.screenWidth, PokerCanvas.screenHeight);
        }

        // Opponent hole cards are drawn during showdown and, in state 8, while its first timer
        // runs with more than one seat left.
        boolean showCards = false;
        if (state == 7) {
            showCards = true;
        } else if (state == 8) {
            if (subStep == 0) {
                if (!PokerCanvas.timerExpired() && seatsInHand > 1) {
                    showCards = true;
                }
            }
        }

        int barColor = 0x00002052;
        g.setColor(barColor);
        g.fillRect(barMargin, barTop, PokerCanvas.screenWidth - (barMargin << 1), barHeight);
        boolean drawMenu = false;
        // State 10 labels the bar and puts a corner image at each end while the slider is drawn.
        if (state == 10) {
            PokerCanvas.bigFont.drawString(g, PokerCanvas.textsWhite[107],
                    PokerCanvas.halfWidth,
                    bottomTextY, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(PokerCanvas.cornerImages[2], 3, barTop  + (barHeight>>1), Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(PokerCanvas.cornerImages[0], PokerCanvas.screenWidth - 3, barTop  + (barHeight>>1), Graphics.VCENTER | Graphics.RIGHT);
            drawMenu = true;
        } else if (state == 0 && activeSeat == 0) { // betting
            // subStep 1 is the pause before showdown, when the menu is hidden.
            if (subStep != 1) {
                drawMenu = true;
            }
        } else {
            String msg = null;
            // After each deal the street name is text 48 + betStage, so the first deal (betStage
            // 1) uses text 49.
            if (state == 5) {
                if (subStep > 0) {
                    msg = PokerCanvas.textsWhite[49 + betStage - 1];
                }
            } else if (state == 9) {
                // While blinds are posted the bar names the posting seat.
                if (subStep == 0) {
                    msg = new StringBuffer().append(seats[activeSeat].name).append(" : ").append(PokerCanvas.textsWhite[54]).toString();
                } else if (subStep == 1) {
                    msg = new StringBuffer().append(seats[activeSeat].name).append(" : ").append(PokerCanvas.textsWhite[55]).toString();
                }
            } else if (state == 7) {
                // During the pause after a showdown decision a shown seat's hand description
                // appears; if too wide it is cut at its first comma and closed with ", ...)".
                if (subStep == 2) {
                    if (seats[activeSeat].inRound) {
                        msg = seats[activeSeat].hand.description;
                        int limitX = PokerCanvas.screenWidth - textLeft;
                        if (PokerCanvas.bigFont.measure(msg) > limitX) {
                            for (int charPos = 0; charPos != msg.length(); ++charPos) {
                                if (msg.charAt(charPos) == ',') {
                                    msg = new StringBuffer().append(msg.substring(0, charPos)).append(", ...)").toString();
                                    break;
                                }
                            }
                        }
                    } else {
                        // A mucked seat shows its name with text 97.
                        msg = new StringBuffer().append(seats[activeSeat].name).append(" : ").append(PokerCanvas.textsWhite[97]).toString();
                    }
                }
            } else if (state == 8) {
                // Several winners show the share with text 56; a single winner shows name, text 52
                // and the amount, or text 52, a colon, the name and the amount when text 52 equals
                // the literal tested below.
                if (splitBanks.length > 1) {
                    msg = new StringBuffer().append(PokerCanvas.textsWhite[56]).append(" : ").append(formatMoney(splitShare)).toString();
                } else if (PokerCanvas.textsWhite[52].compareTo("VINCE") == 0) {
                    msg = new StringBuffer().append(PokerCanvas.textsWhite[52]).append(": ").append(seats[activeSeat].name).append(" ").append(formatMoney(splitShare)).toString();
                } else {
                    msg = new StringBuffer().append(seats[activeSeat].name).append(" ").append(PokerCanvas.textsWhite[52]).append(" ").append(formatMoney(splitShare)).toString();
                }
            } else if (state != 1 && state != 11) {
                // Otherwise, while the local seat has chips, the bar shows its bet this street, or
                // text 108 if it is seated but out of the hand.
                if (seats[0].bank.chips > 0) {
                    if (seats[0].inRound) {
                        msg = new StringBuffer().append(PokerCanvas.textsWhite[33]).append(" ").append(formatChips(seats[0].roundBet)).toString();
                    } else if (seats[0].seated && canvas.state != 5) {
                        msg = PokerCanvas.textsWhite[108];
                    }
                }

                if (canvas.state != 5){
                    if (msg != null) {
                        // textsWhite[34] is drawn at pauseLabelX only when the message leaves
                        // room for it.
                        if (PokerCanvas.bigFont.measure(msg) + textLeft < pauseLabelX) {
                            PokerCanvas.bigFont.drawString(g, PokerCanvas.textsWhite[34],
                                    pauseLabelX,
                                    bottomTextY, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        PokerCanvas.bigFont.drawString(g, PokerCanvas.textsWhite[34],
                                pauseLabelX,
                                bottomTextY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            if (msg != null) {
                PokerCanvas.bigFont.drawString(g, msg, textLeft, bottomTextY, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (drawMenu) {
            if (state == 10) { // betting slider
                // The slider is two cards high and a tenth of that wide.
                int sliderHeight = MenuItem.cardHeight << 1;
                int sliderWidth = sliderHeight / 10;
                int sliderX = sliderLeft;
                int sliderY = cardsY - (MenuItem.cardHeight + 5);
                int borderColor = 0x008DB6EC;
                int fillColor = 0x000045AD;
                PokerCanvas.smallFont.drawString(g, formatMoney(sliderAmount),
                        sliderAmountX,
                        playerStatusY, Graphics.BOTTOM | Graphics.RIGHT);
                g.setColor(borderColor);
                g.drawRect(sliderX, sliderY, sliderWidth + 1, sliderHeight + 1);
                // The fill is the share of the range from the call amount up to all chips. For
                // example call 20, chips 220 and sliderAmount 120 fill half.
                int filledHeight = ((sliderAmount - (seatTotalBet - seats[0].roundBet))
                        * sliderHeight
                        / (seats[0].bank.chips - (seatTotalBet - seats[0].roundBet)));

                // fillTop is also where the white line and the knob are drawn.
                int fillTop = sliderY + 1 + sliderHeight - filledHeight;

                g.fillRect(sliderX + 1, fillTop, sliderWidth, filledHeight);
                g.setColor(fillColor);
                g.fillRect(sliderX + 1, sliderY + 1, sliderWidth, fillTop - (sliderY + 1));
                g.setColor(0x00FFFFFF);
                g.fillRect(sliderX + 1, fillTop - 1, sliderWidth, 1);
                g.drawImage(PokerCanvas.sliderKnobImage, sliderX - 1, fillTop - 1, Graphics.VCENTER | Graphics.RIGHT);
            } else {
                // The menu box fits the widest label and sits in the bottom-right corner; a third
                // row adds one more line height.
                boolean hasThirdLine = menuLabels[2] != null;
                int maxLabelWidth = 0;

                for (int labelIndex = 0; labelIndex != menuLabels.length; ++labelIndex) {
                    if (menuLabels[labelIndex] != null) {
                        int labelWidth = PokerCanvas.smallFont.measure(menuLabels[labelIndex]);
                        if (labelWidth > maxLabelWidth) {
                            maxLabelWidth = labelWidth;
                        }
                    }
                }

                int menuWidth = maxLabelWidth + menuPadLeft * 2;
                int menuHeight = PokerCanvas.smallFont.charHeight * 2 + menuPadInner * 2 + menuGap;
                if (hasThirdLine) {
                    menuHeight += PokerCanvas.bigFont.charHeight + menuGap;
                }
                int menuY = PokerCanvas.screenHeight - menuHeight;
                int menuX = PokerCanvas.screenWidth - menuWidth;

                g.setColor(barColor);
                g.fillRect(menuX, menuY, menuWidth, menuHeight); // main menu bg
                int textX = menuX + menuPadLeft;
                int textY = menuY + menuPadInner;
                int highlightW = maxLabelWidth + menuPadSide * 2;
                int highlightH = PokerCanvas.smallFont.charHeight + menuPadTop * 2;
                g.setColor(0x000045AD); // selected menu highlight
                for (int itemIndex = 0; itemIndex != menuLabels.length; ++itemIndex) {
                    if (itemIndex == selectedOption) {
                        g.fillRect(textX - menuPadSide, textY - menuPadTop, highlightW, highlightH);
                    }

                    if (menuLabels[itemIndex] != null) {
                        PokerCanvas.smallFont.drawString(g, menuLabels[itemIndex], textX, textY, Graphics.TOP | Graphics.LEFT);
                    }

                    // Rows advance even past a null label, so row positions stay fixed.
                    textY += PokerCanvas.smallFont.charHeight + menuGap;
                }
            }
        }

        // Each seat first picks its status text: text 53 if unseated; a live message or the chip
        // count for seats in the hand, the local seat or a mucked seat; text 32 otherwise.
        for (int seatIndex = 0; seatIndex != seatCount; ++seatIndex) {
            String statusText;

            if (!seats[seatIndex].seated) {
                statusText = PokerCanvas.textsWhite[53];
            } else if ((seats[seatIndex].inRound) || seatIndex == 0 || seats[seatIndex].status == 5) {
                if (seatTimers[seatIndex] > System.currentTimeMillis()) {
                    statusText = seatMessages[seatIndex];
                } else {
                    statusText = formatMoney(seats[seatIndex].bank.chips);
                }
            } else {
                statusText = PokerCanvas.textsWhite[32];
            }
            boolean showChips = false;
            // Opponent x: seat 1 at a seventh of the width when there are more than two seats,
            // seat 3 at six sevenths, anything else (seat 2, or seat 1 with two seats) in the
            // middle. Width 176 gives 25 and 150; side seats sit rowPadding lower, the middle one
            // 2 px above portraitY.
            if (seatIndex > 0) {
                boolean sideSeat = true;
                int seatCenterX;
                if (seatIndex == 1 && seatCount > 2) {
                    seatCenterX = PokerCanvas.screenWidth / 7;
                } else if (seatIndex == 3) {
                    seatCenterX = PokerCanvas.screenWidth * 6/7;
                }else{
                    seatCenterX = PokerCanvas.screenWidth >> 1;
                    sideSeat = false;
                }
                int avatarY;
                int nameY;
                int chipsY;
                int statusY;
                if(sideSeat) {
                    avatarY = rowPadding + portraitY ;
                    nameY = (rowPadding) + opponentNameY;
                    chipsY = (rowPadding) + opponentChipsY;
                    statusY = (rowPadding) + opponentStatusY;
                }else{
                    avatarY = portraitY - 2;
                    nameY = opponentNameY;
                    chipsY = opponentChipsY;
                    statusY = opponentStatusY;
                }
                // Revealed hole cards replace the name and chip pile, placed left of the seat's
                // center and kept 2 px inside the screen edges.
                if (seats[seatIndex].inRound && seatIndex != 0 && showCards && seats[seatIndex].hand.getCard(0).faceUp) {
                    int cardPadX = 2;
                    int cardsWidth = MenuItem.cardWidth + (Hand.spacing >> 1);

                    int cardOffsetX = seatCenterX - cardsWidth;
                    if (cardOffsetX < cardPadX) {
                        cardOffsetX = cardPadX;
                    } else if (seatIndex == 3 && seatCenterX + cardsWidth > PokerCanvas.screenWidth - cardPadX) {
                        cardOffsetX = PokerCanvas.screenWidth - (cardPadX + (cardsWidth << 1));
                    }
                    seats[seatIndex].hand.draw(g, cardOffsetX, nameY - PokerCanvas.smallFont.charHeight, true, false);
                    showChips = true;
                }
                g.drawImage(PokerCanvas.playerImages[ seats[seatIndex].avatarIndex ], seatCenterX, avatarY, Graphics.TOP | Graphics.HCENTER);
                if (dealerSeat == seatIndex) {
                    // dealer button
                    g.drawImage(PokerCanvas.dealerButtonImage, seatCenterX - dealerButtonOffsetX, avatarY + dealerButtonOffsetY, Graphics.BOTTOM | Graphics.RIGHT);
                }
                if (!showChips) {
                    PokerCanvas.smallFont.drawString(g, seatLabel(seatIndex),
                            seatCenterX,
                            nameY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                // Shifts a side seat's status text back on screen. Example: center 25 and text 60
                // wide give 25 - 30 = -5, so the text moves 6 right and starts at x 1.
                int labelDrift = 0;
                if (seatIndex == 1) {
                    int leftDrift = PokerCanvas.smallFont.measure(statusText) >> 1;
                    if (seatCenterX - leftDrift < 1) {
                        labelDrift = -(seatCenterX - leftDrift) + 1;
                    }
                } else if (seatIndex == 3) {
                    int rightDrift = PokerCanvas.smallFont.measure(statusText) >> 1;
                    if (seatCenterX + rightDrift > PokerCanvas.screenWidth) {
                        labelDrift = -(seatCenterX + rightDrift + 1 - PokerCanvas.screenWidth);
                    }
                }
                PokerCanvas.smallFont.drawString(g, statusText,
                        seatCenterX + labelDrift,
                        statusY, Graphics.TOP | Graphics.HCENTER);

                // The chip pile is centered under the seat and nudged back inside the screen edge.
                int pileWidth = seats[seatIndex].bank.measure(false);
                int pileX = seatCenterX - (pileWidth >> 1);
                if (pileX <= 0) {
                    ++pileX;
                } else if (seatIndex == 3 && pileX + pileWidth >= PokerCanvas.screenWidth) {
                    pileX = PokerCanvas.screenWidth - (pileWidth + 1);
                }
                if (!showChips) {
                    seats[seatIndex].bank.draw(g, true, pileX, chipsY, false);
                }

            } else {
                // The local seat's status is hidden during the blinds notice.
                if (state != 11) {
                    PokerCanvas.smallFont.drawString(g, statusText,
                            playerTextX,
                            playerStatusY,
                            Graphics.BOTTOM | Graphics.LEFT);
                }
            }
        }

        if (state == 11) {
            // blinds increase notice
            String blindsLabel;
            blindsLabel = formatMoney(smallBlind);
            String blindsInfo;
            blindsInfo = formatMoney(bigBlind);
            String blindsStr = new StringBuffer().append(" (").append(blindsLabel).append(", ").append(blindsInfo).append(")").toString();
            // Two centered lines one card height below the board's top: text 109, then the new
            // blinds in brackets.
            int lineY = boardY + MenuItem.cardHeight;
            PokerCanvas.bigFont.drawString(g, PokerCanvas.textsWhite[109],
                    PokerCanvas.halfWidth, lineY, Graphics.VCENTER | Graphics.HCENTER);

            lineY += PokerCanvas.bigFont.charHeight
                    + (PokerCanvas.bigFont.charHeight >> 3);

            PokerCanvas.bigFont.drawString(g, blindsStr,
                    PokerCanvas.halfWidth, lineY, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            if (seats[0].seated) {
                seats[0].hand.draw(g, cardsX, cardsY,
                        true, false);
            }
            // The local dealer button sits above the local cards, at half of boardX.
            if (dealerSeat == 0) {
                g.drawImage(PokerCanvas.dealerButtonImage, (boardX >> 1) + 1,
								cardsY - dealerButtonGap, Graphics.BOTTOM | Graphics.HCENTER);
            }
            PokerCanvas.smallFont.drawString(g, seatLabel(0),
                    playerTextX, playerNameY, Graphics.TOP | Graphics.LEFT);
            // The local chip pile is hidden while the menu or slider is shown.
            if (!drawMenu) {
                seats[0].bank.draw(g, false, playerChipsX, playerChipsY, true);
            }

            // Pot amounts above 9999 are shortened to six characters with abbreviateMoney.
            if (pot.chips > 9999) {
                PokerCanvas.smallFont.drawString(g, abbreviateMoney(pot.chips, 6),
                        potTextX,
                        potTextY,
                        Graphics.BOTTOM | Graphics.LEFT);
            } else {
                PokerCanvas.smallFont.drawString(g, new StringBuffer().append("\u00a3").append(pot.chips).toString(),
                        potTextX,
                        potTextY,
                        Graphics.BOTTOM | Graphics.LEFT);
            }
            cardPile.draw(g, boardX, boardY, true, false);

            // While winnings move in state 8 the split piles are drawn instead of the pot pile.
            boolean showBet = true;
            if (state == 8) {
                if (subStep == 1) {
                    showBet = false;
                    for (int splitIndex = 0; splitIndex != splitBanks.length; ++splitIndex) {
                        if (splitBanks[splitIndex] != null) {
                            splitBanks[splitIndex].draw(g, false, splitPosX[splitIndex], splitPosY[splitIndex], true);
                        }
                    }
                }
            }
            if (showBet) {
                pot.draw(g, false, potX, potY, true);
            }
        }
    }

    public String seatLabel(int i) { // names / blinking brackets if active

        String name = seats[i].name;
        boolean winner = false;
        // In state 8 every winner is marked, not only activeSeat.
        if (state == 8 && activeSeat != i) {
            for (int j = 0; j != splitSeats.length; ++j) {
                if (splitSeats[j] == i) {
                    winner = true;
                    break;
                }
            }
        }


        if (activeSeat == i || winner) {
            // Marks appear only while the seat acts or wins: slider, payout, betting outside the
            // pre-showdown pause, blinds, and showdown before its final pause.
            if ((state == 10)
                    || state == 8
                    || (state == 0 && subStep != 1)
                    || state == 9
                    || (state == 7 && subStep < 3)) {
                // Frame 0 puts spaces where the brackets go, so the label keeps its character
                // count while the brackets blink.
                if (blinkFrame > 0) {
                    name = new StringBuffer().append("[").append(name).append("]").toString();
                } else {
                    name = new StringBuffer().append(" ").append(name).append(" ").toString();
                }
            }
        }
        return name;
    }
}
