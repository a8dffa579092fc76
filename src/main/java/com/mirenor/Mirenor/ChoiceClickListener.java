/*
 * Handles a tap in the new-game choice dialog. Item 0 starts a random-game search and item 1 opens
 * the join/host screen. Each passes true when the dialog's choiceIndex is 1 and false when it is
 * 0. Any other item or index does nothing.
 */
package com.mirenor.Mirenor;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {
	final ChoiceDialogThread dialogThread; // Pointer to the enclosing class 'ChoiceDialogThread'

	ChoiceClickListener(ChoiceDialogThread parent) {
		dialogThread = parent;
	}

	public void onClick(DialogInterface dialog, int selection) {
		switch (selection) {
		case 0: // Find random game
			if (dialogThread.choiceIndex == 0)
				dialogThread.activity.findRandomGame(false);
			else if (dialogThread.choiceIndex == 1)
				dialogThread.activity.findRandomGame(true);
			break;
		case 1: // Join host game
			if (dialogThread.choiceIndex == 0)
				dialogThread.activity.openJoinHostScreen(false, false);
			else if (dialogThread.choiceIndex == 1)
				dialogThread.activity.openJoinHostScreen(true, false);
			break;
		default:
			break;
		}
	}
}
