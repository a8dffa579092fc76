package com.mirenor.playlive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import billing.BillingManager;
import app.playlive.board.Coordinate;
import app.playlive.board.RackTile;
import app.playlive.board.Tile;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.Mirenor.StatisticsActivity;
import com.mirenor.ads.InterstitialAdManager;
import com.mirenor.ads.RewardedAds;
import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.common.TrackingSection;
import java.util.Vector;
import org.json.JSONObject;
import app.game2.FriendManager;
import app.game2.SessionManager;

/**
 * Game board screen for a live play game.
 */
public class GameBoardLiveActivity extends MainActivity {

	/**
     * Enumeration for selecting the type of rack arrangement (shuffle or sort).
     */
    private enum SortMode {
        SHUFFLE,
        SPECIAL_SORT,
        ATOZ_SORT
    }

    private Vector<String> optionLabels2;
    private String selectedWord = null;
	private TextView localTimeText = null;
	private TextView opponentTimeText = null;

	private float boardScale = 0;
	private float boardScale2 = 0;
	private int boardSize = 0;
	
	private int dragOffsetY = 0;
	
	private int dragSlot = 0;
	
	private int zoomLevel = 1;
	// Gesture for the board.
	private GestureDetector gestureDetector3 = null;
	
	// Touch listener for the board.
	private OnTouchListener touchListener = new BoardTouchListener();
	
	// Top panel.
	public RelativeLayout topPanel = null;

	// Bottom panel.
	public RelativeLayout bottomPanel = null;
	
	public Bitmap boardBitmap = null;
	
	public Bitmap altBoardBitmap = null;
	
	private Paint paint = null;
	
	// List to store the tiles placed by the user in this move from the rack.
	public Vector<Coordinate> placedTiles = null;
	
	public boolean isLoading = false;
	
	public boolean boardDirty = false;
	
	/** Multiplier applied to the score parts in the move score. */
	private int wordMultiplier = 1;
	
	private int lastTileCount = 0;
	
	private int bonusScore = 0;
	
	/** Count checked for the 40 and 50 point bonus. */
	private int adjacentCheckCount = 0;
	
	/** Selects how the multiplier is applied to the move score. */
	private int boardRow = 0;
	
	/** Score computed for this move. */
	private int boardColumn = 0;
	
	private LinearLayout bottomBar = null;
	
	// Gap between the rack tiles.
	public int tileGap = 0;
	
	private boolean dataLoaded = false;
	
	private boolean isBoardVisible = true;
	
	private Vector<RackTile> effectViews = null;
    private AlertDialog.Builder confirmDialogBuilder = null;
    private AlertDialog alertDialog = null;
    private AlertDialog.Builder confirmDialogBuilder2 = null;
	
    // Slide animations for the rack tiles.
    private TranslateAnimation[] slideAnimations = new TranslateAnimation[8];
	
    private int[] lastTouchPoint = {-1, -1};
    
    private InterstitialAdManager adConfig = null;
    
    // Used for displaying the connection error dialog.
    AlertDialog connectionDialog = null;

	/**
     * Builds a string of all the letters placed by the user in this move.
     * 
     * @return String of placed tiles.
     */
    public String buildTileString() {
        // Tiles are listed in the order they were placed, with blanks written as "*". Any failure,
        // such as a null placedTiles, is swallowed and the string built so far is returned.
        String moveString = "";

        try {
            for (int i = 0; i < placedTiles.size(); i++) {
                Coordinate coord = placedTiles.get(i);                
                Tile tile = appStorage.getBoardGraphics().cells[coord.getX()][coord.getY()].getTile();
                if (tile.isBlank) {
                    moveString += "*";
                }
                else {
                    moveString += tile.letter;
                }
            }

        } catch (Exception e) {

        }
        return moveString;
    }

    /**
     * Sets the tile offset.
     * 
     * @param x new offset
     */
    public void setTileOffset(float x) {
        // Stored in boardScale2, the field getTileOffset returns.
        this.boardScale2 = x;
    }

    /**
     * Scales a bitmap to the provided dimensions.
     * 
     * @param src source bitmap
     * @param newHeight new height
     * @param newWidth new width
     * @return new bitmap
     */
    public Bitmap scaleBitmap(Bitmap src, int newHeight, int newWidth) {
        // Height comes before width in the parameters. For example, a 100x50 source scaled to
        // width 200 and height 100 gets a factor of 2 on each axis. Filtering is off, so pixels
        // are not smoothed.
        int width = src.getWidth();
        int height = src.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap dst = Bitmap.createBitmap(src, 0, 0, width, height, matrix, false);
        return dst;
    }

    /**
     * Sets the pending score.
     * 
     * @param score pending score
     */
    public void setPendingScore(int score) {
        // Stored in dragOffsetY and read back by getPendingScore.
        this.dragOffsetY = score;
    }

    /**
     * Computes the score for the current move.
     * 
     * @param x row on the board
     * @param y column on the board
     * @param direction passed on to the word score computation
     * @param mode passed on to the word score computation
     * 
     * @return score of the move
     */
    public int computeMoveScore(int x, int y, int direction, int mode) {
        // Every scoring field is reset on each call because accumulateWordScore builds on them; a
        // stale value from an earlier move would leak into this score.
        adjacentCheckCount = 1;
        lastTileCount = 0;
        bonusScore = 0;
        wordMultiplier = 1;
        boardRow = 0;
        boardColumn = 0;

        // Check for valid coordinates.
        if ((x < 15 && x > -1) && (y < 15 && y > -1)) {

            if (isPlayableMove()) {

                accumulateWordScore(x, y, direction, mode);

                // With boardRow 0 nothing is multiplied. With 1 only lastTileCount is multiplied,
                // and with 2 only bonusScore; any other value adds both unmultiplied. For example,
                // boardColumn 3, lastTileCount 10, bonusScore 5, wordMultiplier 2 and boardRow 1
                // give 3 + 20 + 5 = 28.
                if (boardRow == 0) {
                    boardColumn = boardColumn + lastTileCount + bonusScore;
                }
                else {
                    if (boardRow == 1) {
                        boardColumn += (lastTileCount * wordMultiplier);
                    }
                    else {
                        boardColumn += lastTileCount;
                    }

                    if (boardRow == 2) {
                        boardColumn += (bonusScore * wordMultiplier);
                    }
                    else {
                        boardColumn += bonusScore;
                    }
                }

                // adjacentCheckCount starts at 1, not 0. Only the exact values 7 and 8 earn a
                // bonus, added after the multiplier step, so the 28 above becomes 78 at a count of
                // 8.
                if (adjacentCheckCount == 7) {                    
                    boardColumn += 40;
                }
                else if (adjacentCheckCount == 8) {                   
                    boardColumn += 50;
                }
            }
        }

        return boardColumn;
    }

	/**
	 * Sets the pending bonus.
	 * 
	 * @param slot pending bonus
	 */
	public void setPendingBonus(int slot) {
		// Stored in dragSlot and read back by getPendingBonus.
		this.dragSlot = slot;
		
	}

        public void sendSwapRequest(String tilesString) {

        try {
            // A null tile string sends nothing. Any failure while building or sending is logged,
            // not thrown.
            if (tilesString != null) {

            JSONObject jsonObj = new JSONObject();

            jsonObj.put("action", PlayLiveConnection.Action.SWAP.getValue());
            jsonObj.put("channel", "lxls");

            jsonObj.put("uuid", GameConstants.pendingMessage);
            jsonObj.put("guid", GameConstants.pendingTarget);

            jsonObj.put("gid", appStorage.getReporter().gameId);
            jsonObj.put("pid", appStorage.getReporter().playerId);

            jsonObj.put("swaptiles", tilesString);

            PlayLiveConnection.getInstance(this).send(jsonObj);
            }

        } catch (Exception e) {

        	MainActivity.logException(e);
        }
    }

	/**
	 * Slides the rack tiles from the last touch point towards the given slot.
	 * 
	 * @param from
	 *            slot the tiles slide up to
	 * @param to
	 *            slot whose filling is reported
	 * @return true if a tile was moved into slot {@code to}
	 */
	public boolean shiftTiles(int from, int to) {
		// Runs before lastTouchPoint is read below.
		computeShiftDirection(from, to);
		float displacementTo = 0;
		boolean isWordDone = false;
		int slideIndex = 0;

        // lastTouchPoint[0] picks the direction. At 1, each tile moves down one slot (i + 1 to i);
        // otherwise each moves up one slot (i - 1 to i). lastTouchPoint[1] is the slot the walk
        // starts from.
        if (this.lastTouchPoint[0] == 1) {
            // Current coordinate.
            int endX = lastTouchPoint[1];
            
                // The walk moves away from the start slot, so each slot emptied is refilled on the
                // next pass. For example, start 2 and from 5 move slots 3 to 2, 4 to 3 and 5 to 4,
                // leaving slot 5 empty.
                for (int i = endX; i < from; ++i) {
                	TileView tv = appStorage.getBoardGraphics().rackTiles[i + 1];
                    
                    if (tv != null) {
                    	tv.rackIndex = i;
                    	tv.boardIndex = 15;
                        
                        // The tile is stored in its new slot before its old slot is cleared, so it
                        // is never absent from rackTiles.
                        appStorage.getBoardGraphics().rackTiles[tv.rackIndex] = tv;
                    	
                    	// Set only when a tile actually lands in slot to; empty source slots leave
                    	// the result unchanged.
                    	if (i == to) {
                    		isWordDone = true;
                    	}
                    	
                    	// Remove the tile from  the current position.
                    	appStorage.getBoardGraphics().rackTiles[i + 1] = null;
                    	
                		// The shift is a fraction of the tile's own width, as RELATIVE_TO_SELF
                		// expects. For example, target left 100, tile left 150, width 50 and gap
                		// plus scaled 8 equal to 12 give (100 - 150 + 50 + 12) / 50 = 0.24.
                		displacementTo = (float) (appStorage.getBoardGraphics().rackRects[tv.rackIndex].left - tv.getLeft()
                    			+ tv.getWidth() + (tileGap + scaleWidthPx(8))) / tv.getWidth();

                		slideAnimations[slideIndex] = new TranslateAnimation(
                    			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
                    			TranslateAnimation.RELATIVE_TO_SELF, displacementTo, 
                    			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
                    			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                		
                		slideAnimations[slideIndex].setAnimationListener(tv.new SlideListener(i));
                		slideAnimations[slideIndex].setFillEnabled(true);
                		// Fill-after keeps the tile at its slid position until SlideListener
                		// handles the end of the animation.
                		slideAnimations[slideIndex].setFillAfter(true);
                		slideAnimations[slideIndex].setDuration(100);
                    	tv.startAnimation(slideAnimations[slideIndex]);
                    	
                    	// slideAnimations holds 8 entries, so one call can animate at most 8
                    	// tiles.
                    	++slideIndex;
                    }                    	
                }
        }
        else {
        	// Current coordinate.
            int endX = lastTouchPoint[1];
            
                for (int i = endX; i > from; --i) {
                	TileView tv = appStorage.getBoardGraphics().rackTiles[i - 1];
                    if (tv != null) {
                    	tv.rackIndex = i;
                    	tv.boardIndex = 15;
                    	
                        appStorage.getBoardGraphics().rackTiles[tv.rackIndex] = tv;
                    	
                    	if (i == to) {
                    		isWordDone = true;
                    	}
                    	
                    	appStorage.getBoardGraphics().rackTiles[i - 1] = null;
                    	
                		displacementTo = (float) (appStorage.getBoardGraphics().rackRects[tv.rackIndex].left
                    			- tv.getLeft() - tv.getWidth() - (tileGap + scaleWidthPx(8))) / tv.getWidth();
                		
                		slideAnimations[slideIndex] = new TranslateAnimation(
                    			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
                    			TranslateAnimation.RELATIVE_TO_SELF, displacementTo, 
                    			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
                    			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                		
                		slideAnimations[slideIndex].setAnimationListener(tv.new SlideListener(i));
                		slideAnimations[slideIndex].setFillEnabled(true);
                		slideAnimations[slideIndex].setFillAfter(true);
                		slideAnimations[slideIndex].setDuration(100);
                    	tv.startAnimation(slideAnimations[slideIndex]);
                    	
                    	++slideIndex;
                    }
                }
        }

		return isWordDone;
	}
	
	/** Returns the zoom level. */
	public int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * Gets the gesture detector for the board.
	 * 
	 * @return Gesture detector
	 */
	public GestureDetector getGestureDetector() {
        return gestureDetector3;
    }
	
    /**
     * Gets the touch start x.
     * 
     * @return touch start x
     */
    public float getTouchStartX() {
        // The value lives in boardScale.
        return boardScale;
    }

    /**
     * Gets the tile offset.
     * 
     * @return tile offset
     */
    public float getTileOffset() {
        return boardScale2;
    }

    @Override
	public void init(){
    	// Callbacks are registered before connecting so that no live message arrives without a
    	// handler.
    	registerGameCallbacks();
    	connectLiveGame();
        
        // The billing manager is either created or rebound to this activity. Either way it exists
        // before the purchase listener is attached below.
        if (supportsAds()){
        	// initialize BillingManager
		    if (appStorage.getAdListener() == null) {
		            appStorage.setAdListener(new BillingManager(this));
		       
		    } else {
		    	appStorage.getAdListener().setActivity(this);
		    }        	
        }
        
        if(supportsAds()){
            // The purchase listener is attached only for players with an account or a logged-in
            // session.
            if (prefs.hasUserCredentials() ||  SessionManager.isLoggedIn()) {
            	appStorage.getAdListener().setListener(new BillingManager.PurchaseCallback() {

					@Override
					public void onSuccess(String inAppId) {
						
						if (inAppId.equalsIgnoreCase(appStorage.getAdListener().adFreeYearlyId)) {
							showErrorDialog(R.string.d_congratulations, getString(R.string.one_year_subscription));
							MainActivity.trackEvent(TrackingSection.PURCHASE.name(), TrackingAction.ADV_ONE_YEAR_PURCHASE.name(),
									null, -1L);
						} else if (inAppId.equalsIgnoreCase(appStorage.getAdListener().noAdsMonthlyId)) {
							showErrorDialog(R.string.d_congratulations,
									getString(R.string.pro_account, "1 month"));
							MainActivity.trackEvent(TrackingSection.PURCHASE.name(), TrackingAction.ADV_HALF_YEAR_PURCHASE.name(),
									null, -1L);
						}
						
						// Ad views are cleared on any successful purchase, even when the id
						// matches neither known subscription and no dialog is shown.
						clearAdViews();
					}

					@Override
					public void onFailure() {
						prefs.playSound(GameConstants.moveTimeout);
						showErrorDialog(R.string.d_oops, getResources().getString(R.string.network_err_msg));
					}
				});
            }
        }
        
        // Ads, board setup and turn start run only while the board is visible.
        if (isBoardVisible) {
            showAds();
            initGameBoard();
            onTurnStarted();
            onGameMessage(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name());
        }
    }
    
	@Override
	public void onStatsLoaded() {
		// The Thread object is used only as a Runnable; no new thread is started.
		runOnUiThread(new Thread() {
			public void run() {
			    try { 					
					launchIntent = new Intent(GameBoardLiveActivity.this, StatisticsActivity.class);
					launchIntent.putExtra("playlive", true);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// Opened with request code 10002, and REORDER_TO_FRONT reuses a running
					// statistics screen. A failure here is swallowed silently.
					startActivityForResult(launchIntent, 10002);
					overridePendingTransition(R.anim.slideinfromright,
							R.anim.slideouttoleft);
			    }catch (Exception e) {
			    	
			    }
			}
		});
	}
	
    public OnTouchListener getTouchListener() {
        return touchListener;
    }

    public void showOptionsDialog2() {
        confirmDialogBuilder = new AlertDialog.Builder(GameBoardLiveActivity.this);
        optionLabels2 = new Vector<String>();
        optionLabels2.addElement(getString(R.string.two_letter_words));
        optionLabels2.addElement(getString(R.string.just_dictionary));
        optionLabels2.addElement(getString(R.string.tiles_remaining));
        // The friend item is added only when the player is neither a friend nor blocked. That
        // shifts the feedback item from index 3 to 4, and the click handler repeats the same test
        // to decide what index 3 means, so the two tests must stay in step.
        if (!FriendManager.isFriend(this, true) && !FriendManager.isBlocked(this, true)) {
            optionLabels2.addElement(getString(R.string.add_block_friend));
        }
        optionLabels2.addElement(getString(R.string.feedback));

        CharSequence[] charArray2 = new CharSequence[optionLabels2.size()];
        charArray2 = optionLabels2.toArray(charArray2);
        confirmDialogBuilder.setItems(charArray2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int select) {
                switch (select) {
                    case 0:
                        showGameMenuDialog();

                        break;
                    case 1:
                        showOptionsDialog();
                        break;
                    case 2:
                        refreshSyncTask();
                        break;
                    case 3:
                        // Without the friend option, index 3 is the feedback item.
                        if (!FriendManager.isFriend(GameBoardLiveActivity.this, true)
                                && !FriendManager.isBlocked(GameBoardLiveActivity.this, true)) {
                            FriendManager.showFriendMenu(GameBoardLiveActivity.this, true, false);
                        }
                        else {
                            showTwoLetterDialog();
                        }
                        break;
                    case 4:
                        showTwoLetterDialog();
                        break;
                }
            }
        });
        alertDialog = confirmDialogBuilder.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only the label list and the builder are released on dismiss; alertDialog keeps
                // its reference.
                if (optionLabels2 != null) {
                    optionLabels2.removeAllElements();
                    optionLabels2 = null;
                }
                confirmDialogBuilder = null;
            }
        });
        alertDialog.show();
    }

    public int getPendingScore() {
        return dragOffsetY;
    }
    
	public void confirmPlayMove() {
		runOnUiThread(new Thread() {
			public void run() {
				try {					
					String message = getString(R.string.send_move);
					// The settings hint is appended only while shouldShowSettingsHint allows it.
					// It is marked shown on every call, so it usually appears once.
					if (prefs.shouldShowSettingsHint()) {
						message += getString(R.string.disable_from_settings_page);
					}
					
					prefs.markSettingsHintShown();
					
					confirmDialogBuilder2 = new AlertDialog.Builder(GameBoardLiveActivity.this);

					// The positive button carries the NO label and only cancels. The negative
					// button carries the yes label and submits through loadGameData. Both paths
					// track the same submit event.
					confirmDialogBuilder2
							.setMessage(message)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.NO),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											MainActivity.trackEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                                            		TrackingAction.GAMEBOARD_SUBMIT_PLAY_BUTTON.name(),
                                            		null, 0L);
											dialog.cancel();
											confirmDialogBuilder2 = null;
										}
									})
							.setNegativeButton(getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											loadGameData();
											MainActivity.trackEvent(TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                                            		TrackingAction.GAMEBOARD_SUBMIT_PLAY_BUTTON.name(),
                                            		null, 0L);
										    dialog.cancel();
										    confirmDialogBuilder2 = null;
										}
									});

					confirmDialogBuilder2.create().show();
				} catch(Exception e) {
					
				}
			}
		});
    }
    
	public int getPendingBonus() {
		return dragSlot;
	}

	public void exitWithAd(){
    	runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {
    		    // Ad-free players and those with GameConstants.isNotificationsOn set skip all ads.
    		    // Every path ends by logging "goPreviousScreen", either at once or after the ad
    		    // closes.
    		    if (prefs.isAdPurchased() || GameConstants.isNotificationsOn) {
    		        logScreenView("goPreviousScreen");
    		      } else {
    		        // The rewarded ad is shown only once game data has loaded and the ad is ready.
    		        // The interstitial counter is reset so an interstitial does not follow it
    		        // straight away.
    		        if (dataLoaded && RewardedAds.isAdReady(getResources().getString(R.string.interstitial_reward_ad_unit_id))) {
    		          if (adConfig != null) {
    		            adConfig.resetCounter();
    		          }
    		          RewardedAds.showRewardedAd(getResources().getString(R.string.interstitial_reward_ad_unit_id), new RewardedAds.RewardCallback() {

    		            @Override
    		            public void onDismissed(String name) {
    		              logScreenView("goPreviousScreen");
    		            }
    		          });
    		        } else {

    		          // The interstitial manager is fetched lazily on the first exit that needs
    		          // it; showInterstitialOrProceed carries on to the previous screen when no ad
    		          // is shown.
    		          if (adConfig == null) {
    		            adConfig = InterstitialAdManager.getInstance(GameBoardLiveActivity.this);
    		          }
    		          if (adConfig != null) {
    		            adConfig.showInterstitialOrProceed("goPreviousScreen");
    		          }
    		        }
    		      }
    		    }
    	});	
	}
	
	public void showConnectionError(){
    	runOnUiThread(new Thread() {
    		public void run() {
    		    try {
    		        // The dialog is built once and reused, so repeated connection errors never
    		        // stack dialogs. It is not shown while the activity is finishing or while it
    		        // is already visible.
    		        if(connectionDialog == null){
                        AlertDialog.Builder builder = new AlertDialog.Builder(GameBoardLiveActivity.this);
                        builder.setMessage(getString(R.string.play_live_connection))
                               .setCancelable(false)
                               .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                   // Retry does not reconnect; it leaves the screen through
                                   // exitWithAd.
                                   public void onClick(DialogInterface dialog, int id) {
                                          dialog.cancel();
                                          exitWithAd();
                                   }
                        });
                connectionDialog = builder.create();
    	    	 }
    		        if(!isFinishing() && !connectionDialog.isShowing())
    		        	connectionDialog.show();
    		    } catch (Exception e1) {
    		    }
    		}
    	});
	}
	
	public void resetRackTiles() {
		
		 try {
	            // A failure while clearing score views is printed and does not stop the recall or
	            // swap that called this.
	            clearScoreViews();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivrematchBtn:
            case R.id.txtrematchBtn:
            case R.id.rematchBtn:
                prefs.playSound(GameConstants.tilesLeft);
                startNewGame();
                MainActivity.trackEvent(
                        TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                        TrackingAction.GAMEBOARD_REMATCH_BUTTON.name(), null, 0L);
                break;
            case R.id.ivshuffleBtn:
            case R.id.txtshuffleBtn:
            case R.id.shuffleBtn:
                prefs.playSound(GameConstants.lastVersionCode);
                arrangeRack(SortMode.SHUFFLE);
                MainActivity.trackEvent(
                        TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                        TrackingAction.GAMEBOARD_SHUFFLE_BUTTON.name(), null, 0L);
                break;

            case R.id.ivrecallTilesBtn:
            case R.id.txtrecallTilesBtn:
            case R.id.recallTilesBtn:
                prefs.playSound(GameConstants.runCount);
                resetRackTiles();
                // Effect views are reset to frame 0 before the tiles go back to the rack.
                if (effectViews != null) {
                    for (int i = 0; i < effectViews.size(); i++) {
                        effectViews.get(i).frame = 0;
                        effectViews.get(i).redraw();
                    }
                }
                moveTilesToRack();
                scrollBoardDelayed();
                MainActivity.trackEvent(
                        TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                        TrackingAction.GAMEBOARD_RECALL_BUTTON.name(), null, 0L);
                break;

            case R.id.ivpreMoveBtn:
            case R.id.txtpreMoveBtn:
            case R.id.preMoveBtn:
                prefs.playSound(GameConstants.tilesLeft);
                togglePreMove();
                break;

            case R.id.ivplayMoveBtn:
            case R.id.txtplayMoveBtn:
            case R.id.playMoveBtn:
                prefs.playSound(GameConstants.tilesLeft);
                // With move confirmation on, submitting and tracking wait for the dialog answer;
                // otherwise the move is sent at once.
                if (prefs.isConfirmMoveEnabled()) {
                    confirmPlayMove();
                }
                else{
                    loadGameData();
                    MainActivity.trackEvent(
                            TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                            TrackingAction.GAMEBOARD_SUBMIT_PLAY_BUTTON.name(), null, 0L);
                }
                break;

            case R.id.ivpassTurnButton:
            case R.id.txtpassTurnButton:
            case R.id.passTurnButton:
                prefs.playSound(GameConstants.tilesLeft);
                showPassTurnDialog();
                break;

            case R.id.ivswapTilesBtn:
            case R.id.txtswapTilesBtn:
            case R.id.swapTilesBtn:
                prefs.playSound(GameConstants.tilesLeft);
                // Swapping is allowed only with more than 8 tiles left in the bag.
                if(appStorage.getReporter()!=null && Integer.parseInt(appStorage.getReporter().tilesInBag)>8){
                    resetRackTiles();
                    showWordDefinition();
                    moveTilesToRack();
                }else{
                    showErrorDialog(R.string.d_oops,
                    getString(R.string.swap_not_possible));
                }
                MainActivity.trackEvent(
                        TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                        TrackingAction.GAMEBOARD_SWAP_BUTTON.name(), null, 0L);
                break;

            case R.id.ivGameBoardTab4:
            case R.id.txtOptionBtn:
            case R.id.optionGameBtn:
                // A game with status "F" opens no options menu, but the button press is still
                // tracked.
                if (appStorage.getReporter() != null && appStorage.getReporter().status != null
                && appStorage.getReporter().status.equalsIgnoreCase("F")) {
                showErrorDialog(0, getString(R.string.game_not_in_progress));
            }
            else {
                prefs.playSound(GameConstants.tilesLeft);
                showOptionsDialog2();
            }

                MainActivity.trackEvent(TrackingSection.GAMEBOARD_SECTION.name(),
                		TrackingAction.GAMEBOARD_OPTION_BUTTON.name(), null, 0L);
                break;

            case R.id.llDescription:
                openUrl("https://www.oneworddaily.com/dictionary/" + appStorage.getReporter().word + "/");
                break;
            
            case R.id.chatborder:
            case R.id.ChatBtn:     
                prefs.playSound(GameConstants.tilesLeft);
                showWordListDialog();
                MainActivity.trackEvent(
                        TrackingScreen.GAME_BOARD_LIVE_SCREEN.name(),
                        TrackingAction.GAMEBOARD_CHAT_BUTTON.name(), null, 0L);
              		break;
                       
            case R.id.rlBottomDialogView:
                hideViewWithAnimation(rootLayout);
                break;

            case R.id.gmbheading:
                prefs.playSound(GameConstants.tilesLeft);
                // Refreshing is refused for a game with status "F".
                if (appStorage.getReporter() != null && appStorage.getReporter().status != null
                        && appStorage.getReporter().status.equalsIgnoreCase("F")) {
                    showErrorDialog(0, getString(R.string.game_not_in_progress));
                }
                else {
                    refreshSyncTask();
                }
                break;
            	
            case R.id.board_menuButton:
            case R.id.backborder:    
                prefs.playSound(GameConstants.tilesLeft);
                GameConstants.isPurchased = true;
                showResignOrDeleteDialog();
                break;

            default:
                break;
        }
    }
	}
