/*
 * Looks up a word in the dictionary service asynchronously and reports progress and the result
 * through an optional listener. A call shows progress and enqueues the Retrofit request. When it
 * completes, the listener is shown the dictionary entry or told there was no match, and then
 * progress is dismissed. An error only dismisses progress, passing along the failure status.
 */
package com.renronex.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.obleno.common.data.DictWordData;
import com.obleno.common.data.PostDictWordSearch;
import com.obleno.common.retrofit.RetDictSearch;
import com.ralbevo.androidcore.apisdk.http.Entry;
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCall;
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCallBack;
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitManager;
import com.ralbevo.baseframeworklibrary.common.TraceLog;

import retrofit2.Call;
import retrofit2.Response;

public class TMUtils {
    

    //词典查询
    public static void dictWordSearch(final Activity activity, final String word, final OnProgressStatusListener listener) {
        // A null or empty word returns at once with no listener callbacks, so no progress is
        // shown.
        if (!TextUtils.isEmpty(word)) {
            if(listener!=null){
                listener.onShowProgress();
            }
            PostDictWordSearch postDictWordSearch = new PostDictWordSearch(word);
            RetrofitCall<DictWordData> call = RetrofitManager.getInstance().getPackageCall(RetrofitManager.getInstance().getGreenDayService(RetDictSearch.class).getDictSearch(postDictWordSearch));
            call.enqueue(new RetrofitCallBack<DictWordData>() {
                @Override
                public void onTaskDone(Call<DictWordData> call, Response<DictWordData> response) {
                    TraceLog.i();
                    // The result callbacks are skipped once the activity is finishing, but the
                    // dismissal below still runs, so progress is not left showing.
                    if (activity != null && !activity.isFinishing()) {
                        DictWordData dictWordData = response.body();
                        // A body counts as a hit only when it has data with at least one
                        // description. A null body or an empty list is reported as no match.
                        if (dictWordData != null && dictWordData.getData() != null && dictWordData.getData().getDescList() != null && dictWordData.getData().getDescList().size() > 0) {
                            if(listener!=null){
                                listener.onShowDictDialog(dictWordData);
                            }
                        } else {
                            if(listener!=null) {
                                listener.onSearchNullWord();
                            }
                        }
                    }
                    if(listener!=null) {
                        // Passing null marks normal completion, unlike the error path, which
                        // passes the request status.
                        listener.onDismissProgress(null);
                    }
                }

                @Override
                public void onTaskError(Call<DictWordData> call, Entry.Status status) {
                    Log.d("jimmy", "onTaskError");
                    if(listener!=null) {
                        // Errors skip the activity check and the no-match callback, so listeners
                        // learn of the failure only from the status.
                        listener.onDismissProgress(status);
                    }
                }
            });
        }
    }



    public interface OnProgressStatusListener{
        void  onDismissProgress(Entry.Status status);
        void  onShowProgress();
        void  onShowDictDialog(DictWordData dictWordData);
        void  onSearchNullWord();
    }
}
