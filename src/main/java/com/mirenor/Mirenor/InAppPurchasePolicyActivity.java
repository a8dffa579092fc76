package com.mirenor.Mirenor;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the in-app purchase policy text. Opened from the purchase screen's support icon; the back
 * arrow or the back key closes it.
 */
public class InAppPurchasePolicyActivity extends MainActivity
{
    TextView titleText = null;
    TextView policyText = null;
    ImageView backButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        applyOrientationSetting();

        setContentView(R.layout.activity_inapp_purchase_policy);

        titleText = (TextView) findViewById(R.id.tvPolicyTitle);
        policyText = (TextView) findViewById(R.id.tvPolicyText);
        backButton = (ImageView) findViewById(R.id.ivBack);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(18));
        policyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
        policyText.setText(R.string.in_app_purchase_policy);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
    }
}
