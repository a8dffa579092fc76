/*
 * When the choice dialog is dismissed, lets the activity open a new one and empties and drops the
 * item list that was built for it.
 */
package com.mirenor.Mirenor;

import android.content.DialogInterface;

class ChoiceDismissListener implements DialogInterface.OnDismissListener {
	final ChoiceDialogThread dialogThread;	// Pointer to the enclosing class 'ChoiceDialogThread'

	ChoiceDismissListener(ChoiceDialogThread parent) {
		dialogThread = parent;	
	}
	
	public void onDismiss(DialogInterface dialog) {
		dialogThread.activity.canShowDialog = true;
		dialogThread.activity.dialogItems.removeAllElements();
		dialogThread.activity.dialogItems = null;
	}
}
