package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Play offline against the computer: the player plays a move the board offers, and the computer answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfflineGameTest {
	@Test
	public void aMoveIsPlayedAndTheComputerAnswers() throws Exception {
		Phone phone = new Phone();
		phone.start(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
		for (String choice : new String[] {"Play offline", "Computer", "Newbie", "US"}) phone.tap(choice);
		GameBoardActivity board = (GameBoardActivity) phone.top();
		TextView bag = board.findViewById(R.id.turninfo_txt1);
		TextView computer = board.findViewById(R.id.tvUser2Score);
		assertEquals("Tiles in bag: 73", bag.getText().toString());

		phone.tap("Possible moves");
		phone.tap(phone.match("[A-Z]+ \\(\\d+\\)"));
		String play = ((TextView) board.findViewById(R.id.btnPlayMove)).getText().toString();
		phone.tap(phone.match("Play \\(\\d+\\)"));
		assertEquals(play.replaceAll("\\D", ""), ((TextView) board.findViewById(R.id.tvUser1Score)).getText().toString());
		for (int i = 0; i < 100 && computer.getText().toString().equals("0"); i++) phone.settle(0.1);
		assertTrue(Integer.parseInt(computer.getText().toString()) > 0);
		assertTrue(bag.getText().toString().startsWith("Tiles in bag: "));
	}
}
