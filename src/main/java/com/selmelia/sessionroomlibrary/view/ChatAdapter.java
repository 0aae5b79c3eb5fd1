/*
 * Backs a chat ListView with a list of Utils.ChatMessage items, one row per message. Callers add
 * messages with addData or replace the whole list with setData, and each change calls
 * notifyDataSetChanged so the list redraws. getView fills a chat_item row with the sender name and
 * time. It puts the text either in a right-aligned own-message view or a left-aligned view, chosen
 * by comparing the sender with the name set through setName. A leading mention tag is cut from the
 * text before it is shown.
 */
package com.selmelia.sessionroomlibrary.view;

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
import com.selmelia.sessionroommodule.Utils;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {

    Context context;
    LayoutInflater layoutInflater;
    /**
     * Stays null until the first addData or setData; getCount treats null as zero rows.
     */
    public ArrayList<Utils.ChatMessage> chatMessagesList;

    String clientSn = "";
    String name = "";


    public ChatAdapter(Context context) {
        LogUtil.d("chat","ChatAdapter");

        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    public void setClientSn(String clientSn){
        this.clientSn = clientSn;
    }

    /**
     * The sender name that getView treats as the local user; until it is set it is the empty
     * string.
     */
    public void setName(String name){
        this.name = name;
    }


    /**
     * Creates the list on first use, so appending works even when setData was never called.
     */
    public void addData(Utils.ChatMessage chatMessage){
        LogUtil.d("chat","addData="+chatMessage.name);
        LogUtil.d("chat","addData="+chatMessage.msg);


        if(chatMessagesList==null){
            chatMessagesList = new ArrayList<>();
            LogUtil.d("chat","addData new ArrayList");
        }

        chatMessagesList.add(chatMessage);
        notifyDataSetChanged();
    }

    /**
     * Appends and refreshes the same way as the one-argument overload.
     */
    public void addData(Utils.ChatMessage chatMessage,boolean isShowList){
        LogUtil.d("chat","addData="+chatMessage.name);
        LogUtil.d("chat","addData="+chatMessage.msg);


        if(chatMessagesList==null){
            chatMessagesList = new ArrayList<>();
            LogUtil.d("chat","addData new ArrayList");
        }

        chatMessagesList.add(chatMessage);
        notifyDataSetChanged();

    }


    /**
     * Keeps the caller's list as the backing list by reference, so changes the caller later makes
     * to it show up after the next refresh.
     */
    public void setData(ArrayList<Utils.ChatMessage> chatMessagesList){
        LogUtil.d("chat","setData="+chatMessagesList.size());
        this.chatMessagesList = chatMessagesList;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return chatMessagesList==null?0:chatMessagesList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMessagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Empties the existing list in place, so a list handed in through setData is emptied for its
     * owner too.
     */
    public void clearData(){
        if(chatMessagesList!=null)
            chatMessagesList.removeAll(chatMessagesList) ;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.d("chat","getView="+position);

        // Reuses the recycled row when the ListView supplies one and inflates chat_item only when
        // it does not.
        RelativeLayout chatItem = (RelativeLayout) convertView;
        if (chatItem == null) {
            chatItem = (RelativeLayout) layoutInflater.inflate(
                    R.layout.chat_item, null);
        }

        TextView userText = (TextView) chatItem.findViewById(R.id.userText);
        TextView chatText = (TextView) chatItem.findViewById(R.id.chatText);
        TextView timeText = (TextView) chatItem.findViewById(R.id.timeText);
        TextView myChatText = (TextView) chatItem.findViewById(R.id.myChatText);

        Utils.ChatMessage chatMessage = chatMessagesList.get(position);

        userText.setText(chatMessage.name);
        timeText.setText(chatMessage.time);


        LinearLayout state = (LinearLayout) chatItem.findViewById(R.id.state);


        LogUtil.d("chat","name="+chatMessage.name);
        // strip a leading "[@...@]" mention prefix
        String filterMsg = chatMessage.msg;
        // For example "[@team@]hello" is shown as "hello"; only the text after the first "@]" is
        // kept.
        if (filterMsg.contains("[@") && filterMsg.contains("@]")) {
            filterMsg = filterMsg.substring(filterMsg.indexOf("@]") + 2);
        }

        // Exact, case-sensitive match on the sender name; for example with setName("me") a message
        // from "me" goes right and one from "Me" goes left.
        if (chatMessage.name.equals(name)) {
            state.setGravity(Gravity.RIGHT);
            myChatText.setText(filterMsg);
            myChatText.setVisibility(View.VISIBLE);
            chatText.setVisibility(View.GONE);
        } else {
            state.setGravity(Gravity.LEFT);
            chatText.setText(filterMsg);
            myChatText.setVisibility(View.GONE);
            chatText.setVisibility(View.VISIBLE);

        }




        return chatItem;
    }

}
