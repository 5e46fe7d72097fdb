/*
 * Base for drawable objects with a position, layer and anchor values and a visibility flag;
 * sprites start hidden, and render draws only while visible.
 */
package app.animation;

import javax.microedition.lcdui.Graphics;

public abstract class BaseSprite
{
	protected int x, y;
	public int layer;
	public int anchor;

	private boolean visible;

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}


	protected abstract void paint(Graphics g, int x, int y);

	/**
	 * paint receives the caller's offset ox, oy, not the sprite's own x and y.
	 */
	public void render(Graphics g, int ox, int oy)
	{
		if (visible)
			paint(g, ox, oy);
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public void setY(int y)
	{
		this.y = y;
	}
}
