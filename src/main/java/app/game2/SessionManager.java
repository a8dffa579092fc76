/*
 * Keeps one process-wide session object that hands out lazily created helpers, holds listener
 * slots that screens register and read, and launches the sign-in screens. getInstance creates the
 * object once but replaces the shared activity on every call. getUser and getGameManager rebind
 * their cached helper to that latest activity. reset drops the instance, so the next getInstance
 * starts with no cached helpers or listeners.
 */
package app.game2;

import android.content.Intent;

import app.common.GameConstants;
import app.signin.SignInManager;
import com.mirenor.Mirenor.LoginEmailActivity;
import com.mirenor.Mirenor.LoginPasswdActivity;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;
import com.mirenor.Mirenor.SelectPasswordActivity;
import com.mirenor.Mirenor.SelectUserNameActivity;

public class SessionManager {
  private static SessionManager instance = null;
  private FacebookHelper user = null;
  /**
   * Static, so one activity serves all callers and each getInstance call replaces it.
   */
  private static MainActivity activity;
  /**
   * Public and static, starting at EN_NULL; nothing in this class changes it.
   */
  public static LoginMode loginMode = LoginMode.EN_NULL;
  private RefreshCallback refreshCallback = null;
  private GameInitializer gameManager = null;
  private StatusListener statusListener = null;
  private GameEventListener gameListener = null;
  private DoneListener boardState = null;
  private NavigationTarget navigationTarget;
  private ResultListener messageCallback = null;
  private ActionListener chatBlocker = null;
  private AuthCallback authCallback;

  public enum LoginMode {
    EN_NULL, EN_EMAIL, EN_USER_NAME
  }

  public interface DoneListener {
    void onDone();
  }

  public interface GameEventListener {
    void onSuccess();

    void onFailure(boolean closedByServer);
  }

  public interface ActionListener {
    void onAction();
  }

  public interface StatusListener {
    void onCancel();
    void onStatusChanged(boolean fromPush);
  }

  public interface AuthCallback {
    void onSuccess();
    void onFailure();
  }

  public interface ResultListener {
    void onResult(String msg);

    void onFailure();
  }

  public interface NavigationTarget {
  }

  public static SessionManager getInstance(MainActivity context) {
    if (instance == null) {
      instance = new SessionManager();
    }
    activity = context;

    return instance;
  }

  /**
   * Static check handed to the user helper class; needs no instance.
   */
  public static boolean isLoggedIn() {
    return FacebookHelper.isLoggedIn();
  }

  public void reset() {
    instance = null;
  }

  public ResultListener getMessageCallback() {
    return messageCallback;
  }

  /**
   * Created on the first call with the current activity; later calls reuse it, pointed at the
   * activity from the latest getInstance.
   */
  public FacebookHelper getUser() {
    if (user == null) {
      user = new FacebookHelper(activity);
    } else {
      user.setActivity(activity);
    }
    return user;
  }

  public GameInitializer getGameManager() {
    if (gameManager == null) {
      gameManager = new GameInitializer(activity);
    } else {
      gameManager.setActivity(activity);
    }
    return gameManager;
  }

  /**
   * Unlike getUser, returns a new controller on every call.
   */
  public AuthController createLoader() {
    return new AuthController(activity);
  }

  /**
   * Delegates to the sign-in manager's own singleton for the current activity.
   */
  public SignInManager getStorage() {
    return SignInManager.Companion.getInstance(activity);
  }

  public StatusListener getStatusListener() {
    return statusListener;
  }

  public RefreshCallback getRefreshCallback() {
    return refreshCallback;
  }

  public ActionListener getChatBlocker() {
    return chatBlocker;
  }

  public DoneListener getBoardState() {
    return this.boardState;
  }

  public GameEventListener getGameListener() {
    return gameListener;
  }

  public AuthCallback getAuthCallback() {
    return authCallback;
  }

  /**
   * Records the target class in a shared GameConstants field and keeps the intent on the activity;
   * REORDER_TO_FRONT brings an existing instance of the screen forward instead of stacking a new
   * one.
   */
  public void openLoginEmail() {
    GameConstants.friendsActivityClass = LoginEmailActivity.class;
    activity.launchIntent = new Intent(activity, GameConstants.friendsActivityClass);
    activity.launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    activity.launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activity.startActivityForResult(activity.launchIntent, 10013);
    activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
  }

  public void openLoginPassword() {
    GameConstants.archiveActivityClass = LoginPasswdActivity.class;
    Intent intent = new Intent(activity, GameConstants.archiveActivityClass);
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activity.startActivityForResult(intent, 10014);
    activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
  }

  /**
   * Unlike the other launchers, it records no class in GameConstants; each launcher uses its own
   * request code.
   */
  public void startLogin() {
    Intent intent = new Intent(activity, SelectPasswordActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activity.startActivityForResult(intent, 10021);
    activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
  }

  public void openSelectUserName() {
    GameConstants.playLiveActivityClass = SelectUserNameActivity.class;
    Intent intent = new Intent(activity, GameConstants.playLiveActivityClass);
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activity.startActivityForResult(intent, 10015);
    activity.overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
  }

  public void setMessageCallback(ResultListener messageCallback) {
    this.messageCallback = messageCallback;
  }

  public void setNavigationTarget(NavigationTarget target) {
    this.navigationTarget = target;
  }

  public void setStatusListener(StatusListener statusListener) {
    this.statusListener = statusListener;
  }

  public void setRefreshCallback(RefreshCallback refreshCallback) {
    this.refreshCallback = refreshCallback;
  }

  public void setChatBlocker(ActionListener chatBlocker) {
    this.chatBlocker = chatBlocker;
  }

  public void setBoardState(DoneListener boardState) {
    this.boardState = boardState;
  }

  public void setGameListener(GameEventListener gameListener) {
    this.gameListener = gameListener;
  }

  public void setAuthCallback(AuthCallback authCallback) {
    this.authCallback = authCallback;
  }

  public interface RefreshCallback {
    void onRefresh();

    void onFailure();
  }
}
