/*
 * Runs a seven-page swipeable tutorial whose pages are built lazily into empty FrameLayout
 * containers that onCreate adds to a SwipeView. init fills pages 0 and 1, and PageChangeListener
 * then builds the page beyond the one swiped to and empties the page two steps away, so only about
 * three pages hold views at once. createPageView inflates a page and rebinds the shared view
 * fields (headerText, subHeaderText, bodyLayout, boardLayout) to it. It then calls one show
 * method, which draws boards, bubbles or bullet rows into whatever those fields currently point
 * at. Closing goes through closeTutorial from either the cancel button or a key press.
 */
package com.mirenor.Mirenor;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.mirenor.swipes.PageControl;
import com.mirenor.swipes.SwipeView;
import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingScreen;

import java.util.Vector;

public class TutorialActivity extends MainActivity {

	/**
	 * Holds seven FrameLayout containers created in onCreate; page content is added to and removed
	 * from their first-level children by index.
	 */
	private SwipeView swipeView;
	/**
	 * Board layout string read one character per cell by buildBoard9 and buildBoard15; each show
	 * method assigns it just before building a board.
	 */
	private String boardCode = null;
	/**
	 * Both are computed in createPageView; scaleDp divides by the reference height and multiplies
	 * by boardHeight, so every scaleDp result depends on createPageView having run first.
	 */
	private int tileSize = 0, boardHeight = 0;
	/**
	 * Tracks the bubbles added by addBubble so that clearBubbles can detach them again.
	 */
	private Vector<RelativeLayout> bubbleViews = new Vector<RelativeLayout>();

	private LayoutParams bubbleParams = null;
	private LinearLayout.LayoutParams rowParams = null, textParams = null;
	private RelativeLayout bubbleLayout = null, bodyLayout = null, subHeaderLayout = null;
	/**
	 * Cleared in onRestart so that init fills pages 0 and 1 only on the first start and never adds
	 * duplicate page views after a restart.
	 */
	private boolean firstRun = true;
	private LinearLayout rowLayout = null, boardLayout = null;
	private TextView bodyText = null, bulletText = null, headerText = null, subHeaderText = null;
	private ImageView iconView = null;
	private PageControl pageControl = null;

	/**
	 * Shows three grey bullet boxes instead of a board; the third box has two bullets because its
	 * third row argument is null.
	 */
	private void showEndGameRules() {
		boardLayout.removeAllViews();
		addBulletRows(0, getString(R.string.value_of_tiles_left), null, null);
		addBulletRows(scaleDp(10), getString(R.string.end_last_move), null, null);
		addBulletRows(scaleDp(10), getString(R.string.rematch_friend), getString(R.string.recently_completed_game), null);
		headerText.setText(getString(R.string.how_a_game_ends));
		subHeaderText.setText(getString(R.string.tile_over));
	}

	/**
	 * Uses a 9x9 board, so boardCode must hold at least 81 characters; the three bubbles are
	 * placed with scaleDp margins over bodyLayout.
	 */
	private void showBonusSquaresPage() {
		boardLayout.removeAllViews();
		clearBubbles();
		addBubble(scaleDp(20), scaleDp(20), getString(R.string.tutorial_2w_3w));
		addBubble(scaleDp(170), scaleDp(110), getString(R.string.tutorial_2l_3l));
		addBubble(scaleDp(20), scaleDp(215), getString(R.string.tutorial_2l_3w));
		boardCode = "WPWWWWWPWPWWWWWWWPWWWLWLWWWWWwWmatchWloveWWWaWWrWWWLWrWWdLWLWWdPWWWWWWWsWPWWWWWPW";
		buildBoard9();
		headerText.setText(getString(R.string.scoring_points));
		subHeaderText.setText(getString(R.string.tutorial_bingo));
	}

	/**
	 * Uses the 15x15 board, so boardCode needs at least 225 characters; bubble left margins here
	 * use scaleWidthPx instead of scaleDp.
	 */
	private void showObjectivePage() {
		boardLayout.removeAllViews();
		clearBubbles();
		addBubble(scaleWidthPx(20), scaleDp(20), getString(R.string.tutorial_new_words));
		addBubble(scaleWidthPx(170), scaleDp(110), getString(R.string.tutorial_center_star));
		addBubble(scaleWidthPx(20), scaleDp(230), getString(R.string.tutorial_tap_twice));
		boardCode = "RWWLWWWRWWWLWWRWWPWWWLWLWWWPWWWPWWWBWWWBWWWPWLWWWPWWWWWPWWWLWWWPWWW@WWWPWWWWWBWWWL@LWWWBWWWLWWWLW@WLWWWLWRWWW!!!C###WWWRWLWWWLW$WLWWWLWWWBWWWL$LWWWBWWWWWPWWW$WWWPWWWLWWWPWWWWWPWWWLWPWWWBWWWBWWWPWWWPWWWLWLWWWPWWRWWLWWWRWWWLWWR";
		buildBoard15();
		headerText.setText(getString(R.string.game_objective));
		subHeaderText.setText(getString(R.string.tutorial_form_words));
	}

	/**
	 * The slide animation is applied after finish() so that it replaces the default exit
	 * transition.
	 */
	private void closeTutorial() {
		finish();
		overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
	}

	/**
	 * Adds one icon-plus-text row to boardLayout, with a width of thumbnailWidth minus 40 and a
	 * top margin in pixels. The header and body are wrapped in font tags and parsed with
	 * Html.fromHtml, so the header shows bold in red and the body in grey on one line.
	 */
	private void addButtonRow(int topMargin, int imgRes, String header, String body) {

		rowParams = new LinearLayout.LayoutParams(GameConstants.thumbnailWidth - 40, LinearLayout.LayoutParams.WRAP_CONTENT);
		rowParams.topMargin = topMargin;

		rowLayout = new LinearLayout(this);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		iconView = new ImageView(this);
		iconView.setImageResource(imgRes);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(scaleWidthPx(32), scaleHeightPx(32));
		rowLayout.addView(iconView, iconParams);

		bodyText = new TextView(this);
		String next = "<font color=\"#FF4444\"><b>" + header + "</b></font> " + "<font color=\"#777777\">" + body + "</font>";
		bodyText.setText(Html.fromHtml(next));
		bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(13));
		bodyText.setTypeface(appStorage.getFonts().bodyTypeface);

		textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = scaleWidthPx(5);
		rowLayout.addView(bodyText, textParams);

		boardLayout.addView(rowLayout, rowParams);
	}

	// Maps a board code character to the matching tile image
	private void setTileBackground(char who, ImageView cell) {
		// Any character not listed here leaves the cell with no drawable, so it shows only the
		// table background. 'W' sets the image rather than the background, and in dark theme a
		// colour filter tints it. The four bonus letters switch to night drawables in dark theme.
		switch(who) {
			case 'C':
				cell.setBackgroundResource(R.drawable.ic_plus);
				break;
			case 'L':
				cell.setBackgroundResource(isDarkThemeEnabled() ? R.drawable.l2l_night : R.drawable.l2l);
				break;
			case 'P':
				cell.setBackgroundResource(isDarkThemeEnabled() ? R.drawable.l2w_night : R.drawable.l2w);
				break;
			case 'B':
				cell.setBackgroundResource(isDarkThemeEnabled() ? R.drawable.l3l_night : R.drawable.l3l);
				break;
			case 'R':
				cell.setBackgroundResource(isDarkThemeEnabled() ? R.drawable.l3w_night : R.drawable.l3w);
				break;
			case '!':
				cell.setBackgroundResource(R.drawable.x1);
				break;
			case '@':
				cell.setBackgroundResource(R.drawable.x2);
				break;
			case '#':
				cell.setBackgroundResource(R.drawable.x3);
				break;
			case '$':
				cell.setBackgroundResource(R.drawable.x4);
				break;
			case 'W':
				cell.setImageResource(R.drawable.l0l);
				if (isDarkThemeEnabled()) {
					cell.setColorFilter(Color.parseColor("#333333"));
				}
				break;
			case 'c':
				cell.setBackgroundResource(R.drawable.oc);
				break;
			case 'd':
				cell.setBackgroundResource(R.drawable.od);
				break;
			case 'e':
				cell.setBackgroundResource(R.drawable.oe);
				break;
			case 'a':
				cell.setBackgroundResource(R.drawable.oa);
				break;
			case 'h':
				cell.setBackgroundResource(R.drawable.oh);
				break;
			case 's':
				cell.setBackgroundResource(R.drawable.os);
				break;
			case 'o':
				cell.setBackgroundResource(R.drawable.oo);
				break;
			case 'w':
				cell.setBackgroundResource(R.drawable.ow);
				break;
			case 'v':
				cell.setBackgroundResource(R.drawable.ov);
				break;
			case 'm':
				cell.setBackgroundResource(R.drawable.om);
				break;
			case 'l':
				cell.setBackgroundResource(R.drawable.ol);
				break;
			case 'r':
				cell.setBackgroundResource(R.drawable.or);
				break;
			case 't':
				cell.setBackgroundResource(R.drawable.ot);
				break;
		}
	}

	/**
	 * Builds one padded dark box with up to three "- " bullet lines and appends it to boardLayout.
	 * Each null row is skipped, so passing null for row3 gives a two-line box. If all three rows
	 * are null, an empty padded box is still added.
	 */
	private void addBulletRows(int topMargin, String row1, String row2, String row3) {

		rowParams = new LinearLayout.LayoutParams(GameConstants.thumbnailWidth - 40, LinearLayout.LayoutParams.WRAP_CONTENT);
		rowParams.topMargin = topMargin;

		rowLayout = new LinearLayout(this);
		rowLayout.setPadding(scaleDp(10), scaleDp(10), scaleDp(10), scaleDp(10));
		rowLayout.setBackgroundColor(Color.rgb(50, 50, 50));
		rowLayout.setOrientation(LinearLayout.VERTICAL);

		if(row1 != null) {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			bulletText = new TextView(this);
			bulletText.setTextColor(Color.WHITE);
			bulletText.setTypeface(appStorage.getFonts().bodyTypeface);
			bulletText.setText("- ");
			bulletText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(13));
			ll.addView(bulletText);

			bodyText = new TextView(this);
			bodyText.setTextColor(Color.WHITE);
			bodyText.setTypeface(appStorage.getFonts().bodyTypeface);
			bodyText.setText(row1);
			bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(13));
			ll.addView(bodyText);

			rowLayout.addView(ll);
		}

		if(row2 != null) {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			TextView bullet = new TextView(this);
			bullet.setTextColor(Color.WHITE);
			bullet.setTypeface(appStorage.getFonts().bodyTypeface);
			bullet.setText("- ");
			bullet.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(13));
			ll.addView(bullet);

			TextView text = new TextView(this);
			text.setTextColor(Color.WHITE);
			text.setTypeface(appStorage.getFonts().bodyTypeface);
			text.setText(row2);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(13));
			ll.addView(text);

			rowLayout.addView(ll);
		}

		if(row3 != null) {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			TextView bullet = new TextView(this);
			bullet.setTextColor(Color.WHITE);
			bullet.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(13));
			bullet.setTypeface(appStorage.getFonts().bodyTypeface);
			bullet.setText("- ");
			ll.addView(bullet);

			TextView text = new TextView(this);
			text.setTextColor(Color.WHITE);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(13));
			text.setTypeface(appStorage.getFonts().bodyTypeface);
			text.setText(row3);
			ll.addView(text);

			rowLayout.addView(ll);
		}
		boardLayout.addView(rowLayout, rowParams);
	}

	/**
	 * Positions a fixed-width text box inside the RelativeLayout bodyLayout purely by left and top
	 * margins, so it floats over the board drawn in boardLayout. The bubble is recorded in
	 * bubbleViews for later removal.
	 */
	private void addBubble(int leftMargin, int topMargin, String info) {
		bubbleParams = new LayoutParams(scaleWidthPx(130), LayoutParams.WRAP_CONTENT);
		bubbleParams.leftMargin = leftMargin;
		bubbleParams.topMargin = topMargin;
		bubbleLayout = new RelativeLayout(this);
		bubbleLayout.setPadding(scaleDp(10), scaleDp(5), scaleDp(10), scaleDp(5));
		bubbleLayout.setBackgroundColor(isDarkThemeEnabled() ? Color.parseColor("#9a9a9a") : Color.rgb(50, 50, 50));
		bodyText = new TextView(this);
		bodyText.setTextColor(Color.WHITE);
		bodyText.setTypeface(appStorage.getFonts().bodyTypeface);
		bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(13));
		bodyText.setText(info);
		bubbleLayout.addView(bodyText);
		bodyLayout.addView(bubbleLayout, bubbleParams);
		bubbleViews.add(bubbleLayout);
	}

	/**
	 * Removes bubbles only from the bodyLayout currently bound, then empties the vector regardless
	 * of which page each bubble was added to.
	 */
	private void clearBubbles() {
		if(bubbleViews.size() <= 0) {
			return;
		}
		for(int i = 0; i < bubbleViews.size(); i++) {
			bodyLayout.removeView(bubbleViews.get(i));
		}
		bubbleViews.removeAllElements();
	}

	private void addPagesToSwipe() {
		// The Thread object is only used as a Runnable; run executes on the UI thread and no new
		// thread is started. Pages 0 and 1 are built so that the first page and its right
		// neighbour are ready before any swipe.
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				((ViewGroup) swipeView.getChildContainer().getChildAt(0)).addView(createPageView(0));
				((ViewGroup) swipeView.getChildContainer().getChildAt(1)).addView(createPageView(1));
			}
		});
	}

	/**
	 * Each call inflates a fresh tutorial_layout and repoints the shared field references at its
	 * views before dispatching on index. Every show method therefore writes into this new page,
	 * and older pages keep their content but can no longer be reached through the fields. Indices
	 * outside 0..6 return a page with only header styling and no content.
	 */
	private View createPageView(final int index) {
		View view = View.inflate(this, R.layout.tutorial_layout, null);
		RelativeLayout.LayoutParams headerTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headerTextParams.topMargin = scaleHeightPx(10);
		headerTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// The close button is square, sized from the width scale, pinned to the right edge and
		// bottom-aligned with the header text.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(scaleWidthPx(25), scaleWidthPx(25));
		closeParams.rightMargin = scaleWidthPx(5);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tvTutorialHeaderTxt);

		headerText = (TextView)view.findViewById(R.id.tvTutorialHeaderTxt);
		subHeaderLayout = (RelativeLayout)view.findViewById(R.id.rlTutorialSubHeader);
		subHeaderText = (TextView)view.findViewById(R.id.tvTutorialSubHeaderTxt);
		bodyLayout = (RelativeLayout)view.findViewById(R.id.rlTutorialbody);
		boardLayout = (LinearLayout)view.findViewById(R.id.llTutorialBoard);
		headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(20));
		headerText.setTypeface(appStorage.getFonts().headingTypeface);
		headerText.setLayoutParams(headerTextParams);
		ImageView cancelBtn = (ImageView)view.findViewById(R.id.ivCancelBtn);
		cancelBtn.setLayoutParams(closeParams);
		cancelBtn.setOnClickListener(this);
		// Sets a fixed 100-unit scaled height for the subheader; showFinalPage later raises it to
		// 130.
		subHeaderLayout.getLayoutParams().height = scaleHeightPx(100);
		subHeaderLayout.setPadding(scaleWidthPx(10), 0, scaleWidthPx(10), 0);
		subHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(15));
		subHeaderText.setTypeface(appStorage.getFonts().bodyTypeface);
		// Fit 15 tiles across the screen width
		tileSize = (GameConstants.thumbnailWidth - 8 * 2) / 15;
		// For example, a thumbnailWidth of 480 gives tileSize (480-16)/15 = 30, because integer
		// division drops the remainder, and boardHeight 15*30+16 = 466. Both the board and body
		// layouts get this height, so bubbles and board share one area.
		boardHeight = (15 * tileSize) + 8 * 2;
		boardLayout.getLayoutParams().height = boardHeight;
		bodyLayout.getLayoutParams().height = boardHeight;
		switch(index) {
			case 0:
				showIntroPage();
				break;
			case 1:
				showObjectivePage();
				break;
			case 2:
				showBonusSquaresPage();
				break;
			case 3:
				showRulesPage();
				break;
			case 4:
				showActionButtons();
				break;
			case 5:
				showEndGameRules();
				break;
			case 6:
				showFinalPage();
				break;
		}
		return view;
	}

	/**
	 * Builds a vertical table of 15 horizontal rows with 15 cells each, reading boardCode left to
	 * right and top to bottom. Reading past the end of the string throws
	 * StringIndexOutOfBoundsException. Each row is 15*tileSize+15 wide to fit 15 cells plus their
	 * 1px right margins. Only the last row gets a bottom margin, so the grey or black table colour
	 * shows as 1px grid lines on every side.
	 */
	private void buildBoard15() {
		boardLayout.removeAllViews();
		int index = 0;
		LinearLayout.LayoutParams curCellParams = new LinearLayout.LayoutParams(tileSize, tileSize);
		curCellParams.rightMargin = 1;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(15 * tileSize + 15, LayoutParams.WRAP_CONTENT);
		rowParams.topMargin = 1;
		rowParams.leftMargin = 1;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15 * tileSize + 15, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 1;
		layoutParams.leftMargin = 1;
		layoutParams.bottomMargin = 1;
		LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		LinearLayout table = new LinearLayout(this);
		table.setOrientation(LinearLayout.VERTICAL);
		table.setBackgroundColor(isDarkThemeEnabled() ? Color.rgb(0, 0, 0) : Color.rgb(203, 201, 201));
		for(int i = 0; i < 15; i++) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for(int j = 0; j < 15; j++) {
				ImageView cell = new ImageView(this);
				setTileBackground(boardCode.charAt(index), cell);
				index++;
				row.addView(cell, curCellParams);
			}
			if(i == 14) {
				table.addView(row, layoutParams);
			} else {
				table.addView(row, rowParams);
			}
		}
		boardLayout.addView(table, tableParams);
	}

	// Scales a value relative to a 316px reference board height, never below 1
	private int scaleDp(int i) {
		// For example, with boardHeight 466, scaleDp(10) = 10/316*466 = 14.7, truncated to 14. A
		// result of 0 becomes 1, so small positive sizes never vanish. Negative inputs stay
		// negative, as with scaleDp(-10) = -14 in showActionButtons. Before boardHeight is set, it
		// is 0 and every input returns 1.
		int val = (int) (((i / 316.0) * boardHeight));
		if(val == 0) {
			return 1;
		}
		return val;
	}

	/**
	 * Cell size does not come from tileSize. For example, a thumbnailWidth of 480 gives (480-40)/9
	 * = 48 px, and each row is 9*48+18 = 450 wide to fit the 2px right margins. boardCode needs at
	 * least 81 characters, and the last row alone gets a bottom margin.
	 */
	private void buildBoard9() {
		boardLayout.removeAllViews();
		int index = 0;
		int size = (GameConstants.thumbnailWidth - 4 * 10) / 9;
		LinearLayout.LayoutParams curCellParams = new LinearLayout.LayoutParams(size, size);
		curCellParams.rightMargin = 2;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(9 * size + 18, LayoutParams.WRAP_CONTENT);
		rowParams.topMargin = 2;
		rowParams.leftMargin = 2;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(9 * size + 18, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 2;
		layoutParams.leftMargin = 2;
		layoutParams.bottomMargin = 2;
		LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		LinearLayout table = new LinearLayout(this);
		table.setOrientation(LinearLayout.VERTICAL);
		table.setBackgroundColor(isDarkThemeEnabled() ? Color.rgb(0, 0, 0) : Color.rgb(203, 201, 201));

		for(int i = 0; i < 9; i++) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for(int j = 0; j < 9; j++) {
				ImageView cell = new ImageView(this);
				setTileBackground(boardCode.charAt(index), cell);
				index++;
				row.addView(cell, curCellParams);
			}
			if(i == 8) {
				table.addView(row, layoutParams);
			} else {
				table.addView(row, rowParams);
			}
		}
		boardLayout.addView(table, tableParams);
	}

	/**
	 * Drops references to the last-built page's views. bodyLayout, boardLayout and the swipe views
	 * are cleared separately in releaseCallbacks.
	 */
	private void clearFields() {
		bubbleParams = null;
		rowParams = null;
		textParams = null;
		bubbleLayout = null;
		subHeaderLayout = null;
		rowLayout = null;
		bodyText = null;
		bulletText = null;
		headerText = null;
		subHeaderText = null;
		iconView = null;
	}

	private void showActionButtons() {
		boardLayout.removeAllViews();
		// The negative scaled margin pulls the first button row upward; the following four rows
		// are spaced by a positive scaled margin.
		addButtonRow(scaleDp(-10), R.drawable.tutorial_play_btn, getString(R.string.play), getString(R.string.place_tiles_on_board));
		addButtonRow(scaleDp(10), R.drawable.tutorial_swap_btn, getString(R.string.swap), getString(R.string.unable_to_make_word));
		addButtonRow(scaleDp(10), R.drawable.tutorial_pass_btn, getString(R.string.pass), getString(R.string.pass_your_turn));
		addButtonRow(scaleDp(10), R.drawable.tutorial_suffle_btn, getString(R.string.shuffle), getString(R.string.all_you_need));
		addButtonRow(scaleDp(10), R.drawable.tutorial_recall_btn, getString(R.string.recall), getString(R.string.get_all_tiles_back));
		headerText.setText(getString(R.string.action_buttons));
		subHeaderText.setText(getString(R.string.explained_main_buttons));
	}

	private void showRulesPage() {
		boardLayout.removeAllViews();
		clearBubbles();
		addBulletRows(0, getString(R.string.open_source_dict), getString(R.string.suggest_words), getString(R.string.prefix_suffix));
		addBulletRows(scaleDp(10), getString(R.string.no_dict_change), getString(R.string.not_diagonal), null);
		addBulletRows(scaleDp(10), getString(R.string.your_rating_changes), getString(R.string.max_days_for_move), getString(R.string.games_at_a_time));
		headerText.setText(getString(R.string.important_rules));
		subHeaderText.setText(getString(R.string.proper_nouns));
	}

	private void showIntroPage() {
		clearBubbles();
		// buildBoard15 clears boardLayout itself, so this page needs no removeAllViews of its own.
		boardCode = "RWWLWWWRWWWLWWRWWPWWWLWLWWWPWWWPWWWBWWWBWWWPWLWWWPWWWWWPWWWLWWWPWWWWWWWPWWWWWBWWWLWLWWWBWWWLWWWwWmatchWLWRWWWloveWWWaWWRWLWWWrWWWLWrWLWWWBWWdLWLWWdBWWWWWPWWWWWWWsWWWLWWWPWWWWWPWWWLWPWWWBWWWBWWWPWWWPWWWLWLWWWPWWRWWLWWWRWWWLWWR";
		buildBoard15();
		headerText.setText(getString(R.string.welcome_to_mirenor));
		subHeaderText.setText(getString(R.string.tutorial_intro));
	}

	private void showFinalPage() {
		boardLayout.removeAllViews();
		// The final page has no board, so it gives the subheader extra height for the closing
		// text.
		subHeaderLayout.getLayoutParams().height = scaleHeightPx(130);
		headerText.setText(getString(R.string.thank_you));
		subHeaderText.setText(getString(R.string.now_ready_to_play));
	}

	@Override
	public void releaseCallbacks() {
		if(pageControl != null) {
			pageControl.removeAllViews();
			pageControl = null;
		}
		if(swipeView != null) {
			swipeView.removeAllViews();
			swipeView = null;
		}
		if(boardLayout != null) {
			boardLayout.removeAllViews();
			boardLayout = null;
		}
		boardCode = null;
		if(bubbleViews != null) {
			bubbleViews.removeAllElements();
			bubbleViews = null;
		}
		bodyLayout = null;
		clearFields();
	}

	@Override
	public void init() {
		// Logs the screen label and an analytics event for screen 1, because page 0 is visible at
		// start and PageChangeListener only logs later changes.
		if(firstRun) {
			addPagesToSwipe();
			TrackingScreen screenId = TrackingScreen.TUTORIAL_SCREEN;
			onGameMessage(screenId.getLabel());
			MainActivity
					.logAnalyticsEvent(screenId.getLabel(), TrackingAction.TUTORIAL.getLabel(), "Screen " + Integer.toString(1), -1L);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.ivCancelBtn:
				closeTutorial();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before the content view is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if(GameConstants.thumbnailHeight < 480) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setRequestedOrientation(7);
		setContentView(R.layout.tutorial_structure);
		pageControl = (PageControl) findViewById(R.id.page_control);
		pageControl.setBase(this);
		swipeView = (SwipeView) findViewById(R.id.swipe_view);
		// Adds one empty container per page, seven in all, matching indices 0 to 6 in
		// createPageView. Only the first and last containers get MATCH_PARENT layout params here.
		for(int index = 0; index < 7; index++) {
			View view = new FrameLayout(this);
			if(index == 0 || index == 6) {
				view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			swipeView.addView(view);
		}
		PageChangeListener listener = new PageChangeListener();
		swipeView.setOnPageChangedListener(listener);
		swipeView.setPageControl(pageControl);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart only runs after onStop, so a later init skips rebuilding the initial pages.
		firstRun = false;
	}

	@Override
	public void onKeyPressed(int i, KeyEvent keyevent) {
		switch(i) {
			case 4:
				closeTutorial();
				break;
		}
	}

	/**
	 * Keeps a sliding window of built pages around the current one and logs each page change as a
	 * 1-based screen number.
	 */
	private class PageChangeListener implements SwipeView.OnPageChangedListener {

		@Override
		public void onPageChanged(int previous, int next) {
			// Moving forward builds the page after next unless next is the last page, and empties
			// the page before previous unless previous is the first. For example, swiping from 2
			// to 3 builds page 4 and empties page 1, leaving pages 2, 3 and 4 with content. The
			// logic assumes single-page moves.
			if(next > previous) {
				if(next != (swipeView.getPageCount() - 1)) {
					((ViewGroup) swipeView.getChildContainer().getChildAt(next + 1)).addView(createPageView(next + 1));
				}
				if(previous != 0) {
					((ViewGroup) swipeView.getChildContainer().getChildAt(previous - 1)).removeAllViews();
				}
			} else {
				// Moving back mirrors the forward case. For example, swiping from 3 to 2 builds
				// page 1 and empties page 4.
				if(next != 0) {
					((ViewGroup) swipeView.getChildContainer().getChildAt(next - 1)).addView(createPageView(next - 1));
				}
				if(previous != (swipeView.getPageCount() - 1)) {
					((ViewGroup) swipeView.getChildContainer().getChildAt(previous + 1)).removeAllViews();
				}
			}
			MainActivity.logAnalyticsEvent(TrackingScreen.TUTORIAL_SCREEN.getLabel(), TrackingAction.TUTORIAL.getLabel(),
					"Screen " + Integer.toString(next + 1), -1L);
		}
	}
}
