/*
 * Static helpers for an Android app, with no state of their own. They cover device size checks,
 * network and version lookups, dp/px and number formatting, confirm dialogs, session-type lists
 * read from TutorSetting, language switching, restarts, browser and share intents, Japanese-mode
 * text sizes and a GMT offset string. The language methods keep the chosen country code in
 * SettingUtils under "SETTING_LANGUAGE". The two-argument updateLanguage writes that key and the
 * one-argument form reads it back on later calls. Each dialog factory only builds its dialog; the
 * caller still has to call show().
 */
package com.selmelia.renronex_android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.register.RegisterPhoneFragment;
import com.selmelia.renronex_android.reservation.ContractInfoSingleton;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassSessionTypeViewData;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.SessionInfoData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every member is static, so the class is used without an instance and keeps no per-caller data.
 */
public class RenroNexUtils {
	final static String TAG = "RenroNexUtils";

	private static final String MARKET_GOOGLE = "google";
	private static final String MARKET_DEFAULT = "default";
	
	public static final int CLIENT_STATUS_NORMAL_USER = 1;
	public static final int CLIENT_STATUS_OUT_OF_DUE = 2;
	public static final int CLIENT_STATUS_REGISTER = 3;
	public static final int CLIENT_STATUS_NO_REGISTER = 4;
	public static final int CLIENT_STATUS_NOT_START = 5;

    /**
     * True only for large or xlarge screen layouts whose density is exactly one of four buckets:
     * default (160), tv (213), high (240) or xhigh (320). A large screen at any other density,
     * such as xxhigh, gives false, as does every normal or small layout.
     */
    public static boolean isTabletDevice(Activity activity) {

        // The literal 4 is the platform value for the xlarge size class; masking screenLayout
        // isolates the size bits from the other layout flags.
        boolean xlarge = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

	    if (xlarge || large){
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Log.d(TAG, "densityDpi=" + metrics.densityDpi);

			// Densities not listed fall out of the switch to the final return false.
			switch(metrics.densityDpi){
			case DisplayMetrics.DENSITY_DEFAULT:
			case DisplayMetrics.DENSITY_HIGH:
			case DisplayMetrics.DENSITY_TV:
			case DisplayMetrics.DENSITY_XHIGH:
				return true;
			}
		}
		return false;
	}

	/**
	 * Same density test as isTabletDevice, but only the xlarge size class qualifies; a large
	 * screen always gives false here.
	 */
	public static boolean isXlargeTabletDevice(Activity activity) {

		boolean xlarge = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

        if (xlarge ){
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Log.d(TAG, "densityDpi=" + metrics.densityDpi);

			switch(metrics.densityDpi){
			case DisplayMetrics.DENSITY_DEFAULT:
			case DisplayMetrics.DENSITY_HIGH:
			case DisplayMetrics.DENSITY_TV:
			case DisplayMetrics.DENSITY_XHIGH:
				return true;
			}
		}
		return false;
	}
	/**
	 * False when there is no active network at all (getActiveNetworkInfo returns null) or when the
	 * active one is neither connected nor connecting.
	 */
	public static boolean isInternetConect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Falls back to "0" when the package lookup throws; the stack trace is printed and no
	 * exception reaches the caller.
	 */
	public static String getAppVersion(Context context) {

		// Get Version name of APK
		String versionName = "0";
		try {
			String packageName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionName;
	}

	/**
	 * Falls back to 1 when the package lookup throws, so callers always get a number.
	 */
	public static int getAppVersionCode(Context context) {

		// Get Version code of APK
		int versionCode = 1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}
	
	/**
	 * Builds a title-less dialog whose window fills the screen over a translucent background; it
	 * is returned unshown.
	 */
	public static Dialog getFullScreenDialog(Context context, int resourceId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Dialog dialog = new Dialog(context);
		// The no-title feature has to be requested before setContentView, since the platform
		// rejects feature requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(resourceId);

		dialog.getWindow().setBackgroundDrawableResource(R.color.background_translucent);
		// Setting the layout after the content makes the window span the whole screen instead of
		// wrapping the inflated view.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		return dialog;

	}
	
	/**
	 * Multiplies by the display density factor, for example 16 dp at density 2.0 gives 32.0 px;
	 * convertPixelToDp divides by the same factor, so the two reverse each other.
	 */
	public static float convertDpToPixel(float dp, Context context){
	    float px = dp * getDensity(context);
	    return px;
	}
	public static float convertPixelToDp(float px, Context context){
	    float dp = px / getDensity(context);
	    return dp;
	}
	
	public static float getDensity(Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return metrics.density;
	}
	
    /**
     * String.format uses the default locale, so 3.456 becomes "3.46", or "3,46" in locales with a
     * decimal comma; the one-decimal variant gives "3.5" for the same input.
     */
    public static String convertPointsToString(double points) {
    	return String.format("%.2f", points);
    }
    public static String convertPointsToOneDecimalString(double points) {
    	return String.format("%.1f", points);
    }

    /**
     * Applies the ripple library to the view with the ripple drawn over the content at 0.2 alpha
     * in the given ARGB colour, with a hover effect; the dialog factories call this on their
     * buttons.
     */
    public static void setMaterialRippleLayout(View view) {
    	MaterialRippleLayout.on(view)
		.rippleOverlay(true)
		 .rippleAlpha(0.2f)
		.rippleColor(0xFF585858)
		.rippleHover(true)
	    .create();
    }
    
	/**
	 * Scales uniformly by the axis that differs most from the target, so the other axis may end up
	 * over or under its target size. Example: intrinsic 100x50 with target 40x40 gives wDiff 60
	 * and hDiff 10, so scale = 40/100 = 0.4 and the bounds are 40x20.
	 */
	public static Drawable scaleDrawable(Drawable drawable, int width, int height) {
		final int drawableWidth = drawable.getIntrinsicWidth();
		final int drawableHeight = drawable.getIntrinsicHeight();

		final int wDiff = Math.abs(drawableWidth - width);
		final int hDiff = Math.abs(drawableHeight - height);

		final float scale;
		if (wDiff > hDiff) {
			scale = (float) width / drawableWidth;
		} else {
			scale = (float) height / drawableHeight;
		}
		// Results are truncated to ints; a drawable with no intrinsic size (-1) gives a negative
		// scale and bounds.
		final Rect bounds = new Rect(0, 0, (int) (drawableWidth * scale), (int) (drawableHeight * scale));
		
		// Only the bounds change, on the same drawable object that was passed in and returned.
		drawable.setBounds(bounds);
		return drawable;
	}
	
    /**
     * Looks the display name for the session type up in the AppSetting singleton for this context.
     */
    public static String getSessionTypeName(Context context, int type) {
    	return AppSetting.getInstance(context).getClassTypeName(type);
    }

    public static String getSessionTypeNameEN(Context context, int type) {
    	return AppSetting.getInstance(context).getClassTypeName(type);
    }
    
    /**
     * True only for session types 10, 20, 35, 78, 93 and 99; any other value stays false.
     */
    public static boolean isLobbyClassSessionType(int sessionType) {
    	boolean result = false;
    	switch (sessionType) {
		case 10:
		case 20:
		case 35:
		case 78:
		case 93:
		case 99:
			result = true;
			break;
		}
    	return result;
    }

	/**
	 * Wraps the single entry in a list so both overloads share one formatting path.
	 */
	public static String getCancelClassBeforeText(Context context, SessionInfoData data) {
		List<SessionInfoData> dataList = new ArrayList<>();
		dataList.add(data);
		return getCancelClassBeforeText(context, dataList);
	}
	
	/**
	 * Builds the first wording resource, a newline, then one line per non-null entry: start time
	 * as MMddHHmm text, a space, the type name and the third wording. Null entries are skipped,
	 * and a null list leaves only the header and newline.
	 */
	public static String getCancelClassBeforeText(Context context, List<SessionInfoData> dataList) {
		
		String content = "";
		String result = context.getString(R.string.subscribe_class_before_cancel_wording_1);
		
		StringBuilder sb = new StringBuilder();
		if (dataList != null) {
			for (SessionInfoData data : dataList) {
				if (data != null) {
					if (sb.length() > 0) {
						sb.append("\n");
					}
					sb.append(CalendarUtils.getMMddHHmmstr(data.getStartTime()));
					sb.append(" ");
					sb.append(getSessionTypeName(context, data.getSessionType()));
					
					// content is reassigned on every pass, so the points sentence appended after
					// the loop reflects the last non-null entry only; it is empty when that
					// entry's type is not charged by points.
					if (ContractInfoSingleton.getSingleton().isCalculatePointsBySessionType(data.getSessionType())) {
						// getUsePoints is boxed and unboxed before being formatted to two
						// decimals, e.g. 2.5 points become "2.50" inside the second wording.
						content = context.getString(R.string.subscribe_class_before_cancel_wording_2, RenroNexUtils.convertPointsToString(Double.valueOf(data.getUsePoints()).doubleValue()));
					}else {
						content = "";
					}
					sb.append(context.getString(R.string.subscribe_class_before_cancel_wording_3));
				}
			}
		}
		sb.append(content);

		return result+"\n"+sb.toString(); 
	}

    /**
     * Shortcut with no cancel listener; a tap on the cancel button then simply dismisses the
     * dialog.
     */
    public static android.support.v7.app.AlertDialog getConfirmDialog(Activity activity, int iconResourceId, String title, String message, String buttonText, View.OnClickListener onDialogClicked, String cancelText) {
    	return getConfirmDialog(activity, iconResourceId, title, message, buttonText, onDialogClicked, cancelText, null);
    }

	public static android.support.v7.app.AlertDialog getConfirmDialogWithCountdown(Activity activity, int iconResourceId, String title, String message, String secondMessage, long countDownMillis, String buttonText, View.OnClickListener onDialogClicked, String cancelText) {
		return getConfirmDialogWithCountdown(activity, iconResourceId, title, message, secondMessage, countDownMillis, buttonText, onDialogClicked, cancelText, null);
	}
    /**
     * Inflates dialog_confirm into a support AlertDialog that is returned unshown. A null text
     * leaves that view as the layout defines it, and a null click listener makes its button just
     * dismiss the dialog.
     */
    public static android.support.v7.app.AlertDialog getConfirmDialog(Activity activity, int iconResourceId, String title, String message, String buttonText, View.OnClickListener onDialogClicked, String cancelText, View.OnClickListener onDialogCancelClicked) {

		LayoutInflater factory = LayoutInflater.from(activity);
		View layoutView = factory.inflate(R.layout.dialog_confirm, null);
		// The dialog is final so that the fallback click listeners below can capture it and
		// dismiss it.
		final android.support.v7.app.AlertDialog confirmDialog = new android.support.v7.app.AlertDialog.Builder(activity).create();

		// Transparent, centered, full-width dialog window
		confirmDialog.setView(layoutView);
		Window window = confirmDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The transparent window background lets the inflated layout supply the visible frame.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT) );
		window.setGravity(Gravity.CENTER);
		params.width = WindowManager.LayoutParams.MATCH_PARENT;

		// An icon id of 0 keeps whatever image the layout defines.
		if (iconResourceId != 0) {
			ImageView dialog_icon = (ImageView) layoutView.findViewById(R.id.dialog_icon);
			dialog_icon.setImageResource(iconResourceId);
		}


		TextView titleTextView = (TextView) layoutView.findViewById(R.id.titleTextView);
		if (title != null) {
			titleTextView.setText(title);
			// An empty title hides the title view, exactly as a null title does in the else
			// branch.
			if (title.length() == 0) {
				titleTextView.setVisibility(View.GONE);
			}else if (message != null && message.length() == 0) {
				titleTextView.setPadding(0, (int) convertDpToPixel(42f, activity), 0, 0);
			}
		}else {
			titleTextView.setVisibility(View.GONE);
		}

    	if (message != null) {
            TextView msgTextView = (TextView) layoutView.findViewById(R.id.msgTextView);
            msgTextView.setText(message);
    	}

    	// When buttonText is null the positive button is neither given a ripple nor a listener nor
    	// text.
    	if (buttonText != null) {
    		Button positiveButton = (Button) layoutView.findViewById(R.id.positiveButton);

    		RenroNexUtils.setMaterialRippleLayout(positiveButton);
    		// A caller-supplied listener replaces dismissal entirely, so it must dismiss the
    		// dialog itself if it should close.
    		if (onDialogClicked != null) {
    			positiveButton.setOnClickListener(onDialogClicked);

			}else {
				positiveButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						confirmDialog.dismiss();

					}
				});
			}
    		positiveButton.setText(buttonText);
    	}

    	// Same rules as the positive button: a null cancelText leaves the negative button
    	// untouched.
    	if (cancelText != null) {
    		Button negativeButton = (Button) layoutView.findViewById(R.id.negativeButton);
    		RenroNexUtils.setMaterialRippleLayout(negativeButton);

    		if (onDialogCancelClicked != null) {
    			negativeButton.setOnClickListener(onDialogCancelClicked);

    		}else {
    			negativeButton.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View view) {
    					confirmDialog.dismiss();

    				}
    			});
    		}

    		negativeButton.setText(cancelText);
    	}

		return confirmDialog;
    }

    /**
     * Same construction as getConfirmDialog but with dialog_confirm_count_down, an optional second
     * message and a countdown label. An empty title here is only hidden and never gets the extra
     * padding.
     */
    public static android.support.v7.app.AlertDialog getConfirmDialogWithCountdown(Activity activity, int iconResourceId, String title, String message, String secondMessage, long countDownMillis, String buttonText, View.OnClickListener onDialogClicked, String cancelText, View.OnClickListener onDialogCancelClicked) {

		LayoutInflater factory = LayoutInflater.from(activity);
		View layoutView = factory.inflate(R.layout.dialog_confirm_count_down, null);
		final android.support.v7.app.AlertDialog confirmDialog = new android.support.v7.app.AlertDialog.Builder(activity).create();
		
		// Transparent, centered, full-width dialog window
		confirmDialog.setView(layoutView);
		Window window = confirmDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.CENTER);
		params.width = WindowManager.LayoutParams.MATCH_PARENT;

		if (iconResourceId != 0) {
			ImageView dialog_icon = (ImageView) layoutView.findViewById(R.id.dialog_icon);
			dialog_icon.setImageResource(iconResourceId);
		}
		
		
		TextView titleTextView = (TextView) layoutView.findViewById(R.id.titleTextView);
		if (title != null) {
	    	titleTextView.setText(title);
	    	if (title.length() == 0) {
	    		titleTextView.setVisibility(View.GONE);
	    	}
		}else {
    		titleTextView.setVisibility(View.GONE);
		}
    	
    	if (message != null) {
    		TextView msgTextView = (TextView) layoutView.findViewById(R.id.msgTextView);
    		msgTextView.setText(message);
    	}

    	if (secondMessage != null) {
    		TextView secondMsgTextView = (TextView) layoutView.findViewById(R.id.secondMsgTextView);
    		secondMsgTextView.setText(secondMessage);
    	}

    	TextView countDownText = (TextView) layoutView.findViewById(R.id.countDownText);
    	// Splits the millis into whole minutes and remaining whole seconds. Example: 125000 ms
    	// gives minute 2 and second 5, shown as "(02:05" followed by the timeAfterStartSession
    	// string.
    	int minute = (int) (countDownMillis/(60*1000));
    	int second = (int) ((countDownMillis - (minute*60L*1000))/1000);
    	// The string resource is concatenated into the format pattern, so any '%' in that text
    	// would be read as a format specifier.
    	countDownText.setText(String.format("(%02d:%02d" + activity.getString(R.string.timeAfterStartSession), minute, second));
    	// The raw millis are kept as the view's tag, so code that holds this view can read the
    	// remaining time back from it.
    	countDownText.setTag(countDownMillis);
    	
    	if (buttonText != null) {
    		Button positiveButton = (Button) layoutView.findViewById(R.id.positiveButton);

    		RenroNexUtils.setMaterialRippleLayout(positiveButton);
    		if (onDialogClicked != null) {
    			positiveButton.setOnClickListener(onDialogClicked);

			}else {
				positiveButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						confirmDialog.dismiss();

					}
				});
			}
    		positiveButton.setText(buttonText);
    	}

    	if (cancelText != null) {
    		Button negativeButton = (Button) layoutView.findViewById(R.id.negativeButton);
    		RenroNexUtils.setMaterialRippleLayout(negativeButton);

    		if (onDialogCancelClicked != null) {
    			negativeButton.setOnClickListener(onDialogCancelClicked);

    		}else {
    			negativeButton.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View view) {
    					confirmDialog.dismiss();

    				}
    			});
    		}
    		
    		negativeButton.setText(cancelText);
    	}

		return confirmDialog;
    }

	/**
	 * Same as the eight-argument getConfirmDialog plus a tappable checkbox message, using
	 * dialog_confirm_with_checkbox.
	 */
	public static android.support.v7.app.AlertDialog getConfirmDialog(Activity activity, int iconResourceId, String title, String message, String checkboxMessage, View.OnClickListener onCheckboxClicked, String buttonText, View.OnClickListener onDialogClicked, String cancelText, View.OnClickListener onDialogCancelClicked) {

		LayoutInflater factory = LayoutInflater.from(activity);
		View layoutView = factory.inflate(R.layout.dialog_confirm_with_checkbox, null);
		final android.support.v7.app.AlertDialog confirmDialog = new android.support.v7.app.AlertDialog.Builder(activity).create();

		// Transparent, centered, full-width dialog window
		confirmDialog.setView(layoutView);
		Window window = confirmDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT) );
		window.setGravity(Gravity.CENTER);
		params.width = WindowManager.LayoutParams.MATCH_PARENT;

		if (iconResourceId != 0) {
			ImageView dialog_icon = (ImageView) layoutView.findViewById(R.id.dialog_icon);
			dialog_icon.setImageResource(iconResourceId);
		}


		TextView titleTextView = (TextView) layoutView.findViewById(R.id.titleTextView);
		if (title != null) {
			titleTextView.setText(title);
			if (title.length() == 0) {
				titleTextView.setVisibility(View.GONE);
			}else if (message != null && message.length() == 0) {
				titleTextView.setPadding(0, (int) convertDpToPixel(42f, activity), 0, 0);
			}
		}else {
			titleTextView.setVisibility(View.GONE);
		}

    	if (message != null) {
            TextView msgTextView = (TextView) layoutView.findViewById(R.id.msgTextView);
            msgTextView.setText(message);
    	}

		// The checkbox text and its listener are set only when checkboxMessage is non-null;
		// otherwise onCheckboxClicked is ignored.
		if (checkboxMessage != null) {
			TextView checkBoxMsgTextView = (TextView) layoutView.findViewById(R.id.checkBoxMsgTextView);
			checkBoxMsgTextView.setText(checkboxMessage);
			checkBoxMsgTextView.setOnClickListener(onCheckboxClicked);
		}


    	if (buttonText != null) {
    		Button positiveButton = (Button) layoutView.findViewById(R.id.positiveButton);

    		RenroNexUtils.setMaterialRippleLayout(positiveButton);
    		if (onDialogClicked != null) {
    			positiveButton.setOnClickListener(onDialogClicked);

			}else {
				positiveButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						confirmDialog.dismiss();

					}
				});
			}
    		positiveButton.setText(buttonText);
    	}

    	if (cancelText != null) {
    		Button negativeButton = (Button) layoutView.findViewById(R.id.negativeButton);
    		RenroNexUtils.setMaterialRippleLayout(negativeButton);

    		if (onDialogCancelClicked != null) {
    			negativeButton.setOnClickListener(onDialogCancelClicked);

    		}else {
    			negativeButton.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View view) {
    					confirmDialog.dismiss();

    				}
    			});
    		}

    		negativeButton.setText(cancelText);
    	}

		return confirmDialog;
    }
    
    
    
    /**
     * Lists the configured available types, or the effective types when the available array is
     * empty but not null. Types 91 and 96 are dropped either way, and a null available array gives
     * an empty list. Example: available [] and effective [10, 91, 99] give entries for 10 and 99.
     */
    public static List<SubscribeClassSessionTypeViewData> getAvailableSessionTypeViewDataList(Context context) {

    	int[] availableSessionType = TutorSetting.getInstance(context).getAvailableSessionType();
    	List<SubscribeClassSessionTypeViewData> tmpList = new ArrayList<SubscribeClassSessionTypeViewData>();
		if (availableSessionType != null) {
			if (availableSessionType.length == 0) {
				int[] effectiveSessionType = TutorSetting.getInstance(context).getEffectiveSessionType();
				if (effectiveSessionType != null) {
					for (int i = 0; i < effectiveSessionType.length; i++) {
						if (91 != effectiveSessionType[i] &&
								96 != effectiveSessionType[i]) {
							tmpList.add(new SubscribeClassSessionTypeViewData(effectiveSessionType[i], getSessionTypeName(context,
									effectiveSessionType[i])));
						}
					}
				}
			}else {
				for (int i = 0; i < availableSessionType.length; i++) {
					if (91 != availableSessionType[i] &&
							96 != availableSessionType[i]) {
						tmpList.add(new SubscribeClassSessionTypeViewData(availableSessionType[i], getSessionTypeName(context,
								availableSessionType[i])));
					}
				}
			}
		}
		return tmpList;
    }

    public static boolean canSubscribeRightNow(Context context) {

    	// True only when session type 91 is among the available types.
    	int[] availableSessionType = TutorSetting.getInstance(context).getAvailableSessionType();
    	boolean result = false;
		// As in the neighbouring helpers, a null available array gives false.
		for (int i = 0; availableSessionType != null && i < availableSessionType.length; i++) {
			if (91 == availableSessionType[i]) {
				result = true;
				break;
			}
		}

    	return result;
    }

    public static boolean isToeicType(Context context) {

    	// True when any of session types 33, 34 or 35 is available; the loop stops at the first
    	// match.
    	int[] availableSessionType = TutorSetting.getInstance(context).getAvailableSessionType();
    	boolean result = false;
		if (availableSessionType != null) {
			for (int i = 0; i < availableSessionType.length; i++) {
				if (33 == availableSessionType[i] ||
						34 == availableSessionType[i] ||
						35 == availableSessionType[i]) {
					result = true;
					break;
				}
			}
		}else {
			return false;
		}

			return result;
    }
    /**
	 * 获取系统的语言环境
	 */
	public static String getSystemLanguage(Context context) {
		// Returns the country part of the current configuration locale, e.g. "TW" for zh_TW, or an
		// empty string when the locale has no country.
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		String language = config.locale.getCountry();

		return language;
	}

	/**
	 * 切换语言
	 */
	public static void updateLanguage(Context context, String language) {
		// The argument is matched against country codes, not language codes: "CN", "TW", "US",
		// "JP" and "KR" are recognised, and anything else falls back to the default locale.
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();
		// Empty or null means following the system locale.
		if (TextUtils.isEmpty(language)) { // 跟随系统
			config.locale = Locale.getDefault();
		} else if (language.equals(Locale.CHINA.getCountry())) { // 中文
			config.locale = Locale.CHINA;
		} else if (language.equals(Locale.TAIWAN.getCountry())) { // 中文
			config.locale = Locale.TAIWAN;
		} else if (language.equals(Locale.US.getCountry())) { // 英语
			// "US" maps to the language-only English locale, so no country is set.
			config.locale = Locale.ENGLISH;
		} else if (language.equals(Locale.JAPAN.getCountry())) { // 日语
			config.locale = Locale.JAPAN;
		} else if (language.equals(Locale.KOREA.getCountry())) { // 韩语
			config.locale = Locale.KOREA;
		} else {
			config.locale = Locale.getDefault();
		}
		// Pushes the changed locale into these Resources so that strings loaded afterwards use it.
		res.updateConfiguration(config, dm);
		
		// The raw argument is stored, even an empty or unrecognised one, and the no-argument
		// updateLanguage reads it back on later calls.
		SettingUtils.setData(context, "SETTING_LANGUAGE", language);

	}

	/**
	 * 根据Locale自动切换语言
	 */
	public static void updateLanguage(Context context) {
		// Reads the country of the JVM default locale, not the one stored in settings.
		String localLanguage = Locale.getDefault().getCountry();
		// When nothing is stored yet, a device country of CN, JP or TW is applied as is and any
		// other country becomes CN. Example: a device set to en_US stores "CN", so later calls
		// take the else branch with "CN".
		if (TextUtils.isEmpty(SettingUtils.getData(context, "SETTING_LANGUAGE", ""))) { //第一頁尚未選擇
			if ("CN".equals(localLanguage)|| "JP".equals(localLanguage)|| "TW".equals(localLanguage)) {
				updateLanguage(context, localLanguage);
			} else {
				updateLanguage(context, Locale.CHINA.getCountry());
			}
		} else {
			updateLanguage(context, SettingUtils.getData(context, "SETTING_LANGUAGE", ""));
		}
	}
	
	/**
	 * Starts the launcher activity of this package in a cleared new task through the Application
	 * context, then kills the current process.
	 */
	public static void restartApplication(Activity context) {
        //调用重启应用的代码
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName() );
        // NEW_TASK is needed when starting from a non-activity context, and CLEAR_TASK drops the
        // existing activities so the app comes up fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.getApplication().startActivity(intent);
        exit();
    }
	
	public static void restartApplication(Context context) {
        //调用重启应用的代码
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName() );
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // exit() must come after startActivity, since nothing runs in this process once it has
        // been killed.
        exit();
    }
	
	/**
	 * Kills this process by its own pid; System.exit(0) runs only if the process is still alive
	 * after killProcess returns.
	 */
	public static void exit() {
		int pid = android.os.Process.myPid() ; 
		android.os.Process.killProcess(pid) ; 
		System.exit(0);
	}

	/**
	 * Opens the about page in a browser. Logged-in users get the site chosen by the TutorSetting
	 * flag, and logged-out users get the one chosen by the CN setting.
	 */
	public static void websiteIntent(Context con) {
		try {
			Uri uri = null;
			if (UserDataUtils.Companion.isLogin()) {
				if (TutorSetting.getInstance(con).isRALBEVO()) {
					uri = Uri.parse("http://www.site-cn.example/aspx/Mvc/Home/YaoHtml/About.html");
				}else {
					uri = Uri.parse("http://www.site-jp.example/about/About");
				}
			}else {
				if (SettingUtils.isCN(con)) {
					uri = Uri.parse("http://www.site-cn.example/aspx/Mvc/Home/YaoHtml/About.html");
				}else {
					uri = Uri.parse("http://www.site-jp.example/about/About");
				}
			}
			Intent intent  = new Intent("android.intent.action.VIEW", uri);
			con.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, " No Activity found to handle Intent");
			e.printStackTrace();
		}
	}


	/**
	 * In Japanese mode, by either the app setting or the system language, this opens the
	 * registration page in a browser; otherwise it shows RegisterPhoneFragment through the given
	 * fragment's manager.
	 */
	public static void registerIntent(Context con, Fragment fragment) {
		try {
			if (LangUtils.isJapan(con) || LangUtils.isSystemJapan()){
				Uri uri = Uri.parse("http://www.site-jp.example/home/passport");
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				con.startActivity(intent);
			}else {
				//拉起RegisterPhoneFragment
				RegisterPhoneFragment registerMailFragment = new RegisterPhoneFragment();
				registerMailFragment.show(fragment.getFragmentManager(), "RegisterPhoneFragment");
			}
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, " No Activity found to handle Intent");
			e.printStackTrace();
		}
	}
	/**
	 * Picks the registration URL by the CN setting alone and opens it with a VIEW intent.
	 */
	public static void registerIntent(Context con) {
		try {
			Uri uri = null;
			if (SettingUtils.isCN(con)) {
				uri = Uri.parse("http://www.site-cn.example/aspx/Mvc/User/Register");
			}else {
				uri = Uri.parse("http://www.site-jp.example/?utm_campaign=padregister&utm_medium=pad&utm_source=pad");
			}
			
			 Intent intent = new Intent("android.intent.action.VIEW", uri);
			 con.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, " No Activity found to handle Intent");
			e.printStackTrace();
		}
	}

	public static String getMarketName(Context context) {
		return ChannelUtil.getChannel(context);
	}

	/**
	 * Changes the size only when the CN setting is off; TextView.setTextSize with a plain number
	 * uses scaled-pixel units.
	 */
	public static void setJPTextSize(Context con, TextView textView, int sizeDp) {
		if (!SettingUtils.isCN(con)) {
			textView.setTextSize(sizeDp);
		}
	}
	/**
	 * With isTabletMore true the sizeDp argument is ignored: phones get 9 and tablets 11. Because
	 * of the cast, con must be an Activity whenever isTabletMore is true and the CN setting is
	 * off.
	 */
	public static void setJPTextSize(Context con, int sizeDp,  boolean isTabletMore,  TextView... tvList) {
		if (!SettingUtils.isCN(con)) {
			for (TextView textView : tvList) {
				if (isTabletMore) {
					if (!RenroNexUtils.isTabletDevice((Activity) con)) {
						RenroNexUtils.setJPTextSize(con, textView, 9);
					}else {
						RenroNexUtils.setJPTextSize(con, textView, 11);
					}
				}else {
					RenroNexUtils.setJPTextSize(con, textView, sizeDp);
				}

			}
		}
	}

	/**
	 * isBigger true gives 9 on phones and 11 on tablets, while false gives 11 everywhere; con must
	 * be an Activity when isBigger is true.
	 */
	public static void setJPTextSize(Context con, boolean isBigger,  TextView... tvList) {
		if (!SettingUtils.isCN(con)) {
			for (TextView textView : tvList) {
				if (isBigger) {
					if (!RenroNexUtils.isTabletDevice((Activity) con)) {
						RenroNexUtils.setJPTextSize(con, textView, 9);
					}else {
						RenroNexUtils.setJPTextSize(con, textView, 11);
					}
				}else {
					RenroNexUtils.setJPTextSize(con, textView, 11);
				}
			}
		}
	}

	/**
	 * Main-text sizing in Japanese mode: 12 on phones and 14 on tablets, so con must be an
	 * Activity whenever the CN setting is off.
	 */
	public static void setJPTextSizeWithMain(Context con, TextView... tvList) {
		if (!SettingUtils.isCN(con)) {
			for (TextView textView : tvList) {
				if (!RenroNexUtils.isTabletDevice((Activity) con)) {
					RenroNexUtils.setJPTextSize(con, textView, 12);
				}else {
					RenroNexUtils.setJPTextSize(con, textView, 14);
				}
			}
		}
	}

	// Prefers session type 99, otherwise the last available one; 99 when none are available
	public static int getDefaultSelectSessionType(Context context) {
		// Example: available [10, 99, 20] stops at 99, while [10, 20] runs to the end and returns
		// 20.
		int defaultSessionType = 0;
    	int[] availableSessionType = TutorSetting.getInstance(context).getAvailableSessionType();
			if (availableSessionType != null && availableSessionType.length > 0) {
					for (int i = 0; i < availableSessionType.length; i++) {
						defaultSessionType = availableSessionType[i];
						if (99 == defaultSessionType) {
							break;
						}
					}
			}else {
				defaultSessionType = 99;
			}
			return defaultSessionType;
	}

	/**
	 * Returns a boxed Boolean, true only when session type 99 is available; a null or empty array
	 * gives false.
	 */
	public static Boolean isLobbyType(Context context) {
		int[] availableSessionType = TutorSetting.getInstance(context).getAvailableSessionType();
		if (availableSessionType != null) {
			if (availableSessionType.length > 0) {
				for (int i = 0; i < availableSessionType.length; i++) {
					if (99 == availableSessionType[i]) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Build.MODEL, or an empty string when it is null or empty.
	 */
	public static String getDeviceType(Context context) {
		return TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL;
	}

	/**
	 * Sends plain text through the system chooser titled with the given title; the subject extra
	 * is always "Share".
	 */
	public static void ShareWithOther(Context con, String content, String title) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		con.startActivity(Intent.createChooser(shareIntent, title));
	}

	public static int getClientStatus(
			Context context) {

		// Takes the status from the user data bean held by UserDataUtils; the context argument
		// plays no part in the result.
		return UserDataUtils.Companion.getUserDataBean().getClientStatus();
	}


	public static String getCurrentTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		// getRawOffset excludes daylight saving time, so a zone eight hours ahead of GMT gives "8"
		// all year.
		return createGmtOffsetString(true, true, tz.getRawOffset());
	}

	/**
	 * Returns the whole hours of the supplied GMT offset, without sign or prefix.
	 *
	 * @param includeGmtPrefix Not used.
	 * @param includeMinuteSeparator Not used.
	 * @param offsetMillis The GMT offset, in milliseconds.
	 * @return The absolute offset in hours.
	 */
	public static String createGmtOffsetString(boolean includeGmtPrefix,
											   boolean includeMinuteSeparator, int offsetMillis) {
		// Integer division truncates, and the sign is dropped afterwards. Example: -19800000 ms
		// gives -330 minutes, then 330, then 330/60 = 5, so the half hour and the direction are
		// both lost.
		int offsetMinutes = offsetMillis / 60000;
		if (offsetMinutes < 0) {
			offsetMinutes = -offsetMinutes;
		}
		StringBuilder builder = new StringBuilder(9);
		appendNumber(builder, 1, offsetMinutes / 60);
		return builder.toString();
	}

	/**
	 * Pads value with leading zeros to at least count digits, e.g. count 2 and value 7 give "07";
	 * with the count of 1 used above it never pads.
	 */
	private static void appendNumber(StringBuilder builder, int count, int value) {
		String string = Integer.toString(value);
		for (int i = 0; i < count - string.length(); i++) {
			builder.append('0');
		}
		builder.append(string);
	}


}
