/*
 * When the long-press menu closes, empties and drops the builder's shared option list and clears
 * its pending-action flag.
 */
package app.dialog;

import android.content.DialogInterface;

class DismissHandler implements DialogInterface.OnDismissListener
{
	final LongPressHandler longPress;

	DismissHandler(LongPressHandler _longPress)
	{
		this.longPress = _longPress;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (longPress.owner.options != null)
		{
			longPress.owner.options.removeAllElements();
			longPress.owner.actionPending = false;
			longPress.owner.options = null;
		}
	}
}
