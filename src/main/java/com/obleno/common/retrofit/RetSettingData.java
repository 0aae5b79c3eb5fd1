/*
 * Retrofit endpoint that issues a POST with no body to its user path and parses the reply as
 * PersonalSetttingData.
 */
package com.obleno.common.retrofit;

import com.obleno.common.data.PersonalSetttingData;

import retrofit2.Call;
import retrofit2.http.POST;

public interface RetSettingData {

    @POST("user/1/getUserAchievementBasicData")
    Call<PersonalSetttingData> getSettingData();

}
