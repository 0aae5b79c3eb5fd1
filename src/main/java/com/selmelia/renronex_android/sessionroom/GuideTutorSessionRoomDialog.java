/*
 * Shows a full-screen guide dialog over the session room and closes it when its root view is
 * tapped. The layout is inflated in the constructor, so the view fields exist before show().
 * Whether the iv_earth text is visible depends on the current session type from TutorSetting,
 * checked against a fixed list.
 */
package com.selmelia.renronex_android.sessionroom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.obleno.common.TutorSetting;

public class GuideTutorSessionRoomDialog extends Dialog {

    private TextView guide_dict;
    private ImageView iv_sessionroom_007;



    /**
     * 應該要顯示耳機對話的sessionType
     */
    private int[] sessionTypes = new int[] {1, 2, 3, 4, 6, 80};

    public GuideTutorSessionRoomDialog(Context context, int themeResId) {
        super(context, themeResId);

        // initView runs here rather than in onCreate, so hideDict works as soon as the dialog is
        // constructed.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);    //调整dialog背景大小
    }

    public GuideTutorSessionRoomDialog(Context context) {
        this(context, R.style.DialogFragmentStyle);
    }

    private void initView() {
        // 引入窗口配置
        View v = getLayoutInflater().inflate(R.layout.dialog_guide_tutor_session_room, null);
        setContentView(v);
        guide_dict = (TextView) v.findViewById(R.id.guide_dict);
        iv_sessionroom_007 = (ImageView) v.findViewById(R.id.iv_sessionroom_007);
        TextView iv_ear = (TextView)v.findViewById(R.id.iv_earth);
        int sessionType = TutorSetting.getInstance(getContext()).getSessionType();
        // Example: session type 5 is not in the list, so the view is GONE and takes no space; type
        // 80 makes it VISIBLE.
        if(GuideTutorSessionRoomDialog.containsSessionType(sessionTypes,sessionType)){
            iv_ear.setVisibility(View.VISIBLE);
        }else{
            iv_ear.setVisibility(View.GONE);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Linear search that returns true on the first match; an empty array returns false.
     */
    public static boolean containsSessionType(int[] list, int sessionType) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == sessionType) {
                return true;
            }
        }
        return false;
    }

    public void hideDict() {
        // INVISIBLE hides both views but keeps their layout space, so the rest of the guide does
        // not shift.
        if (guide_dict != null && iv_sessionroom_007 != null) {
            guide_dict.setVisibility(View.INVISIBLE);
            iv_sessionroom_007.setVisibility(View.INVISIBLE);
        }
    }

}
