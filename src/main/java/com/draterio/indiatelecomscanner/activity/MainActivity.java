/*
 * Inflates the home layout, installs its toolbar as the action bar and makes the activity the
 * single click listener of its three buttons. onClick then picks the screen to start from the
 * tapped view's id and starts it with an explicit intent. The home screen is not finished, so it
 * stays beneath the screen it opens.
 */
package com.draterio.indiatelecomscanner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.draterio.indiatelecomscanner.R;

/**
 * Home screen after login: opens the gate entry scanner, the kit scanner and the history.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(this.toolbar);
        findViewById(R.id.main_qr_scanner).setOnClickListener(this);
        findViewById(R.id.main_kit_scanner).setOnClickListener(this);
        findViewById(R.id.main_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_qr_scanner:
                startActivity(new Intent(this, QRScannerActivity.class));
                return;
            case R.id.main_kit_scanner:
                startActivity(new Intent(this, ActivityKitScanner.class));
                return;
            case R.id.main_history:
                startActivity(new Intent(this, HistoryActivity.class));
                return;
            // Any other view id starts nothing, because only the three buttons are given this
            // listener in onCreate.
            default:
                return;
        }
    }
}
