/*
 * A MidiDeviceProvider offering one device: a Synthesizer made as a dynamic proxy whose receiver
 * counts note-on messages with nonzero velocity into noteOns, which MusicTest resets and polls.
 * Everything but info, receiver, open state and identity is answered with a default.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * A test-only MIDI synthesizer, offered through the JDK's service mechanism (this machine has no
 * sound card): it plays nothing and counts the note-ons it gets. Made the default synthesizer
 * with the system property javax.sound.midi.Synthesizer = "MidiRecorder#Recorder".
 */
public class MidiRecorder extends MidiDeviceProvider
{
    /**
     * Volatile: counted on the player's thread, read and reset on the test's.
     */
    static volatile int noteOns;
    private static final MidiDevice.Info INFO = new MidiDevice.Info("Recorder", "test", "counts note-ons", "1")
    {
    };
    private static final Receiver RECEIVER = new Receiver()
    {
        public void send(MidiMessage message, long timeStamp)
        {
            // By MIDI convention a note-on with velocity 0 ends a note, so it is not counted.
            if (message instanceof ShortMessage && ((ShortMessage) message).getCommand() == ShortMessage.NOTE_ON
                    && ((ShortMessage) message).getData2() > 0)
            {
                noteOns++;
            }
        }

        public void close()
        {
        }
    };
    // Every other member of Synthesizer answers false, 0, null or an empty list.
    private static final Synthesizer SYNTHESIZER = (Synthesizer) Proxy.newProxyInstance(
            MidiRecorder.class.getClassLoader(), new Class<?>[]{Synthesizer.class}, new InvocationHandler()
            {
                public Object invoke(Object proxy, Method method, Object[] args)
                {
                    String name = method.getName();
                    Class<?> type = method.getReturnType();
                    if (name.equals("getDeviceInfo")) return INFO;
                    if (name.equals("getReceiver")) return RECEIVER;
                    // Identity, so the proxy equals only itself.
                    if (name.equals("equals")) return proxy == args[0];
                    if (name.equals("hashCode")) return System.identityHashCode(proxy);
                    // Always open, so a caller can use it without opening it.
                    if (name.equals("isOpen")) return true;
                    if (name.equals("toString")) return "Recorder";
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    // Methods returning List get an empty list, any other object type null.
                    return type == java.util.List.class ? Collections.emptyList() : null;
                }
            });

    public MidiDevice.Info[] getDeviceInfo()
    {
        return new MidiDevice.Info[]{INFO};
    }

    public MidiDevice getDevice(MidiDevice.Info info)
    {
        // The same proxy, whichever info is asked for.
        return SYNTHESIZER;
    }
}
