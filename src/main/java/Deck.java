/*
 * Holds a deck of MenuItem cards in a Vector, with a separate cardCount kept beside it.
 * fillStandardDeck builds the cards in suit-major order, shuffle rebuilds the order by random
 * removal, and drawCard takes cards from the front.
 */
import java.util.Random;
import java.util.Vector;

public class Deck
{
	public Vector cards;
	public int cardCount;

	public static Random random = new Random();
	
	public Deck( boolean standard )
	{
		if( standard )
		{
			fillStandardDeck();
		}
		else
		{
			initEmpty( 52 );
		}
	}
	
	public void initEmpty( int newCardCount )
	{
		cards = new Vector( cardCount );
		cardCount = 0;
	}
	
	public void fillStandardDeck()
	{
		cards = new Vector( 52 );
		cardCount = 52;
		
		int suit = 0;
		int rank = 0;

		// Rank runs from 0 to 12 within each suit, then suit steps on, so card 13 is suit 1, rank
		// 0.
		for( int i = 0; i != cardCount; ++i )
		{
			MenuItem item = new MenuItem( suit, rank );
			cards.addElement( item );
			
			if( ++rank > 12 )
			{
				rank = 0;
				++suit;
			}
		}
	}

	public MenuItem drawCard()
	{
		MenuItem top = (MenuItem) cards.elementAt( 0 );
		cards.removeElementAt( 0 );

		cardCount--;
		
		return top;
	}
	
	public void shuffle()
	{
		Vector shuffled = new Vector( cardCount );
		
		for( int i = 0; i != cardCount; ++i )
		{
			// The remainder of nextInt can be negative, so abs keeps the index between 0 and
			// size-1 of the cards not yet moved.
			int index = Math.abs( random.nextInt() % cards.size() );
			Object card = cards.elementAt( index );
			cards.removeElementAt( index );

			shuffled.addElement( card );
		}
		cards = shuffled;
	}

}
