/*
 * Ranks a hand of MenuItem cards, together with any table cards, and estimates how likely each
 * better hand still is. evaluate gathers the cards into the static deckSuits and deckRanks arrays,
 * sorted by rank from high to low, and counts the unseen cards of each suit and rank in suitsLeft
 * and ranksLeft. It then tries every candidate of categories 0 to 8 in rising order. countMatches
 * and computeProbability read those static arrays, so they are only valid during an evaluate call,
 * and every Hand instance shares them. A made candidate overwrites category, primaryRank,
 * secondaryRank, ranks, suits and description, so the last made candidate wins, and compareWith
 * orders two evaluated hands by those fields.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Hand
{
	/**
	 * Horizontal gap added after each card's width when draw lays out the cards.
	 */
	public static byte spacing;
	public static int cardStep = 0;		// score increment per rank step
	public static int baseOffset = 0;	// score offset added at the start of each category
	/**
	 * levelSteps and levelBases are indexed by CardTable.betStage minus 1. For example, betStage 2
	 * gives cardStep 9 and baseOffset 302.
	 */
	public static short[] levelSteps = { 5, 9, 13 };
	public static short[] levelBases = { 300, 302, 305 };
	
	public Vector cards;
	public int cardCount;
	
	public long score;		// probability score of the hand
	
	public byte category;
	/*
		0 - high card
		1 - pair
		2 - two pair
		3 - three of a kind
		4 - straight
		5 - flush
		6 - full house
		7 - four of a kind
		8 - straight flush
		9 - royal flush
	*/

	public byte primaryRank;
	/**
	 * Holds the second rank for two pair and full house, or the suit for a flush and a straight
	 * flush. Otherwise it is -1.
	 */
	public byte secondaryRank;
	/**
	 * Hold up to five best cards: the grouped ranks first, then the kickers from high to low, with
	 * suits kept in the same positions.
	 */
	public byte[] ranks;
	public byte[] suits;
	
	public String description;
	
	/**
	 * Count the unseen cards of each suit (13 minus those seen) and of each rank (4 minus those
	 * seen). Every instance shares them, and each evaluate call rewrites them.
	 */
	private static byte[] suitsLeft = new byte[4];
	private static byte[] ranksLeft = new byte[13];
	
	/**
	 * Hold every seen card, from the hand and the table, sorted by rank from high to low. The
	 * parallel suit array is swapped along with the ranks.
	 */
	private static byte[] deckSuits;
	private static byte[] deckRanks;
	
	/**
	 * Leaves cards unset; load creates the Vector.
	 */
	public Hand()
	{
		category = -1;
		primaryRank = -1;
		secondaryRank = -1;
	}
	
	public Hand( int maxCards )
	{
		cardCount = 0;
		cards = new Vector( maxCards );	
		category = -1;
		primaryRank = -1;
		secondaryRank = -1;
	}
	
	/**
	 * cardCount comes from the array length, while maxCards only sizes the Vector's starting
	 * capacity.
	 */
	public Hand( MenuItem[] newCards, int maxCards )
	{
		cardCount = newCards.length;
		cards = new Vector( maxCards );
		for( int i = 0; i != cardCount; ++i )
		{
			cards.addElement( newCards[i] );
		}	
		category = -1;
		primaryRank = -1;
		secondaryRank = -1;
	}
	
	/**
	 * Fills category, ranks, suits, description and score from the hand plus the table cards.
	 * cardsToCome is the number of cards still to come and deckWeight the number of unseen cards
	 * they come from; every suit must be 0 to 3 and every rank 0 to 12.
	 */
	public void evaluate( MenuItem[] table, int cardsToCome, int deckWeight, boolean faceUpOnly )
	{
		// At betStage 0, cardStep and baseOffset are both zero, so scoreOffset never grows and
		// score ends at 0.
		if( CardTable.betStage == 0 )
		{
			cardStep = 0;
			baseOffset = 0;
		}
		else
		{
			// betStage must be 1 to 3 here, because both arrays hold three entries.
			cardStep = levelSteps[ CardTable.betStage - 1 ];
			baseOffset = levelBases[ CardTable.betStage - 1 ];
		}
		
		score = 0;
		
		// With faceUpOnly, only the face-up hand cards count; all table cards always count.
		int faceUpCount = cardCount;
		if( faceUpOnly )
		{
			faceUpCount = 0;
			for( int s = 0; s != cardCount; ++s )
			{
				if( ((MenuItem) cards.elementAt( s )).faceUp )
				{
					faceUpCount++;
				}
			}
		}
		
		// preprocess & sort hand
		{
			deckSuits = new byte[ faceUpCount + table.length ];
			deckRanks = new byte[ faceUpCount + table.length ];

			// The best-hand arrays hold at most five cards. Two hole cards with an empty table
			// give arrays of length 2.
			int mainCardsLength = deckSuits.length;
			if( mainCardsLength > 5 )
			{
				mainCardsLength = 5;
			}

			ranks = new byte[ mainCardsLength ];
			suits = new byte[ mainCardsLength ];

			// bring together all the cards
			for( int c = 0, i = 0; c != faceUpCount; ++i )
			{
				MenuItem card = (MenuItem) cards.elementAt( i );
				if( !faceUpOnly || card.faceUp )
				{
					deckSuits[c] = card.suit;
					deckRanks[c++] = card.rank;
				}
			}
			for( int c = 0; c != table.length; ++c )
			{
				deckSuits[faceUpCount + c] = table[c].suit;
				deckRanks[faceUpCount + c] = table[c].rank;
			}

			// sort cards

			for( int s = 0; s != deckRanks.length; ++s )
			{
				for( int d = 0; d != deckRanks.length - 1; ++d )
				{
					if( deckRanks[d] < deckRanks[d+1] )
					{
						byte temp = deckRanks[d];
						byte tempSuit = deckSuits[d];
						deckRanks[d] = deckRanks[d+1];
						deckSuits[d] = deckSuits[d+1];
						deckRanks[d+1] = temp;
						deckSuits[d+1] = tempSuit;
					}
				}
			}

			// build remaining card counts
			
			for( int s = 0; s != 4; ++s )
			{
				suitsLeft[s] = 13;
			}
			for( int r = 0; r != 13; ++r )
			{
				ranksLeft[r] = 4;
			}
			
			for( int c = 0; c != deckSuits.length; ++c )
			{
				// Each seen card lowers its suit's count. For example, two seen hearts leave that
				// suit's entry at 11.
				suitsLeft[ deckSuits[c] ]--;
			}
			for( int r = 0; r != deckRanks.length; ++r )
			{
				ranksLeft[ deckRanks[r] ]--;
			}
		}
		
		// scoreOffset keeps rising through all the categories, so each candidate is weighted above
		// every candidate tried before it.
		long scoreOffset = 0;
		// Slots 0 to 4 hold how many cards of a rank a candidate needs, and slot 5 how many of one
		// suit. This local ranks hides the field, so the field is written as this.ranks.
		byte[] counts = new byte[6];
		byte[] ranks = new byte[6];
		
		// calculate total probability of hand variations
		int totalProbability = 1;
		{
			// Falling product over cardsToCome draws, e.g. deckWeight 47 and cardsToCome 2 give
			// 47 * 46 = 2162 ordered draws.
			int cursorP = deckWeight;
			for( int i = 0; i != cardsToCome; ++i )
			{
				totalProbability *= cursorP;
				--cursorP;
			}
		}

		// Categories run from low to high, and within each one candidates rise in rank, so the
		// highest made candidate sets the final fields.
		for( int i = 0; i < 9; ++i )
		{
			// empty arrays
			for( int j = 0; j != 6; ++j )
			{
				counts[j] = 0;
			}
			for( int j = 0; j != 6; ++j )
			{
				ranks[j] = 0;
			}
			
			if( i == 0 )
			{
				// high card
				
				// final score calculated only for the best hand for the loop
				primaryRank = -1;
				// High card needs no probability: the top seen rank is always made. score is reset
				// here to that rank's offset times 32, before later categories add to it.
				for( byte v = 0; v != 13; ++v )
				{
					scoreOffset += cardStep;
					if( v == deckRanks[0] )
					{
						primaryRank = v;
						score = scoreOffset * 32;
						
						// copy found best-high
						for( int c2 = 0; c2 != this.ranks.length; ++c2 )
						{
							this.ranks[c2] = deckRanks[c2];
							suits[c2] = deckSuits[c2];
						}
					}
				}
				
				category = 0;
				secondaryRank = -1;
				
				// form description
				StringBuffer text = new StringBuffer();
				// Kickers below rank 9 print as numbers: rank 0 prints 2 and rank 8 prints 10.
				// Ranks 9 to 12 use textsWhite entries 57 to 60.
				text.append( PokerCanvas.textsWhite[ 5 + i ] ).append( " (" ).append( PokerCanvas.textsWhite[ 15 + primaryRank ] ).append( ", " );
				for( int r = 1; r != this.ranks.length; ++r )
				{
					if( this.ranks[r] < 9 )
					{
						text.append( this.ranks[r] + 2 );
					}
					else
					{
						text.append( PokerCanvas.textsWhite[ 57 + ( this.ranks[r] - 9 ) ] );
					}
					if( r < this.ranks.length - 1 )
					{
						text.append( "," );
					}
				}
				text.append( ")" );
				description = text.toString();
			}
			else if( i == 1 )
			{
				// pair
				scoreOffset += baseOffset;

				int cardIndex = 0;
				
				counts[cardIndex] = 2;
				
				byte primaryCard1 = 0;
				while( primaryCard1 < 13 )
				{
					ranks[cardIndex] = primaryCard1;
					
					// A weight of 32 means the candidate is already made, and 0 means it cannot be
					// reached with cardsToCome cards. Values between give its chance in 32nds.
					int weight = computeProbability( counts, ranks, cardsToCome, deckWeight, totalProbability, false );
					if( weight == 32 )
					{
						category = 1;
						primaryRank = primaryCard1;
						secondaryRank = -1;
						
						// copy card ranks & suits
						// assign pair
						this.ranks[0] = primaryCard1;
						this.ranks[1] = primaryCard1;

						// fill remaining cards
						int r = 0;
						// r fills the pair's suit slots from 0, and s places kickers from slot 2.
						// Because deckRanks is sorted, the highest kickers are taken first.
						int s = 2;
						for( int c = 0; c != deckRanks.length; ++c )
						{
							if( deckRanks[c] != primaryCard1 )
							{
								// append non-pair card
								if( s < this.ranks.length )
								{
									this.ranks[s] = deckRanks[c];
									suits[s] = deckSuits[c];
									s++;
								}
							}
							else
							{
								// assign pair card's suit
								suits[r] = deckSuits[c];
								r++;
							}
						}
						
						score = scoreOffset * 32;
						
						// form description
						StringBuffer text = new StringBuffer();
						text.append( PokerCanvas.textsWhite[ 5 + i ] ).append( " (" ).append( PokerCanvas.textsWhite[ 36 + primaryRank ] );
						if( this.ranks.length > 2 )
						{
							text.append( ", " );
							for( int r2 = 2; r2 != this.ranks.length; ++r2 )
							{
								if( this.ranks[r2] < 9 )
								{
									text.append( this.ranks[r2] + 2 );
								}
								else
								{
									text.append( PokerCanvas.textsWhite[ 57 + ( this.ranks[r2] - 9 ) ] );
								}
								if( r2 < this.ranks.length - 1 )
								{
									text.append( "," );
								}
							}
						}
						text.append( ")" );
						description = text.toString();
					}
					else
					{
						// An unmade candidate adds its offset scaled by its chance, so score mixes
						// the odds of every possible improvement.
						score += scoreOffset * weight;
					}
					
					scoreOffset += cardStep;
					primaryCard1++;
				}
				
				// Takes back the last step so the next category's baseOffset starts from the last
				// offset actually used.
				scoreOffset = scoreOffset - cardStep;
			}
			else if( i == 2 )
			{
				// two pair
				
				scoreOffset += baseOffset;

				byte primaryCard1 = 0;
				byte primaryCard2 = 0;
				
				int cardIndex = 0;

				counts[cardIndex] = 2;
				cardIndex++;
				
				counts[cardIndex] = 2;

				while( primaryCard1 < 13 )
				{
					// Only a second pair rank below the first is tried: equal ranks are skipped,
					// and the inner loop stops at the first higher one. For primaryCard1 3, it
					// tries 0, 1 and 2.
					while( primaryCard2 < 13 )
					{
						if( primaryCard2 == primaryCard1 )
						{
							primaryCard2++;
							continue;
						}
						else if( primaryCard2 > primaryCard1 )
						{
							// keep ordering for avoiding repetitions
							break;
						}
						
						cardIndex = 0;
						ranks[cardIndex] = primaryCard1;
						cardIndex++;
						ranks[cardIndex] = primaryCard2;
						
						int weight = computeProbability( counts, ranks, cardsToCome, deckWeight, totalProbability, false );
						if( weight == 32 )
						{
							category = 2;
							primaryRank = primaryCard1;
							secondaryRank = primaryCard2;

							// copy to separate array
							this.ranks[0] = primaryCard1;
							this.ranks[1] = primaryCard1;
							this.ranks[2] = primaryCard2;
							this.ranks[3] = primaryCard2;
							
							// fill remaining cards
							int s = 4;
							// Kickers fill from slot 4 until the array is full; with five cards,
							// only one kicker fits.
							for( int c = 0; c != deckRanks.length; ++c )
							{
								if( s == this.ranks.length )
								{
									break;
								}
								
								if( deckRanks[c] != primaryCard1 && deckRanks[c] != primaryCard2 )
								{
									this.ranks[s] = deckRanks[c];
									suits[s] = deckSuits[c];
									s++;
								}
							}
							
							// find and fill pair suits
							int s1 = 0;
							int s2 = 2;
							for( int c = 0; c != deckRanks.length; ++c )
							{
								if( deckRanks[c] == primaryCard1 )
								{
									suits[s1] = deckSuits[c];
									s1++;
								}
								else if( deckRanks[c] == primaryCard2 )
								{
									if( s2 < suits.length )
									{
										suits[s2] = deckSuits[c];
										s2++;
									}
								}
							}

							// form description
							StringBuffer text = new StringBuffer();
							text.append( PokerCanvas.textsWhite[ 5 + i ] ).append( " (" ).append( PokerCanvas.textsWhite[ 36 + primaryRank ] ).append( ", " ).append( PokerCanvas.textsWhite[ 36 + secondaryRank ] );
							if( this.ranks.length > 4 )
							{
								text.append( ", " );
								for( int r2 = 4; r2 != this.ranks.length; ++r2 )
								{
									if( this.ranks[r2] < 9 )
									{
										text.append( this.ranks[r2] + 2 );
									}
									else
									{
										text.append( PokerCanvas.textsWhite[ 57 + ( this.ranks[r2] - 9 ) ] );
									}
									if( r2 < this.ranks.length - 1 )
									{
										text.append( "," );
									}
								}
							}
							text.append( ")" );
							description = text.toString();

							score = scoreOffset * 32;
						}
						else
						{
							score += scoreOffset * weight;
						}
						
						scoreOffset += cardStep;
						primaryCard2++;
					}
					// Resets the second rank so the next first rank tries every lower rank from 0.
					primaryCard2 = 0;
					primaryCard1++;
				}
				
				scoreOffset = scoreOffset - cardStep;
			}
			else if( i == 3 )
			{
				// three of a kind

				scoreOffset += baseOffset;

				byte primaryCard1 = 0;
				int cardIndex = 0;
				
				counts[cardIndex] = 3;
				
				while( primaryCard1 < 13 )
				{
					ranks[cardIndex] = primaryCard1;
					
					int weight = computeProbability( counts, ranks, cardsToCome, deckWeight, totalProbability, false );
					if( weight == 32 )
					{
						category = 3;
						primaryRank = primaryCard1;
						secondaryRank = -1;

						// copy to separate array
						this.ranks[0] = primaryCard1;
						this.ranks[1] = primaryCard1;
						this.ranks[2] = primaryCard1;

						// fill remaining cards
						int s1 = 0;
						int s2 = 3;
						// s1 fills the three trip suits from slot 0, and s2 puts kickers from slot
						// 3 onward while room remains.
						for( int c = 0; c != deckRanks.length; ++c )
						{
							if( deckRanks[c] != primaryCard1 )
							{
								if( s2 < this.ranks.length )
								{
									this.ranks[s2] = deckRanks[c];
									suits[s2] = deckSuits[c];
									s2++;
								}
							}
							else
							{
								suits[s1] = deckSuits[c];
								s1++;
							}
						}
						
						// form description
						StringBuffer text = new StringBuffer();
						text.append( PokerCanvas.textsWhite[ 5 + i ] ).append( " (" ).append( PokerCanvas.textsWhite[ 36 + primaryRank ] );
						if( this.ranks.length > 3 )
						{
							text.append( ", " );
							for( int r2 = 3; r2 != this.ranks.length; ++r2 )
							{
								if( this.ranks[r2] < 9 )
								{
									text.append( this.ranks[r2] + 2 );
								}
								else
								{
									text.append( PokerCanvas.textsWhite[ 57 + ( this.ranks[r2] - 9 ) ] );
								}
								if( r2 < this.ranks.length - 1 )
								{
									text.append( "," );
								}
							}
						}
						text.append( ")" );
						description = text.toString();

						score = scoreOffset * 32;
					}
					else
					{
						score += scoreOffset * weight;
					}
					
					scoreOffset += cardStep;
					primaryCard1++;
				}
				
				scoreOffset = scoreOffset - cardStep;
			}
			else if( i == 4 )
			{
				// straight
				
				scoreOffset += baseOffset;

				// A straight needs one card of each of five ranks in a row.
				int cardIndex = 0;
				counts[cardIndex] = 1;
				cardIndex++;
				counts[cardIndex] = 1;
				cardIndex++;
				counts[cardIndex] = 1;
				cardIndex++;
				counts[cardIndex] = 1;
				cardIndex++;
				counts[cardIndex] = 1;

				byte primaryCard1 = 0;
				
				if( primaryCard1 < 3 )
				{
					primaryCard1 = 3;	// the lowest straight is topped by a five
				}

				while( primaryCard1 < 13 )
				{
					cardIndex = 0;
					// Fills slots with the five ranks ending at the top card. For example,
					// primaryCard1 7 gives 3, 4, 5, 6, 7.
					for( int d = ( primaryCard1 - 4 ); d != ( primaryCard1 + 1 ); ++d )
					{
						ranks[cardIndex] = (byte) d;
						++cardIndex;
					}
					if( primaryCard1 == 3 )
					{
						// the ace plays low in the five-high straight
						ranks[0] = 12;
					}
					
					int weight = computeProbability( counts, ranks, cardsToCome, deckWeight, totalProbability, false );
					if( weight == 32 )
					{
						category = 4;
						primaryRank = primaryCard1;
						secondaryRank = -1;
						
						byte v;
						
						// copy values to separate array for future use
						for( int c = 0; c != this.ranks.length; ++c )
						{
							// Ranks are stored from the top card down. Only the five-high straight
							// reaches -1, and that becomes the ace at 12. Each suit is taken from
							// the first seen card of that rank.
							v = (byte) ( primaryCard1 - c );
							this.ranks[c] = v;
							if( this.ranks[c] < 0 )
							{
								this.ranks[c] = 12;
							}
							
							// store suit
							for( int j = 0; j != deckRanks.length; ++j )
							{
								if( deckRanks[j] == this.ranks[c] )
								{
									suits[c] = deckSuits[j];
									break;
								}
							}
						}

						// form description
						StringBuffer text = new StringBuffer();
						text.append( PokerCanvas.textsWhite[ 5 + i ] ).append( " (" ).append( PokerCanvas.textsWhite[ 15 + primaryRank ] ).append( ", " );
						// Lists the four ranks below the top one. A d of -1 (the low ace) uses
						// textsWhite[60], the same entry rank 12 uses elsewhere.
						for( int d = primaryCard1 - 1; d != ( primaryCard1 - 5 ); --d )
						{
							if( d < 9 )
							{
								if( d != -1 )
								{
									text.append( d + 2 );
								}
								else
								{
									text.append( PokerCanvas.textsWhite[ 60 ] );
								}
							}
							else
							{
								text.append( PokerCanvas.textsWhite[ 57 + ( d - 9 ) ] );
							}
							if( d > ( primaryCard1 - 4 ) )
							{
								text.append( "," );
							}
						}
						text.append( ")" );
						description = text.toString();

						score = scoreOffset * 32;
					}
					else
					{
						score += scoreOffset * weight;
					}
					
					scoreOffset += cardStep;
					++primaryCard1;
				}
				
				scoreOffset = scoreOffset - cardStep;
			}
			else if( i == 5 )
			{
				// flush
				
				scoreOffset += baseOffset;

				// A flush uses only slot 5: five cards of the suit held in ranks[5]. scoreOffset
				// is not advanced per suit, so all four suits share one offset.
				int cardIndex = 5;
				byte primarySuit = 0;

				counts[cardIndex] = 5;
				
				while( primarySuit < 4 )
				{
					ranks[cardIndex] = primarySuit;

					int weight = computeProbability( counts, ranks, cardsToCome, deckWeight, totalProbability, false );
					if( weight == 32 )
					{
						category = 5;
						
						byte s = 0;
						// Takes the highest cards of the flush suit from the sorted deck, up to
						// the size of the array.
						for( byte j = 0; j != deckRanks.length; ++j )
						{
							if( s == this.ranks.length )
							{
								break;
							}
							if( deckSuits[j] == primarySuit )
							{
								this.ranks[s] = deckRanks[j];
								this.suits[s] = deckSuits[j];
								s++;
							}
						}
						primaryRank = this.ranks[0];
						secondaryRank = primarySuit;
						
						// form description
						description = new StringBuffer().append( PokerCanvas.textsWhite[ 5 + i ] ).append( " " ).append( (char) ( 187 + primarySuit ) ).append( " (" ).append( PokerCanvas.textsWhite[ 15 + primaryRank ] ).append( " " ).append( PokerCanvas.textsWhite[ 35 ] ).append( ")" ).toString();
						
						score = scoreOffset * 32;
					}
					else
					{
						score += scoreOffset * weight;
					}

					++primarySuit;
				}
			}
			else if( i == 6 )
			{
				// full house
				
				scoreOffset += baseOffset;

				byte primaryCard1 = 0;
				byte primaryCard2 = 0;

				int cardIndex = 0;
				counts[cardIndex] = 3;
				cardIndex++;
				counts[cardIndex] = 2;

				while( primaryCard1 < 13 )
				{
					// Every second rank other than the trip rank is tried, because trips and pair
					// play different roles, giving 13 times 12 = 156 candidates.
					while( primaryCard2 < 13 )
					{
						if( primaryCard2 == primaryCard1 )
						{
							++primaryCard2;
							continue;
						}

						cardIndex = 0;
						ranks[cardIndex] = primaryCard1;
						
						cardIndex++;
						ranks[cardIndex] = primaryCard2;
						
						int weight = computeProbability( counts, ranks, cardsToCome, deckWeight, totalProbability, false );
						if( weight == 32 )
						{
							category = 6;
							primaryRank = primaryCard1;
							secondaryRank = primaryCard2;
							
							// copy card ranks & suits
							this.ranks[0] = primaryCard1;
							this.ranks[1] = primaryCard1;
							this.ranks[2] = primaryCard1;
							this.ranks[3] = primaryCard2;
							this.ranks[4] = primaryCard2;

							int s1 = 0;
							int s2 = 3;
							for( int c = 0; c != deckRanks.length; ++c )
							{
								if( deckRanks[c] == primaryCard1 )
								{
									suits[s1] = deckSuits[c];
									s1++;
								}
								else if( deckRanks[c] == primaryCard2 )
								{
									// s2 stops at the array size, so any extra pair cards beyond
									// five are not stored.
									if( s2 < this.ranks.length )
									{
										suits[s2] = deckSuits[c];
										s2++;
									}
								}
							}
							
							// form description
							description = new StringBuffer().append( PokerCanvas.textsWhite[ 5 + i ] ).append( " (" ).append( PokerCanvas.textsWhite[ 36 + primaryRank ] ).append( ", " ).append( PokerCanvas.textsWhite[ 36 + secondaryRank ] ).append( ")" ).toString();
							
							score = scoreOffset * 32;
						}
						else
						{
							score += scoreOffset * weight;
						}
						
						scoreOffset += cardStep;
						++primaryCard2;
					}
					primaryCard2 = 0;
					++primaryCard1;
				}
				
				scoreOffset = scoreOffset - cardStep;
			}
			else if( i == 7 )
			{
				// four of a kind
				
				scoreOffset = scoreOffset + baseOffset;

				int cardIndex = 0;
				counts[cardIndex] = 4;
				
				byte primaryCard1 = 0;
				while( primaryCard1 < 13 )
				{
					ranks[cardIndex] = primaryCard1;
					
					int weight = computeProbability( counts, ranks, cardsToCome, deckWeight, totalProbability, false );
					if( weight == 32 )
					{
						category = 7;
						primaryRank = primaryCard1;
						secondaryRank = -1;
						
						this.ranks[0] = primaryCard1;
						this.ranks[1] = primaryCard1;
						this.ranks[2] = primaryCard1;
						this.ranks[3] = primaryCard1;

						// fill remaining card
						int s1 = 0;
						// s1 fills the four quad suits, and s2 puts the single kicker at slot 4
						// when there are five slots.
						int s2 = 4;
						
						for( int c = 0; c != deckRanks.length; ++c )
						{
							if( deckRanks[c] != primaryCard1 )
							{
								if( s2 < this.ranks.length )
								{
									this.ranks[s2] = deckRanks[c];
									suits[s2] = deckSuits[c];
									s2++;
								}
							}
							else
							{
								suits[s1] = deckSuits[c];
								s1++;
							}
						}
						
						// form description
						StringBuffer text = new StringBuffer();
						text.append( PokerCanvas.textsWhite[ 5 + i ] ).append( " (" ).append( PokerCanvas.textsWhite[ 36 + primaryRank ] );
						if( this.ranks.length > 4 )
						{
							text.append( ", " );
							for( int r2 = 4; r2 != this.ranks.length; ++r2 )
							{
								if( this.ranks[r2] < 9 )
								{
									text.append( this.ranks[r2] + 2 );
								}
								else
								{
									text.append( PokerCanvas.textsWhite[ 57 + ( this.ranks[r2] - 9 ) ] );
								}
								if( r2 < this.ranks.length - 1 )
								{
									text.append( "," );
								}
							}
						}
						text.append( ")" );
						description = text.toString();
						
						score = scoreOffset * 32;
					}
					else
					{
						score += scoreOffset * weight;
					}
					
					scoreOffset += cardStep;
					++primaryCard1;
				}

				scoreOffset = scoreOffset - cardStep;
			}
			else if( i == 8 )
			{
				// straight flush
				
				scoreOffset += baseOffset;

				int cardIndex = 0;

				counts[cardIndex] = 1;
				cardIndex++;
				counts[cardIndex] = 1;
				cardIndex++;
				counts[cardIndex] = 1;
				cardIndex++;
				counts[cardIndex] = 1;
				cardIndex++;
				counts[cardIndex] = 1;

				byte primaryCard = 0;
				byte primarySuit = 0;
				
				if( primaryCard < 3 )
				{
					primaryCard = 3;	// the lowest straight is topped by a five
				}

				// Each top rank is tried with all four suits, using the same-suit matching.
				// scoreOffset rises once per top rank, not once per suit.
				while( primaryCard < 13 )
				{
					{
						primarySuit = 0;
						while( primarySuit != 4 )
						{
							ranks[5] = primarySuit;
							
							cardIndex = 0;
							for( int d = ( primaryCard - 4 ); d != ( primaryCard + 1 ); ++d )
							{
								ranks[cardIndex] = (byte) d;
								cardIndex++;
							}
							if( primaryCard == 3 )
							{
								ranks[0] = 12;
							}

							int weight = computeProbability( counts, ranks, cardsToCome, deckWeight, totalProbability, true );
							if( weight == 32 )
							{
								category = 8;
								primaryRank = primaryCard;
								secondaryRank = primarySuit;

								// A straight flush topped by rank 12 is reported as category 9.
								if( primaryRank == 12 )
								{
									category = 9;
								}
								
								byte v;
								
								for( int c = 0; c != this.ranks.length; ++c )
								{
									v = (byte) ( primaryCard - c );
									this.ranks[c] = v;
									if( this.ranks[c] < 0 )
									{
										this.ranks[c] = 12;
									}

									suits[c] = secondaryRank;
								}
								
								// The name entry comes from 5 + category, so category 9 reads
								// textsWhite[14].
								description = new StringBuffer().append( PokerCanvas.textsWhite[ 5 + category ] ).append( " " ).append( (char) ( 91 + primarySuit ) ).append( " (" ).append( PokerCanvas.textsWhite[ 15 + primaryRank ] ).append( ")" ).toString();
								
								score = scoreOffset * 32;
							}
							else
							{
								score += scoreOffset * weight;
							}

							primarySuit++;
						}
					}
					scoreOffset += cardStep;
					primaryCard++;
				}

				scoreOffset = scoreOffset - cardStep;
			}
		}
	}
	
	/**
	 * Returns how many cards the candidate still lacks and writes each slot's shortfall into
	 * weightsSpec. For a pair of kings with one king seen, the slot needs 2 - (4 - 3) = 1 more. A
	 * shortfall below zero is clamped to 0.
	 */
	private int countMatches( byte[] counts, byte[] ranks, byte[] weightsSpec, boolean sameSuit )
	{
		int total = 0;

		int l2 = 0;

		for( int i = 0; i != 6; ++i )
		{
			int weight = counts[i];
			if( weight > 0 )
			{
				// For a straight flush, each rank slot needs its exact card in suit ranks[5], and
				// seeing that card cuts the need to 0. Slot 5 is skipped, so weightsSpec[5] keeps
				// its starting 0.
				if( sameSuit )
				{
					if( i == 5 )
					{
						continue;	// only suit check needed
					}
					else
					{
						for( int j = 0; j != deckRanks.length; ++j )
						{
							if( deckRanks[j] == ranks[i] && deckSuits[j] == ranks[5] )
							{
								weight = 0;
							}
						}
					}
				}
				else if( i == 5 )
				{
					weight -= 13 - suitsLeft[ranks[i]];
				}
				else
				{
					weight -= 4 - ranksLeft[ranks[i]];
				}
					
				if( weight < 0 )
				{
					weight = 0;
				}
				total += weight;
			}

			weightsSpec[l2] = (byte) weight;
			++l2;
		}
		
		return total;
	}
	
	/**
	 * Estimates, in 32nds, the chance that the outs still to come complete the candidate. It picks
	 * which draws hit, multiplies the ways the needed cards can come, fills the rest from the
	 * other unseen cards, and divides by totalWeight, the number of ordered draws.
	 */
	private int computeProbability( byte[] counts, byte[] ranks, int outs, int deckWeight, long totalWeight, boolean sameSuit )
	{
		byte[] weightsSpec = new byte[6];
		
		int total = countMatches( counts, ranks, weightsSpec, sameSuit );
		
		// nothing missing: the hand is already made
		if( total == 0 )
		{
			return 32;
		}
		
		if( outs < total )
		{
			return 0;
		}

		// get total combination of hands in deck
		int deckCombination = choose( outs, total );

		// get combination of matching hands

		long matchingCombination = 1;

		int totalUsed = 0;

		for( int i = 0; i != 6; ++i )
		{
			if( weightsSpec[i] == 0 )
			{
				continue;
			}
			
			// count card availability
			int weight = 1;	// one card of the given suit per rank
			
			if( sameSuit )
			{
				if( i == 5 )
				{
					continue;
				}
			}
			else if( i == 5 )
			{
				// suit
				weight = suitsLeft[ ranks[i] ];
			}
			else
			{
				// rank
				weight = ranksLeft[ ranks[i] ];
			}
				
			totalUsed += weight;

			// A falling product over the available cards of this rank or suit. Needing 1 king with
			// 3 unseen gives 3. For the same-suit case, weight is 1, so one exact card counts
			// once.
			for( int multiplier = 0; multiplier != weightsSpec[i]; ++multiplier )
			{
				matchingCombination *= weight;
				--weight;
				if( weight == 0 )
				{
					break;
				}
			}
		}

		// calculate combination of other unknown cards
		if( outs > total )
		{
			// get remaining cards weight
			int weight = deckWeight - totalUsed;
			// The remaining draws come from cards not counted as matches. With deckWeight 47 and 3
			// kings used, one spare draw gives 44, so the total is 3 * 44 * 2 * 32 / 2162,
			// truncated to 3.
			for( int j = total; j != outs; ++j )
			{
				matchingCombination *= weight;
				--weight;
				if( weight == 0 )
				{
					break;
				}
			}
		}

		return (int) ( matchingCombination * deckCombination * 32 / totalWeight );
	}

	private int choose( int n, int k )
	{
		// n! / ( k! * ( n - k )! )
		return  factorial( n ) / ( factorial( n - k ) * factorial( k ) );
	}

	/**
	 * Returns 1 for 0, 1 or any negative input, since the loop never runs.
	 */
	private int factorial( int num )
	{
		int f = 1;
		for( ; num > 1; --num )
		{
			f *= num;
		}
		return f;
	}
	
	/**
	 * Returns an array sized to the number of face-up cards.
	 */
	public MenuItem[] getFaceUpCards()
	{
		int faceUpCount = 0;
		for( int i = 0; i != cardCount; ++i )
		{
			if( ((MenuItem) cards.elementAt( i )).faceUp )
			{
				faceUpCount++;
			}
		}

		MenuItem[] faceUpCards = new MenuItem[faceUpCount];
		
		// i walks all cards, while c fills only face-up slots, so the loop ends once every face-up
		// card has been copied.
		for( int i = 0, c = 0; c != faceUpCount; ++i )
		{
			if( ((MenuItem) cards.elementAt( i )).faceUp )
			{
				faceUpCards[c++] = (MenuItem) cards.elementAt( i );
			}
		}
		
		return faceUpCards;
	}

	public MenuItem getCard( int index )
	{
		return (MenuItem) cards.elementAt( index );
	}
	
	/**
	 * Replaces the card in place, so cardCount stays the same.
	 */
	public void setCard( int index, MenuItem item )
	{
		cards.removeElementAt( index );
		cards.insertElementAt( item, index );
	}

	/**
	 * cardCount is raised with every add, so loops over cardCount cover the Vector.
	 */
	public void addCard( MenuItem item )
	{
		cards.addElement( item );
		cardCount++;
	}
	
	/**
	 * Clears the category and rank fields, but ranks, suits, score and description keep their last
	 * values.
	 */
	public void reset()
	{
		category = -1;
		primaryRank = -1;
		secondaryRank = -1;
		clear();
	}
	
	public void clear()
	{
		while( cards.size() > 0 )
		{
			cards.removeElementAt( 0 );
		}
		cardCount = 0;
	}
	
	public void draw( Graphics g, int xPos, int yPos, boolean leftAligned, boolean faceUp )
	{
		// Shifts the start left by two card widths plus one spacing before laying the cards out
		// left to right.
		if( !leftAligned )
		{
			// center align
			xPos -= ( MenuItem.cardWidth << 1 ) + spacing;
		}

		for( int i = 0; i != cardCount; ++i )
		{
			( (MenuItem) cards.elementAt( i ) ).draw( g, xPos, yPos, faceUp );
			xPos += MenuItem.cardWidth + spacing;
		}
	}

	/**
	 * Returns 1 if this hand ranks higher, -1 if lower and 0 if tied. Both hands must already be
	 * evaluated. Category decides first, then primaryRank, then secondaryRank for two pair and
	 * full house, then the kickers.
	 */
	public int compareWith( Hand h )
	{
		if( h.category > this.category )
		{
			return -1;
		}
		if( h.category < this.category )
		{
			return 1;
		}
		if( this.primaryRank > h.primaryRank )
		{
			return 1;
		}
		if( this.primaryRank < h.primaryRank )
		{
			return -1;
		}

		// Straights and straight flushes are decided by their top rank alone, which was compared
		// above.
		if( this.category == 8 )
		{
			// straight flush
			return 0;
		}
		else if( this.category == 4 )
		{
			// straight
			return 0;
		}

		if( this.category == 2 || this.category == 6 )
		{
			// two pair or full house
			if( this.secondaryRank > h.secondaryRank )
			{
				return 1;
			}
			if( this.secondaryRank < h.secondaryRank )
			{
				return -1;
			}
			if( this.category == 6 )
			{
				return 0;
			}
		}

		// The start index skips the grouped cards already compared through primaryRank and
		// secondaryRank, so only the kickers are compared position by position.
		int start = 0;	// high-card-kicker-index
		
		if( this.category == 0 )
		{
			// high card
			start = 1;
		}
		else if( this.category == 1 )
		{
			// pair
			start = 2;
		}
		else if( this.category == 2 )
		{
			// two pair
			start = 4;
		}
		else if( this.category == 3 )
		{
			// three of a kind
			start = 3;
		}
		else if( this.category == 5 )
		{
			// flush
			start = 1;
		}
		else if( this.category == 7 )
		{
			// four of a kind
			start = 4;
		}
		
		for( int i = start; i != this.ranks.length; ++i )
		{
			if( this.ranks.length <= i )
			{
				return 0;
			}
			if( this.ranks[i] > h.ranks[i] )
			{
				return 1;
			}
			if( this.ranks[i] < h.ranks[i] )
			{
				return -1;
			}
		}
		return 0;
	}
	
	public void save( DataOutputStream dos )
	{
		try
		{
			// Writes the best-hand cards rebuilt from ranks and suits, not the held cards, then
			// score and the three rank fields. load reads them back in this same order.
			dos.writeByte( this.ranks.length );
			for( int i = 0; i != this.ranks.length; ++i )
			{
				MenuItem item = new MenuItem( suits[i], ranks[i] );
				item.save( dos );
			}
			
			dos.writeLong( score );
			dos.writeByte( category );
			dos.writeByte( primaryRank );
			dos.writeByte( secondaryRank );
		}
		catch( Exception e )
		{
		}
	}
	public void load( DataInputStream dis )
	{
		try
		{
			// The saved best cards become the hand's cards, and ranks and suits are rebuilt from
			// them.
			cardCount = dis.readByte();
			cards = new Vector( cardCount );
			
			this.ranks = new byte[ cardCount ];
			suits = new byte[ cardCount ];
			
			for( int i = 0; i != cardCount; ++i )
			{
				MenuItem item = new MenuItem();
				item.load( dis );
				cards.addElement( item );
				ranks[i] = item.rank;
				suits[i] = item.suit;
			}

			score = dis.readLong();
			category = dis.readByte();
			primaryRank = dis.readByte();
			secondaryRank = dis.readByte();
		}
		catch( Exception e )
		{
		}
	}

}
