/*
 * A dialog that shows the current game's chat and sends new messages. reloadMessages rebuilds the
 * list from the chat messages held in the game state returned by appStorage.getReporter and clears
 * its unread counters, and addMessageView appends one bubble, right-aligned for the local player.
 * Sending, from the reply button or the Enter key, trims and clears the input and posts a JSON
 * chat action over the PlayLiveConnection; it adds no bubble, so the list changes only through
 * reloadMessages or addMessageView. showWithTitle puts the opponent's name in the heading, reloads
 * the messages and shows the dialog.
 */
package com.mirenor.playlive;

import android.app.Dialog;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import app.common.GameConstants;
import app.common.MessageEncoder;
import app.common.TrackingAction;
import app.common.TrackingScreen;
import app.playlive.board.ChatMessage;

import org.json.JSONObject;

public class ChatDialog extends Dialog implements View.OnClickListener, View.OnKeyListener{
	
	private LinearLayout messageContainer = null;

	private LinearLayout replyMainLayout = null;

	private LinearLayout replyButtonLayout = null;

	private ScrollView chatScroll = null;

	private TextView headingText = null;

	private TextView titleText = null;

	private TextView replyText = null;

	private EditText messageInput = null;

	private RelativeLayout bodyLayout = null;

	private RelativeLayout headingLayout = null;

	private RelativeLayout replyBodyLayout = null;

	MainActivity activity;

	private boolean enterArmed = true;

	/**
	 * isPlayLive picks the window height, 320 scaled units or else 420; the width is always 300.
	 */
	public ChatDialog(MainActivity activity, boolean isPlayLive) {
		super(activity);
		this.activity = activity;
		setCancelable(true);
		// 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
		requestWindowFeature(1);
		setContentView(R.layout.chat_dialog);
		getWindow()
				.setLayout(
						activity.scaleWidthPx(300),
						activity.scaleWidthPx(isPlayLive ? 320
								: 420));

		bodyLayout = (RelativeLayout) findViewById(R.id.rlChatMain);
		headingLayout = (RelativeLayout) findViewById(R.id.rlchatheading);
		headingText = (TextView) findViewById(R.id.tvChatHeading);
		replyButtonLayout = (LinearLayout) findViewById(R.id.llReply);
		replyBodyLayout = (RelativeLayout) findViewById(R.id.rlBodyTag);
		chatScroll = (ScrollView) findViewById(R.id.chatcontainerscroll);
		
		// Every layout pass of the body, for example when the keyboard resizes the window or a
		// bubble is added, scrolls to the newest message.
		bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(
		    new ViewTreeObserver.OnGlobalLayoutListener() { 
		    public void onGlobalLayout() {
		    	chatScroll.fullScroll(View.FOCUS_DOWN);
		    } 
		});
		
		messageContainer = (LinearLayout) findViewById(R.id.chatcontainer);
		replyMainLayout = (LinearLayout) findViewById(R.id.llReplyMain);
		messageInput = (EditText) findViewById(R.id.edTxt);
		messageInput.setOnKeyListener(this);
		replyText = (TextView) findViewById(R.id.tvReply);
		replyText.setOnClickListener(this);
		replyButtonLayout.setOnClickListener(this);

		applyLayoutSizes();
	}
	
	/**
	 * Any failure is logged, and views not yet sized keep their layout defaults.
	 */
	private void applyLayoutSizes()
	{
		try {			
			headingLayout.getLayoutParams().height = activity
					.scaleHeightPx(35);
			headingText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.scaleDensityPx(16));
			headingText.setTypeface(activity.appStorage.getFonts().regularTypeface);
			
			replyBodyLayout.setPadding(activity.scaleWidthPx(10),
					activity.scaleWidthPx(10),
					activity.scaleWidthPx(10),
					activity.scaleWidthPx(10));
			
			 replyMainLayout.setPadding(activity.scaleWidthPx(5), 
					 activity.scaleWidthPx(5),
					 activity.scaleWidthPx(5),
					 activity.scaleWidthPx(5));
			
			messageInput.getLayoutParams().height = activity.scaleWidthPx(25); 
			messageInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					activity.scaleDensityPx(12));
			messageInput.setPadding(activity.scaleWidthPx(5), 0, 0, 0);
			messageInput.setTypeface(activity.appStorage.getFonts().boldTypeface); 
			
			replyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					activity.scaleDensityPx(14));
			replyText.setTypeface(activity.appStorage.getFonts().regularTypeface);
			
			replyButtonLayout.getLayoutParams().width = activity.scaleWidthPx(50);
			replyButtonLayout.getLayoutParams().height = activity.scaleWidthPx(25);
		
		}catch(Exception ex)
		{
			MainActivity.logException(ex);
		}
	}

	/**
	 * Posting to the scroll view defers fullScroll until after the pending layout, so newly added
	 * bubbles count in the scroll range.
	 */
	private void scrollToBottom() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chatScroll != null) {
					chatScroll.post(new Runnable() {
						@Override
						public void run() {
							chatScroll.fullScroll(View.FOCUS_DOWN);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Callable from any thread, since the work runs through runOnUiThread. The container is
	 * emptied even when there is no state or message list, but the unread count and new-chat flag
	 * are reset only after a rebuild, so opening the dialog marks the chat read.
	 */
	public void reloadMessages() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					messageContainer.removeAllViews();
					GameState state = activity.appStorage.getReporter();
					if (state != null && state.chatMessages != null) {
						ChatMessage message;
						for (int i = 0; i < state.chatMessages.size(); i++) {
							message = state.chatMessages.elementAt(i);
							if (message != null)
								addMessageView(message);
						}
						scrollToBottom();
						state.unreadChatCount = 0;
						state.hasNewChat = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * The activity's gesture detector sees every touch first; when it consumes one, the dialog's
	 * views never receive it.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {

		GestureDetector detector = activity.gestureDetector;
		if (detector != null
				&& detector.onTouchEvent(event)) {

			return true;

		}
		return super.dispatchTouchEvent(event);

	}
	
	/*
	 * This method adds a new chat message bubble.
	 * It takes one argument.
	 * 1. ChatMessage- message. chat message to be displayed in view.
	 */
	public void addMessageView(ChatMessage message) {
		if (message != null) {
			TextView messageView;
			GameState state = null;
			try {
				state = activity.appStorage.getReporter();
				if (state != null) {
					messageView = new TextView(activity);
					// Linkify.ALL makes web addresses, email addresses, phone numbers and map
					// addresses in the text clickable.
					messageView.setAutoLinkMask(Linkify.ALL);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// senderId is the receiver of equalsIgnoreCase, so a null sender throws; the
					// exception is logged and that bubble is skipped.
					if (message.senderId
							.equalsIgnoreCase(state.myPlayerId)) {
						layoutParams.gravity = Gravity.RIGHT;
					}
					else {
						layoutParams.gravity = Gravity.LEFT;
					}
					messageView.setLayoutParams(layoutParams);
					if (message.text != null) {
						messageView.setText(message.text);
					}
					if (messageContainer != null)
						messageContainer.addView(messageView);
				}
			} catch (Exception e) {
				MainActivity.logException(e);
			}
		}
	}

	/**
	 * Whitespace-only input trims to empty and posts nothing, yet the analytics event is logged on
	 * every send attempt.
	 */
	public void sendMessage() {
		activity.hideKeyboard(messageInput);

		String message = messageInput.getText().toString().trim();
		messageInput.setText("");
		if (message != null && message.length() > 0) {
			postChatMessage(message);
			activity.appStorage.getReporter();
		}
		MainActivity.logAnalyticsEvent(
				TrackingScreen.CHAT_SCREEN.getLabel(),
				TrackingAction.CHAT_SEND_BUTTON.getLabel(), null, -1);
	}

	/**
	 * The text is encoded with MessageEncoder and sent with the game and player ids from the game
	 * state. A missing state or a send failure is logged, and the message is not retried.
	 */
	public void postChatMessage(String text) {
		try {
			JSONObject outbound = new JSONObject();
			outbound.put("action", PlayLiveConnection.Action.CHAT.getValue());
			outbound.put("channel", "lxls");
			outbound.put("uuid", GameConstants.pendingMessage);
			outbound.put("guid", GameConstants.pendingTarget);
			outbound.put("gid", activity.appStorage.getReporter().gameId);
			outbound.put("pid", activity.appStorage.getReporter().myPlayerId);
			outbound.put("msg", MessageEncoder.encode(text));
			PlayLiveConnection.getInstance(activity).send(outbound);

		} catch (Exception e) {
			MainActivity.logException(e);
		}
	}

	/**
	 * Names longer than 12 characters are cut to their first 9 plus "...", so a 15-character name
	 * shows as 12 characters. show is skipped while the activity is finishing.
	 */
	public void showWithTitle() {
		try {

			if (activity.appStorage != null
					&& activity.appStorage.getReporter() != null) {
				String playerName = null;
				if (activity.appStorage.getReporter().players
						.get(activity.appStorage.getReporter().opponentPlayerId) != null)
					playerName = activity.appStorage.getReporter().players
							.get(activity.appStorage.getReporter().opponentPlayerId)
							.getName();
				if (playerName != null) {
					if (playerName.length() > 12)
						playerName = playerName.substring(0, 9) + "...";
					headingText.setText(activity.getString(R.string.chat_with,
							playerName));
				}
			}
			reloadMessages();

			if(!activity.isFinishing())
				show();

		} catch (Exception e) {
			MainActivity.logException(e);
		}

	}

	@Override
	public void onClick(View v) {

		// The sound plays for every click routed here, before the id check.
		activity.prefs.playSound(GameConstants.tilesLeft);
		int id = v.getId();
		if (id == R.id.llReply || id == R.id.tvReply) {
			sendMessage();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// onKey fires for key down, its repeats and key up. Sending on the first key down only,
		// disarming after a send and re-arming on the next event gives one send per press.
		// Returning false lets the EditText still handle the key.
		if(enterArmed && keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			this.sendMessage();
			enterArmed = false;
		} else {
			enterArmed = true;
		}
		return false;
	}
}
