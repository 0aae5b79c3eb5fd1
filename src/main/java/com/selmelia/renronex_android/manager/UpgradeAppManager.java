/*
 * Reads a cached app-config bean and, depending on its upgrade state code, prompts the user to
 * update or to switch to another app. checkUpgrade picks a dialog through the MainActivity dialog
 * helpers. Update buttons call openDownloadIntent, which opens the upgrade URL with a VIEW intent.
 * Switch buttons call openInstalledApk, which launches a fixed package and falls back to that
 * download path. The forced variants finish the activity when their dialog is cancelled.
 */
package com.selmelia.renronex_android.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.R;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.GreenDayAppConfigData;

public class UpgradeAppManager {

    private static final String TAG = UpgradeAppManager.class.getSimpleName();

    /**
     * Does nothing unless a bean was saved in TutorSetting under the simple name of the bean
     * class.
     */
    public void checkUpgrade(final MainActivity activity){

        final GreenDayAppConfigData.DataBean dataBean = TutorSetting.getInstance(activity).getObject(GreenDayAppConfigData.DataBean.class.getSimpleName() ,GreenDayAppConfigData.DataBean.class);
        final TutorSetting tutorSetting = TutorSetting.getInstance(activity);

        if( dataBean != null && tutorSetting != null ) {

            String desc = activity.getString(R.string.des_update_for_jp); //僅供日本使用
            String goToDown = activity.getString(R.string.go_to_download);
            String cancel = activity.getString(R.string.vocabularyEditCancel);
            String alertTitle = activity.getString(R.string.alertTitle);

            // The state is a string code: "1" optional update, "2" forced update, "3" switch to
            // another app, "4" forced switch; "", "0" and any other value show nothing.
            switch( dataBean.getUpgradeState() ){

                //建議更新
                case "1":
                    String suggestUpdate = activity.getString(R.string.suggestUpdate);
                    String updateNow = activity.getString(R.string.updateNow);
                    String later = activity.getString(R.string.later);
                    // Optional prompt: "later" only dismisses the dialog, so the user stays in the
                    // app either way.
                    activity.showConfirmDialog(R.drawable.learning_icon_tips, alertTitle, suggestUpdate, updateNow, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "getApkLink=" + dataBean.getUpgradeURL());
                            openDownloadIntent(activity, dataBean.getUpgradeURL());
                        }
                    }, later, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.dismissAlertDialog();
                        }
                    });

                    break;

                //強制更新(更新後才可進入APP)
                case "2":

                    String forceUpdate = activity.getString(R.string.suggestUpdate);

                    // Single-button dialog: cancelling it, rather than updating, finishes the
                    // activity, so the app cannot be used past this point without updating.
                    final AlertDialog dialog = activity.showAlertDialog(R.drawable.learning_icon_tips, alertTitle, forceUpdate, activity.getString(R.string.updateNow), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openDownloadIntent(activity, dataBean.getUpgradeURL());
                        }
                    });

                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            activity.finish();
                        }
                    });

                    break;

                //前往指定app
                case "3":
                    // Shown only when both the running package name and the brand id match fixed
                    // values; otherwise state "3" does nothing.
                    if( activity.getPackageName().equals("com.ralbevo.vipmobile") && tutorSetting.getBrandId().equals("8") ) //僅供日本使用
                        activity.showConfirmDialog(R.drawable.learning_icon_tips, alertTitle, desc, goToDown, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openInstalledApk(dataBean.getUpgradeURL(),activity);
                            }
                        }, cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.dismissAlertDialog();
                            }
                        });
                    break;

                //強制前往指定app
                case "4":
                    // Same gate as state "3", but without a cancel button, and cancelling the
                    // dialog finishes the activity.
                    if( activity.getPackageName().equals("com.ralbevo.vipmobile") && tutorSetting.getBrandId().equals("8") ) { //僅供日本使用
                        final AlertDialog baseDialog = activity.showAlertDialog(R.drawable.learning_icon_tips, alertTitle, desc, goToDown, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openInstalledApk(dataBean.getUpgradeURL(), activity);
                            }
                        });

                        baseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                activity.finish();
                            }
                        });

                    }
                    break;

                case "":
                case "0":
                default:
                    break;
            }

        }

    }

    private void openDownloadIntent(Activity activity,String upgradeUrl ){
        if( !TextUtils.isEmpty(upgradeUrl) ) {

            String httpUrl = upgradeUrl;

            if( !httpUrl.contains("http") )
                httpUrl = "http://" + upgradeUrl;

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(httpUrl);
            intent.setData(content_url);
            activity.startActivity(intent);
        }
    }

    /**
     * Launches a fixed other package rather than anything derived from url. Any exception from the
     * lookup or the start falls back to the download link. With an empty url, nothing opens.
     */
    private void openInstalledApk(String url,Activity activity ){

        try {
            Intent LaunchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.itutorgroup.vipabcjp.pad" );
            activity.startActivity(LaunchIntent);
        } catch (Exception e) {
            // app not installed: fall back to the download link
            if( !TextUtils.isEmpty(url) ) {

                Log.d(TAG, "getApkLink=" + url);

                openDownloadIntent(activity, url);
            }
        }
    }
}
