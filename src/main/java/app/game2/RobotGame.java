package app.game2;

import com.mirenor.Mirenor.GameBoardActivity;

import java.util.Collections;
import java.util.Vector;

import app.game.Board;
import app.game.GameStore;
import app.game.Play;
import app.game.Position;
import app.game.Rack;

/**
 * Drives the computer's side of a local game on a 15x15 board. No view is touched, so it runs
 * without the board's UI (a bare GameBoardActivity will do).
 */
public class RobotGame {

	private GameBoardActivity activity = null;
	public Board board = null;
	/**
	 * Static, so this one 17x17 array is shared by every instance; Board checks moves in it.
	 */
	public static byte[][] scratchGrid = new byte[17][17];
	public int level = 1;
	public Rack rack = null;
	// True once the robot has passed for want of a move: its next failure swaps. A board that
	// makes a new RobotGame each turn carries it over.
	public boolean hasSwapped = false;
	private String dictionary = null;
	// What the last computerMove did: the robot's rack to save ('*' for a blank), the word (or
	// the number of tiles swapped) and the move type ("r" played, "p" passed, "s" swapped).
	public String robotRack = null;
	public String lastMoveWord = null;
	public String lastMoveType = null;
	// Set when the robot has played its last tile, which ends the game.
	public boolean gameOver = false;

	/**
	 * config gives the level (difficulty 1 to 5) and the dictionary name. An empty robotRack draws
	 * a fresh rack from store; otherwise the saved rack (lower case, '*' for a blank) is taken out
	 * of the bag. boardStr is not used for the bag here (Rack's forward flag is false).
	 */
	public RobotGame(GameBoardActivity activity, GameStore store, PlayerConfig config, String robotRack, String boardStr) {
		this.activity = activity;
		level = config.getDifficulty();
		dictionary = config.getDescription();

		String letterMult[] = { "...+.......+...",
								"......+.+......",
								".....*...*.....",
								"+.............+",
								"...............",
								"..*...+.+...*..",
								".+...+...+...+.",
								"...............",
								".+...+...+...+.",
								"..*...+.+...*..",
								"...............",
								"+.............+",
								".....*...*.....",
								"......+.+......",
								"...+.......+..." };

		String wordMult[] = { "*......*......*",
							  "..+.........+..",
							  ".+...........+.",
							  "....+.....+....",
							  "...+.......+...",
							  "...............",
							  "...............",
							  "*......+......*",
							  "...............",
							  "...............",
							  "...+.......+...",
							  "....+.....+....",
							  ".+...........+.",
							  "..+.........+..",
							  "*......*......*" };

		board = new Board(letterMult, wordMult, activity);

		if (robotRack.equalsIgnoreCase(""))
			rack = new Rack(store);
		else
			rack = new Rack(store, robotRack, boardStr, false);
	}

	public String getDictionary() {
		return dictionary;
	}

	/**
	 * Puts tiles already played (the other player's move, or a saved board) on the robot's board:
	 * "letter|row|col," entries, rows and columns 0 to 14, an upper-case letter or a lower-case
	 * one for a blank.
	 */
	public void placeLetters(String pos) {
		board.loadLetters(pos);
		String[] tls = pos.split(",");
		int x = 0;
		for (; x < tls.length; x++) {
			String[] tile_parts = tls[x].split("\\|");
			if (tile_parts.length > 2) {
				board.updateCrossChecks(new Position(Integer.parseInt(tile_parts[1]) + 1,
						Integer.parseInt(tile_parts[2]) + 1));
			}
		}
	}

	/**
	 * The computer's turn. The board calls it after placeLetters has put every earlier move on
	 * this board, with activity.boardReady true while the board is still empty (first move).
	 * Returns the play made (its tiles hold 1-based board squares, id is its score; the board
	 * already holds it and board.getEncodedMove() gives "L|row|col,...}"), or null when the robot
	 * passed or swapped. lastMoveType, lastMoveWord, robotRack and gameOver tell what happened.
	 */
	public Play computerMove() {
		boolean success = false;
		Play m = null;

		board.generateMoves(rack);

		// Board.plays is the static list filled by generateMoves.
		if (Board.plays.size() > 0) {

			selectMoveByLevel();

			for (int count = 0; count < Board.plays.size(); count++) {
				m = Board.plays.get(count);

				if (board.isValidPlay(m)) {
					success = true;
					break;
				}
			}

			if (success) {
				lastMoveWord = board.getMainWord();
				board.applyPlay(m);
				rack.removePlay(m);
				// '?' is stored as '*' in the saved rack.
				robotRack = rack.toString().replace('?', '*');
				lastMoveType = "r";

				if (activity.boardReady) {
					activity.boardReady = false;
				}

				// Emptying the rack ends the game.
				if (robotRack.length() == 0) {
					gameOver = true;
				}
			}
		}

		if (!success) {
			m = null;
			board.clearEncodedMove();
			// With no playable move the robot passes first. The next failure swaps, provided the
			// bag holds more than 8 tiles, and the word field then carries the number of tiles
			// swapped.
			if (hasSwapped && rack.remaining() > 8) {
				lastMoveType = "s";
				lastMoveWord = Integer.toString(rack.toString().length());
				robotRack = (rack.exchange(rack.toString().toUpperCase())).replace('?', '*');
				hasSwapped = false;
			} else {
				lastMoveType = "p";
				lastMoveWord = null;
				hasSwapped = true;
			}
		}
		return m;
	}

	/**
	 * Thins the candidate list by level, then sorts it best first. Level 1 keeps even indexes and
	 * level 2 drops every third, e.g. with 6 moves level 1 keeps 0,2,4 and level 2 keeps 0,1,3,4.
	 * Other levels keep all of them.
	 */
	private void selectMoveByLevel() {
		int size = Board.plays.size();
		int i;

		Vector<Play> kept = new Vector<Play>();

		if (level == 1) {
			for (i = 0; i < size; i++)
				if (!(i % 2 == 1)) // [maintain 50%]
					kept.addElement(Board.plays.elementAt(i));
		} else if (level == 2) {
			for (i = 0; i < size; i++)
				if (!(i % 3 == 2)) // [maintain 66%]
					kept.addElement(Board.plays.elementAt(i));
		}

		// An empty filtered list leaves Board.plays as it was.
		if (kept.size() > 0)
			Board.plays = kept;

		Collections.sort(Board.plays, new DescendingIdComparator());
	}
}
