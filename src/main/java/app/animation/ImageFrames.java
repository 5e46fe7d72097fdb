/*
 * Holds a set of images with per-frame draw offsets and a current frame index that Animation also
 * changes. read parses a binary stream: a format marker int, a frame count, all offset pairs, then
 * each frame as a length-prefixed encoded image passed to Image.createImage. load wraps read for a
 * resource and returns null on failure. fromImage builds one frame from an image resource. draw
 * uses the current index and its offset.
 */
package app.animation;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageFrames
{
	public Image frames[] = null;
	public int offsetX[] = null;
	public int offsetY[] = null;
	/**
	 * Public and changed directly by Animation; every accessor indexes frames with it, so it must
	 * stay below frames.length.
	 */
	public int frameIndex = 0; 

	private ImageFrames()
	{
	}

	public static DataInputStream openResource(String fileName)
	{
		return new DataInputStream(fileName.getClass().getResourceAsStream(fileName));
	}

	public static ImageFrames read(DataInputStream in) throws Exception, IOException
	{
		int version = in.readInt();
		// Any other leading int is rejected before anything else is read.
		if (version != 0x1000001)
		{
			throw (new Exception("invalid version " + String.valueOf(version)));
		}	
		int i = 0;
		int count = in.readInt();
		int l = 0;
		Image frames[] = new Image[count];
		int offsetX[] = new int[count];
		int offsetY[] = new int[count];
		// All offset pairs come before any image data.
		for (i = 0; i < count; i++)
		{
			offsetX[i] = in.readInt();
			offsetY[i] = in.readInt();
		}
		for (i = 0; i < count; i++)
		{
			// Each image is stored as a byte length followed by that many encoded bytes.
			l = in.readInt();
			byte[] b = new byte[l];
			in.readFully(b, 0, l);
			Image image = Image.createImage(b, 0, l);
			frames[i] = image;
		}
		ImageFrames fi = new ImageFrames();
		fi.frames = frames;
		fi.offsetX = offsetX;
		fi.offsetY = offsetY;
		return fi;
	}

	public static ImageFrames load(String fileName)
	{
		DataInputStream in = openResource(fileName);
		try
		{
			return read(in);
		}
		catch (IOException e)
		{
			System.out.println(e);
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
				// A missing resource leaves no stream to close.
			}
		}
		return null;
	}

	public static ImageFrames fromImage(String fileName, int x, int y)
	{
		try
		{
			Image image = Image.createImage(fileName);
			ImageFrames ret = new ImageFrames();
			ret.frames = new Image[1];
			ret.frames[0] = image;
			ret.offsetX = new int[1];
			ret.offsetY = new int[1];
			ret.offsetX[0] = x;
			ret.offsetY[0] = y;
			return ret;
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		return null;
	}

	public int getFrameHeight()
	{
		return frames[frameIndex].getHeight();
	}

	public int getFrameWidth()
	{
		return frames[frameIndex].getWidth();
	}

	/**
	 * Clamps numbers past the end to the last frame and returns the previous index; a negative
	 * value is stored as given.
	 */
	public int setFrame(int frame)
	{
		int oldFrame = frameIndex;
		if (frame >= frames.length)
			frame = frames.length - 1;
		frameIndex = frame;
		return oldFrame;
	}

	public Image getCurrentImage()
	{
		return frames[frameIndex];
	}

	public void draw(Graphics g, int x, int y)
	{
		// The offset is subtracted so that (x, y) lands on the frame's offset point, e.g. offset
		// (8, 16) at (100, 100) puts the top-left at (92, 84).
		g.drawImage(frames[frameIndex], x - offsetX[frameIndex], y - offsetY[frameIndex], Graphics.TOP | Graphics.LEFT);
	}
}
