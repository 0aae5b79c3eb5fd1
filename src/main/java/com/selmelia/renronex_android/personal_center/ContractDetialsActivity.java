/*
 * Shows the user's contracts as tabs over a pager, with a paged list of past lessons underneath.
 * The contract tabs are built only when stored contract data exists. The lesson list loads its
 * first page in onCreate and loads another page each time it is scrolled to the bottom. The shared
 * fields page and isEnd track paging: page is the last page number requested, and isEnd becomes
 * true once a batch comes back short. After that, further scrolling only shows a toast.
 */
package com.selmelia.renronex_android.personal_center;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;
import cn.iwgang.familiarrecyclerview.FamiliarRecyclerViewOnScrollListener;

import com.selmelia.business.databean.review.ClassListDataEntry;
import com.selmelia.business.databean.startup.EffectiveContractData;
import com.selmelia.business.module.review.ClassListModel;
import com.selmelia.business.module.startup.EffectiveContractUtils;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseAppCompatActivity;
import com.tutortool.base.StatusCode;
import com.ralbevo.androidcore.apisdk.http.Entry;
import com.ralbevo.baseframeworklibrary.common.TraceLog;

public class ContractDetialsActivity extends BaseAppCompatActivity implements   TabLayout.OnTabSelectedListener{
    private ViewPager mViewPager;
    private TabLayout tabs;
    private ContractPagerAdapter contractPagerAdapter;
    private FamiliarRecyclerView  ly_course_detail;
    private String[] title;
    private ClassListAdapter classListAdapter;
    /**
     * Batch size passed to the request. The end check in onSuccess compares against a literal 100,
     * which matches this value.
     */
    private final int PAGE_COUNT = 100;
    /**
     * Starts at 0, so the first request asks for page 1.
     */
    private int page = 0;
    /**
     * Once this is true, requestVideoRecords sends no more requests and shows a no-data toast
     * instead.
     */
    private boolean isEnd =false ;

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);
        initView();
        // Loads the first page right away, without waiting for a scroll.
        requestVideoRecords();

    }
    private void initView() {

        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setOnTabSelectedListener(ContractDetialsActivity.this);
        EffectiveContractData.Data effectiveData = EffectiveContractUtils.getEffectiveContractData();
        // Without contract data, the pager and its adapter are never created and mViewPager stays
        // null.
        if (effectiveData != null) {
            EffectiveContractData.EffectiveContract[] effectiveContract = effectiveData.getEffectiveContract();
            contractPagerAdapter = new ContractPagerAdapter(getSupportFragmentManager(), effectiveContract, this);
            mViewPager = (ViewPager) findViewById(R.id.viewPager);
            mViewPager.setAdapter(contractPagerAdapter);
            // Keeps up to three pages on each side of the current one alive, so their fragments
            // are not torn down while swiping.
            mViewPager.setOffscreenPageLimit(3);
            tabs.setupWithViewPager(mViewPager);
        }
        ImageView mImg_Back = (ImageView)findViewById(R.id.iv_back);
        mImg_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ly_course_detail = (FamiliarRecyclerView) findViewById(R.id.ly_course_detail);
        // The order matters: ClassListAdapter shows index 3 in the content column and index 4 in
        // the state column.
        title = new String[]{getString(R.string.contract_date), getString(R.string.contract_time), getString(R.string.contract_sessiontype), getString(R.string.contract_sessionname), getString(R.string.contract_sessionstatus)};
        classListAdapter = new ClassListAdapter(ContractDetialsActivity.this, title);
        ly_course_detail.setAdapter(classListAdapter);
        ly_course_detail.addOnScrollListener(new FamiliarRecyclerViewOnScrollListener(ly_course_detail.getLayoutManager()) {
            @Override
            public void onScrolledToTop() {

            }

            @Override
            public void onScrolledToBottom() {
                // Each scroll to the bottom asks for the next page. The isEnd check inside
                // requestVideoRecords stops this once the data has run out.
                requestVideoRecords();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends one request for the next page. The success path appends rows to the adapter and
     * decides whether more pages exist. The failure path rolls back the page number and passes the
     * status to the base class error handler.
     */
    private void requestVideoRecords() {
        if (!isEnd) {
            showProgress();
            // The bounds passed are 0 and the current time, worked out fresh on each request.
            long endTime = System.currentTimeMillis();
            // The page number advances before the call and is rolled back in onFail, so a
            // failed page is requested again by the next request.
            page++;
            ClassListModel.getClassList(0L, endTime, page, PAGE_COUNT, new ClassListModel.ClassListListener() {
                @Override
                public void onSuccess(ClassListDataEntry.DataBean dataBean) {
                    if (dataBean.getRtnData() != null) {
                        classListAdapter.addClassList(dataBean.getRtnData());
                    }
                    dismissProgress();
                    // A full batch of 100 rows keeps paging open, while 37 rows sets isEnd. A null
                    // row list appends nothing and leaves isEnd false, so the next scroll requests
                    // again.
                    if (dataBean.getRtnData() != null && dataBean.getRtnData().size() <100) {
                        isEnd = true;
                    } else {
                        isEnd = false;
                    }
                }

                @Override
                public void onFail(Entry.Status status) {
                    TraceLog.d();
                    page--;
                    dismissProgress();
                    // Copies the failure code and message into a StatusCode for doErrorHandle.
                    StatusCode statusCode = new StatusCode(ContractDetialsActivity.this);
                    statusCode.code = status.getCode();
                    statusCode.msg = status.getMsg();
                    doErrorHandle(statusCode);

                }
            });
        } else {
            Toast.makeText(this, getString(R.string.contract_session_nodata), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager to match the tapped tab.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
