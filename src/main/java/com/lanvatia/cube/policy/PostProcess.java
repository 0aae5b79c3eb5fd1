/*
 * Hook for rewriting a recognition result string; the four-argument form ignores the scoring
 * context unless a subclass overrides it.
 */
package com.lanvatia.cube.policy;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.Rank;

/**
 * 评测结果后处理
 */
public abstract class PostProcess {

    public abstract String process(String recResult);

    /** 按打分类型、分制与在线方式处理；默认同 process(String) */
    public String process(String recResult, CoreType coreType, Rank rank, boolean isOnline) {
        return process(recResult);
    }
}
