/*
 * Registers or withdraws a push token for the user's linked accounts, an email login and a
 * Facebook session. It posts once per account to that account's endpoint from a background thread.
 * Each entry point first gets a token through Analytics.requestToken and stores it in
 * GameConstants.userToken, which the request builders read afterwards. savePin reports through
 * ResultListener. syncGooglePin and sendPinRequest report through FailureListener and may also
 * store the pin status. All listeners are called on worker threads.
 */
package app.game2;

import com.mirenor.Mirenor.MainActivity;

import org.json.JSONObject;

import app.common.GameConstants;
import app.common.SuccessCallback;
import app.network.HttpClient;
import app.services.Analytics;

public class GooglePinSync
{
	public interface ResultListener
	{
		void onUnavailable();
		void onFailed();
		void onSuccess();
	}

	public interface FailureListener
	{
		void onApplied();
		void onFailure();
	}

	private MainActivity activity;
	private ResultListener resultListener = null;
	private FailureListener failureListener;
	/**
	 * The Facebook user and session key, captured on the calling thread before the sendPinRequest
	 * worker starts.
	 */
	private String fbUser = null;
	private String fbSessionKey = null;
	/**
	 * When true, a pin-on request sends isenabled n if the service info is 0, and it limits when
	 * the pin status is stored after success.
	 */
	private boolean enabled = false;

	public GooglePinSync(MainActivity activity)
	{
		super();

		this.activity = activity;
	}

	/**
	 * The version code is saved on every token reply, even an empty one. A null or empty token
	 * reports onFailure and sends nothing. The token is stored before sendPinRequest so that its
	 * worker reads the new value.
	 */
	public void syncGooglePin(final boolean pinOn, final boolean hasEmail, final boolean hasFacebook, final boolean acknowledge)
	{
		Analytics.requestToken(activity, new SuccessCallback() {
			@Override
			public void onSuccess(String token) {
				GameConstants.userToken = token;
				activity.prefs.setPreviousVersionCode(activity.getVersionCode());
				if(GameConstants.userToken != null && GameConstants.userToken.length() > 0)
				{
					sendPinRequest(pinOn, hasEmail, hasFacebook, acknowledge);
				}
				else
				{
					if(failureListener != null)
						failureListener.onFailure();
				}

			}
		});
	}

	/**
	 * A null or empty token calls onUnavailable. Otherwise a worker posts the token once per
	 * linked account, with priority h or n. resultListener is used without a null check, so it
	 * must be set before this call.
	 */
	public void savePin(final boolean highPriority)
	{
		Analytics.requestToken(activity, new SuccessCallback() {
			@Override
			public void onSuccess(String token) {
				GameConstants.userToken = token;
				if(token != null && token.length() > 0)
				{
					new Thread(new Runnable()
					{
						public void run()
						{
							int cnt = 0;
							String url = null;
							boolean success1 = false;
							boolean success2 = false;
							JSONObject request = null;
							JSONObject response = null;

							if (activity.prefs.hasUserCredentials())
							{
								++cnt;
							}

							if (SessionManager.isLoggedIn())
							{
								++cnt;
							}

							// cnt counts the linked accounts. With both, pass 0 uses the email
							// credentials and endpoint, and pass 1 uses the Facebook session on
							// the default endpoint. With one, whichever account exists is used.
							// With none the loop is skipped and onFailed follows.
							for (int i=0; i<cnt; ++i)
							{
								request = null;
								response = null;

								try
								{
									request = new JSONObject();
									request.put("googlepin", GameConstants.userToken);
									request.put("priority", (highPriority ? "h" : "n"));
									request.put("isenabled", "y");
									request.put("version", GameConstants.defaultScoreText);

									url = "https://fbgame.example/engine/set_google_pin.php";

									if (cnt == 2)
									{
										switch(i)
										{
											case 0:
												request.put("authuser", activity.prefs.getUserName());
												request.put("authsecret", activity.prefs.getUserPwd());
												url = "https://emailgame.example/new/emailgame/addgooglepin";
												break;

											case 1:
												request.put("fb_sig_user", SessionManager.getInstance(activity).getUser().getUserId());
												request.put("fb_sig_session_key", SessionManager.getInstance(activity).getUser().getSessionKey());
												break;

											default:
												url = null;
										}
									}
									else
									{
										if (activity.prefs.hasUserCredentials())
										{
											request.put("authuser", activity.prefs.getUserName());
											request.put("authsecret", activity.prefs.getUserPwd());
											url = "https://emailgame.example/new/emailgame/addgooglepin";
										}
										else if (SessionManager.isLoggedIn())
										{
											request.put("fb_sig_user", SessionManager.getInstance(activity).getUser().getUserId());
											request.put("fb_sig_session_key", SessionManager.getInstance(activity).getUser().getSessionKey());
										}
										else
											url = null;
									}

									byte count = 0;

									while (true)
									{
										response = HttpClient.postJson(false, url, request);
										++count;

										if (count < 3)
											if (response == null) continue;

										break;
									}

									// success1 records an email success and success2 a Facebook
									// success. Either one gives onSuccess, so email succeeding
									// while Facebook fails still reports onSuccess.
									if (response != null)
									{
										if (response.optString("check").equalsIgnoreCase("SUCCESS"))
										{
											if (cnt == 2)
											{
												if (i == 0)
												{
													success1 = true;
												}
												else if (i == 1)
												{
													success2 = true;
												}
											}
											else
											{
												if (activity.prefs.hasUserCredentials())
												{
													success1 = true;
												}
												else if (SessionManager.isLoggedIn())
												{
													success2 = true;
												}
											}
										}
									}
								}
								catch (Exception e)
								{
									MainActivity.logException(e);
								}
								finally
								{
									request = null;
									response = null;
								}
							}

							if (success1 == false && success2 == false)
							{
								resultListener.onFailed();
							}
							else
							{
								resultListener.onSuccess();
							}
						}
					}).start();
				}
				else
				{
					resultListener.onUnavailable();
				}

			}
		});
	}

	public void setResultListener(ResultListener listener)
	{
		resultListener = listener;
	}

	public void setFailureListener(FailureListener listener)
	{
		failureListener = listener;
	}

	public void setEnabled(boolean value)
	{
		enabled = value;
	}

	/**
	 * Results are reported after each request when one account is involved, but only after the
	 * loop when there are two.
	 */
	public void sendPinRequest(final boolean pinOn, final boolean hasEmail, final boolean hasFacebook, final boolean acknowledge)
	{
		if(hasFacebook)
		{
			fbUser = SessionManager.getInstance(activity).getUser().getUserId();
			fbSessionKey = SessionManager.getInstance(activity).getUser().getSessionKey();
		}

		new Thread(new Runnable()
		{
			public void run()
			{
				int cnt = 0;
				boolean success = false;
				boolean email = false;
				JSONObject request = null;
				JSONObject response = null;

				// email defaults to true whenever Facebook is not linked. If neither flag is set,
				// cnt is 0, nothing is sent and no listener is called.
				if(hasEmail) ++cnt;
				if(hasFacebook)
				{
					++cnt;
					email = false;
				}
				else
					email = true;

				String url = null;

				for(int i=0; i<cnt; ++i)
				{
					// With both accounts linked, the email account is sent first, then Facebook.
					if(cnt == 2)
					{
						if(i == 0)
							email = true;
						else
							email = false;
					}

					String regId = GameConstants.userToken;
					String priority = "n";

					request = new JSONObject();

					try
					{
						// Turning on sends the current token, the stored priority and the ack
						// flag. Turning off sends a fixed pin value with normal priority and
						// isenabled n.
						if(pinOn)
						{
							request.put("googlepin", regId);
							request.put("priority", (activity.prefs.isHighPriority() ? "h" : priority));
							request.put("isenabled", (enabled && activity.prefs.getServiceInfo() == 0) ? "n" : "y");
							request.put("ack", acknowledge ? "y" : "n");
						}
						else
						{
							request.put("googlepin", "ABCD");
							request.put("priority", priority);
							request.put("isenabled", "n");
						}

						if("google".equalsIgnoreCase(GameConstants.StoreType.AMAZON.getValue()))
							request.put("device", "AZ");

						request.put("version", GameConstants.defaultScoreText);

						if(email)
						{
							request.put("authuser", activity.prefs.getUserName());
							request.put("authsecret", activity.prefs.getUserPwd());
						}
						else
						{
							request.put("fb_sig_user", fbUser);
							request.put("fb_sig_session_key", fbSessionKey);
						}

						byte count = 0;

						if(email)
							url = "https://emailgame.example/new/emailgame/addgooglepin";
						else
							url = "https://fbgame.example/engine/set_google_pin.php";

						// Posts up to three times until a reply is not null. Three null replies
						// count as a failure.
						while(true)
						{
							response = HttpClient.postJson(false, url, request);
							++count;

							if(count < 3)
								if(response == null) continue;

							break;
						}

						if(response != null)
						{
							success = response.optString("check").equalsIgnoreCase("SUCCESS");

							// With one account, pin status 1 is stored after turning on unless
							// enabled is set. Status 0 is stored after turning off only when the
							// other kind of login is absent.
							if(success)
							{
								if(cnt == 1)
								{
									if(failureListener != null)
										failureListener.onApplied();

									if(pinOn && !enabled)
									{
										activity.prefs.setPinStatus(1);
									}
									else if(!pinOn && ((hasEmail && !SessionManager.isLoggedIn()) || (!activity.prefs.hasUserCredentials() && hasFacebook)))
									{
										activity.prefs.setPinStatus(0);
									}
								}
							}
							else
							{
								if(failureListener != null && cnt == 1)
									failureListener.onFailure();
							}
						}
						else
						{
							if(failureListener != null && cnt == 1)
								failureListener.onFailure();
							success = false;
						}

					}
					catch(Exception e)
					{
						MainActivity.logException(e);
						success = false;
						if(failureListener != null && cnt == 1)
							failureListener.onFailure();
					}
					finally
					{
						request = null;
						response = null;
					}

				}

				// success holds only the last pass, the Facebook request, because each pass
				// overwrites it. So email succeeding while Facebook fails ends in onFailure.
				if(cnt == 2)
				{
					if(success)
					{
						if(failureListener != null)
							failureListener.onApplied();

						if(!enabled)
						{
							if(pinOn)
								activity.prefs.setPinStatus(1);
							else
								activity.prefs.setPinStatus(0);
						}
					}
					else
					{
						if(failureListener != null)
							failureListener.onFailure();
					}
				}
			}

		}).start();
	}
}
