/*
 * Shows the pages of one session's teaching material full screen, as a swipeable zoomable pager
 * with a horizontal thumbnail strip, a page counter and an mp3 widget, plus a header with session
 * and consultant details. newInstance packs three serializable records into the arguments,
 * onCreate unpacks them and onCreateView fills the header from them. Each onResume asks MobileApi
 * for the material pages, and onTaskSuccess then builds both adapters and only afterwards asks for
 * the mp3 data. From then on, page changes keep the thumbnail highlight, counter and mp3 widget in
 * step. The back key and the back image both go through cancelLoading, which dismisses the
 * fragment.
 */
package com.selmelia.renronex_android.sessioninfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.sessioninfo.materialMp3.Mp3DownLoader;
import com.selmelia.renronex_android.sessioninfo.materialMp3.Mp3Widget;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.ImageTool;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.MobileApi;
import com.obleno.common.data.ConsultantInfoData;
import com.obleno.common.data.MaterialData;
import com.obleno.common.data.MaterialInfoData;
import com.obleno.common.data.MaterialMp3Data;
import com.obleno.common.data.MaterialMp3Post;
import com.obleno.common.data.SessionInfoBySessionSnData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.view.CircleImageView;
import com.view.PhotoViewPager;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MaterialPreviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener
        , View.OnClickListener, TaskListener, DialogInterface.OnKeyListener {

    /**
     * Class simple name, usable as a tag by callers that add or find this fragment.
     */
    public static final String TAG = MaterialPreviewFragment.class.getSimpleName();
    private RelativeLayout toolbarRelative;
    private ProgressWheel progressWheel;
    private ImageView backImage;
    private TextView dateText;
    private TextView sessionTypeText;
    private TextView sessionTitleText;
    private TextView sessionEnTitleText;
    private TextView consultantText;
    private CircleImageView consultantImage;
    private TextView pageNumText;
    private PhotoViewPager viewPager;
    private RecyclerView recyclerView;
    private Mp3Widget mp3Widget;
    /**
     * Zero-based index of the last page reported by onPageSelected; -1 means no page has been
     * selected since creation, which onResume checks before touching the mp3 widget's popups.
     */
    private int pageNumber = -1;
    private MaterialThumbAdapter materialThumbAdapter;
    /**
     * The three records below come from the arguments bundle, and materialData arrives later from
     * the materials request; onCreateView dereferences sessionInfoData and consultantInfoData, so
     * the fragment must be built through newInstance with non-null records.
     */
    private SessionInfoBySessionSnData sessionInfoData;
    private MaterialInfoData materialInfoData;
    private ConsultantInfoData consultantInfoData;
    private MaterialData materialData;
    private AppSetting appSetting;
    private ImageTool imageTool;
    private MobileApi mobileApi;
    /**
     * Set only when the host activity is a MainActivity; while null, expandContent and the
     * photo-tap toggle do nothing.
     */
    private MainActivity mainActivity;

    public MaterialPreviewFragment() {
    }

    /**
     * Creates the fragment with its inputs stored under fixed keys in the arguments, so the
     * Bundle, not constructor fields, carries them across re-creation; onCreate reads the same
     * three keys back.
     */
    public static MaterialPreviewFragment newInstance(SessionInfoBySessionSnData sessionInfoData,
                                                      ConsultantInfoData consultantInfoData,
                                                      MaterialInfoData materialInfoData) {

        MaterialPreviewFragment fragment = new MaterialPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SESSION_INFO", sessionInfoData);
        bundle.putSerializable("CONSULTANT_INFO", consultantInfoData);
        bundle.putSerializable("MATERIAL_INFO", materialInfoData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host of any other type leaves mainActivity null, which turns off the tap-to-expand
        // behaviour.
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the no-frame style with the full-screen theme here, in onCreate, so it is already
        // in place when the dialog is created.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenAppTheme);
        Mp3DownLoader.init();
        // Without arguments the three records stay null and onCreateView would fail on its first
        // use of sessionInfoData.
        Bundle bundle = getArguments();
        if (bundle != null) {
            sessionInfoData = (SessionInfoBySessionSnData) bundle.getSerializable("SESSION_INFO");
            materialInfoData = (MaterialInfoData) bundle.getSerializable("MATERIAL_INFO");
            consultantInfoData = (ConsultantInfoData) bundle.getSerializable("CONSULTANT_INFO");
        }

        // Shared helpers obtained from the activity context; onCreateView and the adapters use
        // imageTool, and onResume and onTaskSuccess use mobileApi.
        imageTool = ImageTool.getInstance(getActivity());
        mobileApi = MobileApi.getInstance(getActivity());
        appSetting = AppSetting.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_material_preview, container, false);
        toolbarRelative = (RelativeLayout) v.findViewById(R.id.toolbarRelative);
        progressWheel = (ProgressWheel) v.findViewById(R.id.progressWheel);
        backImage = (ImageView) v.findViewById(R.id.backImage);
        dateText = (TextView) v.findViewById(R.id.dateText);
        sessionTypeText = (TextView) v.findViewById(R.id.sessionTypeText);
        sessionTitleText = (TextView) v.findViewById(R.id.sessionTitleText);
        sessionEnTitleText = (TextView) v.findViewById(R.id.sessionEnTitleText);
        consultantText = (TextView) v.findViewById(R.id.consultantText);
        consultantImage = (CircleImageView) v.findViewById(R.id.consultantImage);
        pageNumText = (TextView) v.findViewById(R.id.pageNumberText);
        viewPager = (PhotoViewPager) v.findViewById(R.id.viewPager);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        mp3Widget = (Mp3Widget) v.findViewById(R.id.mp3Widget);

        // The date line is the formatted begin date, a space, then the session's own time string.
        dateText.setText(CalendarUtils.getMMddEEEstr(getActivity(), sessionInfoData.getSessionBeginDateTS()) +
                " " + sessionInfoData.timeToString());
        sessionTypeText.setText(appSetting.getClassTypeName(sessionInfoData.getSessionTypeSn()));
        sessionTitleText.setText(sessionInfoData.getSessionTitleCN());
        // The English title falls back to the TW title when it is null or empty, so the second
        // title line is not left blank for sessions without one.
        if (sessionInfoData.getSessionTitleEN() != null && sessionInfoData.getSessionTitleEN().length() > 0) {
            sessionEnTitleText.setText(sessionInfoData.getSessionTitleEN());
        } else {
            sessionEnTitleText.setText(sessionInfoData.getSessionTitleTW());
        }
        consultantText.setText(consultantInfoData.getFirstName() + " " +
                consultantInfoData.getLastName());
        imageTool.displayCircleImageWithOther(consultantInfoData.getConsultantImage(), consultantImage);
        // The thumbnail strip scrolls horizontally; the adapter itself is attached only once the
        // materials arrive in onTaskSuccess.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The back image acts like the back key: it cancels work still pending and closes the
        // fragment.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelLoading();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog exists, so getDialog is used here rather than in onCreateView; the
        // key listener sends the back key to onKey below.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().setOnKeyListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, so coming back to the fragment requests the pages again and
        // onTaskSuccess rebuilds the pager and the thumbnails.
        mobileApi.getMaterials(this, sessionInfoData.getMaterialSn(),
                sessionInfoData.getSessionPeriod());

        // Popups are dismissed only once a page has been selected at least once, as shown by
        // pageNumber no longer being -1.
        if (pageNumber != -1 && mp3Widget != null) {
            mp3Widget.dismissPopwindows();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Called on every pause; the widget gets its data again when the mp3 request that follows
        // each materials fetch succeeds.
        mp3Widget.destory();
    }

    @Override
    public void onTaskSuccess(int taskId, Object result, StatusCode status) {
        // Two requests arrive here in a fixed order: the materials reply starts the mp3 request,
        // so the mp3 widget is only ever filled after the pager exists.
        if (taskId == MobileApi.TASK_GET_MATERIALS) {

            // A null materials result changes nothing, so the progress wheel stays visible and
            // cancelLoading will still shut requests down.
            if (result != null) {

                materialData = (MaterialData) result;
                if (isAdded()) {
                    // The pager and thumbnail adapters share the same MaterialData, so the page
                    // count and the URL index match between them.
                    MaterialPagerAdapter pagerAdapter = new MaterialPagerAdapter(getActivity(), materialData);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setPageTransformer(true, new DepthPageTransformer());
                    viewPager.addOnPageChangeListener(this);

                    if (isAdded()) {
                        materialThumbAdapter = new MaterialThumbAdapter(materialData);
                        recyclerView.setAdapter(materialThumbAdapter);
                        // Starts at page 1 because a freshly set pager shows its first item; for
                        // 12 pages the two-digit format gives "01 of 12".
                        pageNumText.setText(String.format("%02d of %02d", 1,
                                materialThumbAdapter.getItemCount()));
                        pageNumText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);

                        // The mp3 request uses the same material id and session period as the
                        // materials request.
                        MaterialMp3Post materialMp3Post = new MaterialMp3Post();
                        materialMp3Post.setMaterialId(sessionInfoData.getMaterialSn());
                        materialMp3Post.setSessionPeriod(sessionInfoData.getSessionPeriod());
                        mobileApi.getMaterialMp3(this, materialMp3Post);
                    }
                }
            }


        } else if (taskId == MobileApi.TASK_MATERIAL_MP3) {
            if (result instanceof MaterialMp3Data) {
                MaterialMp3Data materialMp3Data = (MaterialMp3Data) result;
                // An empty or null list is passed to the widget as null; in both cases
                // changePage(1) lines the widget up with the first page.
                if (materialMp3Data.getData() != null && materialMp3Data.getData().size() > 0) {
                    mp3Widget.setData(materialMp3Data.getData());
                    mp3Widget.changePage(1);
                } else {
                    mp3Widget.setData(null);
                    mp3Widget.changePage(1);
                }
            }
            // Hidden even when the result is not MaterialMp3Data, so once the mp3 reply arrives
            // cancelLoading no longer shuts requests down.
            progressWheel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskFailed(int taskId, StatusCode statusCode) {
        // Errors are passed to the host activity's handler only while attached; the progress wheel
        // is left showing.
        if (isAdded()) {
            getBaseAppCompatActivity().doErrorHandle(statusCode);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Gets the zero-based page and converts it to one-based for display and for the widget:
     * position 2 of 10 shows "03 of 10" and calls changePage(3).
     */
    @Override
    public void onPageSelected(int position) {
        // Null until the materials reply has built the thumbnail adapter.
        if (materialThumbAdapter != null) {
            materialThumbAdapter.setSelectedItem(position);
            pageNumText.setText(String.format("%02d of %02d", (position + 1),
                    materialThumbAdapter.getItemCount()));
        }

        if (mp3Widget != null) {
            mp3Widget.changePage(position + 1);
        }

        pageNumber = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Supplies one zoomable page per material image; the count comes from getMaterialNum and the
     * image URL is looked up by position, so the URL list must have at least that many entries.
     */
    private class MaterialPagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater layoutInflater;
        private MaterialData materialData;

        public MaterialPagerAdapter(Context context, MaterialData materialData) {
            this.materialData = materialData;
            this.context = context;
            layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return materialData.getMaterialNum();
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {


            // The item layout's root must be a RelativeLayout, since destroyItem and
            // isViewFromObject cast the page object to that type.
            View itemView = layoutInflater.inflate(R.layout.item_material_preview, container, false);
            final PhotoView photoView = (PhotoView) itemView.findViewById(R.id.photoView);

            imageTool.displayImage(materialData.getMaterialUrl().get(position), photoView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap loadedImage) {

                    // Images can finish loading after the fragment is removed, so the bitmap is
                    // applied only while it is still added.
                    if (isAdded()) {
                        photoView.setImageBitmap(loadedImage);
                    }

                }


                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });


            // A tap toggles full view: while the thumbnail strip is visible it hides the toolbar
            // and strip, and otherwise it shows them again.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (recyclerView.isShown()) {
                        if (mainActivity != null) {
                            expandContent(true);
                        }
                    } else {
                        if (mainActivity != null) {
                            expandContent(false);
                        }
                    }
                }
            });

            // The inflated view is both added to the container and returned as the page key, which
            // is why isViewFromObject compares the two by identity.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);

        }
    }

    /**
     * Horizontal thumbnail list in which exactly one position, focusedItem, shows the highlight
     * bar; its selection is kept in step with the pager in both directions.
     */
    private class MaterialThumbAdapter extends RecyclerView.Adapter<MaterialThumbAdapter.MaterialViewHolder> {

        private MaterialData materialData;
        /**
         * Starts at 0 to match the pager's first page.
         */
        private int focusedItem = 0;
        /**
         * Captured on attach so setSelectedItem can scroll; setSelectedItem therefore needs the
         * adapter to be attached first.
         */
        private RecyclerView recyclerView;

        public MaterialThumbAdapter(MaterialData materialData) {
            this.materialData = materialData;
        }

        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
            // D-pad up and down move the highlight one thumbnail at a time; other keys, and key-up
            // events, return false so normal handling goes on.
            recyclerView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            return tryMoveSelection(lm, 1);
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            return tryMoveSelection(lm, -1);
                        }
                    }

                    return false;
                }
            });
        }

        public class MaterialViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout highlightRelative;
            public View itemView;
            public ImageView imageViewThumb;

            public MaterialViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                imageViewThumb = (ImageView) itemView.findViewById(R.id.imageViewThumb);
                highlightRelative = (RelativeLayout) itemView.findViewById(R.id.highlightRelative);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The old position is refreshed before focusedItem changes so that it
                        // rebinds without the highlight; the new one is then refreshed to show it.
                        notifyItemChanged(focusedItem);
                        focusedItem = getLayoutPosition();
                        notifyItemChanged(focusedItem);
                        // Moving the pager triggers onPageSelected when the page changes, which
                        // also updates the counter and the mp3 widget and calls setSelectedItem
                        // with the same index.
                        viewPager.setCurrentItem(focusedItem);
                    }
                });
            }
        }

        /**
         * Called from onPageSelected; it moves the highlight with the same refresh-old-then-new
         * order as a click and scrolls so the selected thumbnail is on screen.
         */
        public void setSelectedItem(int position) {
            notifyItemChanged(focusedItem);
            focusedItem = position;
            notifyItemChanged(focusedItem);
            recyclerView.getLayoutManager().scrollToPosition(focusedItem);
        }

        /**
         * Returns whether the key was used, so the recycler's key listener reports a move past
         * either end as not handled: from item 0, direction -1 gives -1 and returns false.
         */
        private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
            int tryFocusItem = focusedItem + direction;

            // If still within valid bounds, move the selection, notify to redraw, and scroll
            if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
                notifyItemChanged(focusedItem);
                focusedItem = tryFocusItem;
                notifyItemChanged(focusedItem);
                lm.scrollToPosition(focusedItem);
                return true;
            }

            return false;
        }

        /**
         * Same count as the pager adapter, taken from the shared MaterialData.
         */
        @Override
        public int getItemCount() {
            return materialData.getMaterialNum();
        }

        @Override
        public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_thumb, parent, false);
            MaterialViewHolder materialViewHolder = new MaterialViewHolder(v);
            return materialViewHolder;
        }

        @Override
        public void onBindViewHolder(MaterialViewHolder holder, int position) {

            // The highlight is driven only by focusedItem, so a recycled holder always gets the
            // right visibility on rebind.
            imageTool.displayImage(materialData.getMaterialUrl().get(position), holder.imageViewThumb);
            holder.highlightRelative.setVisibility(focusedItem == position ? View.VISIBLE : View.INVISIBLE);

            // Thumbnails are 120x90 dp on tablets and 67x50 dp otherwise; the first item gets 9 dp
            // on its outer left and 6 dp inside, the last item mirrors that, and middle items get
            // 5 dp on both sides. With three items the gaps are 6+5=11 dp, then 5+6=11 dp. A
            // single item takes this first branch.
            if (position == 0) {

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 120 : 67, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 90 : 50, getActivity())
                );

                lp.setMargins(
                        (int) RenroNexUtils.convertDpToPixel(9, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 10 : 5, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(6, getActivity()),
                        0);

                holder.imageViewThumb.setLayoutParams(lp);

                // The highlight bar is as wide as the thumbnail and 3 dp tall, and it gets the
                // same horizontal margins so it sits directly under it; its bottom margin is 7 dp
                // on tablets and 2 dp otherwise.
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 120 : 67, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(3, getActivity())
                );

                lp2.setMargins(
                        (int) RenroNexUtils.convertDpToPixel(9, getActivity()),
                        0,
                        (int) RenroNexUtils.convertDpToPixel(6, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 7 : 2, getActivity()));

                holder.highlightRelative.setLayoutParams(lp2);
            } else if (position == (getItemCount() - 1)) {

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 120 : 67, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 90 : 50, getActivity())
                );

                lp.setMargins(
                        (int) RenroNexUtils.convertDpToPixel(6, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 10 : 5, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(9, getActivity()),
                        0);

                holder.imageViewThumb.setLayoutParams(lp);

                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 120 : 67, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(3, getActivity())
                );

                lp2.setMargins(
                        (int) RenroNexUtils.convertDpToPixel(6, getActivity()),
                        0,
                        (int) RenroNexUtils.convertDpToPixel(9, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 7 : 2, getActivity()));
                holder.highlightRelative.setLayoutParams(lp2);

            } else {

                // Middle items are spaced evenly with 5 dp on each side, giving 10 dp between two
                // middle thumbnails.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 120 : 67, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 90 : 50, getActivity())
                );

                lp.setMargins(
                        (int) RenroNexUtils.convertDpToPixel(5, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 10 : 5, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(5, getActivity()),
                        0);

                holder.imageViewThumb.setLayoutParams(lp);

                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 120 : 67, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(3, getActivity())
                );

                lp2.setMargins(
                        (int) RenroNexUtils.convertDpToPixel(5, getActivity()),
                        0,
                        (int) RenroNexUtils.convertDpToPixel(5, getActivity()),
                        (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 7 : 2, getActivity()));

                holder.highlightRelative.setLayoutParams(lp2);

            }

        }
    }

    /**
     * True hides the toolbar and the thumbnail strip to give the page the whole screen; false
     * shows them again. Nothing happens without a MainActivity host.
     */
    public void expandContent(boolean isExpand) {

        if (mainActivity != null) {
            toolbarRelative.setVisibility(isExpand ? View.GONE : View.VISIBLE);
            recyclerView.setVisibility(isExpand ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap of the same size and draws the watermark
     * resource over it at x 0, centred vertically with integer division: a 1000 px tall page and a
     * 200 px watermark give y = 500 - 100 = 400. The watermark is not scaled.
     */
    public Bitmap applyWatermarkColorFilter(Bitmap bitmap) {

        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.textbook_wartermark);
        canvas.drawBitmap(watermarkBitmap, 0, bitmap.getHeight() / 2 - watermarkBitmap.getHeight() / 2, null);
        return mutableBitmap;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Only the back key on ACTION_DOWN is consumed, which stops the dialog's default back
        // handling; everything else returns false and is handled as usual.
        boolean used = false;
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN: {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        used = true;
                        cancelLoading();
                        break;
                }
            }
        }
        return used;
    }

    /**
     * The wheel stays visible until the materials reply builds the pages or the mp3 reply arrives,
     * so shutdownNow is only called on the shared MobileApi while a request may still be running;
     * the fragment is dismissed either way.
     */
    private void cancelLoading() {
        if (progressWheel.isShown())
            mobileApi.shutdownNow();
        dismiss();
    }

}
