/*
 * Callback that receives a String result when an operation succeeds.
 */
package app.common;

public interface SuccessCallback {
    void onSuccess(String result);
}
