/*
 * Turns server-pushed session events into whiteboard overlays, chat delivery, stream switching and
 * listener calls. Two image views, a remote pointer and a remote mouse hand, are built once in the
 * constructor and parked off-canvas. On first use each is attached to the whiteboard, then moved
 * or hidden, and every change to them is posted to the main looper so view work runs on the UI
 * thread whatever thread delivers the event. Most other methods read static state on Connection
 * (own user name, debug flag, listener object) and forward to a listener only when it is non-null.
 * The dual-video switch runs on its own thread and toggles the streams in the list given to the
 * first constructor.
 */
package com.selmelia.sessionroommodule;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.quanoria.uv.client.rtmp.NetConnection;
import com.selmelia.sessionroommodule.WhiteboardController.WhiteboardHandler;
import com.selmelia.whiteboardmodule.Components.WbImageView;
import com.selmelia.whiteboardmodule.Whiteboard;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds the overlay views and bitmaps for its whole life; the views are reused for every pointer
 * or mouse event rather than recreated.
 */
public class Users_soHandler {
	private Context context;
	private Whiteboard whiteboard;
	/**
	 * Stays null when the four-argument constructor is used, so the dual-video switch then only
	 * updates static fields.
	 */
	private ArrayList<Connection.NetStreamItem> netStreamItems;
	private NetConnection connection;
	private Utils utils = new Utils();
	private WbImageView hand1_view;
	private WbImageView pointer_view;
	private Bitmap hand1;
	private Bitmap pointer;
	
	/**
	 * Builds both overlay views with their bitmaps and keeps the stream list for later host
	 * switching.
	 */
	public Users_soHandler(ArrayList<Connection.NetStreamItem> nsList, NetConnection nc, Context context, Whiteboard whiteboard, WhiteboardHandler whiteboardHandler) {
		netStreamItems = nsList;
		connection = nc;
		this.context = context;
		this.whiteboard = whiteboard;
		hand1_view = new WbImageView(context, this.whiteboard.wbInternalInterface, whiteboardHandler);
		pointer_view = new WbImageView(context, this.whiteboard.wbInternalInterface, whiteboardHandler);
		
		Resources res = context.getResources();
		hand1 = BitmapFactory.decodeResource(res, R.mipmap.hand1);
		pointer = BitmapFactory.decodeResource(res, R.mipmap.pointer);
		
		hand1_view.setImageBitmap(hand1);
		pointer_view.setImageBitmap(pointer);
		// Shifting the frame by -100 on both axes keeps a bitmap up to 100 px wide and high fully
		// off-canvas; e.g. a 40x40 bitmap spans -100..-60.
		hand1_view.layout(-100, -100, hand1.getWidth() - 100, hand1.getHeight() - 100);
		pointer_view.layout(-100, -100, pointer.getWidth() - 100, pointer.getHeight() - 100);
	}
	
	/**
	 * Same view setup as the other constructor but without a stream list, which leaves
	 * netStreamItems null.
	 */
	public Users_soHandler(Context context, NetConnection nc, Whiteboard whiteboard, WhiteboardHandler whiteboardHandler) {
		this.context = context;
		this.whiteboard = whiteboard;
		hand1_view = new WbImageView(context,
                whiteboard.wbInternalInterface, whiteboardHandler );
		pointer_view = new WbImageView(context,
                whiteboard.wbInternalInterface, whiteboardHandler );
		connection = nc;
		
		Resources res = context.getResources();
		hand1 = BitmapFactory.decodeResource(res, R.mipmap.hand1);
		pointer = BitmapFactory.decodeResource(res, R.mipmap.pointer);
		
		hand1_view.setImageBitmap(hand1);
		pointer_view.setImageBitmap(pointer);
		hand1_view.layout(-100, -100, hand1.getWidth() - 100, hand1.getHeight() - 100);
		pointer_view.layout(-100, -100, pointer.getWidth() - 100, pointer.getHeight() - 100);
		
		
	}
	
	public void loadPptInit() {
		// Only raises a static flag that other code reads; nothing is loaded here.
		Connection.startLoadingPpt = true;
		
		if (Connection.DEBUG)
			Log.d("sessionroommodule", "loadPptInit");
		
	}

	/**
	 * Moves the remote pointer to a whiteboard coordinate, or hides it when either coordinate is
	 * negative.
	 */
	public void webPointerFromSrvr(final String username, final Object x, final Object y) {
		if(Connection.DEBUG)
			Log.d("sessionroommodule", "webPointerFromSrvr " + username + " " + x + " " + y);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
		
				int x_int;
				int y_int;
				
				// parse via String so coordinates given as strings or numbers both work
				x_int = (int) Double.parseDouble(String.valueOf(x));
				y_int = (int) Double.parseDouble(String.valueOf(y));
		        
		        // When hidden, the view keeps its last frame, so it reappears there if only
		        // visibility changes.
		        if(x_int >=0 && y_int >=0)
		        {
		        	pointer_view.setVisibility(View.VISIBLE);
			        // The pointer's top-left corner sits exactly on the given point.
			        pointer_view.layout(x_int, y_int, x_int + pointer.getWidth(), y_int + pointer.getHeight());
			        pointer_view.bringToFront();
		        }
		        else
		        {
		        	pointer_view.setVisibility(View.INVISIBLE);
		        }
		        
		        // the id POINTER_ID marks pointer_view as already attached to the whiteboard
		        if(!whiteboard.isChildExist(TutorMeetConstants.POINTER_ID)) {
		        	pointer_view.id = TutorMeetConstants.POINTER_ID;
		        	whiteboard.addView(pointer_view);
		        }
		        utils.updateWhiteboardItem(whiteboard, pointer_view);
			}
		});
	}
	
	/**
	 * Sends the pointer back to its parked off-canvas frame and hides it; invalidate forces the
	 * whiteboard to redraw without it.
	 */
	public void resetWebPointerFromSrvr() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
				pointer_view.layout(-100, -100, pointer.getWidth() - 100, pointer.getHeight() - 100);
            	pointer_view.setVisibility(View.INVISIBLE);
            	whiteboard.invalidate();
			}
		});
	}
	
	/**
	 * Same flow as the pointer handler but for the remote mouse hand, which is drawn beside the
	 * point rather than on it.
	 */
	public void webMouseFromSrvr(final String username, final Object x, final Object y) {
		if(Connection.DEBUG)
			Log.d("sessionroommodule", "webMouseFromSrvr " + username + " " + x + " " + y);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
		
				int x_int;
				int y_int;
				
				// parse via String so coordinates given as strings or numbers both work
				x_int = (int) Double.parseDouble(String.valueOf(x));
				y_int = (int) Double.parseDouble(String.valueOf(y));
		        
		        if(x_int >=0 && y_int >=0)
		        {
		        	hand1_view.setVisibility(View.VISIBLE);
			        // The hand sits left of and just below the point: its right edge is 13 px left
			        // of x and its top 5 px below y; e.g. x=200, y=50 with a 32x32 bitmap gives
			        // left 155, top 55, right 187, bottom 87.
			        hand1_view.layout(x_int - hand1.getWidth() - 13, y_int + 5, x_int - 13, y_int + hand1.getHeight() + 5);
			        hand1_view.bringToFront();
		        }
		        else
		        {
		        	hand1_view.setVisibility(View.INVISIBLE);
		        }
		        
		        // the id HAND1_ID marks hand1_view as already attached to the whiteboard
		        if(!whiteboard.isChildExist(TutorMeetConstants.HAND1_ID)) {
		        	hand1_view.id = TutorMeetConstants.HAND1_ID;
		        	whiteboard.addView(hand1_view);
		        }
		        utils.updateWhiteboardItem(whiteboard, hand1_view);
			}
		});
	}
	
	/**
	 * Mirrors resetWebPointerFromSrvr for the hand view.
	 */
	public void resetWebMouseFromSrvr() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
				hand1_view.layout(-100, -100, hand1.getWidth() - 100, hand1.getHeight() - 100);
            	hand1_view.setVisibility(View.INVISIBLE);
            	whiteboard.invalidate();
			}
		});
	}
	
	public void msgFromSrvr(Object msg) {		
		
		// msg must be a Map whose receiver, sender and msg entries are Strings; a missing sender
		// throws at the split below.
		String receiver = (String)((Map)msg).get("receiver");
		String sender =  (String)((Map)msg).get("sender");
		String msgParsing =  (String)((Map)msg).get("msg");
		
		// The client id is the part after the first "~"; e.g. "name~42" gives "42", while a sender
		// with no "~" leaves it empty.
		String[] temp = sender.split("~");
		String clientSn = "";
		if (temp.length >= 2) {
			clientSn = temp[1];
		} 
			
		Utils.ChatMessage chatMsg = utils.parsingMessage(msgParsing, clientSn);// msg定型
		
		// Broadcast messages go to chatChange; a parse that returns null drops the message in both
		// branches.
		if(chatMsg != null && receiver.equals(TutorMeetConstants.EVERYONE))
		{
			// Own messages are skipped by testing whether the own user name contains the sender
			// string.
			if(Connection.listenerObject.chatMsgChangeListener != null && !Connection.userName.contains(sender))
				Connection.listenerObject.chatMsgChangeListener.chatChange(chatMsg);
				
			
		}else if(chatMsg != null && receiver.contains(Connection.userName))
		{
			if(Connection.listenerObject.chatMsgChangeListener != null && !Connection.userName.contains(sender))
			{
				Connection.listenerObject.chatMsgChangeListener.chatChangeFromIT(chatMsg);
				((ClientHandler)connection.client()).playAdminChatAlert();
			}
			
		}
		
		if(Connection.DEBUG)
			Log.d("msgFromSrvr", "Sender: " + sender + " Msg: " + msgParsing);
			
	}
	
	/**
	 * Flag 1 makes the coordinator the active host and silences the co-host; flag 2 does the
	 * reverse.
	 */
	public void updateWebinarDualVideoFlagFromSrvr(final int flag) {
		Thread switchHostThread = new Thread()
    	{
        	@Override
			public void run()
			{
        		// Any other flag leaves both roles empty, so only stream items whose role is an
        		// empty string would be touched.
        		String startHost = "";
        		String stopHost = "";
        		// The static flag and host change at once, before the delay, so other code sees
        		// the new host immediately.
        		Connection.dualVideoFlag = flag;
        		if (flag == 1)
        		{
        			startHost = TutorMeetConstants.ROLE_COORDINATOR;
            		stopHost = TutorMeetConstants.ROLE_COHOST;
            		Connection.host = TutorMeetConstants.ROLE_COORDINATOR;
        		}
        		else if (flag == 2)
        		{
        			startHost = TutorMeetConstants.ROLE_COHOST;
            		stopHost = TutorMeetConstants.ROLE_COORDINATOR;
            		Connection.host = TutorMeetConstants.ROLE_COHOST;
        		}
        		
        		try {
					// Waits five seconds before switching streams; an interrupt only prints its
					// trace and the switch still goes ahead.
					sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        		
        		// The null test sits in the loop condition so a handler built without a stream
        		// list simply skips the loop.
        		for(int i=0; netStreamItems != null && i< netStreamItems.size(); i++)
        		{
        			Connection.NetStreamItem nsItem = netStreamItems.get(i);
        			// stopHost is tested first, so an item matching both empty roles would be
        			// silenced rather than started.
        			if(nsItem.role.equals(stopHost))
        			{
        				nsItem.netStream.receiveAudio(false);
        				nsItem.netStream.receiveVideo(false);
        			}
        			else if(nsItem.role.equals(startHost))
        			{
        				nsItem.netStream.receiveAudio(true);
        				nsItem.netStream.receiveVideo(true);
        				Connection.consultantUserName = nsItem.userName;
        				
        				if(Connection.listenerObject.remoteControlInterface != null)
        				{
        					Connection.listenerObject.remoteControlInterface.onAnchorChanged(nsItem.role);
        					
        					// The display name is the part before the first "~"; a name with no
        					// "~" is used whole.
        					String[] temp = nsItem.userName.split("~");
        					String teacherName = temp[0];
        					Connection.listenerObject.remoteControlInterface.updateConsultantName(teacherName);
    					}
        			}
        		}
			}
    	};
    
    	switchHostThread.start();
	}
	
	/**
	 * The clap sound plays for every user except the one who clapped.
	 */
	public void clapHandsFromSrvr(String username) {
		if(!username.equals(Connection.userName)) {
			((ClientHandler)connection.client()).playClapHands();
		}
	}
	
	/**
	 * Only the double overload forwards the length to the playback listener; the int and long
	 * overloads just log.
	 */
	public void getStreamLengthFromSrvr(String username, int length) {
		if(Connection.DEBUG)
			Log.d("sessionroommodule", "getStreamLengthFromSrvr");
	}
	
	public void getStreamLengthFromSrvr(String username, double length) {
		if(Connection.DEBUG)
			Log.d("sessionroommodule", "getStreamLengthFromSrvr " + length);
		if(Connection.listenerObject.playbackInterface != null)
			Connection.listenerObject.playbackInterface.setStreamLength(length);
	}
	
	public void getStreamLengthFromSrvr(String username, long length) {
		if(Connection.DEBUG)
			Log.d("sessionroommodule", "getStreamLengthFromSrvr");
	}
	
	/**
	 * Applies only to the named user; any value other than "1" grants chat permission again.
	 */
	public void disableChatFromSrv(String username, String disable) {
		if(username.equals(Connection.userName)) {
			if(disable.equals("1"))
			{
				if(Connection.listenerObject.remoteControlInterface != null)
					Connection.listenerObject.remoteControlInterface.permissionToChat(false);
			}
			else
			{
				if(Connection.listenerObject.remoteControlInterface != null)
					Connection.listenerObject.remoteControlInterface.permissionToChat(true);
			}
		}
	}
	
	/**
	 * Same rule as disableChatFromSrv but applied to this client with no user check.
	 */
	public void disableAllChatFromSrv(String disable) {
		
		if(disable.equals("1"))
		{
			if(Connection.listenerObject.remoteControlInterface != null)
				Connection.listenerObject.remoteControlInterface.permissionToChat(false);
		}
		else
		{
			if(Connection.listenerObject.remoteControlInterface != null)
				Connection.listenerObject.remoteControlInterface.permissionToChat(true);
		}
	}
	
	public void disableVideoFromSrv(String username, String disable, String requestor) {
		
		if(Connection.DEBUG)
			Log.d("sessionroommodule", "disableVideoFromSrv: userName=" + username + ", disable=" + disable + ", requestor=" + requestor);

		// Acts when this user is named, or when the name is empty, meaning everyone, and this
		// client did not send the request itself.
		if(username.equals(Connection.userName) || (username.equals("") && !requestor.equals(Connection.userName))) {
			if(disable.equals("1"))
			{
				if(Connection.listenerObject.remoteControlInterface != null)
					Connection.listenerObject.remoteControlInterface.videoOnOff(false);
			}
			else
			{
				if(Connection.listenerObject.remoteControlInterface != null)
					Connection.listenerObject.remoteControlInterface.videoOnOff(true);
			}
		}
	}
	
	public void setMaterialPagesFromSrvr(String username, Object numAry, Object visitAry) {
		
	}
	
	/**
	 * Forwards a camera request only when it is addressed to this user.
	 */
	public void publishVideoFromVideoDisplaySrv(String userName, boolean isVideoOn, boolean isMeetingHost) {
		if(Connection.DEBUG)
			Log.d("sessionroommodule", "publishVideoFromVideoDisplaySrv: userName=" + userName + ", isVideoOn=" + isVideoOn + ", isMeetingHost=" + isMeetingHost);
		if(userName.equals(Connection.userName)) {
			if(Connection.listenerObject.remoteControlInterface != null)
				Connection.listenerObject.remoteControlInterface.onCameraControlRequest(isVideoOn, isMeetingHost);
		}
	}
	
	public void setVideoTokenFromSrvr(String userName, String token) {
		if(Connection.DEBUG)
			Log.d("sessionroommodule", "setVideoTokenFromSrvr: userName=" + userName + ", token=" + token);

		if(userName.equals(Connection.userName)) {
			if(Connection.listenerObject.remoteControlInterface != null)
				Connection.listenerObject.remoteControlInterface.onCameraControlRequest(token.equals("1"));
		}
	}
	
	public void publishSelfVideoFromSrv(String userName, boolean isVideoOn) {
		if(Connection.DEBUG)
			Log.d("sessionroommodule", "publishSelfVideoFromSrv: userName=" + userName + ", isVideoOn=" + isVideoOn);
		
		// Unlike the camera requests, this forwards video state for any user, not just this one.
		if(Connection.listenerObject.remoteControlInterface != null)
			Connection.listenerObject.remoteControlInterface.onUserVideoStateChanged(userName, isVideoOn);
		
	}
	
	public void playSoundFromSrvr(String username, String path, Object time) {
		if(Connection.DEBUG)
			Log.d("sessionroommodule", "playSoundFromSrvr, username=" + username + " soundPath=" + path);
		long startMilTime = 0;
		// Only a Double time yields a start offset, and longValue truncates it, so 1500.9 becomes
		// 1500; any other type starts at 0.
		if(time instanceof Double) {
			if(Connection.DEBUG)
				Log.d("sessionroommodule", "playSoundFromSrvr, startMilTime=" + ((Double)time).doubleValue());
				
			startMilTime = ((Double)time).longValue();
		}
		
		String soundUrl;
		
		// An absolute path is used as is; a relative one gets a fixed folder prefix.
		if(path.startsWith("/"))
			soundUrl = path;
		else
			soundUrl = "/tutormeet/" + path;
			
		// The host comes from the webHostName property; if it is absent, string concatenation puts
		// "null" into the URL.
		soundUrl = TutorMeetConstants.WEB_PROTOCOL + "://" + (String)Connection.paramsObject.propertyValues.get("webHostName") + soundUrl;
		
		if(Connection.DEBUG)
			Log.d("sessionroommodule", "playSoundFromSrvr, soundUrl=" + soundUrl);
		
		if(Connection.listenerObject.remoteControlInterface != null)
			Connection.listenerObject.remoteControlInterface.onPlaySoundFromSrvr(username, soundUrl, startMilTime);
			
	}
	
	/**
	 * Forwards the raw path, not the full URL built in playSoundFromSrvr.
	 */
	public void stopPlaySoundFromSrvr(String username, String path) {
		if(Connection.DEBUG)
			Log.d("sessionroommodule", "stopPlaySoundFromSrvr, username=" + username + " soundPath=" + path);
	
			
		if(Connection.listenerObject.remoteControlInterface != null)
			Connection.listenerObject.remoteControlInterface.onStopPlaySoundFromSrvr(username, path);
	}
	
	/**
	 * term is only logged; the lock applies to this client regardless of its value.
	 */
	public void lockStudentPageNaviFromSrvr(String term, boolean lock) {
		if(Connection.DEBUG)
			Log.d("sessionroommodule", "lockStudentPageNaviFromSrvr, name = " + term + ", lock = " + lock);
			
		((ClientHandler)connection.client()).lockPageNavi(lock);
	}
}
