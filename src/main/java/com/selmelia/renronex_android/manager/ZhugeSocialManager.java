/*
 * Sends the app's analytics to two tracking SDKs, ZhugeSDK and MLSFAgent, and holds the Chinese
 * labels used as event names, property keys and property values. getTrackPage lazily fills a
 * shared map from fragment simple class names to page labels, guarded by a lock object. identify
 * builds a user profile from TutorSetting and ContractInfoSingleton and registers the client
 * serial number with both SDKs. customTrack sends each event to Zhuge as "eventName_property" with
 * optional key/value pairs, and sends the same two strings to MLSFAgent. The lifecycle methods
 * forward only to MLSFAgent.
 */
package com.selmelia.renronex_android.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selmelia.renronex_android.feedback.EvaluationWebFragment;
import com.selmelia.renronex_android.freesession.FreeSessionFragment;
import com.selmelia.renronex_android.reservation.ContractInfoSingleton;
import com.selmelia.renronex_android.reservation.ReservationFragment;
import com.selmelia.renronex_android.reservation.SubscribeClassDialogFragment;
import com.selmelia.renronex_android.schedule.ScheduleFragment;
import com.selmelia.renronex_android.sessioninfo.HomeworkFragment;
import com.selmelia.renronex_android.sessioninfo.SessionInfoFragment;
import com.selmelia.renronex_android.sessioninfo.VocabularyFragment;
import com.selmelia.renronex_android.setting.SettingFragment;
import com.selmelia.renronex_android.vocabularybank.VocabularyBankFragment;
import com.obleno.common.TutorSetting;
import com.ralbevo.track.MLSFAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public class ZhugeSocialManager {

    public static final String TAB_PERSONL_CENTER = "个人中心";
    public static final String TAB_SCHEDULE = "学习历程";
    public static final String TAB_RESERVATION = "订课日历";
    public static final String TAB_VOCABULARY = "单词本";
    public static final String TAB_SETTING = "设置";
    public static final String TAB_CLOUDCOURSE = "云讲堂";
    public static final String TAB_INVITE = "学习包厢";
    public static final String TAB_MAIN = "主页";
    public static final String TAB_HOME = "导航条";
    public static final String TAB_DEMO = "试听教室";
    public static final String TAB_TOEIC = "托业";
    public static final String TAB_FREE = "免费课程";

    /**
     * Constants that end in an underscore, such as this one, are the page labels that getTrackPage
     * returns. The constants after each of them are the property names and values used on that
     * page.
     */
    public static final String TAB_RESERVATION_ = "课程日历";
    /**
     * The trailing space is part of the value, so any event name or property built from it will
     * not match the same text without the space.
     */
    public static final String TAB_RESERVATION_TODAY = "今天 ";
    public static final String TAB_RESERVATION_ARROW = "月份箭头";
    public static final String TAB_RESERVATION_ARROW_BEFORE = "前一个月";
    public static final String TAB_RESERVATION_ARROW_LATER = "后一个月";
    public static final String TAB_RESERVATION_ARROW_TYPE = "选择方式";
    public static final String TAB_RESERVATION_DATE = "具体日期";
    public static final String TAB_RESERVATION_ENTER = "进入教室";
    public static final String TAB_RESERVATION_SUBSCRIBE = "订课";

    /**
     * This constant has the same text as TAB_VOCABULARY, and several other pairs also match, such
     * as TAB_SCHEDULE_ and TAB_SCHEDULE. Events built from either constant of a pair are therefore
     * recorded under the same name.
     */
    public static final String TAB_VOCABULARY_ = "单词本";
    public static final String TAB_VOCABULARY_PLAY = "播放单词声音";
    public static final String TAB_VOCABULARY_ADD = "最新加入";
    public static final String TAB_VOCABULARY_ALL = "全部a-z";
    public static final String TAB_VOCABULARY_EDIT = "编辑";
    public static final String TAB_VOCABULARY_REMOVE = "移除单词";

    public static final String TAB_SCHEDULE_ = "学习历程";
    public static final String TAB_SCHEDULE_ENTER = "进入教室";
    public static final String TAB_SCHEDULE_RECORD = "上课录像";
    public static final String TAB_SCHEDULE_EVALUATION = "课后评鉴";
    public static final String TAB_SCHEDULE_REVIEW = "复习与练习";
    public static final String TAB_SCHEDULE_MONTH = "月份选择";
    public static final String TAB_SCHEDULE_MONTH_TIME = "上课年月";
    public static final String TAB_SCHEDULE_DETAIL = "课程详情";

    public static final String TAB_SETTING_ = "设置";
    public static final String TAB_SETTING_CONTROL = "用户操作";
    public static final String TAB_SETTING_STATUS = "点击后状态";
    public static final String TAB_SETTING_ON = "开";
    public static final String TAB_SETTING_OFF = "关";
    public static final String TAB_SETTING_DEVICE = "设备检测";
    public static final String TAB_SETTING_LANG = "语言设置";
    public static final String TAB_SETTING_ABOUT = "关于";
    public static final String TAB_SETTING_EXIT = "注销";
    public static final String TAB_SETTING_FIVE = "上课前5小时提醒";
    public static final String TAB_SETTING_FIFTEEN = "上课前15分钟提醒";
    public static final String TAB_SETTING_ONE = "上课前1小时提醒";
    public static final String TAB_SETTING_SIXTEENFIVE = "上课前65分钟提醒";
    public static final String TAB_SETTING_CLOSE = "关闭";
    public static final String TAB_SETTING_BACK = "返回";

    public static final String TAB_NAME = "页面名称";

    public static final String SESSION_ = "课程详情";
    public static final String SESSION_EVALUATION = "课后评鉴";
    public static final String SESSION_RECORD = "课后录像";
    public static final String SESSION_FAVORITE = "关注顾问";
    public static final String SESSION_FAVORITE_STATUS = "选择方式";
    public static final String SESSION_FAVORITE_TRUE = "关注";
    public static final String SESSION_FAVORITE_FALSE = "取消";
    public static final String SESSION_PREVIEW = "教材预览";
    public static final String SESSION_ENTER = "进入教室";
    public static final String SESSION_VOCABULARY = "单词浏览";
    public static final String SESSION_HOMEWORK = "回家作业";
    public static final String SESSION_BACK = "返回";

    public static final String VOCABULARY_ = "单词浏览";
    public static final String VOCABULARY_OPERATE = "单词本操作";
    public static final String VOCABULARY_OPERATE_ADD = "加入";
    public static final String VOCABULARY_OPERATE_REMOVE = "移除";
    public static final String VOCABULARY_OPERATE_TYPE = "操作方式";
    public static final String VOCABULARY_PLAY = "播放单词声音";
    public static final String VOCABULARY_BACK = "单词浏览返回";

    public static final String HOMEWORK_ = "课后作业";
    public static final String HOMEWORK_SEND = "完成送出";
    public static final String HOMEWORK_SEND_RESULT = "送出结果";
    public static final String HOMEWORK_SEND_SUCCESS = "成功";
    public static final String HOMEWORK_SEND_FAILED = "失败";
    public static final String HOMEWORK_BACK = "返回";

    public static final String SUBSCRIBE_ = "订课";
    public static final String SUBSCRIBE_MONTH_TYPE = "类型";
    public static final String SUBSCRIBE_MONTH_MORNING = "早上";
    public static final String SUBSCRIBE_MONTH_AFTERNOON = "下午";
    public static final String SUBSCRIBE_MONTH_EVENING = "晚上";
    public static final String SUBSCRIBE_MONTH_WAY = "选择方式";
    public static final String SUBSCRIBE_MONTH_BEFORE = "前一个月";
    public static final String SUBSCRIBE_MONTH_LATER = "后一个月";
    public static final String SUBSCRIBE_MONTH_ALL = "全部";
    public static final String SUBSCRIBE_MONTH_ARROW = "月份箭头";
    public static final String SUBSCRIBE_MONTH_INTERVAL = "当天时段";
    public static final String SUBSCRIBE_REMOVE = "移除";
    public static final String SUBSCRIBE_SEND = "发送弹框";
    public static final String SUBSCRIBE_MONTH = "具体日期";
    public static final String SUBSCRIBE_CANCEL = "取消按钮";
    public static final String SUBSCRIBE_BACK = "返回";
    public static final String SUBSCRIBE_IKONE = "我知道了";
    public static final String SUBSCRIBE_BLANK = "空白处";
    public static final String SUBSCRIBE_CLASS_TYPE = "课程类型";
    public static final String SUBSCRIBE_LEAVE = "离开弹框";
    public static final String SUBSCRIBE_DIALOG = "用户操作";
    public static final String SUBSCRIBE_DIALOG_OK = "确定离开";
    public static final String SUBSCRIBE_DIALOG_CANCEL = "再看看";

    public static final String TAB_FREESESSION_ = "免费课程";
    public static final String TAB_FREESESSION_ENTER = "进入教室";
    public static final String TAB_FREESESSION_NAME = "名称";
    public static final String TAB_FREESESSION_TYPE = "课程类别";

    public static final String FREESESSION_LIST = "进入课程";
    public static final String PAGE_LOGIN = "登录";

    /**
     * 教室评鉴
     */
    public static final String EVALUATION_ = "课后评鉴";
    public static final String EVALUATION_SUBMIT = "提交";
    public static final String EVALUATION_RESULT = "提交结果";
    public static final String EVALUATION_SUCCESS = "成功";
    public static final String EVALUATION_FAILED = "失败";

    /**
     * Lock used only to make the one-time filling of pages happen on a single thread.
     */
    private static final Object object = new Object();

    /**
     * Maps a fragment's simple class name to its page label. It stays empty until the first call
     * to getTrackPage.
     */
    private static HashMap<String, String> pages = new HashMap<String, String>();

    /**
     * Returns the page label for a fragment's simple class name, or null for any name that is not
     * one of the ten keys. For example, getTrackPage("HomeworkFragment") returns HOMEWORK_.
     */
    public static String getTrackPage(String page) {
        synchronized (object) {
            // The empty check means the map is filled only on the first call, and later calls just
            // look up the name. Keys are simple names, so two fragments with the same simple name
            // would share one entry.
            if (pages.size() == 0) {
                pages.put(ReservationFragment.class.getSimpleName(), TAB_RESERVATION_);
                pages.put(SessionInfoFragment.class.getSimpleName(), SESSION_);
                pages.put(VocabularyFragment.class.getSimpleName(), VOCABULARY_);
                pages.put(HomeworkFragment.class.getSimpleName(), HOMEWORK_);
                pages.put(SubscribeClassDialogFragment.class.getSimpleName(), SUBSCRIBE_);
                pages.put(ScheduleFragment.class.getSimpleName(), TAB_SCHEDULE_);
                pages.put(VocabularyBankFragment.class.getSimpleName(), TAB_VOCABULARY_);
                pages.put(FreeSessionFragment.class.getSimpleName(), TAB_FREESESSION_);
                pages.put(SettingFragment.class.getSimpleName(), TAB_SETTING_);
                pages.put(EvaluationWebFragment.class.getSimpleName(), EVALUATION_);
            }
        }
        // The lookup happens after the synchronized block, once the map has already been filled.
        return pages.get(page);
    }

    /**
     * Builds the user profile sent to Zhuge, then identifies the same client serial number to
     * MLSFAgent.
     */
    public static void identify(Context con) {
        JSONObject person = new JSONObject();
        try {

            // TutorSetting.getInstance is called again for each field rather than being kept in a
            // local variable.
            person.put("client_sn", TutorSetting.getInstance(con).getClientSn());
            person.put("学习等级", TutorSetting.getInstance(con).getLevel());
            // The brand field is always the text "2", not a number and not the stored brand id.
            person.put("用户品牌", String.valueOf(2));
            // Contract type is chosen in order: the no-points contract's product name if there is
            // one, otherwise the points contract's product name, otherwise the literal text "无".
            // When both contracts exist, the no-points contract wins.
            if (ContractInfoSingleton.getSingleton().getNoPointsContractInfoData() != null)
                person.put("合约类型", ContractInfoSingleton.getSingleton().getNoPointsContractInfoData().getProductName());//无点数
            else if (ContractInfoSingleton.getSingleton().getPointsContractInfoData() != null)
                person.put("合约类型", ContractInfoSingleton.getSingleton().getPointsContractInfoData().getProductName());//点数
            else
                person.put("合约类型", "无");
        } catch (JSONException e) {
            // Returning here means neither SDK is identified when the profile cannot be built.
            e.printStackTrace();
            return;
        }
        // After Zhuge is identified, MLSFAgent gets the brand id as an integer, or 0 when the
        // brand id is empty. A non-numeric brand id makes Integer.parseInt throw
        // NumberFormatException after the Zhuge call has already run.
        ZhugeSDK.getInstance().identify(con, TutorSetting.getInstance(con).getClientSn(), person);
        //BA整合
        MLSFAgent.getInstance().identify(con, TutorSetting.getInstance(con).getClientSn(), TextUtils.isEmpty(TutorSetting.getInstance(con).getBrandId()) ? 0 : Integer.parseInt(TutorSetting.getInstance(con).getBrandId()));
    }

    /**
     * Shorthand for an event with no extra properties. Zhuge receives an empty JSON object.
     */
    public static void customTrack(Context context, String eventName, String property) {
        customTrack(context, eventName, property, new String[]{});
    }

    /**
     * Reads values as alternating key and value. For example, customTrack(ctx, SUBSCRIBE_,
     * SUBSCRIBE_MONTH_TYPE, SUBSCRIBE_MONTH_WAY, SUBSCRIBE_MONTH_MORNING) tracks the event "订课_类型"
     * with the property {"选择方式":"早上"}.
     */
    private static void zhugeTrack(Context context, String eventName, String property, String... values) {
        JSONObject person = new JSONObject();
        // key carries over from each even index to the next odd index, which is how each value is
        // paired with the key before it.
        String key = "";
        // If values is null or has an odd length, every pair is dropped, but the event is still
        // sent with an empty object.
        if (values != null && values.length % 2 == 0) {
            try {
                for (int i = 0; i < values.length; i++) {
                    if (i % 2 == 0) {
                        key = values[i];
                    } else {
                        final String value = values[i];
                        // A repeated key overwrites the earlier value, because JSONObject.put
                        // replaces existing mappings.
                        person.put(key, value);
                    }
                }

            } catch (JSONException e) {
                // If the loop fails partway, the pairs already added are kept and the event is
                // still sent below.
                e.printStackTrace();
            }
        }
        // The Zhuge event name joins eventName and property with an underscore, so the same page
        // plus different actions gives separate events.
        ZhugeSDK.getInstance().track(context, eventName + "_" + property, person);
    }

    /**
     * Sends the event to both SDKs. MLSFAgent receives only eventName and property, never the
     * extra values.
     */
    public static void customTrack(Context context, String eventName, String property, String... values) {
        zhugeTrack(context, eventName, property, values);
        //BA整合
        mlsfOnEvent(eventName, property);
    }

    /**
     * Goes straight to MLSFAgent with a caller-built parameter map. Nothing is sent to Zhuge.
     */
    public static void customMlsfTrack(String eventName, HashMap<String, String> parameters) {
        MLSFAgent.getInstance().trackEvent(eventName, parameters);
    }

    private static void mlsfOnEvent(String key, String value) {
        // Passes the event name first, the fixed text "Action", a zero long, and the property
        // last.
        MLSFAgent.getInstance().trackEvent(key, "Action", 0L, value);
    }

    /**
     * Like the three lifecycle methods below, this forwards to MLSFAgent only; Zhuge gets no
     * lifecycle calls from this class.
     */
    public static void onDestroy() {
        MLSFAgent.getInstance().onDestroy();
    }

    public static void onPause(Activity activity) {
        MLSFAgent.getInstance().onPause(activity);
    }

    public static void onResume(Activity activity) {
        MLSFAgent.getInstance().onResume(activity);
    }

    /**
     * pageName is passed to MLSFAgent unchanged. getTrackPage can supply it from a fragment's
     * simple class name.
     */
    public static void onCreate(Activity activity, String pageName) {
        MLSFAgent.getInstance().onCreate(activity, pageName);
    }
}
