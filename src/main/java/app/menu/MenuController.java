package app.menu;

import android.app.Activity;

/**
 * Controller tied to a menu screen's lifetime: the screen starts it when it is built and stops it
 * when it goes away. Its work is not visible in the tree, so start and stop do nothing.
 */
public class MenuController
{
	private final Activity activity;

	public MenuController(Activity activity)
	{
		this.activity = activity;
	}

	public void start()
	{
	}

	public void stop()
	{
	}
}
