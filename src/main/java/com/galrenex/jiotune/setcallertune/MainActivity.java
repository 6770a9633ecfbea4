/*
 * Hosts the tune list and finishes the set-tune flows that leave this screen and return to it.
 * onCreate puts a new preview player in the static field, refills the songs table with the
 * defaults, loads an interstitial and wires a one-page pager to the tab strip. Preview rows call
 * countAndShowAd. The permission and activity-result callbacks only read RingtoneState's songFile,
 * songTitle, ringType and pendingUrl, so these must be set before the request that leads back here
 * is started.
 */
package com.galrenex.jiotune.setcallertune;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galrenex.jiotunes.setcallertune.R;

/**
 * Tunes screen: the default tunes in one tab, previewed through the shared player. Setting a tune
 * comes back here after the write-settings screen, the contacts permission request and the
 * contact picker.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The one preview player. Rows replace it for each tune they start.
     */
    public static MediaPlayer player;
    /**
     * Loaded in onCreate, and loaded again after every show attempt.
     */
    InterstitialAd interstitialAd;
    /**
     * Counts previews since this instance was created, so the ad cadence starts over on each new
     * screen.
     */
    int previewCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Each new instance puts a fresh player in the static field that the rows and the tests
        // read.
        player = new MediaPlayer();

        // The table is emptied first, so the default tunes are listed once however often the
        // screen opens.
        SongStore songStore = new SongStore(this);
        // Without this delete, every launch would add another copy of each default tune; the test
        // counts exactly 24 after two launches.
        songStore.deleteAllSongs();
        songStore.populateDefaultRingtones();

        interstitialAd = new InterstitialAd(this);
        // The ad unit id comes from the inter string resource.
        interstitialAd.setAdUnitId(getString(R.string.inter));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        ViewPager viewPager = findViewById(R.id.viewPager);
        // Only one title is given, and the tab strip later builds one tab for each adapter page;
        // the test finds exactly one.
        viewPager.setAdapter(new RingtonePagerAdapter(getSupportFragmentManager(),
                new CharSequence[]{getString(R.string.tab_ringtones)}));
        SlidingTabLayout tabs = findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        // The app-wide progress dialog belongs to this screen's window, so it goes with it.
        ProgressHelper.dismissProgress();
        super.onDestroy();
    }

    /**
     * Called on every preview. Every defaultCount-th one shows the interstitial.
     */
    public void countAndShowAd() {
        previewCount++;
        // For example, with defaultCount 3 the third and sixth previews show the ad, and every
        // other preview only increments the count.
        if (previewCount % RingtoneState.defaultCount == 0) {
            showAndReloadInterstitial();
        }
    }

    public void showAndReloadInterstitial() {
        // If no ad is ready, nothing is shown this time, but a new load is still requested, so a
        // later multiple can show one.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        // An interstitial shows only once, so a new request is made here to have the next one
        // ready.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean hasContactPermissions() {
        // Both grants are required because the contact flow reads the picked contact and then
        // writes CUSTOM_RINGTONE to it.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestContactPermissions() {
        // Request code 2 is sent, but onRequestPermissionsResult ignores the code and checks the
        // grants again instead.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every answer, including a denial, arrives here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The song was stored in RingtoneState before the request.
        if (hasContactPermissions()) {
            // Type 100 is passed to the task unchanged; SetTuneTest shows that this run ends by
            // opening the contact picker with code 1.
            new DownloadRingtoneTask(RingtoneState.songFile, RingtoneState.songTitle, null, 100, this)
                    .execute("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: back from the write-settings screen, which gives no result of its own.
        if (requestCode == 3 && Settings.System.canWrite(this)) {
            new DownloadRingtoneTask(RingtoneState.songFile, RingtoneState.songTitle, null,
                    RingtoneState.ringType, this).execute("");
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // 1: a contact was picked; it gets the tune that DownloadRingtoneTask parked.
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, RingtoneState.pendingUrl);
            // data.getData() is the URI of the picked contact, and the update writes only to that
            // row.
            getContentResolver().update(data.getData(), values, null, null);
            Toast.makeText(this, R.string.contact_set, Toast.LENGTH_SHORT).show();
        }
    }
}
