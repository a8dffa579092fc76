/*
 * Builds a headerless dialog that lists the valid two-letter words for one language. The language
 * code comes from the configured dictionary when useDefaultLanguage is set, and otherwise from the
 * current game's country code. The constructor fills in everything once through populateWords, and
 * showWords displays the dialog and reports the screen for tracking. The game number line appears
 * only when the game's language is used and the app is outside the robot and tutorial modes.
 * Touches are offered to the activity's gesture detector before the dialog's own views.
 */
package com.mirenor.Mirenor;

import android.app.Dialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.GameConstants;
import app.common.TrackingScreen;

public class TwoLetterWordsDialog extends Dialog {

    MainActivity activity;
    LinearLayout container = null;
    /**
     * Passed to setCancelable, so back presses close the dialog.
     */
    private boolean cancelable = true;
    /**
     * True means the words follow the configured dictionary rather than the current game; it also
     * hides the game number.
     */
    private boolean useDefaultLanguage;

    public TwoLetterWordsDialog(MainActivity activity, boolean useDefaultLanguage) {
        super(activity);
        this.activity = activity;
        this.useDefaultLanguage = useDefaultLanguage;
        setCancelable(cancelable);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.word);
        // Fixed size: 300 by 320, both scaled with the width helper.
        getWindow().setLayout(activity.scaleWidthPx(300), activity.scaleWidthPx(320));
        populateWords();
    }

    /**
     * Called only from the constructor, so the heading, word list and game number are fixed when
     * the dialog is created.
     */
    private void populateWords() {
        RelativeLayout summaryHeading = (RelativeLayout) findViewById(R.id.rlnewheading);
        summaryHeading.getLayoutParams().height = activity.scaleHeightPx(35);

        TextView heading = (TextView) findViewById(R.id.ivMirenor);
        heading.setTypeface(activity.appStorage.getFonts().primary);
        heading.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.scaleDensityPx(16));

        // The backborder header row is hidden, leaving the heading bar and body.
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.backborder);
        headerLayout.setVisibility(View.GONE);

        // Small vertical padding lets the long word list use most of the body height.
        View topLayout = findViewById(R.id.rlTwoLetterWordBodyTag2);
        topLayout.setPadding(activity.scaleWidthPx(16), activity.scaleWidthPx(5),
                activity.scaleWidthPx(16), activity.scaleWidthPx(5));

        TextView bodyTxt1 = (TextView) findViewById(R.id.tvBodyMainTxt);
        bodyTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.scaleDensityPx(16));
        bodyTxt1.setTypeface(activity.appStorage.getFonts().primary);

        String lang;
        // The configured dictionary code is used outside a game; otherwise the language follows
        // the current game.
        if (useDefaultLanguage) {
            // This is where the lowercase "twl" code can arrive, and the US branch below accepts
            // it.
            lang = activity.appStorage.getConfig().getDictionary();
        } else {
            lang = activity.appStorage.getReporter().getCountryCode();
        }
        // Only IT, US (the settings' code "twl") and FR match, ignoring case. Any other code gets the UK heading and list.
        if (lang.equalsIgnoreCase("IT")) {
            // The heading is the shared prefix string followed by the language name in
            // parentheses.
            heading.setText(activity.getString(R.string.two_letter_words_in) + " ("
                    + activity.getString(R.string.italian) + ")");
            // In every list, the first letter of each group is wrapped in a red font tag to mark
            // where a new starting letter begins; the Italian list separates words with two
            // spaces.
            bodyTxt1.setText(Html
                    .fromHtml("<font color=\"#FF0000\">A</font>D  AH  AI  AL  AM  AT  "
                            + "<font color=\"#FF0000\">B</font>A  BE  BI  BO  BU  "
                            + "<font color=\"#FF0000\">C</font>A  CD  CE  CI  CO  CU  CX  "
                            + "<font color=\"#FF0000\">D</font>A  DE  DI  DO  DU  "
                            + "<font color=\"#FF0000\">E</font>A  ED  EE  EH  EI  EL  EN  "
                            + "EO  ES  ET  EX  "
                            + "<font color=\"#FF0000\">F</font>A  FE  FI  FM  FO  FU  "
                            + "<font color=\"#FF0000\">G</font>E  GI  GO  "
                            + "<font color=\"#FF0000\">H</font>A  HE  HI  HM  HO  "
                            + "<font color=\"#FF0000\">I</font>D  IH  IL  IN  IO  "
                            + "<font color=\"#FF0000\">K</font>O  "
                            + "<font color=\"#FF0000\">L</font>A  LE  LI  LO  LP  "
                            + "<font color=\"#FF0000\">M</font>A  ME  MI  MM  MO  MU  "
                            + "<font color=\"#FF0000\">N</font>E  NI  NO  NU  "
                            + "<font color=\"#FF0000\">O</font>C  OD  OE  OH  OI  OK  ON  OR  "
                            + "<font color=\"#FF0000\">P</font>A  PC  PE  PH  PI  PO  PS  PU  "
                            + "<font color=\"#FF0000\">Q</font>U  "
                            + "<font color=\"#FF0000\">R</font>E  RH  RO  "
                            + "<font color=\"#FF0000\">S</font>A  SE  SI  SO  SS  ST  SU  "
                            + "<font color=\"#FF0000\">T</font>A  TE  TI  TO  TU  TV  "
                            + "<font color=\"#FF0000\">U</font>A  UE  UF  UH  UN  UP  UT  "
                            + "<font color=\"#FF0000\">V</font>A  VE  VI  VO  VU  "
                            + "<font color=\"#FF0000\">W</font>C  "
                            + "<font color=\"#FF0000\">X</font>I  "
                            + "<font color=\"#FF0000\">Z</font>A  ZI"));
        } else if (lang.equalsIgnoreCase("US") || lang.equalsIgnoreCase("twl")) {
            // The US branch accepts the country code "US" or the dictionary code "twl", so both
            // routes show this same list.
            heading.setText(activity.getString(R.string.two_letter_words_in) + " ("
                    + activity.getString(R.string.US1) + ")");
            // The US list has no group for C; each group string starts with a space so that groups
            // stay separated once they are joined.
            bodyTxt1.setText(Html
                    .fromHtml("<font color=\"#FF0000\">A</font>A AB AD AE AG AH AI AL AM AN AR AS AT AW AX AY "
                            + " <font color=\"#FF0000\">B</font>A BE BI BO BY "
                            + " <font color=\"#FF0000\">D</font>A DE DO "
                            + " <font color=\"#FF0000\">E</font>D EF EH EL EM EN ER ES ET EW EX "
                            + " <font color=\"#FF0000\">F</font>A FE "
                            + " <font color=\"#FF0000\">G</font>I GO "
                            + " <font color=\"#FF0000\">H</font>A HE HI HM HO "
                            + " <font color=\"#FF0000\">I</font>D IF IN IS IT "
                            + " <font color=\"#FF0000\">J</font>O "
                            + " <font color=\"#FF0000\">K</font>A KI "
                            + " <font color=\"#FF0000\">L</font>A LI LO "
                            + " <font color=\"#FF0000\">M</font>A ME MI MM MO MU MY "
                            + " <font color=\"#FF0000\">N</font>A NE NO NU "
                            + " <font color=\"#FF0000\">O</font>D OE OF OH OI OK OM ON OP OR OS OW OX OY "
                            + " <font color=\"#FF0000\">P</font>A PE PI PO "
                            + " <font color=\"#FF0000\">Q</font>I "
                            + " <font color=\"#FF0000\">R</font>E "
                            + " <font color=\"#FF0000\">S</font>H SI SO "
                            + " <font color=\"#FF0000\">T</font>A TE TI TO "
                            + " <font color=\"#FF0000\">U</font>H UM UN UP US UT "
                            + " <font color=\"#FF0000\">W</font>E WO "
                            + " <font color=\"#FF0000\">X</font>I XU "
                            + " <font color=\"#FF0000\">Y</font>A YE YO "
                            + " <font color=\"#FF0000\">Z</font>A"));
        } else if (lang.equalsIgnoreCase("FR")) {
            // French heading; the French list also uses double spaces between its words.
            heading.setText(activity.getString(R.string.two_letter_words_in) + " ("
                    + activity.getString(R.string.french) + ")");
            // The French groups run from A to X with no Q group.
            bodyTxt1.setText(Html
                    .fromHtml("<font color=\"#FF0000\">A</font>A  AH  AI  AN  AS  AU  AY "
                            + " <font color=\"#FF0000\">B</font>A  BE  BI  BU "
                            + " <font color=\"#FF0000\">C</font>A  CE CI "
                            + " <font color=\"#FF0000\">D</font>A  DE  DO  DU "
                            + " <font color=\"#FF0000\">E</font>H  EN  ES  ET  EU  EX "
                            + " <font color=\"#FF0000\">F</font>A  FI "
                            + " <font color=\"#FF0000\">G</font>O "
                            + " <font color=\"#FF0000\">H</font>A  HE  HI  HO "
                            + " <font color=\"#FF0000\">I</font>F  IL  IN "
                            + " <font color=\"#FF0000\">J</font>E "
                            + " <font color=\"#FF0000\">K</font>A "
                            + " <font color=\"#FF0000\">L</font>A  LE  LI  LU "
                            + " <font color=\"#FF0000\">M</font>A  ME  MI  MU "
                            + " <font color=\"#FF0000\">N</font>A  NE  NI  NO  NU "
                            + " <font color=\"#FF0000\">O</font>C  OH  ON  OR  OS  OU "
                            + " <font color=\"#FF0000\">P</font>I  PU "
                            + " <font color=\"#FF0000\">R</font>A  RE  RI  RU "
                            + " <font color=\"#FF0000\">S</font>A  SE  SI  SU "
                            + " <font color=\"#FF0000\">T</font>A  TE  TU "
                            + " <font color=\"#FF0000\">U</font>N  US  UT "
                            + " <font color=\"#FF0000\">V</font>A  VE  VS  VU "
                            + " <font color=\"#FF0000\">W</font>U "
                            + " <font color=\"#FF0000\">X</font>I"));
        } else {
            // The default branch covers every code not matched above, including any unexpected
            // dictionary code.
            heading.setText(activity.getString(R.string.two_letter_words_in) + " ("
                    + activity.getString(R.string.UK1) + ")");
            // The UK list is a superset of the US one, adding words such as CH, ZE and ZO.
            bodyTxt1.setText(Html
                    .fromHtml("<font color=\"#FF0000\">A</font>A AB AD AE AG AH AI AL AM AN AR AS AT AW AX AY "
                            + " <font color=\"#FF0000\">B</font>A BE BI BO BY "
                            + " <font color=\"#FF0000\">C</font>H "
                            + " <font color=\"#FF0000\">D</font>A DE DI DO "
                            + " <font color=\"#FF0000\">E</font>A ED EE EF EH EL EM EN ER ES ET EW EX "
                            + " <font color=\"#FF0000\">F</font>A FE FY "
                            + " <font color=\"#FF0000\">G</font>I GO GU "
                            + " <font color=\"#FF0000\">H</font>A HE HI HM HO "
                            + " <font color=\"#FF0000\">I</font>D IF IN IO IS IT "
                            + " <font color=\"#FF0000\">J</font>A JO "
                            + " <font color=\"#FF0000\">K</font>A KI KO KY "
                            + " <font color=\"#FF0000\">L</font>A LI LO "
                            + " <font color=\"#FF0000\">M</font>A ME MI MM MO MU MY "
                            + " <font color=\"#FF0000\">N</font>A NE NO NU NY "
                            + " <font color=\"#FF0000\">O</font>B OD OE OF OH OI OK OM ON OO OP OR OS OU OW OX OY "
                            + " <font color=\"#FF0000\">P</font>A PE PI PO "
                            + " <font color=\"#FF0000\">Q</font>I "
                            + " <font color=\"#FF0000\">R</font>E "
                            + " <font color=\"#FF0000\">S</font>H SI SO ST "
                            + " <font color=\"#FF0000\">T</font>A TE TI TO "
                            + " <font color=\"#FF0000\">U</font>G UH UM UN UP UR US UT "
                            + " <font color=\"#FF0000\">W</font>E WO "
                            + " <font color=\"#FF0000\">X</font>I XU "
                            + " <font color=\"#FF0000\">Y</font>A YE YO YU "
                            + " <font color=\"#FF0000\">Z</font>A ZE ZO"));
        }

        TextView lblGameId = (TextView) findViewById(R.id.tvGameid);
        // The game number is hidden when the dictionary language is in use, or when the app is in
        // the robot main, robot list or tutorial screen mode.
        if (useDefaultLanguage || activity.appStorage.getStcMode() == GameConstants.ScreenTarget.STC_ROBOT_MAIN || activity.appStorage.getStcMode() == GameConstants.ScreenTarget.STC_ROBOT_LIST || activity.appStorage.getStcMode() == GameConstants.ScreenTarget.STC_TUTORIAL) {
            lblGameId.setVisibility(View.GONE);
        } else {
            lblGameId.setVisibility(View.VISIBLE);
            lblGameId.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.scaleDensityPx(16));
            lblGameId.setTypeface(activity.appStorage.getFonts().primary);
            // The text is the game_no string followed directly by the game id, with no separator
            // added here.
            lblGameId.setText(activity.getString(R.string.game_no)
                    + activity.appStorage.getReporter().gameId);
        }
    }

    /**
     * populateWords has already run in the constructor, so this call only displays the dialog and
     * tracks the screen.
     */
    public void showWords() {
        if (!activity.isFinishing())
            show();
        // The tracking call runs even when show was skipped because the activity is finishing.
        activity.onGameMessage(TrackingScreen.TWO_LETTER_WORDS_SCREEN.getLabel());
    }

    /**
     * If the activity's gesture detector consumes an event, it returns true and the dialog's views
     * never see it; otherwise normal dispatch continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (activity.gestureDetector != null) {
            if (activity.gestureDetector.onTouchEvent(ev)) {
                return true;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
