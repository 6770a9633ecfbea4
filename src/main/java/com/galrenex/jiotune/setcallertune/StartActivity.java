package com.galrenex.jiotune.setcallertune;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.galrenex.jiotunes.setcallertune.R;

/**
 * Entry screen. Each tile tries to show an interstitial first and opens its screen only once the
 * ad closes.
 */
public class StartActivity extends AppCompatActivity {

    LinearLayout tunesLayout, howToSetLayout;
    InterstitialAd interstitialAd;
    Intent pendingIntent;
    /**
     * View id of the tile clicked last. onAdClosed reads it to pick the next screen, so it must be
     * set before show().
     */
    int pendingAdAction;

    private void setupAds() {
        AdView adView = this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.inter));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Navigation is done here, not at click time, so the user reaches the screen only
                // after dismissing the ad. Any other id opens nothing.
                switch (pendingAdAction) {
                    case R.id.ln_tunes:
                        pendingIntent = new Intent(StartActivity.this, MainActivity.class);
                        startActivity(pendingIntent);
                        break;
                    case R.id.ln_howtoset:
                        pendingIntent = new Intent(StartActivity.this, HowToSet.class);
                        startActivity(pendingIntent);
                        break;
                }
                // An interstitial is shown only once, so a fresh one is loaded for the next click.
                requestInterstitial();
            }
        });
    }

    private void requestInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        setupAds();

        tunesLayout = findViewById(R.id.ln_tunes);
        tunesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAdAction = R.id.ln_tunes;
                // Without a loaded ad the listener never fires, so the screen is opened directly.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    pendingIntent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(pendingIntent);
                }
            }
        });

        howToSetLayout = findViewById(R.id.ln_howtoset);
        howToSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAdAction = R.id.ln_howtoset;
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    pendingIntent = new Intent(StartActivity.this, HowToSet.class);
                    startActivity(pendingIntent);
                }
            }
        });
    }
}
