package com.mirenor.Mirenor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import app.common.GameConstants;
import app.common.MessageEncoder;
import app.game2.ActivityRouter;
import app.game2.ChatMessage2;
import app.game2.GameData;
import app.game2.GameData2;
import app.game2.SessionManager;
import app.network.HttpClient;
import java.util.Vector;
import org.json.JSONObject;

/**
 * The chat of a turn game, opened from GameBoardActivity. It lists the messages of the game feed
 * (appStorage's downloader) and posts new ones with the game's gamepost endpoint.
 */
public class ChatActivity extends MainActivity {
    private static final String EMAIL_GAMEPOST = "https://emailgame.wordgame.example/new/gamepost/";
    private static final String FB_GAMEPOST = "https://fb.wordgame.example/fbgame/engine/mob_gamepost_v11.php?ver=IPH_4_0";

    private GameData2 feed = null;
    private LinearLayout messageList = null;
    private ScrollView scrollView = null;
    private EditText messageField = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        feed = appStorage.getDownloader();
        if (feed == null || appStorage.getDataStore() == null || appStorage.getDataStore().firstGame == null) {
            finish();
            return;
        }
        messageList = (LinearLayout) findViewById(R.id.llChatMessages);
        scrollView = (ScrollView) findViewById(R.id.svChatMessages);
        messageField = (EditText) findViewById(R.id.etChatMessage);
        findViewById(R.id.btnChatSend).setOnClickListener(this);
        String opponent = myPid().equals("1") ? feed.player2Name : feed.player1Name;
        ((TextView) findViewById(R.id.tvChatTitle)).setText(getString(R.string.chat_with, opponent));
        showMessages();
    }

    private String myPid() {
        GameData data = appStorage.getDataStore().firstGame;
        String pid = data.getPlayerPosition(data.getUserId());
        return pid == null ? "1" : pid;
    }

    private String nameOf(String pid) {
        if (pid.equals(myPid())) {
            return getString(R.string.you);
        }
        return pid.equals("1") ? feed.player1Name : feed.player2Name;
    }

    /** Lists the feed's messages; an image message opens ZoomImageActivity at its place. */
    private void showMessages() {
        messageList.removeAllViews();
        Vector<ChatMessage2> messages = feed.messages;
        int image = 0;
        for (int i = 0; messages != null && i < messages.size(); i++) {
            ChatMessage2 msg = messages.get(i);
            TextView line = new TextView(this);
            line.setTextColor(0xFFFFFFFF);
            line.setPadding(0, scaleHeightPx(4), 0, scaleHeightPx(4));
            if (msg.marked) {
                final int pos = image++;
                line.setText(nameOf(msg.getSenderPid()) + " (" + msg.getTime().trim() + "): [image]");
                line.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(ChatActivity.this, ZoomImageActivity.class).putExtra("pos", pos));
                    }
                });
            } else {
                line.setText(nameOf(msg.getSenderPid()) + " (" + msg.getTime().trim() + "): " + msg.getBody());
            }
            messageList.addView(line);
        }
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnChatSend) {
            String text = messageField.getText().toString().trim();
            if (text.length() > 0) {
                messageField.setText("");
                sendMessage(text);
            }
        }
    }

    /**
     * Posts the message: email games to gamepost/chat/ with authuser/authsecret, FB games to the
     * gamepost script with action CHAT. The text goes encoded, as "msg".
     */
    private void sendMessage(final String text) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    GameData data = appStorage.getDataStore().firstGame;
                    JSONObject params = new JSONObject();
                    String url;
                    params.put("gid", feed.gameId);
                    params.put("pid", myPid());
                    params.put("msg", MessageEncoder.encode(text));
                    params.put("ver", GameConstants.defaultScoreText);
                    params.put("device", "AP");
                    if (data.isActive()) {
                        params.put("authuser", prefs.getUserName());
                        params.put("authsecret", prefs.getUserPwd());
                        url = EMAIL_GAMEPOST + "chat/";
                    } else {
                        params.put("fb_sig_user", SessionManager.getInstance(ChatActivity.this).getUser().getUserId());
                        params.put("fb_sig_session_key", SessionManager.getInstance(ChatActivity.this).getUser().getSessionKey());
                        params.put("userkey", data.getPlayerExtra(SessionManager.getInstance(ChatActivity.this).getUser().getUserId()));
                        params.put("action", "CHAT");
                        url = FB_GAMEPOST;
                    }
                    JSONObject response = HttpClient.post(false, url, params);
                    if (response == null || !response.optString("check").equalsIgnoreCase("SUCCESS")) {
                        prefs.playSound(GameConstants.moveTimeout);
                        showErrorDialog(R.string.d_oops, getString(R.string.network_err_msg));
                        return;
                    }
                    if (feed.messages == null) {
                        feed.messages = new Vector<ChatMessage2>();
                    }
                    feed.messages.add(new ChatMessage2(response.optString("mid", String.valueOf(feed.messages.size() + 1)),
                            null, myPid(), text));
                    feed.saveLastMessage();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showMessages();
                        }
                    });
                } catch (Exception e) {
                    logException(e);
                    showErrorDialog(R.string.d_oops, getString(R.string.network_err_msg));
                }
            }
        }).start();
    }

    /**
     * A push routed by ActivityRouter: a new message of this game reloads the feed and the list;
     * a push about another game is shown as a toast.
     */
    public void handleSendResult(final String gid, final boolean success, final String text, final String tag) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (gid != null && gid.equals(feed.gameId)) {
                    feed.refreshGame(appStorage.getDataStore().firstGame, false, new GameData2.CompletionListener() {
                        public void onComplete() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showMessages();
                                }
                            });
                        }
                    });
                } else if (text != null && text.length() > 0) {
                    Toast.makeText(ChatActivity.this, text, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityRouter.getInstance().setActivity(this);
    }

    @Override
    protected void onPause() {
        ActivityRouter.getInstance().setActivity(null);
        super.onPause();
    }
}
