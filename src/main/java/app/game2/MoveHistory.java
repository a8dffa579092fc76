/*
 * Turns one game board's JSON move list into ResultHolder entries in scores, one per move, each
 * holding the move's score, its placed tiles and a word read off the current board. Each entry in
 * a move's set is split into column, row and letter. A move of several tiles joins its letters
 * with the locked board tiles between them and beyond them along their shared row or column. A
 * single tile takes the longer of its vertical and horizontal runs. Board cells are looked up as
 * tileViews[column][row], with indexes 0 to 14.
 */
package app.game2;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.Mirenor.MainActivity;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoveHistory
{
	private GameBoardActivity activity = null;
	private JSONArray moveData = null;
	/**
	 * Filled by parseMoves and read directly by PossibleMovesPopup when it lists the moves.
	 */
	public Vector<ResultHolder> scores = new Vector<ResultHolder>();
    
	public MoveHistory(GameBoardActivity activity, JSONArray moveData)
	{
		this.activity = activity;
		this.moveData = moveData;
	}
	
	public void parseMoves()
	{
		try
		{
			if(moveData != null)
			{
				BoardRenderCache tiles = activity.game.getHandler();

				// direction and word carry over from one move to the next
				boolean dir = true;		// true when the tiles share the same r
				String word = null;

				for(int i = 0; i < moveData.length(); i++)
				{
					JSONObject move = moveData.optJSONObject(i);								

					// A missing score gives an empty string here. The parseInt at the end of the
					// move then throws, so parsing stops at that move and the exception is logged.
					String score = move.optString("score");

					JSONArray set = move.optJSONArray("set");					

					int r = 0;
					int c = 0;

					String word2 = "";
					String word3 = "";

					Vector<Attachment> tileData = new Vector<Attachment>();

					if(set.length() > 1)
					{
						int init_r = 0;
						int init_c = 0;																

						int coord_r = 0;
						int coord_c = 0;

						word = "";
						word2 = "";

						for(int j = 0; j < set.length(); j++)
						{
							// Each set entry reads "column,row,letter". Only the first character
							// of the third part becomes the tile's letter, while the whole part is
							// added to the word.
							String[] coords = set.optString(j).split(",");
							r = Integer.parseInt(coords[1]);
							c = Integer.parseInt(coords[0]);

							if(j == 0)
							{
								init_r = r;
								init_c = c;
								coord_r = init_r;
								coord_c = init_c;
							}												

							if(j >= 1)
							{
								// Placed tiles are expected in falling column order. The walk
								// steps left from the previous tile until it reaches this one,
								// adding locked tiles on the way, and stops at -1 if this tile
								// lies further right. Example: "7,3,A" then "5,3,B" with a locked
								// X at column 6 builds "AXB".
								if(init_r == r)
								{
									dir = true;

									coord_c -= 1;

									while(coord_c != c && coord_c != -1)
									{									
										TileView2 tile = tiles.tileViews[coord_c][init_r];

										if(tile != null)
										{
											// A blank tile adds the letter it was assigned instead
											// of its own.
											if(tile.locked)
												word += tile.blank == true ? tile.assignedLetter : tile.letter;
										}

										coord_c -= 1;
									}
								}
								else if(init_c == c)
								{
									dir = false;

									coord_r -= 1;

									while(coord_r != r && coord_r != -1)
									{
										TileView2 tile = tiles.tileViews[init_c][coord_r];

										if(tile != null)
										{
											if(tile.locked)
												word += tile.blank == true ? tile.assignedLetter : tile.letter;
										}

										coord_r -= 1;
									}
								}
							}

							word += coords[2];

							tileData.add(new Attachment(coords[2].charAt(0), r, c));						
						}

						// A false dir means a vertical move. word2 gathers locked tiles at rows
						// above the first tile's index and is reversed, and word3 gathers those at
						// rows below the last tile's index, so the whole word stays in falling row
						// order.
						if(dir == false)
						{
							coord_r = init_r + 1;
							coord_c = init_c;

							while(true)
							{
								if(coord_r <= 14)
								{
									TileView2 tile = tiles.tileViews[init_c][coord_r];

									if(tile != null)
									{
										if(tile.locked)
										{
											word2 += tile.blank == true ? tile.assignedLetter : tile.letter;

											coord_r++;
										}
										else
											break;
									}
									else
										break;
								}
								else
									break;									
							}

							// continues from before the last placed tile
							coord_r = r - 1;
							coord_c = init_c;

							while(true)
							{
								if(coord_r >= 0)
								{
									TileView2 tile = tiles.tileViews[init_c][coord_r];

									if(tile != null)
									{
										if(tile.locked)
										{
											word3 += tile.blank == true ? tile.assignedLetter : tile.letter;

											coord_r--;
										}
										else
											break;
									}
									else
										break;
								}
								else
									break;									
							}

							// Example: "AXB" over rows 7 to 5, with locked P at row 8, Q at row 9
							// and R at row 4, gives word2 "PQ", reversed to "QP", and word3 "R",
							// so the word is "QPAXBR".
							word = new StringBuffer(word2).reverse().toString() + word + word3;
						}
						else
						{
							coord_r = init_r;
							coord_c = init_c + 1;

							while(true)
							{
								if(coord_c <= 14)
								{
									TileView2 tile = tiles.tileViews[coord_c][init_r];

									if(tile != null)
									{
										if(tile.locked)
										{
											word2 += tile.blank == true ? tile.assignedLetter : tile.letter;

											coord_c++;
										}
										else
											break;
									}
									else
										break;
								}
								else
									break;									
							}

							// continues from before the last placed tile
							coord_r = init_r;
							coord_c = c - 1;

							while(true)
							{
								if(coord_c >= 0)
								{
									TileView2 tile = tiles.tileViews[coord_c][init_r];

									if(tile != null)
									{
										if(tile.locked)
										{
											word3 += tile.blank == true ? tile.assignedLetter : tile.letter;

											coord_c--;
										}
										else
											break;
									}
									else
										break;
								}
								else
									break;									
							}

							word = new StringBuffer(word2).reverse().toString() + word + word3;
						}
					}															
					else if(set.length() == 1)
					{
						String[] coords = set.optString(0).split(",");
						r = Integer.parseInt(coords[1]);
						c = Integer.parseInt(coords[0]);

						word = coords[2];

						tileData.add(new Attachment(coords[2].charAt(0), r, c));

						int coord_r = r;
						int coord_c = c;

						word2 = "";

						coord_r += 1;

						while(true)
						{
							if(coord_r <= 14)
							{
								TileView2 tile = tiles.tileViews[c][coord_r];

								if(tile != null)
								{
									if(tile.locked)
									{
										word2 = word2 + (tile.blank == true ? tile.assignedLetter : tile.letter);

										coord_r++;
									}
									else
										break;
								}
								else
									break;
							}
							else
								break;									
						}

						coord_r = r;
						coord_c = c;

						coord_r -= 1;

						while(true)
						{
							if(coord_r >= 0)
							{
								TileView2 tile = tiles.tileViews[c][coord_r];

								if(tile != null)
								{
									if(tile.locked)
									{
										word3 = word3 + (tile.blank == true ? tile.assignedLetter : tile.letter);

										coord_r--;
									}
									else
										break;
								}
								else
									break;
							}
							else
								break;									
						}

						String vertical = new StringBuffer(word2).reverse().toString() + word + word3;

						// the second direction collects its own letters
						word2 = "";
						word3 = "";
						coord_r = r;
						coord_c = c;

						coord_c += 1;

						while(true)
						{
							if(coord_c <= 14)
							{
								TileView2 tile = tiles.tileViews[coord_c][r];

								if(tile != null)
								{
									if(tile.locked)
									{
										word2 = word2 + (tile.blank == true ? tile.assignedLetter : tile.letter);

										coord_c++;
									}
									else
										break;
								}
								else
									break;
							}
							else
								break;									
						}

						coord_r = r;
						coord_c = c;

						coord_c -= 1;

						while(true)
						{
							if(coord_c >= 0)
							{
								TileView2 tile = tiles.tileViews[coord_c][r];

								if(tile != null)
								{
									if(tile.locked)
									{
										word3 = word3 + (tile.blank == true ? tile.assignedLetter : tile.letter);

										coord_c--;
									}
									else
										break;
								}
								else
									break;
							}
							else
								break;									
						}

						String horizontal = new StringBuffer(word2).reverse().toString() + word + word3;								

						// On equal lengths the horizontal run wins. A tile with no locked
						// neighbours gives two one-letter runs, and so just its own letter.
						if(vertical.length() > horizontal.length())
							word = vertical;
						else
							word = horizontal;
					}

					// Words are built in falling index order, so reversing puts them in reading
					// order: "QPAXBR" becomes "RBXAPQ".
					String reversed = new StringBuffer(word).reverse().toString();
					scores.add(new ResultHolder(Integer.parseInt(score), tileData, reversed));
				}

				// Clearing the input makes later calls return without adding entries, so the popup
				// can call this each time it fills its list.
				moveData = null;
			}
		}
		catch(Exception e)
		{
			MainActivity.logException(e);
		}
	}
}
