/*
 * Backs a chat list view with a bounded queue of chat messages. addMsgData appends batches and
 * refreshes the view. getView binds each message's sender, time and text. Messages whose sender
 * equals name go on the right with a red bubble, and all others go on the left. Until setName is
 * called, name is empty.
 */
package com.selmelia.sessionroomlibrary.tmplus;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.sessionroomlibrary.R;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.siena.wrapper.struct.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TMPlusChatAdapter extends BaseAdapter {

    Context context;
    LayoutInflater layoutInflater;
    /**
     * This stays null until the first addMsgData; getCount reports 0 meanwhile.
     */
    public LimitQueue<ChatMessage> chatMessagesList;
    public static final int MAX_LIMIT = 400; // 队列中最大长度
    public static final int MAX_RELEASE_SIZE = 250;//队列满时，释放的数量
    String clientSn = "";
    String name = "";

    public TMPlusChatAdapter(Context context) {
        LogUtil.d("chat", "ChatAdapter");
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The calendar is captured once, so its time zone, the default one at construction,
        // formats every timestamp in getView.
        cal = Calendar.getInstance();
    }

    public void setClientSn(String sn) {
        clientSn = sn;
    }

    public void setName(String n) {
        name = n;
    }

    public void addMsgData(List<ChatMessage> list) {
        if (chatMessagesList == null) {
            chatMessagesList = new LimitQueue<>(MAX_LIMIT, MAX_RELEASE_SIZE);
            LogUtil.d("chat", "addData new ArrayList");
        }
        // Holding 390 and adding 20 gives 410, which is above 400, so the 250 oldest are dropped
        // and 160 remain.
        chatMessagesList.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return chatMessagesList == null ? 0 : chatMessagesList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMessagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clearData() {
        if (chatMessagesList != null) {
            // This empties the list but keeps the same queue instance, so later batches keep its
            // limits.
            chatMessagesList.removeAll(chatMessagesList);
        }

        notifyDataSetChanged();
    }

    private Calendar cal;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LogUtil.d("chat", "getView=" + position);
        RelativeLayout chat = (RelativeLayout) convertView;
        if (chat == null) {
            chat = (RelativeLayout) layoutInflater.inflate(R.layout.chat_item, null);
        }
        TextView userText = (TextView) chat.findViewById(R.id.userText);
        TextView chatText = (TextView) chat.findViewById(R.id.chatText);
        TextView timeText = (TextView) chat.findViewById(R.id.timeText);
        TextView myChatText = (TextView) chat.findViewById(R.id.myChatText);
        ChatMessage cm =  chatMessagesList.get(position);
        userText.setText(cm.name);

        long t = cm.timestamp;
        TimeZone tz = cal.getTimeZone();
        // The timestamp is treated as epoch milliseconds and shown as 24-hour time without a date.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(tz);
        String tm = format.format(t);
        timeText.setText(tm);

        LinearLayout state = (LinearLayout) chat.findViewById(R.id.state);
        String itemMsg = cm.msg.content;
        LogUtil.d("chat", "name=" + cm.name);

        String filterMsg = itemMsg;
        // When both markers are present, everything up to and including the first "@]" is cut:
        // "[@bob@]hi" becomes "hi".
        if (itemMsg.contains("[@") && itemMsg.contains("@]") ) {
            int index = itemMsg.indexOf("@]") + 2;
            filterMsg = itemMsg.substring(index);
        }
        // Rows are recycled, so each branch resets both text views' visibility and leaves exactly
        // one shown.
        if (cm.sender.equals(name)) {
            state.setGravity(Gravity.RIGHT);
            myChatText.setText(filterMsg);
            myChatText.setVisibility(View.VISIBLE);
            myChatText.setBackgroundResource(R.drawable.sessionroom_bg_chat_right_red);
            chatText.setVisibility(View.GONE);
        } else {
            state.setGravity(Gravity.LEFT);
            chatText.setText(filterMsg);
            chatText.setBackgroundColor(context.getResources().getColor(R.color.colortranslet));
            myChatText.setVisibility(View.GONE);
            chatText.setVisibility(View.VISIBLE);
        }


        return chat;
    }
}
