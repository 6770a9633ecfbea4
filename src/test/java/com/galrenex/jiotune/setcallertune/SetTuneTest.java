/*
 * Runs the set-tune flows end to end: ringtone, notification and alarm defaults, contact
 * assignment, sharing, the write-settings gate, copy and download failures, repeated downloads and
 * the progress dialog. setUp registers a fake media provider under the media authority and makes
 * AsyncTasks run on the calling thread. Each DownloadRingtoneTask therefore does its background
 * work inside execute, and its result runs when the main looper is idled. Copies are expected in
 * the Tune Setter folder of external storage, and ring1Uri rebuilds the media URI expected for
 * ring1.mp3. tap opens row 0's dialog and clicks an action; press clicks a button on the latest
 * AlertDialog.
 */
package com.galrenex.jiotune.setcallertune;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.galrenex.jiotunes.setcallertune.R;
import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetTuneTest {

    /**
     * The device's media store as older devices had it: it takes the _data column, which
     * Robolectric's own store refuses.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows are kept in insertion order, and a row's id is its index plus one; query and update
         * both rely on this.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only _ID is returned, whatever projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            for (int i = 0; i < rows.size(); i++) {
                // Matching uses only the _data path: selectionArgs[0] is taken as the path and the
                // selection text is ignored.
                if (rows.get(i).getAsString(MediaStore.MediaColumns.DATA).equals(selectionArgs[0])) {
                    cursor.addRow(new Object[]{i + 1});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A copy is stored, so later changes to the caller's ContentValues do not reach the
            // stored row.
            rows.add(new ContentValues(values));
            // The id is the new size, for example 1 for the first row, which matches the 1 that
            // ring1Uri appends.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Finds rows by the same path match, then merges the new values into each one. For
            // example, setting the alarm flag after the ringtone keeps the columns written
            // earlier.
            Cursor matches = query(uri, null, selection, selectionArgs, null);
            while (matches.moveToNext()) {
                rows.get(matches.getInt(0) - 1).putAll(values);
            }
            // Returns the number of rows changed, or 0 when no row has that path.
            return matches.getCount();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletes are accepted but change nothing.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * JUnit builds a new test object for each method, so every test starts with an empty store.
     */
    private final MediaStoreProvider mediaStore = new MediaStoreProvider();
    private MainActivity activity;
    /**
     * The folder where copies and downloads are expected.
     */
    private final File tunes = new File(Environment.getExternalStorageDirectory(), "Tune Setter");

    @Before
    public void setUp() {
        // Registered before the activity starts, so every media call goes to this fake.
        ShadowContentResolver.registerProviderInternal("media", mediaStore);
        // Background work runs inline, so a test only has to idle the main looper to get results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private void tap(int action) {
        MainActivityTest.openDialog(activity, 0).findViewById(action).performClick();
        // Runs posted work such as the task's result handling and any dialogs it opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri ring1Uri() {
        String path = new File(tunes, "ring1.mp3").getAbsolutePath();
        // The path's media content URI with id 1, the first row in the fake store.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(path), 1);
    }

    private void setWriteSettings(int mode) {
        // Sets the WRITE_SETTINGS app-op, which Settings.System.canWrite reads.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void withoutWriteSettingsTheTuneIsSetOnceItIsGranted() {
        // Errored mode makes canWrite false, so setting a ringtone first asks in a dialog.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        tap(R.id.ll_SetRingtone);
        press(DialogInterface.BUTTON_NEGATIVE);
        // Declining starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        tap(R.id.ll_SetRingtone);
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Accepting opens the system write-settings screen with request code 3, and no default has
        // been set yet.
        assertEquals(3, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        // The grant comes before the result, and the result is RESULT_CANCELED as from the real
        // screen; onActivityResult still runs the task, which now sets the default.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ring1Uri(), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void ringtoneNotificationAndAlarmEachSetTheirDefaultToTheCopiedTune() throws Exception {
        int[] actions = {R.id.ll_SetRingtone, R.id.ll_Notification, R.id.ll_Alaram};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] toasts = {"Ringtone 1 set as ringtone", "Ringtone 1 set as notification", "Ringtone 1 set as alarm"};
        // Each action is tapped in turn on the same tune, and each one is checked for its toast
        // and its own default URI.
        for (int i = 0; i < actions.length; i++) {
            tap(actions[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(ring1Uri(), RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]));
        }
        // The copy in the tunes folder must be byte-for-byte the same as the bundled raw resource.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/ring1.mp3")),
                Files.readAllBytes(new File(tunes, "ring1.mp3").toPath()));
        // The same tune again reuses its file and updates its one media row.
        assertEquals(1, mediaStore.rows.size());
        // After the last pass the row is flagged as an alarm, with type audio/mp3.
        assertTrue(mediaStore.rows.get(0).getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
        assertEquals("audio/mp3", mediaStore.rows.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    @Test
    public void contactGetsTheTuneAfterThePermissionsAndThePick() {
        tap(R.id.ll_Contact);
        // The contact action asks for both contact permissions first.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        String[] contacts = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        assertArrayEquals(contacts, asked.requestedPermissions);
        // The system's permission screen, not yet the picker.
        assertEquals(asked.requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Granting in the shadow app and then calling the callback act as the user's answer; the
        // callback checks the grants again, so the grant has to come first.
        shadowOf(activity.getApplication()).grantPermissions(contacts);
        activity.onRequestPermissionsResult(asked.requestCode, contacts,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // After the grant, the task opens the contact picker with code 1.
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
        // Contact 7 comes back as the pick, and MainActivity writes the parked tune URI into its
        // CUSTOM_RINGTONE.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        ShadowContentResolver.UpdateStatement update = shadowOf(activity.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        // The parked URI is the same media URI that the default settings use.
        assertEquals(ring1Uri().toString(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals(activity.getString(R.string.contact_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheTuneToOtherApps() {
        tap(R.id.ll_Share);
        // Sharing goes through a chooser that wraps an ACTION_SEND with the tune's media URI as
        // the stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        assertEquals(ring1Uri(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aFailedCopyOrDownloadShowsTheError() throws Exception {
        // A file stands where the tunes' folder goes, so the copy cannot be written.
        assertTrue(tunes.createNewFile());
        tap(R.id.ll_SetRingtone);
        assertEquals(activity.getString(R.string.dwld_error), ShadowToast.getTextOfLatestToast());

        assertTrue(tunes.delete());
        ShadowToast.reset();
        // The served folder is empty, so there is no ring 9.mp3 to fetch, the download fails and
        // no default is set.
        HttpServer server = FeedServer.start(Files.createTempDirectory("served"), 0);
        new DownloadRingtoneTask("ring 9.mp3", "Ringtone 9", "http://localhost:" + server.getAddress().getPort() + "/",
                RingtoneManager.TYPE_RINGTONE, activity).execute("");
        // Stopping the server right after execute is fine because the task has already run inline.
        server.stop(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.dwld_error), ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        // No bundled tune of that name.
        ShadowToast.reset();
        // A null URL takes the tune from the bundled resources; with no ring99 resource the copy
        // fails with the same toast.
        new DownloadRingtoneTask("ring99.mp3", "Ringtone 99", null, RingtoneManager.TYPE_RINGTONE, activity).execute("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.dwld_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadBrokenMidwayIsFetchedAgainOnTheNextTry() throws Exception {
        byte[] tune = {1, 2, 3, 4};
        int[] requests = {0};
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The first request sends two bytes and then throws, which cuts the response; later
        // requests send all four bytes.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(tune, 0, 2);
            exchange.getResponseBody().flush();
            if (requests[0]++ == 0) {
                throw new IOException("connection lost");
            }
            exchange.getResponseBody().write(tune, 2, 2);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        new DownloadRingtoneTask("ring7.mp3", "Ringtone 7", url, RingtoneManager.TYPE_RINGTONE, activity).execute("");
        shadowOf(Looper.getMainLooper()).idle();
        // The broken first download reports the error.
        assertEquals(activity.getString(R.string.dwld_error), ShadowToast.getTextOfLatestToast());

        new DownloadRingtoneTask("ring7.mp3", "Ringtone 7", url, RingtoneManager.TYPE_RINGTONE, activity).execute("");
        server.stop(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The saved file must be exactly the four bytes, so the two bytes from the broken try are
        // neither kept nor added to.
        assertArrayEquals(tune, Files.readAllBytes(new File(tunes, "ring7.mp3").toPath()));
    }

    @Test
    public void aRecreatedScreenShowsItsOwnProgress() {
        ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class).setup();
        // Only onPreExecute runs, which shows the shared progress dialog on the old screen.
        new DownloadRingtoneTask("ring1.mp3", "Ringtone 1", null, RingtoneManager.TYPE_RINGTONE, old.get()).onPreExecute();
        Dialog stale = ShadowDialog.getLatestDialog();
        // Destroying the old screen dismisses that dialog through its onDestroy.
        old.pause().stop().destroy();
        new DownloadRingtoneTask("ring1.mp3", "Ringtone 1", null, RingtoneManager.TYPE_RINGTONE, activity).onPreExecute();
        // The new screen's task must create its own dialog and not reuse the one tied to the
        // destroyed window.
        assertNotSame(stale, ShadowDialog.getLatestDialog());
        // Clears the shared dialog so later tests start without one.
        ProgressHelper.dismissProgress();
    }

    @Test
    public void downloadFetchesTheFileFromTheServerAndSetsIt() throws Exception {
        Path served = Files.createTempDirectory("served");
        byte[] tune = {1, 2, 3, 4};
        // The name contains a space, and the saved copy must keep it unchanged.
        Files.write(served.resolve("ring 1.mp3"), tune);
        HttpServer server = FeedServer.start(served, 0);
        new DownloadRingtoneTask("ring 1.mp3", "Ringtone 1", "http://localhost:" + server.getAddress().getPort() + "/",
                RingtoneManager.TYPE_RINGTONE, activity).execute("");
        // Stopped before idling, because execute already ran the download inline.
        server.stop(0);
        shadowOf(Looper.getMainLooper()).idle();
        File saved = new File(tunes, "ring 1.mp3");
        assertArrayEquals(tune, Files.readAllBytes(saved.toPath()));
        // Id 1 because this is the first row in the fake store.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(saved.getAbsolutePath()), 1),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Ringtone 1 set as ringtone", ShadowToast.getTextOfLatestToast());
    }
}
