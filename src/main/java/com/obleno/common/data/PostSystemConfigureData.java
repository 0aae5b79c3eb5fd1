/*
 * Plain holder for a system configuration response: an outer envelope of status, message and error
 * fields wraps a nested JsonResult with the switches, URLs and mode. There is no logic; every
 * value is set and read through matching accessors, and anything never set stays null or 0. Field
 * names keep the capitalised spelling of the keys shown in the sample comments and carry no
 * annotations, so any mapping by field name depends on that spelling.
 */
package com.obleno.common.data;

public class PostSystemConfigureData {
    /**
     * Status : 0
     * Message : null
     * JsonResult : null
     * ErrCode : 0
     * ErrorMessage : null
     */

    private String Status;
    private String Message;
    private String PlainResult;
    /**
     * Field and type share the name JsonResult; Java reads the name as the type in declarations
     * and as the field in expressions, so both uses compile side by side.
     */
    private JsonResult JsonResult;
    /**
     * A String, like Status, although the sample shows 0; compare it as text such as "0", not as a
     * number.
     */
    private String ErrCode;
    private String ErrorMessage;

    /**
     * Static nested class, so it can be built without an outer instance; it uses ints for the Is-,
     * state, status and mode fields and strings for host, share text and URLs.
     */
    public static class JsonResult {
        /**
         * IsRegisterOpen : 1
         * IsShareOpen : 1
         * Messages : null
         * UpgradeState : 0
         * Mode : 0//0生产模式   1测试模式
         */

        private String Host;
        private int IsRegisterOpen;
        private int IsShareOpen;
        private String ShareTitle;
        private String ShareUrl;
        private String Messages;
        private int UpgradeState;
        private String EstimateUrl;
        private int FuncStatus;
        /**
         * Starts lower-case unlike its neighbours, so a mapping by field name expects the key
         * isH5Evaluation exactly.
         */
        private int isH5Evaluation;  //课后评价是否去往h5   1是  0否
        private String H5EvaluationURL; //要去往的h5的url
        private int Mode;
        /**
         * Kept as a String even though the comment speaks of a value of 1 and a timestamp; callers
         * parse it themselves.
         */
        private String CrossYear;   //是否升班，value=1，展示春-秋弹窗，时间戳，配合缓存机制使用

        public String getCrossYear() {
            return CrossYear;
        }

        public void setCrossYear(String crossYear) {
            CrossYear = crossYear;
        }

        public int getIsH5Evaluation() {
            return isH5Evaluation;
        }

        public void setIsH5Evaluation(int isH5Evaluation) {
            this.isH5Evaluation = isH5Evaluation;
        }

        public String getH5EvaluationURL() {
            return H5EvaluationURL;
        }

        public void setH5EvaluationURL(String h5EvaluationURL) {
            H5EvaluationURL = h5EvaluationURL;
        }

        public void setHost(String Host) {
            this.Host = Host;
        }

        public void setIsRegisterOpen(int IsRegisterOpen) {
            this.IsRegisterOpen = IsRegisterOpen;
        }

        public void setIsShareOpen(int IsShareOpen) {
            this.IsShareOpen = IsShareOpen;
        }

        public void setShareTitle(String ShareTitle) {
            this.ShareTitle = ShareTitle;
        }

        public void setShareUrl(String ShareUrl) {
            this.ShareUrl = ShareUrl;
        }

        public void setMessages(String Messages) {
            this.Messages = Messages;
        }

        public void setUpgradeState(int UpgradeState) {
            this.UpgradeState = UpgradeState;
        }

        public void setEstimateUrl(String EstimateUrl) {
            this.EstimateUrl = EstimateUrl;
        }

        public void setMode(int Mode) {
            this.Mode = Mode;
        }

        public String getHost() {
            return Host;
        }

        public int getIsRegisterOpen() {
            return IsRegisterOpen;
        }

        public int getIsShareOpen() {
            return IsShareOpen;
        }

        public String getShareTitle() {
            return ShareTitle;
        }

        public String getShareUrl() {
            return ShareUrl;
        }

        public String getMessages() {
            return Messages;
        }

        public int getUpgradeState() {
            return UpgradeState;
        }

        public String getEstimateUrl() {
            return EstimateUrl;
        }

        public int getMode() {
            return Mode;
        }

        public int getFuncStatus() {
            return FuncStatus;
        }

        public void setFuncStatus(int funcStatus) {
            FuncStatus = funcStatus;
        }
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public void setPlainResult(String PlainResult) {
        this.PlainResult = PlainResult;
    }

    public void setJsonResult(JsonResult JsonResult) {
        this.JsonResult = JsonResult;
    }

    public void setErrCode(String ErrCode) {
        this.ErrCode = ErrCode;
    }

    public void setErrorMessage(String ErrorMessage) {
        this.ErrorMessage = ErrorMessage;
    }

    public String getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public String getPlainResult() {
        return PlainResult;
    }

    public JsonResult getJsonResult() {
        return JsonResult;
    }

    public String getErrCode() {
        return ErrCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }
}
