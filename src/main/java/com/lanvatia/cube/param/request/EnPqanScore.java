/*
 * Open-answer scoring parameters using the en_pqan_exam core type and the given reference text.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.RefText;

/**
 * 个人问答评测
 */
public class EnPqanScore extends OpenParam {

    public EnPqanScore(RefText refText) {
        this.setCoreType(CoreType.en_pqan_exam);
        this.setOpenRefText(refText);
    }
}
