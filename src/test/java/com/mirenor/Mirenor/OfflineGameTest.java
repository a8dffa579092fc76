package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game2.TileView2;

/** Play offline against the computer: the player plays a move the board offers, and the computer answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfflineGameTest {
	@Test
	public void aMoveIsPlayedAndTheComputerAnswers() throws Exception {
		Phone phone = new Phone();
		GameBoardActivity board = phone.offlineBoard("Computer", "Newbie", "US");
		TextView bag = board.findViewById(R.id.turninfo_txt1);
		TextView computer = board.findViewById(R.id.tvUser2Score);
		assertEquals("Tiles in bag: 73", bag.getText().toString());

		phone.tap("Possible moves");
		phone.tap(phone.match("[A-Za-z]+ \\(\\d+\\)")); // the first (top) line: lower lines may lie below the list's fold
		String play = ((TextView) board.findViewById(R.id.btnPlayMove)).getText().toString();
		phone.tap(phone.match("Play \\(\\d+\\)"));
		assertEquals(play.replaceAll("\\D", ""), ((TextView) board.findViewById(R.id.tvUser1Score)).getText().toString());
		// The computer's answer: a word for its points, a swap ("played 8 for 0"), or a pass (no last move shown).
		String answer = "Tiles in bag: \\d+(  Computer played (\\S+ for [1-9]\\d*|\\d+ for 0))?";
		for (int i = 0; i < 100 && !bag.getText().toString().matches(answer); i++) phone.settle(0.1);
		String shown = bag.getText().toString();
		assertTrue(shown, shown.matches(answer));
		assertEquals(shown.contains(" for ") ? shown.replaceAll(".* for ", "") : "0", computer.getText().toString());
	}

	/** A rack tile dragged with a finger lands in the cell under it, less the code's lift; dropped on the rack it goes back. */
	@Test
	public void aTileDraggedWithAFingerLandsInTheCellAimedAt() throws Exception {
		Phone phone = new Phone();
		GameBoardActivity board = phone.offlineBoard("Computer", "Newbie", "US");
		TileView2 tile = (TileView2) board.rackLayout.getChildAt(0);
		phone.place(tile, board.boardLayout, 3, 9);
		assertEquals("D10", (char) ('A' + tile.column) + "" + (tile.row + 1));
		phone.place(tile, board.rackLayout, 7, 7); // the middle of the rack
		assertEquals(15, tile.row);
	}
}
