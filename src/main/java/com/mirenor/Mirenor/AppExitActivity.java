/*
 * Shows a farewell screen with two fixed messages. A tap anywhere on the main layout, or the back
 * key, calls exitApp, which marks appStorage enabled and finishes the activity.
 */
package com.mirenor.Mirenor;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AppExitActivity extends MainActivity
{
    RelativeLayout titleBar = null;
    RelativeLayout iconLayout = null;
    RelativeLayout titleLayout = null;
    RelativeLayout mainLayout = null;

    TextView titleText = null;
    TextView titleText2 = null;
    ImageView imageIcon = null;

    /**
     * Needs the views found in onCreate; every size is scaled from the screen width.
     */
    private void setupLayout()
    {
        titleBar.getLayoutParams().height = scaleWidthPx(80);
        iconLayout.getLayoutParams().height = scaleWidthPx(200);
        titleLayout.getLayoutParams().height = scaleWidthPx(80);

        imageIcon.getLayoutParams().height = scaleWidthPx(140);
        imageIcon.getLayoutParams().width = scaleWidthPx(140);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(22));
        titleText.setText("You are leaving");

        titleText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(22));
        titleText2.setText("See you soon!");
    }

    /**
     * Both exit paths come through here, so appStorage is always set enabled before the activity
     * finishes.
     */
    private void exitApp()
    {
        appStorage.setEnabled(true);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        applyOrientationSetting();

        setContentView(R.layout.activity_appexit);

        titleBar = (RelativeLayout) findViewById(R.id.rlTitle);
        iconLayout = (RelativeLayout) findViewById(R.id.rlIcon);
        titleLayout = (RelativeLayout) findViewById(R.id.rlTitle2);

        titleText = (TextView) findViewById(R.id.titleText);
        titleText2 = (TextView) findViewById(R.id.titleText2);

        imageIcon = (ImageView) findViewById(R.id.imageIcon);

        mainLayout = (RelativeLayout) findViewById(R.id.rlMain);
        // The whole main layout is the tap target, not just a button.
        mainLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exitApp();
            }
        });

        setupLayout();
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exitApp();
        }
    }
}
