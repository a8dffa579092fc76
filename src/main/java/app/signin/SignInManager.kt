/*
 * Drives Google sign-in and sign-out through Android's Credential Manager for one shared instance.
 * getInstance must be called first. It creates the instance and the CredentialManager once, and
 * stores the latest MainActivity in companion state that every later request reads. handleAction
 * dispatches signIn and signOut. Sign-in builds a Google ID request and fetches a credential on a
 * main-thread scope; handleSignIn then turns a Google ID token credential into JSON for the
 * listener. Sign-out clears credential state and notifies the activity when it is a
 * SettingsActivity.
 */
package app.signin

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.mirenor.Mirenor.MainActivity
import com.mirenor.Mirenor.R
import com.mirenor.Mirenor.SettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class SignInManager {
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Must be set through setOnSignInListener before a sign-in response arrives, since
     * handleSignIn reads it unconditionally.
     */
    private lateinit var onSignInListener: OnSignInListener

    private fun signOutGoogle() {
        scope.launch {
            try {
                credentialManager.clearCredentialState(ClearCredentialStateRequest())
                if (activity is SettingsActivity) {
                    val settingsActivity = activity as SettingsActivity?
                    settingsActivity!!.onSignedOut()
                }
            } catch (e: ClearCredentialException) {
                // A failed clear is only printed, and onSignedOut is not called.
                e.printStackTrace()
            }
        }
    }

    fun handleSignIn(result: GetCredentialResponse) {
        val credential = result.credential
        // Only Google ID token credentials are handled; any other credential type is ignored
        // without notifying the listener.
        if (credential is CustomCredential
            && credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        ) {
            try {
                val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
                val json = JSONObject()
                json.put("name", googleCredential.givenName)
                json.put("token", googleCredential.idToken)
                json.put("id", googleCredential.id)
                onSignInListener.onSignIn(json)
            } catch (e: GoogleIdTokenParsingException) {
                // A token that cannot be parsed is logged, and the listener is not called for this
                // response.
                MainActivity.logException(e)
            }
        }
    }

    fun handleAction(action: Action?) {
        // initialize, connect and a null action reach the else branch and do nothing.
        when (action) {
            Action.signIn -> signInGoogle()
            Action.signOut -> signOutGoogle()
            else -> {}
        }
    }

    fun setOnSignInListener(listener: OnSignInListener) {
        onSignInListener = listener
    }

    fun signInGoogle() {
        try {
            GetSignInWithGoogleOption.Builder(activity!!.getString(R.string.default_web_client_id)).build()
            // Passing false to setFilterByAuthorizedAccounts offers every Google account on the
            // device, not only ones already authorized for this app.
            val googleIdOption = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(activity!!.getString(R.string.default_web_client_id))
                .build()
            val request = GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build()
            scope.launch {
                try {
                    // getCredential suspends while the system picker is shown, so it runs inside
                    // the launched coroutine.
                    val response = credentialManager.getCredential(activity!!, request)
                    handleSignIn(response)
                } catch (e: GetCredentialException) {
                    MainActivity.logException(e)
                }
            }
        } catch (e: Exception) {
            // Covers failures while building the request, including a null activity; the launched
            // coroutine only catches GetCredentialException.
            MainActivity.logException(e)
        }
    }

    enum class Action {
        initialize,
        connect,
        signIn,
        signOut
    }

    interface OnSignInListener {
        fun onSignIn(result: JSONObject)
    }

    companion object {
        private var instance: SignInManager? = null
        private var activity: MainActivity? = null
        private lateinit var credentialManager: CredentialManager

        fun getInstance(activity: MainActivity?): SignInManager? {
            if (instance == null) {
                instance = SignInManager()
                // The CredentialManager is created only on the first call, from that call's
                // activity; later calls just replace the stored activity.
                credentialManager = CredentialManager.create(activity!!)
            }
            SignInManager.activity = activity
            return instance
        }
    }
}
