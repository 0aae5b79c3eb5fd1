/*
 * Builds and shows AlertDialogs for an Activity from inflated layouts: confirmation prompts with
 * one or two buttons, an icon prompt with an optional second action, a course sign-up card and a
 * dictionary lookup result. Each show method runs the same steps. It skips everything when the
 * Activity is null, creates the dialog from a builder, fills and hides views in the inflated
 * layout, and wires click handlers. It then calls show() and only afterwards resizes the window
 * from the display metrics and sets its background. Button handlers pass the dialog and an
 * OK/CANCEL code to the caller's listener, which then owns dismissal. Only a null listener makes
 * the handler dismiss the dialog itself.
 */
package com.selmelia.renronex_android.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selmelia.business.databean.cloudcourse.CloudCourseListEntry;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.sessionroom.adapter.DictionaryAcceptationAdapter;
import com.obleno.common.data.DictWordData;
import com.view.BottomScrollView;
import com.view.LevelTextView;

public class DialogUtils {

    /**
     * Fraction of the display width used by the confirmation dialogs; on a 1920-pixel-wide
     * display, 1920 * 0.3 = 576 pixels.
     */
    private static final float DIALOG_PRENT = 0.3F;
    /**
     * The only dialog that dismissDialog() looks at; each show method builds its dialog in a local
     * variable of the same name.
     */
    private static AlertDialog dialog;

    /**
     * Shows a message with a single button whose label falls back to the confirm string when
     * buttonMsg is null or empty.
     */
    public static void showConfirmDialog(final Activity context, String msg, @Nullable String buttonMsg, OnClickDialogListener onClickDialogListener) {
        if (context != null) {
            // TextUtils.isEmpty treats both null and "" as empty, so either one gets the default
            // label.
            if(TextUtils.isEmpty(buttonMsg)) {
                buttonMsg = context.getResources().getString(R.string.confirm);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog dialog = builder.create();
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_tip, null);
            TextView tvSingleMessage = layout.findViewById(R.id.tv_single_message);
            TextView tvNo = layout.findViewById(R.id.tv_no);
            TextView tvYes = layout.findViewById(R.id.tv_yes);
            View view = layout.findViewById(R.id.vm_spilt);
            tvSingleMessage.setText(msg);
            // Hiding the second button and its divider turns the two-button layout into a
            // single-button one.
            tvNo.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            tvYes.setText(buttonMsg);
            dialog.setView(layout);
            // With a listener, the dialog stays open until the listener dismisses the
            // DialogInterface it receives.
            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickDialogListener != null)
                        onClickDialogListener.onClick(dialog, OnClickDialogListener.OK);
                    else
                        dialog.dismiss();
                }
            });
            dialog.show();
            // The window is sized after show(), so these attributes are applied to a dialog that
            // is already displayed.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            params.width = (int) (dm.widthPixels * DIALOG_PRENT);
            // The height uses a literal fraction rather than the constant; a 1080-pixel-high
            // display gives (int) (1080 * 0.3) = 324 pixels.
            params.height = (int) (dm.heightPixels * 0.3);
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setBackgroundDrawableResource(
                    R.drawable.shape_dialog_cancel_course);
        }
    }

    /**
     * Same single-button dialog as showConfirmDialog, with an optional icon that takes the place
     * of the title.
     */
    public static void showConfirmDialogIcon(final Activity context, int drawableId, String msg, @Nullable String buttonMsg, OnClickDialogListener onClickDialogListener) {
        if (context != null) {
            if(TextUtils.isEmpty(buttonMsg)) {
                buttonMsg = context.getResources().getString(R.string.confirm);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog dialog = builder.create();
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_tip, null);
            TextView tvSingleMessage = layout.findViewById(R.id.tv_single_message);
            TextView tvNo = layout.findViewById(R.id.tv_no);
            TextView tvYes = layout.findViewById(R.id.tv_yes);
            TextView title = layout.findViewById(R.id.tv_single_dialog_title);
            View view = layout.findViewById(R.id.vm_spilt);
            tvSingleMessage.setText(msg);
            ImageView ivIcon = layout.findViewById(R.id.iv_cloud_course);
            // Zero means no icon: the icon and title keep the visibility the layout gives them.
            // Any other id shows that drawable and hides the title.
            if(drawableId != 0) {
                ivIcon.setImageResource(drawableId);
                ivIcon.setVisibility(View.VISIBLE);
                title.setVisibility(View.GONE);
            }
            tvNo.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            tvYes.setText(buttonMsg);
            dialog.setView(layout);
            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickDialogListener != null)
                        onClickDialogListener.onClick(dialog, OnClickDialogListener.OK);
                    else
                        dialog.dismiss();
                }
            });
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            params.width = (int) (dm.widthPixels * DIALOG_PRENT);
            params.height = (int) (dm.heightPixels * 0.3);
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setBackgroundDrawableResource(
                    R.drawable.shape_dialog_cancel_course);
        }
    }

    /**
     * Two-button confirmation whose labels fall back to the OK and cancel strings; both buttons
     * report to the same listener with different codes.
     */
    public static void showConfirmDialog(final Activity context, String msg,@Nullable String okButtonTxt, @Nullable String cancelButtonTxt, OnClickDialogListener onClickDialogListener) {
        if (context != null) {
            if (TextUtils.isEmpty(okButtonTxt)) {
                okButtonTxt = context.getResources().getString(R.string.msg_ok);
            }
            if (TextUtils.isEmpty(cancelButtonTxt)) {
                cancelButtonTxt = context.getResources().getString(R.string.msg_cancel);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog dialog = builder.create();
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_tip, null);
            TextView tvSingleMessage = layout.findViewById(R.id.tv_single_message);
            TextView tvNo = layout.findViewById(R.id.tv_no);
            TextView tvYes = layout.findViewById(R.id.tv_yes);
            tvSingleMessage.setText(msg);
            tvNo.setText(cancelButtonTxt);
            tvYes.setText(okButtonTxt);
            dialog.setView(layout);
            // Neither the back key nor a touch outside closes this dialog, so it only goes away
            // when the listener dismisses it. With a null listener, neither button closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickDialogListener != null)
                        onClickDialogListener.onClick(dialog, OnClickDialogListener.CANCEL);
                }
            });
            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickDialogListener != null)
                        onClickDialogListener.onClick(dialog, OnClickDialogListener.OK);
                }
            });
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            params.width = (int) (dm.widthPixels * DIALOG_PRENT);
            // Shorter than the single-button dialogs: a 1080-pixel-high display gives (int) (1080
            // * 0.2) = 216 pixels.
            params.height = (int) (dm.heightPixels * 0.2);
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setBackgroundDrawableResource(
                    R.drawable.bg_shape_dialog);
        }
    }

    /**
     * Icon dialog whose image comes from a URL, with a main button and an optional second button
     * that reports to a separate listener. Whether back can close it is up to isCanCancel.
     */
    public static void showConfirmDialogWithIconDownload(final Activity context, String iconUrl, String msg, @Nullable String buttonMsg, OnClickDialogListener onClickDialogListener, @Nullable String downloadMsg, OnClickDialogListener onClickDialogDownloadListener, boolean isCanCancel) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog dialog = builder.create();
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_login_error_tip, null);
            TextView tv_single_dialog_title = layout.findViewById(R.id.tv_single_dialog_title);
            TextView tvSingleMessage = layout.findViewById(R.id.tv_single_message);
            TextView tvNo = layout.findViewById(R.id.tv_no);
            TextView tvYes = layout.findViewById(R.id.tv_yes);
            ImageView ivIcon = layout.findViewById(R.id.iv_single_dialog_icon);
            View view = layout.findViewById(R.id.vm_spilt);
            ivIcon.setVisibility(View.VISIBLE);
            // The icon takes the place of the title, and the divider is hidden.
            tv_single_dialog_title.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            tvSingleMessage.setText(msg);
            // The URL and target view are handed to ImageTool, obtained for this Activity.
            ImageTool.getInstance(context).displayImage(iconUrl, ivIcon);
            // Unlike the other confirm dialogs, buttonMsg gets no default label here.
            tvYes.setText(buttonMsg);
            // An empty or null downloadMsg hides the second button, so
            // onClickDialogDownloadListener can only be reached when downloadMsg has text.
            if (TextUtils.isEmpty(downloadMsg)) {
                tvNo.setVisibility(View.GONE);
            }
            dialog.setView(layout);
            dialog.setCancelable(isCanCancel);
            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickDialogListener != null)
                        onClickDialogListener.onClick(dialog, OnClickDialogListener.OK);
                    else
                        dialog.dismiss();
                }
            });
            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second button reports CANCEL through its own listener, and dismisses the
                    // dialog itself when that listener is null.
                    if (onClickDialogDownloadListener != null)
                        onClickDialogDownloadListener.onClick(dialog, OnClickDialogListener.CANCEL);
                    else
                        dialog.dismiss();
                }
            });
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Only the width is set; the height stays as the window attributes already had it.
            params.width = (int) (dm.widthPixels * DIALOG_PRENT);
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setBackgroundDrawableResource(
                    R.drawable.shape_dialog_cancel_course);
        }
    }

    /**
     * Touch handler for a scrolling description that shows a shadow view while the user drags and
     * hides it once the content is scrolled to its bottom.
     */
    private static class TouchListenerImpl implements View.OnTouchListener {

        private ScrollView sv_des;
        private View vShadow;

        public TouchListenerImpl(ScrollView sv_des, View vShadow) {
            this.sv_des = sv_des;
            this.vShadow = vShadow;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch(motionEvent.getAction()){
                case MotionEvent.ACTION_MOVE:
                    // Every move event first shows the shadow, so it comes back as soon as the
                    // user drags up from the bottom.
                    vShadow.setVisibility(View.VISIBLE);
                    // Here view is the ScrollView this listener is attached to, so scrollY is how
                    // far its content has been scrolled.
                    int scrollY = view.getScrollY();
                    int height = view.getHeight();
                    int scrollViewMeasuredHeight = sv_des.getChildAt(0).getMeasuredHeight();
                    // The bottom is reached when the scroll offset plus the visible height equals
                    // the content height. For example, 600 + 400 == 1000 hides the shadow, while
                    // 599 + 400 leaves it shown. Only exact equality counts.
                    if(scrollY + height == scrollViewMeasuredHeight){
                        vShadow.setVisibility(View.GONE);
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the ScrollView still scrolls
            // normally.
            return false;
        }

        /**
         * Reports whether the text is taller than the scroll view showing it. It is false when
         * either view is null, and false when the heights are equal. Heights of 300 for the scroll
         * view and 500 for the text give true.
         */
        public static boolean canScroll(ScrollView scrollView, TextView tv) {
            boolean result=false;
            if (scrollView!=null&&tv!=null){
                int childHeight=tv.getMeasuredHeight();
                int scrollHeight=scrollView.getHeight();
                if (scrollHeight<childHeight){
                    result=true;
                }
            }
            return result;
        }
    }

    /**
     * Shows a course session card with its picture, title, date, teacher and enrolment count. The
     * main button's label, colour, enabled state and callback depend on the session status. A
     * share icon reports the session id, and a close icon dismisses the dialog.
     */
    public static void showCloudClassSignUpDialog(final Activity context, CloudCourseListEntry.DataBean.SessionListBean dataBean, @Nullable String buttonMsg, OnClickSignUpDialogListener onClickSignUpDialogListener) {
        if (context != null) {
            if (TextUtils.isEmpty(buttonMsg)) {
                buttonMsg = context.getResources().getString(R.string.sign_up);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog dialog = builder.create();
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_cloud_class, null);
            SimpleDraweeView tv_cloud_signup_bg = layout.findViewById(R.id.tv_cloud_signup_bg);
            TextView tv_cloud_dialog_title = layout.findViewById(R.id.tv_cloud_dialog_title);
            TextView tv_time = layout.findViewById(R.id.tv_time);
            SimpleDraweeView sdv_head = layout.findViewById(R.id.sdv_head);
            TextView teacher_des = layout.findViewById(R.id.teacher_des);
            TextView teacher_name = layout.findViewById(R.id.teacher_name);
            LevelTextView teacherLevel = layout.findViewById(R.id.teacher_level);
            TextView class_des = layout.findViewById(R.id.class_des);
            ImageView close = layout.findViewById(R.id.close_dialog);
            TextView tv_remeber_count = layout.findViewById(R.id.tv_remeber_count);
            TextView tv_yes = layout.findViewById(R.id.tv_yes);
            ImageView iv_cloud_share = layout.findViewById(R.id.iv_cloud_share);
            View v_shadow = layout.findViewById(R.id.v_shadow);
            // ImageUtils loads the course picture only when its URL is non-empty.
            ImageUtils.loadImageView(tv_cloud_signup_bg, dataBean.getCoursePic());
            tv_cloud_dialog_title.setText(dataBean.getCourseTitle());
            tv_yes.setText(buttonMsg);
            BottomScrollView sv_des = layout.findViewById(R.id.sv_des);
            class_des.setText(dataBean.getCourseDescription());
            // Checked after layout so the measured heights are available
            sv_des.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isScroll = TouchListenerImpl.canScroll(sv_des, class_des);

                    // When the description fits without scrolling, no touch or bottom listener is
                    // attached, so the shadow is left as the layout sets it.
                    if (isScroll) {
                        sv_des.setOnTouchListener(new TouchListenerImpl(sv_des, v_shadow));
                        // Reaching the bottom by any scroll, including a fling after the finger
                        // lifts, also hides the shadow. The touch listener only covers move
                        // events.
                        sv_des.setScanScrollChangedListener(new BottomScrollView.ISmartScrollChangedListener() {
                            @Override
                            public void onScrolledToBottom() {
                                v_shadow.setVisibility(View.GONE);
                            }

                            @Override
                            public void onScrolledToTop() {

                            }
                        });
                    }
                }
            }, 200);

            teacher_name.setText(dataBean.getTeacherType());
            teacher_des.setText(dataBean.getConsultantName());
            // The teacher picture is set through Uri.parse directly, with no empty-URL check.
            sdv_head.setImageURI(Uri.parse(dataBean.getTeacherPic()));
            tv_time.setText(DateFormatUtils.datesFormater(dataBean.getCourseDate()));
            tv_remeber_count.setText(dataBean.getEnrollCount());
            dialog.setView(layout);
            // The back key cannot close the card; the close icon or the listener must dismiss it.
            dialog.setCancelable(false);

            String text;
            int drawableRes;
            int txtColor;
            // Each case sets the label, background and text colour that are applied after the
            // switch. Only the enabled cases attach a click listener.
            switch (dataBean.getSessionStatus()) {
                case 1:
                // Statuses 1 and 2 both show the cancel-lesson label and call onCancelClass.
                case 2:
                    text = context.getString(R.string.cancel_cloud_lesson);
                    drawableRes = R.drawable.shape_center_level;
                    txtColor = context.getResources().getColor(R.color.ralbevo_main_color);
                    tv_yes.setEnabled(true);
                    tv_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onClickSignUpDialogListener != null) {
                                onClickSignUpDialogListener.onCancelClass(dialog, OnClickSignUpDialogListener.OK, tv_yes);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                    break;
                // Statuses -1 and 4 show a full or sign-up-closed label on a disabled button with
                // no click listener.
                case -1:
                    text = context.getString(R.string.rember_full);
                    drawableRes = R.drawable.shape_cloud_course_will_start_class;
                    txtColor = context.getResources().getColor(R.color.white);
                    tv_yes.setEnabled(false);
                    break;
                case 4:
                    text = context.getString(R.string.signup_timeup_cloud_lesson);
                    drawableRes = R.drawable.shape_cloud_course_will_start_class;
                    txtColor = context.getResources().getColor(R.color.white);
                    tv_yes.setEnabled(false);
                    break;
                // Status 3 shows the enter-class label and calls onEnterInClass.
                case 3:
                    text = context.getString(R.string.enter_in_class);
                    drawableRes = R.drawable.shape_cloud_course_entet_in_class;
                    txtColor = context.getResources().getColor(R.color.white);
                    tv_yes.setEnabled(true);
                    tv_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onClickSignUpDialogListener != null) {
                                onClickSignUpDialogListener.onEnterInClass(dialog, OnClickSignUpDialogListener.OK, tv_yes);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                    break;
                // Any other status, such as 0 or 5, shows the sign-up label and calls onClick.
                default:
                    text = context.getString(R.string.sign_up);
                    drawableRes = R.drawable.shape_cloud_course_entet_in_class;
                    txtColor = context.getResources().getColor(R.color.white);
                    tv_yes.setEnabled(true);
                    tv_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onClickSignUpDialogListener != null) {
                                onClickSignUpDialogListener.onClick(dialog, OnClickSignUpDialogListener.OK, tv_yes);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                    break;
            }
            // These three calls apply the values picked by the switch, replacing the label set
            // from buttonMsg earlier.
            tv_yes.setText(text);
            tv_yes.setBackgroundResource(drawableRes);
            tv_yes.setTextColor(txtColor);
            iv_cloud_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickSignUpDialogListener != null)
                        onClickSignUpDialogListener.onShare(dialog, dataBean.getSessionId());
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon always dismisses the card directly, without telling the
                    // listener.
                    dialog.dismiss();
                }
            });
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Half the width and 80% of the height: on a 1920 x 1080 display that is 960 x 864
            // pixels.
            params.width = (int) (dm.widthPixels * 0.5F);
            params.height = (int) (dm.heightPixels * 0.8F);
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setBackgroundDrawableResource(
                    R.drawable.bg_shape_dialog);
        }
    }

    /**
     * Shows a looked-up word with its two pronunciations and a list of meanings and example
     * sentences. If the lookup carried no data, the word, pronunciations and list are left as the
     * layout has them.
     */
    public static void showDictResultDialog(Activity context, DictWordData dictWordData) {
        if (context != null) {
            // This builder uses a dialog theme, and the method sets no window background drawable
            // afterwards.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ProgressDialogTheme);
            final AlertDialog dialog = builder.create();
            View layout = LayoutInflater.from(context).inflate(R.layout.dictionary_result, null);
            TextView tv_word = layout.findViewById(R.id.tv_word);
            if (dictWordData.getData() != null) {
                tv_word.setText(dictWordData.getData().getWord());
                // Both pronunciation lines are filled only when the list has at least two entries:
                // entry 0 goes to the en line and entry 1 to the am line. A single entry leaves
                // both unset.
                if (dictWordData.getData().getPronList() != null && dictWordData.getData().getPronList().size() > 1) {
                    TextView tv_pron_en = layout.findViewById(R.id.tv_pron_en);
                    TextView tv_pron_am = layout.findViewById(R.id.tv_pron_am);
                    tv_pron_en.setText(String.format(context.getString(R.string.cap_dictionary_pron_en), dictWordData.getData().getPronList().get(0).getPs()));
                    tv_pron_am.setText(String.format(context.getString(R.string.cap_dictionary_pron_am), dictWordData.getData().getPronList().get(1).getPs()));
                }
            }
            ImageView iv_close = layout.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            RecyclerView rv_acceptation = layout.findViewById(R.id.rv_acceptation);
            rv_acceptation.setLayoutManager(new LinearLayoutManager(context));
            if (dictWordData.getData() != null) {
                // The adapter receives the description and sentence lists from the data. With null
                // data no adapter is set, and the list stays empty.
                DictionaryAcceptationAdapter adapter = new DictionaryAcceptationAdapter(dictWordData.getData().getDescList(), dictWordData.getData().getSentList());
                rv_acceptation.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            dialog.setView(layout);
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 70% of the width and 80% of the height: on a 1920 x 1080 display that is 1344 x 864
            // pixels.
            params.width = (int) (dm.widthPixels * 0.7F);
            params.height = (int) (dm.heightPixels * 0.8F);
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Same two-button icon dialog as showConfirmDialogWithIconDownload, but the icon comes from a
     * drawable resource. It is also not cancelable.
     */
    public static void showConfirmDialogWithIconResDownload(final Activity context, int drawableId, String msg, @Nullable String buttonMsg, OnClickDialogListener onClickDialogListener, @Nullable String downloadMsg, OnClickDialogListener onClickDialogDownloadListener) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog dialog = builder.create();
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_login_error_tip, null);
            TextView tv_single_dialog_title = layout.findViewById(R.id.tv_single_dialog_title);
            TextView tvSingleMessage = layout.findViewById(R.id.tv_single_message);
            TextView tvNo = layout.findViewById(R.id.tv_no);
            TextView tvYes = layout.findViewById(R.id.tv_yes);
            ImageView ivIcon = layout.findViewById(R.id.iv_single_dialog_icon);
            View view = layout.findViewById(R.id.vm_spilt);
            ivIcon.setVisibility(View.VISIBLE);
            tv_single_dialog_title.setVisibility(View.GONE);
            tvSingleMessage.setText(msg);
            // The drawable id is applied without a zero check, unlike showConfirmDialogIcon.
            ivIcon.setImageResource(drawableId);
            tvYes.setText(buttonMsg);
            // As in the URL variant, an empty downloadMsg hides the second button.
            if (TextUtils.isEmpty(downloadMsg)) {
                tvNo.setVisibility(View.GONE);
            }
            dialog.setView(layout);
            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickDialogListener != null)
                        onClickDialogListener.onClick(dialog, OnClickDialogListener.OK);
                    else
                        dialog.dismiss();
                }
            });
            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickDialogDownloadListener != null)
                        onClickDialogDownloadListener.onClick(dialog, OnClickDialogListener.CANCEL);
                    else
                        dialog.dismiss();
                }
            });
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            params.width = (int) (dm.widthPixels * DIALOG_PRENT);
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setBackgroundDrawableResource(
                    R.drawable.shape_dialog_cancel_course);
        }
    }


    /**
     * Dismisses the dialog held in the static field, but only when one is set and currently
     * showing; otherwise it does nothing.
     */
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Callback for the confirmation dialogs. The which argument is OK for the main button and
     * CANCEL for the second one.
     */
    public interface OnClickDialogListener {
        int OK = 0;
        int CANCEL = 1;

        void onClick(@NonNull DialogInterface dialog, int which);
    }

    /**
     * Callback with three choice codes, 0, 1 and 2, delivered in which.
     */
    public interface OnHotLineClickDialogListener {
        int LOCAL = 0;
        int OVERSEAS = 1;
        int CANCEL = 2;
        void onClick(@NonNull DialogInterface dialog, int which);
    }

    /**
     * Callback for the sign-up card. Its button methods receive OK and the button view, so the
     * caller can update that button.
     */
    public interface OnClickSignUpDialogListener {
        int OK = 0;
        int CANCEL = 1;

        /**
         * The card passes the session id here as which.
         */
        void onShare(@NonNull DialogInterface dialog, int which);

        void onCancelClass(@NonNull DialogInterface dialog, int which, TextView textView);

        void onEnterInClass(@NonNull DialogInterface dialog, int ok, TextView textView);

        void onClick(@NonNull DialogInterface dialog, int ok, TextView textView);
    }

}
