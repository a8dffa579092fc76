/*
 * Builds one step of a sign-in and registration flow as a dialog: the constructor takes a Lex and
 * a MainMenuTab value, inflates one of five layouts (email or user name, login password, user
 * name, new password with confirmation, forgotten password) and scales its views with the ratio
 * helpers on mLex.mBase. Each back or go image is wired to onClick, and each text field gets a
 * KeyHandler tagged with a code from 0 to 5 and this dialog. Go clicks trim and check the typed
 * text before handing it to the matching Lex callback, and back clicks call a Lex press_back_
 * method. The last submitted value is kept in text until dismiss clears it.
 */
package com.mirenor.part;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenor.Mirenor.R;
import com.mirenor.base.Constants;
import com.mirenor.base.GoogleAnalyticsConst;
import com.mirenor.models.Lex;

public class LexDialog extends Dialog implements android.view.View.OnClickListener {
	
	/**
	 * Owner of the dialog. It provides mBase (the Context, the scaling helpers, settings, keyboard
	 * hiding, messages and tracker), the enCode option and every callback the buttons forward to.
	 * It is set once in the constructor.
	 */
	private Lex mLex = null;
	
	/**
	 * Only the fields that belong to the layout chosen in the constructor are looked up, and the
	 * rest stay null for the dialog's lifetime. Each press_go_ method reads its own field, so
	 * calling it while another layout is shown throws a NullPointerException.
	 */
	private EditText emailtxt = null;
	private EditText passtxt = null;
	private EditText forgotpasswordtxt = null;
	private EditText usernametxt = null;
	private EditText reg_passwordtxt = null;
	private EditText reg_confirmPasstxt = null;
	/**
	 * Trimmed text of the most recent non-blank go press, shared by press_go_email,
	 * press_go_password, press_go_username and press_go_forgotpass. dismiss resets it to null.
	 */
	private String text = null;

	/**
	 * Each of the five layouts has a view with this id. It is resized the same way in every case
	 * and is not used after construction.
	 */
	private ImageView ivEmailIcon = null;

	/**
	 * lex is dereferenced on the first line, so it must not be null. A type that matches no case
	 * sets no content view, so the dialog opens empty.
	 */
	public LexDialog(final Lex lex, final Constants.MainMenuTab type) {

		super(lex.mBase);

		mLex = lex;
		
		// The window feature has to be requested before setContentView adds content, because
		// Android rejects feature requests after that point. For the same reason, each case calls
		// setContentView before any findViewById.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.emailregroundedcorners);

		setCancelable(true);

		// Each case repeats one pattern: inflate the layout, size the container, header and
		// footer, prefill and key-wire the input, then size the buttons and register this as their
		// click listener.
		switch (type) {
		case REQ_EMAIL_ID: {
			setContentView(R.layout.lex_email);
			
			final LinearLayout llLexEmailContainer = (LinearLayout) findViewById(R.id.llLexEmailContainer);
			// The container spans the screen width minus 20 scaled horizontal units, which leaves
			// a margin beside the dialog. The width is set in place before the dialog is shown, so
			// the first layout pass picks it up.
			llLexEmailContainer.getLayoutParams().width = Constants.screenwidth - mLex.mBase.getHorizontalRatio(20);
			// The padding is 5 raw pixels on every side and is not passed through the ratio
			// helpers, unlike the other sizes.
			llLexEmailContainer.setPadding(5, 5, 5, 5);
			findViewById(R.id.llLexeHeader).getLayoutParams().height = mLex.mBase.getVerticalRatio(47);
			
			ivEmailIcon = (ImageView) findViewById(R.id.ivEmailIcon);
			ivEmailIcon.getLayoutParams().width = mLex.mBase.getHorizontalRatio(26);
			ivEmailIcon.getLayoutParams().height = mLex.mBase.getVerticalRatio(19);

			TextView tvHeadingTxt = (TextView) findViewById(R.id.tvHeadingTxt);
			// Each view gets its own new LayoutParams object, even though the variable param is
			// reused. A view keeps the object it was given, so reusing one instance would let a
			// later setMargins call move views that were configured earlier.
			android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.setMargins(mLex.mBase.getHorizontalRatio(10), 0, 0, 0);
			tvHeadingTxt.setLayoutParams(param);
			// COMPLEX_UNIT_PX makes setTextSize treat the scaled value as raw pixels, so the
			// platform does not scale it again by density.
			tvHeadingTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.setMargins(0, mLex.mBase.getVerticalRatio(10), 0, 0);
			((LinearLayout) findViewById(R.id.llTypeSection)).setLayoutParams(param);
			
			emailtxt = (EditText) findViewById(R.id.email_Edit);
			emailtxt.getLayoutParams().height = mLex.mBase.getVerticalRatio(40);
			emailtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			// The key handler for this field is tagged 0. The password, user name, forgot,
			// new-password and confirm fields use 1, 2, 3, 4 and 5.
			emailtxt.setOnKeyListener(new KeyHandler(0,this));
			
			// The prefill depends on which input option Lex is in: EN_EMAIL shows the stored
			// email, EN_USER_NAME shows the stored user name, and any other option leaves the
			// field empty.
			if (mLex.enCode == Lex.InputOptionCode.EN_EMAIL) {
				emailtxt.setText(mLex.mBase.mSettings.getEgEmailId());
			}
			else if (mLex.enCode == Lex.InputOptionCode.EN_USER_NAME) {
				emailtxt.setText(mLex.mBase.mSettings.getEgUserName());
			}

			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.setMargins(0, 0, 0, mLex.mBase.getVerticalRatio(10));
			((LinearLayout) findViewById(R.id.llBodyTxt)).setLayoutParams(param);
			
			TextView tvDetails = (TextView) findViewById(R.id.tvDetails);
			tvDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			
			findViewById(R.id.llLexeFooter).getLayoutParams().height = mLex.mBase.getVerticalRatio(47);
			
			ImageView btBackEmailCollector = (ImageView) findViewById(R.id.btBackEmailCollector);
			btBackEmailCollector.getLayoutParams().width = mLex.mBase.getHorizontalRatio(111);
			btBackEmailCollector.getLayoutParams().height = mLex.mBase.getVerticalRatio(30);
			btBackEmailCollector.setOnClickListener(this);
			
			ImageView Go_email = (ImageView) findViewById(R.id.Go_email);
			param = new LinearLayout.LayoutParams(mLex.mBase.getHorizontalRatio(112), mLex.mBase.getVerticalRatio(30));
			param.setMargins(mLex.mBase.getHorizontalRatio(10), 0, 0, 0);
			Go_email.setLayoutParams(param);
			Go_email.setOnClickListener(this);

		}
			break;
		// The login password screen has an extra forgot-password image that switches the flow to
		// the REQ_FORGOT_PASSWORD screen.
		case REQ_LOGIN_PASSWORD: {
			setContentView(R.layout.lex_password);

			final LinearLayout llLexPasswordContainer = (LinearLayout) findViewById(R.id.llLexPasswordContainer);
			llLexPasswordContainer.getLayoutParams().width = Constants.screenwidth - mLex.mBase.getHorizontalRatio(20);
			llLexPasswordContainer.setPadding(5, 5, 5, 5);
			
			findViewById(R.id.llLexpHeader).getLayoutParams().height = mLex.mBase.getVerticalRatio(47);
			
			ivEmailIcon = (ImageView) findViewById(R.id.ivEmailIcon);
			ivEmailIcon.getLayoutParams().width = mLex.mBase.getHorizontalRatio(26);
			ivEmailIcon.getLayoutParams().height = mLex.mBase.getVerticalRatio(19);

			TextView tvPassHeadingTxt = (TextView) findViewById(R.id.tvPassHeadingTxt);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			param.setMargins(mLex.mBase.getHorizontalRatio(10), 0, 0, 0);
			tvPassHeadingTxt.setLayoutParams(param);
			tvPassHeadingTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.setMargins(0, mLex.mBase.getVerticalRatio(10), 0, 0);
			((LinearLayout) findViewById(R.id.llPassTypeSection)).setLayoutParams(param);
			
			passtxt = (EditText) findViewById(R.id.password_Edit);
			passtxt.getLayoutParams().height = mLex.mBase.getVerticalRatio(40);
			passtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			passtxt.setOnKeyListener(new KeyHandler(1,this));

			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.setMargins(0, mLex.mBase.getVerticalRatio(5), 0, 0);
			((LinearLayout) findViewById(R.id.llPassBodyTxt)).setLayoutParams(param);
		
			TextView Txt_pass = (TextView) findViewById(R.id.Txt_pass);
			Txt_pass.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			// The greeting uses the stored user name without a null check, and Java string
			// concatenation turns a null name into the word null.
			Txt_pass.setText("Welcome back, " + mLex.mBase.mSettings.getEgUserName() + "! Please enter your Mirenor password.");
			
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.setMargins(0, mLex.mBase.getVerticalRatio(10), 0, mLex.mBase.getVerticalRatio(10));
			((LinearLayout) findViewById(R.id.llForgottab)).setLayoutParams(param);
			
			// This image is the only clickable that does not lead to a Lex press_ callback. Its
			// click switches the section and logs a tracker event.
			ImageView ivForgotPasswordBtn = (ImageView) findViewById(R.id.ivForgotPasswordBtn);
			ivForgotPasswordBtn.getLayoutParams().width = mLex.mBase.getHorizontalRatio(40);
			ivForgotPasswordBtn.getLayoutParams().height = mLex.mBase.getVerticalRatio(12);
			ivForgotPasswordBtn.setOnClickListener(this);
			
			findViewById(R.id.llLexpFooter).getLayoutParams().height = mLex.mBase.getVerticalRatio(47);
			
			ImageView back_password = (ImageView) findViewById(R.id.back_password);
			back_password.getLayoutParams().width = mLex.mBase.getHorizontalRatio(112);
			back_password.getLayoutParams().height = mLex.mBase.getVerticalRatio(30);
			back_password.setOnClickListener(this);
			
			ImageView Go_password = (ImageView) findViewById(R.id.Go_password);
			param = new LinearLayout.LayoutParams(mLex.mBase.getHorizontalRatio(112), mLex.mBase.getVerticalRatio(30));
			param.setMargins(mLex.mBase.getHorizontalRatio(10), 0, 0, 0);
			Go_password.setLayoutParams(param);
			findViewById(R.id.Go_password).setOnClickListener(this);
			
		}
			break;
		// The user name screen prefills from settings only when a name is stored. Unlike the
		// REQ_EMAIL_ID case, it does not check enCode.
		case REQ_USER_NAME: {
			setContentView(R.layout.lex_username);
			
			final LinearLayout llLexUsernameContainer = (LinearLayout) findViewById(R.id.llLexUsernameContainer);
			llLexUsernameContainer.getLayoutParams().width = Constants.screenwidth - mLex.mBase.getHorizontalRatio(20);
			llLexUsernameContainer.setPadding(5, 5, 5, 5);
			
			ivEmailIcon = (ImageView) findViewById(R.id.ivEmailIcon);
			ivEmailIcon.getLayoutParams().width = mLex.mBase.getHorizontalRatio(26);
			ivEmailIcon.getLayoutParams().height = mLex.mBase.getVerticalRatio(19);
			
			TextView tvUsernameHeadingTxt = (TextView) findViewById(R.id.tvUsernameHeadingTxt);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			param.setMargins(mLex.mBase.getHorizontalRatio(10), 0, 0, 0);
			tvUsernameHeadingTxt.setLayoutParams(param);
			tvUsernameHeadingTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			
			findViewById(R.id.llLexuHeader).getLayoutParams().height = mLex.mBase.getVerticalRatio(47);
			
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.setMargins(0, mLex.mBase.getVerticalRatio(10), 0, 0);
			((LinearLayout) findViewById(R.id.llUsernameTypeSection)).setLayoutParams(param);
			
			usernametxt = (EditText) findViewById(R.id.username_Edit);
			usernametxt.getLayoutParams().height = mLex.mBase.getVerticalRatio(40);
			usernametxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			usernametxt.setOnKeyListener(new KeyHandler(2,this));
			
			if (mLex.mBase.mSettings.getEgUserName() != null) {
				usernametxt.setText(mLex.mBase.mSettings.getEgUserName());
			}
			
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.setMargins(0, 0, 0, mLex.mBase.getVerticalRatio(10));
			((LinearLayout) findViewById(R.id.llUsernameBodyTxt)).setLayoutParams(param);
			
			TextView tvUsernameDetails = (TextView) findViewById(R.id.tvUsernameDetails);
			tvUsernameDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			
			findViewById(R.id.llLexuFooter).getLayoutParams().height = mLex.mBase.getVerticalRatio(47);
			
			ImageView back_username = (ImageView) findViewById(R.id.back_username);
			back_username.getLayoutParams().width = mLex.mBase.getHorizontalRatio(112);
			back_username.getLayoutParams().height = mLex.mBase.getVerticalRatio(30);
			back_username.setOnClickListener(this);
			
			ImageView Go_username = (ImageView) findViewById(R.id.Go_username);
			param = new LinearLayout.LayoutParams(mLex.mBase.getHorizontalRatio(112), mLex.mBase.getVerticalRatio(30));
			param.setMargins(mLex.mBase.getHorizontalRatio(10), 0, 0, 0);
			Go_username.setLayoutParams(param);
			Go_username.setOnClickListener(this);
		}
			break;
		// The registration screen has two inputs, password and confirmation, and both are compared
		// in press_go_reg_confirmpass when go is clicked.
		case REQ_REG_PASSWORD: {
			setContentView(R.layout.lex_confirmpass);

			final LinearLayout llLexConfirmContainer = (LinearLayout) findViewById(R.id.llLexConfirmContainer);
			llLexConfirmContainer.getLayoutParams().width = Constants.screenwidth - mLex.mBase.getHorizontalRatio(20);
			llLexConfirmContainer.setPadding(5, 5, 5, 5);
			
			ivEmailIcon = (ImageView) findViewById(R.id.ivEmailIcon);
			ivEmailIcon.getLayoutParams().width = mLex.mBase.getHorizontalRatio(26);
			ivEmailIcon.getLayoutParams().height = mLex.mBase.getVerticalRatio(19);

			TextView tvConfirmHeadingTxt = (TextView) findViewById(R.id.tvConfirmHeadingTxt);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			param.setMargins(mLex.mBase.getHorizontalRatio(10), 0, 0, 0);
			tvConfirmHeadingTxt.setLayoutParams(param);
			tvConfirmHeadingTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			
			findViewById(R.id.llLexcHeader).getLayoutParams().height = mLex.mBase.getVerticalRatio(47);
			
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.setMargins(0, mLex.mBase.getVerticalRatio(10), 0, 0);
			((LinearLayout) findViewById(R.id.llConfirmTypeSection)).setLayoutParams(param);
			
			reg_passwordtxt = (EditText) findViewById(R.id.registration_password_Edit);
			reg_passwordtxt.getLayoutParams().height = mLex.mBase.getVerticalRatio(40);
			reg_passwordtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			reg_passwordtxt.setOnKeyListener(new KeyHandler(4,this));
			reg_confirmPasstxt = (EditText) findViewById(R.id.registration_confirm_password_Edit);
			reg_confirmPasstxt.getLayoutParams().height = mLex.mBase.getVerticalRatio(40);
			reg_confirmPasstxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			reg_confirmPasstxt.setOnKeyListener(new KeyHandler(5,this));

			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.setMargins(0, 0, 0, mLex.mBase.getVerticalRatio(10));
			((LinearLayout) findViewById(R.id.llConfirmBodyTxt)).setLayoutParams(param);
			
			findViewById(R.id.llLexcFooter).getLayoutParams().height = mLex.mBase.getVerticalRatio(47);
			
			ImageView back_reg_password = (ImageView) findViewById(R.id.back_reg_password);
			back_reg_password.getLayoutParams().width = mLex.mBase.getHorizontalRatio(112);
			back_reg_password.getLayoutParams().height = mLex.mBase.getVerticalRatio(30);
			back_reg_password.setOnClickListener(this);
			
			ImageView go_reg_password = (ImageView) findViewById(R.id.go_reg_password);
			param = new LinearLayout.LayoutParams(mLex.mBase.getHorizontalRatio(112), mLex.mBase.getVerticalRatio(30));
			param.setMargins(mLex.mBase.getHorizontalRatio(10), 0, 0, 0);
			go_reg_password.setLayoutParams(param);
			go_reg_password.setOnClickListener(this);
			
		}
			break;
		// The forgotten-password screen prefills the stored email only when one exists and Lex is
		// in EN_EMAIL mode. Otherwise the field starts empty.
		case REQ_FORGOT_PASSWORD:
		{
			setContentView(R.layout.lex_forgot);

			final LinearLayout llLexForgotContainer = (LinearLayout) findViewById(R.id.llLexForgotContainer);
			llLexForgotContainer.getLayoutParams().width = Constants.screenwidth - mLex.mBase.getHorizontalRatio(20);
			llLexForgotContainer.setPadding(5, 5, 5, 5);
			
			ivEmailIcon = (ImageView) findViewById(R.id.ivEmailIcon);
			ivEmailIcon.getLayoutParams().width = mLex.mBase.getHorizontalRatio(26);
			ivEmailIcon.getLayoutParams().height = mLex.mBase.getVerticalRatio(19);
			
			TextView tvForgotHeadingTxt = (TextView) findViewById(R.id.tvForgotHeadingTxt);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			param.setMargins(mLex.mBase.getHorizontalRatio(10), 0, 0, 0);
			tvForgotHeadingTxt.setLayoutParams(param);
			tvForgotHeadingTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			
			findViewById(R.id.llLexfHeader).getLayoutParams().height = mLex.mBase.getVerticalRatio(47);
			
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.setMargins(0, mLex.mBase.getVerticalRatio(10), 0, 0);
			((LinearLayout) findViewById(R.id.llForgotTypeSection)).setLayoutParams(param);
			
			forgotpasswordtxt = (EditText) findViewById(R.id.forgot_password_Edit);
			forgotpasswordtxt.getLayoutParams().height = mLex.mBase.getVerticalRatio(40);
			forgotpasswordtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			forgotpasswordtxt.setOnKeyListener(new KeyHandler(3,this));
			
			if (mLex.mBase.mSettings.getEgEmailId() != null && mLex.enCode == Lex.InputOptionCode.EN_EMAIL) {
				forgotpasswordtxt.setText(mLex.mBase.mSettings.getEgEmailId());
			}

			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.setMargins(0, 0, 0, mLex.mBase.getVerticalRatio(10));
			((LinearLayout) findViewById(R.id.llForgotBodyTxt)).setLayoutParams(param);
			
			TextView tvForgotDetails = (TextView) findViewById(R.id.tvForgotDetails);
			tvForgotDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLex.mBase.getTextRatio(14));
			
			findViewById(R.id.llLexfFooter).getLayoutParams().height = mLex.mBase.getVerticalRatio(47);
			
			ImageView back_forgot_password = (ImageView) findViewById(R.id.back_forgot_password);
			back_forgot_password.getLayoutParams().width = mLex.mBase.getHorizontalRatio(112);
			back_forgot_password.getLayoutParams().height = mLex.mBase.getVerticalRatio(30);
			back_forgot_password.setOnClickListener(this);
			
			ImageView go_forgot_password = (ImageView) findViewById(R.id.go_forgot_password);
			param = new LinearLayout.LayoutParams(mLex.mBase.getHorizontalRatio(112), mLex.mBase.getVerticalRatio(30));
			param.setMargins(mLex.mBase.getHorizontalRatio(10), 0, 0, 0);
			go_forgot_password.setLayoutParams(param);
			go_forgot_password.setOnClickListener(this);	
		}
	
			break;
		default:
			break;
		}

	}

	/**
	 * Only hides the keyboard for the new-password field. It runs no validation and does not call
	 * Lex.
	 */
	public void press_go_reg_pass() {
		mLex.mBase.hideSoftKeyBoard(reg_passwordtxt);
	}

	/**
	 * Blank or whitespace-only input is ignored silently, with no sound or message, and Lex is not
	 * called. Any other input is stored in text and sent to Lex trimmed.
	 */
	public void press_go_email() {
		text = emailtxt.getText().toString().trim();
		if (text.length() > 0) {
			mLex.press_go_email(text);
		}
	}
	
	
	/**
	 * Follows the same blank check as press_go_email, applied to the login password field.
	 */
	public void press_go_password() {
		text = passtxt.getText().toString().trim();
		if (text.length() > 0) {
			mLex.press_go_password(text);
		}
	}
	
	/**
	 * Follows the same blank check as press_go_email, applied to the user name field.
	 */
	public void press_go_username(){
		text = usernametxt.getText().toString().trim();
		if (text.length() > 0) {
			mLex.press_go_username(text);
		}
	}
	
	/**
	 * Checks the new password and its confirmation. On success it stores the password in settings
	 * and then tells Lex to go on. On any failure it plays the error sound and shows a message
	 * instead.
	 */
	public void press_go_reg_confirmpass() {
		String passTxt = reg_passwordtxt.getText().toString().trim();
		// The length is counted in characters after trimming, and 6 to 14 are accepted. For
		// example, "abc12" (5) and a 15-character string are both rejected, while "abc123" (6)
		// passes to the comparison.
		if(passTxt.length()>5 && passTxt.length()<15){
			String confPassTxt = reg_confirmPasstxt.getText().toString().trim();
			// The confirmation is also trimmed, so "abc123 " matches "abc123". The comparison is
			// case-sensitive.
			if(passTxt.equals(confPassTxt)){
				// The password is written to settings before the Lex callback runs, so the
				// callback can read it from settings.
				mLex.mBase.mSettings.setEgUserPwd(passTxt);
				mLex.press_go_reg_confirmpass();
			}
			else{
				mLex.mBase.mSettings.playGameSound(Constants.__ERR_SND);
				mLex.mBase.showMessageInfo("Please check your confirm password.");
			}
		}
		else{
			mLex.mBase.mSettings.playGameSound(Constants.__ERR_SND);
			mLex.mBase.showMessageInfo("Password length 6-14 digits.");
		}
	}

	/**
	 * Every click plays the button sound first, even for an unknown id. Each case then hides the
	 * keyboard for its own screen's field, so that field is set whenever its button exists.
	 */
	@Override
	public void onClick(View v) {
		mLex.mBase.mSettings.playGameSound(Constants.__BTN_SND);
		switch(v.getId()){
			case R.id.back_reg_password:
				mLex.mBase.hideSoftKeyBoard(reg_passwordtxt);
				mLex.press_back_confirmpass();
				break;
			case R.id.go_reg_password:
				// The keyboard is hidden for the confirmation field, and press_go_reg_confirmpass
				// then validates both fields.
				mLex.mBase.hideSoftKeyBoard(reg_confirmPasstxt);
				press_go_reg_confirmpass();
				break;
			case R.id.btBackEmailCollector:
				mLex.mBase.hideSoftKeyBoard(emailtxt);
				mLex.press_back_email();
			break;
			case R.id.Go_email:
				mLex.mBase.hideSoftKeyBoard(emailtxt);
				press_go_email();
			break;
			case R.id.back_forgot_password:
				mLex.mBase.hideSoftKeyBoard(forgotpasswordtxt);
				mLex.press_back_forgotpass();
				break;
			case R.id.go_forgot_password:
				mLex.mBase.hideSoftKeyBoard(forgotpasswordtxt);
				press_go_forgotpass();
				break;
			case R.id.ivForgotPasswordBtn:
				mLex.mBase.hideSoftKeyBoard(passtxt);
				// Asks Lex to show the forgot-password section and passes true as its second
				// argument. This dialog does not dismiss itself here.
				mLex.changeSection(Constants.MainMenuTab.REQ_FORGOT_PASSWORD,true);
				// The event category is the enum name with the app version code appended, for
				// example MAINMENU_PASSWORD_SECTION followed by the code digits. The label is null
				// and the value is 1.
				mLex.mBase.tracker.trackEvent(
						GoogleAnalyticsConst.EventCategory.MAINMENU_PASSWORD_SECTION.name() + Constants.appVersionCode,
						GoogleAnalyticsConst.EventAction.PASSWORD_FORGOT_BUTTON.name(),
						null, 1);
				break;
			case R.id.back_password:
				mLex.mBase.hideSoftKeyBoard(passtxt);
				mLex.press_back_password();
				break;
			case R.id.Go_password:
				mLex.mBase.hideSoftKeyBoard(passtxt);
				press_go_password();
				break;
			case R.id.back_username:
				mLex.mBase.hideSoftKeyBoard(usernametxt);
				mLex.press_back_username();
				break;
			case R.id.Go_username:
				mLex.mBase.hideSoftKeyBoard(usernametxt);
				press_go_username();
				break;
			default:
				break;
		}
	}

	/**
	 * Follows the same blank check as press_go_email, applied to the forgot-password field.
	 */
	public void press_go_forgotpass() {
		text = forgotpasswordtxt.getText().toString().trim();
		if (text.length() > 0) {
			mLex.press_go_forgotpass(text);
		}
	}

	/**
	 * Because setCancelable(true) lets a cancel end the dialog through dismiss as well, text is
	 * cleared on every way the dialog closes. The base dismiss runs first.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		text = null;
	}

}
