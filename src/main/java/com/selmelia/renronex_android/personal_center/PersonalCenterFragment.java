/*
 * Builds the personal center screen: a header with avatar, name, level and class statistics, a
 * settings button, and a grid of menu entries. init fills the grid right away, based on region and
 * client status. The header is filled later by getSettingData, which onActivityCreated starts once
 * onCreateView has bound the views. Grid taps are routed by each entry's id to the contract
 * screen, a web dialog for orders or the DCGS settings screen; the settings button hands off to
 * the hosting MainActivity.
 */
package com.selmelia.renronex_android.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.utils.LangUtils;
import com.selmelia.renronex_android.web.WebFragment;
import com.selmelia.renronex_android.web.WebViewData;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.GreenDayAppConfigData;
import com.obleno.common.data.PersonalCenterData;
import com.obleno.common.data.PersonalSetttingData;
import com.obleno.common.retrofit.RetSettingData;
import com.tutortool.base.StatusCode;
import com.ralbevo.androidcore.apisdk.http.Entry;
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCall;
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCallBack;
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = "PersonalCenterFragment";
    private MainActivity mainActivity;
    private SimpleDraweeView sdv_head;
    private TextView tv_name;
    private TextView center_level;
    private TextView tv_length_class;
    private TextView settingBtn;
    private FamiliarRecyclerView personal_center_gridView;
    private PersonalCenterAdapter personalCenterAdapter;

    /**
     * The arguments Bundle is empty, so onCreate finds no isFullscreen flag. Bundle.getBoolean
     * reads a missing flag as false, so instances made here never get the full-screen style.
     */
    public static PersonalCenterFragment newInstance() {
        PersonalCenterFragment fragment = new PersonalCenterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof MainActivity){
            mainActivity = (MainActivity)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            boolean isFullscreen = args.getBoolean("isFullscreen");
            if(isFullscreen){
                // 2: no-frame dialog style
                setStyle(2, R.style.FullScreenAppTheme);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_personal_center, container, false);
        initHeader(parentView);
        // init assigns the header fields that getSettingData's callback later writes into, so it
        // must run during view creation.
        init(parentView);
        return parentView;
    }

    private void init(View parentView){
        sdv_head = (SimpleDraweeView) parentView.findViewById(R.id.sdv_head);
        tv_name = (TextView) parentView.findViewById(R.id.tv_name);
        center_level = (TextView)parentView.findViewById(R.id.center_level);
        tv_length_class = (TextView)parentView.findViewById(R.id.tv_length_class);
        settingBtn = (TextView) parentView.findViewById(R.id.settingBtn);
        settingBtn.setOnClickListener(this);

        personal_center_gridView = (FamiliarRecyclerView)parentView.findViewById(R.id.personal_center_gridView);
        personalCenterAdapter = new PersonalCenterAdapter(getActivity());
        personal_center_gridView.setAdapter(personalCenterAdapter);

        // Entry ids are fixed per kind (0 order, 1 contract, 2 novice), while positions shift with
        // which entries are included. For example, a Japanese-region user with client status 1
        // gets only the contract entry, at position 0 with id 1.
        List<PersonalCenterData> dataList = new ArrayList<>();
        if(!LangUtils.isJpRegion()){
            //如果不是日语
            PersonalCenterData order = new PersonalCenterData();
            order.setId(0);
            order.setDrawableRes(R.drawable.person_order);
            order.setTitle(getString(R.string.my_order));
            order.setNewTip(false);
            dataList.add(order);
        }

        // A client status of 1 is the only value that adds the contract entry.
        if(UserDataUtils.getClientStatus() == 1){
            PersonalCenterData contract = new PersonalCenterData();
            contract.setId(1);
            contract.setDrawableRes(R.drawable.person_contract);
            contract.setTitle(getString(R.string.my_contract));
            contract.setNewTip(false);
            dataList.add(contract);
        }

        if(!LangUtils.isJpRegion()) {
            //如果不是日语
            PersonalCenterData novice = new PersonalCenterData();
            novice.setId(2);
            novice.setDrawableRes(R.drawable.person_novice);
            novice.setTitle(getString(R.string.new_people));
            // The novice entry is the only one that starts with the new-item marker shown.
            novice.setNewTip(true);
            dataList.add(novice);
        }

        // This same list object goes to the adapter and is captured by the click listener below,
        // so position lookups there match the rows on screen.
        personalCenterAdapter.setData(dataList);

        personal_center_gridView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position) {
                // Routing on id rather than position stays correct when entries are left out. A
                // non-Japanese user whose client status is not 1 has the novice entry at position
                // 1, which still resolves to id 2.
                int id = dataList.get(position).getId();
                switch (id){
                    case 1:
                        Intent it = new Intent();
                        it.setClass(getActivity(), ContractDetialsActivity.class);
                        startActivity(it);
                        break;
                    case 0:
                        TutorSetting tutorSetting = TutorSetting.getInstance(getActivity());
                        // Reads the app config object stored under its own simple class name and
                        // takes the booking list address from it. This path expects that object to
                        // have been saved earlier.
                        GreenDayAppConfigData.DataBean dataBean = tutorSetting.getObject(GreenDayAppConfigData.DataBean.class.getSimpleName(), GreenDayAppConfigData.DataBean.class);
                        String uri = dataBean.getAppBookingList();
                        openH5WebInfo(uri, getString(R.string.my_order));
                        break;
                    case 2:
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DCGSSettingActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    private void initHeader(View headerView){

    }

    /**
     * Each header field is written only when its source value is present, so a missing value keeps
     * whatever the view already shows.
     */
    private void initPersonalSetttingData(PersonalSetttingData.DataBean data){
        if(data != null){
            Uri uri = Uri.parse(data.getHeadImgUrl());
            sdv_head.setImageURI(uri);

            if (data.getName() != null) {
                // A name that is blank after trimming shows the literal "unknown"; any other name
                // is shown untrimmed. A null name leaves the text untouched.
                if(TextUtils.isEmpty(data.getName().trim())){
                    tv_name.setText("unknown");
                }else{
                    tv_name.setText(data.getName());
                }
            }

            // The level view is made visible here but never hidden again, so once shown it stays
            // visible through later updates.
            if(!TextUtils.isEmpty(data.getLevel())){
                center_level.setText("Level " + data.getLevel() + " ");
                center_level.setVisibility(View.VISIBLE);
            }

            if(data.getTotalAttendClassHour() != null){
                String totalAttendClassHour = data.getTotalAttendClassHour();
                // Keeps only the whole-number part by cutting at the first dot, so "12.5" becomes
                // "12"; a value with no dot is used as it is.
                int i = totalAttendClassHour.indexOf(".");
                String substring = i >= 0 ? totalAttendClassHour.substring(0, i) : totalAttendClassHour;

                // The displayed score is 5.0 plus the parsed average. An empty average therefore
                // shows "5.0", and "-1.5" shows "3.5".
                double score = 0.0;
                if(!TextUtils.isEmpty(data.getAvgAttendClassShowScore())){
                    score = Double.parseDouble(data.getAvgAttendClassShowScore());
                }

                // Both format arguments are strings: the truncated hour count and the summed
                // score.
                tv_length_class.setText(String.format(getString(R.string.center_data), substring, String.valueOf(5.0 + score)));
            }
        }
    }

    /**
     * 获取个人中心信息
     */
    public void getSettingData() {
        // Wraps the RetSettingData service call in the manager's package call. enqueue runs it
        // asynchronously and reports back through the two callback methods below.
        RetrofitCall<PersonalSetttingData> callRequest = RetrofitManager.getInstance().getPackageCall(RetrofitManager.getInstance()
                .getService(RetSettingData.class).getSettingData());
        callRequest.enqueue(new RetrofitCallBack<PersonalSetttingData>() {
            @Override
            public void onTaskDone(Call<PersonalSetttingData> call, Response<PersonalSetttingData> response) {
                // A null body leaves the header as the layout defines it. The reply can arrive
                // after the fragment has been detached, when it has no header to fill.
                PersonalSetttingData body = response.body();
                if(body != null && isAdded()){
                    PersonalSetttingData.DataBean data = body.getData();
                    initPersonalSetttingData(data);
                }
            }

            @Override
            public void onTaskError(Call<PersonalSetttingData> call, Entry.Status status) {
                // A cancelled call is only logged; any other error leaves the header as it is.
                if(call.isCanceled()){
                    LogUtil.i(TAG, " onFailure isCanceled");
                }else{
                    if (status.getCode() == StatusCode.RELOGIN){

                    }
                }
            }
        });
    }


    /**
     * Hands the title and address to WebFragment in a WebViewData object and shows it as a dialog
     * under the tag WebViewFragment, using this fragment's manager.
     */
    public void openH5WebInfo(String uri, String title) {
        WebViewData webViewData = new WebViewData();
        webViewData.setTitle(title);
        webViewData.setUri(uri);

        WebFragment webViewFragment = WebFragment.getInstance(webViewData);
        webViewFragment.show(getFragmentManager(), "WebViewFragment");
        // 1: no-title dialog style
        webViewFragment.setStyle(1, R.style.DialogFragmentStyle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the header views that the response fills are already bound.
        getSettingData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void reLoadCloudCourseList(boolean showProgress) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.settingBtn://右上设置
                // This needs the fragment to be attached to a MainActivity, because onAttach sets
                // mainActivity only in that case and it stays null otherwise.
                mainActivity.selectSetting();
                // Also records a tracking event for the tap, with a page label and a button label.
                ZhugeSocialManager.customTrack(getActivity(),"个人中心", "右上设置");
                break;
        }
    }
}
