/*
 * Read-only dictionary entry in which a reply code and message wrap a DataBean. The DataBean holds
 * the word and three lists: PronList, DescList and SentList. Each list element is a small nested
 * class with only string getters.
 */
package com.obleno.common.data;

import java.util.List;

/** GreenDay dictionary reply for a word. */
public class DictWordData {
    private int Code;
    private String Message;
    private DataBean Data;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public DataBean getData() {
        return Data;
    }

    /**
     * The word and each list are null when not set, so iterating a list needs a null check.
     */
    public static class DataBean {
        private String Word;
        /**
         * These fields share their names with their element types, which Java allows because field
         * names and type names live in separate namespaces.
         */
        private List<PronList> PronList;
        private List<DescList> DescList;
        private List<SentList> SentList;

        public String getWord() {
            return Word;
        }

        public List<PronList> getPronList() {
            return PronList;
        }

        public List<DescList> getDescList() {
            return DescList;
        }

        public List<SentList> getSentList() {
            return SentList;
        }
    }

    public static class PronList {
        private String Ps;

        public String getPs() {
            return Ps;
        }
    }

    public static class DescList {
        private String Pos;
        private String Acceptation;

        public String getPos() {
            return Pos;
        }

        public String getAcceptation() {
            return Acceptation;
        }
    }

    public static class SentList {
        private String Orig;
        private String Trans;

        public String getOrig() {
            return Orig;
        }

        public String getTrans() {
            return Trans;
        }
    }
}
