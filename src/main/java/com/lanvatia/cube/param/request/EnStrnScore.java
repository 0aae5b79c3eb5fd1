/*
 * Open-answer scoring parameters using the en_strn_exam core type and the given reference text.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.RefText;

/**
 * 复述型评测
 */
public class EnStrnScore extends OpenParam {

    public EnStrnScore(RefText refText) {
        this.setCoreType(CoreType.en_strn_exam);
        this.setOpenRefText(refText);
    }
}
