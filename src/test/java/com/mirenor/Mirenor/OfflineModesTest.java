package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.game2.TileView2;

/** The offline modes (solitaire, pass and play) and the offline board's controls, through the real screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfflineModesTest {
	private final Phone phone = new Phone();

	/** From the main menu, taps through the offline dialogs to the board. */
	private GameBoardActivity board(String... choices) throws InterruptedException {
		phone.start(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
		phone.tap("Play offline");
		for (String choice : choices) phone.tap(choice);
		return (GameBoardActivity) phone.top();
	}

	/** The letters of the rack on screen (it is shown on the player's turn only). */
	private static String rack(GameBoardActivity board) {
		ViewGroup rack = board.findViewById(R.id.gbrcklyot);
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < rack.getChildCount(); i++) letters.append(((TileView2) rack.getChildAt(i)).letter);
		return letters.toString();
	}

	@Test
	public void solitaireIsPlayedAlone() throws Exception {
		GameBoardActivity board = board("Solitaire", "US");
		assertEquals("You", board.<TextView>findViewById(R.id.tvUser1).getText().toString());
		assertEquals(View.GONE, board.findViewById(R.id.tvUser2).getVisibility());
		assertEquals(8, rack(board).length());
		assertEquals("Tiles in bag: 81", board.<TextView>findViewById(R.id.turninfo_txt1).getText().toString());
	}

	@Test
	public void passAndPlayHandsTheTurnAndRackToPlayer2() throws Exception {
		GameBoardActivity board = board("Pass and play", "US");
		assertEquals("Player 2", board.<TextView>findViewById(R.id.tvUser2).getText().toString());
		assertEquals("Tiles in bag: 73  Turn: You", board.<TextView>findViewById(R.id.turninfo_txt1).getText().toString());
		for (int player = 1; player <= 2; player++) {
			phone.tap("Possible moves");
			TextView move = phone.match("[A-Za-z]+ \\(\\d+\\)");
			String play = move.getText().toString().replaceAll("\\D", "");
			phone.tap(move);
			phone.tap("Play (" + play + ")");
			assertEquals(play, board.<TextView>findViewById(player == 1 ? R.id.tvUser1Score : R.id.tvUser2Score).getText().toString());
			phone.match(".*Turn: " + (player == 1 ? "Player 2" : "You"));
			assertEquals(8, rack(board).length());
		}
	}

	@Test
	public void swapGivesTilesBackToTheBagAndTheComputerAnswers() throws Exception {
		GameBoardActivity board = board("Computer", "Newbie", "US");
		phone.tap("swapTilesBtn");
		AlertDialog swap = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		phone.tap(swap.getListView().getChildAt(0));
		phone.tap(swap.getButton(AlertDialog.BUTTON_POSITIVE));
		for (int i = 0; i < 100 && rack(board).isEmpty(); i++) phone.settle(0.1); // the computer's answer
		assertEquals(8, rack(board).length());
		phone.match("Tiles in bag: \\d+(  Computer played .*)?"); // a move or a swap, or a pass (no last move)
		int onBoard = ((ViewGroup) board.findViewById(R.id.gbbrdlyot1)).getChildCount() - 1;
		phone.match("Tiles in bag: " + (89 - 16 - onBoard) + "(  .*)?");
	}

	@Test
	public void passIsAnsweredByTheComputer() throws Exception {
		GameBoardActivity board = board("Computer", "Newbie", "US");
		phone.tap("passTurnButton");
		phone.tap("Yes");
		for (int i = 0; i < 100 && rack(board).isEmpty(); i++) phone.settle(0.1); // the computer's answer
		assertEquals(8, rack(board).length());
		phone.match("Tiles in bag: \\d+(  Computer played .*)?"); // a move or a swap, or a pass (no last move)
	}

	@Test
	public void resignShowsTheGameOverScores() throws Exception {
		GameBoardActivity board = board("Computer", "Newbie", "US");
		phone.tap("board_menuButton");
		phone.tap("Resign");
		phone.tap("Yes");
		assertEquals("GAME OVER", board.<TextView>findViewById(R.id.tvGameOver).getText().toString());
		phone.match("Computer won with a score of " + board.<TextView>findViewById(R.id.tvUser2Score).getText() + " to "
				+ board.<TextView>findViewById(R.id.tvUser1Score).getText());
	}

	@Test
	public void backAndPlayOfflineResumesTheSavedGame() throws Exception {
		GameBoardActivity board = board("Computer", "Newbie", "US");
		phone.tap("passTurnButton");
		phone.tap("Yes");
		for (int i = 0; i < 100 && rack(board).isEmpty(); i++) phone.settle(0.1);
		String before = Phone.texts(board.findViewById(R.id.gbscrlyot)) + " rack " + rack(board);
		phone.back();
		phone.settle(1);
		phone.tap("Play offline");
		phone.tap("Yes, resume game");
		phone.settle(2);
		board = (GameBoardActivity) phone.top();
		assertEquals(before, Phone.texts(board.findViewById(R.id.gbscrlyot)) + " rack " + rack(board));
	}

	@Test
	public void tileBagTwoLetterWordsAndDictionaryOpen() throws Exception {
		GameBoardActivity board = board("Solitaire", "US");
		phone.tap("btnTileBag");
		// Each letter's cell: the letter, its points, then the tiles of it left (the blank: *, then the count).
		String bag = Phone.texts(phone.find("Tiles in bag: 81").getRootView());
		Matcher counts = Pattern.compile("\\[([A-Z]\\] \\[\\d+|\\*)\\] \\[(\\d+)\\]").matcher(bag);
		int left = 0;
		while (counts.find()) left += Integer.parseInt(counts.group(2));
		assertEquals(81, left);
		phone.tap("OK");
		phone.tap("btnDictionary");
		assertEquals("Letters in your rack: " + rack(board), ((TextView) phone.find("tvEmailDescription2")).getText().toString());
		phone.back();
		phone.settle(1);
		phone.tap("btnTwoLetter");
		assertEquals("Two-letter words in (US)", ((TextView) phone.find("ivMirenor")).getText().toString());
		assertTrue(((TextView) phone.find("tvBodyMainTxt")).getText().toString().contains("QI"));
	}
}
