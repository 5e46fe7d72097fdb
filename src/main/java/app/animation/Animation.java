/*
 * Plays a sequence of images, each for its own duration, and tracks time within one cycle. read
 * parses frames with ImageFrames.read, then one int duration per frame from the same stream,
 * summed into the cycle length. The state is elapsed, remaining (time left in the current frame)
 * and the frameIndex inside the ImageFrames object. seek, advance, reset and seekFrame keep these
 * in step, and draw reads them.
 */
package app.animation;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation
{
	private int totalTime;
	private ImageFrames frames = null;
	private int[] durations;
	private int remaining;
	private int elapsed;
	public boolean looping = true;

	private Animation()
	{
	}

	public static Animation load(String fileName)
	{
		return read(ImageFrames.openResource(fileName));
	}

	public static Animation read(DataInputStream in)
	{
		try
		{
			int count;
			int duration = 0;
			ImageFrames frames;
			int totalTime = 0;
			int[] durations;
			frames = ImageFrames.read(in);
			count = frames.frames.length;
			durations = new int[count];
			for (int i = 0; i < count; i++)
			{
				duration = in.readInt();
				durations[i] = duration;
				totalTime += duration;
			}
			Animation ret = new Animation();
			ret.frames = frames;
			ret.totalTime = totalTime;
			ret.durations = durations;
			// With zero frames, durations[0] throws, so the catch returns null.
			ret.remaining = durations[0];
			in.close();
			return ret;
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		return null;
	}

	public int getElapsed()
	{
		return elapsed;
	}

	public int getTotalDuration()
	{
		return totalTime;
	}

	public int seek(int p)
	{
		int i;
		int result = elapsed;
		// Times at or past the cycle length wrap, e.g. 150 in a 150 cycle becomes 0.
		if (p >= totalTime)
			p = p % totalTime;
		elapsed = 0;
		remaining = durations[0];
		frames.frameIndex = 0;
		i = 0;
		// Example with durations {100, 50}: seek(120) uses up frame 0 (p 20, elapsed 100), stops
		// on frame 1 and leaves remaining 30, elapsed 120.
		while (remaining <= p)
		{
			p -= remaining;
			elapsed += remaining;
			remaining = durations[++i];
			frames.frameIndex++;
		}
		remaining -= p;
		elapsed += p;
		return result;
	}

	// Returns the previous elapsed time, or -1 when the animation wrapped or stopped at its end.
	public int advance(int p)
	{
		int result = elapsed;
		if (p < 0)
		{
			// Duration minus remaining is the time already spent in this frame, so a backward step
			// that fits in it only moves the counters.
			if (durations[frames.frameIndex] - remaining >= -p)
			{
				elapsed += p;
				remaining -= p;
				return result;
			}
			// A larger backward step becomes the equivalent forward step: in a 150 cycle, -200
			// gives -50 + 150 = 100.
			p = p % totalTime + totalTime;
		}
		if (p > totalTime)
		{
			p = p % totalTime;
		}
		// A step equal to remaining ends the frame, so it takes the frame-stepping branch.
		if (remaining > p)
		{
			remaining -= p;
			elapsed += p;
		}
		else
		{
			elapsed = (elapsed + p) % totalTime;
			do
			{
				p -= remaining;
				if (++frames.frameIndex >= frames.frames.length)
				{
					frames.frameIndex = 0;
					if (!looping)
					{
						// With looping off, playback parks one unit before the end of the last
						// frame, the state isFinished checks.
						frames.frameIndex = frames.frames.length - 1;
						elapsed = totalTime - 1;
						remaining = 1;
						return -1;
					}
					frames.frameIndex = 0;
					result = -1;
				}
				remaining = durations[frames.frameIndex];
			}
			while (remaining <= p);
			remaining -= p;
		}
		return result;
	}

	public void draw(Graphics g, int x, int y)
	{
		frames.draw(g, x, y);
	}

	public void reset()
	{
		elapsed = 0;
		remaining = durations[0];
		frames.frameIndex = 0;
	}

	public int getFrameWidth()
	{
		return frames.getFrameWidth();
	}

	public int getFrameHeight()
	{
		return frames.getFrameHeight();
	}

	public boolean isFinished()
	{
		return elapsed == totalTime - 1;

	}

	public Image getFrame(int index)
	{
		if (index < frames.frames.length)
		{
			return frames.frames[index];
		}
		else
		{
			return null;
		}
	}

	public int getFrameCount()
	{
		return frames.frames.length;
	}

	public int getFrameIndex()
	{
		return frames.frameIndex;
	}

	public void seekFrame(int index)
	{
		elapsed = 0;
		// Elapsed becomes the sum of earlier durations, e.g. {100, 50, 70} and index 2 give 150
		// with remaining 70; index must be below getFrameCount.
		for (int i = 0; i < index; i++)
		{
			elapsed += durations[i];
		}
		frames.frameIndex = index;
		remaining = durations[index];
	}
}
