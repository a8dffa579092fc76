package com.mirenor.playlive;

import app.playlive.board.BoardGraphics;
import app.playlive.board.BoardSquare;
import app.playlive.board.Coordinate;
import app.playlive.board.DictionaryDialog;
import app.playlive.board.RackTile;
import app.playlive.board.Tile;
import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.Mirenor.StatsSelectionDialog;
import com.mirenor.Mirenor.TwoLetterWordsDialog;
import com.mirenor.ads.BannerAdManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameBoardLiveActivity extends MainActivity {
	public static float scaleX = 1.0f, scaleY = 1.0f;

	private String gameTag = null;
	private String gameDuration = "300";
	private String timeIncrement = "0";
    private enum SortMode { SHUFFLE, SPECIAL_SORT, ATOZ_SORT };
	private int boardSize = 0;

	public RelativeLayout boardLayout = null;
	public RelativeLayout rackLayout = null;
	public RelativeLayout popupContainer = null;
	private ImageView boardImage = null;
	private ImageView playButtonImage = null;
	public Bitmap altBoardBitmap = null;
	public Vector<Coordinate> placedTiles = null;
	public int[] boardOffset = new int[2];
	public boolean gameStarting = false;
	public boolean boardDirty = false;
	private int adjacentCheckCount = 0;
	private LinearLayout bottomBar = null;
	private LinearLayout adContainer = null;
	private LinearLayout hiddenLayout = null;
	private BannerAdManager adManager = null;
	private boolean isLandscape = false;
	private boolean dataLoaded = false;
	ChatDialog progressDialog = null;
	private Vector<RackTile> effectViews = null;
	private StatsSelectionDialog finishDialog = null;
	DictionaryDialog errorDialog2 = null;
	TwoLetterWordsDialog gameMenuDialog = null;
	SwapDialog progressDialog2 = null;
	private StringBuilder messageBuilder = null;
	public boolean isActive = true;

	private TranslateAnimation[] slideAnimations = new TranslateAnimation[8];
	boolean awaitingResponse = false;
	private AlertDialog.Builder errorDialogBuilder = null;
	private Bitmap tileBitmap = null;
	private AlertDialog.Builder exitDialogBuilder = null;
	private int[] bestScores = new int[]{-1, -1};
	private boolean isPaused = false;

	public void showResignOrDeleteDialog() {
		runOnUiThread(new Thread() {
			String message = null, btnMessage = null;
			public void run() {
				try {
					final GameState gameState = appStorage.getReporter();
					if (gameState != null && gameState.gameStatus.equalsIgnoreCase("A")) {
						// A lastMoveId of 2 or more means resign, otherwise delete. A non-numeric
						// id throws, and the catch below leaves the screen.
						message = getString(Integer.parseInt(gameState.lastMoveId) >= 2 ? R.string.resignmsg : R.string.deletegame);
						btnMessage = getString(Integer.parseInt(gameState.lastMoveId)>= 2 ? R.string.RESIGN : R.string.DELETE);
						errorDialogBuilder = new AlertDialog.Builder(
								GameBoardLiveActivity.this);
						errorDialogBuilder.setMessage(message)
								.setCancelable(true)
								.setPositiveButton(btnMessage, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// The status is read again at click time. If the game has
										// finished while the dialog was open, the screen exits
										// instead of sending.
										if(!gameState.gameStatus.equalsIgnoreCase("F")) {
											if(Integer.parseInt(gameState.lastMoveId)>= 2) {
												sendResignGame();
											} else {
												sendDeleteGame();
											}
											MainActivity.logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(), TrackingAction.GAMEBOARD_RESIGN_BUTTON.name(), null, 0L);
										} else {
											exitWithAd();
										}
										dialog.cancel();
										errorDialogBuilder = null;
									}
								})
								.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										errorDialogBuilder = null;
										MainActivity.logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(), TrackingAction.GAMEBOARD_RESIGN_BUTTON.name(), null, 0L);
									}
								});
						errorDialogBuilder.create().show();
						
					} else {
						exitWithAd();
					}
				} catch (Exception exception) {
					// Any failure while building the dialog leaves the screen rather than staying
					// on a board with no prompt.
					exception.printStackTrace();
					exitWithAd();
				}
			}
		});
	}

	public void refreshAllTiles() {
		// The board is a fixed 15 by 15 grid. Only occupied cells are redrawn.
		for (int m = 0; m < 15; m++) {
			for (int n = 0; n < 15; n++) {
				if (appStorage.getBoardGraphics().cells[m][n].getTile() != null) {
					drawTileCell(m, n);
				}
			}
		}
	}

	public void refreshBoard() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					boardImage.invalidate();
					drawBoard(getZoomLevel());
					clearBoardViews();
					resetRackTiles();
				} catch (Exception exception) {}
			}
		});
	}

	public void showPassTurnDialog() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					exitDialogBuilder = new AlertDialog.Builder(
							GameBoardLiveActivity.this);
					exitDialogBuilder.setMessage(R.string.passtmsg)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.pass_turn), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									sendPass();
									// dataLoaded is set as soon as the pass is sent.
									dataLoaded = true;
									dialog.cancel();
									exitDialogBuilder = null;
									MainActivity.logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(), TrackingAction.GAMEBOARD_PASS_BUTTON.name(), null, 0L);
								}
							})
							.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									exitDialogBuilder = null;
									MainActivity.logAnalyticsEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(), TrackingAction.GAMEBOARD_PASS_BUTTON.name(), null, 0L);
								}
							});
					exitDialogBuilder.create().show();
				} catch (Exception exception) {
				}
			}
		});
	}

	public void clearBoardViews() {
		if (appStorage.getBoardGraphics() != null) {
			for (int m = 0; m < 15; m++) {
				for (int n = 0; n < 15; n++) {
					// Clear any existing tile data from board
					if (appStorage.getBoardGraphics().cells[m][n].getTile() != null) {
						appStorage.getBoardGraphics().cells[m][n].setTile(null);
					}
					// Clear any existing tile views from board
					GameTileView tileView = appStorage.getBoardGraphics().placedTiles[m][n];
					if (tileView != null) {
						// The view is removed from the layout before its cache is recycled and its
						// slot nulled.
						boardLayout.removeView(tileView);
						tileView.recycleCache();
						appStorage.getBoardGraphics().placedTiles[m][n] = null;
					}
				}
			}
		}
		if (popupContainer != null) {
			popupContainer.removeAllViews();
		}
	}

	public void updateSelectionState() {
		updateBestScore();
		// -1 marks an unknown best score. The helper is shown only when both are known, otherwise
		// leftover score views are removed.
		if (bestScores[0] != -1 && bestScores[1] != -1) {
			initBoardHelper();
		} else if (effectViews != null) {
			clearScoreViews();
		}
	}

	@Override
	public void logScreenView(String screenName) {
		switch(screenName) {
			// Only this screen name acts. Any other value is ignored.
			case "goPreviousScreen":
				finish();
				overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
				break;
		}
	}

	public void clearRackViews() {
		if (appStorage.getBoardGraphics() != null) {
			// The rack has 8 slots. An exception stops the loop and leaves the later slots as they
			// are, but placedTiles is cleared anyway.
			for (int m = 0; m < 8; m++) {
				try {
					GameTileView tileView = appStorage.getBoardGraphics().rackTiles[m];
					if (tileView != null) {
						rackLayout.removeView(tileView);
						appStorage.getBoardGraphics().rackTiles[m] = null;
						tileView.recycleCache();
					}
				}catch (Exception exception) {
					MainActivity.logException(exception);
					break;
				}
			}
		}
        placedTiles.clear();
	}

	public void sendDeleteGame() {
		try {
			// The message is being created
			awaitingResponse = true;
			JSONObject rootObject = new JSONObject();
			rootObject.put("action", PlayLiveConnection.Action.DELETE_GAME.getValue());
			rootObject.put("channel", "lxls");
			rootObject.put("uuid", GameConstants.pendingMessage);
			rootObject.put("guid", GameConstants.pendingTarget);
			rootObject.put("gid", appStorage.getReporter().gameId);
			rootObject.put("pid", appStorage.getReporter().myPlayerId);
            final PlayLiveConnection serverCon = PlayLiveConnection.getInstance(GameBoardLiveActivity.this);
			serverCon.send(rootObject);
		} catch (Exception exception) {
            MainActivity.logException(exception);
		}
	}

	public void moveTilesToRack() {
		try {
            // emptyIndex only moves forward, so each returned tile takes the next free rack slot
            // without rescanning earlier ones. If no free slot remains, the tile view stays on the
            // board, yet placedTiles is still cleared below.
            int emptyIndex = 0;
			for (int k = 0; k < placedTiles.size(); k++) {
				final Coordinate pendingTileInfo = placedTiles.get(k);
				final GameTileView tileView = appStorage.getBoardGraphics().placedTiles[pendingTileInfo.getX()][pendingTileInfo.getY()];
				if (tileView != null) {
					for (int m = emptyIndex; m < 8; m++) {
						if (appStorage.getBoardGraphics().rackTiles[m] == null) {
							emptyIndex = m + 1;
							boardLayout.removeView(tileView);
							appStorage.getBoardGraphics().placedTiles[pendingTileInfo.getX()][pendingTileInfo.getY()] = null;
							appStorage.getBoardGraphics().cells[pendingTileInfo.getX()][pendingTileInfo.getY()].setTile(null);
							tileView.recycleCache();
							// Rack tiles carry column 15, one past the last board index, with the
							// rack slot as their row. sortRack sets the same pair.
							final GameTileView destTileView = new GameTileView(GameBoardLiveActivity.this, tileView.letter, m, 15, false, false, isLandscape);
							rackLayout.addView(destTileView);
							appStorage.getBoardGraphics().rackTiles[m] = destTileView;
							break;
						}
					}
				}
			}
			placedTiles.clear();
			updateViewForMode(GameConstants.MoveMode.MODE_PLACE_ON_RACK);
		}catch (Exception ex) {
			MainActivity.logException(ex);
		}
	}

	public void clearAdViews() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					// The ad container is cleared only once an ad manager exists.
					if (adManager != null) {
						adContainer.removeAllViews();
					}
				} catch (Exception ex) {
					MainActivity.logException(ex);
				}
			}
		});
	}

	public void applyGameUpdate(final JSONArray movesArray) {
		runOnUiThread(new Runnable() {
			boolean myMove = true;

			public void run() {
				resetRackTiles();
				try {
					if (movesArray != null) {
						int row = 0, col = 0;
						final BoardGraphics bScore = appStorage.getBoardGraphics();
						for (int i = 0; i < movesArray.length(); i++) {
							JSONArray moveArray = movesArray.getJSONArray(i);
							for (int j = 0; j < moveArray.length(); j++) {
								// Each move entry is a comma-separated string: field 1 is the row,
								// field 2 the column and the first character of field 3 the
								// letter; field 0 is not read here. For example "…,7,8,Q" puts Q
								// at row 7, column 8.
								String[] moveInfo = moveArray.getString(j).split(",");
								row = Integer.parseInt(moveInfo[1]);
								col = Integer.parseInt(moveInfo[2]);

								GameTileView tileView = bScore.placedTiles[row][col];
								if (tileView != null) {
									// When an incoming move lands on a cell that holds one of my
									// pending tiles, all pending tiles go back to the rack once
									// per update, because myMove belongs to this Runnable and
									// starts true on every call. On the opponent's turn only that
									// cell's view is dropped.
									if (appStorage.getReporter().isMyTurn) {
										if(myMove) {
											returnTilesToRack();
											myMove = false;
										}
									} else {
										boardLayout.removeView(tileView);
										tileView.recycleCache();
										bScore.placedTiles[row][col] = null;
									}
								}

								Tile newTile = new Tile(moveInfo[3].charAt(0), row, col, false, false);
								BoardSquare pdi = bScore.cells[row][col];
								pdi.setTile(newTile);
								bScore.cells[row][col] = pdi;
							}
						}
						// After the moves are applied, locked tiles are redrawn with their
						// highlight cleared. Unlocked tiles with no pending view are the newly
						// received ones, so they are locked and highlighted.
						for (int m = 0; m < 15; m++) {
							for (int n = 0; n < 15; n++) {
								final Tile selectedTile = bScore.cells[m][n].getTile();
								if (selectedTile != null) {
									if (selectedTile.locked) {
										if (selectedTile.selected) {
											selectedTile.selected = false;
										}
										drawTileCell(m, n);
									} else if (bScore.placedTiles[m][n] == null) {
										selectedTile.locked = true;
										selectedTile.selected = true;
										drawTileCell(m, n);
									}
								}
							}
						}
					}
					// The counter tracked depends on whose turn it is and on adjacentCheckCount
					// reaching 7.
					if (appStorage.getReporter().isMyTurn) {
						prefs.playSound(GameConstants.wordCount);
					} else if(adjacentCheckCount >= 7) {
						prefs.playSound(GameConstants.retryCount);
					} else {
						prefs.playSound(GameConstants.passCount);
					}
					scrollBoardDelayed();
					updateControlVisibility();

                    // Data held back while paused is loaded once the turn comes back to this
                    // player.
                    if (appStorage.getReporter().isMyTurn && isPaused) {
                        loadGameData();
                        isPaused = false;
                    }
				} catch (Exception exception) {
                    exception.printStackTrace();
				}
			}
		});
	}

	public void removePendingTile(final int row, final int col) {
		// Only the first matching coordinate is removed.
		for (int k = 0; k < placedTiles.size(); k++) {
			Coordinate currentTile = placedTiles.get(k);
			if (currentTile.matches(row, col)) {
				placedTiles.remove(k);
				break;
			}
		}
	}

	public void sendResignGame() {
		try {
			awaitingResponse = true;
			JSONObject rootObject = new JSONObject();
			rootObject.put("action", PlayLiveConnection.Action.RESIGN.getValue());
			rootObject.put("channel", "lxls");
			rootObject.put("uuid", GameConstants.pendingMessage);
			rootObject.put("guid", GameConstants.pendingTarget);
			rootObject.put("gid", appStorage.getReporter().gameId);
			rootObject.put("pid", appStorage.getReporter().myPlayerId);
			PlayLiveConnection.getInstance(GameBoardLiveActivity.this).send(rootObject);
		} catch (Exception exception) {
            MainActivity.logException(exception);
		}
	}

	public void requestRematch() {
		try {
			hiddenLayout.setVisibility(View.GONE);
			// A game already starting is continued instead of requesting another one.
			if (gameStarting) {
				onGameStarting();
			} else {
				final GameState gameState = appStorage.getReporter();
				if (gameState != null) {
					JSONObject rootObject = new JSONObject();
					rootObject.put("action", PlayLiveConnection.Action.START_NEW_GAME.getValue());
					rootObject.put("channel", "lxls");
					// A rematch names this player as p1 and the current opponent as p2. It reuses
					// the stored duration and increment, and the game is always rated.
					rootObject.put("source", "RMTCH");
					rootObject.put("uuid", GameConstants.pendingMessage);
					rootObject.put("guid", GameConstants.pendingTarget);
					rootObject.put("dic", gameState.dictionary);
					rootObject.put("boardtype", "N");
					rootObject.put("p1uid", GameConstants.pendingTarget);
					rootObject.put("p2uid", gameState.players.get(gameState.opponentIndex).getUserId());
					rootObject.put("gametype", "LR");
					JSONObject liveGameObject = new JSONObject();
					liveGameObject.put("duration", gameDuration);
					liveGameObject.put("increament", timeIncrement);
					liveGameObject.put("rated", "y");
					rootObject.put("livegame", liveGameObject);
					PlayLiveConnection.getInstance(GameBoardLiveActivity.this).send(rootObject);
				} else {
					exitWithAd();
				}
			}
		} catch (Exception exception) {
			exitWithAd();
		}
	}

	public boolean panBoard(int deltaX, int deltaY) {
		boolean success = false;
		if (getZoomLevel() == 2) {
			// Pan offsets are kept as fractions of the layout size and must stay within 0 and the
			// scale. For example, a width of 600, a start of 0.1, deltaX 30, scaleX 1 and zoom 2
			// give (60 + 60) / 600 = 0.2. A pan that leaves the range changes nothing and returns
			// false.
			float newScaleX = (getTouchStartX() * boardLayout.getWidth() + deltaX * scaleX * getZoomLevel()) / boardLayout.getWidth();
			float newScaleY = (getTileOffset() * boardLayout.getHeight() + deltaY * scaleY * getZoomLevel()) / boardLayout.getHeight();
			if (newScaleX >= 0 && newScaleY >= 0 && newScaleX <= scaleX && newScaleY <= scaleY) {
				success = true;
			}
			if (success) {
				boardImage.scrollBy(deltaX, deltaY);
				// Tile views move opposite to the scroll so they stay over their squares on the
				// scrolled image.
				shiftTileViews(-deltaX, -deltaY);
				setBoardScale(newScaleX);
				setTileOffset(newScaleY);
				setPendingScore(getPendingScore() + deltaX);
				setPendingBonus(getPendingBonus() + deltaY);
			}
		}
		return success;
	}

	public void sortRack(final SortMode sortMode) {
		try {
			final BoardGraphics bScore = appStorage.getBoardGraphics();
			if (bScore != null) {
				switch (sortMode) {
					case SHUFFLE:
						Random rand = new Random();
						for (int i = 0; i < 8; i++) {
							int randomPos = rand.nextInt(8);
							GameTileView temp = bScore.rackTiles[i];
							bScore.rackTiles[i] = bScore.rackTiles[randomPos];
							bScore.rackTiles[randomPos] = temp;
						}
						break;
					case SPECIAL_SORT:
						List<GameTileView> sortedList = new ArrayList<GameTileView>();
						ArrayList<GameTileView> vowelsList = new ArrayList<GameTileView>();
						ArrayList<GameTileView> consonantsList = new ArrayList<GameTileView>();
						for (int i = 0; i < 8; i++) {
							final GameTileView tileView = bScore.rackTiles[i];
							// Empty slots get letter 0 and fall into the consonant list, whose
							// comparator sorts them last. This keeps the rebuilt rack at exactly 8
							// entries with the gaps at the end.
							final char letter = tileView != null ? tileView.letter : 0;
							if (tileView != null && "AEIOU".contains(String.valueOf(letter))) {
								vowelsList.add(bScore.rackTiles[i]);
							} else {
								consonantsList.add(bScore.rackTiles[i]);
							}
						}
						if (vowelsList.size() > 0) {
							Collections.sort(vowelsList, new Comparator<GameTileView>() {
								@Override
								public int compare(GameTileView arg0, GameTileView arg1) {
									if (arg0 == null || arg1 == null) {
										return 0;
									} else {
										return String.valueOf(arg0.letter).compareToIgnoreCase(String.valueOf(arg1.letter));
									}
								}
							});
							sortedList.addAll(vowelsList);
						}
						if (consonantsList.size() > 0) {
							Collections.sort(consonantsList, new Comparator<GameTileView>() {
								@Override
								public int compare(GameTileView arg0, GameTileView arg1) {
									int leftValue = arg0 == null ? 0 : arg0.getValue();
									int rightValue = arg1 == null ? 0 : arg1.getValue();
									String leftTerm = arg0 == null ? "" : String.valueOf(arg0.letter);
									String rightTerm = arg1 == null ? "" : String.valueOf(arg1.letter);
									// Empty slots go last. Equal values are ordered
									// alphabetically, two letters by ascending value, and any
									// other pair by descending value.
									if (leftTerm.isEmpty()) {
										return 1;
									} else if (rightTerm.isEmpty()) {
										return -1;
									} else if (leftValue == rightValue) {
										return leftTerm.compareToIgnoreCase(rightTerm);
									} else if (Character.isLetter(leftTerm.charAt(0)) && Character.isLetter(rightTerm.charAt(0))) {
										return leftValue - rightValue;
									} else {
										return rightValue - leftValue;
									}
								}
							});
							sortedList.addAll(consonantsList);
						}
						if (sortedList.size() > 0) {
							// This replaces the array itself, so any reference to the old
							// rackTiles array becomes stale.
							bScore.rackTiles = sortedList.toArray(new GameTileView[sortedList.size()]);
						}
						break;
					case ATOZ_SORT:
						List<GameTileView> allTiles = new ArrayList<GameTileView>();
						for (int m = 0; m < 8; m++) {
							allTiles.add(bScore.rackTiles[m]);
						}
						if (allTiles.size() > 0) {
							Collections.sort(allTiles, new Comparator<GameTileView>() {
								@Override
								public int compare(GameTileView arg0, GameTileView arg1) {
									String leftTerm = arg0 == null ? "" : String.valueOf(arg0.letter);
									String rightTerm = arg1 == null ? "" : String.valueOf(arg1.letter);
									if (leftTerm.isEmpty()) {
										return 1;
									} else if (rightTerm.isEmpty()) {
										return -1;
									} else {
										return leftTerm.compareToIgnoreCase(rightTerm);
									}
								}
							});
							bScore.rackTiles = allTiles.toArray(new GameTileView[allTiles.size()]);
						}
						break;
				}
				// Slide every rack tile to its new slot
				for (int k = 0; k < 8; k++) {
					final GameTileView tileView = bScore.rackTiles[k];
					if (tileView != null) {
						tileView.row = k;
						tileView.column = 15;
						Rect newRect = bScore.rackBounds[k];
						// The slide is horizontal only, from the current position to the new slot,
						// measured in tile widths. For example, slot left 200, tile left 80 and
						// width 60 give 2.0.
						slideAnimations[k] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
								(float) (newRect.left - tileView.getLeft()) / tileView.getWidth(),
								Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
						// The listener receives the destination slot index.
						slideAnimations[k].setAnimationListener(tileView.new SlideAnimationListener(k));
						slideAnimations[k].setDuration(500L);
						tileView.startAnimation(slideAnimations[k]);
					}
				}
			}
		} catch (Exception exception) {
			MainActivity.logException(exception);
		}
	}

	public void shiftTileViews(int deltaX, int deltaY) {
		for (int m = 0; m < 15; m++) {
			for (int n = 0; n < 15; n++) {
				final GameTileView tileView = appStorage.getBoardGraphics().placedTiles[m][n];
				if (tileView != null) {
					tileView.offsetBy(deltaX, deltaY);
				}
			}
		}
		if (effectViews != null) {
			for (int i = 0; i < effectViews.size(); i++) {
				effectViews.get(i).offsetBy(deltaX, deltaY);
			}
		}
	}

	@Override
	public void onSwipeRight() {
		if (progressDialog2 != null) {
			progressDialog2.cancel();
			progressDialog2 = null;
		}
		if (gameMenuDialog != null) {
			gameMenuDialog.cancel();
			gameMenuDialog = null;
		}
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		if (errorDialog2 != null) {
			errorDialog2.cancel();
			errorDialog2 = null;
		}
		if (finishDialog != null) {
			finishDialog.cancel();
		}
	}
}
