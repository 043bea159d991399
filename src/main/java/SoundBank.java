/*
 * Checks once, at class load, whether the media API's Manager class is present. Sound data is then
 * loaded two ways: MIDI players through PlayerLoader and tone sounds as Nokia Sound objects.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;

public final class SoundBank
{ 
  public static final boolean supported;
  private static PlayerLoader loader;
  static
  {
    boolean supportedLocal = false;
    try
    {
      Class.forName("javax.microedition.media.Manager");
      loader = new PlayerLoader();
      supportedLocal = true;
    }
    catch(Exception exception) 
    {
    }
    // PokerCanvas.debugFlag forces supported to false even when the media API exists.
    if(PokerCanvas.debugFlag)
      supportedLocal = false;
    supported = supportedLocal;
  }
  public static Sound sounds[];
  public static int currentIndex = -1;
  public static void initPlayers(DataInputStream in) 
  {
    loader.loadPlayers(in);    
  }
  
  public static void loadSounds(DataInputStream in)
  {
    try
    {
      int count = in.readInt();
      sounds = new Sound[count];
      for(int index= 0; index < count ; index++)
      {
        // Each entry is an int length followed by that many bytes. A failure leaves later slots
        // null.
        byte [] rawSound = new byte [ in.readInt() ];
        in.readFully(rawSound);
        sounds[index] = new Sound(rawSound, Sound.FORMAT_TONE);
        rawSound = null;
        System.gc();
      }
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
  }
}
