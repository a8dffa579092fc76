/*
 * Builds and shows the new-game choice dialog for one row of the activity's choiceItems.
 * showChoiceDialog passes it to runOnUiThread, so run executes on the UI thread. canShowDialog
 * keeps a second dialog from opening until ChoiceDismissListener sets it back to true.
 */
package com.mirenor.Mirenor;

import android.app.AlertDialog;
import android.app.Dialog;

import java.util.Vector;

class ChoiceDialogThread extends Thread {
	final NewGameOptionsActivity activity; // Pointer to the enclosing class 'NewGameOptionsActivity'
	final int choiceIndex; // indicates for which action the choice dialog is created.

	ChoiceDialogThread(NewGameOptionsActivity parent, int choice) {
		activity = parent;
		choiceIndex = choice; 
	}
	
	public void run() {
		if (!activity.canShowDialog)
			return;
		activity.canShowDialog = false;
		activity.dialogItems = new Vector<String>();
		AlertDialog.Builder builder = null;
		builder = new AlertDialog.Builder(activity);
	    // The items are copied as strings into the activity's shared dialogItems vector, which
	    // stays filled until dismissal.
	    for (int i = 0; i < activity.choiceItems[choiceIndex].length; i++) {
		    activity.dialogItems.addElement(activity.choiceItems[choiceIndex][i].toString());
		}
	    builder.setItems(activity.dialogItems.toArray(new CharSequence[activity.dialogItems.size()]), new ChoiceClickListener(this));
	    Dialog dialog = builder.create();
	    dialog.setOnDismissListener(new ChoiceDismissListener(this));
	    dialog.show();
	}
}
