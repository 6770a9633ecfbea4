/*
 * Lists the Song rows for one category and plays a song's raw resource through the shared
 * MainActivity.player. It also starts DownloadRingtoneTask with a RingtoneManager type, or with
 * code 100 or 101, from an option dialog. Tapping a row and tapping its play button open the same
 * dialog. The static playingSong holds the name of the file last started, and together with
 * MainActivity.player.isPlaying() it decides which row shows the equalizer and the pause icon.
 * Every playback change calls notifyDataSetChanged, so each visible row works out that state again
 * in onBindViewHolder. On Android 6.0 and later, setting a type first needs permission to write
 * system settings.
 */
package com.galrenex.jiotune.setcallertune;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrenex.jiotunes.setcallertune.R;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.List;

public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    MainActivity activity;
    boolean[] checked;
    boolean[] busy;
    /**
     * Shared by all adapter instances. It holds the file name of the last song started, becomes
     * null after a stop from the dialog, and is reset by SongListFragment.onResume. It is compared
     * with song.fileName to mark the playing row.
     */
    public static String playingSong;
    AudioManager audioManager;
    AudioAttributes audioAttributes;
    /**
     * All three are rebuilt on each requestAudioFocus call, and the last values are kept.
     */
    AudioFocusRequest focusRequest;
    SongStore songRepo = new SongStore(context);

    /**
     * Rows in display order; an adapter position indexes this list directly.
     */
    private List<Song> songs;

    /**
     * The activity is used both as the context and as the host for ads, the contact permission and
     * the write-settings result.
     */
    public RingtoneAdapter(MainActivity context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
        this.checked = new boolean[songs.size()];
        this.busy = new boolean[songs.size()];
        this.activity = context;
    }

    /**
     * Asks for permanent media focus before playback. On Android 8.0 and later it builds an
     * AudioFocusRequest for music that accepts a delayed gain; earlier versions use the deprecated
     * call that takes a stream. Both focus listeners are empty, so losing focus does not pause the
     * player from here. The result is true only for AUDIOFOCUS_REQUEST_GRANTED, so a delayed grant
     * reads as false.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            // The Handler created here binds focus callbacks to the looper of the calling thread,
            // which is the main thread when this runs from a click.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(
                            new AudioManager.OnAudioFocusChangeListener() {
                                @Override
                                public void onAudioFocusChange(int focusChange) {
                                }
                            }, new Handler())
                    .build();

            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            //noinspection deprecation
            result = audioManager.requestAudioFocus(
                    new AudioManager.OnAudioFocusChangeListener() {
                        @Override
                        public void onAudioFocusChange(int focusChange) {

                        }
                    },
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    // Return the size of your songs (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return songs.size();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int
            viewType) {

        // Inflate the custom layout
        LayoutInflater inflater = (LayoutInflater)
                viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because RecyclerView attaches the row itself.
        View songView = inflater.inflate(R.layout.recycle_header, viewGroup, false);

        // Return a new holder instance
        return new SongViewHolder(songView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Get the data model based on position
        final Song song = songs.get(position);
        // onCreateViewHolder only ever creates SongViewHolder, so this cast holds.
        final SongViewHolder holder = (SongViewHolder) viewHolder;
        holder.song = song;

        // Set item views based on your views and data model
        holder.titleView.setText(song.title);
        // Every row is first reset to the idle look, because a recycled holder may still show the
        // playing state of another song.
        holder.equalizer.stopBars();
        holder.equalizer.setVisibility(View.GONE);
        holder.playButton.setImageResource(R.drawable.ic_play);
        holder.moreButton.setVisibility(View.VISIBLE);


        // Only the row whose file matches playingSong, while the shared player is playing, gets
        // the equalizer and the pause icon and loses its more button. isPlaying() is checked
        // first, so a null playingSong is never dereferenced after a stop. MainActivity.player
        // must be non-null by the time rows are bound.
        if (MainActivity.player.isPlaying() && playingSong.equals(song.fileName)) {
            holder.equalizer.animateBars();
            holder.equalizer.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(R.drawable.ic_pause);
            holder.moreButton.setVisibility(View.GONE);
        }

        // The play button and the whole row open the same option dialog through two identical
        // listeners, so a change to one must be copied to the other.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. Its handlers capture song and position as
                // they were when the row was bound.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_setringtone);
                final ImageView playImage = dialog.findViewById(R.id.img_play);
                final LinearLayout setAlarmLayout = dialog.findViewById(R.id.ll_Alaram);
                final LinearLayout setNotificationLayout = dialog.findViewById(R.id.ll_Notification);
                final LinearLayout setContactLayout = dialog.findViewById(R.id.ll_Contact);
                final LinearLayout shareRingLayout = dialog.findViewById(R.id.ll_Share);
                LinearLayout playRingLayout = dialog.findViewById(R.id.ll_PlayRing);

                playRingLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The icon is set to ic_pose first and switched to playstore if this song
                        // is playing. The branch below then stops the song in that case, so the
                        // icon ends as playstore after a stop and as ic_pose after a start.
                        playImage.setImageResource(R.drawable.ic_pose);
                        if (MainActivity.player.isPlaying() && playingSong.equals(song.fileName)) {
                            playImage.setImageResource(R.drawable.playstore);
                        }

                        // Stop branch: playingSong is cleared before the notify, so every row
                        // binds as idle. The player is only stopped here; the next start releases
                        // it before replacing it.
                        if (MainActivity.player.isPlaying() && playingSong.equals(song.fileName)) {
                            playingSong = null;
                            MainActivity.player.stop();
                            playImage.setImageResource(R.drawable.playstore);
                            RingtoneAdapter.this.notifyDataSetChanged();
                        } else {
                            // Start branch: playingSong is set first because the resource name is
                            // derived from it. Any previous player is stopped, reset and released,
                            // which frees its native resources before a new one replaces it.
                            RingtoneAdapter.playingSong = song.fileName;
                            if (MainActivity.player != null) {
                                MainActivity.player.stop();
                                MainActivity.player.reset();
                                MainActivity.player.release();
                            }

                            // The raw resource is found by dropping the extension, so a fileName
                            // of tune.mp3 looks up raw/tune. fileName must contain a '.', because
                            // lastIndexOf would return -1 and substring(0, -1) throws.
                            MainActivity.player = MediaPlayer.create(
                                    context, context.getResources().getIdentifier(playingSong.substring(0,
                                            playingSong.lastIndexOf('.')),
                                            "raw", context.getPackageName()));

                            // The player is started whatever answer the focus request returns.
                            requestAudioFocus();
                            MainActivity.player.start();
                            // The rebind right after the start puts the equalizer on this row.
                            // Each start also calls activity.countAndShowAd().
                            RingtoneAdapter.this.notifyDataSetChanged();
                            activity.countAndShowAd();
                            // The completion listener only rebinds the rows. By then isPlaying()
                            // is false, so the finished row goes back to idle even though
                            // playingSong still holds its name.
                            MainActivity.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    RingtoneAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });

                // Ringtone, alarm and notification each pass RingtoneManager's type constant to
                // setRingtone. The dialog closes straight away, even when setRingtone only shows
                // the permission prompt.
                LinearLayout setRingLayout = dialog.findViewById(R.id.ll_SetRingtone);
                setRingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRingtone(song.fileName, song.title, RingtoneManager.TYPE_RINGTONE, context, position - 1);
                        dialog.dismiss();
                    }
                });
                setAlarmLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRingtone(song.fileName, song.title, RingtoneManager.TYPE_ALARM, context, position - 1);
                        dialog.dismiss();
                    }
                });
                setNotificationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRingtone(song.fileName, song.title, RingtoneManager.TYPE_NOTIFICATION, context, position - 1);
                        dialog.dismiss();
                    }
                });
                // The song's file and title are written to RingtoneState before the permission
                // check, whichever way it goes. With contact permissions, DownloadRingtoneTask
                // starts at once with code 100. Without them, only requestContactPermissions is
                // called, and no task starts from this tap.
                setContactLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RingtoneState.songFile = song.fileName;
                        RingtoneState.songTitle = song.title;
                        if (activity.hasContactPermissions()) {
                            new DownloadRingtoneTask(song.fileName, song.title, null, 100, context)
                                    .execute("");
                        } else {
                            activity.requestContactPermissions();
                        }
                        dialog.dismiss();
                    }
                });
                // Code 101 starts DownloadRingtoneTask without any permission check.
                shareRingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DownloadRingtoneTask(song.fileName, song.title, null, 101, context)
                                .execute("");
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Same dialog and handlers as the play-button listener above, step for step.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_setringtone);
                final ImageView playImage = dialog.findViewById(R.id.img_play);
                final LinearLayout setAlarmLayout = dialog.findViewById(R.id.ll_Alaram);
                final LinearLayout setNotificationLayout = dialog.findViewById(R.id.ll_Notification);
                final LinearLayout setContactLayout = dialog.findViewById(R.id.ll_Contact);
                final LinearLayout shareRingLayout = dialog.findViewById(R.id.ll_Share);
                LinearLayout playRingLayout = dialog.findViewById(R.id.ll_PlayRing);

                playRingLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playImage.setImageResource(R.drawable.ic_pose);
                        if (MainActivity.player.isPlaying() && playingSong.equals(song.fileName)) {
                            playImage.setImageResource(R.drawable.playstore);
                        }

                        // Same stop and start toggle as in the play-button dialog; see the
                        // comments there.
                        if (MainActivity.player.isPlaying() && playingSong.equals(song.fileName)) {
                            playingSong = null;
                            MainActivity.player.stop();
                            playImage.setImageResource(R.drawable.playstore);
                            RingtoneAdapter.this.notifyDataSetChanged();
                        } else {
                            RingtoneAdapter.playingSong = song.fileName;
                            if (MainActivity.player != null) {
                                MainActivity.player.stop();
                                MainActivity.player.reset();
                                MainActivity.player.release();
                            }

                            MainActivity.player = MediaPlayer.create(
                                    context, context.getResources().getIdentifier(playingSong.substring(0,
                                            playingSong.lastIndexOf('.')),
                                            "raw", context.getPackageName()));

                            requestAudioFocus();
                            MainActivity.player.start();
                            RingtoneAdapter.this.notifyDataSetChanged();
                            activity.countAndShowAd();
                            MainActivity.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    RingtoneAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });

                LinearLayout setRingLayout = dialog.findViewById(R.id.ll_SetRingtone);
                setRingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRingtone(song.fileName, song.title, RingtoneManager.TYPE_RINGTONE, context, position - 1);
                        dialog.dismiss();
                    }
                });
                setAlarmLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRingtone(song.fileName, song.title, RingtoneManager.TYPE_ALARM, context, position - 1);
                        dialog.dismiss();
                    }
                });
                setNotificationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRingtone(song.fileName, song.title, RingtoneManager.TYPE_NOTIFICATION, context, position - 1);
                        dialog.dismiss();
                    }
                });
                // Same contact flow as above: the song is recorded in RingtoneState, then the task
                // runs with code 100 or contact permissions are requested.
                setContactLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RingtoneState.songFile = song.fileName;
                        RingtoneState.songTitle = song.title;
                        if (activity.hasContactPermissions()) {
                            new DownloadRingtoneTask(song.fileName, song.title, null, 100, context)
                                    .execute("");
                        } else {
                            activity.requestContactPermissions();
                        }
                        dialog.dismiss();
                    }
                });
                shareRingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DownloadRingtoneTask(song.fileName, song.title, null, 101, context)
                                .execute("");
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }


    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    private static class SongViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable for any view that will be set
        // as you render a row
        public TextView titleView;
        public ImageView playButton;
        public ImageView moreButton;
        public RelativeLayout itemLayout;
        /**
         * The song last bound to this row, set in onBindViewHolder.
         */
        public Song song;
        /**
         * The equalizer is animated only on the playing row; on every other bind it is stopped and
         * hidden.
         */
        EqualizerView equalizer;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public SongViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);


            titleView = itemView.findViewById(R.id.header_title);
            itemLayout = itemView.findViewById(R.id.relativeFull);
            playButton = itemView.findViewById(R.id.btn_play);
            equalizer = itemView.findViewById(R.id.equalizer_view);
            moreButton = itemView.findViewById(R.id.moreImg);
        }
    }

    /**
     * Starts DownloadRingtoneTask with ringType as its code. On Android 6.0 (M) and later it does
     * this only once the app may write system settings. Without that permission it shows a prompt
     * and returns. OK stores the file, title and type in RingtoneState and opens the
     * write-settings screen; Cancel does nothing.
     */
    public void setRingtone(final String fileName, final String title, final int ringType, final Context context, final int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.sys_permission));
                builder.setMessage(context.getString(R.string.permission_msg));
                builder.setPositiveButton(context.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                RingtoneState.songFile = fileName;
                                RingtoneState.songTitle = title;
                                RingtoneState.ringType = ringType;
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: URI opens the write-settings screen for this app
                                // alone.
                                intent.setData(Uri.parse("package:" + context.getPackageName()));
                                // Started through the activity, so the result, with request code
                                // 3, reaches that activity's onActivityResult.
                                activity.startActivityForResult(intent, 3);
                            }
                        });
                builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                return;
            }
        }
        // Reached directly below M, and at M and later when writing settings is already allowed.
        new DownloadRingtoneTask(fileName, title, null, ringType, context).execute("");
    }
}
