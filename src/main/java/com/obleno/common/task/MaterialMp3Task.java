/*
 * Posts a material id, a junior flag and a session period to the GreenDay study plan service, and
 * parses the reply into MaterialMp3Data.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.MaterialMp3Data;
import com.obleno.common.data.MaterialMp3Post;

public class MaterialMp3Task extends HttpConnectTask {
    public MaterialMp3Task(Context context) {
        super(context);
        setUrl(setting.getGreenDayHost() + "OxfordLesson/StudyPlan/GetMaterialMp3");
        setMethod(METHOD_POST);
    }

    public void setParams(MaterialMp3Post materialMp3Post) {
        try {
            // The body is built from the caller's MaterialMp3Post plus a fixed version of 1.0. Any
            // error while filling it is swallowed, leaving the fields put so far.
            jsonObject.put("MaterialId", materialMp3Post.getMaterialId());
            jsonObject.put("IsJunior", materialMp3Post.isJunior());
            jsonObject.put("SessionPeriod", materialMp3Post.getSessionPeriod());
            jsonObject.put("version", "1.0");
        } catch (Exception e) {
        }
    }

    @Override
    public Object dataHandler(Object responseData) {
        MaterialMp3Data result = null;
        try {
            Gson gson = new Gson();
            // A parse error is only logged and gives null; nothing is reported.
            result = gson.fromJson(responseData.toString(), MaterialMp3Data.class);
        } catch (Exception e) {
            SDKLog.e("app config parse error:", "Get attend list date parser error:" + e);
        }
        return result;
    }
}
