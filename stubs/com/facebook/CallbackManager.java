// Stand-in for the Facebook SDK's callback manager. The stand-in starts no Facebook screen, so no activity result is
// ever its own: login and dialog results reach their callbacks directly.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
