/*
 * Builds and drives the end-of-game panel for a live two-player match. createView inflates a
 * portrait or landscape layout and binds its widgets. It then reads both players from the stored
 * GameState and fills in the result message, names, avatars and styles. Button clicks come back
 * through onClick, which toggles a per-player score breakdown itself and forwards every other
 * button id to the registered GameOverListener. When a rematch countdown is given, a
 * CountDownTimer relabels the rematch button each second and hides the rematch area when time runs
 * out. createView must run before any click, because it fills the widget fields and the score
 * strings that the breakdown parses.
 */
package com.mirenor.playlive;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import java.util.Locale;

import org.json.JSONObject;

import app.common.GameConstants;

/**
 * The instance is its own click handler for its four buttons, so every button press passes through
 * onClick below.
 */
public class GameOverView implements OnClickListener
{
	private MainActivity activity;
	/**
	 * Selects the landscape layout, font sizes and paddings throughout when true.
	 */
	private boolean landscape;
	/**
	 * Length of the rematch timer in seconds; zero or less leaves the rematch button as inflated
	 * and starts no timer.
	 */
	private int rematchCountdown;
	/**
	 * When true, the rematch button is rebuilt and labelled with the ACCEPT string. When false,
	 * the button keeps its inflated form, is labelled Cancel, and has its clicks routed to
	 * cancelMatch once the timer ticks.
	 */
	private boolean acceptRematch;
	/**
	 * Final scores as text, copied from GameState in createView and later parsed with
	 * Integer.parseInt; a non-numeric value throws there and is only logged.
	 */
	private String playerScore = null;
	private String opponentScore = null;

	public RelativeLayout topContainer = null,
			imgHolder1 = null, imgHolder2 = null,
			player1Layout = null, player2Layout = null;

	public LinearLayout scoreContainer = null, buttonContainer = null,
			rematchContainer = null;

	public TextView gameOverText = null,
			winMsgText = null, player1Name = null, player2Name = null;

	private Button scoringButton = null, rematchButton = null,
			feedbackButton = null, closeButton = null;

	public ImageView player1Image = null, player2Image = null;
	
	/**
	 * Root of the panel; stays null until createView inflates it, and is what createView returns.
	 */
	View gameOverView = null;
	
	/**
	 * Gets the ids of all clicked buttons except btnScoring; while null, those clicks only play
	 * the sound.
	 */
	private GameOverListener listener = null;
	
	/**
	 * Breakdown rows, inflated on the first showScoreDetails call and reused afterwards. They can
	 * be added again only because onClick removes them from scoreContainer first, since a view
	 * that already has a parent cannot be added a second time.
	 */
	View playerScoreView = null;
	View opponentScoreView = null;
	
	CountDownTimer countdownTimer = null;
	
	/**
	 * Stores the settings only; no view exists until createView runs.
	 */
	public GameOverView(MainActivity activity, boolean landscape, int rematchCountdown, boolean acceptRematch){
		this.activity = activity;
		this.landscape = landscape;
		this.rematchCountdown = rematchCountdown;
		this.acceptRematch = acceptRematch;
	}
	
	/**
	 * Fills scoreContainer with one breakdown row per player, placing the winner's row first. Only
	 * the first call computes the numbers, so later calls show the values from that first call.
	 */
	private void showScoreDetails()
    {
        try
        {
        	if(playerScoreView==null && opponentScoreView==null){
	    		// Passing scoreContainer with attachToRoot false gives the rows the container's
	    		// layout params, while leaving the actual adding to the ordering step at the end.
	    		playerScoreView = activity.getLayoutInflater().inflate(
	    				R.layout.score_details_layout, scoreContainer, false);
	    		opponentScoreView = activity.getLayoutInflater().inflate(
	    				R.layout.score_details_layout, scoreContainer, false);
	    		
	            GameState state = activity.appStorage.getReporter();

	            char[] myLetters = state.players.get(state.myPlayerId).getRackLetters().toCharArray();
	            char[] opponentLetters = state.players.get(state.opponentPlayerId).getRackLetters().toCharArray();

	            ScrabbleRules gameRules = activity.appStorage.getRules();
	            int myMinus = 0, opponentMinus = 0, val;
	            char[] lst;
	            
	            // Sum the values of the tiles left on each rack
	            if (myLetters != null && opponentLetters != null)
	            {
	                // Two passes: j 0 sums my rack into myMinus and j 1 sums the opponent's rack.
	                // For example, a rack A, E, Q with letter values 1, 1 and 10 sums to 12.
	                for (int j = 0; j < 2; j++)
	                {
	                    if (j == 0)
	                        lst = myLetters;
	                    else if (j == 1)
	                        lst = opponentLetters;
	                    else
	                        lst = null;

	                    val = 0;
	                    for (int i = 0; i < lst.length; i++)
	                        val += gameRules.getLetterValue(lst[i]);

	                    if (j == 0)
	                        myMinus = val;
	                    else if (j == 1)
	                        opponentMinus = val;
	                }
	            }

	            // Scores before the leftover tile adjustment
	            int myTotal = Integer.parseInt(playerScore) + myMinus - opponentMinus;
	            // Each pre-adjustment total adds back the player's own rack and removes the
	            // opponent's rack. Final scores 320 and 300 with racks worth 5 and 8 give 317 and
	            // 303, so my row reads 317, -5, 8, 320. A zero rack prints 0 without a minus sign.
	            int opponentTotal = Integer.parseInt(opponentScore) + opponentMinus - myMinus;
	            
	          //---------------------------------------------Player Score Section---------------------------------------------------------------
	            styleScoreView(playerScoreView);
	            ((TextView)playerScoreView.findViewById(R.id.label_player_score_without_deduction)).
                	setText("You");
	            
	            ((TextView)playerScoreView.findViewById(R.id.tv_player_score_without_deduction)).
            		setText(Integer.toString(myTotal));
	            
	            ((TextView)playerScoreView.findViewById(R.id.tv_player_tile_score)).
            		setText((myMinus==0?"":"-")+Integer.toString(myMinus));
	            
	            ((TextView)playerScoreView.findViewById(R.id.tv_other_player_tile_score)).
	            		setText(Integer.toString(opponentMinus));
	            
	            ((TextView)playerScoreView.findViewById(R.id.tv_player_score)).
            		setText(playerScore);
	            
	            // Joins the rack letters with dashes, so A, E, Q gives "Less Tiles (A-E-Q)". An
	            // empty rack leaves the label as the layout defines it.
	            if (myLetters != null && myLetters.length > 0)
	            {
	                StringBuilder sb = new StringBuilder();
	                for (char d : myLetters)
	                {
	                    if (sb.length() == 0)
	                        sb.append(d);
	                    else
	                    	sb.append("-").append(d);
	                }
	                
	                ((TextView)playerScoreView.findViewById(R.id.label_player_tile_score)).
	                	setText("Less Tiles ("+sb.toString()+")");
	            }
	          //---------------------------------------------------------------------------------------------------------------------------
	            
	          //---------------------------------------------Opponent Score Section---------------------------------------------------------------
	            styleScoreView(opponentScoreView);
	            ((TextView)opponentScoreView.findViewById(R.id.label_player_score_without_deduction)).
                	setText(state.players.get(state.opponentPlayerId).getName());
	            
	            ((TextView)opponentScoreView.findViewById(R.id.tv_player_score_without_deduction)).
            		setText(Integer.toString(opponentTotal));
	            
	            ((TextView)opponentScoreView.findViewById(R.id.tv_player_tile_score)).
            		setText((opponentMinus==0?"":"-")+Integer.toString(opponentMinus));
	            
	            ((TextView)opponentScoreView.findViewById(R.id.tv_other_player_tile_score)).
	            		setText(Integer.toString(myMinus));
	            
	            ((TextView)opponentScoreView.findViewById(R.id.tv_player_score)).
            		setText(opponentScore);
	            
	            // The opponent row mirrors mine: its own-tile column shows the opponent's rack,
	            // and its other-tile column shows my rack value.
	            if (opponentLetters != null && opponentLetters.length > 0)
	            {
	                StringBuilder sb = new StringBuilder();
	                for (char d : opponentLetters)
	                {
	                    if (sb.length() == 0)
	                        sb.append(d);
	                    else
	                        sb.append("-").append(d);
	                }
	                
	                ((TextView)opponentScoreView.findViewById(R.id.label_player_tile_score)).
	            		setText("Less Tiles ("+sb.toString()+")");
	            }
	          //--------------------------------------------------------------------------------------------------------------------------
        	}
        	
        	// Read again on every call, because cached rows skip the block above.
        	GameState state = activity.appStorage.getReporter();
        	// A tie or a loss puts the opponent's row first, and whichever row comes second gets
        	// 10 scaled pixels of top spacing. A null winner throws here and is only logged, which
        	// leaves the container empty.
        	if(state!=null && state.winner.equalsIgnoreCase(state.myPlayerId)){
        		scoreContainer.addView(playerScoreView);
        		scoreContainer.addView(opponentScoreView);
        		opponentScoreView.setPadding(0, activity.scaleHeightPx(10), 0, 0);
	        }
	        else{
	        	scoreContainer.addView(opponentScoreView);
	        	scoreContainer.addView(playerScoreView);
	        	playerScoreView.setPadding(0, activity.scaleHeightPx(10), 0, 0);
	        }
        }
        catch (Exception e)
        {
            MainActivity.logException(e);
        }
    }
	
	/**
	 * Sends a single cancel-match message built from the pending ids held in GameConstants and the
	 * stored game's secret. Any failure, including a missing GameState, is logged rather than
	 * raised.
	 */
	private void cancelMatch() {
		try {
			JSONObject mainObj = new JSONObject();
			mainObj.put("action", PlayLiveConnection.Action.CANCEL_MATCH.getValue());
			mainObj.put("channel", "lxls");
			mainObj.put("uuid", GameConstants.pendingMessage);
			mainObj.put("guid", GameConstants.pendingTarget);
			mainObj.put("secret", activity.appStorage.getReporter().secret);
			mainObj.put("message", "i will be back soon");
		
			PlayLiveConnection.getInstance(this.activity).send(mainObj);
		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}
	
	/**
	 * Sets fonts, sizes, square avatar holders, button heights and paddings on the widgets bound
	 * by createView, so it has to run after that binding. runOnUiThread runs the block at once
	 * when called on the UI thread and posts it otherwise.
	 */
	private void applyTextStyles(){
		// The Thread object serves only as the Runnable that runOnUiThread executes; it is never
		// started.
		activity.runOnUiThread(new Thread()
        {
            public void run() {
            	
                // The scaled values are raw pixels.
                gameOverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, landscape ? activity.scaleDensityPx(12)
                		: activity.scaleDensityPx(20));
                gameOverText.setTypeface(activity.appStorage.getFonts().boldFont);

                winMsgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(10));
                winMsgText.setTypeface(landscape ? activity.appStorage.getFonts().regularFont
                		: activity.appStorage.getFonts().boldFont);

                player1Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(10));
                player1Name.setTypeface(activity.appStorage.getFonts().boldFont);

                player2Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(10));
                player2Name.setTypeface(activity.appStorage.getFonts().boldFont);

                scoringButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(13));
                scoringButton.setTypeface(activity.appStorage.getFonts().boldFont);

                feedbackButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(13));
                feedbackButton.setTypeface(activity.appStorage.getFonts().boldFont);

                rematchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(13));
                rematchButton.setTypeface(activity.appStorage.getFonts().boldFont);

                closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(13));
                closeButton.setTypeface(activity.appStorage.getFonts().boldFont);

                // Both avatar holders are made square from one scaled width: 40 in landscape, 45
                // in portrait.
                int width = activity.scaleWidthPx(landscape ? 40 : 45);
                imgHolder1.getLayoutParams().width = width;
				imgHolder1.getLayoutParams().height = width;

				imgHolder2.getLayoutParams().width = width;
				imgHolder2.getLayoutParams().height = width;
				
				winMsgText.getLayoutParams().width = activity
						.scaleWidthPx(landscape ? 120 : 180);
				
				// Button heights come from scaleWidthPx, so they scale with screen width rather
				// than height.
				int height = activity.scaleWidthPx(50);
				scoringButton.getLayoutParams().height = height;

				feedbackButton.getLayoutParams().height = height;

				rematchContainer.getLayoutParams().height = height;

				closeButton.getLayoutParams().height = height;

				// Portrait pads only the score container. Landscape pads the top container on all
				// sides and the score container on every side except the top.
				if (landscape == false)
				{
					scoreContainer.setPadding(activity.scaleWidthPx(10),
							activity.scaleHeightPx(16), activity.scaleWidthPx(10),
							activity.scaleHeightPx(16));
				}
				else
				{
					topContainer.setPadding(activity.scaleWidthPx(10),
							activity.scaleWidthPx(10),
							activity.scaleWidthPx(10),
							activity.scaleWidthPx(10));

					scoreContainer.setPadding(activity.scaleWidthPx(10),
							0, activity.scaleWidthPx(10),
							activity.scaleWidthPx(10));

					// Guarded because findViewById returns null when the inflated layout has no
					// view with that id.
					if (buttonContainer != null)
						buttonContainer.setPadding(
								activity.scaleWidthPx(4),
								activity.scaleWidthPx(4),
								activity.scaleWidthPx(4),
								activity.scaleWidthPx(4));
				}
            }
        });
	}
	
    /**
     * Gives all eight text views of a breakdown row one size: 12 in landscape or 13 in portrait,
     * scaled to pixels. Every id must exist in score_details_layout, or setTextSize throws.
     */
    private void styleScoreView(View scoreView){
        TextView label_player_score_without_deduction = (TextView) scoreView.findViewById(R.id.label_player_score_without_deduction);
        TextView tv_player_score_without_deduction = (TextView) scoreView.findViewById(R.id.tv_player_score_without_deduction);
        TextView tv_player_tile_score = (TextView) scoreView.findViewById(R.id.tv_player_tile_score);
        TextView tv_other_player_tile_score = (TextView) scoreView.findViewById(R.id.tv_other_player_tile_score);
        TextView tv_player_score = (TextView) scoreView.findViewById(R.id.tv_player_score);
        TextView label_player_tile_score = (TextView) scoreView.findViewById(R.id.label_player_tile_score);
        TextView label_other_player_tile_score = (TextView) scoreView.findViewById(R.id.label_other_player_tile_score);
        TextView label_player_score = (TextView) scoreView.findViewById(R.id.label_player_score);

        int score_fsize = landscape ? 12 : 13;
        label_player_score_without_deduction.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(score_fsize));
        tv_player_score_without_deduction.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(score_fsize));
        tv_player_tile_score.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(score_fsize));
        tv_other_player_tile_score.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(score_fsize));
        tv_player_score.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(score_fsize));
        label_player_tile_score.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(score_fsize));
        label_other_player_tile_score.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(score_fsize));
        label_player_score.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(score_fsize));

        // Without loaded fonts, only the sizes apply. With fonts, the final score value and its
        // label are bold and the rest are regular.
        if(activity.appStorage.getFonts()!=null){
        	label_player_score_without_deduction.setTypeface(activity.appStorage.getFonts().regularFont);
        	tv_player_score_without_deduction.setTypeface(activity.appStorage.getFonts().regularFont);
        	tv_player_tile_score.setTypeface(activity.appStorage.getFonts().regularFont);
        	tv_other_player_tile_score.setTypeface(activity.appStorage.getFonts().regularFont);
        	tv_player_score.setTypeface(activity.appStorage.getFonts().boldFont);
        	label_player_tile_score.setTypeface(activity.appStorage.getFonts().regularFont);
        	label_other_player_tile_score.setTypeface(activity.appStorage.getFonts().regularFont);
        	label_player_score.setTypeface(activity.appStorage.getFonts().boldFont);
        }
    }
    
    /**
     * Counts down countdown seconds, ticking once per second. Errors while building or starting
     * the timer are logged, and the button then keeps its current label.
     */
    private void startRematchTimer(int countdown){
    	try{
    		countdownTimer = new CountDownTimer(countdown*1000, 1000){
				@Override
				public void onFinish() {
					// When time runs out, the whole rematch area is hidden, including the rebuilt
					// accept button.
					if(rematchContainer!=null){
						rematchContainer.setVisibility(View.GONE);
					}
				}
					
				@Override
				public void onTick(long millisUntilFinished) {
					try{
						// Shows whole seconds left modulo 60 as two digits: 9400 ms shows "09" and
						// 75000 ms shows "15".
						if(rematchButton!=null)
						if(acceptRematch)
							rematchButton.setText(activity.getString(R.string.ACCEPT)+"("
		            				+String.format(Locale.getDefault(), "%02d", (int) (millisUntilFinished / 1000 % 60))+")");
						else{
							rematchButton.setText("Cancel"+"("
		            				+String.format(Locale.getDefault(), "%02d", (int) (millisUntilFinished / 1000 % 60))+")");
							// Rebinding on every tick replaces the onClick handler set in
							// createView, so once a tick has run this button no longer reaches the
							// listener.
							rematchButton.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									cancelMatch();
								}
							});
						}
					}catch(Exception e){
						MainActivity.logException(e);
					}
				}
    		};
    		countdownTimer.start();
    	}catch(Exception e){
    		MainActivity.logException(e);
    	}
    }

	/**
	 * Create Complete GameOver Views
	 */
	public View createView(){
		// The view is returned even if a step throws; the catch only logs. Callers can therefore
		// get a partly set-up panel, or null if inflation itself failed.
		try {
			if (landscape == false)
				gameOverView = View.inflate(activity, R.layout.gameover_live, null);
			else
				gameOverView = View.inflate(activity, R.layout.gameover_live_landscape, null);
	
			// The root spans the parent's width and wraps its height when added to a LinearLayout.
			gameOverView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	
			topContainer = (RelativeLayout) gameOverView.findViewById(R.id.rlTopContainer);
	
			imgHolder1 = (RelativeLayout) gameOverView.findViewById(R.id.rlImgHolder1);
			imgHolder2 = (RelativeLayout) gameOverView.findViewById(R.id.rlImgHolder2);
	
			player1Layout = (RelativeLayout) gameOverView.findViewById(R.id.rlPlayer1);
			player2Layout = (RelativeLayout) gameOverView.findViewById(R.id.rlPlayer2);
	
			scoreContainer = (LinearLayout) gameOverView.findViewById(R.id.rlScore);
			buttonContainer = (LinearLayout) gameOverView.findViewById(R.id.llButtonContainer);
			rematchContainer = (LinearLayout) gameOverView.findViewById(R.id.llRematch);
	
			player1Image = (ImageView) gameOverView.findViewById(R.id.ivPlayer1);
			player2Image = (ImageView) gameOverView.findViewById(R.id.ivPlayer2);
	
			gameOverText = (TextView) gameOverView.findViewById(R.id.tvGameOver);
			winMsgText = (TextView) gameOverView.findViewById(R.id.tvWinMsg);
			player1Name = (TextView) gameOverView.findViewById(R.id.tvPlayer1);
			player2Name = (TextView) gameOverView.findViewById(R.id.tvPlayer2);
	
			scoringButton = (Button) gameOverView.findViewById(R.id.btnScoring);
			feedbackButton = (Button) gameOverView.findViewById(R.id.btnFeedback);
			rematchButton = (Button) gameOverView.findViewById(R.id.btnRematch);
			closeButton = (Button) gameOverView.findViewById(R.id.btnClose);
	
			// All four buttons report to onClick, which dispatches on the view id.
			scoringButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
			rematchButton.setOnClickListener(this);
			feedbackButton.setOnClickListener(this);
	
			String colorValue = "#FFFFFF";
			int color = android.graphics.Color.parseColor(colorValue);
	
			// mutate gives each button its own background state, so the SRC white filter, which
			// replaces the drawable's pixels with white, does not spread to other views sharing
			// that drawable.
			scoringButton.getBackground().mutate()
					.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC));
			feedbackButton.getBackground().mutate()
					.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC));
			rematchButton.getBackground().mutate()
					.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC));
			closeButton.getBackground().mutate()
					.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC));
	
			// This local shadows the field of the same name, which is why the next lines use
			// this.gameOverText.
			String gameOverText = activity.getResources().getString(R.string.game_over);
	
			// Keeps the text before the last character with code 33 and upper-cases it. If that
			// character is missing, lastIndexOf gives -1, substring throws, and the rest of the
			// setup is skipped.
			String text = gameOverText.substring(0, gameOverText.lastIndexOf(33)).toUpperCase();
			this.gameOverText.setText(text);
	
			scoringButton.setText(activity.getResources().getString(R.string.scoring));
			// Starts hidden; only the NORMAL and CONTINUOUSPASS outcomes show it.
			scoringButton.setVisibility(View.GONE);
			
			String msg = "";
			GameState state = activity.appStorage.getReporter();
			// Kept in fields for the win message and for the later score breakdown.
			playerScore = state.players.get(state.myPlayerId).getScore();
			opponentScore = state.players.get(state.opponentPlayerId).getScore();
			
			// The rematch area is shown only when the game has at most two players.
			rematchContainer.setVisibility(state.players.size()<=2? View.VISIBLE: View.GONE);

			// All three values must be non-null; otherwise msg stays empty and the message view
			// shows nothing.
			if (state.gameOverReason != null
					&& state.winner != null && state.myPlayerId != null)
			{
				// The reason string is compared with the enum constant names, ignoring case.
				if (state.gameOverReason.equalsIgnoreCase(GameState.EndReason.NORMAL.name()))
				{
					scoringButton.setVisibility(View.VISIBLE);
					if (state.winner.equalsIgnoreCase(state.myPlayerId))
					{
						
						// The winning margin is the third format argument: 320 against 300 gives
						// "20".
						int ammountWonOrLost = Integer.parseInt(playerScore)
								- Integer.parseInt(opponentScore);
						msg = activity.getString(R.string.Game_Over_msg, activity.getResources().getString(R.string.you)
								, state.players.get(state.opponentPlayerId).getName()
								, ammountWonOrLost+"");
					}
					else
					{
						
						// Loss format arguments, in order: opponent name, opponent score, my
						// score.
						msg = activity.getString(R.string.won_with_a_score_of
								, state.players.get(state.opponentPlayerId).getName()
								, opponentScore,
								playerScore);
					}
				}
				else if (state.gameOverReason.equalsIgnoreCase(GameState.EndReason.RESIGN.name()))
				{
					
					// A resignation produces text only for the winner; the losing side keeps an
					// empty message.
					if (state.winner.equalsIgnoreCase(state.myPlayerId))
					{
						
						msg = activity.getString(R.string.live_game_over_resign);
					}
				}
				else if (state.gameOverReason.equalsIgnoreCase(GameState.EndReason.LIVETIMEOUTRESIGN.name()))
				{
					
					if (state.winner.equalsIgnoreCase(state.myPlayerId))
						msg = activity.getString(R.string.live_game_over_timeout_me);
					else
						msg = activity.getString(R.string.live_game_over_timeout_opp);
				}
				else if (state.gameOverReason.equalsIgnoreCase(GameState.EndReason.OPPONENT_DISCONNECT.name()))
				{
					if (state.winner.equalsIgnoreCase(state.myPlayerId))
						msg = activity.getString(R.string.live_game_over_disconnect_me);
					else
						msg = activity.getString(R.string.live_game_over_disconnect_opp);
				}
				else if (state.gameOverReason.equalsIgnoreCase(GameState.EndReason.MAX3PASS.name()))
				{
					if (state.winner.equalsIgnoreCase(state.myPlayerId))
						msg = activity.getString(R.string.live_game_over_max3pass_me);
					else
						msg = activity.getString(R.string.live_game_over_max3pass_opp);
				}
				else if (state.gameOverReason.equalsIgnoreCase(GameState.EndReason.CONTINUOUSPASS.name()))
				{
					scoringButton.setVisibility(View.VISIBLE);
					// The winner's score is passed first in both branches; the losing branch looks
					// up the winner's name in players by the winner id.
					if (state.winner.equalsIgnoreCase(state.myPlayerId))
						msg = activity.getString(R.string.live_game_over_continuous_pass, activity.getResources().getString(R.string.you)
								, playerScore, opponentScore);
					else
						msg = activity.getString(R.string.live_game_over_continuous_pass, state.players.get(state.winner).getName()
								, opponentScore, playerScore);
				}
			}

			player1Name.setText(activity.getResources().getString(R.string.you));
			String name = state.players.get(state.opponentPlayerId).getName();
			// Only the text before the first space is shown for the opponent, so a two-word name
			// displays just its first word.
			player2Name.setText(name.contains(" ")?name.substring(0, name.indexOf(" ")):name);

			// Avatar indices select entries in GameConstants.tileDrawables; an index out of range
			// throws and is logged.
			player1Image.setImageResource(GameConstants.tileDrawables[state.players.get(state.myPlayerId).getAvatarIndex()]);
			player2Image.setImageResource(GameConstants.tileDrawables[state.players.get(state.opponentPlayerId).getAvatarIndex()]);
	
			winMsgText.setText(msg);
	
			applyTextStyles();
			
			// Rematch handling happens after applyTextStyles, so the sizes set here win over those
			// applied to the original button.
			if(rematchCountdown>0){
				// In accept mode, the inflated button is replaced by a new themed one that fills
				// the rematch container. The container gets weight 1 and a height of 50 scaled
				// pixels, with zero width in landscape so that weight sets its share of the row.
				if (acceptRematch) {
					activity.prefs.playSound(GameConstants.scoreLimit);
					int width = rematchButton.getLayoutParams().width;
					int height = rematchButton.getLayoutParams().height;
					rematchButton = new Button(new ContextThemeWrapper(activity, R.style.AppTheme_Button));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					
					LinearLayout.LayoutParams layoutParams = 
							new LinearLayout.LayoutParams(landscape?0:LinearLayout.LayoutParams.WRAP_CONTENT, activity.scaleWidthPx(50));
	                layoutParams.weight = 1;
					rematchContainer.setLayoutParams(layoutParams);
					rematchButton.setLayoutParams(params);
					// Reusing the btnRematch id lets onClick forward this button's clicks to the
					// listener exactly as it did for the inflated button.
					rematchButton.setId(R.id.btnRematch);
					rematchButton.setOnClickListener(this);
					rematchButton.setTextColor(Color.parseColor("#FFFFFF"));
					
					if(rematchContainer!=null){
						// Clears the inflated button before the new one is added.
						rematchContainer.removeAllViews();
						rematchContainer.addView(rematchButton);
					}
				}
				if (landscape){
					rematchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(13));
				}
				else{
					rematchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(11));
				}
				rematchButton.setTypeface(activity.appStorage.getFonts().boldFont);
				
				// Started last, so that onTick relabels whichever button the rematchButton field
				// now holds.
				startRematchTimer(rematchCountdown);
			}
		}catch (Exception e) {
			MainActivity.logException(e);
		}
		return gameOverView;
	}
	
	/**
	 * Holds a single listener; a later call replaces the earlier one.
	 */
	public void setListener(GameOverListener listener){
		this.listener = listener;
	}

	/**
	 * Receives the view id of each clicked button other than btnScoring, such as R.id.btnRematch.
	 */
	public interface GameOverListener{
		void onActionSelected(int buttonId);
	}

	/**
	 * A sound plays on every click before dispatch.
	 */
	@Override
	public void onClick(View v) {
		try{
			activity.prefs.playSound(GameConstants.tilesLeft);
			int id = v.getId();
			if(id==R.id.btnScoring){
				// Toggles by comparing the current label with the scoring string. If they match,
				// the breakdown is shown and the label switches to the hide string; otherwise the
				// breakdown is removed.
				if(scoringButton.getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.scoring))){
					showScoreDetails();
					scoringButton.setText(activity.getResources().getString(R.string.hide));
				}
				else{
					// Detaching the rows lets the next show call add the same cached views again.
					scoreContainer.removeAllViews();
					scoringButton.setText(activity.getResources().getString(R.string.scoring));
				}
			}
			else if(listener!=null)
				listener.onActionSelected(id);
		}catch (Exception e) {
			MainActivity.logException(e);
		}
	}
}
