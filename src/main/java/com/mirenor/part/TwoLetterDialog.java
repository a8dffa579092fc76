/*
 * Shows a cancelable, untitled dialog listing two-letter words and closes it on a click. The
 * constructor builds the whole view once: it inflates the word layout, sizes the container,
 * header, footer, text and button through the game activity's ratio helpers, and fills the body
 * with one of two HTML word lists chosen by the dic argument. The same activity reference later
 * supplies the click sound in onClick.
 */
package com.mirenor.part;

import android.app.Dialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.GameBoardActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.base.Constants;

public class TwoLetterDialog extends Dialog  implements  OnClickListener {
	 
	/**
	 * Held for the whole dialog lifetime, both to scale sizes during construction and to reach
	 * mSettings for the button sound on click.
	 */
	private  GameBoardActivity mMainActivity = null;
	
	public TwoLetterDialog(GameBoardActivity context,String dic) {
		super(context); 
		mMainActivity = context ;
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.word);
        getWindow().setBackgroundDrawableResource(R.drawable.whiteroundedcorners);
        setCancelable(true);
        LinearLayout llTwoLetterWordContainer = (LinearLayout) findViewById(R.id.llTwoLetterWordContainer);
        // Only the width is overridden here; the height stays as the layout defines it, and 272 is
        // passed through getHorizontalRatio rather than used as raw pixels.
        llTwoLetterWordContainer.getLayoutParams().width 	= 	mMainActivity.getHorizontalRatio(272);
        llTwoLetterWordContainer.setPadding(3, 3, 3, 3);
        
        View llTwoLetterWordContainerHeader = (View) findViewById(R.id.llTwoLetterWordContainerHeader);
		llTwoLetterWordContainerHeader.getLayoutParams().height 	= 	mMainActivity.getVerticalRatio(47);
		
		TextView tvTwoLetterWordHeaderContainerTxt = (TextView) findViewById(R.id.tvTwoLetterWordHeaderContainerTxt);
		// COMPLEX_UNIT_PX makes the value returned by getTextRatio count as raw pixels, so the
		// scaling done by the activity is not scaled again as sp.
		tvTwoLetterWordHeaderContainerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMainActivity.getTextRatio(17));
		
		TextView tvTwoLetterWordBodyContainerTxt = (TextView) findViewById(R.id.tvTwoLetterWordBodyContainerTxt);
		tvTwoLetterWordBodyContainerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMainActivity.getTextRatio(15));
		tvTwoLetterWordBodyContainerTxt.setPadding(6, 3, 3, 6);
		// The match ignores case, so "sow" and "SOW" both select the first list, and every other
		// value selects the second; a null dic throws NullPointerException here before any list is
		// set.
		if (dic.equalsIgnoreCase("sow"))
			tvTwoLetterWordBodyContainerTxt.setText(Html.fromHtml("<font color=\"#FF0000\">A</font>A  AB  AD  AE  AG  AH  AI  AL  AM  AN  AR  AS  AT  AW  AX  AY  **  <font color=\"#FF0000\">B</font>A  BE  BI  BO  BY  **  <font color=\"#FF0000\">C</font>H  **  <font color=\"#FF0000\">D</font>E  DI  DO  **  <font color=\"#FF0000\">E</font>A  ED  EE  EF  EH  EL  EM  EN  ER  ES  ET  EX  **  <font color=\"#FF0000\">F</font>A  EF  **  <font color=\"#FF0000\">G</font>I  GO  GU  **  <font color=\"#FF0000\">H</font>A  HE  HI  HM  HO  **  <font color=\"#FF0000\">I</font>D  IF  IN  IS  IT  **  <font color=\"#FF0000\">J</font>O  **  <font color=\"#FF0000\">K</font>A  KI  **  <font color=\"#FF0000\">L</font>A  LI  LO  **  <font color=\"#FF0000\">M</font>A  ME  MI  MM  MO  MU  MY  **  <font color=\"#FF0000\">N</font>A  NE  NO  NU  **  <font color=\"#FF0000\">O</font>D  OE  OF  OH  OI  OM  ON  OP  OR  OS  OW  OX  OY  **  <font color=\"#FF0000\">P</font>A  PE  PI  PO  **  <font color=\"#FF0000\">Q</font>I  **  <font color=\"#FF0000\">R</font>E  **  <font color=\"#FF0000\">S</font>H  SI  SO  ST  **  <font color=\"#FF0000\">T</font>A  TE  TI  TO  **  <font color=\"#FF0000\">U</font>G  UH  UM  UN  UP  UR  US  UT  **  <font color=\"#FF0000\">W</font>E  WO  **  <font color=\"#FF0000\">X</font>I  XU  **  <font color=\"#FF0000\">Y</font>A  YE  YO  YU  **  <font color=\"#FF0000\">Z</font>A  ZO"));
		else
			tvTwoLetterWordBodyContainerTxt.setText(Html.fromHtml("<font color=\"#FF0000\">A</font>A  AB  AD  AE  AG  AH  AI  AL  AM  AN  AR  AS  AT  AW  AX  AY  **  <font color=\"#FF0000\">B</font>A  BE  BI  BO  BY  **  <font color=\"#FF0000\">D</font>E  DO  **  <font color=\"#FF0000\">E</font>D  EF  EH  EL  EM  EN  ER  ES  ET  EX  ** <font color=\"#FF0000\">F</font>A  FE  ** <font color=\"#FF0000\">G</font>O  **  <font color=\"#FF0000\">H</font>A  HE  HI  HM  HO  **  <font color=\"#FF0000\">I</font>D  IF  IN  IS  IT  **  <font color=\"#FF0000\">J</font>O  **  <font color=\"#FF0000\">K</font>A  KI  **  <font color=\"#FF0000\">L</font>A  LI  LO  **  <font color=\"#FF0000\">M</font>A  ME  MI  MM  MO  MU  MY  **  <font color=\"#FF0000\">N</font>A  NE  NO  NU  **  <font color=\"#FF0000\">O</font>D  OE  OF  OH  OI  ON  OP  OR  OS  OW  OX  OY  **  <font color=\"#FF0000\">P</font>A  PE  PI  **  <font color=\"#FF0000\">Q</font>I  **  <font color=\"#FF0000\">R</font>E  **  <font color=\"#FF0000\">S</font>I  SO  **  <font color=\"#FF0000\">T</font>A  TI  TO  **  <font color=\"#FF0000\">U</font>H  UM  UN  UP  US  UT  **  <font color=\"#FF0000\">W</font>E  WO  **  <font color=\"#FF0000\">X</font>I  XU  **  <font color=\"#FF0000\">Y</font>A  YE  YO  **  <font color=\"#FF0000\">Z</font>A"));
	    // Footer height uses the same scaled 47 as the header, keeping the two bars equal.
	    View llTwoLetterWordContainerFooter = findViewById(R.id.llTwoLetterWordContainerFooter);
	    llTwoLetterWordContainerFooter.getLayoutParams().height 	= 	mMainActivity.getVerticalRatio(47);
	
		ImageView twoLetterCancelButton = (ImageView) findViewById(R.id.twoLetterCancelButton);
		// New params replace whatever the layout gave the button, fixing it to 66 by 24 scaled
		// units.
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(mMainActivity.getHorizontalRatio(66), mMainActivity.getVerticalRatio(24));
		twoLetterCancelButton.setLayoutParams(btnParams);
		// The dialog itself is the listener, so this button's taps reach onClick below.
		twoLetterCancelButton.setOnClickListener(this);
	}

	/**
	 * The sound plays and the dialog is dismissed on every click, whichever view is clicked; the
	 * switch case for the cancel button has no statements, so it changes nothing about that
	 * outcome.
	 */
	@Override	
		public void onClick(View v) {
			
			mMainActivity.mSettings.playGameSound(Constants.__BTN_SND);
			switch (v.getId()) {
				case R.id.twoLetterCancelButton:
				 
			}
			dismiss();		 
		}
}
