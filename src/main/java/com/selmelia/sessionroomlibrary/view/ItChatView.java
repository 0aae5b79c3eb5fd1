/*
 * Builds a vertical, right-aligned widget made of a chat-head icon with an unread badge and a
 * popup panel holding the message list, a text field and buttons. Incoming messages arrive through
 * addItMsg and go into the ChatAdapter. While the panel is hidden, each message also bumps the
 * badge count and makes the head visible. Tapping the head toggles the panel, and opening it
 * resets the badge. Outgoing text goes through the Connection given to setConnection, so that call
 * must happen before the send button can do anything.
 */
package com.selmelia.sessionroomlibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selmelia.sessionroomlibrary.R;
import com.selmelia.sessionroomlibrary.base.BaseUtils;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.Utils;

import java.util.ArrayList;

public class ItChatView extends LinearLayout implements View.OnClickListener {

    String TAG= "ItChatView";
    /**
     * Tracks whether the popup panel is open; only showChat and dismissChat change it, and
     * addItMsg reads it to decide whether to count an unread notice.
     */
    boolean isSHowList = false;
    Context context;

    Button submitButton;
    ImageButton closeButton;
    ImageButton narrowButton;
    ImageView chatHead;

    LinearLayout.LayoutParams popupViewParams;
    LinearLayout.LayoutParams chatHeadParams;

    public ChatAdapter chatAdapter;
    public ListView chatListView;
    View popupView;
    BadgeView chatHeadBadgeView;
    /**
     * Messages received while the panel was closed; reset to zero when the panel opens.
     */
    int noticeCount;

    EditText chatEditText;

    private Connection connection;

    public ItChatView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ItChatView(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        init();
    }

    public ItChatView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        this.context = context;
        init();
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    private void init() {

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.RIGHT);

        //chatHead
        chatHead = new ImageView(context);
        chatHead.setOnClickListener(this);

        int pading = BaseUtils.convertDpToPixelInteger(3.0f,context);
        chatHead.setPadding(0,pading,0,0 );

        chatHead.setImageResource(R.drawable.sessionroom_icon_talktoit);

        chatHeadParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        addView(chatHead, chatHeadParams);

        // Built with chatHead as its target, so the head must exist before the badge is created.
        chatHeadBadgeView = new BadgeView(context, chatHead);
        chatHeadBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        chatHeadBadgeView.setBadgeBackgroundColor(Color.parseColor("#ff001f"));

        //popupview
        popupView = LayoutInflater.from(context).inflate(R.layout.layout_it_chat, null);

        closeButton = (ImageButton) popupView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
        narrowButton = (ImageButton) popupView.findViewById(R.id.narrowButton);
        narrowButton.setOnClickListener(this);
        submitButton = (Button) popupView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        chatEditText = (EditText)popupView.findViewById(R.id.chatEditText);

        chatListView = (ListView) popupView.findViewById(R.id.chatListView);
        chatAdapter = new ChatAdapter(context);
        // An empty list is set up front so the adapter has a backing list before any message
        // arrives.
        chatAdapter.setData(new ArrayList<Utils.ChatMessage>());
        chatListView.setAdapter(chatAdapter);

        addView(popupView);

        // The widget starts with the panel collapsed and the head hidden, so it shows nothing
        // until addNotice reveals the head.
        dismissChat();

        chatHead.setVisibility(View.GONE);

    }


    /**
     * Opening the panel clears the unread count and hides the badge.
     */
    private void showChat(){
        isSHowList = true;
        popupView.setVisibility(View.VISIBLE);
        clearNotice();
    }


    private void dismissChat(){
        isSHowList = false;
        popupView.setVisibility(View.GONE);

    }

    public void addItMsg(Utils.ChatMessage chatMessage){
       LogUtil.d(TAG,"addItMsg"+chatMessage.msg);
       chatAdapter.addData(chatMessage,isSHowList);
        if(!isSHowList){
            addNotice();
        }
    }


    /**
     * For example, three messages arriving while the panel is closed leave the badge showing "3"
     * and the head visible.
     */
    public void addNotice(){
        LogUtil.d(TAG,"addNotice"+noticeCount);
        noticeCount++;
        chatHead.setVisibility(View.VISIBLE);
        chatHeadBadgeView.setText(""+noticeCount);
        chatHeadBadgeView.setBadgePosition(2);
        chatHeadBadgeView.show();

    }

    /**
     * Resets the count and hides the badge but leaves the head icon visible.
     */
    public void clearNotice(){
        noticeCount = 0;
        chatHeadBadgeView.setText("0");
        chatHeadBadgeView.setBadgePosition(2);
        chatHeadBadgeView.hide();
    }


    @Override
    public void onClick(View v) {
        if(v == chatHead){
            LogUtil.d(TAG,"chatHead click");
            if(!isSHowList){
                showChat();
            }
            else {
                dismissChat();
            }
        }
        else if(v == narrowButton){
            LogUtil.d(TAG,"narrowButton click");
            dismissChat();
        }
        else if(v == closeButton){
            LogUtil.d(TAG,"closeButton click");
            dismissChat();
            chatHead.setVisibility(View.GONE);
        }
        else if(v == submitButton){
            LogUtil.d(TAG,"submitButton click");
            sendMsg();
        }
    }

    /**
     * Sends only when a connection is set and the text is not blank after trimming, but passes the
     * untrimmed text: "  hi " is sent as "  hi ", and "   " is not sent. The field is cleared only
     * after a send.
     */
    private void sendMsg(){
        if(connection != null && chatEditText.getText().toString().trim().length() > 0){
            LogUtil.d(TAG,"sendTalkToIT :"+chatEditText.getText().toString());
            connection.sendTalkToIT(chatEditText.getText().toString());
            chatEditText.setText("");
        }
    }

}
