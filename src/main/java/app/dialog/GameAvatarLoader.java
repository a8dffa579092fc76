/*
 * Holds the state for one avatar request in the games list: the target size, a loading flag, the
 * views involved and a decoded bitmap. `requestAvatar` builds the size parameters only while no
 * view exists and no request is in flight. `releaseBitmap` frees the bitmap when the caller is
 * done with it. Errors during a request are logged through `MainActivity.logException` rather than
 * thrown to the caller.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.mirenor.Mirenor.GamesListActivity;
import com.mirenor.Mirenor.MainActivity;

import org.json.JSONObject;

/**
 * Holds the avatar request state and the bitmap of a games list view.
 */

public class GameAvatarLoader {
    private GamesListActivity activity = null;
    /**
     * Set when a request starts, so repeated `requestAvatar` calls do not start a second one.
     */
    private boolean loading = false;
    private ImageView imageView = null;
    private int width;
    private int height;
    private View placeholderView = null;
    private View view = null;
    private Bitmap bitmap = null;

    private AvatarLoadListener listener = null;

    public GameAvatarLoader(GamesListActivity _activity, int _width, int _height) {
        this.activity = _activity;
        this.width = _width;
        this.height = _height;
    }

    /**
     * Recycles the bitmap and then nulls the field, so a second call does nothing.
     */
    public void releaseBitmap() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    public void requestAvatar() {
        try {
            // Requests only while there is no view and no request is running.
            if (view == null && !loading) {
                loading = true;

                JSONObject avatarParams = new JSONObject();
                // Width and height are sent as decimal strings, e.g. 64 becomes "64".
                avatarParams.put("Width", Integer.toString(width));
                avatarParams.put("Height", Integer.toString(height));
            }

        } catch (Exception e) {
            MainActivity.logException(e);
        }
    }

    public View getView() {
        return view;
    }

    public void setListener(AvatarLoadListener _listener) {
        this.listener = _listener;
    }

    public interface AvatarLoadListener {
    }
}
