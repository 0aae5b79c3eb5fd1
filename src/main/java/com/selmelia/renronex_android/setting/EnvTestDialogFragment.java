/*
 * Runs a four-page audio check inside a full-screen dialog. Page 0 warns when the ringer is not in
 * normal mode. Page 1 records a clip from the microphone and plays a ripple animation when the
 * input is loud. Page 2 plays the clip back with a music-volume slider and asks the user to report
 * pass or fail. Page 3 shows the result and offers a retry or an exit. The result is stored in
 * AppSetting, broadcast, and reported through MobileApi. One ripple drawable, the adapter's
 * isSucceed flag and micVol are shared across pages. Helpers guard on envTestPagerAdapter because
 * it exists only after onActivityCreated.
 */
package com.selmelia.renronex_android.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.selmelia.renronex_android.utils.MediaRecorderUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.MobileApi;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.view.PhotoViewPager;

import java.io.File;

public class EnvTestDialogFragment extends BaseFullScreenFragment implements ViewPager.OnPageChangeListener, MediaRecorderUtils.CalculateVolumeListener, DialogInterface.OnKeyListener, TaskListener {
    public static final String TAG = "EnvTestDialogFragment";
    /**
     * File name of the test recording inside the app cache directory. Both result buttons delete
     * the file through deleteTestFile.
     */
    private final String TEST_RECORD_NAME = "TEST_RECORD_NAME";
    /**
     * Set only when the host activity is a MainActivity. It is used to dismiss the confirm dialog
     * and the progress indicator.
     */
    private MainActivity mainActivity;
    private PhotoViewPager viewPager;
    private ImageView closeImage;
    private TextView textTitle;
    private Button buttonClose;
    private EnvTestPagerAdapter envTestPagerAdapter;
    private MediaRecorderUtils mediaRecorderUtils;
    /**
     * A single AnimationDrawable shared by pages 1 and 2. Whichever page's ripple ImageView last
     * received it as background shows it, so onPageSelected reassigns it on each switch.
     */
    private AnimationDrawable soundRippleAnim;
    private AudioManager audioManager;
    /**
     * Last microphone volume times ten, truncated toward zero. For example, 0.37 gives 3. It is
     * sent as a test-pass argument.
     */
    private int micVol;
    private MobileApi mobileApi;
    private AppSetting appSetting;
    /**
     * Posts the delayed ripple stop. onDestroy clears its pending callbacks.
     */
    private Handler animHandler;

    public static EnvTestDialogFragment newInstance() {
        EnvTestDialogFragment envTestDialogFragment = new EnvTestDialogFragment();
        return envTestDialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        // Recording goes to cacheDir/TEST_RECORD_NAME. Passing this fragment lets the recorder
        // report input levels to onCalculateVolume.
        mediaRecorderUtils = new MediaRecorderUtils(this, getActivity().getCacheDir().getAbsolutePath() + File.separator + TEST_RECORD_NAME, 100);
        mobileApi = MobileApi.getInstance(getActivity());
        appSetting = AppSetting.getInstance(getActivity());

        animHandler = new Handler();
        // onCreate runs on the main thread, so runOnUiThread runs this immediately and
        // soundRippleAnim is loaded before any page is built.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                soundRippleAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.sound_ripple_anim);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.dialogfragment_env_test, container, false);
        closeImage = (ImageView) parentView.findViewById(R.id.closeImage);
        textTitle = (TextView) parentView.findViewById(R.id.textTitle);
        buttonClose = (Button) parentView.findViewById(R.id.buttonClose);
        viewPager = (PhotoViewPager) parentView.findViewById(R.id.viewPager);


        setMainContentView(parentView.findViewById(R.id.contentRelative), R.anim.zoom_in, R.anim.zoom_out, false);
        setBackgroundView(parentView.findViewById(R.id.rootRelative));

        // Leaving asks for confirmation first. Confirming stops both recording and playback,
        // because the user may quit during either step.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseAppCompatActivity().showConfirmDialog(R.drawable.learning_icon_tips, getString(R.string.sureLeaveTest),
                        "", getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mediaRecorderUtils.stopRecording();
                                mediaRecorderUtils.stopPlaying();
                                mainActivity.dismissAlertDialog();
                                dismissDialogFragmentAnimation();
                            }
                        }, getString(R.string.cancel));
            }
        });
        // Outside taps are ignored. Together with onKey consuming Back, the dialog closes only
        // through the confirm flow or the final page's button.
        getDialog().setCanceledOnTouchOutside(false);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, after the views exist. Until then envTestPagerAdapter is
        // null, and updateSeekBar, updateSilentMode and onCalculateVolume skip their work.
        envTestPagerAdapter = new EnvTestPagerAdapter(getActivity());
        viewPager.setAdapter(envTestPagerAdapter);
        viewPager.setLocked(true);
        viewPager.addOnPageChangeListener(this);
        getDialog().setOnKeyListener(this);
    }

    /**
     * Stops any recording or playback still running and drops the pending ripple stop so it cannot
     * fire after destruction.
     */
    @Override
    public void onDestroy() {
        mediaRecorderUtils.stopRecording();
        mediaRecorderUtils.stopPlaying();
        animHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Each page's root is tagged with its position, so findViewWithTag finds it only while that
     * page is instantiated. A null result skips the update.
     */
    @Override
    public void onPageSelected(final int position) {
        // Entering the record page resets the shared ripple to hidden at frame 0.
        // startRippleAnimation later plays it once per loud sample.
        if (position == 1) {
            View itemView = viewPager.findViewWithTag(position);
            if (itemView != null) {
                final ImageView imageSoundRippleFinal = (ImageView) itemView.findViewById(R.id.imageSoundRipple);
                imageSoundRippleFinal.setBackgroundDrawable(soundRippleAnim);
                soundRippleAnim.setVisible(false, true);
                soundRippleAnim.selectDrawable(0);
            }
        } else if (position == 2) {
            View itemView = viewPager.findViewWithTag(position);
            if (itemView != null) {
                final ImageView imageSoundRippleFinal = (ImageView) itemView.findViewById(R.id.imageSoundRipple);
                imageSoundRippleFinal.setBackgroundDrawable(soundRippleAnim);
                soundRippleAnim.setOneShot(false);
                soundRippleAnim.setVisible(true, true);
                soundRippleAnim.selectDrawable(0);
                soundRippleAnim.start();
            }
        } else if (position == 3) {
            if (envTestPagerAdapter != null) {
                View itemView = viewPager.findViewWithTag(position);
                if (itemView != null) {
                    TextView textSubject = (TextView) itemView.findViewById(R.id.textSubject);
                    TextView textSecSubject = (TextView) itemView.findViewById(R.id.textSecSubject);
                    ImageView imageStepIllustration = (ImageView) itemView.findViewById(R.id.imageStepIllustration);
                    Button buttonNext = (Button) itemView.findViewById(R.id.buttonNext);
                    textSubject.setText(getString(envTestPagerAdapter.isSucceed ? R.string.empty : R.string.checkEarphone));
                    textSecSubject.setText(getString(envTestPagerAdapter.isSucceed ? R.string.testPassed : R.string.contactService));
                    imageStepIllustration.setImageResource(envTestPagerAdapter.isSucceed ? R.drawable.step4_illustration : R.drawable.step4_illustration_failed);
                    buttonNext.setText(getString(envTestPagerAdapter.isSucceed ? R.string.excellent : R.string.tryAgain));
                    // The Close button stays usable only after a failed test. After a pass, the
                    // final page's button dismisses the dialog.
                    buttonClose.setClickable(!envTestPagerAdapter.isSucceed);
                    buttonClose.setEnabled(!envTestPagerAdapter.isSucceed);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Copies the current music-stream volume into page 2's slider. Setting the progress fires
     * onProgressChanged, which writes the same value back to the stream.
     */
    private void updateSeekBar() {
        if (envTestPagerAdapter != null) {
            View itemView = viewPager.findViewWithTag(2);
            if (itemView != null) {
                SeekBar seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);
                seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
    }

    /**
     * Shows the silent-mode notice on page 0 whenever the ringer mode is anything other than
     * normal, for example silent or vibrate.
     */
    private void updateSilentMode() {
        if (envTestPagerAdapter != null) {
            View itemView = viewPager.findViewWithTag(0);
            if (itemView != null) {
                TextView textSilent = (TextView) itemView.findViewById(R.id.textSilent);
                textSilent.setVisibility((audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * Starts a one-shot ripple only if none is running, so repeated loud samples do not restart it
     * mid-play.
     */
    public void startRippleAnimation() {
        if (soundRippleAnim != null && !soundRippleAnim.isRunning()) {
            soundRippleAnim.setOneShot(true);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    soundRippleAnim.start();
                }
            });

            // After 1500 ms the ripple is stopped, but only while still on page 1. This keeps the
            // delayed stop from halting the looping ripple if the user has moved to playback.
            animHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPager.getCurrentItem() == 1) {
                        soundRippleAnim.stop();
                    }
                }
            }, 1500);
        }
    }

    @Override
    public void onCalculateVolume(double volume) {
        Log.i(TAG, "Volume: " + volume);
        // Only samples above 0.2 taken on the record page trigger the ripple. Samples before the
        // adapter exists or on other pages only update micVol.
        if (envTestPagerAdapter != null && volume > 0.2 && viewPager.getCurrentItem() == 1) {
            startRippleAnimation();
        }

        // Overwritten on every sample, so the pass report carries the last level measured.
        micVol = (int) (10 * volume);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back is consumed on both down and up events, so it never closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consume the back key so the test dialog is not dismissed
            handled = true;
        } else {
            // Work happens only on key-up. By then the key-down has already gone through default
            // handling, so the volume or ringer mode read here reflects the press.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (viewPager.getCurrentItem() != 2 && viewPager.getCurrentItem() != 0) {
                    handled = false;
                } else {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            if (viewPager.getCurrentItem() == 2) {
                                updateSeekBar();
                            } else if (viewPager.getCurrentItem() == 0) {
                                updateSilentMode();
                            }
                            break;

                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            if (viewPager.getCurrentItem() == 2) {
                                updateSeekBar();
                            } else if (viewPager.getCurrentItem() == 0) {
                                updateSilentMode();
                            }
                            break;
                    }
                    // Returning false lets the volume keys keep their normal effect. The refresh
                    // above only mirrors the new state on screen.
                    handled = false;
                }
            }
        }
        return handled;
    }

    @Override
    public void onTaskSuccess(int taskId, Object object, StatusCode statusCode) {
    }

    @Override
    public void onTaskFailed(int taskId, StatusCode statusCode) {
    }

    /**
     * Builds the four test pages by position and holds the pass/fail result shared with
     * onPageSelected.
     */
    private class EnvTestPagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        private Handler animHandler;
        /**
         * Written by page 2's Fail and Success buttons. Read by page 3 and by onPageSelected.
         */
        public boolean isSucceed;

        public EnvTestPagerAdapter(Context context) {
            this.context = context;
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            isSucceed = false;
            animHandler = new Handler();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes a notifyDataSetChanged call rebuild every page instead
            // of keeping existing views.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = null;

            switch (position) {
                // 【步驟一】
                case 0:
                    // Page 0 describes the test and checks the ringer mode. Its button moves to
                    // the record page.
                    itemView = layoutInflater.inflate(R.layout.page_env_test, container, false);
                    ImageView imageStep = (ImageView) itemView.findViewById(R.id.imageStep);
                    ImageView imageStepIllustration = (ImageView) itemView.findViewById(R.id.imageStepIllustration);
                    TextView textSubject = (TextView) itemView.findViewById(R.id.textSubject);
                    TextView textSecSubject = (TextView) itemView.findViewById(R.id.textSecSubject);
                    TextView textSilent = (TextView) itemView.findViewById(R.id.textSilent);
                    final Button buttonNext = (Button) itemView.findViewById(R.id.buttonNext);

                    imageStep.setImageResource(R.drawable.step1);
                    imageStepIllustration.setImageResource(R.drawable.step1_illustration);
                    textSubject.setText(getString(R.string.step1Msg));

                    getBaseAppCompatActivity().setMaterialRippleLayout(buttonNext);
                    buttonNext.setText(getString(R.string.startTest));
                    buttonNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPager.setCurrentItem(1);
                        }
                    });

                    // Uses the same rule as updateSilentMode so the notice is correct when the
                    // page is first built.
                    textSilent.setVisibility((audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) ? View.INVISIBLE : View.VISIBLE);
                    textSecSubject.setVisibility(View.GONE);
                    // The tag lets the fragment find this page again with findViewWithTag.
                    itemView.setTag(position);
                    break;
                // 【步驟二】
                case 1:
                    itemView = layoutInflater.inflate(R.layout.page_env_test, container, false);
                    ImageView imageStep2 = (ImageView) itemView.findViewById(R.id.imageStep);
                    ImageView imageStepIllustration2 = (ImageView) itemView.findViewById(R.id.imageStepIllustration);
                    final ImageView imageSoundRippleFinal = (ImageView) itemView.findViewById(R.id.imageSoundRipple);
                    TextView textSubject2 = (TextView) itemView.findViewById(R.id.textSubject);
                    TextView textSecSubject2 = (TextView) itemView.findViewById(R.id.textSecSubject);

                    final Button buttonNextFinal = (Button) itemView.findViewById(R.id.buttonNext);
                    imageStep2.setImageResource(R.drawable.step2);
                    imageStepIllustration2.setImageResource(R.drawable.step2_illustration);
                    textSubject2.setText(getString(R.string.step2Msg1));
                    textSecSubject2.setText(getString(R.string.step2Msg2));

                    getBaseAppCompatActivity().setMaterialRippleLayout(buttonNextFinal);
                    buttonNextFinal.setText(getString(R.string.recordVoice));
                    buttonNextFinal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button's label is the recording state. Showing the record text
                            // means idle, so the first tap starts recording and relabels the
                            // button.
                            if (buttonNextFinal.getText().toString().equals(getString(R.string.recordVoice))) {
                                mediaRecorderUtils.startRecording();
                                buttonNextFinal.setText(getString(R.string.stopRecordVoice));
                            } else {
                                // The second tap ends recording, plays the clip back, clears this
                                // page's ripple and moves to playback.
                                mediaRecorderUtils.stopRecording();
                                mediaRecorderUtils.startPlaying();
                                soundRippleAnim.stop();
                                imageSoundRippleFinal.setBackgroundDrawable(null);
                                viewPager.setCurrentItem(2);
                            }
                        }
                    });

                    // Hides the host's progress indicator 200 ms after the record page is built.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.dismissProgress();
                        }
                    }, 200);
                    itemView.setTag(position);
                    break;
                // 【步驟三】
                case 2:
                    itemView = layoutInflater.inflate(R.layout.page_env_test_play, container, false);
                    final ImageView imageSoundRipplePlayFinal = (ImageView) itemView.findViewById(R.id.imageSoundRipple);
                    TextView textSubject3 = (TextView) itemView.findViewById(R.id.textSubject);
                    final SeekBar seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);

                    final Button buttonFail = (Button) itemView.findViewById(R.id.buttonFail);
                    final Button buttonSuccess = (Button) itemView.findViewById(R.id.buttonSuccess);

                    textSubject3.setText(getString(R.string.playing));
                    // The slider range matches the music stream's own range, so a progress value
                    // is a stream volume index.
                    seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Every change, including the programmatic one from updateSeekBar,
                            // sets the music volume. Flags 0 requests no system volume UI.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    getBaseAppCompatActivity().setMaterialRippleLayout(buttonFail);
                    getBaseAppCompatActivity().setMaterialRippleLayout(buttonSuccess);
                    buttonFail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fail path. It stores status 2, broadcasts TEST_STATUS_ACTION for any
                            // registered receivers, reports the failure, stops playback, deletes
                            // the recording and shows the result page.
                            isSucceed = false;

                            appSetting.setDeviceTestStatus(2);
                            appSetting.saveData();

                            Intent intent = new Intent("TEST_STATUS_ACTION");
                            getActivity().sendBroadcast(intent);

                            mobileApi.testErrReason(EnvTestDialogFragment.this,
                                    2, 2, 2, RenroNexUtils.getAppVersion(getActivity()));
                            mediaRecorderUtils.stopPlaying();
                            mediaRecorderUtils.deleteTestFile();
                            soundRippleAnim.stop();
                            imageSoundRipplePlayFinal.setBackgroundDrawable(null);

                            viewPager.setCurrentItem(3);
                        }
                    });
                    buttonSuccess.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Success path. It mirrors the fail path but stores status 1 and
                            // reports the current music volume and micVol with the app version.
                            isSucceed = true;

                            appSetting.setDeviceTestStatus(1);
                            appSetting.saveData();

                            Intent intent = new Intent("TEST_STATUS_ACTION");
                            getActivity().sendBroadcast(intent);

                            mobileApi.testPass(EnvTestDialogFragment.this,
                                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), micVol, RenroNexUtils.getAppVersion(getActivity()));
                            mediaRecorderUtils.stopPlaying();
                            mediaRecorderUtils.deleteTestFile();
                            soundRippleAnim.stop();
                            imageSoundRipplePlayFinal.setBackgroundDrawable(null);

                            viewPager.setCurrentItem(3);
                        }
                    });
                    itemView.setTag(position);
                    break;
                case 3:
                    itemView = layoutInflater.inflate(R.layout.page_env_test, container, false);
                    ImageView imageStep4 = (ImageView) itemView.findViewById(R.id.imageStep);
                    ImageView imageStepIllustration4 = (ImageView) itemView.findViewById(R.id.imageStepIllustration);
                    TextView textSubject4 = (TextView) itemView.findViewById(R.id.textSubject);
                    TextView textSecSubject4 = (TextView) itemView.findViewById(R.id.textSecSubject);

                    final Button buttonNext4 = (Button) itemView.findViewById(R.id.buttonNext);
                    // Gives the second line the same colour as the first.
                    textSecSubject4.setTextColor(textSubject4.getCurrentTextColor());
                    imageStep4.setImageResource(R.drawable.step4);
                    // Uses isSucceed as it stands when the page is built. onPageSelected refreshes
                    // these values when page 3 is actually shown.
                    imageStepIllustration4.setImageResource(isSucceed ? R.drawable.step4_illustration : R.drawable.step4_illustration_failed);
                    textSubject4.setText(getString(isSucceed ? R.string.empty : R.string.checkEarphone));
                    textSecSubject4.setText(getString(isSucceed ? R.string.testPassed : R.string.contactService));

                    getBaseAppCompatActivity().setMaterialRippleLayout(buttonNext4);
                    buttonNext4.setText(getString(isSucceed ? R.string.excellent : R.string.tryAgain));
                    buttonNext4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After a pass the button closes the dialog. After a failure it
                            // returns to the record page to try again.
                            if (isSucceed) {
                                dismissDialogFragmentAnimation();
                            } else {
                                viewPager.setCurrentItem(1);
                            }
                        }
                    });
                    itemView.setTag(position);
                    break;
            }
            // The inflated page view is both added to the pager and returned as its key object.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.i(TAG, "destroy " + position);
            try {
                // Removes the page view, expecting each page layout's root to be a RelativeLayout.
                // An exception during removal is printed and does not propagate.
                container.removeView((RelativeLayout) object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object returned by instantiateItem is the page view itself, so identity
            // comparison matches a page to its view.
            return view == (RelativeLayout) object;
        }
    }
}
