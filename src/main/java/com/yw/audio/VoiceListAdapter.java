/*
 * Binds VoiceRecord rows to a list and plays clips through one MediaPlayer that all rows share.
 * getView fills each row's time, length and side, and wires the bubble: a tap goes to play, and a
 * long press goes to the list's item long-click listener. play and release share player and
 * playingPath, so only one clip sounds at a time. release is public so the screen holding the
 * adapter can free the player.
 */
package com.yw.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.ocwl.qchl.R;

import java.io.IOException;
import java.util.List;

/**
 * Rows of voice clips: the time, and a bubble with the length on the left or right side by the clip's source.
 * Tapping a bubble plays the clip from its address; tapping it again while it plays stops it.
 */
public class VoiceListAdapter extends BaseAdapter {

    private final Context context;
    private final List<VoiceRecord> voices;
    private MediaPlayer player;
    /**
     * Path of the clip the player holds, or null when nothing plays. play compares against it so
     * that a second tap on the same clip stops it.
     */
    private String playingPath;

    public VoiceListAdapter(Context context, List<VoiceRecord> voices) {
        this.context = context;
        this.voices = voices;
    }

    @Override
    public int getCount() {
        return voices.size();
    }

    @Override
    public Object getItem(int position) {
        return voices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row gets fresh listeners below, so none of them still points at the clip that
        // row showed before.
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.voice_list_item, parent, false);
        final VoiceRecord voice = voices.get(position);
        ((TextView) view.findViewById(R.id.tv_voice_time)).setText(voice.getCreateTime());
        TextView bubble = (TextView) view.findViewById(R.id.tv_voice_length);
        // The length text is shown with a double-prime suffix, so "12" is shown as 12''.
        bubble.setText(voice.getLength() + "''");
        ((LinearLayout) view).setGravity(voice.isSourceFlag() ? Gravity.START : Gravity.END);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(voice.getPath());
            }
        });
        // the bubble takes the row's touches, so its long press is handed to the list's own listener
        bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ListView list = (ListView) parent;
                AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
                // Turns the adapter position into the list position by adding the header rows, so
                // position 0 with one header becomes 1. When the list has no long-click listener
                // this returns false and the press is not consumed.
                return l != null && l.onItemLongClick(list, view, position + list.getHeaderViewsCount(), position);
            }
        });
        return view;
    }

    private void play(String path) {
        // Worked out before release, because release clears playingPath. A null path never counts
        // as the same clip.
        boolean same = path != null && path.equals(playingPath);
        // Stops any clip that is playing first, so two clips never overlap.
        release();
        if (same) {
            return;
        }
        player = new MediaPlayer();
        playingPath = path;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clears playingPath when the clip ends, so the next tap plays the clip again
                // instead of being taken as a stop.
                release();
            }
        });
        try {
            player.setDataSource(path);
            // Prepares off the main thread. Playback starts only in the prepared callback above.
            player.prepareAsync();
        } catch (IOException e) {
            // A failed data source leaves no player or path behind, so the next tap starts fresh.
            release();
        }
    }

    /** Stops the clip that plays, if any, and frees the player. */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        playingPath = null;
    }
}
