/*
 * Keeps the Context handed to its constructor in a private field.
 */
package app.dialog;

import android.content.Context;

public class ContextHolder 
{
	private Context context;

	public ContextHolder(Context context) 
	{
		this.context = context;
	}
}
