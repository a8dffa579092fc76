// Stand-in for the Play Games leaderboards screen: leaderboards are not available here, so it says so and closes.
package com.mirenor.Mirenor;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class LeaderBoardsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "Leaderboards are not available.", Toast.LENGTH_LONG).show();
        finish();
    }
}
