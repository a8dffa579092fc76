package com.mirenor.Mirenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.common.GameConstants.PreferenceKey;

/**
 * The phone's part, for the tests and AppRun: it starts the activities the app asks for, follows finished ones with
 * their results, lets time pass on the main looper (and real time for the app's worker threads), finds views by id
 * name or text across the windows on screen, taps as a finger does, types, and presses Enter and Back.
 */
public class Phone {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Set<Activity> forResult = new HashSet<>();

	/** Starts the launcher activity that the manifest names, as a phone's launcher would. */
	public Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** From the main menu, taps Play offline and then the choices through the offline dialogs to the board. */
	public GameBoardActivity offlineBoard(String... choices) throws InterruptedException {
		start(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
		tap("Play offline");
		for (String choice : choices) tap(choice);
		return (GameBoardActivity) top();
	}

	/** Starts the launcher with the account the login screen stores already on the phone; then four seconds pass. */
	public Activity signIn(String name, String password, String email) throws InterruptedException {
		RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceKey.USER_SETTINGS_FILE_NAME.name(), Activity.MODE_PRIVATE).edit()
				.putString(PreferenceKey.LEXPRO_EG_USER_NAME.name(), name)
				.putString(PreferenceKey.LEXPRO_EG_USER_PWD.name(), password)
				.putString(PreferenceKey.LEXPRO_EG_USER_EMID.name(), email).commit();
		launch();
		settle(4);
		return top();
	}

	/** Starts the activity on top; a FLAG_ACTIVITY_REORDER_TO_FRONT screen already running comes to the front instead. */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		try {
			if (intent.getComponent() == null) return top(); // another app's screen (mail, browser, share)
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (top() != null && top().getClass() == cls && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
				stack.get(stack.size() - 1).newIntent(intent); // a single-top screen already on top takes the intent (a notification's)
				return top();
			}
			for (ActivityController<? extends Activity> a : stack)
				if (a.get().getClass() == cls && !a.get().isFinishing() && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
					if (a.get() == top()) return top();
					stack.get(stack.size() - 1).pause().stop(); // the existing screen comes to the front
					stack.remove(a);
					stack.add(a);
					a.newIntent(intent).restart().resume();
					return top();
				}
			if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			return top();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets time pass on the main looper (and real time for the app's worker threads), then follows the activities. */
	public void settle(double seconds) throws InterruptedException {
		for (int i = 0; i < (int) Math.ceil(seconds * 10); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			follow();
		}
	}

	/** What the system does: start the activities the app asked for, close the finished ones, hand back their results. */
	private void follow() {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			Activity from = top();
			start(next);
			// The same start with its request code: a screen started for a result hands one back, RESULT_CANCELED at least.
			ShadowActivity.IntentForResult asked = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
			if (asked != null && asked.requestCode >= 0 && top() != from) forResult.add(top());
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).get().isFinishing()) continue;
			boolean wasTop = i == stack.size() - 1;
			ActivityController<? extends Activity> done = stack.remove(i);
			Activity finished = done.get();
			if (wasTop) done.pause().stop();
			done.destroy();
			if (!wasTop || stack.isEmpty()) continue;
			if (forResult.remove(finished))
				shadowOf(top()).receiveResult(finished.getIntent(),
						shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
			stack.get(stack.size() - 1).restart().resume();
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The windows on screen, bottom first: the top activity's, then dialogs and popups. */
	@SuppressWarnings("unchecked")
	public List<View> windows() {
		try {
			Class<?> g = Class.forName("android.view.WindowManagerGlobal");
			Object global = g.getMethod("getInstance").invoke(null);
			Field f = g.getDeclaredField("mViews");
			f.setAccessible(true);
			List<View> all = new ArrayList<>();
			for (View v : (List<View>) f.get(global)) {
				Context c = v.getContext();
				while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
				boolean below = false;
				for (ActivityController<? extends Activity> a : stack)
					if (a.get() != top() && a.get().getWindow().peekDecorView() == v) below = true;
				if (v.isShown() && v.getWidth() > 0 && !below && (!(c instanceof Activity) || c == top() || top() == null)) all.add(v);
			}
			return all;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The view on screen with this id name, else with this text (the topmost window first). */
	public View find(String name) {
		Application app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		View v = find(id != 0 ? w -> w.getId() == id
				: w -> w instanceof TextView && name.equalsIgnoreCase(String.valueOf(((TextView) w).getText()).trim()));
		if (v == null && id != 0) v = find(w -> w instanceof TextView && name.equalsIgnoreCase(String.valueOf(((TextView) w).getText()).trim()));
		if (v == null) throw new IllegalStateException("no view " + name + " on " + top());
		return v;
	}

	/** The first shown text on screen that matches this regular expression (the topmost window first). */
	public TextView match(String regex) {
		View v = find(w -> w instanceof TextView && ((TextView) w).getText().toString().trim().matches(regex));
		if (v == null) throw new IllegalStateException("no text like " + regex + " on " + top());
		return (TextView) v;
	}

	private View find(Predicate<View> which) {
		List<View> w = windows();
		for (int i = w.size() - 1; i >= 0; i--) {
			View v = find(w.get(i), which);
			if (v != null) return v;
		}
		return null;
	}

	private static View find(View v, Predicate<View> which) {
		if (!v.isShown()) return null;
		if (which.test(v)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), which);
				if (found != null) return found;
			}
		return null;
	}

	public void tap(String nameOrText) throws InterruptedException {
		tap(find(nameOrText));
	}

	/** A tap, as a finger gives it: a press and a release at the view's centre, sent to its window; then a second passes. */
	public void tap(View v) throws InterruptedException {
		drag(v, 0, 0);
	}

	/** A finger moved by dx, dy in ten steps across the view's centre, from press to lift (0, 0: a tap); then a second passes. */
	public void drag(View v, float dx, float dy) throws InterruptedException {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + (v.getWidth() - dx) / 2f, y = at[1] + (v.getHeight() - dy) / 2f;
		long now = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		move(v.getRootView(), now, x, y, dx, dy);
	}

	/** The finger, down at x, y since the time down, moves by dx, dy in ten steps and lifts; then a second passes. */
	private void move(View root, long down, float x, float y, float dx, float dy) throws InterruptedException {
		for (int i = 1; (dx != 0 || dy != 0) && i <= 10; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		settle(1);
	}

	/**
	 * A finger takes the tile from its centre to cell column, row (0 to 14 from the left and the top) of the 15x15
	 * board view: to the cell's centre, less the lift at which the app holds a dragged tile off the finger (the finger
	 * less the tile's centre, both as the app places the tile, read after a first move); then a second passes.
	 */
	public void place(View tile, View board, int column, int row) throws InterruptedException {
		int[] at = new int[2], to = new int[2];
		tile.getLocationInWindow(at);
		board.getLocationInWindow(to);
		float x = at[0] + tile.getWidth() / 2f, y = at[1] + tile.getHeight() / 2f;
		View root = tile.getRootView();
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		float liftX = x - tile.getLeft() - tile.getMeasuredWidth() / 2f, liftY = y - tile.getTop() - tile.getMeasuredHeight() / 2f;
		move(root, now, x, y, to[0] + board.getWidth() * (column + 0.5f) / 15 + liftX - x, to[1] + board.getHeight() * (row + 0.5f) / 15 + liftY - y);
	}

	/** A long press: a finger held on the view's centre for a second, then lifted; then a second passes. */
	public void hold(View v) throws InterruptedException {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		settle(1);
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		settle(1);
	}

	/** Types the text into the field with this id name. */
	public EditText type(String name, String text) {
		EditText field = (EditText) find(name);
		field.setText(text);
		return field;
	}

	/** The keyboard's Enter key, pressed and released on the field; then two seconds pass. */
	public void enter(View field) throws InterruptedException {
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle(2);
	}

	/** The keyboard's Done key on the field, as the keyboard sends it (an editor action); then two seconds pass. */
	public void done(View field) throws InterruptedException {
		((TextView) field).onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle(2);
	}

	/** The Back key, pressed and released on the top activity. */
	public void back() {
		top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The shown, non-empty texts below v, each as " [text]". */
	public static String texts(View v) {
		return texts(v, false);
	}

	/** The same, each text after its view's id name ("#name ") if withIds and it has one. */
	public static String texts(View v, boolean withIds) {
		StringBuilder out = new StringBuilder();
		texts(v, withIds, out);
		return out.toString();
	}

	private static void texts(View v, boolean withIds, StringBuilder out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String id = "";
			try {
				if (withIds && v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException generatedId) {
			}
			out.append(" [").append(id.isEmpty() ? "" : "#" + id + " ").append(((TextView) v).getText()).append("]");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), withIds, out);
	}
}
