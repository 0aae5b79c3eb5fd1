/*
 * Open-answer scoring parameters using the en_q3a5_exam core type and the given reference text.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.RefText;

/**
 * 三问五答评测
 */
public class EnQ3a5Score extends OpenParam {

    public EnQ3a5Score(RefText refText) {
        this.setCoreType(CoreType.en_q3a5_exam);
        this.setOpenRefText(refText);
    }
}
