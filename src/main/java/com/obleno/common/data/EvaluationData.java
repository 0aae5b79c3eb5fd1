package com.obleno.common.data;

import java.util.List;

/** Classes of a period with their evaluation state. */
public class EvaluationData {
    private List<EvaluationInfoData> rtnData;

    public List<EvaluationInfoData> getRtnData() {
        return rtnData;
    }
}
