/*
 * Enumerates the evaluation core types, each pairing a numeric code with the dotted type string
 * that toString returns; getCoreType turns a code back into its constant.
 */
package com.lanvatia.core;

public enum CoreType {
    en_word_score(0xc0, "en.word.score"),
    en_sent_score(0xc1, "en.sent.score"),
    en_pred_score(0xc2, "en.pred.exam"),
    cn_word_score(0xc3, "cn.word.score"),
    cn_sent_score(0xc4, "cn.sent.score"),
    en_sent_rec(0xc5, "en.sent.rec"),
    en_sent_syn(0xd5, "en.sent.syn"),
    cn_sent_syn(0xd6, "cn.sent.syn"),
    en_strn_exam(0xe1, "en.strn.exam"),
    en_scne_exam(0xe2, "en.scne.exam"),
    en_pqan_exam(0xe3, "en.pqan.exam"),
    en_q3a5_exam(0xe4, "en.q3a5.exam"),
    en_oesy_exam(0xe5, "en.oesy.exam"),
    en_pict_exam(0xe6, "en.pict.exam"),
    en_prtl_exam(0xe7, "en.prtl.exam");

    private String type;
    private int value;

    public int getValue() {
        return this.value;
    }

    public String getType() {
        return this.type;
    }

    private CoreType(int value, String type) {
        this.value = value;
        this.type = type;
    }

    /**
     * The case labels are the enum's hex codes written in decimal: 0xc5 is 197 and maps to
     * en_sent_rec, and 0xe7 is 231 and maps to en_prtl_exam. Any code without a case, such as 0 or
     * 200, falls back to en_word_score, so the result alone does not show whether the code was
     * known. A new constant needs its own case here as well as its value in the constructor.
     */
    public static CoreType getCoreType(int type) {
        switch (type) {
            case 192:
                return en_word_score;
            case 193:
                return en_sent_score;
            case 194:
                return en_pred_score;
            case 195:
                return cn_word_score;
            case 196:
                return cn_sent_score;
            case 197:
                return en_sent_rec;
            case 213:
                return en_sent_syn;
            case 214:
                return cn_sent_syn;
            case 225:
                return en_strn_exam;
            case 226:
                return en_scne_exam;
            case 227:
                return en_pqan_exam;
            case 228:
                return en_q3a5_exam;
            case 229:
                return en_oesy_exam;
            case 230:
                return en_pict_exam;
            case 231:
                return en_prtl_exam;
            default:
                return en_word_score;
        }
    }

    /**
     * Returns the dotted type string rather than the constant name, so concatenation and log
     * output show, e.g., "cn.sent.syn".
     */
    @Override
    public String toString() {
        return type;
    }
}
