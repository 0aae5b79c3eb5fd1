/*
 * Open-answer scoring parameters using the en_prtl_exam core type and the given reference text.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.RefText;

/**
 * 个人陈述评测
 */
public class EnPrtlScore extends OpenParam {

    public EnPrtlScore(RefText refText) {
        this.setCoreType(CoreType.en_prtl_exam);
        this.setOpenRefText(refText);
    }
}
