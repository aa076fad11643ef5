package com.fentafen.athome;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fentafen.AtHome.R;

/**
 * The launcher: shows the splash screen briefly, then opens the main screen with the extras it
 * was started with (a notification's redirect, for example) and finishes.
 */
public class SplashScreenActivity extends AppCompatActivity {
    private static final long SPLASH_DELAY_MS = 500;

    private final Runnable openMain = () -> {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobileApplication.postToMainThreadDelayed(openMain, SPLASH_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        MobileApplication.removeCallbacks(openMain);
        super.onDestroy();
    }
}
