/*
 * Shows the videos of one free-session category as a full-screen dialog: a banner image with a
 * title overlay sits above a list whose first row is an empty spacer header. newInstance stores
 * the category as an argument, onCreate reads it and works out pixel sizes, and onCreateView
 * builds the views with an adapter over an empty list. onActivityCreated then requests the
 * category's videos, and onTaskSuccess swaps in an adapter over the result. While the list
 * scrolls, onScrollChanged shifts the banner, back button and title by clamped amounts so the
 * header collapses toward action-bar height. Both the back button and the Back key go through
 * cancelLoading, which stops the request if the progress wheel still shows and then dismisses the
 * dialog.
 */
package com.selmelia.renronex_android.freesession;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.SessionRoomControl;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.utils.ImageTool;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.obleno.MobileApi;
import com.obleno.common.data.FreeVideoCategoryInfoData;
import com.obleno.common.data.FreeVideoCategoryListData;
import com.obleno.common.data.FreeVideoData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.view.DividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

/**
 * Receives request results as the TaskListener, Back key presses from its own dialog as the key
 * listener, and list scroll positions as the scroll callbacks.
 */
public class FreeSessionDetailFragment extends BaseFragment implements TaskListener, DialogInterface.OnKeyListener, ObservableScrollViewCallbacks {
    public static final String TAG = FreeSessionDetailFragment.class.getSimpleName();

    private MainActivity mainActivity;

    private ImageTool imageTool;
    private MobileApi mobileApi;
    private FreeVideoCategoryListData freeVideoCategoryListData;
    private FreeVideoCategoryInfoData freeVideoCategoryInfoData;

    private ProgressWheel progressWheel;
    private ImageView bgImage;
    private ObservableRecyclerView recyclerList;
    private ImageView backImage;
    private TextView textTitle;
    private TextView textEngTitle;
    private View headerView;
    private LinearLayout titleLinear;

    /**
     * Pixel height of the list's spacer header: 140dp on phones, 200dp on tablets, so 280px or
     * 400px at a density of 2.
     */
    private int flexibleSpaceImageHeight;
    private int actionBarSize;

    /**
     * Use this instead of the empty constructor, because onCreate reads the "CATEGORY" argument
     * and would fail without it.
     */
    public static FreeSessionDetailFragment newInstance(FreeVideoCategoryInfoData freeVideoCategoryInfoData){
        FreeSessionDetailFragment fragment = new FreeSessionDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("CATEGORY", freeVideoCategoryInfoData);
        fragment.setArguments(args);

        return fragment;
    }

    public FreeSessionDetailFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Left null when the host is some other activity.
        if(activity instanceof MainActivity){
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, with a full-screen theme, so the dialog covers the whole screen.
        setStyle(android.support.v4.app.DialogFragment.STYLE_NO_FRAME, R.style.FullScreenAppTheme);

        freeVideoCategoryInfoData = (FreeVideoCategoryInfoData) getArguments().getSerializable("CATEGORY");
        mobileApi = MobileApi.getInstance(getActivity());
        imageTool = ImageTool.getInstance(getActivity());
        flexibleSpaceImageHeight = (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 200 : 140, getActivity());

        // Used as the upper bound of the banner's collapse in onScrollChanged.
        actionBarSize = getBaseAppCompatActivity().getActionBarSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_free_session_detail, container, false);

        progressWheel = (ProgressWheel) parentView.findViewById(R.id.progressWheel);
        bgImage = (ImageView) parentView.findViewById(R.id.bgImage);

        // Inflated with no parent. The adapter hands this same instance back as row 0, so it
        // scrolls with the list and leaves room for the banner behind it.
        headerView = inflater.inflate(R.layout.header_free_session_detail, null);
        backImage = (ImageView) parentView.findViewById(R.id.backImage);
        titleLinear = (LinearLayout) parentView.findViewById(R.id.titleLinear);
        textTitle = (TextView) parentView.findViewById(R.id.textTitle);
        textEngTitle = (TextView) parentView.findViewById(R.id.textEngTitle);

        recyclerList = (ObservableRecyclerView) parentView.findViewById(R.id.recyclerList);

        textTitle.setText(freeVideoCategoryInfoData.getTitle());
        textEngTitle.setText(freeVideoCategoryInfoData.getTitleEn());
        // Color.parseColor throws IllegalArgumentException if the category's color code can't be
        // parsed, so the code must be a valid color string.
        textTitle.setTextColor(Color.parseColor(freeVideoCategoryInfoData.getTextColorCode()));
        textEngTitle.setTextColor(Color.parseColor(freeVideoCategoryInfoData.getTextColorCode()));
        textEngTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Montserrat-Hairline.otf"));

        // Deferred with post because a view inflated without a parent has no layout params yet,
        // and the fragment's root view width is only known after layout.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                headerView.getLayoutParams().height = flexibleSpaceImageHeight;
                headerView.getLayoutParams().width = getView().getWidth();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The list reports a fixed size, so adapter changes won't resize the RecyclerView itself.
        recyclerList.setHasFixedSize(true);
        recyclerList.setLayoutManager(linearLayoutManager);
        new DividerItemDecoration(getActivity(), 1);
        recyclerList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).size(1).color(Color.parseColor("#d7d7d7")).build());

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelLoading();
            }
        });

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE_SAFE)
                .build();
        imageTool.displayImage(freeVideoCategoryInfoData.getBannerUrl(), bgImage, options);

        // An empty list gives an item count of 1, so only the header shows while the request runs.
        freeVideoCategoryListData = new FreeVideoCategoryListData();
        freeVideoCategoryListData.setVideos(new ArrayList<FreeVideoData>());
        CategoryListAdapter categoryListAdapter = new CategoryListAdapter(freeVideoCategoryListData, headerView);
        recyclerList.setAdapter(categoryListAdapter);

        recyclerList.setScrollViewCallbacks(this);

        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Window settings are made here because getDialog() only has a window once the dialog has
        // been created, after onCreateView.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().setOnKeyListener(this);

        // Sends the category index and 1. The answer comes back through onTaskSuccess or
        // onTaskFailed.
        mobileApi.getFreeVideoList(this, freeVideoCategoryInfoData.getIndex(), 1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTaskSuccess(int cmd, Object result, StatusCode statusCode) {
        switch (cmd){
            case MobileApi.TASK_GET_FREE_VIDEO_LIST:
                freeVideoCategoryListData = (FreeVideoCategoryListData) result;

                // If the fragment was detached while loading, the result is kept but no view is
                // touched, and the wheel stays as it is.
                if(!isAdded()) return;

                // A new adapter is set rather than updating the old one, because each adapter
                // keeps its own reference to the list data.
                CategoryListAdapter categoryListAdapter = new CategoryListAdapter(freeVideoCategoryListData, headerView);
                recyclerList.setAdapter(categoryListAdapter);
                break;
        }

        // Runs for every cmd that reaches here, not only the video list.
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public void onTaskFailed(int cmd, StatusCode statusCode) {
        progressWheel.setVisibility(View.GONE);
        // Null when the fragment is no longer attached to an activity, so error handling is
        // skipped then.
        if(getBaseAppCompatActivity() != null){
            getBaseAppCompatActivity().doErrorHandle(statusCode);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean bReturn = false;
        switch (keyCode) {
            // Returning true stops the dialog's own Back handling, so closing always goes through
            // cancelLoading. Other keys return false and behave as usual.
            case KeyEvent.KEYCODE_BACK:
                cancelLoading();

                bReturn = true;
                break;
        }
        return bReturn;
    }

    /**
     * 取消送出讀取
     */
    private void cancelLoading(){
        // A visible wheel means the list request hasn't answered yet, so pending work is shut down
        // before the dialog closes.
        if(progressWheel.isShown()){
            mobileApi.shutdownNow();
        }
        dismiss();
    }

    /**
     * Position 0 is the header, and position n shows video n-1. With three videos the count is 4,
     * and positions 1 to 3 read indexes 0 to 2.
     */
    private class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder> {
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        private View headerView;
        private FreeVideoCategoryListData freeVideoCategoryListData;
        private SessionRoomControl sessionRoomControl;

        public CategoryListAdapter(FreeVideoCategoryListData freeVideoCategoryListData, View headerView) {
            this.freeVideoCategoryListData = freeVideoCategoryListData;
            this.headerView = headerView;

            sessionRoomControl = new SessionRoomControl(getBaseAppCompatActivity());
        }

        @Override
        public int getItemCount() {
            return freeVideoCategoryListData.getVideos().size() + 1/*header*/;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            CategoryViewHolder categoryViewHolder = null;
            if(viewType == VIEW_TYPE_HEADER){
                // The one header view from the fragment is reused rather than inflated, which
                // works because only position 0 is a header.
                categoryViewHolder = new CategoryViewHolder(headerView, viewType);
            }else{
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_free_session_list, viewGroup, false);
                categoryViewHolder = new CategoryViewHolder(itemView, viewType);
            }

            return categoryViewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // This works because VIEW_TYPE_HEADER is 0, the header's position. Every other
            // position is an item.
            return (position == VIEW_TYPE_HEADER) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder categoryViewHolder, final int position) {
            if (getItemViewType(position) == VIEW_TYPE_HEADER) {
                return;
            }

            // Holders are recycled, so the English title's visibility is set in both branches. In
            // the CN case both titles show; otherwise only the English title shows, in the main
            // title view.
            if (SettingUtils.isCN(getContext())) {
                categoryViewHolder.textTitle.setText(freeVideoCategoryListData.getVideos().get(position - 1).getTitle());
                categoryViewHolder.textEngTitle.setVisibility(View.VISIBLE);

                categoryViewHolder.textEngTitle.setText(freeVideoCategoryListData.getVideos().get(position - 1).getTitleEn());
            } else {
                categoryViewHolder.textTitle.setText(freeVideoCategoryListData.getVideos().get(position - 1).getTitleEn());
                categoryViewHolder.textEngTitle.setVisibility(View.GONE);
            }
            categoryViewHolder.textConsultant.setText(freeVideoCategoryListData.getVideos().get(position - 1).getConsultName());

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(getResources().getDrawable(R.drawable.freesession_default))
                    .build();
            imageTool.displayImage(freeVideoCategoryListData.getVideos().get(position - 1).getThumbnail(), categoryViewHolder.imageThumb, options);

            // Tapping a row starts the recorded session room for that video, with a customTrack
            // call before and after.
            categoryViewHolder.rootRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FreeVideoData freeVideoData = freeVideoCategoryListData.getVideos().get(position - 1);

                    if (freeVideoData != null) {
                        ZhugeSocialManager.customTrack(getContext(), "免费课程", "进入课程");
                        sessionRoomControl.startSessionRoomRecorded(freeVideoData);
                        ZhugeSocialManager.customTrack(getContext(), "免费课程", "进入教室");
                    }
                }
            });
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder{
            private View itemView;
            public RelativeLayout rootRelative;
            public ImageView imageThumb;
            public TextView textTitle;
            public TextView textEngTitle;
            public TextView textConsultant;

            public CategoryViewHolder(View itemView, int viewType) {
                super(itemView);

                this.itemView = itemView;

                // Header holders skip the lookups, so their view fields stay null.
                // onBindViewHolder returns before using them.
                if(viewType == VIEW_TYPE_HEADER){
                    return;
                }

                rootRelative = (RelativeLayout) itemView.findViewById(R.id.rootRelative);
                imageThumb = (ImageView) itemView.findViewById(R.id.imageThumb);
                textTitle = (TextView) itemView.findViewById(R.id.textTitle);
                textEngTitle = (TextView) itemView.findViewById(R.id.textEngTitle);
                textConsultant = (TextView) itemView.findViewById(R.id.textConsultant);

                getBaseAppCompatActivity().setMaterialRippleLayout(rootRelative);
            }
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        final int headerHeight = flexibleSpaceImageHeight;
        // The distance the list must scroll before the back button starts to move: header height
        // minus the button's height and two margins. On a phone at density 2, with 9dp margins of
        // 18px and a 48px button, that is 280 - (36 + 48) = 196px.
        final float headerHeightDiff = headerHeight - (int) (RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 17 : 9, getActivity()) * 2 + backImage.getHeight());
        final int headerBgHeight = actionBarSize - bgImage.getHeight();

        // The banner moves at half the scroll speed, clamped between actionBarSize minus its
        // height and 0. With a 112px action bar and a 280px banner the limit is -168, so scrollY
        // 100 gives -50 and scrollY 400 stops at -168. -scrollY/2 uses integer division.
        ViewHelper.setTranslationY(bgImage, ScrollUtils.getFloat(-scrollY / 2, headerBgHeight, 0));
        ViewPropertyAnimator.animate(backImage).cancel();
        // Any running animation on the button is cancelled first so it can't override this
        // position. The button holds still until scrollY passes headerHeightDiff, then rises up to
        // its own height plus margins. With the numbers above, scrollY 250 gives -54, and 280 or
        // more stops at -84.
        ViewHelper.setTranslationY(backImage, ScrollUtils.getFloat(-(scrollY - headerHeightDiff), -(int) (RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 17 : 9, getActivity()) * 2 + backImage.getHeight()), 0));
        // The title also moves at half speed, stopping once it has risen half the header plus half
        // its own height. With a 280px header and a 60px title block, that limit is -170.
        float titleTranslationY = ScrollUtils.getFloat(-scrollY / 2, -(headerHeight / 2 + titleLinear.getHeight() / 2), 0);

        // Once the back button has started rising, half of its offset is added, so the title
        // speeds up. At scrollY 250 that is -125 + (-27) = -152.
        if (ViewHelper.getTranslationY(backImage) < 0) {
            titleTranslationY += ViewHelper.getTranslationY(backImage) / 2;
        }
        ViewHelper.setTranslationY(titleLinear, titleTranslationY);
    }

    /**
     * Down, up and cancel motion events are ignored. These empty bodies exist only to satisfy
     * ObservableScrollViewCallbacks.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

}
