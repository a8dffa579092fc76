/*
 * Runs the robot's turn in a solitaire game. It builds a 15x15 board from two multiplier maps,
 * plus a rack. computerMove asks the board for candidate moves, thins them by ROBO_LEVEL, plays
 * the first one the board accepts, and writes a play, swap or pass into the app's GameInfo.
 * Candidates live in the static Board.allMoves, shared across instances. hasSwaped carries state
 * between calls, so repeated failures pass first and can swap on the next failure.
 */
package com.mirenor.models;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.part.ScoreComparator;
import com.mirenor.robot.Board;
import com.mirenor.robot.Move;
import com.mirenor.robot.Rack;
import com.mirenor.robot.Rule;

import java.util.Collections;
import java.util.Vector;

public class SolitaireManager {

	// PRIVATE MEMBERS
	private Rule __rule = null;
	private GameBoardActivity __BaseActivity = null;
	public Board gameBoard = null;
	public static byte tempBoard[][] = new byte[17][17];
	public int ROBO_LEVEL = 1;
	public Rack rack  = null;
	boolean hasSwaped = false;
	
	//PUBLIC METHODS 
	public SolitaireManager(GameBoardActivity mGameBoardActivity, Rule rule, String roboRack, String boardStr) {
		__rule = rule;
	
		__BaseActivity = mGameBoardActivity;
		
		// Each string is one board row and each character one square. '.' is an ordinary square;
		// the meaning of '+' and '*' is left to Board.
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
							  "*.............*", 
							  "...............", 
							  "...............",
							  "...+.......+...", 
							  "....+.....+....", 
							  ".+...........+.", 
							  "..+.........+..", 
							  "*......*......*" };

		gameBoard = new Board(letterMult,wordMult,__BaseActivity);

		// An empty roboRack builds a fresh rack. Otherwise the rack is restored from the saved
		// rack and board strings.
		if(roboRack.equalsIgnoreCase(""))
			rack = new Rack(__rule);
		else
			rack  = new Rack(__rule,roboRack,boardStr,false);
        
		
		letterMult = wordMult = null;
	}

	public void computerMove() {
		
		GameInfo ginfo = __BaseActivity.app.getGameInfo();
		boolean success = false;
		Move m = null;
		
		gameBoard.findMove(rack);

		// Board.allMoves is the static list filled by findMove. A move is tried only when there is
		// at least one candidate.
		if(Board.allMoves.size() > 0) {
			
			// Thinning and sorting happen before the loop, so moves are tried in ScoreComparator
			// order over the kept candidates.
			selectMoveByLevel();
			
			for (int count = 0; count < Board.allMoves.size(); count++) {
				m = Board.allMoves.get(count);

				if (gameBoard.getMoves(m)) {
					success = true;
					break;
				}
			}
			
			if (success) {
				gameBoard.place(m);
				rack.refresh(m);
				// A '?' in the rack string is stored as '*' in GameInfo.
				String __roboRack = rack.toString().replace('?', '*');
				ginfo.__roboRack = __roboRack;
				ginfo.__lastMoveWord = gameBoard.getLastWord();
				ginfo.__lastMoveType = "r";
				
				if(__BaseActivity.isFirstMove) {
					__BaseActivity.isFirstMove = false;
				}
				
				// An empty rack after a play marks the game finished.
				if(__roboRack.length() == 0) {
					ginfo.__gameStatus = "F";
					ginfo.__gOK = false;
				}
			}
		}
		
		if(!success){
			gameBoard.setLastRobotMoveTiles();
			// A first failure passes and sets hasSwaped. On a later failure, a rack holding more
			// than eight tiles is swapped in full and the flag is cleared. The swap records the
			// number of swapped tiles as the last move word.
			if(hasSwaped && rack.getTileCount() > 8){
				ginfo.__lastMoveType = "s";
				ginfo.__lastMoveWord = Integer.toString(rack.toString().length());
				ginfo.__roboRack = (rack.swapTiles(rack.toString().toUpperCase())).replace('?', '*');
				hasSwaped = false;
			}
			else{
				ginfo.__lastMoveType = "p";
				ginfo.__lastMoveWord = null;
				hasSwaped = true;
			}
			
		}
		// GameInfo is written back on every path, whether the turn played, swapped or passed.
		__BaseActivity.app.setGameInfo(ginfo);
	}

	/**
	 * Keeps a share of candidates by index. Level 1 keeps even indexes; level 2 keeps those with i
	 * % 3 of 0 or 1; other levels keep all. E.g. 6 moves give 0,2,4 at level 1 and 0,1,3,4 at
	 * level 2.
	 */
	private void selectMoveByLevel() {
		int size = Board.allMoves.size();
		int level = ROBO_LEVEL;
		int i;

		Vector<Move> removeElementsIndex = new Vector<Move>();

		if (level == 1) {
			for (i = 0; i < size; i++)
				if (!(i % 2 == 1)) // [maintain 50%]
					removeElementsIndex.addElement(Board.allMoves
							.elementAt(i));
		} else if (level == 2) {
			for (i = 0; i < size; i++)
				if (!(i % 3 == 2)) // [maintain 66%]
					removeElementsIndex.addElement(Board.allMoves
							.elementAt(i));
		}

		// Despite its name, the collected list holds the moves kept, and it replaces
		// Board.allMoves. With no candidates the list is left as it is.
		if (removeElementsIndex.size() > 0)
			Board.allMoves = removeElementsIndex;

		Collections.sort(Board.allMoves, new ScoreComparator());
	}
	
}
