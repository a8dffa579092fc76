package app.playlive.board;

import com.mirenor.playlive.GameBoardLiveActivity;

/**
 * Computes scores for pending tiles and places score labels at word ends.
 */
public class ScoreCalculator {
	
	private GameBoardLiveActivity game = null;
	
	public ScoreCalculator(GameBoardLiveActivity game) {
		this.game = game;
	}

	/**
	 * Scores the word ending at (row, col) by walking left until an empty square. Only tiles that
	 * are not locked get square bonuses and count as played. For example, new tiles worth 1, 2 and
	 * 3, with the 2 on an 'L' square and one tile on an 'R' square, give (1+4+3)*3 = 24.
	 */
	private int scoreRow(int row, int col) {
		int score = 0;
		int wordX = 1; // product of the double and triple word multipliers
		int tilesPlayed = 0; // 7 tiles played add 40 points, 8 tiles add 50
		char c;

		while (col >= 0) {
			Tile t = game.appStorage.getBoardGraphics().cells[row][col].getTile();

			if (t == null)
				break;

			int tv = game.appStorage.getRules().getLetterValue(t.letter);

			if (!t.locked) { // the tile was recently added
				tilesPlayed++;
				// The layout code is row-major, 15 characters per row; for example, (2, 4) is
				// index 34.
				c = game.boardLayoutCode.charAt(row * 15 + col);
				
				switch (c) {
				case 'L': // double letter
					tv *= 2;
					break;
				case 'B': // triple letter
					tv *= 3;
					break;
				case 'C':
				case 'P': // double word
					wordX *= 2;
					break;
				case 'R': // triple word
					wordX *= 3;
					break;
					
				default:
					break;
				}
			}
			
			score += tv;
			
			col--;
		}
		
		// wordX starts at 1 and is only multiplied by 2 or 3, so this check always passes.
		if (wordX > 0) {
			score *= wordX;
		}
		
		// The bonus is added after the word multiplier, so it is never doubled or tripled.
		if (tilesPlayed == 7)
			score += 40;
		else
		if (tilesPlayed == 8)
			score += 50;
		
		return score;
	}

	/**
	 * Same as scoreRow, but walks up the column from (row, col).
	 */
	private int scoreColumn(int row, int col) {
		int score = 0;
		int wordX = 1; // product of the double and triple word multipliers
		int tilesPlayed = 0; // 7 tiles played add 40 points, 8 tiles add 50
		char c;

		// scan up from the current position (if any tile present)
		while (row >= 0) {
			Tile t = game.appStorage.getBoardGraphics().cells[row][col].getTile();

			if (t == null)
				break;

			int tv = game.appStorage.getRules().getLetterValue(t.letter);

			if (!t.locked) { // the tile was recently added
				tilesPlayed++;
				c = game.boardLayoutCode.charAt(row * 15 + col);
				
				switch (c) {
				case 'L': // double letter
					tv *= 2;
					break;
				case 'B': // triple letter
					tv *= 3;
					break;
				case 'C':
				case 'P': // double word
					wordX *= 2;
					break;
				case 'R': // triple word
					wordX *= 3;
					break;
					
				default:
					break;
				}
			}
			
			score += tv;
			
			row--;
		}
		
		if (wordX > 0) {
			score *= wordX;
		}

		if (tilesPlayed == 7)
			score += 40;
		else
		if (tilesPlayed == 8)
			score += 50;
		
		return score;
	}

	private void applyScore(boolean isPersisted, int row, int col, int score) {
		// Zero scores get no label.
		if (score == 0) return;
		
		game.addScoreView(isPersisted, row, col, score);
	}
		
	/**
	 * Finds the score of the specified move.
	 * @param row
	 * @param col
	 * @param defDir 0 for both directions, 1 for the column, 2 for the row
	 */
	public int scoreMove(int row, int col, int defDir) {

		// Off-board cells or an unplayable move score 0.
		if (row >= 15 || row <= -1 || col >= 15 || col <= -1 || !game.isPlayableMove()) {
			return 0;
		}
		
		
		if (defDir == 0) {
			// Each neighbour lookup is guarded by its row 0 or column 0 check so that it never
			// uses index -1.
			if((col == 0 || game.appStorage.getBoardGraphics().cells[row][col - 1].getTile() == null)
			&& (row == 0 || game.appStorage.getBoardGraphics().cells[row - 1][col].getTile() == null)) {
				return 0;				
			}				
			if (col > 0 && row > 0 && game.appStorage.getBoardGraphics().cells[row][col - 1].getTile() != null
					&& game.appStorage.getBoardGraphics().cells[row - 1][col].getTile() != null) {
				return scoreColumn(row, col) + scoreRow(row, col);
			}
			
			if(col > 0 && game.appStorage.getBoardGraphics().cells[row][col - 1].getTile() != null) {
				return scoreRow(row, col);
			}
			
			if(row > 0 && game.appStorage.getBoardGraphics().cells[row - 1][col].getTile() != null) {
				return scoreColumn(row, col);
			}

		} else {
			if (defDir == 1) {
				return scoreColumn(row, col);
			} else {
				if (defDir == 2) {
					return scoreRow(row, col);
				}
			}
		}

		return 0;
	}

	public void scoreAllPlaced() {
		game.clearScoreViews();

		BoardGraphics deviceGraphics = game.appStorage.getBoardGraphics();

		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 15; j++) {
				if (deviceGraphics.placedTiles[i][j] != null) {
					scoreNewTile(i, j);
				}
			}
		}

	}

	/**
	 * Shows the scores of the words formed through the newly placed tile at the given cell.
	 * @param row
	 * @param col
	 */
	public void scoreNewTile(int row, int col) {
		// ysi and ysi1 end as the last row and column of the occupied run starting at this tile,
		// or -1 when the tile has no neighbour below or to its right. For example, a tile at row 5
		// with tiles at rows 6 and 7 and row 8 empty gives ysi 7.
		BoardGraphics deviceGraphics = game.appStorage.getBoardGraphics();
		int xsi=-1,ysi=-1;

		// First scan down the column for a word
		for (int j = row; j < 15; j++) {
			if (deviceGraphics.placedTiles[j][col] != null) { // pending tile
				xsi++;

				if (row == (15 - 1)) {
					if (xsi == 0) {
						xsi = ysi = -1;
					}

					break;
				}
			} else {
				if (deviceGraphics.cells[j][col].getTile() == null) { // board tile
					if (xsi <= 0) {
						ysi = -1;
					}
					break;
				}
				else
				xsi++;
			}

			ysi = j;
		}

		// Scan along the row
		int xsi1=-1,ysi1=-1;
		for (int j = col; j < 15; j++) {
			if (deviceGraphics.placedTiles[row][j] != null) { // pending tile
				xsi1++;

				if (col == (15 - 1)) {
					if (xsi1 == 0) {
						xsi1 = ysi1 = -1;
					}

					break;
				}
			} else {
				if (deviceGraphics.cells[row][j].getTile() == null) { // board tile
					if (xsi1 <= 0) {
						ysi1 = -1;
					}
					break;
				}
				else
				xsi1++;
			}

			ysi1 = j;
		}

		// Put the scores in the corresponding cells.
		if (ysi1 != -1 && ysi != -1) {
			applyScore(false,
					row, ysi1,
					scoreMove(row, ysi1, 2));

			applyScore(false,
					ysi, col,
					scoreMove(ysi, col, 1));

		} else {
			if (ysi1 == -1 && ysi == -1) {
				// No run below or to the right, so defDir 0 scores from this tile by looking left
				// and up.
				applyScore(false,
						row, col,
						scoreMove(row, col, 0));
			} else {
				if (ysi1 != -1) {
					applyScore(false,
							row, ysi1,
							scoreMove(row, ysi1, 2));

					// The row word is scored from its right end. A tile above also makes a column
					// word ending here.
					if (row != 0) {
						// up board cell
						if (deviceGraphics.cells[row - 1][col].getTile() != null) {
							applyScore(false,
									row, col,
									scoreMove(row, col, 1));
						}
					}
				} else if (ysi != -1) {
					applyScore(false,
							ysi, col, scoreMove(ysi, col, 1));

					if (col != 0) {
						// left board cell
						if (deviceGraphics.cells[row][col - 1].getTile() != null) {
							applyScore(false,
									row, col,
									scoreMove(row, col, 2));
						}
					}
				}
			}
		}
	}

}
