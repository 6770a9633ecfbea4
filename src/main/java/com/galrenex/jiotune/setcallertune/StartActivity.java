/*
 * Landing screen: it shows a banner and an interstitial ad, lists apps from a JSON feed, and opens
 * MainActivity or HowToSet from two buttons. A tap records its target in pendingAdAction. If an
 * interstitial has loaded it is shown and the navigation happens in onAdClosed; otherwise the app
 * navigates at once. After each close a new interstitial is requested, so later taps can show an
 * ad again. The app list is filled off the main thread through JsonFetcher into AppLists, and its
 * adapter is set only once the fetch ends.
 */
package com.galrenex.jiotune.setcallertune;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.galrenex.jiotunes.setcallertune.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {

    LinearLayout tunesLayout, howToSetLayout;
    InterstitialAd interstitialAd;
    /**
     * Only the most recent navigation intent is kept; each branch builds a new one.
     */
    Intent pendingIntent;
    /**
     * View id of the last tapped button. onAdClosed switches on it to choose the target, so it
     * must be set before show().
     */
    int pendingAdAction;

    /**
     * Loads the banner and the first interstitial. The close listener carries out the navigation
     * the tap put off, then asks for a new ad, because an interstitial can be shown only once.
     */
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
                // Any other value closes the ad without navigating.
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
                requestInterstitial();
            }
        });
    }

    /**
     * Fetches the apps feed off the main thread and lists its apps. A failed fetch leaves the list
     * empty.
     */
    private void loadApps() {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... url) {
                // Runs on a worker thread; url[0] is the apps_url string passed to execute.
                return JsonFetcher.fetchJson(url[0]);
            }

            @Override
            protected void onPostExecute(JSONObject feed) {
                // All three lists are cleared together, so they start equal in length, which
                // AppListAdapter's indexing depends on.
                AppLists.appNames.clear();
                AppLists.appIcons.clear();
                AppLists.appLinks.clear();
                try {
                    // A null feed becomes an empty array, so the loop is skipped. A feed without
                    // an apps array throws and adds nothing.
                    JSONArray apps = feed == null ? new JSONArray() : feed.getJSONArray("apps");
                    // An entry missing a key throws and ends the loop there, and earlier entries
                    // stay. For example, a missing icon leaves that entry's name added but not its
                    // icon or link, so appNames ends one longer than the other two.
                    for (int i = 0; i < apps.length(); i++) {
                        JSONObject app = apps.getJSONObject(i);
                        AppLists.appNames.add(app.getString("name"));
                        AppLists.appIcons.add(app.getString("icon"));
                        AppLists.appLinks.add(app.getString("link"));
                    }
                } catch (JSONException e) {
                }
                // A new adapter is set once the lists are filled. getItemCount reads appLinks, so
                // the extra name in that case is never shown.
                RecyclerView appList = findViewById(R.id.rv_apps);
                appList.setAdapter(new AppListAdapter(StartActivity.this));
            }
        }.execute(getString(R.string.apps_url));
    }

    /**
     * Each call loads a new ad into the same InterstitialAd object.
     */
    private void requestInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // setupAds must run before the click listeners can fire, because they call
        // interstitialAd.isLoaded().
        setupAds();
        loadApps();

        tunesLayout = findViewById(R.id.ln_tunes);
        tunesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAdAction = R.id.ln_tunes;
                // If no ad has loaded yet, or loading failed, the app navigates now and no ad is
                // shown for this tap.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    pendingIntent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(pendingIntent);
                }
            }
        });

        howToSetLayout = findViewById(R.id.ln_howtoset);
        // Same flow as the tunes button, but for HowToSet.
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
