/*
 * Shows the product name and version from AppConfig, sends usage data, then after a timed delay
 * opens StartActivity and closes itself. loadConfig runs inside setupSplash before the name and
 * version are read and before sendUsageData is called.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.RepeatingTask;

public class SplashActivity extends AppCompatActivity {

    RepeatingTask splashTimer;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setupSplash();
        AppConfig.sendUsageData();
    }

    /**
     * Stops the pending timer if the activity goes away first, such as on back press, so
     * StartActivity is not opened afterwards.
     */
    @Override
    protected void onDestroy() {
        if (splashTimer != null) {
            splashTimer.stop();
        }
        super.onDestroy();
    }

    private void setupSplash() {
        AppConfig.loadConfig(this);
        TextView productName = findViewById(R.id.product_name);
        TextView productVersion = findViewById(R.id.product_version);
        productName.setText(AppConfig.productName);
        productVersion.setText(String.format("Version %s", AppConfig.productVersion));
        splashTimer = new RepeatingTask(new Runnable() {
            @Override
            public void run() {
                // The timer is stopped before navigating and the splash finishes, so it is not
                // left in the back stack.
                splashTimer.stop();
                Intent intent = new Intent(getApplicationContext(),
                        StartActivity.class);
                startActivity(intent);
                finish();
            }
        }, 5000);
        splashTimer.start();
    }
}
