package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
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

import app.common.GameConstants.PreferenceKey;
import app.game.Dictionary;
import app.game2.TileView2;

/** The offline modes (solitaire, pass and play) and the offline board's controls, through the real screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfflineModesTest {
	private final Phone phone = new Phone();

	/**
	 * Play offline resumes the game the phone holds, in the save string GameData2 writes: tiles "letter,row,col,move|",
	 * the player's rack, the computer's ("" in solitaire), "mode,0,level,dictionary," and the moves made.
	 */
	private GameBoardActivity resume(String tiles, String rack, String rack2, String mode, int moves) throws InterruptedException {
		RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceKey.USER_SETTINGS_FILE_NAME.name(), Activity.MODE_PRIVATE).edit()
				.putString(PreferenceKey.LEXPRO_QUICK_PLAY_GAME_DATA.name(), tiles + "~You," + (rack2.isEmpty() ? null : "Computer") + "~0,0~8,8~"
						+ mode.split(",")[3] + "~A~1~0~y~" + rack + "~null~null~0~y~1~null~" + rack2 + "~" + mode + "~null~" + moves).commit();
		return phone.offlineBoard("Yes, resume game");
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
		GameBoardActivity board = phone.offlineBoard("Solitaire", "US");
		assertEquals("You", board.<TextView>findViewById(R.id.tvUser1).getText().toString());
		assertEquals(View.GONE, board.findViewById(R.id.tvUser2).getVisibility());
		assertEquals(8, rack(board).length());
		assertEquals("Tiles in bag: 81", board.<TextView>findViewById(R.id.turninfo_txt1).getText().toString());
	}

	@Test
	public void passAndPlayHandsTheTurnAndRackToPlayer2() throws Exception {
		GameBoardActivity board = phone.offlineBoard("Pass and play", "US");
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
		GameBoardActivity board = phone.offlineBoard("Computer", "Newbie", "US");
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
	public void resignShowsTheGameOverScores() throws Exception {
		GameBoardActivity board = phone.offlineBoard("Computer", "Newbie", "US");
		phone.tap("board_menuButton");
		phone.tap("Resign");
		phone.tap("Yes");
		assertEquals("GAME OVER", board.<TextView>findViewById(R.id.tvGameOver).getText().toString());
		phone.match("Computer won with a score of " + board.<TextView>findViewById(R.id.tvUser2Score).getText() + " to "
				+ board.<TextView>findViewById(R.id.tvUser1Score).getText());
	}

	@Test
	public void backAndPlayOfflineResumesTheSavedGame() throws Exception {
		GameBoardActivity board = phone.offlineBoard("Computer", "Newbie", "US");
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
		GameBoardActivity board = phone.offlineBoard("Solitaire", "US");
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

	@Test
	public void aSwapAnIllegalPlacementAndAWrongWordAreRefusedWithTheirMessage() throws Exception {
		// The English bag's first 73 tiles fill the board's top rows and the next 8 are the rack (TTUUUVVW): 8 are left.
		String bag = "AAAAAAAABBCCDDDEEEEEEEEEEEFFGGHHIIIIIIIIJKLLLMMNNNNNOOOOOOOPPQRRRRRSSSTTTTTUUUVVWWXYYYZ**";
		StringBuilder tiles = new StringBuilder();
		for (int i = 0; i < 73; i++) tiles.append(bag.charAt(i)).append(',').append(i / 15).append(',').append(i % 15).append(",1|");
		GameBoardActivity board = resume(tiles.toString(), bag.substring(73, 81), "", "SOLITAIRE,0,1,twl,", 1);
		phone.tap("swapTilesBtn");
		AlertDialog swap = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		phone.tap(swap.getListView().getChildAt(0));
		phone.tap(swap.getButton(AlertDialog.BUTTON_POSITIVE));
		phone.find("Swap is not possible");
		phone.tap("OK");
		phone.place(board.rackLayout.getChildAt(0), board.boardLayout, 10, 10); // touching no tile
		phone.tap("btnPlayMove");
		phone.match("The tiles must form one line .*");
		phone.tap("OK");
		phone.tap("Recall");
		phone.place(board.rackLayout.getChildAt(0), board.boardLayout, 0, 5); // under column 1's A, E, H, M, P
		phone.tap("btnPlayMove");
		phone.match("AEHMP[TUVW] is not a valid word");
	}

	@Test
	public void solitaireEndsAfterThreeScorelessTurnsCountedFromTheSavedGame() throws Exception {
		// Move 1 played QI, moves 2 and 3 were passes: the third pass ends the game.
		GameBoardActivity board = resume("Q,7,7,1|I,7,8,1|", "AEILNORU", "", "SOLITAIRE,0,1,twl,", 3);
		phone.tap("passTurnButton");
		phone.tap("Yes");
		assertEquals("GAME OVER", board.<TextView>findViewById(R.id.tvGameOver).getText().toString());
	}

	@Test
	public void theComputerWithNoMovePassesThenSwaps() throws Exception {
		GameBoardActivity board = resume("", "AEILNORU", "BBCCJQVZ", "LEX_ROBOT,0,1,twl,", 0); // no word in the computer's rack
		for (int turn = 0; turn < 2; turn++) {
			phone.tap("passTurnButton");
			phone.tap("Yes");
			for (int i = 0; i < 100 && rack(board).isEmpty(); i++) phone.settle(0.1); // the computer's answer
			phone.match(turn == 0 ? "Tiles in bag: 73" : "Tiles in bag: 73  Computer played 8 for 0");
		}
	}

	@Test
	public void aFrenchGameScoresWithTheFrenchLetterPoints() throws Exception {
		GameBoardActivity board = resume("", "KWYZEAIS", "", "SOLITAIRE,0,1,fr,", 0);
		phone.tap("Possible moves");
		// SKIEZ on the centre's double word: (S1 K12 I1 E1 Z12) x 2 = 54 (with the English K6, 42).
		TextView move = phone.match("SKIEZ \\(54\\)");
		phone.tap(move);
		phone.tap("Play (54)");
		assertEquals("54", board.<TextView>findViewById(R.id.tvUser1Score).getText().toString());
	}

	@Test
	public void possibleMovesListsRealWordsAroundTheBoardsTiles() throws Exception {
		// AT across, TO down: e.g. C before AT lists CAT, an H under the A and before the O lists AH or HO.
		resume("A,7,7,1|T,7,8,1|O,8,8,1|", "BCEHMORS", "", "SOLITAIRE,0,1,twl,", 1);
		phone.tap("Possible moves");
		Matcher moves = Pattern.compile("\\[([A-Z]+) \\(\\d+\\)\\]").matcher(Phone.texts(phone.match("CAT \\(\\d+\\)").getRootView()));
		while (moves.find()) assertTrue(moves.group(1), Dictionary.isWord(moves.group(1).toLowerCase()));
	}

	@Test
	public void theComputerDrawsOnlyTheBagsLastTileAndShowsItAtTheGameOver() throws Exception {
		// The computer's rack is eight E's, the bag holds the Z, a V lies open and the rest fill the board's top rows.
		String rest = "AAAAAAAABBCCDDDEEEEEEEEEEEFFGGHHIIIIIIIIJKLLLMMNNNNNOOOOOOOPPQRRRRRSSSTTTTTUUUVVWWXYYYZ**".replaceFirst("E{8}", "").replaceFirst("V", "").replace("Z", "");
		StringBuilder tiles = new StringBuilder("V,7,7,1|");
		for (int i = 0; i < 71; i++) tiles.append(rest.charAt(i)).append(',').append(i / 15).append(',').append(i % 15).append(",1|");
		GameBoardActivity board = resume(tiles.toString(), rest.substring(71), "EEEEEEEE", "LEX_ROBOT,0,1,twl,", 1);
		phone.tap("passTurnButton");
		phone.tap("Yes");
		for (int i = 0; i < 100 && rack(board).isEmpty(); i++) phone.settle(0.1); // the computer plays EVE or VEE and draws the Z
		phone.tap("board_menuButton");
		phone.tap("Resign");
		phone.tap("Yes");
		phone.tap("Scoring");
		phone.find("Less Tiles (E-E-E-E-E-E-Z)");
	}
}
