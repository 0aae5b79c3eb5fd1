/*
 * Shows the date and time of one invited session and lets the user enter its learning room.
 * newInstance stores the session in the fragment arguments, and onCreate reads it back.
 * onCreateView fills the labels from it. onActivityCreated then shows progress and asks the server
 * for the time. The time result stores a clock offset and requests the invitee list. The list
 * result may swap in a newer open session, redraws the labels and hides the progress. A click
 * enters the room with the current session and that offset.
 */
package com.selmelia.renronex_android.learnroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.SessionRoomControl;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.obleno.MobileApi;
import com.obleno.common.data.InviteeSessionInfoData;
import com.obleno.common.data.TimeData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;

import java.util.ArrayList;

public class LearnRoomFragment extends BaseFragment implements View.OnClickListener, TaskListener {

    private static final String TAG = LearnRoomFragment.class.getSimpleName();

    /**
     * Starts as the argument passed to newInstance and is replaced by the first open session found
     * in the server list.
     */
    private InviteeSessionInfoData inviteeSessionInfoData;
    private TextView dateText;
    private TextView timeText;
    private Button enterLearnRoomButton;

    private MobileApi mobileApi;

    /**
     * Local clock minus server time, as computed in onTaskSuccess; it stays 0 until the time task
     * succeeds, so a click before then passes 0.
     */
    private long timeDifference ;

    /**
     * The key "INVITEE_SESSION" must match the one read in onCreate; the arguments Bundle also
     * survives fragment recreation by the system.
     */
    public static LearnRoomFragment newInstance(InviteeSessionInfoData data) {

        LearnRoomFragment f = new LearnRoomFragment();
        Bundle args = new Bundle();
        args.putSerializable("INVITEE_SESSION",data);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            inviteeSessionInfoData = (InviteeSessionInfoData)bundle.getSerializable("INVITEE_SESSION");

        }
        mobileApi = MobileApi.getInstance(getActivity());


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_learn_room, container, false);
        dateText = (TextView)rootView.findViewById(R.id.dateText);

        timeText = (TextView)rootView.findViewById(R.id.timeText);

        enterLearnRoomButton = (Button)rootView.findViewById(R.id.enterLearnRoomButton);
        enterLearnRoomButton.setOnClickListener(this);

        // Draws from the argument session at once; the list handler calls setViewByData again
        // after the server refresh.
        setViewByData();

        return rootView;
    }


    /**
     * Both labels come from the same session time; this needs inviteeSessionInfoData set and the
     * views inflated.
     */
    private void setViewByData(){
        dateText.setText(CalendarUtils.getMMddEEEstr(getActivity(), inviteeSessionInfoData.getSessionTime()));
        timeText.setText(CalendarUtils.getHHmmDateFormat(inviteeSessionInfoData.getSessionTime()));


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This class dismisses this progress only in the invitee-list branch of onTaskSuccess.
        getBaseAppCompatActivity().showProgress();

        mobileApi.getTime(this);
    }

    @Override
    public void onClick(View v) {

        if(v == enterLearnRoomButton) {

            SessionRoomControl sessionRoomControl = new SessionRoomControl(getBaseAppCompatActivity());
            // getCanEnterTime is divided by 1000L with integer truncation, so 90500 becomes 90,
            // before it goes with the offset to CalendarUtils.checkTime.
            sessionRoomControl.enterLearnRoomWithMGM(inviteeSessionInfoData.getToSn(), CalendarUtils.checkTime(inviteeSessionInfoData.getCanEnterTime()/1000L,timeDifference));

        }
    }

    @Override
    public void onTaskSuccess(int taskcode, Object data, StatusCode roleAtionResult) {

        switch(taskcode){

            case MobileApi.TASK_GET_TIME:

                TimeData timeData = (TimeData)data;
                // Example: local clock 1000500 and server now 1000000 give 500.
                timeDifference = System.currentTimeMillis()-timeData.getNow();

                // The list request is made only while the fragment is attached, so the list branch
                // below runs only after this check passed.
                if(isAdded()) {
                    //取得新的邀請課程
                    mobileApi.getMGMInviteeClassList(this);
                }
                break;

            case MobileApi.TASK_GET_MGM_INVITEE_LIST:

                ArrayList<InviteeSessionInfoData> inviteeSessionInfoDatas = (ArrayList<InviteeSessionInfoData>) data;

                // On a null or empty list, the current session and saved settings stay as they
                // were, but the labels are still redrawn and the progress dismissed.
                if( inviteeSessionInfoDatas != null && !inviteeSessionInfoDatas.isEmpty() ) {

                    for( InviteeSessionInfoData inviteeSessionInfoData : inviteeSessionInfoDatas ){

                        // Takes the first entry with status 1 that is not finished, and saves the
                        // whole list to AppSetting, not just that entry.
                        if( inviteeSessionInfoData.getStatus() == 1 && !inviteeSessionInfoData.isSessionFinished() ) {

                            //處理課程資料
                            AppSetting.getInstance(getActivity()).setInviteeSessionInfoDatas(inviteeSessionInfoDatas);
                            AppSetting.getInstance(getActivity()).saveData();

                            this.inviteeSessionInfoData = inviteeSessionInfoData;

                            // This break leaves only the for loop, so setViewByData and
                            // dismissProgress still run afterwards.
                            break;
                        }
                    }
                }
                setViewByData();

                if( getBaseAppCompatActivity() != null)
                    getBaseAppCompatActivity().dismissProgress();

                break;
            default:
                break;
        }

    }

    @Override
    public void onTaskFailed(int taskcode, StatusCode statusCode) {
        getBaseAppCompatActivity().doErrorHandle(statusCode);
    }
}
