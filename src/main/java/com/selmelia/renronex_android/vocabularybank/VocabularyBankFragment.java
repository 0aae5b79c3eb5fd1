/*
 * Shows the user's saved vocabulary as a horizontally scrolling card list with an A–Z touch bar,
 * loads it through MobileApi, and keeps a local cache in step with the server. Every request
 * passes this fragment as listener, so onTaskSuccess works as a state machine keyed by task id and
 * by which segmented radio button is checked. The latest-added view shows one response as it is,
 * while the full A–Z view pages through results 100 at a time, merges them without duplicate sn
 * values, then either saves the cache or asks for the server time and a list of additions and
 * removals since the last sync. The inner VocabularyAdapter owns per-row delete flags, the
 * letter-to-position map used by the touch bar, and each row's audio player. Deletions go to the
 * server first and are applied locally only when the server reports success.
 */
package com.selmelia.renronex_android.vocabularybank;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.renronex_android.DCGSLevelTestControl;
import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.utils.DensityUtil;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.renronex.utils.SDKLog;
import com.obleno.MobileApi;
import com.obleno.common.data.DeleteVocabularyData;
import com.obleno.common.data.GetVocabularyCountData;
import com.obleno.common.data.GetVocabularyDiffData;
import com.obleno.common.data.GetVocabularyDiffListData;
import com.obleno.common.data.TimeData;
import com.obleno.common.data.VocabularyData;
import com.obleno.common.data.VocabularyDefineData;
import com.obleno.common.data.VocabularySentenceData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.view.SegmentedGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class VocabularyBankFragment extends BaseFragment implements TaskListener{
    private final String TAG = "VocabularyBankFragment";

    /**
     * Set only when the host is a MainActivity, yet onCreateView and several callbacks call it
     * without a null check, so this fragment expects to live inside MainActivity.
     */
    private MainActivity mainActivity;
    private Handler handler;
    private VocabularyBankCache vocabularyBankCache;

    private MobileApi mobileApi;
    private AppSetting appSetting;
    private long timeDifference = 0;

    private SegmentedGroup segmentedGroup;

    private ArrayList<String> indexList;
    private RadioButton newRadioButton;
    private RadioButton allRadioButton;
    private TextView countText;
    private RecyclerView vocabularyRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout indexRelative;
    private LinearLayout indexLinear;
    private RelativeLayout zoomIndexRelative;
    private TextView zoomIndexText;
    private LinearLayout editLinear;
    private TextView editButtonText;
    private TextView deleteButtonText;
    private TextView cancelButtonText;
    private VocabularyAdapter vocabularyAdapter;
    private RelativeLayout emptyRelative;
    private Button bookSessionScheduleButton;
    private Toast deleteEmptyToast;

    /**
     * Holds the last vocabulary-count response, which decides whether the A–Z list is fetched in
     * one request or in pages of ALL_ONCE_INTERVAL_NUMBER.
     */
    private GetVocabularyCountData getVocabularyCountData;
    /**
     * Non-null while a sync of additions and removals is in progress; the final page handler uses
     * that to save the cache instead of asking for the server time again, which ends the sync
     * loop.
     */
    private GetVocabularyDiffListData getVocabularyDiffListData;
    /**
     * The list shown and cached; in the A–Z view it accumulates across pages and diff fetches, in
     * the latest-added view it is replaced by each response.
     */
    private ArrayList<VocabularyData> vocabularyDataList;

    /**
     * Passed as the count argument for the latest-added request, the same 0 the one-shot A–Z
     * request uses.
     */
    public static final int NEW_ADD_DEFAULT_NUMBER = 0;
    /**
     * Page size for the A–Z list and for fetching added words during a sync.
     */
    public static final int ALL_ONCE_INTERVAL_NUMBER = 100;
    /**
     * Words still expected after the pages already requested; it is decremented per response and
     * may go negative, and only a value above zero triggers another page.
     */
    private int vocabularyCount;
    /**
     * One-based page number of the most recent paged request, advanced before each follow-up
     * request.
     */
    private int pageIndex;

    public static VocabularyBankFragment newInstance() {
        VocabularyBankFragment fragment = new VocabularyBankFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public VocabularyBankFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity){
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
        }
        // Paging counters start at zero so a fresh fragment never continues an earlier paging run.
        vocabularyCount = 0;
        pageIndex = 0;

        handler = new Handler();
        mobileApi = MobileApi.getInstance(getActivity());
        appSetting = AppSetting.getInstance(getActivity());
        vocabularyBankCache = VocabularyBankCache.getInstance(getActivity());

        indexList = new ArrayList<String>();
        // Builds the 26 index labels "A" to "Z" from character codes 65 to 90; their order also
        // defines the slot order the touch bar uses.
        for (int i = 0; i < 26; i++) {
            indexList.add(Character.toString((char) (i + 65)));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View parentView = inflater.inflate(R.layout.fragment_vocabulary_bank, container, false);
        segmentedGroup = (SegmentedGroup) parentView.findViewById(R.id.segmentedGroup);
        newRadioButton = (RadioButton) parentView.findViewById(R.id.newRadioButton);
        allRadioButton = (RadioButton) parentView.findViewById(R.id.allRadioButton);
        countText = (TextView) parentView.findViewById(R.id.countText);
        vocabularyRecyclerView = (RecyclerView) parentView.findViewById(R.id.vocabularyRecyclerView);
        indexRelative = (RelativeLayout) parentView.findViewById(R.id.indexRelative);
        indexLinear = (LinearLayout) parentView.findViewById(R.id.indexLinear);
        zoomIndexRelative = (RelativeLayout) parentView.findViewById(R.id.zoomIndexRelative);
        zoomIndexText = (TextView) parentView.findViewById(R.id.zoomIndexText);
        editButtonText = (TextView) parentView.findViewById(R.id.editButtonText);
        editLinear = (LinearLayout) parentView.findViewById(R.id.editLinear);
        deleteButtonText = (TextView) parentView.findViewById(R.id.deleteButtonText);
        cancelButtonText = (TextView) parentView.findViewById(R.id.cancelButtonText);
        emptyRelative = (RelativeLayout) parentView.findViewById(R.id.emptyRelative);
        bookSessionScheduleButton = (Button) parentView.findViewById(R.id.bookSessionScheduleButton);
        // Wraps the three edit-bar buttons with the activity's ripple layout before their click
        // listeners are attached below.
        mainActivity.setMaterialRippleLayout(editButtonText);
        mainActivity.setMaterialRippleLayout(deleteButtonText);
        mainActivity.setMaterialRippleLayout(cancelButtonText);

        // Must run after indexLinear, indexRelative and the zoom bubble views are found, because
        // it adds letter views and a touch listener that use them.
        displayIndex();

        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation makes each word a side-by-side card, so scrolling and the A–Z
        // jump both move along the x axis.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vocabularyRecyclerView.setHasFixedSize(true);
        vocabularyRecyclerView.setLayoutManager(linearLayoutManager);

        editButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a tracking event before the null check, so the tap is counted even when
                // there is no list to edit.
                ZhugeSocialManager.customTrack(getContext(),"单词本","编辑");
                // No adapter exists until a non-empty list has been set up, so edit mode cannot
                // start on an empty bank.
                if (vocabularyAdapter == null) {
                    return;
                }
                editLinear.setVisibility(View.VISIBLE);
                editButtonText.setVisibility(View.GONE);
                vocabularyAdapter.setEdit(true);
            }
        });

        cancelButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLinear.setVisibility(View.GONE);
                editButtonText.setVisibility(View.VISIBLE);
                // Clears every row's delete flag and the pending name list before leaving edit
                // mode, so the next edit session starts with nothing selected.
                vocabularyAdapter.initDeleteList();
                vocabularyAdapter.setEdit(false);
            }
        });

        deleteButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhugeSocialManager.customTrack(getContext(),"单词本","移除单词");
                // deleteList holds word names, not sn values, and is sent to the server as is; the
                // result arrives in onTaskSuccess under TASK_DELETE_VOCABULARY.
                if (vocabularyAdapter.getDeleteList().size() > 0) {
                    getBaseAppCompatActivity().showProgress();
                    // 呼叫刪除單字 API
                    mobileApi.deleteVocabulary(VocabularyBankFragment.this, vocabularyAdapter.getDeleteList());
                } else {
                    // Cancels any earlier toast so repeated taps with nothing selected show one
                    // fresh message instead of queueing several.
                    if (deleteEmptyToast != null) {
                        deleteEmptyToast.cancel();
                    }
                    // getString needs an attached fragment, so the toast is skipped when detached.
                    if (isAdded()) {
                        deleteEmptyToast = Toast.makeText(getActivity(), getString(R.string.selectDeleteVocabulary), Toast.LENGTH_SHORT);
                        deleteEmptyToast.show();
                    }
                }
            }
        });

        /**
         * 在變更頁面上時，須確認使用者test是否有完成
         * 如果有未完成的測驗，需要引導使用者至測驗頁面
         */
        bookSessionScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both test flags must be true to open the reservation tab; otherwise the test
                // flow is started with argument 2.
                if(AppSetting.getInstance(mainActivity).isDCGSTestComplete() && AppSetting.getInstance(mainActivity).isLevelTestComplete()){
                    mainActivity.updateContentFragment(R.id.tabReservationText, true, false);
                }else{
                    DCGSLevelTestControl.build(mainActivity).executeCustomerTestTask(2);
                }
            }
        });

        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both branches only send a request and show progress; the list itself is rebuilt
                // in onTaskSuccess, which reads which button is checked when the response arrives.
                switch (checkedId){
                    case R.id.newRadioButton:
                        ZhugeSocialManager.customTrack(getContext(),"单词本","最新加入");
                        getBaseAppCompatActivity().showProgress();
                        // The A–Z bar is hidden for the latest-added view and shown again by
                        // setupVocabularyRecyclerView only when the A–Z button is checked.
                        indexRelative.setVisibility(View.INVISIBLE);
                        mobileApi.getVocabularyBank(VocabularyBankFragment.this, NEW_ADD_DEFAULT_NUMBER,1 , 2);
                        break;
                    case R.id.allRadioButton:
                        ZhugeSocialManager.customTrack(getContext(),"单词本","全部a-z");
                        getBaseAppCompatActivity().showProgress();
                        // Count 0, page 1 and third argument 0 is the same one-shot request used
                        // when the count is at most 100.
                        mobileApi.getVocabularyBank(VocabularyBankFragment.this, 0,1 , 0);
                        break;
                }
            }
        });

        // 平板狀態
        if (RenroNexUtils.isTabletDevice(getActivity())) {
            // On tablets the list's bottom margin and the index bar's height are both one tenth of
            // the screen height, e.g. 2048 px tall gives 204 px, so the bar sits exactly in the
            // freed strip.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Log.i(TAG, "height: " + dm.heightPixels);

            RelativeLayout.LayoutParams paramsRecycler = (RelativeLayout.LayoutParams) vocabularyRecyclerView.getLayoutParams();
            paramsRecycler.setMargins(0,0,0, dm.heightPixels/10);
            vocabularyRecyclerView.setLayoutParams(paramsRecycler);
            RelativeLayout.LayoutParams paramsIndex = (RelativeLayout.LayoutParams) indexRelative.getLayoutParams();
            paramsIndex.height = dm.heightPixels/10;
            indexRelative.setLayoutParams(paramsIndex);
        }

        return parentView;
    }

    /**
     * Adds one letter view per index entry to indexLinear, then turns drags on the bar into a
     * letter bubble, a highlighted letter and a jump in the list.
     */
    private void displayIndex() {
        indexLinear.getWidth();
        for (int i = 0; i < indexList.size(); i++) {
            final String index = indexList.get(i);
            View indexView = LayoutInflater.from(getActivity()).inflate(R.layout.item_alphabet_text, null);
            // Weight 1.0 with wrap-content gives all 26 letters an equal share of the bar's width,
            // which the touch math relies on when it divides x by the first letter's width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            indexView.setLayoutParams(params);
            TextView alphabetText = (TextView) indexView.findViewById(R.id.alphabetText);
            View pointer = indexView.findViewById(R.id.pointer);
            alphabetText.setText(index);
            // The tag is the letter itself, so updateIndex and the touch handler can find a letter
            // view with findViewWithTag.
            indexView.setTag(index);
            indexLinear.addView(indexView);
            Log.i(TAG, "text width: " + alphabetText.getWidth());
        }
        indexRelative.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Only ACTION_UP and ACTION_MOVE act; a tap without movement neither shows the
                    // bubble nor scrolls.
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        zoomIndexRelative.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        View firstIndexView = indexLinear.findViewWithTag(indexList.get(0));
                        // Maps the finger's x to a letter slot by integer division, e.g. 40 px
                        // letters and x = 130 give slot 3, which is "D"; a negative x or one past
                        // the last letter fails the bounds check below and is ignored.
                        int touchIndex = (int)(event.getX() / firstIndexView.getWidth());

                        if (touchIndex >= 0 && touchIndex < indexList.size()) {
                            // When x is at or left of the bar's edge the bubble keeps its previous
                            // x; near the left edge (up to 65 px past half the bubble width) it is
                            // pinned to 0; further right it is shifted 50 dp left of the finger.
                            if (event.getX() - zoomIndexRelative.getWidth()/2 <= -(zoomIndexRelative.getWidth()/2))
                            {

                            }else{
                                if (event.getX() - zoomIndexRelative.getWidth()/2 < 0) {
                                    zoomIndexRelative.setX(DensityUtil.dip2px(getContext(),0));
                                } else if (0 <= (event.getX() - zoomIndexRelative.getWidth()/2) && (event.getX() - zoomIndexRelative.getWidth()/2) <= 65){
                                    zoomIndexRelative.setX(DensityUtil.dip2px(getContext(),0));
                                }else {
                                    zoomIndexRelative.setX(event.getX() - DensityUtil.dip2px(getContext(),50));
                                }
                            }

                            // Places the bubble directly above the index bar by subtracting its
                            // own height from the bar's y.
                            zoomIndexRelative.setY(indexRelative.getY() - zoomIndexRelative.getHeight());
                            zoomIndexText.setText(indexList.get(touchIndex));
                            zoomIndexRelative.setVisibility(View.VISIBLE);

                            Log.i(TAG, "X: "+ (event.getX() -zoomIndexRelative.getWidth()/2) + "; " + indexLinear.getHeight() + "; " + zoomIndexRelative.getWidth()/2);

                            updateIndex(indexList.get(touchIndex));

                            // Assumes the adapter implements AlphabetInterface; the map gives the
                            // first position of each starting letter, and a hit scrolls that card
                            // to the left edge with zero offset.
                            if (((AlphabetInterface) vocabularyRecyclerView.getAdapter()).getMapIndex().containsKey(indexList.get(touchIndex))) {
                                int position = ((AlphabetInterface) vocabularyRecyclerView.getAdapter()).getMapIndex().get(indexList.get(touchIndex));
                                linearLayoutManager.scrollToPositionWithOffset(position, 0);
                                vocabularyRecyclerView.invalidate();
                            } else {
                                // When no word starts with the touched letter, walks back to the
                                // nearest earlier letter that has words, e.g. touching "D" with
                                // only "A" and "B" words jumps to the first "B"; if no earlier
                                // letter exists the list does not move.
                                for (int i = touchIndex-1; i >= 0; i--) {
                                    if (((AlphabetInterface) vocabularyRecyclerView.getAdapter()).getMapIndex().containsKey(indexList.get(i))) {
                                        int position = ((AlphabetInterface) vocabularyRecyclerView.getAdapter()).getMapIndex().get(indexList.get(i));
                                        linearLayoutManager.scrollToPositionWithOffset(position, 0);
                                        vocabularyRecyclerView.invalidate();
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    // 根據第幾個IndexView,變更其title的狀態
    private void updateIndex(String indexChara) {
        // A letter with no tagged view, such as a word starting with a digit, leaves every pointer
        // unchanged.
        View indexView = indexLinear.findViewWithTag(indexChara);
        if (indexView != null) {
            indexView.findViewById(R.id.pointer).setVisibility(View.VISIBLE);
            // Hides the pointer on every other letter so exactly one letter is marked after a
            // successful lookup.
            for (int i = 0; i < indexList.size(); i++) {
                if (i != indexList.indexOf(indexChara)) {
                    View nonIndexView = indexLinear.findViewWithTag(indexList.get(i));
                    View pointer = nonIndexView.findViewById(R.id.pointer);
                    pointer.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Rebuilds the adapter from vocabularyDataList, resets the edit bar, and shows either the
     * empty view or the list with its count.
     */
    private void setupVocabularyRecyclerView() {
        editLinear.setVisibility(View.GONE);
        editButtonText.setVisibility(View.VISIBLE);
        // On an empty list only the empty view is shown; the count text and any earlier adapter
        // are left as they were.
        if (vocabularyDataList.isEmpty()) {
            emptyRelative.setVisibility(View.VISIBLE);
        } else {
            emptyRelative.setVisibility(View.GONE);
            countText.setText(Integer.toString(vocabularyDataList.size()));
            // Only the A–Z view is sorted, case-insensitively by name, before the adapter builds
            // its letter map, so map positions match the sorted order; the latest-added view keeps
            // the server's order.
            if (allRadioButton.isChecked()) {
                // 自行依名稱排序
                Collections.sort(vocabularyDataList, new Comparator<VocabularyData>() {
                    @Override
                    public int compare(VocabularyData v1, VocabularyData v2) {
                        return v1.name.compareToIgnoreCase(v2.name);
                    }
                });
            }

            vocabularyAdapter = new VocabularyAdapter(vocabularyDataList);
            vocabularyRecyclerView.setAdapter(vocabularyAdapter);

            // With a single item the letter is highlighted right away, because otherwise the
            // letter is only updated from the scroll listener.
            if (vocabularyDataList != null && vocabularyDataList.size() == 1){
                updateIndex(vocabularyDataList.get(0).name.substring(0,1).toUpperCase());
            }

            vocabularyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // findFirstVisibleItemPosition returns a negative value when no item is laid
                    // out, so the check keeps the list lookup in range; the first visible card's
                    // initial letter becomes the highlighted one.
                    if ((linearLayoutManager.findFirstVisibleItemPosition()) >= 0){
                        updateIndex(vocabularyDataList.get(linearLayoutManager.findFirstVisibleItemPosition()).name.substring(0,1).toUpperCase());
                    }
                }
            });

            if (allRadioButton.isChecked()) {
                indexRelative.setVisibility(View.VISIBLE);
            }
        }
    }

    // 避免重複加入相同單字
    private void addedVocabularyWithCheckExist(ArrayList<VocabularyData> newVocabularyDataList){
        // When no list exists yet, one is created. The new items are then added to the list with
        // duplicates dropped by sn, keeping the first one.
        if (vocabularyDataList == null){
            vocabularyDataList = new ArrayList<VocabularyData>();
        }
        for (int i = 0; i < newVocabularyDataList.size(); i++) {
            boolean isExist = false;
            for (int j = 0; j < vocabularyDataList.size(); j++) {
                // Membership is a linear scan of the current list, so merging n new words into m
                // existing ones costs up to n times m comparisons.
                if (newVocabularyDataList.get(i).sn == vocabularyDataList.get(j).sn) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                vocabularyDataList.add(newVocabularyDataList.get(i));
            }
        }
    }

    /**
     * Records in isPrepared that a MediaPlayer reached the prepared state.
     */
    private class PrepareListener implements MediaPlayer.OnPreparedListener {

        public boolean isPrepared = false;

        @Override
        public void onPrepared(MediaPlayer mp) {
            isPrepared = true;
        }
    }

    /**
     * Adapter for the word cards that also owns edit mode, one delete flag per row and the pending
     * delete names, and exposes its first-letter map to the index bar through AlphabetInterface.
     */
    private class VocabularyAdapter extends RecyclerView.Adapter<VocabularyAdapter.VocabularyViewHolder> implements AlphabetInterface {
        private HashMap<String, Integer> mapIndex;
        private ArrayList<VocabularyData> vocabularyDataList;
        private Handler handler;

        private boolean isEdit;
        private ArrayList<Boolean> deleteBooleanList;
        private ArrayList<String> deleteList;

        public VocabularyAdapter(ArrayList<VocabularyData> vocabularyDataList) {
            this.vocabularyDataList = vocabularyDataList;
            // The flag list must be sized to the data list before any bind, since onBindViewHolder
            // reads one flag per position.
            initDeleteList();
            calculateIndexesForName();
            handler = new Handler();
            isEdit = false;
        }

        /**
         * Records the first position of each uppercase initial in list order, e.g. "apple",
         * "Avocado", "banana" give A to 0 and B to 2; LinkedHashMap keeps letters in first-seen
         * order.
         */
        private void calculateIndexesForName() {
            mapIndex = new LinkedHashMap<>();
            for (int i = 0; i < vocabularyDataList.size(); i++) {
                String index = vocabularyDataList.get(i).name.substring(0, 1);
                index = index.toUpperCase();
                if (!mapIndex.containsKey(index)) {
                    mapIndex.put(index, i);
                }
            }
        }

        /**
         * notifyDataSetChanged rebinds every row so the checkbox images appear or vanish together.
         */
        public void setEdit(boolean isEdit) {
            this.isEdit = isEdit;
            notifyDataSetChanged();
        }

        /**
         * Both lists are replaced, not cleared, and every flag starts false.
         */
        public void initDeleteList() {
            deleteBooleanList = new ArrayList<>();
            deleteList = new ArrayList<>();
            for (int i=0; i<vocabularyDataList.size(); i++) {
                deleteBooleanList.add(false);
            }
        }

        /**
         * Removes each flagged row from both the flag list and the data list in step; i is stepped
         * back after a removal so the element that shifted into that slot is checked too, e.g.
         * flags F,T,T,F remove positions 1 and then 1 again, leaving two rows.
         */
        public void finishDeleteList() {
            for (int i=0; i<deleteBooleanList.size() && i<deleteBooleanList.size(); i++) {
                if (deleteBooleanList.get(i)) {
                    deleteBooleanList.remove(i);
                    vocabularyDataList.remove(i);
                    notifyItemRemoved(i);
                    i--;
                }
            }
            // The letter map is rebuilt after removal because later positions have shifted.
            calculateIndexesForName();
            // Removes the same names from the cache, then resets the selections so deleteList is
            // empty for the next edit.
            vocabularyBankCache.deleteVocabulary(deleteList);
            initDeleteList();
            // Points the fragment's list at the adapter's trimmed list, so the A–Z path in
            // onTaskSuccess caches the list without the deleted words.
            VocabularyBankFragment.this.vocabularyDataList = vocabularyDataList;
            // Leaves edit mode 600 ms later, after the item-removal notifications have been
            // posted, so the full rebind from setEdit comes after them.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setEdit(false);
                }
            }, 600);
        }

        public ArrayList<String> getDeleteList() {
            return deleteList;
        }

        /**
         * Swaps in a new list without resizing the delete flags or rebuilding the letter map, so
         * both describe the previous list until initDeleteList and calculateIndexesForName run.
         */
        public void updateDataList(ArrayList<VocabularyData> vocabularyDataList) {
            this.vocabularyDataList = vocabularyDataList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return vocabularyDataList.size();
        }

        @Override
        public VocabularyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vocabulary_bank, parent, false);
            return new VocabularyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final VocabularyViewHolder holder, final int position) {
            final VocabularyData vocabularyData = vocabularyDataList.get(position);

            // Each card is 200 dp wide, or 260 dp on tablets, and fills the list's height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 260f : 200f, getActivity()), ViewGroup.LayoutParams.MATCH_PARENT);
            // The first card gets a wide left margin (15 dp, or 30 dp on tablets) and the last
            // card a wide right margin, while inner cards get 5 dp, or 10 dp, on both sides; with
            // a single card only the first-card branch applies.
            if (position == 0) {
                params.setMargins((int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 30f : 15f, getActivity()), 0,
                                     (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 10f : 5f, getActivity()), 0);
            } else if (position == vocabularyDataList.size() - 1) {
                params.setMargins((int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 10f : 5f, getActivity()), 0,
                                     (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 30f : 15f, getActivity()), 0);
            } else {
                params.setMargins((int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 10f : 5f, getActivity()), 0,
                                     (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 10f : 5f, getActivity()), 0);
            }
            holder.rootRelative.setLayoutParams(params);

            holder.wordText.setText(vocabularyData.name);
            holder.addStatusImage.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            // The checkbox image follows the stored flag, so a recycled view shows the right state
            // for its new position.
            holder.addStatusImage.setImageResource(deleteBooleanList.get(position) ? R.drawable.bank_edit_check : R.drawable.bank_edit_uncheck);

            holder.addStatusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag for the bound position and keeps deleteList in step: a
                    // checked row adds its name, an unchecked row removes the first matching name
                    // if present.
                    deleteBooleanList.set(position, !deleteBooleanList.get(position));
                    holder.addStatusImage.setImageResource(deleteBooleanList.get(position) ? R.drawable.bank_edit_check : R.drawable.bank_edit_uncheck);

                    if (deleteBooleanList.get(position)) {
                        deleteList.add(vocabularyData.name);
                    } else {
                        if (deleteList.contains(vocabularyData.name)) {
                            deleteList.remove(deleteList.indexOf(vocabularyData.name));
                        }
                    }
                }
            });

            ArrayList<VocabularyDefineData> defines = vocabularyData.define;
            // Clears views left from an earlier bind before adding one definition view per entry,
            // because holders are reused.
            holder.expLinear.removeAllViews();
            for (int i=0; i<defines.size(); i++) {
                VocabularyDefineData defineData = defines.get(i);
                View expView = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_vocabulary_exp, null);
                TextView expText = (TextView) expView.findViewById(R.id.expText);
                TextView engExpText = (TextView) expView.findViewById(R.id.engExpText);
                expText.setText(defineData.getSpeech() + " " + defineData.getName());
                engExpText.setText(defineData.getEnglishDescription());
                holder.expLinear.addView(expView);
            }

            // With no example sentences the title is hidden and the text cleared; otherwise each
            // sentence's English text is joined with a trailing newline.
            if (vocabularyData.sentence.isEmpty()) {
                holder.sentenceTitleText.setVisibility(View.GONE);
                holder.sentenceText.setText("");
            } else {
                holder.sentenceTitleText.setVisibility(View.VISIBLE);
                String sentence = "";
                for (VocabularySentenceData sentenceData : vocabularyData.sentence){
                    sentence += sentenceData.getEnglish() + "\n";
                }
                holder.sentenceText.setText(sentence);
            }

            // Without an mp3 URL no click listener is set here, so a reused holder keeps whatever
            // listener it had from its earlier bind.
            if (vocabularyData.mp3 != null) {
                holder.soundImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZhugeSocialManager.customTrack(getContext(),"单词本","播放单词声音");
                        // The speaker is made unclickable until playback completes, and the ripple
                        // plays once per tap; the completion listener restores both.
                        holder.soundImage.setClickable(false);
                        holder.soundRippleImage.setBackgroundDrawable(holder.soundRippleAnim);
                        AnimationDrawable testAnimation = holder.soundRippleAnim;
                        testAnimation.setOneShot(true);
                        testAnimation.start();
                        holder.setMediaPlayer(vocabularyData.mp3, holder.soundImage);
                        System.out.println("start if click");

                    }
                });
            }
        }

        @Override
        public HashMap<String, Integer> getMapIndex() {
            return mapIndex;
        }

        /**
         * Caches the card's child views and holds the per-row MediaPlayer and ripple animation,
         * which is loaded once per holder.
         */
        public class VocabularyViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public RelativeLayout rootRelative;
            public TextView wordText;
            public ImageView addStatusImage;
            public ImageView soundImage;
            public ImageView soundRippleImage;
            public LinearLayout expLinear;
            public TextView sentenceTitleText;
            public TextView sentenceText;
            public PrepareListener prepareListener;
            public MediaPlayer mediaPlayer;
            public AnimationDrawable soundRippleAnim;

            public VocabularyViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                rootRelative = (RelativeLayout) itemView.findViewById(R.id.rootRelative);
                wordText = (TextView) itemView.findViewById(R.id.wordText);
                addStatusImage = (ImageView) itemView.findViewById(R.id.addStatusImage);
                soundImage = (ImageView) itemView.findViewById(R.id.soundImage);
                soundRippleImage = (ImageView) itemView.findViewById(R.id.soundRippleImage);
                expLinear = (LinearLayout) itemView.findViewById(R.id.expLinear);
                sentenceTitleText = (TextView) itemView.findViewById(R.id.sentenceTitleText);
                sentenceText = (TextView) itemView.findViewById(R.id.sentenceText);
                prepareListener = new PrepareListener();
                soundRippleAnim = (AnimationDrawable)getResources().getDrawable(R.drawable.vocabulary_sound_ripple_anim);

            }

            /**
             * Releases any earlier player before creating a new one, so each holder plays at most
             * one clip; spaces are stripped from the URL and playback starts asynchronously once
             * preparation finishes.
             */
            public void setMediaPlayer (String url, final ImageView soundImage) {
                releaseMediaPlayer();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                LogUtil.d(TAG, "url: " + url);
                // 清空空白，讓他可以播放
                String s = url.replace(" ","");
                try {
                    // An IOException from setDataSource is only printed; the method still goes on
                    // to prepare the player.
                    mediaPlayer.setDataSource(s);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
                // On completion the ripple is stopped and reset to its first frame, its background
                // cleared, and the speaker made clickable again.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        soundRippleAnim.stop();
                        soundRippleAnim.selectDrawable(0);
                        soundRippleImage.setBackgroundDrawable(null);
                        soundImage.setClickable(true);

                    }
                });
            }

            /**
             * Stops, releases and nulls the player; an exception during stop or release is logged
             * and leaves the field as it was.
             */
            public void releaseMediaPlayer() {
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    } catch (Exception e) {
                        SDKLog.e(TAG, "Release mediaPlayer error: " + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            /**
             * Stops the ripple, detaches it from its view, recycles each bitmap frame and clears
             * frame and animation callbacks, with any failure only printed.
             */
            public void recycleAnimation() {
                if (soundRippleAnim != null) {
                    try {
                        soundRippleAnim.stop();
                        soundRippleImage.setBackgroundDrawable(null);
                        for (int i = 0; i < soundRippleAnim.getNumberOfFrames(); i++) {
                            Drawable frame = soundRippleAnim.getFrame(i);
                            if (frame instanceof BitmapDrawable) {
                                ((BitmapDrawable) frame).getBitmap().recycle();
                            }
                            frame.setCallback(null);
                            soundRippleAnim.setCallback(null);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The initial load sends the latest-added request; its response is handled by whichever
        // radio button is checked when it arrives.
        mobileApi.getVocabularyBank(this, NEW_ADD_DEFAULT_NUMBER,1 , 2);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the empty-selection toast so it does not stay on screen after leaving.
        if (deleteEmptyToast != null) {
            deleteEmptyToast.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mainActivity.getTime(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTaskSuccess(int taskId, Object result, StatusCode statusCode) {
        // Each case handles the result of one MobileApi task; together they chain the paging, time
        // lookup and diff requests described below.
        switch (taskId) {
            // 刪除單字
            case MobileApi.TASK_DELETE_VOCABULARY:
                DeleteVocabularyData deleteVocabularyData = (DeleteVocabularyData) result;
                if (isAdded()) {
                    // On a successful delete the local rows are removed first; the latest-added
                    // view then reloads from the server, while the A–Z view updates the count and
                    // empty view and saves the trimmed list to the cache.
                    if (deleteVocabularyData.getResult()) {
                        editLinear.setVisibility(View.GONE);
                        editButtonText.setVisibility(View.VISIBLE);
                        vocabularyAdapter.finishDeleteList();
                        if (newRadioButton.isChecked()) {
                            mobileApi.getVocabularyBank(this, NEW_ADD_DEFAULT_NUMBER,1 , 2);
                        } else {
                            countText.setText(Integer.toString(vocabularyAdapter.vocabularyDataList.size()));
                            if (vocabularyAdapter.vocabularyDataList.isEmpty()) {
                                emptyRelative.setVisibility(View.VISIBLE);
                            }
                            vocabularyBankCache.setVocabularyBankData(vocabularyDataList);
                            vocabularyBankCache.saveVocabularyBank();
                            appSetting.saveData();
                            if (getBaseAppCompatActivity() != null) getBaseAppCompatActivity().dismissProgress();
                        }
                    } else {
                        // On a failed delete only the progress dialog is closed; the selections
                        // and edit bar stay as they were.
                        if (getBaseAppCompatActivity() != null) getBaseAppCompatActivity().dismissProgress();
                    }
                }
                break;
            // 獲取單字數量
            case MobileApi.TASK_GET_VOCABULARY_COUNT:
                getVocabularyCountData = (GetVocabularyCountData) result;
                SDKLog.i(TAG, "Vocabulary count: " + getVocabularyCountData.getCount());
                if(isAdded()){
                    if (getVocabularyCountData.getCount() == 0){//沒單字
                        emptyRelative.setVisibility(View.VISIBLE);
                        mainActivity.showLoadingView(false);
                        if (getBaseAppCompatActivity() != null) getBaseAppCompatActivity().dismissProgress();
                    } else {
                        // Above 100 words the list is paged: e.g. 250 words leave vocabularyCount
                        // 150 and request page 1; the responses then drop it to 50 and -50 while
                        // requesting pages 2 and 3, and the third response finishes the load.
                        if (getVocabularyCountData.getCount() > ALL_ONCE_INTERVAL_NUMBER){
                            vocabularyCount = getVocabularyCountData.getCount() - ALL_ONCE_INTERVAL_NUMBER;
                            pageIndex = 1;
                            mobileApi.getVocabularyBank(this, ALL_ONCE_INTERVAL_NUMBER, pageIndex, 0);
                        } else {
                            // Up to 100 words are fetched in one request with count 0, so no
                            // paging follows.
                            vocabularyCount = 0;
                            pageIndex = 0;
                            mobileApi.getVocabularyBank(this, 0, 1, 0);
                        }
                    }
                }
                break;
            // 取得單字列表
            case MobileApi.TASK_GET_VOCABULARY_BANK:
                ArrayList<VocabularyData> newVocabularyDataList = (ArrayList<VocabularyData>) result;
                if (isAdded()) {
                    editLinear.setVisibility(View.GONE);
                    editButtonText.setVisibility(View.VISIBLE);
                    // The latest-added view replaces the list with this response; the A–Z view
                    // either requests the next page or finishes the merged list.
                    if(newRadioButton.isChecked()){
                        vocabularyDataList = newVocabularyDataList;
                        setupVocabularyRecyclerView();
                        mainActivity.showLoadingView(false);
                        if (getBaseAppCompatActivity() != null) getBaseAppCompatActivity().dismissProgress();

                    }else{
                        if (vocabularyCount > 0) {
                            vocabularyCount = vocabularyCount - ALL_ONCE_INTERVAL_NUMBER;
                            pageIndex = pageIndex + 1;
                            addedVocabularyWithCheckExist(newVocabularyDataList);
                            // Later pages use third argument 0 when no cached bank exists and 2
                            // when one does.
                            if (vocabularyBankCache.getVocabularyBankData() == null){
                                mobileApi.getVocabularyBank(this, ALL_ONCE_INTERVAL_NUMBER, pageIndex, 0);
                            } else{
                                mobileApi.getVocabularyBank(this, ALL_ONCE_INTERVAL_NUMBER, pageIndex, 2);
                            }
                        } else{
                            addedVocabularyWithCheckExist(newVocabularyDataList);
                            // The merged list is saved and shown when it completes a diff sync or
                            // when there was no cache before; otherwise the server time is
                            // requested to start a sync.
                            if (getVocabularyDiffListData != null || vocabularyBankCache.getVocabularyBankData() == null) {
                                getVocabularyDiffListData = null;
                                vocabularyBankCache.setVocabularyBankData(vocabularyDataList);
                                vocabularyBankCache.saveVocabularyBank();
                                appSetting.saveData();
                                setupVocabularyRecyclerView();
                                mainActivity.showLoadingView(false);
                                if (getBaseAppCompatActivity() != null) getBaseAppCompatActivity().dismissProgress();
                            } else {
                                mobileApi.getTime(this);
                            }
                        }
                    }
                }
                break;
            // 取得新增與刪除的單字列表
            case MobileApi.TASK_GET_VOCABULARY_DIFF:
                // Stored here so the final bank response knows a sync is running; it is reset to
                // null once the sync finishes.
                getVocabularyDiffListData = (GetVocabularyDiffListData) result;
                // 移除指定的單字
                ArrayList<GetVocabularyDiffData> removeList = getVocabularyDiffListData.getRemoveList();
                // Removes each listed sn from the current list, the first match only, before any
                // additions are fetched.
                for (int i = 0; i < removeList.size(); i++) {
                    for (int j = 0; j < vocabularyDataList.size(); j++) {
                        if (removeList.get(i).getSn() == vocabularyDataList.get(j).sn) {
                            vocabularyDataList.remove(j);
                            break;
                        }
                    }
                }

                // With nothing to add the sync ends here: the list is re-sorted because removals
                // came from a list built by merging, then cached and shown.
                if (getVocabularyDiffListData.getAddList().isEmpty()) {
                    getVocabularyDiffListData = null;

                    // 補排序
                    Collections.sort(vocabularyDataList, new Comparator<VocabularyData>() {
                        @Override
                        public int compare(VocabularyData v1, VocabularyData v2) {
                            return v1.name.compareToIgnoreCase(v2.name);
                        }
                    });

                    vocabularyBankCache.setVocabularyBankData(vocabularyDataList);
                    vocabularyBankCache.saveVocabularyBank();
                    appSetting.saveData();
                    setupVocabularyRecyclerView();
                    mainActivity.showLoadingView(false);
                    if (getBaseAppCompatActivity() != null) getBaseAppCompatActivity().dismissProgress();
                } else{
                    // Added words are fetched with the same 100-per-page paging, e.g. 130
                    // additions leave vocabularyCount 30 and request page 1 with third argument 2.
                    if (getVocabularyDiffListData.getAddList().size() > ALL_ONCE_INTERVAL_NUMBER){
                        vocabularyCount = getVocabularyDiffListData.getAddList().size() - ALL_ONCE_INTERVAL_NUMBER;
                        pageIndex = 1;
                        mobileApi.getVocabularyBank(this, ALL_ONCE_INTERVAL_NUMBER, pageIndex, 2);
                    } else {
                        vocabularyCount = 0;
                        pageIndex = 0;
                        mobileApi.getVocabularyBank(this, getVocabularyDiffListData.getAddList().size(), 1, 0);
                    }
                }
                break;
            // 取得目前時間
            case MobileApi.TASK_GET_TIME:
                TimeData timeData = (TimeData) result;
                // 如果是第一次呼叫
                if (appSetting.getVocabularyBankTime() == 0) {
                    // 將取得單字列表存入 cache
                    vocabularyBankCache.setVocabularyBankData(vocabularyDataList);
                    setupVocabularyRecyclerView();
                    mainActivity.showLoadingView(false);
                    if (getBaseAppCompatActivity() != null) getBaseAppCompatActivity().dismissProgress();
                } else { // 如果是非第一次呼叫，取得新增與刪除的單字列表
                    // 給予一小時誤差
                    mobileApi.getVocabularyDiff(this, appSetting.getVocabularyBankTime() - 3600 * 1000, timeData.getNow() + 3600 * 1000);
                }
                // The server's now is stored in both branches, so the next sync starts from this
                // moment.
                appSetting.setVocabularyBankTime(timeData.getNow());
                appSetting.saveData();
                break;
        }

    }

    @Override
    public void onTaskFailed(int taskId, StatusCode statusCode) {
        // Errors are passed to the activity's shared handler only while attached; the progress
        // dialog is left to that handler.
        if (isAdded()) {
            getBaseAppCompatActivity().doErrorHandle(statusCode);
        }
    }

}
