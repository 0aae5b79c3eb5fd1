/*
 * Builds the room's tool bar in code: a row of exit, info, volume and notice buttons above a
 * ListView panel, with info and notice hidden at first. The one panel is shared, and showPanel
 * swaps in the seek-bar or notice adapter and reveals the mask view. Clicking the mask hides both
 * again. The exit, volume and notice actions do nothing until setSessionRoomActivity and
 * setConnection have supplied the activity and the adapters.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.sessionroom.SessionRoomActivity;
import com.selmelia.renronex_android.sessionroom.adapter.NoticeAdapter;
import com.selmelia.renronex_android.sessionroom.adapter.SeekBarAdapter;
import com.selmelia.sessionroommodule.Connection;

/**
 * The room's tool bar: exit, class info (demo classes), volumes and help notices. A panel opened
 * from it is closed by a tap on the mask view.
 */
public class SessionToolBar extends LinearLayout implements View.OnClickListener {
    private final Button exitButton;
    private final Button infoDemoButton;
    private final Button volumeButton;
    private final Button noticeButton;
    /**
     * Shows either adapter; whichever was set last by showPanel stays attached while hidden.
     */
    private final ListView panel;
    /**
     * Null until setMaskView; showPanel and hidePanel skip it then.
     */
    private View maskView;
    private SessionRoomActivity activity;
    private NoticeAdapter noticeAdapter;
    private SeekBarAdapter seekBarAdapter;

    public SessionToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        exitButton = button(bar, R.string.exit);
        infoDemoButton = button(bar, R.string.toolbar_info);
        volumeButton = button(bar, R.string.toolbar_volume);
        noticeButton = button(bar, R.string.toolbar_notice);
        infoDemoButton.setVisibility(GONE);
        noticeButton.setVisibility(GONE);
        addView(bar);
        panel = new ListView(context);
        panel.setVisibility(GONE);
        addView(panel);
    }

    private Button button(LinearLayout bar, int text) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(this);
        bar.addView(b);
        return b;
    }

    public View getInfoDemoButton() {
        return infoDemoButton;
    }

    /**
     * Hides the mask and routes its clicks to onClick, where a click on it closes the panel.
     */
    public void setMaskView(View maskView) {
        this.maskView = maskView;
        maskView.setVisibility(GONE);
        maskView.setOnClickListener(this);
    }

    public void setSessionRoomActivity(SessionRoomActivity activity) {
        this.activity = activity;
    }

    /**
     * Without this call volume and notice clicks are ignored and addNotice returns without showing
     * anything.
     */
    public void setConnection(SessionRoomActivity activity, Connection connection) {
        noticeAdapter = new NoticeAdapter(this, activity, connection);
        seekBarAdapter = new SeekBarAdapter(activity, connection);
    }

    public void setIsDemo(boolean isDemo) {
        infoDemoButton.setVisibility(isDemo ? VISIBLE : GONE);
    }

    /** Playback has no volumes to set and no notices to answer. */
    public void setPlayBackMod() {
        // Hides both buttons; a later addNotice still makes the notice button visible again.
        volumeButton.setVisibility(GONE);
        noticeButton.setVisibility(GONE);
    }

    /**
     * A new notice shows the notice button and opens the panel on the notice list at once.
     */
    public void addNotice(String msgId, String msg) {
        if (noticeAdapter == null) return;
        noticeAdapter.addData(msgId, msg);
        noticeButton.setVisibility(VISIBLE);
        showPanel(noticeAdapter);
    }

    public void clearNotice() {
        // The notice button stays visible while notices remain; the panel and mask are hidden
        // either way.
        if (noticeAdapter == null || noticeAdapter.getCount() == 0) noticeButton.setVisibility(GONE);
        hidePanel();
    }

    private void showPanel(BaseAdapter adapter) {
        panel.setAdapter(adapter);
        // Refreshes the list so entries added since the adapter was last attached appear.
        adapter.notifyDataSetChanged();
        panel.setVisibility(VISIBLE);
        if (maskView != null) maskView.setVisibility(VISIBLE);
    }

    private void hidePanel() {
        panel.setVisibility(GONE);
        if (maskView != null) maskView.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against each button and the mask; a click whose
        // target is not ready falls through and does nothing.
        if (v == exitButton && activity != null) {
            activity.exit();
        } else if (v == volumeButton && seekBarAdapter != null) {
            showPanel(seekBarAdapter);
        } else if (v == noticeButton && noticeAdapter != null) {
            showPanel(noticeAdapter);
        } else if (v == maskView) {
            hidePanel();
        }
    }
}
