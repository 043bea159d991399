import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A data stream over a resource of the MIDlet jar.
 */
public class ResourceStream extends DataInputStream
{
    private ResourceStream(InputStream in)
    {
        super(in);
    }

    /**
     * A missing resource throws IOException.
     */
    public static ResourceStream open(String path) throws IOException
    {
        InputStream in = ResourceStream.class.getResourceAsStream(path);
        if (in == null)
        {
            throw new IOException(path);
        }
        return new ResourceStream(in);
    }

    /**
     * Layout: an int length, then that many bytes of PNG.
     */
    public Image readImage() throws IOException
    {
        byte[] data = new byte[readInt()];
        readFully(data);
        return Image.createImage(data, 0, data.length);
    }
}
