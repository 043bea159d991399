import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer {

  ByteArrayInputStream stream = null;

  final byte[][] tracks;

  final String[] resourcePaths;

  Player player = null;

  int currentTrack = -1;

  MidiPlayer() {
    this.resourcePaths = null;
    this.tracks = null;
  }

  /**
   * trackSizes needs an entry per path, and each size fixes the buffer length for that track.
   */
  MidiPlayer(String[] resourcePaths, int[] trackSizes) throws Exception {
    this.resourcePaths = resourcePaths;
    tracks = new byte[this.resourcePaths.length][];

    for (byte i = 0; i < tracks.length; ++i)
      tracks[i] = readResource(this.resourcePaths[i], trackSizes[i]);
  }

  /**
   * Out-of-range indexes are ignored. The last player is closed before the new one is created,
   * and any exception is swallowed, so play never throws.
   */
  public final void play(int trackIndex) {
    if (trackIndex < 0 || trackIndex >= tracks.length)
      return;

    try {
      if (player != null) {
        try {
          player.close();
        } catch (Exception ignore) {
        }
      }

      currentTrack = trackIndex;
      stream = new ByteArrayInputStream(tracks[trackIndex]);
      player = Manager.createPlayer(stream, "audio/midi");

      // track 6 loops forever
      if (trackIndex == 6) {
        // A loop count of -1 repeats indefinitely.
        player.setLoopCount(-1);
        player.start();
      } else
        player.start();

      stream = null;
    } catch (Exception ignore) {
    }
  }

  /**
   * Releases the player, playing or ended; one already closed keeps its reference.
   */
  public final void stop() {
    if (null != player) {
      if (Player.CLOSED != player.getState()) {
        player.deallocate();
        player.close();
        player = null;
      }
    }
  }

  /**
   * The result is always exactly size bytes long, whatever the resource length; reads go on until
   * the buffer is full or the resource ends.
   */
  public final byte[] readResource(String filename, int size) throws Exception {
    byte[] data = new byte[size];
    InputStream is = this.getClass().getResourceAsStream(filename);
    try {
      int n = 0;
      int read;
      while (n < size && (read = is.read(data, n, size - n)) != -1)
        n += read;
    } finally {
      is.close();
    }
    return data;
  }
}
