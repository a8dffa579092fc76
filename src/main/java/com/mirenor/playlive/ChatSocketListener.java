/*
 * A callback base for chat socket events. Eight events (start, stop, presence update, alert,
 * retry, resume, online toggle and batch) must be implemented, while every other callback defaults
 * to doing nothing, so a subclass overrides only what it handles. onPause, onNotice, onHistory and
 * onClose are package-private, so only subclasses in this package can override them.
 */
package com.mirenor.playlive;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ChatSocketListener {
    public abstract void onStart();

    public abstract void onStop();

    public abstract void onUpdate(String channel, String nickname, boolean away);

    public abstract void onAlert(JSONObject data);

    public abstract void onRetry();

    public abstract void onResume();

    public abstract void onToggle(boolean online);

    public abstract void onBatch(JSONArray data);

    public void onStatus(String status) {
    }

    public void onConnecting() {
    }

    public void onRoomList(JSONArray rooms) {
    }

    public void onList(JSONArray users) {
    }

    public void onReady() {
    }

    void onPause() {
    }

    void onNotice(String title) {
    }

    void onHistory(JSONArray data) {
    }

    public void onEvent(JSONObject data) {
    }

    public void onPost(JSONArray posts) {
    }

    public void onResult(JSONObject data) {
    }

    public void onDisconnected() {
    }

    void onClose() {
    }

    /**
     * Does nothing here; a message goes out only through a subclass's override.
     */
    public void send(JSONObject jSONObject) {
    }
}
