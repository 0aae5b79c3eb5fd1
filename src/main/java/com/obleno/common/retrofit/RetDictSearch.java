/*
 * Retrofit endpoint that posts a PostDictWordSearch body to Dict/Search and parses the reply as
 * DictWordData once the Call runs.
 */
package com.obleno.common.retrofit;

import com.obleno.common.data.DictWordData;
import com.obleno.common.data.PostDictWordSearch;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RetDictSearch {

    @POST("Dict/Search")
    Call<DictWordData> getDictSearch(@Body PostDictWordSearch request);
}
