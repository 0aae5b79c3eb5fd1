/*
 * Shows a full-screen dialog listing the vocabulary words of one session's material as
 * horizontally scrolling cards. It lets the user add each word to or remove it from a vocabulary
 * bank and play its pronunciation. Session, video and consultant data arrive through the arguments
 * bundle, and every resume asks MobileApi for a vocabulary preview. onTaskSuccess rebuilds the
 * list from each preview result. An add or delete blocks the list and shows a progress overlay
 * until a follow-up preview returns, and the queued result toast is only shown at that point. Each
 * card's view holder owns its own MediaPlayer and ripple animation.
 */
package com.selmelia.renronex_android.sessioninfo;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.ImageTool;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.selmelia.renronex_android.vocabularybank.VocabularyBankCache;
import com.renronex.utils.SDKLog;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.obleno.MobileApi;
import com.obleno.common.data.AddVocabularyData;
import com.obleno.common.data.ConsultantInfoData;
import com.obleno.common.data.DeleteVocabularyData;
import com.obleno.common.data.SessionInfoBySessionSnData;
import com.obleno.common.data.VideoInfoData;
import com.obleno.common.data.VocabularyData;
import com.obleno.common.data.VocabularyDefineData;
import com.obleno.common.data.VocabularySentenceData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.view.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the TaskListener for all three MobileApi calls it makes, so onTaskSuccess must tell them
 * apart by taskType, and it is also the dialog's key listener.
 */
public class VocabularyFragment extends BaseFragment implements TaskListener, DialogInterface.OnKeyListener {
    public static final String TAG = "VocabularyFragment";
    private RelativeLayout progressRelative;
    private ProgressWheel progressWheel;
    private ImageView backImage;
    private TextView dateText, sessionTypeText, sessionTitleText, sessionEnTitleText;
    private CircleImageView consultantImage;
    private TextView consultantText;
    private TextView countText;
    private RecyclerView vocabularyRecyclerView;
    private VocabularyAdapter vocabularyAdapter;
    /**
     * The last add or delete message. It is built when the server answers but shown only once the
     * refreshed preview arrives, so the message appears together with the updated icons.
     */
    private Toast resultToast;
    private AppSetting appSetting;
    private SessionInfoBySessionSnData sessionInfoData;
    private ConsultantInfoData consultantInfoData;
    private ImageTool imageTool;
    private ArrayList<VocabularyData> vocabularyDataList;
    private MobileApi mobileApi;
    private VideoInfoData videoInfoData;
    private AudioManager audioManager;
    private VocabularyBankCache vocabularyBankCache;
    /**
     * One shared instance, so the same object that is added when a request starts can later be
     * removed by identity when the preview result comes back.
     */
    private RecyclerViewDisabler recyclerViewDisabler;
    /**
     * Kept so that a successful delete result, which arrives later in onTaskSuccess, can also
     * remove the same entry from the local vocabulary bank cache.
     */
    private String deleteSn;
    private MediaPlayer mediaPlayer;
    private Handler handler;

    /**
     * The three objects travel as Serializable arguments under keys that onCreate reads back by
     * the same strings, so the data survives the fragment being re-created.
     */
    public static VocabularyFragment newInstance(VideoInfoData videoInfoData, SessionInfoBySessionSnData sessionInfoData, ConsultantInfoData consultantInfoData) {
        VocabularyFragment fragment = new VocabularyFragment();
        Bundle args = new Bundle();
        args.putSerializable("VIDEO_INFO", videoInfoData);
        args.putSerializable("SESSION_INFO", sessionInfoData);
        args.putSerializable("CONSULTANT_INFO", consultantInfoData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless, full-screen style is set in onCreate because a dialog style only takes
        // effect if it is set before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenAppTheme);

        Bundle bundle = getArguments();
        if (bundle != null) {
            sessionInfoData = (SessionInfoBySessionSnData) bundle.getSerializable("SESSION_INFO");
            videoInfoData = (VideoInfoData) bundle.getSerializable("VIDEO_INFO");
            consultantInfoData = (ConsultantInfoData) bundle.getSerializable("CONSULTANT_INFO");
        }
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        vocabularyBankCache = VocabularyBankCache.getInstance(getActivity());
        recyclerViewDisabler = new RecyclerViewDisabler();
        handler = new Handler();
        mobileApi = MobileApi.getInstance(getActivity());
        appSetting = AppSetting.getInstance(getActivity());
        imageTool = ImageTool.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_vocabulary, container, false);
        progressRelative = (RelativeLayout) parentView.findViewById(R.id.progressRelative);
        progressWheel = (ProgressWheel) parentView.findViewById(R.id.progressWheel);
        backImage = (ImageView) parentView.findViewById(R.id.backImage);
        dateText = (TextView) parentView.findViewById(R.id.dateText);
        sessionTypeText = (TextView) parentView.findViewById(R.id.sessionTypeText);
        sessionTitleText = (TextView) parentView.findViewById(R.id.sessionTitleText);
        sessionEnTitleText = (TextView) parentView.findViewById(R.id.sessionEnTitleText);
        consultantText = (TextView) parentView.findViewById(R.id.consultantText);
        consultantImage = (CircleImageView) parentView.findViewById(R.id.consultantImage);
        countText = (TextView) parentView.findViewById(R.id.countText);
        vocabularyRecyclerView = (RecyclerView) parentView.findViewById(R.id.vocabularyRecyclerView);

        // The date and title fields are only filled when video data was supplied; otherwise they
        // keep whatever the layout defines.
        if (videoInfoData != null) {
            setSessionInfo();
        }

        consultantText.setText(consultantInfoData.getFirstName() + " " + consultantInfoData.getLastName());
        imageTool.displayCircleImageWithOther(consultantInfoData.getConsultantImage(), consultantImage);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // A horizontal manager turns the list into a side-by-side row of word cards; the
        // per-position margins in onBindViewHolder assume this orientation.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vocabularyRecyclerView.setHasFixedSize(true);
        vocabularyRecyclerView.setLayoutManager(layoutManager);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhugeSocialManager.customTrack(getContext(), "单词浏览", "单词浏览返回");
                if (resultToast != null) {
                    resultToast.cancel();
                }
                // Closes the dialog the same way the hardware back key does in onKey, aborting any
                // request still in flight.
                cancelLoading();
            }
        });
        return parentView;
    }

    private void setSessionInfo() {
        // The start date is cast to long before multiplying by 1000, turning seconds into
        // milliseconds without int overflow. For example, 1,600,000,000 seconds becomes
        // 1,600,000,000,000 ms, which would wrap around as an int.
        dateText.setText(CalendarUtils.getyyyyMdstr(getActivity(), (long) videoInfoData.getSessionStartDate() * 1000) + " " + videoInfoData.dateToString(getActivity()) + " " + videoInfoData.timeToString());
        sessionTypeText.setText(appSetting.getClassTypeName((videoInfoData.getSessionType())));
        sessionTitleText.setText(videoInfoData.getTitleTw());
        // If the English title is null or empty, the second title line repeats getTitleTw() so it
        // is never left blank.
        if (videoInfoData.getTitle() != null && videoInfoData.getTitle().length() > 0) {
            sessionEnTitleText.setText(videoInfoData.getTitle());
        } else {
            sessionEnTitleText.setText(videoInfoData.getTitleTw());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window animation and key listener are set here because the dialog's window only
        // exists after onCreateView has run.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().setOnKeyListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the dialog always reloads the list and the
        // add/check state of each word from the server.
        mobileApi.vocabularyPreview(this, sessionInfoData.getMaterialSn(), "100");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        if (vocabularyRecyclerView != null) {
            // Only holders currently attached as children of the RecyclerView are reached, and
            // each one stops and releases its own player.
            for (int i = 0; i < vocabularyRecyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder vh = vocabularyRecyclerView.getChildViewHolder(vocabularyRecyclerView.getChildAt(i));
                if (vh instanceof VocabularyAdapter.VocabularyViewHolder) {
                    ((VocabularyAdapter.VocabularyViewHolder) vh).releaseMediaPlayer();
                }
            }
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onTaskSuccess(int taskType, Object object, StatusCode statusCode) {
        // The same callback serves add, delete and preview results. Add and delete each start a
        // new preview, and only the preview branch updates the UI and unblocks touches.
        if (taskType == MobileApi.TASK_ADD_VOCABULARY) {
            // Add vocabulary
            ZhugeSocialManager.customTrack(getContext(), "单词浏览", "单词本操作", "操作方式", "加入");
            Log.i(TAG, "Add vocabulary result: " + ((AddVocabularyData) object).getResult());
            if (isAdded()) {
                if (resultToast != null) {
                    resultToast.cancel();
                }
                // The toast is created but not shown here; the preview branch shows it once the
                // refreshed list is bound.
                resultToast = Toast.makeText(getActivity(), getString(R.string.addSucceed), Toast.LENGTH_SHORT);

                // Re-fetches the list so the tapped word's icon switches from add to check; the
                // progress overlay stays up until that answer arrives.
                mobileApi.vocabularyPreview(this, sessionInfoData.getMaterialSn(), "100");
            }
        } else if (taskType == MobileApi.TASK_DELETE_VOCABULARY) {
            // Delete vocabulary
            ZhugeSocialManager.customTrack(getContext(), "单词浏览", "单词本操作", "操作方式", "移除");
            Log.i(TAG, "Delete vocabulary result: " + ((DeleteVocabularyData) object).getResult());
            // The cache is only updated when the server reports success and a delete target was
            // recorded. An empty or null deleteSn leaves the cache untouched.
            if (((DeleteVocabularyData) object).getResult() && !TextUtils.isEmpty(deleteSn)) {
                // Update encrypt vocabulary cache.
                ArrayList<String> snList = new ArrayList<>();
                snList.add(deleteSn);
                vocabularyBankCache.deleteVocabulary(snList);
            }
            if (isAdded()) {
                resultToast = Toast.makeText(getActivity(), getString(R.string.deleteSucceed), Toast.LENGTH_SHORT);

                mobileApi.vocabularyPreview(this, sessionInfoData.getMaterialSn(), "100");
            }
        } else if (taskType == MobileApi.TASK_VOCABULARY_PREVIEW) {
            // Vocabulary preview
            if (object != null) {
                // The result is stored even if the fragment is no longer attached, but views are
                // only touched after the isAdded check that follows.
                vocabularyDataList = (ArrayList<VocabularyData>) object;

                // Returning here also skips hiding the progress wheel, which does not matter
                // because the views are gone.
                if (!isAdded()) {
                    return;
                }
                // Shows the pending add or delete message, if any, now that the list reflects the
                // change.
                if (resultToast != null) {
                    resultToast.show();
                }

                countText.setText(getString(R.string.countVocabulary, vocabularyDataList.size()));
                // The adapter is created on the first preview and only fed a new list afterwards,
                // so the scroll position survives refreshes.
                if (vocabularyAdapter == null) {
                    vocabularyAdapter = new VocabularyAdapter(getContext(), vocabularyDataList);
                    vocabularyRecyclerView.setAdapter(vocabularyAdapter);
                } else {
                    vocabularyAdapter.updateDataList(vocabularyDataList);
                }
            }
            // Runs even when the result object is null, so a request that comes back empty still
            // clears the overlay and unblocks the list.
            progressWheel.setVisibility(View.GONE);
            progressRelative.setBackgroundColor(this.getResources().getColor(R.color.transparent));
            vocabularyRecyclerView.removeOnItemTouchListener(recyclerViewDisabler);
        }
    }

    @Override
    public void onTaskFailed(int taskType, StatusCode statusCode) {
        if (isAdded()) {
            getBaseAppCompatActivity().doErrorHandle(statusCode);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean ret = true;  // Consumed unless the key is not handled below.
        // Only ACTION_DOWN is handled; the matching ACTION_UP falls to the else branch and returns
        // false, so each key press acts once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (resultToast != null) {
                        resultToast.cancel();
                    }
                    cancelLoading();
                    break;
                // Volume keys are consumed here and applied to STREAM_MUSIC, the stream the word
                // players use, with the system volume UI shown.
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    break;
                default:
                    ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    private void cancelLoading() {
        // A visible progress wheel means an add, delete or preview request is still pending, so
        // its tasks are shut down before the dialog closes.
        if (progressWheel.isShown()) {
            mobileApi.shutdownNow();
        }
        dismiss();
    }

    /**
     * While attached, it claims every touch in onInterceptTouchEvent and then ignores it, so the
     * list can neither scroll nor take taps during a pending add or delete.
     */
    public class RecyclerViewDisabler implements RecyclerView.OnItemTouchListener {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Returning true sends the whole gesture to onTouchEvent, which is empty, so children
            // never see it.
            return true;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Binds each VocabularyData to a fixed-width card. Its click handlers call back into the
     * fragment's MobileApi, progress views and touch blocker.
     */
    private class VocabularyAdapter extends RecyclerView.Adapter<VocabularyAdapter.VocabularyViewHolder> {
        private Context con;
        private ArrayList<VocabularyData> vocabularyDataList;

        public VocabularyAdapter(Context con, ArrayList<VocabularyData> vocabularyDataList) {
            this.con = con;
            this.vocabularyDataList = vocabularyDataList;
        }

        /**
         * Replaces the list reference and rebinds every row, which also recomputes the first and
         * last card margins when the count changes.
         */
        public void updateDataList(ArrayList<VocabularyData> vocabularyDataList) {
            this.vocabularyDataList = vocabularyDataList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return vocabularyDataList.size();
        }

        @Override
        public VocabularyAdapter.VocabularyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vocabulary_preview, parent, false);
            VocabularyAdapter.VocabularyViewHolder viewHolder = new VocabularyAdapter.VocabularyViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final VocabularyAdapter.VocabularyViewHolder holder, final int position) {
            final VocabularyData vocabularyData = vocabularyDataList.get(position);

            // Cards are 260 dp wide on tablets and 200 dp on phones, and take the full height of
            // the row.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 260 : 200, getActivity()), ViewGroup.LayoutParams.MATCH_PARENT);
            // The outer edges get a wider margin than the gaps between cards. On a phone the first
            // card has 15 dp left and 5 dp right, middle cards 5 dp on each side (10 dp between
            // neighbours), and the last card 5 dp left and 15 dp right; tablets double these
            // values. A single-item list takes the position-0 branch.
            if (position == 0) {
                params.setMargins((int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 30 : 15, getActivity()), 0, (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 10 : 5, getActivity()), 0);
            } else if (position == vocabularyDataList.size() - 1) {
                params.setMargins((int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 10 : 5, getActivity()), 0, (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 30 : 15, getActivity()), 0);
            } else {
                params.setMargins((int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 10 : 5, getActivity()), 0, (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 10 : 5, getActivity()), 0);
            }
            holder.rootRelative.setLayoutParams(params);

            // The index is 1-based and zero-padded to two digits, so position 0 shows "01" and
            // position 11 shows "12"; position 99 shows "100".
            holder.countText.setText(String.format("%02d", position + 1));
            holder.wordText.setText(vocabularyData.name);

            // Outside the CN setting, the add/check icon is shown only when the IS_SHOWWORDS
            // integer equals 1. In the CN case its visibility is left as is.
            if (!SettingUtils.isCN(getContext())) {
                boolean showWords = (AppSetting.getInstance(getContext()).readInteger("IS_SHOWWORDS", 0) == 1);
                if (showWords) {
                    holder.addStatusImage.setVisibility(View.VISIBLE);
                } else {
                    holder.addStatusImage.setVisibility(View.GONE);
                }
            }

            // An sn of 0 marks a word that is not in the bank yet, so it gets the add icon; any
            // other value gets the check icon, and a tap on the icon toggles between the two.
            if (vocabularyData.sn == 0) {
                holder.addStatusImage.setImageResource(R.drawable.vocabulary_add);
            } else {
                holder.addStatusImage.setImageResource(R.drawable.vocabulary_check);
            }

            holder.addStatusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disable touch event until server return data.
                    progressWheel.setVisibility(View.VISIBLE);
                    progressRelative.setBackgroundColor(getResources().getColor(R.color.background_translucent));
                    // The overlay and touch blocker go up before the request so no second tap can
                    // fire until the preview result removes them.
                    vocabularyRecyclerView.addOnItemTouchListener(recyclerViewDisabler);

                    if (vocabularyData.sn == 0) {
                        ArrayList<String> vocabulary = new ArrayList<>();
                        // Spaces are encoded before sending, so "ice cream" goes out as
                        // "ice%20cream".
                        vocabulary.add(vocabularyData.name.replace(" ", "%20"));
                        mobileApi.addVocabulary(VocabularyFragment.this, vocabulary);
                    } else {
                        // The word's name is what is sent for deletion, and it is also stored so a
                        // successful result can remove the same entry from the local cache.
                        deleteSn = vocabularyData.name;
                        ArrayList<String> snList = new ArrayList<>();
                        snList.add(vocabularyData.name);
                        mobileApi.deleteVocabulary(VocabularyFragment.this, snList);
                    }
                }
            });

            ArrayList<VocabularyDefineData> defines = vocabularyData.define;
            // Holders are recycled, so old definition rows must be cleared first or they would
            // pile up under the new word.
            holder.expLinear.removeAllViews();
            for (VocabularyDefineData defineData : defines) {
                View expView = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_vocabulary_exp, null);
                TextView expText = (TextView) expView.findViewById(R.id.expText);
                TextView engExpText = (TextView) expView.findViewById(R.id.engExpText);
                expText.setText(defineData.getSpeech() + " " + defineData.getName());
                engExpText.setText(defineData.getEnglishDescription());
                holder.expLinear.addView(expView);
            }

            // With no sentences, both the title and the text are cleared so a recycled card does
            // not keep the previous word's examples.
            if (vocabularyData.sentence.isEmpty()) {
                holder.sentenceTitleText.setVisibility(View.GONE);
                holder.sentenceText.setText("");
            } else {
                holder.sentenceTitleText.setVisibility(View.VISIBLE);
                String sentence = "";

                ArrayList<VocabularySentenceData> sentences = vocabularyData.sentence;
                for (VocabularySentenceData sentenceData : sentences) {
                    // Each English sentence is followed by a newline, so two sentences "A" and "B"
                    // produce "A\nB\n".
                    sentence += (sentenceData.getEnglish() + "\n");
                }
                holder.sentenceText.setText(sentence);
            }

            // The sound click listener is only attached when the word has an audio URL.
            if (vocabularyData.mp3 != null) {
                holder.soundImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZhugeSocialManager.customTrack(con, "单词浏览", "播放单词声音");
                        // The sound button stays disabled until playback completes or the data
                        // source fails, which prevents overlapping players on the same card.
                        holder.soundImage.setClickable(false);
                        holder.soundRippleImage.setBackgroundDrawable(holder.soundRippleAnim);
                        holder.soundRippleAnim.setOneShot(true);
                        holder.soundRippleAnim.start();
                        holder.setMediaPlayer(vocabularyData.mp3, holder.soundImage);
                        System.out.println("start if click");
                    }
                });
            }
        }

        public class VocabularyViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rootRelative;
            public TextView countText, wordText;
            public ImageView addStatusImage, soundImage, soundRippleImage;
            public LinearLayout expLinear;
            public TextView sentenceTitleText, sentenceText;
            public AnimationDrawable soundRippleAnim;
            public MediaPlayer mediaPlayer;
            public PrepareListener prepareListener;
            public View itemView;

            public VocabularyViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                rootRelative = (RelativeLayout) itemView.findViewById(R.id.rootRelative);
                countText = (TextView) itemView.findViewById(R.id.countText);
                wordText = (TextView) itemView.findViewById(R.id.wordText);
                addStatusImage = (ImageView) itemView.findViewById(R.id.addStatusImage);
                soundImage = (ImageView) itemView.findViewById(R.id.soundImage);
                soundRippleImage = (ImageView) itemView.findViewById(R.id.soundRippleImage);
                expLinear = (LinearLayout) itemView.findViewById(R.id.expLinear);
                sentenceTitleText = (TextView) itemView.findViewById(R.id.sentenceTitleText);
                sentenceText = (TextView) itemView.findViewById(R.id.sentenceText);

                prepareListener = new PrepareListener();
                soundRippleAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.vocabulary_sound_ripple_anim);
            }

            public void setMediaPlayer(String url, final ImageView soundImage) {
                // Any player left from an earlier tap on this card is released before a new one is
                // made, so a holder owns at most one player.
                releaseMediaPlayer();

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mediaPlayer.setDataSource(url);
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    soundRippleImage.setBackgroundDrawable(null);
                    soundImage.setClickable(true);
                    return;
                }
                // Preparation runs asynchronously, and playback only begins in onPrepared, so the
                // UI thread is not blocked while the audio loads.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // On completion the ripple is reset to its first frame and hidden, the
                        // button is re-enabled, and the player is released.
                        soundRippleAnim.stop();
                        soundRippleAnim.selectDrawable(0);
                        soundRippleImage.setBackgroundDrawable(null);
                        soundImage.setClickable(true);
                        releaseMediaPlayer();
                    }
                });
            }

            public void releaseMediaPlayer() {
                if (mediaPlayer != null) {
                    // Exceptions from stop or release are logged instead of being thrown, so
                    // teardown in onDestroy continues through the remaining holders.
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
             * Stops the ripple, detaches it from its image view, recycles each bitmap frame and
             * clears the frame callbacks; exceptions are only printed.
             */
            public void recycleAnimation() {
                if (soundRippleAnim != null) {
                    try {
                        soundRippleAnim.stop();
                        soundRippleImage.setBackgroundDrawable(null);
                        // After this loop the bitmaps are recycled, so the animation must not be
                        // started again on this holder.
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

        private class PrepareListener implements MediaPlayer.OnPreparedListener {
            public boolean isPrepared = false;

            public PrepareListener() {
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
            }
        }
    }
}
