package app.ranking;

import java.util.Random;

/**
 * Negative draws are flipped to positive, and the minimum int to 0; nextBelow needs a positive
 * max, and nextInRange needs max greater than min.
 */
public class RandomUtils
{
	public static Random random = new Random();

	public static int nextNonNegative()
	{
		int value = random.nextInt();
		if (value < 0)
			value = -value & Integer.MAX_VALUE;
		return value;
	}

	public static int nextBelow(int max)
	{
		int value = random.nextInt();
		if (value < 0)
			value = -value & Integer.MAX_VALUE;
		return value % max;
	}

	public static int nextInRange(int min, int max)
	{
		int value = random.nextInt();
		if (value < 0)
			value = -value & Integer.MAX_VALUE;
		return min + (value % (max - min));
	}
}
