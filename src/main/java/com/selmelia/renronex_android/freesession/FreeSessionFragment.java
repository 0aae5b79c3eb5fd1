/*
 * Shows the free-session screen: a banner header with login and register buttons, above a grid of
 * video categories that the server returns. onCreate picks the column count, and onActivityCreated
 * shows progress and requests the categories. onTaskSuccess then sizes the header from the
 * fragment's measured view, loads the banner, builds the adapter and wires a click listener. The
 * adapter puts the shared header view at position 0 and category i at position i+1, and each click
 * opens a detail dialog from a single-thread executor. Cell margins are fractions of the fragment
 * view's width and height, chosen by the cell's row and column.
 */
package com.selmelia.renronex_android.freesession;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.utils.ImageTool;
import com.selmelia.renronex_android.utils.NoDoubleClickUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.MobileApi;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.FreeVideoCategoryData;
import com.obleno.common.data.FreeVideoCategoryInfoData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.view.EdgeChanger;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FreeSessionFragment extends BaseFragment implements TaskListener, View.OnClickListener {

    public static final String TAG = "FreeSessionFragment";
    private MainActivity mainActivity;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerGrid;
    private ArrayList<FreeVideoCategoryInfoData> categoryList;
    /**
     * Grid span count, set once in onCreate to 4 or 5. It is passed both to the GridLayoutManager
     * and to the adapter, whose margin rules branch on it.
     */
    private int column;
    /**
     * A single worker thread, so item clicks are handled strictly one after another in tap order.
     */
    private ExecutorService executorService;
    private MobileApi mobileApi;
    private FreeVideoCategoryData freeVideoCategoryData;
    private ImageTool imageTool;

    /**
     * The one header view, inflated in initHeader and handed to the adapter, which wraps this same
     * instance for position 0.
     */
    private View headerView;
    /**
     * The last detail dialog opened. Its null or isAdded state decides whether a new tap may open
     * another one.
     */
    private FreeSessionDetailFragment freeSessionDetailFragment;
    private boolean isShowDetail;
    private Button loginButton;
    private Button registerButton;
    private LinearLayout titleLinear;
    private TextView enTitleText;
    private ImageView bgImage;

    /**
     * onCreate reads the flag stored here, so the style choice happens only when the fragment is
     * created through this factory with arguments.
     */
    public static FreeSessionFragment newInstance(boolean isFullscreen) {
        FreeSessionFragment fragment = new FreeSessionFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFullscreen", isFullscreen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            boolean isFullscreen = args.getBoolean("isFullscreen");
            // When true, applies a frameless style with the full-screen theme. When false or
            // absent, the default style is kept.
            if (isFullscreen) {
                int theme = R.style.FullScreenAppTheme;//全屏模式
                setStyle(STYLE_NO_FRAME, theme);
            }
        }

        mobileApi = MobileApi.getInstance(getActivity());
        imageTool = ImageTool.getInstance(getActivity());
        executorService = Executors.newSingleThreadExecutor();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        // Uses five columns only on an extra-large tablet whose display is wider than 2400 px, and
        // four otherwise. For example, 2560 px on such a tablet gives 5, while 1920 px gives 4.
        column=RenroNexUtils.isXlargeTabletDevice(getActivity())&&width>2400?5:4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_freesession_main, container, false);

        // initHeader runs before recyclerGrid is looked up, so on first creation the header is
        // inflated against a null parent with attach set to false.
        initHeader(inflater);
        // Resets the stored session type to 0 every time this view is built.
        TutorSetting.getInstance(getContext()).setSessionType(0);
        recyclerGrid = (RecyclerView) parentView.findViewById(R.id.recyclerGrid);
        // Uses the column count chosen in onCreate. The span lookup that lets the header fill a
        // whole row is added only after the data arrives.
        gridLayoutManager = new GridLayoutManager(getActivity(), column);
        recyclerGrid.setHasFixedSize(true);
        recyclerGrid.setLayoutManager(gridLayoutManager);
        EdgeChanger.setEdgeGlowColor(recyclerGrid, getResources().getColor(R.color.theme_color));
        return parentView;
    }

    /**
     * The header's buttons must exist before getLogin runs, because getLogin may hide them right
     * away.
     */
    private void initHeader(LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.item_free_session_header, recyclerGrid, false);
        titleLinear = (LinearLayout) headerView.findViewById(R.id.titleLinear);
        enTitleText = (TextView) headerView.findViewById(R.id.enTitleText);
        enTitleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Light.otf"));
        loginButton = (Button) headerView.findViewById(R.id.loginButton);
        registerButton = (Button) headerView.findViewById(R.id.registerButton);
        bgImage = (ImageView) headerView.findViewById(R.id.bgImage);
        //判断是否登陆
        getLogin();

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress shown here is dismissed at the end of onTaskSuccess once the categories are
        // in. The request reports back to this fragment through the TaskListener callbacks.
        getBaseAppCompatActivity().showProgress();
        mobileApi.getFreeVideoCategory(this, 4);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so a login made on another screen hides the header buttons when the
        // user returns.
        isShowDetail = false;
        //判断是否登陆
        getLogin();
    }

    /**
     * Only hides the buttons when logged in. Nothing here shows them again, so once hidden they
     * stay gone for the life of this header view.
     */
    private void getLogin(){
        if (mobileApi.isLogin()){
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskSuccess(int actionId, Object dataObject, StatusCode statusCode) {
        Log.d(TAG, "onTaskSuccess:" + statusCode.msg);
        // Handles only the category request, and only while the fragment is still added. Otherwise
        // the result is ignored and the progress stays up.
        if (actionId == MobileApi.TASK_GET_FREE_VIDEO_CATEGORY&&isAdded()) {
            freeVideoCategoryData = (FreeVideoCategoryData) dataObject;
            categoryList = freeVideoCategoryData.getCategoryInfo();
            // The banner height is the view width divided by 3.9, so a 1560 px wide view gives a
            // 400 px tall banner. This needs getView() to be laid out already.
            RelativeLayout.LayoutParams bgImagePrams=new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int)(getView().getWidth()/3.9));
            bgImage.setLayoutParams(bgImagePrams);
            RelativeLayout.LayoutParams linearParams1= new RelativeLayout.LayoutParams(titleLinear.getLayoutParams());
            // The title is inset 5.8% of the view width from the left and 13.5% of the view height
            // from the top. For example, 1000 x 800 gives margins of 58 and 108.
            linearParams1.setMargins((int)(getView().getWidth()*0.058),(int)(getView().getHeight()*0.135),0,0);
            titleLinear.setLayoutParams(linearParams1);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.NONE_SAFE)
                    .build();
            imageTool.displayImage(freeVideoCategoryData.getSessionBannerUrl(),bgImage,options);

            // The adapter gets the view size measured now. Later size changes do not reach its
            // margin math unless a new adapter is built.
            final CategoryGridAdapter categoryGridAdapter = new CategoryGridAdapter(getActivity(), headerView, categoryList,column,getView().getWidth(),getView().getHeight());
            recyclerGrid.setAdapter(categoryGridAdapter);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    //如果是header则独占一行
                    return categoryGridAdapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            categoryGridAdapter.setOnItemClickListener(new CategoryGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view,final int position) {
                    // The body runs on the worker thread, not the UI thread. Taps queue up behind
                    // any earlier one still running.
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            // A new dialog opens only if none has been created yet or the previous
                            // one is no longer added. This blocks a second detail dialog while one
                            // is showing.
                            if (freeSessionDetailFragment == null || freeSessionDetailFragment.isAdded() == false) {
                                // The click position counts the header, so subtracting 1 maps
                                // position 1 to the first category.
                                FreeVideoCategoryInfoData freeVideoCategoryInfoData = categoryList.get(position-1);
                                if(freeVideoCategoryInfoData!=null){
                                    // Records a tracking event that carries the chosen category
                                    // title.
                                    ZhugeSocialManager.customTrack(getContext(),"免费课程","课程类别","名称",freeVideoCategoryInfoData.getTitle());
                                    freeSessionDetailFragment = FreeSessionDetailFragment.newInstance(freeVideoCategoryInfoData);
                                    getBaseAppCompatActivity().showDialogFragment("FreeSessionDetailFragment", freeSessionDetailFragment);
                                    try {
                                        // Holds the only worker thread for a second after
                                        // requesting the dialog. A tap queued right behind is
                                        // therefore checked only after this pause, by which point
                                        // the isAdded test can see the new dialog.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            });
            mainActivity.showLoadingView(false);
            getBaseAppCompatActivity().dismissProgress();
        }
    }

    @Override
    public void onTaskFailed(int actionId, StatusCode statusCode) {
        Log.d(TAG, "onTaskFailed:" + (statusCode != null ? statusCode.msg : null));
        // With a null status code the failure is only logged. Otherwise the activity's error
        // handling takes over, and only if the activity is still reachable.
        if (statusCode != null && getBaseAppCompatActivity()!=null) {
            getBaseAppCompatActivity().doErrorHandle(statusCode);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mainActivity.getTime(false);
    }


    @Override
    public void onClick(View v) {
        if(v==loginButton){
            // Logs out before opening sign-in, so the sign-in screen starts from a logged-out
            // state.
            mobileApi.logout();
            mainActivity.startHomeSigninActivity();
        }else if(v==registerButton){
            // The register intent fires only if NoDoubleClickUtils does not report this as a
            // double click, which drops rapid repeat taps.
            if(!NoDoubleClickUtils.isDoubleClick()){
                RenroNexUtils.registerIntent(getActivity());
            }
        }
    }

    /**
     * Adapter with one header row followed by one cell per category. Item count is the list size
     * plus 1, so an empty list still shows the header. The list, column count and view size are
     * fixed when it is built.
     */
    public static class CategoryGridAdapter extends RecyclerView.Adapter<CategoryGridAdapter.CategoryViewHolder> {

        private static final int ITEM_VIEW_TYPE_HEADER = 0;
        private static final int ITEM_VIEW_TYPE_ITEM = 1;
        private Context context;
        private View headerView;
        private ArrayList<FreeVideoCategoryInfoData> categoryList;
        private FreeSessionDetailFragment freeSessionDetailFragment;
        private OnItemClickListener onItemClickListener;
        private int column;
        private ImageTool imageTool;
        private int width;
        private int height;

        public CategoryGridAdapter(Context context, View headerView, ArrayList<FreeVideoCategoryInfoData> categoryList,int column,int width,int height) {
            this.context = context;
            this.headerView = headerView;
            this.categoryList = categoryList;
            this.column=column;
            this.width=width;
            this.height=height;
            imageTool = ImageTool.getInstance(context);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * Position 0 is the header, in both the view-type choice and the span lookup.
         */
        public boolean isHeader(int position) {
            return position == 0;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return categoryList.size() + 1;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CategoryViewHolder categoryViewHolder;
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                // Reuses the single header view instead of inflating one. This works because there
                // is exactly one header position.
                categoryViewHolder = new CategoryViewHolder(headerView, viewType);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_session_grid, parent, false);
                categoryViewHolder = new CategoryViewHolder(view, viewType);
            }
            return categoryViewHolder;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            // Header holders have no child views, so binding skips them. Every other position
            // reads categoryList at position minus 1.
            if (!isHeader(position)) {
                FreeVideoCategoryInfoData freeVideoCategoryInfoData = categoryList.get(position-1);
                holder.textTitle.setText(freeVideoCategoryInfoData.getTitle());
                // Color.parseColor throws IllegalArgumentException if the server's color code
                // cannot be parsed, and the bind then fails.
                holder.textTitle.setTextColor(Color.parseColor(freeVideoCategoryInfoData.getTextColorCode()));
                holder.textEngTitle.setTextColor(Color.parseColor(freeVideoCategoryInfoData.getTextColorCode()));
                holder.textEngTitle.setText(freeVideoCategoryInfoData.getTitleEn());
                holder.textEngTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.otf"));
                imageTool.displayImage(freeVideoCategoryInfoData.getIconUrl(),holder.imageThumb);
                //根据Item所在的行和列设置margin
                if(column==4){
                    // Four columns. Cell margins are fractions of the fragment view: outer columns
                    // get 5.8% of width on their outer side, inner columns split 4% and 2%. With
                    // width 1000, index 0 gets left 58 and right 0, index 1 gets left 40 and right
                    // 20, index 2 (equal to column-2) gets left 20 and right 40, and index 3 gets
                    // left 0 and right 58. The first row has no top margin and a bottom margin of
                    // 2.4% of height.
                    if ((position-1)/column == 0) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.contentRelative.getLayoutParams());
                        params.setMargins((int)(width*0.02),0,(int)(width*0.02),(int)(height*0.024));
                        if ((position-1)%column==0) {
                            params.setMargins((int)(width*0.058), 0, 0, (int)(height*0.024));
                        }else if((position-1)%column==1){
                            params.setMargins((int)(width*0.04),0,(int)(width*0.02),(int)(height*0.024));
                        }else if((position-1)%column==column-2) {
                            params.setMargins((int)(width*0.02), 0, (int)(width*0.04), (int)(height*0.024));
                        }else if((position-1)%column==column-1){
                            params.setMargins(0,0,(int)(width*0.058),(int)(height*0.024));
                        }
                        holder.contentRelative.setLayoutParams(params);
                    } else if ((position-1)/column == (categoryList.size() - 1)/column) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.contentRelative.getLayoutParams());
                        params.setMargins((int)(width*0.02),(int)(height*0.024),(int)(width*0.02),(int)(height*0.048));
                        if ((position-1)%column==0) {
                            params.setMargins((int)(width*0.058), (int)(height*0.024), 0, (int)(height*0.048));
                        }else if((position-1)%column==1){
                            params.setMargins((int)(width*0.04),(int)(height*0.024),(int)(width*0.02),(int)(height*0.048));
                        }else if((position-1)%column==column-2) {
                            params.setMargins((int)(width*0.02), (int)(height*0.024), (int)(width*0.04), (int)(height*0.048));
                        }else if((position-1)%column==column-1){
                            params.setMargins(0,(int)(height*0.024),(int)(width*0.058),(int)(height*0.048));
                        }
                        holder.contentRelative.setLayoutParams(params);
                    } else {
                        // Middle rows get 2.4% of height above and below. Each column gets the
                        // same side margins as in the first row.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.contentRelative.getLayoutParams());
                        params.setMargins((int)(width*0.02),(int)(height*0.024),(int)(width*0.02),(int)(height*0.024));
                        if ((position-1)%column==0) {
                            params.setMargins((int)(width*0.058), (int)(height*0.024), 0, (int)(height*0.024));
                        }else if((position-1)%column==1){
                            params.setMargins((int)(width*0.04),(int)(height*0.024),(int)(width*0.02),(int)(height*0.024));
                        }else if((position-1)%column==column-2) {
                            params.setMargins((int)(width*0.02), (int)(height*0.024), (int)(width*0.04), (int)(height*0.024));
                        }else if((position-1)%column==column-1){
                            params.setMargins(0,(int)(height*0.024),(int)(width*0.058),(int)(height*0.024));
                        }
                        holder.contentRelative.setLayoutParams(params);
                    }
                }else {
                    // Five columns. The order of the checks matters: indices 0, 1, 3 (column-2)
                    // and 4 (column-1) match first, and only index 2 reaches the last branch. That
                    // branch gives 2.2% of width on each side, so with width 2500 it is 55 on both
                    // sides. The inner gaps use 1.4% instead of the four-column 2%.
                    if ((position - 1)/ column == 0) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.contentRelative.getLayoutParams());
                        params.setMargins((int)(width * 0.02), 0, (int)(width * 0.02), (int)(height * 0.024));
                        if ((position - 1)% column == 0) {
                            params.setMargins((int)(width * 0.058), 0, 0, (int)(height * 0.024));
                        } else if ((position - 1)% column == 1) {
                            params.setMargins((int)(width * 0.04), 0, (int)(width * 0.014), (int)(height * 0.024));
                        } else if ((position - 1) % column == column - 2) {
                            params.setMargins((int)(width * 0.014), 0, (int)(width * 0.04), (int)(height * 0.024));
                        } else if ((position - 1) % column == column - 1) {
                            params.setMargins(0, 0, (int)(width * 0.058), (int)(height * 0.024));
                        }else if ((position-1)%column==2) {
                            params.setMargins((int)(width*0.022), 0, (int)(width*0.022), (int)(height*0.024));
                        }
                        holder.contentRelative.setLayoutParams(params);
                    } else if ((position-1)/ column == (categoryList.size() - 1) / column) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.contentRelative.getLayoutParams());
                        params.setMargins((int)(width * 0.02), (int)(height * 0.024), (int)(width * 0.02), (int)(height * 0.048));
                        if ((position - 1) % column == 0) {
                            params.setMargins((int)(width * 0.058), (int)(height * 0.024), 0, (int)(height * 0.048));
                        } else if ((position - 1) % column == 1) {
                            params.setMargins((int)(width * 0.04), (int)(height * 0.024), (int)(width * 0.014), (int)(height * 0.048));
                        } else if ((position - 1) % column == column - 2) {
                            params.setMargins((int)(width * 0.014), (int)(height * 0.024), (int)(width * 0.04), (int)(height * 0.048));
                        } else if ((position - 1) % column == column - 1) {
                            params.setMargins(0, (int)(height * 0.024), (int)(width * 0.058), (int)(height * 0.048));
                        }else if ((position-1)%column==2) {
                            params.setMargins((int)(width*0.022), (int)(height*0.024), (int)(width*0.022), (int)(height*0.048));
                        }
                        holder.contentRelative.setLayoutParams(params);
                    } else {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.contentRelative.getLayoutParams());
                        params.setMargins((int)(width*0.02),(int)(height*0.024),(int)(width*0.02),(int)(height*0.024));
                        if ((position - 1) % column == 0) {
                            params.setMargins((int)(width*0.058), (int)(height*0.024), 0, (int)(height*0.024));
                        } else if ((position - 1) % column == 1) {
                            params.setMargins((int)(width*0.04), (int)(height*0.024), (int)(width*0.014), (int)(height*0.024));
                        } else if ((position - 1) % column == column - 2) {
                            params.setMargins((int)(width*0.014), (int)(height*0.024), (int)(width*0.04), (int)(height*0.024));
                        } else if ((position - 1) % column == column - 1) {
                            params.setMargins(0, (int)(height*0.024), (int)(width*0.058), (int)(height*0.024));
                        }else if ((position-1)%column==2) {
                            params.setMargins((int)(width*0.022), (int)(height*0.024), (int)(width*0.022), (int)(height*0.024));
                        }
                        holder.contentRelative.setLayoutParams(params);
                    }
                }
                // Attaches the bound category to the row view. The click path does not read it; it
                // passes the position instead.
                holder.itemView.setTag(freeVideoCategoryInfoData);
            }
        }

        /**
         * For header holders the four child fields stay null and no click listener is set, so only
         * category cells report clicks.
         */
        public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private View itemView;
            public RelativeLayout contentRelative;
            public ImageView imageThumb;
            public TextView textTitle;
            public TextView textEngTitle;

            public CategoryViewHolder(View itemView, int viewType) {
                super(itemView);
                this.itemView = itemView;
                if (viewType == ITEM_VIEW_TYPE_ITEM) {
                    contentRelative = (RelativeLayout) itemView.findViewById(R.id.contentRelative);
                    imageThumb = (ImageView) itemView.findViewById(R.id.imageThumb);
                    textTitle = (TextView) itemView.findViewById(R.id.textTitle);
                    textEngTitle = (TextView) itemView.findViewById(R.id.textEngTitle);
                    this.itemView.setOnClickListener(this);
                }
            }

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getLayoutPosition includes the header, so listeners receive position 1 for
                    // the first category and must subtract 1 to index the list.
                    onItemClickListener.onItemClick(v, getLayoutPosition());
                }
            }
        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }
}
