/*
 * Runs account sign-in against a remote JSON service: an email or user-name lookup, a password
 * login, a registration and a password-reset request. The public entry points check input on the
 * calling thread, build a key/value map and pass it to sendAuthRequest or requestPasswordReset.
 * Those two post on a new background thread, show and then hide the activity's loading dialog, and
 * report results through error dialogs. Results live in activity.prefs: a successful lookup stores
 * the user name that a later checkPassword sends, and a successful login or registration saves the
 * credentials and notifies the SessionManager's auth callback. SessionManager.loginMode, set by
 * checkEmail, decides how lookup input and failures are handled.
 */
package app.game2;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.common.GameConstants;
import app.common.TrackingAction;
import app.common.TrackingSection;
import app.network.HttpClient;

/**
 * Manages authentication flows: login, registration, password reset, and email submission.
 */
public class AuthController {

    /**
     * The other methods read prefs, strings, dialogs and sound through this activity, so it must
     * be set before any of them runs.
     */
    public MainActivity activity;

    public AuthController(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Receives the pro-user flag after a successful login or registration; every caller in this
     * class passes null.
     */
    public interface AuthCallback {
        void onResult(boolean isProUser);
    }

    /**
     * Any parsed response whose "check" is not FAILURE (compared ignoring case) is reported as a
     * sent reset mail. That includes a response with no "check" key, because optString then
     * returns an empty string.
     */
    public void requestPasswordReset(final String textInput) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.showLoadingDialog();
                try {
                    JSONObject respJson = null;

                    JSONObject jqueryJson = new JSONObject();
                    // The raw input goes under "userentry" whether it is an email or a user name;
                    // sendForgotPassword only checks the format in email mode.
                    jqueryJson.put("userentry", textInput);

                    String url;
                    url = "https://api.wordgame.example/new/emailgame/forgotpassword";
                    // A null result is handled as a network error in the else branch below.
                    respJson = HttpClient.postJson(false, url, jqueryJson);
                    if (respJson != null) {
                        String procStatus = respJson.optString("check");
                        String statusMesg = null;
                        if (procStatus.equalsIgnoreCase("FAILURE")) {
                            statusMesg = respJson.optString("message");
                            activity.prefs.playSound(GameConstants.moveTimeout);
                            activity.showErrorDialog(R.string.d_oops, statusMesg);
                        } else {
                            //password reset mail was sent.
                            statusMesg = activity.getString(R.string.password_emailed);
                            activity.showErrorDialog(R.string.d_message, statusMesg);
                        }
                    } else {
                        activity.prefs.playSound(GameConstants.moveTimeout);
                        String errMesg = activity.getResources().getString(R.string.network_err_msg);
                        activity.showErrorDialog(R.string.d_oops, errMesg);
                    }
                } catch (Exception e) {
                    // The exception is logged and swallowed so control still reaches the hide call
                    // below and the loading dialog is not left on screen.
                    MainActivity.logException(e);
                }
                activity.hideLoadingDialogOnUi();
            }
        }).start();
    }

    /**
     * The final URL is servicePath, then an endpoint chosen by requestType, then a version query;
     * for example, checkEmail produces .../new/device/getdeviceuser?ver=AND_4_0. The whole
     * postData map becomes the JSON body. A response whose "check" is neither FAILURE nor SUCCESS
     * shows nothing and only hides the loading dialog.
     */
    public void sendAuthRequest(final String servicePath, final GameConstants.NetworkRequestType requestType, final HashMap<Object, Object> postData, final AuthCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject respJson = null;
                activity.showLoadingDialog();

                String url = null;
                String contextUrl = servicePath;
                JSONObject jqueryJson = null;

                // Submitted values are written to prefs here, before the request is sent, so they
                // are kept whatever the server answers.
                switch (requestType) {
                    // The typed email is stored only when checkEmail judged it to be an email; in
                    // user-name mode nothing is written at this step. The cast expects a String
                    // value, which is what checkEmail puts in the map.
                    case REQ_NDEMV: {
                        //send email information to server.
                        if (SessionManager.loginMode == SessionManager.LoginMode.EN_EMAIL)
                            activity.prefs.setUserEmid((String) postData.get("email"));
                        url = "getdeviceuser";
                        break;
                    }
                    // The password is saved before the server has checked it.
                    case REQ_NDLGN: {
                        //send password authentication to server.
                        activity.prefs.setUserPwd(postData.get("authsecret").toString());
                        url = "login";
                        break;
                    }
                    // Both "authuser" and "authsecret" must be in the map, or toString throws
                    // before any request is made.
                    case REQ_NDREG: {
                        //create password authentication.
                        activity.prefs.setUserName(postData.get("authuser").toString());
                        activity.prefs.setUserPwd(postData.get("authsecret").toString());
                        url = "register";
                        break;
                    }
                    default:
                        break;
                }
                // The version tag is appended to the endpoint name before the service prefix is
                // put in front of it.
                url += "?ver=AND_4_0";

                url = new String(contextUrl + url);
                // Each map entry becomes a JSON field; for a login these are authuser, authsecret,
                // device and pin.
                jqueryJson = new JSONObject(postData);


                respJson = HttpClient.postJson(false, url, jqueryJson);
                boolean isProUser = false;
                if (respJson != null) {
                    String procStatus = respJson.optString("check");
                    String statusMesg = respJson.optString("message");
                    if (procStatus.equalsIgnoreCase("FAILURE")) {
                        statusMesg = respJson.optString("message");
                        // optString returns an empty string when "message" is absent, so a generic
                        // try-again text is used instead.
                        if (null == statusMesg || statusMesg.length() == 0)
                            statusMesg = activity.getString(R.string.please_try_again);

                        // Each known request type shows its own fixed text. The server's message
                        // is shown only for other request types.
                        switch (requestType) {
                            case REQ_NDEMV: {
                                // In email mode the stored user name is cleared, so checkPassword
                                // cannot send one left over from an earlier lookup. A registered
                                // auth callback receives onFailure, instead of a dialog, only when
                                // the server says "Not registered user". In user-name mode any
                                // lookup failure is shown as an unregistered user.
                                if (SessionManager.loginMode == SessionManager.LoginMode.EN_EMAIL) {
                                    activity.prefs.setUserName(null);
                                    if (SessionManager.getInstance(activity).getAuthCallback() != null && statusMesg.equalsIgnoreCase("Not registered user")) {
                                        SessionManager.getInstance(activity).getAuthCallback().onFailure();
                                    } else
                                        activity.showErrorDialog(R.string.d_oops, activity.getString(R.string.enter_valid_email));
                                } else
                                    activity.showErrorDialog(R.string.d_oops, activity.getString(R.string.not_registered_user));
                                break;
                            }
                            case REQ_NDLGN: {
                                activity.showErrorDialog(R.string.d_oops, activity.getString(R.string.password_incorrect));
                                break;
                            }
                            case REQ_NDREG: {
                                activity.showErrorDialog(R.string.d_oops, activity.getString(R.string.username_already_registered));
                                break;
                            }
                            default:
                                activity.showErrorDialog(R.string.d_oops, statusMesg);
                                break;
                        }
                    } else if (procStatus.equalsIgnoreCase("SUCCESS")) {
                        switch (requestType) {
                            case REQ_NDEMV: {
                                // The lookup answers with the account's user name. It is stored
                                // here and later sent as "authuser" by checkPassword.
                                String mAddress = respJson.optString("username");
                                activity.prefs.setUserName(mAddress);
                                break;
                            }
                            // Reached by login and registration. Avatar and email are stored
                            // before saveUserCredentials runs.
                            default: {
                                activity.prefs.setAvatar(respJson.optString("avtar"));
                                // An empty or missing email in the response leaves the stored
                                // email unchanged.
                                if (!"".equals(respJson.optString("email")))
                                    activity.prefs.setUserEmid(respJson.optString("email"));
                                activity.prefs.saveUserCredentials();
                                if (activity.prefs.isVersionUpgrade())
                                    activity.prefs.disableAppUpdate();

                                // A "prouser" value of "y", in any case, makes a pro user; a
                                // missing field gives an empty string and so false. The same flag
                                // is copied into GameConstants.isNotificationsOn.
                                isProUser = respJson.optString("prouser").equalsIgnoreCase("y");
                                GameConstants.isNotificationsOn = isProUser;

                                if (callback != null) {
                                    callback.onResult(isProUser);
                                }
                                break;
                            }
                        }

                        // Runs only when SessionManager holds an auth callback. For login and
                        // registration, the pin and account-id syncs are started before onSuccess.
                        // A successful lookup also triggers onSuccess, but without those syncs.
                        if (SessionManager.getInstance(activity).getAuthCallback() != null) {
                            if (requestType == GameConstants.NetworkRequestType.REQ_NDLGN || requestType == GameConstants.NetworkRequestType.REQ_NDREG) {
                                new GooglePinSync(activity).syncGooglePin(true, true, SessionManager.isLoggedIn(), false);
                                activity.syncAccountIds();
                            }
                            SessionManager.getInstance(activity).getAuthCallback().onSuccess();
                        }
                    }
                } else {
                    // A null response means no usable reply, which is reported as a network error.
                    activity.prefs.playSound(GameConstants.moveTimeout);
                    String errMesg = activity.getResources().getString(R.string.network_err_msg);
                    activity.showErrorDialog(R.string.d_oops, errMesg);
                }
                // Every branch above falls through to here.
                activity.hideLoadingDialogOnUi();
            }
        }).start();
    }

    public boolean isValidEmail(String email) {
        String expression = "^(.+)@([^@]+[^.])$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * loginMode is set before the request because sendAuthRequest reads it on its background
     * thread, both when storing the email and when handling a failure. Null or empty input only
     * shows a dialog. The analytics event is logged in both cases.
     */
    public void checkEmail(String email) {
        if ((null != email) && (email.length() > 0)) {
            SessionManager.loginMode = isValidEmail(email) ? SessionManager.LoginMode.EN_EMAIL : SessionManager.LoginMode.EN_USER_NAME;
            HashMap<Object, Object> jValues = new HashMap<>();

            // "AP" is the device tag that each map-building method in this class sends.
            jValues.put("device", "AP");
            jValues.put("email", email);
            sendAuthRequest("https://api.wordgame.example/new/device/", GameConstants.NetworkRequestType.REQ_NDEMV, jValues, null);

        } else {
            activity.prefs.playSound(GameConstants.moveTimeout);
            activity.showErrorDialog(R.string.d_message, activity.getString(R.string.enter_valid));
        }
        MainActivity.logAnalyticsEvent(TrackingSection.MAINMENU_EMAIL_SECTION.name(), TrackingAction.EMAIL_OK_BUTTON.getLabel(), null, -1);
    }

    /**
     * The format is checked only when isEmail is true; a user name goes to the server unchecked.
     * The analytics event is logged whether or not a request is made.
     */
    public void sendForgotPassword(String email, boolean isEmail) {
        if (!isValidEmail(email) && isEmail) {
            activity.prefs.playSound(GameConstants.moveTimeout);
            activity.showErrorDialog(R.string.d_message, activity.getString(R.string.enter_email));
        } else {
            requestPasswordReset(email);
        }
        MainActivity.logAnalyticsEvent(TrackingSection.MAINMENU_FORGOT_SECTION.name(), TrackingAction.FORGOT_DONE_BUTTON.getLabel(), null, -1);
    }

    /**
     * Pairs the typed password with the user name stored by the last successful lookup. An empty
     * password shows a dialog and sends nothing.
     */
    public void checkPassword(String password) {
        if (password.length() > 0) {
            HashMap<Object, Object> jValues = new HashMap<>();

            jValues.put("authuser", activity.prefs.getUserName());
            jValues.put("authsecret", password);
            jValues.put("device", "AP");
            jValues.put("pin", activity.getPin());
            sendAuthRequest("https://api.wordgame.example/new/emailgame/", GameConstants.NetworkRequestType.REQ_NDLGN, jValues, null);
        } else {
            activity.prefs.playSound(GameConstants.moveTimeout);
            activity.showErrorDialog(R.string.d_message, activity.getString(R.string.enter_password));
        }
        MainActivity.logAnalyticsEvent(TrackingSection.MAINMENU_PASSWORD_SECTION.name(), TrackingAction.EMAIL_OK_BUTTON.getLabel(), null, -1);
    }

    /**
     * Registers with values already in prefs and takes no arguments. The REQ_NDREG branch of
     * sendAuthRequest writes the same name and password back to prefs before posting.
     */
    public void load() {
        HashMap<Object, Object> jValues = new HashMap<>();

        jValues.put("email", activity.prefs.getUserEmid());
        jValues.put("authuser", activity.prefs.getUserName());
        jValues.put("authsecret", activity.prefs.getUserPwd());
        jValues.put("device", "AP");
        jValues.put("pin", activity.getPin());
        jValues.put("xpass", "a");
        sendAuthRequest("https://api.wordgame.example/new/emailgame/", GameConstants.NetworkRequestType.REQ_NDREG, jValues, null);
        MainActivity.logAnalyticsEvent(TrackingSection.MAINMENU_CREATE_PASSWORD_SECTION.name(), TrackingAction.CREATEPASSWORD_OK_BUTTON.getLabel(), null, -1);
    }
}
