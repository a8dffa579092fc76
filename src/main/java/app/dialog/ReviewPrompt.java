/*
 * Asks the user for a store review through a custom dialog and keeps its bookkeeping in the
 * "review_prefs" preferences. showReviewPopup shows a non-cancelable dialog whose Yes button sets
 * reviewAccepted and calls openStoreListing, which either starts the Play in-app review flow or
 * opens a store page through intents, trying a market: link before a web link. The count, shown
 * flag and start time are written with commit, so each write completes before the setter returns;
 * when the dialog is shown is left to the callers.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import app.common.GameConstants;

public class ReviewPrompt {

    private ReviewInfo reviewInfo;
    private ReviewManager reviewManager;
    private MainActivity activity;
    private ReviewPrompt reviewPrompt = null;
    private SharedPreferences prefs = null;
    public boolean reviewAccepted = false;


    /**
     * Returns false only when no activity handles the intent; other exceptions from startActivity
     * still propagate.
     */
    private boolean tryStartActivity(Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }

    /**
     * The request runs on the UI thread; requestReviewFlow resolves asynchronously and the flow is
     * launched only when it succeeds, so a failed request shows nothing. Completion of the
     * launched flow is not acted on, as the Play review API does not report whether a review was
     * left.
     */
    private void requestInAppReview() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    reviewManager = ReviewManagerFactory.create(activity);
                    Task<ReviewInfo> managerInfoTask = reviewManager.requestReviewFlow();
                    managerInfoTask.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            reviewInfo = task.getResult();

                            Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                            flow.addOnCompleteListener(task2 -> {
                            });
                        }
                    });
                } catch (Exception e) {
                    MainActivity.logException(e);
                }
            }
        });

    }

    private void openStoreListing() {
        // The Google store type's value decides the route; when it reads "google", the in-app
        // review is used in place of any store intent.
        String storeType = GameConstants.StoreType.GOOGLE.getValue();

        if ("google".equalsIgnoreCase(storeType)) {
            requestInAppReview();
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=com.mirenor.Mirenor"));

        // If no app handles the market: link, the Play web page is tried next, and a toast appears
        // when that fails too.
        if (!tryStartActivity(i)) {
            if ("google".equalsIgnoreCase(GameConstants.StoreType.GOOGLE.getValue())) {
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mirenor.Mirenor"));
                if (!tryStartActivity(i)) {
                    Toast.makeText(activity, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                }
            } else if ("google".equalsIgnoreCase(GameConstants.StoreType.AMAZON.getValue())) {
                i.setData(Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=com.mirenor.Mirenor"));
            }
        }
    }

    public ReviewPrompt(MainActivity activity) {
        this.activity = activity;
        // Every key below lives in this private "review_prefs" file; unset values read as 0 and
        // false.
        this.prefs = activity.getSharedPreferences("review_prefs", Context.MODE_PRIVATE);
    }

    public int getReviewPopupCount() {
        return prefs.getInt("review_pop_up_count", 0);
    }

    public boolean isReviewPopupShown() {
        return prefs.getBoolean("review_pop_up_shown", false);
    }

   public void setReviewPopupCount(int count) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("review_pop_up_count", count);
        editor.commit();
    }

    /**
     * Stores now as the start of the wait before the review prompt.
     */
    public void resetTimer() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("review_pop_up_time", System.currentTimeMillis());
        editor.commit();
    }

    public void setReviewPopupShown(boolean shown) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("review_pop_up_shown", shown);
        editor.commit();
    }

    public void showReviewPopup() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.review_popup_pre);
        LinearLayout llMainReviewLayout = (LinearLayout) dialog.findViewById(R.id.llReviewPopup);
        LinearLayout llReviewIconLayout = (LinearLayout) dialog.findViewById(R.id.llReviewIcon);
        ImageView ivReviewIcon = (ImageView) dialog.findViewById(R.id.ivReviewIcon);
        ivReviewIcon.setBackgroundResource(R.drawable.stars);
        TextView tvLike = dialog.findViewById(R.id.tvLike);
        TextView tvShare = dialog.findViewById(R.id.tvShare);
        TextView tvBtnNo = dialog.findViewById(R.id.tvBtnNo);
        TextView tvBtnYes = dialog.findViewById(R.id.tvBtnYes);

        // Sizes are set in code through the activity's scaling helpers, overriding the layout's
        // own dimensions.
        llMainReviewLayout.getLayoutParams().width = activity.scaleWidthPx(280);

        llReviewIconLayout.setPadding(0, activity.scaleHeightPx(20), 0, activity.scaleHeightPx(10));
        ivReviewIcon.getLayoutParams().height = activity.scaleWidthPx(30);
        ivReviewIcon.getLayoutParams().width = activity.scaleWidthPx(200);

        tvLike.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
        tvLike.setPadding(activity.scaleWidthPx(5), activity.scaleHeightPx(5), activity.scaleWidthPx(5), activity.scaleHeightPx(5));

        tvShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
        tvShare.setPadding(activity.scaleWidthPx(5), activity.scaleHeightPx(5), activity.scaleWidthPx(5), activity.scaleHeightPx(10));

        tvBtnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
        tvBtnNo.setPadding(0, activity.scaleHeightPx(5), 0, activity.scaleHeightPx(5));
        tvBtnNo.getLayoutParams().width = activity.scaleWidthPx(140);

        tvBtnYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleDensityPx(16));
        tvBtnYes.setPadding(0, activity.scaleHeightPx(5), 0, activity.scaleHeightPx(5));
        tvBtnYes.getLayoutParams().width = activity.scaleWidthPx(140);

        // Yes click listener
        tvBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reviewAccepted is set before dismissing and stays true for the life of this
                // object, since nothing here resets it.
                reviewAccepted = true;
                dialog.dismiss();
                openStoreListing();
            }
        });

        //  No click listener
        tvBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No only closes the dialog; it leaves reviewAccepted and the stored shown flag as
                // they were.
                dialog.dismiss();
            }
        });

        // With the dialog not cancelable, back presses and outside taps do not close it, so only
        // Yes or No dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }
}
