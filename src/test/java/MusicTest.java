import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.media.Player;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Music: the tunes reach the phone's MIDI player when music is on, and none does when it is off.
 */
public class MusicTest
{
    @BeforeClass
    public static void recordTheTunes()
    {
        // No sound card here: MicroEmulator's MIDI player opens the default synthesizer, so it is
        // the test's recorder.
        System.setProperty("javax.sound.midi.Synthesizer", "MidiRecorder#Recorder");
    }

    @AfterClass
    public static void stopRecording()
    {
        System.clearProperty("javax.sound.midi.Synthesizer");
    }

    @Test
    public void theTunesPlayOnlyWithMusicOn() throws Exception
    {
        MidiRecorder.noteOns = 0;
        PokerCanvas game = Phone.start(true);
        Phone.waitFor("the intro tune", () -> MidiRecorder.noteOns > 0, 5000);
        // the game hidden and shown again while the intro plays: it plays again
        Phone.hideAndShow();
        Phone.pause(300);
        MidiRecorder.noteOns = 0;
        Phone.waitFor("the intro after the show", () -> MidiRecorder.noteOns > 0, 3000);
        Phone.language(0);
        // music off while the intro plays, then on: the intro plays again
        Phone.choose(1);
        Phone.screen(1);
        Phone.choose(0);
        MidiRecorder.noteOns = 0;
        Phone.choose(0);
        Phone.waitFor("the intro again", () -> MidiRecorder.noteOns > 0, 3000);
        // the next tune closes the intro's player
        Player intro = game.music.player;
        game.music.play(0);
        assertEquals(Player.CLOSED, intro.getState());
        Phone.key(Phone.UP);
        Phone.screen(0);
        tutorialDeal();
        Phone.waitFor("the deal tune", () -> MidiRecorder.noteOns > 0, 3000);
        Phone.screen(13);
        Phone.key(Phone.UP);
        Phone.screen(2);
        Phone.key(Phone.UP);
        Phone.screen(0);
        Phone.choose(1);
        Phone.screen(1);
        Phone.choose(0);
        assertFalse(game.musicOn);
        Phone.key(Phone.UP);
        Phone.screen(0);
        tutorialDeal();
        Phone.pause(1000);
        assertEquals("notes with music off", 0, MidiRecorder.noteOns);
    }

    /**
     * From the main menu, the tutorial's table up to its blinds, after the cards are dealt (each
     * card with its tune); counting the notes from there.
     */
    private static void tutorialDeal()
    {
        Phone.choose(2);
        Phone.screen(2);
        Phone.choose(1);
        Phone.screen(13);
        Phone.pause(300);
        MidiRecorder.noteOns = 0;
        Phone.key(Phone.FIRE);
        Phone.waitFor("the deal", () -> CardTable.state == 9, 5000);
    }
}
