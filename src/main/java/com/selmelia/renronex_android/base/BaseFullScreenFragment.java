package com.selmelia.renronex_android.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selmelia.renronex_android.R;

/**
 * Full-screen dialog with optional enter and exit animations. Every dismissal goes through
 * onDismissAction, which either reports a result or reports a back click.
 */
public class BaseFullScreenFragment extends BaseFragment {

    private Object mResultObject;
    private boolean isReturnResult;
    private boolean cancelable = true;
    private boolean isAnimationRunning = false;
    private View backgroundView;
    private View mainContentView;
    private Animation animationDismiss;
    private int animationIn;
    private int animationOut;

    public interface TGCallbackListener {
        void onBackClick(BaseFullScreenFragment tgFragment);
        void onResult(BaseFullScreenFragment tgFragment, Object resultValue);
    }

    private TGCallbackListener mListener;

    public TGCallbackListener getListener() {
        return mListener;
    }

    public void setTGCallbackListener(TGCallbackListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run in onCreate, before the dialog is built, or it has no effect.
        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentStyle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Full screen dialog window
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        /**
         * Set Dialog can cancel or not.
         * isCancel is TRUE :
         *      1.) Allow BACK KEY cancel Dialog.
         *      2.) Allow Cancel when BACKGROUND VIEW is Clicked.
         * isCancel is FALSE :
         *      - Not allow Cancel Dialog.
         */
        setDialogCancelable(cancelable);

        setDialogBackKeyListener(getDialog());

        /**
         * Change statusbar to BLACK Color for LOLLIPOP level.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This also changes the host Activity's status bar, and nothing here restores it on
            // dismiss.
            getDialog().getWindow().setStatusBarColor(0xFF000000);
            getActivity().getWindow().setStatusBarColor(0xFF000000);
        }
    }

    public void setBackgroundBg()
    {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_sign);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void defaultHidenSoft()
    {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_sign);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Set Background View
     */
    public void setBackgroundView(View backgroundView) {
        // The listener is attached whether or not the dialog is cancelable. Only the clickable
        // flag set in setDialogCancelable gates it.
        backgroundView.setOnClickListener(new BackgroundViewClickListener());

        // Set setMainContentView first when background clicks are used, because the dismiss
        // animation is started on mainContentView.
        this.backgroundView = backgroundView;
    }

    /**
     * Background View Click Listener Class
     */
    private class BackgroundViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            /**
             * Dismiss current Dialog
             */
            if (!isAnimationRunning) {
                dismissDialogFragmentAnimation();
            }
        }
    }

    /**
     * isCancel is FALSE :
     *  1.) NO BACKGROUND VIEW CLICK ACTION.
     * isCancel is TRUE :
     *  1.) Execute onBackClick() function.
     *  2.) Dismiss Dialog.
     */
    private void backgroundClickAction() {
        /**
         * Execute onBackClick() implement function.
         */
        if (mListener != null) {
            mListener.onBackClick(this);
        }

        /**
         * Dismiss Dialog.
         */
        dismissAllowingStateLoss();
    }

    /**
     * The result object is kept until the exit animation ends, then passed to onResult after the
     * dismiss.
     */
    public void callbackResult(Object resultObject) {

        mResultObject = resultObject;

        /**
         * Start Dismiss Animation
         */
        dismissDialogFragmentAnimation(true);
    }

    /**
     * The dismiss is queued first. The listener still gets this fragment, so it must not rely on
     * the fragment staying attached.
     */
    private void callBackResult() {
        /**
         * Dismiss Dialog
         */
        dismissAllowingStateLoss();

        /**
         * Execute onResult() implement function.
         */
        if (mListener != null) {
            mListener.onResult(this, mResultObject);
        }
    }

    public void setMainContentView(View mainContentView) {
        setMainContentView(
                mainContentView,
                R.anim.slide_in_right_to_left,
                R.anim.slide_out_left_to_right,
                true
        );
    }

    /**
     * animationIn and animationOut can be setting zero if you doesn't want to set animation.
     *
     * @param mainContentView Main Dialog Fragment content.
     * @param animIn start show animation ID.
     * @param animOut dismiss animation ID.
     * @param isCancel can do back key to dismiss dialog fragment.
     */
    public void setMainContentView(
            View mainContentView,
            int animIn,
            int animOut,
            boolean isCancel
    ) {
        this.mainContentView = mainContentView;
        this.animationIn = animIn;
        this.animationOut = animOut;

        // Called before onActivityCreated, this is overwritten there by the stored cancelable
        // field. That field holds the same value, so the outcome is the same.
        setDialogCancelable(isCancel);

        /**
         * Handle Dialog Fragment Dismiss Animation
         */
        if (this.animationOut > 0) {
            animationDismiss = AnimationUtils.loadAnimation(getActivity(), this.animationOut);
            animationDismiss.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimationRunning = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onDismissAction();
                    // The flag is cleared after the dismiss is posted. This blocks a second back
                    // press while the dismiss is still pending.
                    isAnimationRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }

        /**
         * Handle Dialog Fragment Handle Show Animation
         */
        startDialogFragmentAnimation();
    }

    /**
     * @param isCancel Set Dialog Touch Outside / Back Key can or can not cancel.
     */
    public void setDialogCancelable(boolean isCancel) {
        cancelable = isCancel;

        if (backgroundView != null) {
            // Background View Clickable
            backgroundView.setClickable(cancelable);
        }
    }

    private void setDialogBackKeyListener(Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isEventHandle = false;

                // Only ACTION_UP triggers a dismiss, so one press cannot dismiss twice. The back
                // key is always consumed, even when the dialog is not cancelable, so the dialog
                // never closes itself on back.
                if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
                    /**
                     * Needs to Disable Touch during Animation playing
                     */
                    if (cancelable && !isAnimationRunning) {
                        /**
                         * Dismiss current DialogFragment.
                         */
                        dismissDialogFragmentAnimation();
                    }
                    isEventHandle = true;
                }

                return isEventHandle;
            }
        });
    }

    private void startDialogFragmentAnimation() {
        /**
         * Handle Dialog Fragment Handle Show Animation
         */
        if (this.animationIn > 0) {
            // An ID of 0 skips the enter animation, and then onStartAnimationDone is never called.
            Animation animationStart = AnimationUtils.loadAnimation(getActivity(), this.animationIn);
            animationStart.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimationRunning = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimationRunning = false;
                    onStartAnimationDone();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            // setAnimation only schedules the animation. It plays on the view's next draw.
            mainContentView.setAnimation(animationStart);
        }
    }

    /**
     * If need do something when StartDialogFragment Animation End,
     * Override this function.
     */
    protected void onStartAnimationDone() {}

    public boolean isAnimationRunning() {
        return isAnimationRunning;
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    public void dismissDialogFragmentAnimation() {
        // A plain dismiss throws away any pending result, so only onBackClick is reported.
        mResultObject = null;
        dismissDialogFragmentAnimation(false);
    }

    public void dismissDialogFragmentAnimation(boolean isReturnResult) {
        this.isReturnResult = isReturnResult;
        // hasStarted stays true after the first run, so later dismiss calls skip the animation and
        // dismiss at once.
        if (animationDismiss != null && !animationDismiss.hasStarted()) {
            mainContentView.startAnimation(animationDismiss);
        } else {
            onDismissAction();
        }
    }

    private void onDismissAction() {
        // The Handler binds to the calling thread's Looper, so this must be called on a Looper
        // thread. Posting delays the dismiss until the current animation or click callback has
        // returned.
        Handler handle = new Handler();
        handle.post(new Runnable() {
            @Override
            public void run() {
                if (isReturnResult) {
                    callBackResult();
                } else {
                    backgroundClickAction();
                }
            }
        });
    }
}
