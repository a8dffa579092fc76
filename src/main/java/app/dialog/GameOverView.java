/*
 * Builds the end-of-game panel from the current game record (the one from
 * appStorage.getDownloader()) and lets the user show or hide a per-player score breakdown.
 * createGameOverView must run first: it inflates the portrait or landscape layout, binds the
 * public view fields, writes the result message, names and avatars, and queues sizing on the UI
 * thread. onClick then works on those bound views. The Scoring button toggles the two cached
 * breakdown rows in and out of scoreLayout, and the other three buttons are passed to the
 * ActionListener by resource id. Methods catch and log their own exceptions, so a failure leaves
 * the panel partly filled rather than throwing.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.GameConstants;
import app.game2.GameData;
import app.game2.GameData2;
import app.game2.ScoringBoard;
import app.game2.SessionManager;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

public class GameOverView implements View.OnClickListener
{
	/**
	 * Source of app storage, preferences, resources and the pixel-scaling helpers used throughout,
	 * so it must be non-null before any method runs.
	 */
	private MainActivity activity;
	
	/**
	 * Compared ignoring case with "SOLITAIRE" and "PASS_N_PLAY"; any other value takes the
	 * two-player path that uses myRack and opponentRack.
	 */
	private String gameMode;
	/**
	 * finished selects the data source: true reads myRack, opponentRack and the winner slot, false
	 * reads player1Rack, player2Rack and the current GameData. isLandscape picks the layout file
	 * and every size constant.
	 */
	private boolean finished, isPractice, isLandscape;
	
	/**
	 * Public view references stay null until createGameOverView binds them, so any caller reading
	 * them must wait for that call.
	 */
	public RelativeLayout topContainer = null;
	public RelativeLayout imageHolder1 = null, imageHolder2 = null;
	public RelativeLayout player1Layout = null, player2Layout = null;
	public LinearLayout scoreLayout = null;
	public LinearLayout buttonContainer = null;
	public TextView gameOverText = null;
	public TextView winMessage = null;
	public TextView player1Name = null, player2Name = null;
	private Button  scoringButton = null, analyzeButton = null, rematchButton = null, closeButton = null;
	public ImageView player1Image = null, player2Image = null;
	/**
	 * Root of the inflated layout and the value createGameOverView returns; it can still be null
	 * there if inflation threw.
	 */
	View gameOverView = null;
	
	/**
	 * Optional receiver for Close, Analyze and Rematch; while it is null those clicks only play
	 * the sound.
	 */
	private ActionListener listener = null;
	
    /**
     * The two cached breakdown rows, player 1 then player 2; both are null until a fill succeeds
     * and again after a failed one.
     */
    View scoreView1 = null, scoreView2 = null;
	
	/**
	 * Only stores the flags; no view exists until createGameOverView is called.
	 */
	public GameOverView(MainActivity activity, String gameMode, boolean finished, boolean isPractice, boolean isLandscape)
	{
		this.activity = activity;
		this.finished = finished;
		this.gameMode  = gameMode;
		this.isPractice = isPractice;
		this.isLandscape = isLandscape;
	}
	
	/**
	 * Fills scoreLayout with two rows, player 1 first. The rows are inflated and filled only on
	 * the first call that succeeds. Later calls re-add the same cached views with their first text,
	 * which works because Hide removes them from scoreLayout. Any exception, such as a score that
	 * is not a number, is logged, leaves the rows unattached and drops them.
	 */
	private void addScoreDetails() 
	{
		try
		{
			// A second inflate here would discard already-filled rows, so both views are built
			// together, once, or again after a failed fill.
			if(scoreView1 == null && scoreView2 == null)
			{
				scoreView1 = activity.getLayoutInflater().inflate(R.layout.score_details_layout, scoreLayout, false);
				scoreView2 = activity.getLayoutInflater().inflate(R.layout.score_details_layout, scoreLayout, false);
				scoreView2.setPadding(0, activity.scaleHeightPx(10), 0, 0);
				
				// Names, scores, racks and the turn id all come from this one record, so it must
				// already hold the finished game.
				GameData2 dbGame = activity.appStorage.getDownloader();

				char[] tile1 = null;
				char[] tile2 = null;
				int tile1score = 0, tile2score = 0;
				int player1ResultScore = 0;
				int player2ResultScore = 0;
				
				// In the finished solitaire case neither branch below fills the rows, so they are
				// attached showing the layout's own text; the Scoring button is hidden in that
				// mode anyway.
				if(finished)
				{
					if(!gameMode.equalsIgnoreCase("SOLITAIRE") )
					{
						// Calculates result score after the game based on tiles in a rack.
						if(gameMode.equalsIgnoreCase("PASS_N_PLAY"))
						{
							// In pass-and-play myRack belongs to the player whose turn it is, so
							// when that is player 2 the racks are swapped to keep tile1 as player
							// 1's rack.
							if(dbGame.currentTurnPid.equalsIgnoreCase("1"))
							{
								tile1 = dbGame.myRack.toUpperCase().toCharArray();
								tile2 = dbGame.opponentRack.toUpperCase().toCharArray();
							}
							else
							{
								tile2 = dbGame.myRack.toUpperCase().toCharArray();
								tile1 = dbGame.opponentRack.toUpperCase().toCharArray();
							}
						}
						else
						{
							tile1 = dbGame.myRack.toUpperCase().toCharArray();
							tile2 = dbGame.opponentRack.toUpperCase().toCharArray();
						}
						
						if(tile1 != null && tile2 != null)
						{
							ScoringBoard sb = activity.appStorage.getSyncer();
							
							// j = 0 totals tile1 into tile1score and j = 1 totals tile2 into
							// tile2score, each letter priced by ScoringBoard.getLetterPoints.
							for(int j=0; j<2; j++)
							{
								char[] tile = null;
								if(j == 0)
								  tile = tile1;
								else
								  tile = tile2;
								
								for(int i=0; i<tile.length; i++)
								{
									if(j == 0)
									  tile1score += sb.getLetterPoints(tile[i]);
									else
									  tile2score += sb.getLetterPoints(tile[i]);
								}
							}
						}
						
						// A null score string counts as "0" here, so a missing score still parses.
						String p1s = dbGame.player1Score != null ? dbGame.player1Score : "0";
						String p2s = dbGame.player2Score != null ? dbGame.player2Score : "0";
						// Each result adds the player's own rack points and subtracts the other's.
						// With player1Score "120", tile1score 4 and tile2score 10, row 1 shows
						// 114, "-4", 10 and 120; with player2Score "95", row 2 shows 101, "-10", 4
						// and 95.
						player1ResultScore = Integer.parseInt(p1s) + tile1score - tile2score;
						player2ResultScore = Integer.parseInt(p2s) + tile2score - tile1score;
						
						// Styling runs before the text is set and only changes size and typeface,
						// so the text assigned below is what the row keeps.
						styleScoreView(scoreView1);

	    				((TextView) scoreView1.findViewById(R.id.label_player_score_without_deduction)).
	    					setText(dbGame.player1Name);
	    				((TextView) scoreView1.findViewById(R.id.tv_player_score_without_deduction)).
	    					setText(Integer.toString(player1ResultScore));
	    				((TextView) scoreView1.findViewById(R.id.tv_player_tile_score)).
	    					setText((tile1score== 0?"":"-")+tile1score);
						((TextView) scoreView1.findViewById(
								R.id.tv_other_player_tile_score)).setText(Integer.toString(tile2score));
	    				((TextView) scoreView1.findViewById(R.id.tv_player_score)).setText(dbGame.player1Score);
						
						// The rack letters are joined with hyphens, so a rack "ABE" labels the row
						// "Less Tiles (A-B-E)". An empty rack leaves the label as the layout
						// defines it.
						if(tile1 != null && tile1.length > 0)
						{
	    					StringBuilder sb = new StringBuilder();
	    					for(char let : tile1)
	    					{
	    						if(sb.length() == 0)
	    							sb.append(let);
	    						else
	    						{
	    							sb.append("-").append(let);
	    						}
	    					}
	    					
	    					((TextView) scoreView1.findViewById(R.id.label_player_tile_score)).
	    						setText("Less Tiles (" + sb.toString() + ")");
						}
						
						// Row 2 repeats row 1 with the roles swapped: its own deduction is
						// tile2score and the other player's tiles are tile1score.
						styleScoreView(scoreView2);
						
	    				((TextView) scoreView2.findViewById(R.id.label_player_score_without_deduction)).
	    				setText(dbGame.player2Name);
	    				((TextView) scoreView2.findViewById(R.id.tv_player_score_without_deduction)).
	    				setText(Integer.toString(player2ResultScore));
	    				((TextView) scoreView2.findViewById(R.id.tv_player_tile_score)).
	    				setText((tile2score == 0?"":"-")+tile2score);
	    				((TextView) scoreView2.findViewById(
	    						R.id.tv_other_player_tile_score)).setText(Integer.toString(tile1score));
	    				((TextView) scoreView2.findViewById(R.id.tv_player_score)).
	    				setText(dbGame.player2Score);
	    				
	    				if(tile2 != null && tile2.length > 0)
	    				{
	    					StringBuilder sb = new StringBuilder();
	    					for(char let : tile2)
	    					{
	    						if(sb.length() == 0)
	    							sb.append(let);
	    						else
	    						{
	    							sb.append("-").append(let);
	    						}
	    					}

	    					((TextView) scoreView2.findViewById(R.id.label_player_tile_score)).
	    						setText("Less Tiles (" + sb.toString() + ")");
	    				}
					}
				}
				else
				{
					// The unfinished path reads the fixed player1 and player2 racks, so no turn
					// check is needed to order them.
					tile1 = dbGame.player1Rack.toUpperCase().toCharArray();
					tile2 = dbGame.player2Rack.toUpperCase().toCharArray();

					if(tile1 != null && tile2 != null)
					{
						ScoringBoard sb = activity.appStorage.getSyncer();
						
						for(int j=0; j<2; j++)
						{
							char[] tile = null;
							if(j == 0)
								tile = tile1;
							else if(j == 1)
								tile = tile2;
							
							for(int i=0; i<tile.length; i++)
							{
								if(j == 0)
									tile1score += sb.getLetterPoints(tile[i]);
								else if(j == 1)
									tile2score += sb.getLetterPoints(tile[i]);
							}
						}
					}
					// Unlike the finished path these scores have no "0" fallback; a null or
					// non-numeric score throws into the catch below, which drops both rows.
					player1ResultScore = Integer.parseInt(dbGame.player1Score) + tile1score - tile2score;
					player2ResultScore = Integer.parseInt(dbGame.player2Score) + tile2score - tile1score;
						
					styleScoreView(scoreView1);
					
					// The current game's user id decides which row is labelled "You". Emails are
					// compared ignoring case, and a non-matching row shows the stored player name.
					GameData game = activity.appStorage.getDataStore().currentGame;
					
					((TextView) scoreView1.findViewById(R.id.label_player_score_without_deduction)).
						setText(dbGame.player1Email.equalsIgnoreCase(game.getUserId()) ? "You" : dbGame.player1Name);
					((TextView) scoreView1.findViewById(R.id.tv_player_score_without_deduction)).
						setText(Integer.toString(player1ResultScore));
					((TextView) scoreView1.findViewById(R.id.tv_player_tile_score)).setText((tile1score== 0?"":"-")+tile1score);
					((TextView) scoreView1.findViewById(
							R.id.tv_other_player_tile_score)).setText(Integer.toString(tile2score));
					((TextView) scoreView1.findViewById(R.id.tv_player_score)).setText(dbGame.player1Score);
					
					if(tile1 != null && tile1.length > 0)
					{
						StringBuilder sb = new StringBuilder();
						for(char let : tile1)
						{
							if(sb.length() == 0)
								sb.append(let);
							else
							{
								sb.append("-").append(let);
							}
						}
						
						((TextView) scoreView1.findViewById(R.id.label_player_tile_score)).
							setText("Less Tiles (" + sb.toString() + ")");
					}
							
					styleScoreView(scoreView2);
					
					((TextView) scoreView2.findViewById(R.id.label_player_score_without_deduction)).
						setText(dbGame.player2Email.equalsIgnoreCase(game.getUserId()) ? "You" : dbGame.player2Name);
					((TextView) scoreView2.findViewById(R.id.tv_player_score_without_deduction)).
						setText(Integer.toString(player2ResultScore));
					((TextView) scoreView2.findViewById(R.id.tv_player_tile_score)).setText((tile2score == 0?"":"-")+tile2score);
					((TextView) scoreView2.findViewById(
							R.id.tv_other_player_tile_score)).setText(Integer.toString(tile1score));
					((TextView) scoreView2.findViewById(R.id.tv_player_score)).
						setText(dbGame.player2Score);
					
					if(tile2 != null && tile2.length > 0)
					{
						StringBuilder sb = new StringBuilder();
						for(char let : tile2)
						{
							if(sb.length() == 0)
								sb.append(let);
							else
							{
								sb.append("-").append(let);
							}
						}
						
						((TextView) scoreView2.findViewById(R.id.label_player_tile_score)).
							setText("Less Tiles (" + sb.toString() + ")");
					}
				}
			}
			// Reached on every call whose rows were built, now or on an earlier call. A view can
			// be added only while it has no parent, which relies on the Hide
			// branch of onClick calling removeAllViews first.
			scoreLayout.addView(scoreView1);
			scoreLayout.addView(scoreView2);	
		}
		catch (Exception e) 
		{
			// Logged rather than rethrown, so a click on Scoring never crashes; the button text
			// still changes to Hide afterwards.
			MainActivity.logException(e);
			// Rows from a failed fill are dropped so the next call builds them again.
			scoreView1 = null;
			scoreView2 = null;
		}
	}
	
	/**
	 * Returns the inflated root even when a step throws, so the caller may get a panel with only
	 * the steps before the failure applied.
	 */
	public View createGameOverView()
	{
		try
		{
			// Both layout files must hold every id looked up below, because each found view is
			// used without a null check except buttonContainer.
			if(!isLandscape)
				gameOverView = View.inflate(activity, R.layout.gameover, null);
			else
				gameOverView = View.inflate(activity, R.layout.gameover_landscape, null);
			
			// Makes the panel fill its parent's width and wrap its height; these are LinearLayout
			// params, which suits a LinearLayout parent.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			gameOverView.setLayoutParams(layoutParams);
			
			topContainer = (RelativeLayout) gameOverView.findViewById(R.id.rlTopContainer);
			imageHolder1 = (RelativeLayout) gameOverView.findViewById(R.id.rlImgHolder1);
			imageHolder2 = (RelativeLayout) gameOverView.findViewById(R.id.rlImgHolder2);
			player1Layout = (RelativeLayout) gameOverView.findViewById(R.id.rlPlayer1);
			player2Layout = (RelativeLayout) gameOverView.findViewById(R.id.rlPlayer2);
			scoreLayout = (LinearLayout) gameOverView.findViewById(R.id.rlScore);
			buttonContainer = (LinearLayout) gameOverView.findViewById(R.id.llButtonContainer);
			player1Image = (ImageView) gameOverView.findViewById(R.id.ivPlayer1);
			player2Image = (ImageView) gameOverView.findViewById(R.id.ivPlayer2);
			gameOverText = (TextView) gameOverView.findViewById(R.id.tvGameOver);
			winMessage = (TextView) gameOverView.findViewById(R.id.tvWinMsg);
			player1Name = (TextView) gameOverView.findViewById(R.id.tvPlayer1);
			player2Name = (TextView) gameOverView.findViewById(R.id.tvPlayer2);
			scoringButton = (Button) gameOverView.findViewById(R.id.btnScoring);
			analyzeButton = (Button) gameOverView.findViewById(R.id.btnAnalyze);
			rematchButton = (Button) gameOverView.findViewById(R.id.btnRematch);
			closeButton = (Button) gameOverView.findViewById(R.id.btnClose);	
			
			// This object handles all four buttons and onClick tells them apart by view id.
			scoringButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
			rematchButton.setOnClickListener(this);
			analyzeButton.setOnClickListener(this);

			// SRC mode replaces every pixel of each button background with opaque white. mutate()
			// gives each button its own drawable state, so other views sharing the same background
			// resource are not tinted.
			PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC);
			
			Drawable d = scoringButton.getBackground();
			d.mutate().setColorFilter(porterDuffColorFilter);
			
			Drawable d1 = analyzeButton.getBackground();
			d1.mutate().setColorFilter(porterDuffColorFilter);
			
			Drawable d2 = rematchButton.getBackground();
			d2.mutate().setColorFilter(porterDuffColorFilter);
			
			Drawable d3 = closeButton.getBackground();
			d3.mutate().setColorFilter(porterDuffColorFilter);
			
			// Same record that addScoreDetails reads, fetched again here.
			GameData2 dbGame = activity.appStorage.getDownloader();

			String gOver = activity.getResources().getString(R.string.game_over);
			// The game_over string must contain '!': the text before the last one is shown
			// upper-cased, e.g. "Well played!" becomes "WELL PLAYED". Without a '!' substring
			// throws and the catch skips every later step, including sizing.
			String ngOver = gOver.substring(0, gOver.lastIndexOf('!'));
			gameOverText.setText(ngOver.toUpperCase());
			scoringButton.setText(activity.getResources().getString(R.string.scoring));
			
			String strWinMessage = "";
			
			// The finished branch hides Analyze and uses the stored winner slot. The unfinished
			// branch shows Analyze and derives the end type from the last move.
			if(finished)
			{
				analyzeButton.setVisibility(View.GONE);
				
				String endReason = "";
				String endType = dbGame.endReason;
				
				// The pass/swap reason prefix is added only when the stored end reason is
				// ZERO_SCORE_MOVES and a winner is recorded; a draw ("" or "-1") gets no prefix.
				if(endType != null && endType.equalsIgnoreCase(GameConstants.GameEndReason.ZERO_SCORE_MOVES.getValue()) &&
						!dbGame.winner.equalsIgnoreCase("") && !dbGame.winner.equalsIgnoreCase("-1"))
				{
					endReason = activity.getResources().getString(R.string.game_over_reason_pass_swap_offline) + " ";
				}
				if(!gameMode.equalsIgnoreCase("SOLITAIRE"))
				{
					if(!dbGame.winner.equalsIgnoreCase("") && !dbGame.winner.equalsIgnoreCase("-1"))
					{
						// The winner's score is always passed first. For example, slot "2" with
						// player1Score "80" and player2Score "95" formats the winner with "95"
						// then "80".
						String winnerSlot = dbGame.getWinnerSlot();
						if(winnerSlot.equalsIgnoreCase("1"))
						{
							strWinMessage = endReason + activity.getString(R.string.won_with_a_score_of, dbGame.winner, dbGame.player1Score, dbGame.player2Score);
						}
						else
							strWinMessage = endReason + activity.getString(R.string.won_with_a_score_of, dbGame.winner, dbGame.player2Score, dbGame.player1Score);
					}
					else
						strWinMessage = endReason + activity.getResources().getString(R.string.draw_game_message);
				}
				else 
				{
					// Solitaire has no opponent, so the scoring toggle and both avatar holders are
					// hidden and the rematch button becomes Replay.
					scoringButton.setVisibility(View.GONE);	
					
					imageHolder1.setVisibility(View.GONE);
					imageHolder2.setVisibility(View.GONE);
					rematchButton.setText(activity.getResources().getString(R.string.Replay));

					strWinMessage = endReason + activity.getString(R.string.scored, dbGame.player1Name, dbGame.player1Score);
					
					// The suffix argument makes the count plural: 3 moves pass "s." and 1 move
					// passes ".". With 0 moves the move clause is left out and only "." is
					// appended.
					if(dbGame.getMoveNumber() > 0)
						strWinMessage = strWinMessage + " " + activity.getString(R.string.and_played, dbGame.getMoveNumber(), (dbGame.getMoveNumber() > 1 ? "s.":"."));
					else
						strWinMessage += ".";
				}
				
				player1Name.setText(dbGame.player1Name);
				player2Name.setText(dbGame.player2Name);
				
				// The stored avatar must parse as an int, or the catch skips the rest. Index 0 and
				// out-of-range values keep the layout's default image.
				int avatarIndex = Integer.parseInt(activity.prefs.getAvatar());
				if(avatarIndex > 0 && 
						avatarIndex < GameConstants.tileDrawables.length)
					player1Image.setImageResource(GameConstants.tileDrawables[avatarIndex]);
			}
			else
			{
				String endType = "";
				String endReason = "";
				
				// Analyze is shown only on this path; finished games hide it above.
				analyzeButton.setVisibility(View.VISIBLE);
			
				String resignedUser = dbGame.resignedUser;
				String lastMoveType = dbGame.lastMoveType;
				String lastMovePoints = dbGame.lastMovePoints;
				
				// A recorded resignation wins over the pass check. A final pass ("p") worth "0"
				// counts as a zero-score ending only while both racks still hold tiles; an empty
				// rack on either side means the game ended normally.
				if(resignedUser != null && !resignedUser.equals(""))
				{
					endType = GameConstants.GameEndType.RESIGN.getValue();
				}
				else if(lastMoveType.equalsIgnoreCase("p") && lastMovePoints.equals("0"))
				{
					String pl1rack = dbGame.player1Rack;
					String pl2rack = dbGame.player2Rack;
					
					if(pl1rack == null || pl1rack.equals(""))
					{
						endType = GameConstants.GameEndType.NORMAL.getValue();
					}
					else
					{
						if(pl2rack == null || pl2rack.equals(""))
						{
							endType = GameConstants.GameEndType.NORMAL.getValue();
						}
						else
						{
							endType = GameConstants.GameEndType.ZERO_SCORE_MOVES.getValue();
						}
					}
				}
				else
				{
					endType = GameConstants.GameEndType.NORMAL.getValue();
				}

				// This check uses GameEndType, while the finished path checks GameEndReason; the
				// prefix also needs a recorded winner, as above.
				if(endType != null && endType.equalsIgnoreCase(GameConstants.GameEndType.ZERO_SCORE_MOVES.getValue()) &&
						!dbGame.winner.equalsIgnoreCase("") && !dbGame.winner.equalsIgnoreCase("-1"))
				{
					endReason = activity.getResources().getString(R.string.game_over_reason_pass_online) + " ";
				}
				strWinMessage = endReason;
				
				GameData game = activity.appStorage.getDataStore().currentGame;

				String currentPlayer = this.activity.getResources().getString(R.string.you);
				
				// With no winnerPid the message is only the reason prefix, which may be empty.
				if(dbGame.winnerPid != null)
				{
					if(!dbGame.winner.equalsIgnoreCase("") && !dbGame.winner.equalsIgnoreCase("-1"))
					{
						if(dbGame.winner.equalsIgnoreCase(currentPlayer) || dbGame.winner.equalsIgnoreCase(game.getCurrentPlayer().getName()))
						{
							// The margin is player 1 minus player 2 and is negated when the winner
							// is not player 1. With "150" and "130" it is 20 if the winner's name
							// equals player1Name and -20 otherwise.
							int finalScore = Integer.parseInt(dbGame.player1Score) - Integer.parseInt(dbGame.player2Score);
							strWinMessage += activity.getString(R.string.Game_Over_msg, activity.getResources().getString(R.string.you), 
									game.getNextPlayer().getName(), dbGame.winner.equalsIgnoreCase(dbGame.player1Name) ? String.valueOf(finalScore) : String.valueOf(-finalScore));
						}
						else
						{
							// This player is not you or currentPlayer then player is opponent.
							if(dbGame.winner.equalsIgnoreCase(game.getNextPlayer().getName()))
							{
								// Scores are ordered by the next player's slot so the winner's
								// score comes first.
								if(game.getNextPlayerNumber() == 1)
								{
									strWinMessage += activity.getString(R.string.won_with_a_score_of, dbGame.winner, dbGame.player1Score, dbGame.player2Score);
								}
								else
									strWinMessage += activity.getString(R.string.won_with_a_score_of, dbGame.winner, dbGame.player2Score, dbGame.player1Score);
							}
							else
							{
								// Here winnerPid decides both the score order and whether the
								// winner is shown as "You", by matching it against this device's
								// player number.
								if(dbGame.winnerPid.equalsIgnoreCase("1"))
									strWinMessage += activity.getString(R.string.won_with_a_score_of, (dbGame.winnerPid!=null && 
											dbGame.winnerPid.equalsIgnoreCase(Integer.toString(game.getMyPlayerNumber()))? "You":dbGame.winner), dbGame.player1Score, dbGame.player2Score);
								else
									strWinMessage += activity.getString(R.string.won_with_a_score_of, (dbGame.winnerPid!=null && 
											dbGame.winnerPid.equalsIgnoreCase(Integer.toString(game.getMyPlayerNumber()))? "You":dbGame.winner), dbGame.player2Score, dbGame.player1Score);
							}
						}
					}
					else
						strWinMessage += activity.getResources().getString(R.string.draw_game_message);
				}

				player1Name.setText(activity.getResources().getString(R.string.you));
				
				// Only the first word of the opponent's name is shown, so "Player Two" becomes
				// "Player"; a name without a space is kept whole.
				String pl2Name = game.getNextPlayer().getName();
				
				if(pl2Name.contains(" "))
				{
					int index = pl2Name.indexOf(" ");
					pl2Name = pl2Name.substring(0, index);
				}
				
				player2Name.setText(pl2Name);
				
				// Active games take avatars from stored tile indices, and index 0 or out-of-range
				// leaves the default. Otherwise images are loaded by user id: the own image needs
				// a logged-in session, and the opponent's needs an "FB" + id entry in the item
				// map.
				if(game.isActive())
				{
					if(activity.prefs.hasUserCredentials())
					{
						int avatarIndex = Integer.parseInt(activity.prefs.getAvatar());
						if(avatarIndex > 0 && 
								avatarIndex < GameConstants.tileDrawables.length)
							player1Image.setImageResource(GameConstants.tileDrawables[avatarIndex]);
					}
					
					int avatarIndex = game.getNextPlayer().getAvatarIndex();
					if(avatarIndex > 0 && avatarIndex<GameConstants.tileDrawables.length)
						player2Image.setImageResource(GameConstants.tileDrawables[avatarIndex]);
				}
				else
				{
					if(SessionManager.isLoggedIn())
					{
						SessionManager sManager = SessionManager.getInstance(activity);
						activity.loadAvatarImage(sManager.getUser().getUserId(), player1Image, GameConstants.FacebookRequestType.FB_SESSIONS, false);
					}
					
					String nextPid = game.getNextPlayer().getId();
					
					if(activity.appStorage.getItemMap().containsKey("FB" + nextPid))
					{
						activity.loadAvatarImage(nextPid, player2Image, GameConstants.FacebookRequestType.FB_SESSIONS, false);
					}
				}
			}
			
			winMessage.setText(strWinMessage);

			// Runs last, so sizing is applied only if every step above succeeded.
			applyLayoutSizes();
		}
		catch (Exception e) 
		{
			MainActivity.logException(e);
		}
		
		return gameOverView;
	}
	
	private void applyLayoutSizes() 
	{
		// The Thread is only used as a Runnable: its run executes on the UI thread, at once if
		// already there or else queued, and no new thread is started.
		activity.runOnUiThread(new Thread()
		{
			public void run()
			{
				// All sizes are layout units passed through the activity's scaling helpers and
				// then set as raw pixels, with smaller values in landscape.
				int textSizeHeader = isLandscape? 12 : 20;
				int textSizeValue = 10;
				
				int imageWidth = isLandscape? 40 : 45;
				int msgHeight = isLandscape? 45 : 48;
				
				gameOverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(textSizeHeader));
				gameOverText.setTypeface(activity.appStorage.getFonts().bold);
				
				winMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(textSizeValue));
				winMessage.setTypeface(isLandscape?activity.appStorage.getFonts().regular:activity.appStorage.getFonts().bold);
				
				player1Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(textSizeValue));
				player1Name.setTypeface(activity.appStorage.getFonts().bold);
				player2Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(textSizeValue));
				player2Name.setTypeface(activity.appStorage.getFonts().bold);
			
				int btnTextSize = 13;
				scoringButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(btnTextSize));
				scoringButton.setTypeface(activity.appStorage.getFonts().bold);
				
				analyzeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(btnTextSize));
				analyzeButton.setTypeface(activity.appStorage.getFonts().bold);
				
				rematchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(btnTextSize));
				rematchButton.setTypeface(activity.appStorage.getFonts().bold);
				
				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(btnTextSize));
				closeButton.setTypeface(activity.appStorage.getFonts().bold);
				
				// The avatar holders are made square, both sides taken from the width scale.
				int finalImageWidth = activity.scaleWidthPx(imageWidth);
				
				imageHolder1.getLayoutParams().width = finalImageWidth;
				imageHolder1.getLayoutParams().height = finalImageWidth;
				imageHolder2.getLayoutParams().width = finalImageWidth;
				imageHolder2.getLayoutParams().height = finalImageWidth;
				
				int msgWidth = isLandscape? 120 : 180;
				
				winMessage.getLayoutParams().width = activity.scaleWidthPx(msgWidth);
				
				// Button height is scaled by width, like the image size, not by height.
				int finalBtnHeight = activity.scaleWidthPx(msgHeight);

				scoringButton.getLayoutParams().height = finalBtnHeight;
				analyzeButton.getLayoutParams().height = finalBtnHeight;
				rematchButton.getLayoutParams().height = finalBtnHeight;
				closeButton.getLayoutParams().height = finalBtnHeight;
				
				// Portrait pads only the score area. Landscape also pads the top container and,
				// when the layout has one, the button container.
				if(!isLandscape)
					scoreLayout.setPadding(activity.scaleWidthPx(10), 
							activity.scaleHeightPx(16), activity.scaleWidthPx(10), activity.scaleHeightPx(16));
				else
				{
					topContainer.setPadding(activity.scaleWidthPx(10), 
							activity.scaleWidthPx(10), activity.scaleWidthPx(10), activity.scaleWidthPx(10));
					scoreLayout.setPadding(activity.scaleWidthPx(10), 
							0, activity.scaleWidthPx(10), activity.scaleWidthPx(10));
					if(buttonContainer != null)
						buttonContainer.setPadding(activity.scaleWidthPx(4), activity.scaleWidthPx(4), 
								activity.scaleWidthPx(4), activity.scaleWidthPx(4));
				}
			}
		});
	}

	/**
	 * Gives all eight text fields of one breakdown row the same pixel size. Fonts are applied only
	 * when loaded, and the two score fields are bold while the labels are regular.
	 */
	private void styleScoreView(View scoreView) 
	{
		TextView resultView = (TextView)scoreView.findViewById(R.id.label_player_score_without_deduction);
		TextView resultView1 = (TextView)scoreView.findViewById(R.id.tv_player_score_without_deduction);
		TextView resultView2 = (TextView)scoreView.findViewById(R.id.tv_player_tile_score);
  		TextView resultView3 = (TextView)scoreView.findViewById(R.id.tv_other_player_tile_score);
  		TextView resultView4 = (TextView)scoreView.findViewById(R.id.tv_player_score);
  		TextView resultView5 = (TextView)scoreView.findViewById(R.id.label_player_tile_score);
  		TextView resultView6 = (TextView)scoreView.findViewById(R.id.label_other_player_tile_score);
  		TextView resultView7 = (TextView)scoreView.findViewById(R.id.label_player_score);
	
  		// Landscape uses 12 and portrait 13 before scaling, matching the header sizing rule.
  		int defaultTextSize = isLandscape ? 12 : 13;
  		resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(defaultTextSize));
 		resultView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(defaultTextSize));
 		resultView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(defaultTextSize));
 		resultView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(defaultTextSize));
 		resultView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(defaultTextSize));
 		resultView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(defaultTextSize));
 		resultView6.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(defaultTextSize));
 		resultView7.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(defaultTextSize));
 		
 		if(activity.appStorage.getFonts() != null)
 		{
 			resultView.setTypeface(activity.appStorage.getFonts().regular);
 	  		resultView1.setTypeface(activity.appStorage.getFonts().regular);
 	  		resultView2.setTypeface(activity.appStorage.getFonts().regular);
 	  		resultView3.setTypeface(activity.appStorage.getFonts().regular);
 	  		resultView4.setTypeface(activity.appStorage.getFonts().bold);
 	  		resultView5.setTypeface(activity.appStorage.getFonts().regular);
 	  		resultView6.setTypeface(activity.appStorage.getFonts().regular);
 	  		resultView7.setTypeface(activity.appStorage.getFonts().bold);
 		}
	}

	/**
	 * Can be called before or after createGameOverView, since onClick reads the field at click
	 * time.
	 */
	public void setListener(ActionListener listener) 
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View v) 
	{
		try
		{
			// The sound plays on every click, before the button is identified.
			activity.prefs.playSound(GameConstants.tilesLeft);
			
	        switch (v.getId()) 
	        {
	       
	        case R.id.btnScoring:
	        	// The toggle state is the button's own text: while it reads the scoring string the
	        	// rows are shown and the text becomes Hide. Any other text removes them and
	        	// restores the scoring text, so the first click after createGameOverView always
	        	// shows.
	        	if(((Button)v).getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.scoring)))
	        	{
	        		addScoreDetails();
	        		((Button)v).setText(activity.getResources().getString(R.string.hide));
	        	}	
	        	else
	        	{
	        		// Removing the rows detaches them from their parent, which lets the next Show
	        		// add the same cached views again.
	        		scoreLayout.removeAllViews();
	        		((Button)v).setText(activity.getResources().getString(R.string.scoring));
	        	}
	            break;
	        case R.id.btnClose:
	        	// Close, Analyze and Rematch each pass their own resource id, so the listener
	        	// tells them apart by comparing with R.id values.
	        	if(listener != null)
	        		listener.onButtonClick(R.id.btnClose);
		        break;
	        case R.id.btnAnalyze:
	        	if(listener != null)
	        		listener.onButtonClick(R.id.btnAnalyze);
	        	
	        	break;
	        case R.id.btnRematch:
	        	if(listener != null)
	        		listener.onButtonClick(R.id.btnRematch);
	        	
	        	break;
	        }
		}
		catch (Exception e) 
		{
			MainActivity.logException(e);
		}
	}

	/**
	 * Receives the resource id of the clicked Close, Analyze or Rematch button; Scoring is handled
	 * inside this class and never reaches it.
	 */
	public interface ActionListener
	{
		public void onButtonClick(int buttonId);
	}
}
