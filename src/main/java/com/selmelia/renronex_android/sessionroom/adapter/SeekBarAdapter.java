/*
 * Lists volume sliders for a session. In a non-lobby session an extra first row controls the
 * user's own microphone gain, and every other row sets the playback gain of one remote stream. The
 * stream list is read from the Connection once, at construction, keeping only items that have a
 * netStream. Whenever the own-microphone row is present, positions are shifted down by one to
 * index the stream list. Gains are sent to the Connection only when the user releases a slider.
 */
package com.selmelia.renronex_android.sessionroom.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.sessionroom.SessionRoomActivity;

import java.util.ArrayList;

public class SeekBarAdapter extends BaseAdapter {
    final String TAG = "SeekBarAdapter";
    private LayoutInflater layoutInflater;
    private SessionRoomActivity activity;
    Connection connection;
    /**
     * Snapshot filtered in the constructor and not refreshed afterwards.
     */
    ArrayList<Connection.NetStreamItem> netStreamItems;
    /**
     * Holds the holder of the most recently built own-microphone row.
     */
    ViewHolder mineViewHolder;

    private static class ViewHolder {
        ImageView iconLeft;
        ImageView iconRight;
        TextView userName;
        SeekBar volumeSeekBar;
        int position;
    }

    public SeekBarAdapter(SessionRoomActivity activity, Connection connection) {
        this.activity = activity;
        this.connection = connection;
        netStreamItems = filterNetStreamItems(connection.getNetStreamItems());
        layoutInflater = LayoutInflater.from(activity);
    }

    /**
     * Returns a new list that keeps the order of netList and drops items whose netStream is null;
     * a null netList gives an empty list.
     */
    private ArrayList<Connection.NetStreamItem> filterNetStreamItems(ArrayList<Connection.NetStreamItem> netList){
        ArrayList<Connection.NetStreamItem> tmpList = new ArrayList<>();
        if (netList != null) {
            for (Connection.NetStreamItem netStreamItem : netList) {
                if (netStreamItem.netStream != null) {
                    tmpList.add(netStreamItem);
                }
            }
        }
        return tmpList;
    }

    public void setData() {

    }

    /**
     * Inflates a new own-microphone row on each call; the passed view is not reused.
     */
    private View addMineView(View view, ViewGroup viewGroup) {
        View itemView = layoutInflater.inflate(R.layout.mic_seekbar_item, viewGroup, false);

        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.userName = (TextView) itemView.findViewById(R.id.userName);
        viewHolder.volumeSeekBar = (SeekBar) itemView.findViewById(R.id.volumeSeekBar);
        itemView.setTag(viewHolder);
        String tmpStr = activity.getString(R.string.mine);
        viewHolder.userName.setText(tmpStr);

        viewHolder.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (connection != null) {
                    LogUtil.d(TAG, "onStopTrackingTouch seek i="+seekBar.getProgress());
                    // Progress 0 mutes through the activity and any other value unmutes; the raw
                    // progress is then sent as the microphone gain.
                    if (seekBar.getProgress() == 0) {
                        activity.mute();
                    } else {
                        activity.unmute();
                    }
                    connection.setMicrophoneGain(seekBar.getProgress());
                }
            }
        });

        // Starts the slider at the connection's current microphone gain; without a connection it
        // keeps the layout's default.
        if (connection != null) {
            int i = connection.getMicrophoneGain();
            viewHolder.volumeSeekBar.setProgress(i);
        }
        // When the activity's isMute flag is set, the slider is built disabled.
        viewHolder.volumeSeekBar.setEnabled(!activity.isMute);

        mineViewHolder = viewHolder;

        return itemView;
    }

    private View getItemView(int position, View view, final ViewGroup viewGroup) {
        View itemView = layoutInflater.inflate(R.layout.volume_seekbar_item, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder();

        viewHolder.userName = (TextView) itemView.findViewById(R.id.userName);
        viewHolder.volumeSeekBar = (SeekBar) itemView.findViewById(R.id.volumeSeekBar);
        itemView.setTag(viewHolder);

        // Final so the listener below keeps the stream chosen for this row.
        final Connection.NetStreamItem streamItem;
        // Outside the lobby, row 0 is the own microphone, so position 1 maps to stream 0; in the
        // lobby, positions map one to one.
        if (!activity.isLobbySession) {
            streamItem = netStreamItems.get(position - 1);
        } else {
            streamItem = netStreamItems.get(position);
        }

        viewHolder.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                LogUtil.d(TAG, "onProgressChanged:"+i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (connection != null) {
                    // The gain is keyed by the stream's publishName and sent only on release, not
                    // on each progress change.
                    connection.setUserVolumeGain(streamItem.publishName, seekBar.getProgress());
                    LogUtil.d(TAG, "onStopTrackingTouch getProgress:" + seekBar.getProgress());
                }
            }
        });

        // The slider starts at the stream's current volume level, and the row shows its display
        // name.
        viewHolder.volumeSeekBar.setProgress(streamItem.getVolumeLevel());
        viewHolder.userName.setText(streamItem.getDisplayName());
        return itemView;
    }

    @Override
    public int getCount() {
        if (netStreamItems == null) {
            return 0;
        }
        // Example: 3 streams give 3 rows in a lobby and 4 rows otherwise.
        return activity.isLobbySession ? netStreamItems.size() : netStreamItems.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Applies the same one-row offset as getItemView when the own-microphone row is present.
        return activity.isLobbySession ? netStreamItems.get(position) : netStreamItems.get(position-1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Only non-lobby sessions get the own-microphone row, and only at position 0.
        if (position == 0 && !activity.isLobbySession) {
            return addMineView(view, viewGroup);
        }
        return getItemView(position, view, viewGroup);
    }
}
