/*
 * Lists pending notices in a ListView adapter, each row with three reply buttons. addData appends
 * a message id and its text. getView shows the text followed by a fixed string resource and tags
 * all three buttons with that row's notice. A click reads the notice back from the button's tag,
 * sends the chosen confirmation level for its id over the Connection, removes the notice,
 * refreshes the list, and clears the toolbar notice.
 */
package com.selmelia.renronex_android.sessionroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.sessionroommodule.Connection;
import com.selmelia.renronex_android.R;
import com.view.SessionToolBar;

import java.util.Vector;

public class NoticeAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Keeps notices in insertion order; a row's position is its index here.
     */
    Vector<NoticeData> noticeDataVector;

    Connection connection;
    SessionToolBar toolbar;

    private static class ViewHolder {
        TextView textView;
        Button yesButton;
        Button passablyButton;
        Button noButton;
    }

    public NoticeAdapter(SessionToolBar toolbar, Context context, Connection connection) {
        this.toolbar = toolbar;
        this.context = context;
        this.connection = connection;
        layoutInflater = LayoutInflater.from(context);
        noticeDataVector = new Vector<>();
    }

    /**
     * Does not call notifyDataSetChanged itself, so the new row shows up only on the next refresh
     * of the list.
     */
    public void addData(String msgId, String msg) {
        NoticeData noticeData = new NoticeData();
        noticeData.msgId = msgId;
        noticeData.msg = msg;
        noticeDataVector.add(noticeData);
    }



    @Override
    public int getCount() {
        return noticeDataVector.size();
    }

    @Override
    public Object getItem(int i) {
        return noticeDataVector.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they shift when an earlier notice is removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Listeners are attached only when a row view is first inflated; recycled views keep them
        // and only get new tags below.
        if(view == null) {
            view = layoutInflater.inflate(R.layout.notice_item, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) view.findViewById(R.id.textView);
            viewHolder.yesButton = (Button) view.findViewById(R.id.yesButton);
            viewHolder.passablyButton = (Button) view.findViewById(R.id.passablyButton);
            viewHolder.noButton = (Button) view.findViewById(R.id.noButton);

            viewHolder.yesButton.setOnClickListener(this);
            viewHolder.passablyButton.setOnClickListener(this);
            viewHolder.noButton.setOnClickListener(this);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        NoticeData noticeData = noticeDataVector.get(i);

        String tmpStr = noticeData.msg + context.getString(R.string.help_done);
        viewHolder.textView.setText(tmpStr);

        // Re-setting the tags on every call keeps a recycled row's buttons pointing at the notice
        // it now shows.
        viewHolder.yesButton.setTag(noticeData);
        viewHolder.passablyButton.setTag(noticeData);
        viewHolder.noButton.setTag(noticeData);
        return view;
    }

    @Override
    public void onClick(View view) {
        NoticeData noticeData = (NoticeData) view.getTag();
        // Ignores the click when there is no connection or the view has no notice tag.
        if (connection == null || noticeData == null) {
            return;
        }
        // confirmation level: 1 = yes, 2 = passably, 3 = no
        if (view.getId() == R.id.yesButton) {
            connection.helpMsgDoneConfirmed(noticeData.msgId, 1);
        }else if (view.getId() == R.id.passablyButton) {
            connection.helpMsgDoneConfirmed(noticeData.msgId, 2);
        } else if (view.getId() == R.id.noButton) {
            connection.helpMsgDoneConfirmed(noticeData.msgId, 3);
        }
        // Vector.remove matches with equals, which NoticeData does not override, so only this
        // exact object is dropped even if two notices share an id.
        noticeDataVector.remove(noticeData);
        notifyDataSetChanged();
        // Called after every reply, whether or not other notices remain.
        toolbar.clearNotice();
    }

    private class NoticeData {
        public String msgId;
        public String msg;
    }
}
