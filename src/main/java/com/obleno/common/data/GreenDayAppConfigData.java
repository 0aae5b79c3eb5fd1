/*
 * Models the app configuration response: an envelope of Code, Message, TimeStamp and a nested
 * DataBean holding server hosts, page URLs, upgrade prompt fields and feature switches. Switches
 * are stored as the raw strings they were set with, and several DataBean getters turn them into
 * booleans by comparing with VALUE_TRUE. A flag therefore reads as on only when its text is
 * exactly "1"; null, "0", "true" or any other text reads as off. The upgrade state constants name
 * the string codes that upgradeState may be compared with, but nothing in this class compares them
 * itself.
 */
package com.obleno.common.data;

public class GreenDayAppConfigData {

    /**
     * Upgrade states are strings, not ints, so they must be compared with equals against
     * upgradeState; comparing with == or parsing is not how this class exposes them.
     */
    public static final String UPGRGRADE_STATE_NOMAL = "0";
    public static final String UPGRGRADE_STATE_SUGGEST = "1";
    public static final String UPGRGRADE_STATE_COMPEL = "2";

    /**
     * The two extra codes are separate values alongside the three above, so a check that only
     * handles "0" to "2" treats "3" and "4" as unknown.
     */
    public static final String UPGRGRADE_STATE_SUGGEST_JP = "3";
    public static final String UPGRGRADE_STATE_COMPEL_JP = "4";
    /**
     * Field names start with capitals and keep the exact spelling of their keys; renaming a field
     * changes the name any reflection-based mapping would look for.
     */
    private int Code;
    private DataBean Data;
    private String Message;
    /**
     * TimeStamp is an int, so any value outside the int range cannot be held here.
     */
    private int TimeStamp;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public int getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(int TimeStamp) {
        this.TimeStamp = TimeStamp;
    }

    /**
     * Shared marker for every boolean switch in DataBean: a getter returns true only when the
     * stored string equals "1", case sensitively and without trimming, so " 1" reads as false.
     */
    public static final String VALUE_TRUE = "1";

    /**
     * DataBean stores every switch as a String and exposes some of them through boolean getters,
     * so the setter and getter of one property take and return different types.
     */
    public static class DataBean {
        private String Mode;
        private String FuncStatus;
        private String h5Host;
        private String allowMultiOrder;
        private String ToeicH5BookAddress;
        private String CloudCourse;
        private String CrossYear;
        private String SJSessionHost;
        private String ASSessionHost;
        private String APIToken;
        private String SJSessionMode;
        private String ASSessionMode;
        private String UseNewTM;
        private String DCGSH5Url;
        private String upgradeURL;

        /**
         * GetActivityType is public and also has a getter and setter, so it can be changed
         * directly as well as through setGetActivityType.
         */
        public int GetActivityType;


        private String isShowMgm;
        /**
         * These annual report fields are public and have no accessors; they are read and written
         * directly.
         */
        public String H5AnnualReport;
        public String AnnualReportTitle;
        public String AnnualReportIcon;

        public String getUpgradeIcon() {
            return upgradeIcon;
        }

        public void setUpgradeIcon(String upgradeIcon) {
            this.upgradeIcon = upgradeIcon;
        }

        private String upgradeIcon;

        public String getUpgradeText() {
            return upgradeText;
        }

        public void setUpgradeText(String upgradeText) {
            this.upgradeText = upgradeText;
        }

        private String upgradeText;
        private String eventTraceServer;
        private String cagliariServer;
        private String manarolaServer;
        private String milanoServer;
        private String consoleServer;
        private String logServiceServer;

        private String AppBookingList;

        public String getEventTraceServer() {
            return eventTraceServer;
        }

        public void setEventTraceServer(String eventTraceServer) {
            this.eventTraceServer = eventTraceServer;
        }

        public String getCagliariServer() {
            return cagliariServer;
        }

        public void setCagliariServer(String cagliariServer) {
            this.cagliariServer = cagliariServer;
        }

        public String getManarolaServer() {
            return manarolaServer;
        }

        public void setManarolaServer(String manarolaServer) {
            this.manarolaServer = manarolaServer;
        }

        public String getMilanoServer() {
            return milanoServer;
        }

        public void setMilanoServer(String milanoServer) {
            this.milanoServer = milanoServer;
        }

        public String getConsoleServer() {
            return consoleServer;
        }

        public void setConsoleServer(String consoleServer) {
            this.consoleServer = consoleServer;
        }

        public String getLogServiceServer() {
            return logServiceServer;
        }

        public void setLogServiceServer(String logServiceServer) {
            this.logServiceServer = logServiceServer;
        }

        public String getIsShowWords() {
            return isShowWords;
        }

        public void setIsShowWords(String isShowWords) {
            this.isShowWords = isShowWords;
        }

        public String getIsShowLearningIdol() {
            return isShowLearningIdol;
        }

        public void setIsShowLearningIdol(String isShowLearningIdol) {
            this.isShowLearningIdol = isShowLearningIdol;
        }

        private String isShowWords;
        private String isShowLearningIdol;

        public String getH5Host() {
            return h5Host;
        }

        public void setH5Host(String h5Host) {
            this.h5Host = h5Host;
        }

        public String getMode() {
            return Mode;
        }

        public void setMode(String mode) {
            Mode = mode;
        }

        /**
         * upgradeState is returned as stored; callers compare it with the UPGRGRADE_STATE
         * constants of the outer class, and a null value matches none of them.
         */
        public String getUpgradeState() {
            return upgradeState;
        }

        public void setUpgradeState(String upgradeState) {
            this.upgradeState = upgradeState;
        }

        private String upgradeState;

        public String getIsShowMgm() {
            return isShowMgm;
        }

        public void setIsShowMgm(String isShowMgm) {
            this.isShowMgm = isShowMgm;
        }

        private String isH5Evaluation;
        private String H5EvaluationURL;

        /**
         * Returns a boolean derived from the stored string: for example "1" gives true, while "0"
         * or null gives false. Because equals is called on the constant, a null field cannot raise
         * an exception here.
         */
        public boolean getIsH5Evaluation() {
            return VALUE_TRUE.equals(isH5Evaluation);
        }

        public void setIsH5Evaluation(String isH5Evaluation) {
            this.isH5Evaluation = isH5Evaluation;
        }

        public String getH5EvaluationURL() {
            return H5EvaluationURL;
        }

        public void setH5EvaluationURL(String h5EvaluationURL) {
            H5EvaluationURL = h5EvaluationURL;
        }

        public String getUpgradeURL() {
            return upgradeURL;
        }

        public void setUpgradeURL(String upgradeURL) {
            this.upgradeURL = upgradeURL;
        }

        public String getFuncStatus() {
            return FuncStatus;
        }

        public void setFuncStatus(String FuncStatus) {
            this.FuncStatus = FuncStatus;
        }

        /**
         * Same rule as the other switches: SJSessionMode counts as on only when it was set to
         * exactly "1"; the host it pairs with is returned unchanged by getSJSessionHost.
         */
        public boolean getSJSessionMode() {
            return VALUE_TRUE.equals(SJSessionMode);
        }

        public void setSJSessionMode(String SJSessionMode) {
            this.SJSessionMode = SJSessionMode;
        }

        /**
         * ASSessionMode follows the same "1"-only rule, and it is independent of SJSessionMode;
         * both can be on at once.
         */
        public boolean getASSessionMode() {
            return VALUE_TRUE.equals(ASSessionMode);
        }

        public void setASSessionMode(String ASSessionMode) {
            this.ASSessionMode = ASSessionMode;
        }

        public String getSJSessionHost() {
            return SJSessionHost;
        }

        public void setSJSessionHost(String SJSessionHost) {
            this.SJSessionHost = SJSessionHost;
        }

        public String getASSessionHost() {
            return ASSessionHost;
        }

        public void setASSessionHost(String ASSessionHost) {
            this.ASSessionHost = ASSessionHost;
        }

        public String getCrossYear() {
            return CrossYear;
        }

        public void setCrossYear(String CrossYear) {
            this.CrossYear = CrossYear;
        }


        public String getAPIToken() {
            return APIToken;
        }

        public void setAPIToken(String APIToken) {
            this.APIToken = APIToken;
        }

        /**
         * allowMultiOrder starts as null, so until it is set this reads false.
         */
        public boolean getAllowMultiOrder() {
            return VALUE_TRUE.equals(allowMultiOrder);
        }

        public void setAllowMultiOrder(String allowMultiOrder) {
            this.allowMultiOrder = allowMultiOrder;
        }

        public String getToeicH5BookAddress() {
            return ToeicH5BookAddress;
        }

        public void setToeicH5BookAddress(String toeicH5BookAddress) {
            ToeicH5BookAddress = toeicH5BookAddress;
        }

        /**
         * CloudCourse and UseNewTM below read as true only for "1"; an unset field reads false.
         */
        public boolean getCloudCourse() {
            return VALUE_TRUE.equals(CloudCourse);
        }

        public void setCloudCourse(String cloudCourse) {
            CloudCourse = cloudCourse;
        }

        public boolean getUseNewTM() {
            return VALUE_TRUE.equals(UseNewTM);
        }

        public void setUseNewTM(String useNewTM) {
            UseNewTM = useNewTM;
        }

        public String getDCGSH5Url() {
            return DCGSH5Url;
        }

        public void setDCGSH5Url(String DCGSH5Url) {
            this.DCGSH5Url = DCGSH5Url;
        }

        public String getAppBookingList() {
            return AppBookingList;
        }

        public void setAppBookingList(String appBookingList) {
            this.AppBookingList = appBookingList;
        }

        /**
         * Plain accessor over the public int field, which defaults to 0 when nothing sets it.
         */
        public int getGetActivityType() {
            return GetActivityType;
        }

        public void setGetActivityType(int getActivityType) {
            this.GetActivityType = getActivityType;
        }

    }
}
