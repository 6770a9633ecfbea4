/*
 * Fetches a tune file into a folder named after the app on external storage, then registers it
 * with the media store and applies it. On the worker thread, doInBackground keeps a file already
 * on disk. Otherwise it downloads baseUrl plus fileName, or copies the bundled raw resource with
 * the same base name when baseUrl is null. It returns "Success" or "fail". On the UI thread,
 * onPostExecute hands that string to handleResult. handleResult closes the progress opened by
 * onPreExecute and writes or updates the media store row for the file. Depending on ringtoneType,
 * it then sets a default sound, starts a contact pick or opens a share chooser.
 */
package com.galrenex.jiotune.setcallertune;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.galrenex.jiotunes.setcallertune.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRingtoneTask extends AsyncTask<String, String, String> {

    Context context;
    String baseUrl;
    String fileName;
    String title;
    /**
     * Either a RingtoneManager TYPE_ constant or one of the values 100 and 101, which handleResult
     * treats as a contact pick and a share.
     */
    int ringtoneType;
    /**
     * Set in doInBackground and read later in handleResult, which AsyncTask runs on the UI thread
     * after the background work has returned.
     */
    File downloadedFile;

    public DownloadRingtoneTask(String fileName, String title, String url, int ringtoneType,Context context) {
        this.fileName = fileName;
        this.title = title;
        this.baseUrl = url;
        this.ringtoneType = ringtoneType;
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
      // handleResult dismisses this first thing, on success and on failure alike.
      ProgressHelper.showProgress(context);

    }

    @Override
    protected String doInBackground(String... song) {

        String result = "";

        try {
            // With app_name "Tunes" the file lands at <external storage>/Tunes/<fileName>.
            String rootDir = Environment.getExternalStorageDirectory()
                    + File.separator + context.getResources().getString(R.string.app_name);

            File dir = new File(rootDir);
            // mkdir creates only this last folder and its result is not checked, so an existing
            // folder is simply kept.
            dir.mkdir();
            downloadedFile = new File(dir, fileName);
            // A file already on disk counts as done and skips both the network and the resource
            // copy.
            if (downloadedFile.exists()) {
                result = "Success";
                return result;
            } else if (baseUrl != null) {
                // Only spaces are encoded: "base/" plus "My Tune.mp3" becomes
                // "base/My%20Tune.mp3".
                URL url = new URL((baseUrl + fileName).replace(" ", "%20"));

                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(true);

                connection.connect();

                FileOutputStream fileOutput = new FileOutputStream(downloadedFile);

                InputStream inputStream = connection.getInputStream();

                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                // Copies the response body in 1024-byte chunks until read reports the end of the
                // stream.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);

                }
                fileOutput.close();

            } else {
                // no download url: copy the bundled raw resource of the same name
                AssetFileDescriptor afd = null;
                try {
                    // The extension is cut at the last dot, so "ring3.mp3" opens the raw resource
                    // "ring3".
                    afd = context.getContentResolver().openAssetFileDescriptor(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + fileName.substring(0, fileName.lastIndexOf('.'))), "r");
                } catch (FileNotFoundException e1) {
                    // No bundled tune of that name: this fails like any other read error below.
                    throw e1;
                }

                byte[] buffer = new byte[1024];

                // get the inputStream
                InputStream in = afd.createInputStream();

                FileOutputStream output = new FileOutputStream(downloadedFile);

                int b = 0;
                // read from in to buffer
                while ((b = in.read(buffer)) != -1) {
                    output.write(buffer, 0, b);

                }

                output.close();
            }
            // Reached only after whichever branch ran has copied its whole stream and closed the
            // output file.
            result = "Success";


        } catch (IOException e) {
            Log.d("Error....", e.toString());
            // A partly written file is removed, so that the next try fetches it again instead of
            // reusing it.
            downloadedFile.delete();
            result = "fail";
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Passes progress values to reportProgress, which subclasses can override; its body here
        // does nothing.
        reportProgress(values);

    }

    @Override
    protected void onPostExecute(String s) {
        handleResult(s);
    }


    protected void reportProgress(String... progress) {
    }

    protected void handleResult(String result) {
        ProgressHelper.dismissProgress();
        // Any value other than "Success", including "fail", falls to the error toast at the end.
        if (result.equals("Success")) {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            // The query below looks for an existing row by this same absolute path.
            values.put(MediaStore.MediaColumns.DATA, downloadedFile.getAbsolutePath());

            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, downloadedFile.length());
            values.put(MediaStore.Audio.AudioColumns.ARTIST, context.getString(R.string.app_name));


            switch (ringtoneType) {
                case RingtoneManager.TYPE_ALARM:
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
                    Toast.makeText(context, title + context.getString(R.string.ringi_info_setalarmtoast), Toast.LENGTH_SHORT).show();
                    break;

                case RingtoneManager.TYPE_NOTIFICATION:
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                    Toast.makeText(context, title + context.getString(R.string.ringi_info_setnotifitoast), Toast.LENGTH_SHORT).show();
                    break;

                case RingtoneManager.TYPE_RINGTONE:
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                    Toast.makeText(context, title + context.getString(R.string.ringi_info_setringtoast), Toast.LENGTH_SHORT).show();
                    break;
                // Types outside the three RingtoneManager cases are flagged as ringtones but show
                // no toast.
                default:
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                    break;
            }

            // Picks the media store audio table that matches the storage the file path is on.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(downloadedFile.getAbsolutePath());

            // update the existing record of the file if it is present, otherwise insert a new one

            Cursor cursor = contentResolver.query(uri,
                    new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{downloadedFile.getAbsolutePath()},
                    null);

            Uri madeRingtoneUri = null;
            // A row for this path already exists, so it is updated in place rather than
            // duplicated.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long existingId = cursor.getLong(0);
                try {
                    // An exception from update is swallowed and the existing row's id is still
                    // used for the URI.
                    contentResolver.update(uri, values, MediaStore.Audio.Media.DATA + "=?", new String[]{downloadedFile.getAbsolutePath()});
                } catch (Exception e) {
                }
                madeRingtoneUri = ContentUris.withAppendedId(uri, existingId);
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // insert can return null, and then the apply step below is skipped without a
                // message.
                madeRingtoneUri = contentResolver.insert(uri, values);
            }

            if (madeRingtoneUri != null) {

                // 100 and 101 are not RingtoneManager types. They took the default branch above
                // and are flagged IS_RINGTONE. The contact pick casts context to MainActivity.
                if (ringtoneType == 100) {
                    try {
                        // The URI is parked in shared state for whoever receives the contact pick
                        // result with request code 1.
                        RingtoneState.pendingUrl = madeRingtoneUri.toString();
                        Intent intent = new Intent(
                                Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        ((MainActivity) context).startActivityForResult(intent, 1);
                    } catch (Throwable ignored) {
                    }
                } else if (ringtoneType == 101) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_STREAM, madeRingtoneUri);
                    i.setType("audio/mp3");
                    // Lets the receiving app read the media store URI it is handed.
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(i, "Share audio File"));
                } else {
                    // Only RingtoneManager types reach this branch, because 100 and 101 are
                    // handled above.
                    RingtoneManager.setActualDefaultRingtoneUri(context,
                            ringtoneType, madeRingtoneUri);
                    ((MainActivity) context).showAndReloadInterstitial();

                }
            }

        } else {
            // Shown for "fail", which is what every IOException in doInBackground produces.
            Toast.makeText(context, context.getString(R.string.dwld_error), Toast.LENGTH_LONG).show();
        }
    }

}
