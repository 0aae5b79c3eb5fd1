/*
 * Uploads the events stored through LiteDao as a FlatBuffers-encoded POST body, and fetches server
 * time to record its offset from the device clock. The public postData first resends any rows in
 * the fail store, then sends the main store's events with the stored TSWInfo rows attached. Each
 * batch goes through the private overload, which checks the work switch, serializes the batch and
 * enqueues the request. Both requests are asynchronous and can be in flight at once, and their
 * callbacks decide whether rows are deleted or moved to the fail store. Every request uses one
 * lazily created OkHttpClient.
 */
package com.ralbevo.track.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.flatbuffers.FlatBufferBuilder;
import com.ralbevo.track.common.MLSFConstans;
import com.ralbevo.track.dao.LiteDao;
import com.ralbevo.track.flat.data.event.data.TData;
import com.ralbevo.track.flat.data.event.data.TEventItem;
import com.ralbevo.track.flat.data.event.data.TSWInfo;
import com.ralbevo.track.flat.data.event.data.TTrackEvent;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TNetwork {

    /**
     * Shared by postData and getServerTime, so both use one connection pool and dispatcher.
     */
    private static OkHttpClient singleton;
    /**
     * 单例获取OkHttpClient
     */
    public static OkHttpClient getClient() {
        // The first check skips the lock once the client exists; the second, inside the lock,
        // keeps two threads that both saw null from building two clients.
        if (singleton == null) {
            synchronized (TNetwork.class) {
                if (singleton == null) {
                    singleton = new OkHttpClient();
                }
            }
        }
        return singleton;
    }
    /**
     * Every member is static, so the class is never instantiated.
     */
    private TNetwork(){}

    /**
     * 上传采集数据
     * @param context 上下文
     */
    public static void postData(final Context context){

        ///////////////// 1、优先处理失败数据 ////////////////////////
        //1.1.获取失败的数据
        ArrayList<TTrackEvent> failTrackEvents = LiteDao.getFail(context,TTrackEvent.class);
        //1.2.如果失败的数据>0，则执行重传功能
        if(failTrackEvents.size()>0) {
            // Failed batches are resent before new ones. On failure nothing is done, because the
            // rows are still in the fail store. OkHttp calls onResponse for any HTTP status, so
            // the fail rows sent are deleted only when the server accepts them.
            postData(context, failTrackEvents, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // 失败做的操作 已经存数据库
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // isSuccessful covers only 2xx codes, so any other status leaves the fail
                        // rows in place for the next call.
                        if (response.isSuccessful()) {
                            // 成功做的操作 删除已上传的失败数据
                            LiteDao.delFail(context,TTrackEvent.class,failTrackEvents.size());
                        }
                    } finally {
                        // Closing in finally releases the connection even when delFail throws.
                        response.body().close();
                    }
                }
            });
        }

        ///////////////// 2、处理正常数据 ////////////////////////
        //2.1.获取正常数据
        ArrayList<TTrackEvent> tTrackEvents = LiteDao.getMain(context,TTrackEvent.class);
        // The TSWInfo rows are read together with the events so the success handler can delete the
        // same count it sent.
        ArrayList<TSWInfo> tswInfos = LiteDao.getMain(context,TSWInfo.class);
        //2.2.如果正常数据>0，则执行正常功能
        if(tTrackEvents.size()>0) {
            //将swInfos数据写入到正常数据
            if(tswInfos.size()>0 && tTrackEvents.get(0).tDatas.size()>0){
                // Only the first event's first TData carries them; with 3 events and 5 TSWInfo
                // rows, all 5 go on event 0's tDatas[0].
                tTrackEvents.get(0).tDatas.get(0).eventExt.swInfos = tswInfos;
            }
            // On failure the main rows move to the fail store and are then removed from main, so
            // the next call resends them in step 1. On success the rows sent are removed from both
            // main tables; rows stored meanwhile wait for the next upload.
            postData(context, tTrackEvents, new Callback() {
                // The main store is read again here instead of using tTrackEvents, so rows stored
                // after the send are moved to the fail store as well.
                @Override
                public void onFailure(Call call, IOException e) {
                    //1.重新获取正常数据
                    ArrayList<TTrackEvent> trackEvents = LiteDao.getMain(context,TTrackEvent.class);
                    //2.上传失败，把数据保存到失败里
                    LiteDao.setFail(context,trackEvents);
                    //3.删除正常数据
                    LiteDao.delMain(context,TTrackEvent.class);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            // 成功做的操作 删除已上传的数据
                            LiteDao.delMain(context,TTrackEvent.class,tTrackEvents.size());
                            // This deletes as many TSWInfo rows as were read before sending,
                            // whether or not they were attached.
                            LiteDao.delMain(context,TSWInfo.class,tswInfos.size());
                        }
                    } finally {
                        response.body().close();
                    }
                }
            });
        }
    }

    /**
     *  上传采集数据
     * @param context 上下文
     * @param tTrackEvents flat数据集
     * @param responseCallback 回调接口
     */
    private static void postData(Context context,ArrayList<TTrackEvent> tTrackEvents,Callback responseCallback){

        //判断总开关，是否工作
        if(!MLSFConstans.MODE_IS_WORK){
            // Neither callback runs on this return, so no rows are deleted or moved, and they wait
            // for a later call made with the switch on.
            return;
        }

        //1、得到转换后的二进制
        FlatBufferBuilder builder = TDataTypeTransformer.transformerTrackEventsToFlat(tTrackEvents);

        //本地测试模式-多条数据时打印本次上传内容
        if(tTrackEvents.size()>1){
            // The batch is logged only in local test mode and only when it has more than one
            // event.
            if (MLSFConstans.MODE_NETWORK_LOCAL_TEST) {
                TLogUtils.w("","准备打印本次的postData->size为：" + tTrackEvents.size());
                for (TTrackEvent trackEvent : tTrackEvents) {
                    TLogUtils.w("","postData 【TTrackEvent】：" + TrackFlatUtils.getClassPrint(trackEvent));
                    TLogUtils.w("","postData 【TData" + "      】：->size为：" + trackEvent.tDatas.size());

                    // Events without TData, or TData without items, print just their header lines.
                    if (trackEvent.tDatas != null && trackEvent.tDatas.size()>0) {
                        for (TData tData : trackEvent.tDatas) {
                            TLogUtils.w("","postData 【TData      】：" + TrackFlatUtils.getClassPrint(tData));
                            TLogUtils.w("","postData 【TEventItem 】：->size为：" + tData.events.size());
                            if (tData.events != null && tData.events.size()>0) {
                                for (TEventItem tEventItem : tData.events) {
                                    TLogUtils.w("", "postData 【TEventItem 】："   + TrackFlatUtils.getClassPrint(tEventItem));
                                }
                            }
                        }
                    }
                }
                TLogUtils.w("", "结束打印本次的postData");
            }
        }

        //2、根据环境，设置不同的URL
        final String URL = MLSFConstans.MODE_NETWORK_LOCAL_TEST ?
                "http://203.0.113.10:6080/analysisCollect/dcb" :
                MLSFConstans.host("http://collector.example/") + "analysisCollect/dcb";
        //3、okhttp
        OkHttpClient client = getClient();
        MediaType mediaType = MediaType.parse("text/html");
        // The FlatBuffers bytes from the builder become the raw request body.
        RequestBody requestBody = RequestBody.create(mediaType, builder.sizedByteArray());
        Request request = new Request.Builder().url(URL).post(requestBody).build();
        // enqueue returns at once, and the callback later runs on an OkHttp worker thread, so
        // postData finishes before any upload completes.
        client.newCall(request).enqueue(responseCallback);
    }

    /**
     * 专用接口，获取服务器时间，并保存与本地时间的差值
     * @param context 上下文
     */
    public static void getServerTime(final Context context) {
        // This request also uses the shared client and sends an empty JSON object as its body.
        OkHttpClient client = getClient();
        MediaType mediaType = MediaType.parse("text/html");
        RequestBody requestBody = RequestBody.create(mediaType, "{}");
        Request request = new Request.Builder()
                .url(MLSFConstans.host("http://api.example/") + "mobapi/Health/GetServerTime")
                .header("version", "2.0.0")
                .post(requestBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The status code is not checked; a body that is not a JSON object throws
                    // JSONException, which is swallowed, and nothing is saved.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    String data = jsonObject.optString("Data");
                    if (!TextUtils.isEmpty(data)) {
                        // The offset is server time minus local time; a server value of 1000005000
                        // read at local 1000000000 stores 5000, so adding it to the local clock
                        // gives server time.
                        long diff = Long.parseLong(data) - System.currentTimeMillis();
                        TSharedPreferencesUtils.setData(context, "SERVER_TIME_DIFF", diff);
                    }
                } catch (JSONException e) {}
            }
        });
    }
}
