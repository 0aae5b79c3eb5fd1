/*
 * Open-answer scoring parameters using the en_oesy_exam core type and the given reference text.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.RefText;

/**
 * 口头作文评测
 */
public class EnOseyScore extends OpenParam {

    public EnOseyScore(RefText refText) {
        this.setCoreType(CoreType.en_oesy_exam);
        this.setOpenRefText(refText);
    }
}
