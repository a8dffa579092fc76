/*
 * Long-click listener for one row that shows a view, remind or cancel menu only on the opponent's
 * turn once the last update is two days old, storing the dialog state on the owning builder.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.mirenor.Mirenor.R;

import app.game2.GameData;

import java.util.Vector;

class LongPressHandler implements View.OnLongClickListener
{
	final GamesListRowBuilder owner;
	final GameData game;
	final RelativeLayout layout;

	LongPressHandler(GamesListRowBuilder _owner, GameData _game, RelativeLayout _layout)
	{
		this.owner = _owner;
		this.game = _game;
		this.layout = _layout;
	}

	@Override
	public boolean onLongClick(View v)
	{
		// the menu is offered only after two days (in milliseconds) without a move
		long gameTime = (game.lastUpdateTime + 172800000L);
		long currentTime = System.currentTimeMillis();
		if(gameTime <= currentTime && !game.isMyTurn){
			// Setting this stops the ACTION_UP that ends the long press from also opening the
			// game; DismissHandler clears it.
			owner.actionPending = true;
			owner.dialogBuilder = new AlertDialog.Builder(owner.activity);
			owner.options = new Vector<String>();
			owner.options.addElement(owner.activity.getString(R.string.view_game));
			owner.options.addElement(owner.activity.getString(R.string.send_reminder));
			// This order must match the indexes ItemClickHandler switches on.
			owner.options.addElement(owner.activity.getString(R.string.CANCEL));

			CharSequence[] items = owner.options.toArray(new CharSequence[owner.options.size()]);
			owner.dialogBuilder.setItems(items, new ItemClickHandler(this));

			owner.dialog = owner.dialogBuilder.create();
			owner.dialog.setOnDismissListener(new DismissHandler(this));
			owner.dialog.show();
		}
		// Returns true in every case, consuming the long click even when no menu is shown.
		return true;
	}
}
