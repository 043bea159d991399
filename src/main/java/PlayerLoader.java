/*
 * Reads a count, then that many length-prefixed MIDI byte arrays, and turns each into a realized
 * Player in the shared static players array.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class PlayerLoader 
{
  public static Player players[];
  public static int currentIndex = -1;
  
  public final void loadPlayers(DataInputStream in)  
  {
    try
    {
      int count = in.readInt();
      players = new Player[count];
      for(int index = 0; index < count; index++ )
      {
        byte []rawMidi = new byte[in.readInt()];
        in.readFully(rawMidi);
        players[index] = Manager.createPlayer( new ByteArrayInputStream(rawMidi) , "audio/midi");
        players[index].realize();
        rawMidi = null;
        System.gc();
      }
    }
    catch(Exception exception)
    {
      // A failure stops loading, and slots not yet filled stay null.
      exception.printStackTrace();
    }
  }
}
