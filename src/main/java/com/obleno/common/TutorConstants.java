/*
 * Defines the integer codes the program compares against: session types, contract types,
 * reserved-class and session-check states, brand ids and class states. All are plain ints in one
 * flat namespace, so the same number means different things in different groups. For example, 1 is
 * SESSION_TYPE_1_1, CONTRACT_NORMAL, RESERVED_CLASS_CAN_PREVIEW, BRAND_T and
 * CLASS_ENABLE_SUBSCRIBE.
 */
package com.obleno.common;

/**
 * Title: TutorConstants
 * Description:
 * 存放其他的会用到的变量 静态不变的
 */
public class TutorConstants {
    /**
     * Session type codes are not one contiguous range: values from 1 to 20 sit beside codes from
     * 33 up to 99, so callers compare codes one by one rather than by range.
     */
    public static final int SESSION_TYPE_LOBBY = 99;
    public static final int SESSION_TYPE_LOBBY_TUTORGLASS = 96;
    public static final int SESSION_TYPE_RIGHT_NOW = 91;
    public static final int SESSION_TYPE_25_MINUTES = 93;
    public static final int SESSION_TYPE_1_1 = 1;
    public static final int SESSION_TYPE_1_2 = 2;
    public static final int SESSION_TYPE_1_3 = 3;
    public static final int SESSION_TYPE_1_4 = 4;
    public static final int SESSION_TYPE_1_6 = 6;
    public static final int SESSION_TYPE_10_MINUTES = 10;
    public static final int SESSION_TYPE_20_MINUTES = 20;
    public static final int SESSION_TYPE_1_1_25_MINUTES = 77;
    public static final int SESSION_TYPE_VC_25_MINUTES = 78;
    public static final int SESSION_TYPE_SJ_1_1_25_MINUTES = 79;
    public static final int SESSION_TYPE_1_1_30_MINUTES = 80;
    public static final int SESSION_TYPE_SJ = 82;
    public static final int SESSION_TYPE_AOSHU_1 = 83;
    public static final int SESSION_TYPE_AOSHU_2 = 84;
    public static final int SESSION_TYPE_TOEIC_1_1 = 33;
    public static final int SESSION_TYPE_TOEIC_45_MIN = 34;
    public static final int SESSION_TYPE_TOEIC_LOBBY = 35;

    public static final int CONTRACT_NORMAL = 1;
    public static final int CONTRACT_LIMIT_TIME_AND_MONEY = 2;
    public static final int CONTRACT_UNLIMITED = 3;
    public static final int CONTRACT_UNLIMITED_IN_LIFE = 4;
    public static final int CONTRACT_SET = 5;
    public static final int CONTRACT_POWER_SESSION = 6;
    /**
     * The other contract codes run from 1 to 6; this one is 88.
     */
    public static final int CONTRACT_EVERY_DAY = 88;


    //RESERVED CLASS STATUS
    public static final int RESERVED_CLASS_CAN_CANCEL = -1;
    /**
     * The reserved-class codes in this group run from -1 up to 3.
     */
    public static final int RESERVED_CLASS_NO_PREVIEW_NO_ENTER = 0;
    public static final int RESERVED_CLASS_CAN_PREVIEW = 1;
    public static final int RESERVED_CLASS_CAN_ENTER_SESSION_ROOM = 2;             //小于30分钟 已预约
    public static final int RESERVED_CLASS_CAN_INVITE_FRIEND = 3;                  //大于30分钟 已预约

    //CHECK SESSON STATUS
    public static final int SESSION_STATUS_NO_STATUS_99 = 99;
    public static final int SESSION_STATUS_NO_STATUS_98 = 98;
    public static final int SESSION_STATUS_CLASSINT_CONFLICT_CANCEL = 9;
    public static final int SESSION_STATUS_CLASSINT_CONFLICT_NOT_CANCEL = 10;
    public static final int SESSION_STATUS_CLASS_FULL = 11;

    /**
     * TutorSetting.isRALBEVO compares the brand id with the strings "1" and "2", which are BRAND_T
     * and BRAND_V. Renumbering these changes that check.
     */
    public static final int BRAND_T = 1;
    public static final int BRAND_V = 2;
    /**
     * Brand ids 3 and 4 fall outside the "1"/"2" check in TutorSetting.isRALBEVO, so that check
     * returns false for them.
     */
    public static final int BRAND_TJR = 3;
    public static final int BRAND_VJR = 4;


    //CLASS STATUS
    public static final int CLASS_EXPIRED = 0;
    public static final int CLASS_ENABLE_SUBSCRIBE = 1;
    public static final int CLASS_SUBSCRIBED_AND_CANCELABLE = 2;
    public static final int CLASS_SUBSCRIBED_NOT_CANCELABLE = 3;
    public static final int CLASS_TIME_CONFLICTED = 4;
    public static final int CLASS_NOT_START_TO_SUBSCRIBE = 5;
    public static final int CLASS_OVER_SUBSCRIBED_TIME = 6;
    public static final int CLASS_ENABLE_SUBSCRIBE_NOT_CANCELABLE = 7;
    public static final int CLASS_TIME_CONFLICTED_NOT_CANCELABLE = 8;

}
