/*
 * Open-answer scoring parameters using the en_pict_exam core type and the given reference text.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.RefText;

/**
 * 看图说话评测
 */
public class EnPictScore extends OpenParam {

    public EnPictScore(RefText refText) {
        this.setCoreType(CoreType.en_pict_exam);
        this.setOpenRefText(refText);
    }
}
