/*
 * Builds the JSON that creates the scoring engine. It does this either from structured parts (key,
 * provision, cloud, native, VAD) chosen by the constructor, or verbatim from a caller-supplied
 * JSON string. The JSON constructor sets isManual and leaves every part null. For that reason each
 * public accessor first checks isManual or whether the part exists, then returns a neutral value
 * (null, false, 0) or does nothing. getCoreCreateParams serializes whichever parts exist, and
 * getSupportCoreTypes derives the scoring types from the cloud or native part; launch parameters
 * are refused.
 */
package com.lanvatia.cube.param;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.pattern.Cloud;
import com.lanvatia.cube.pattern.Key;
import com.lanvatia.cube.pattern.Native;
import com.lanvatia.cube.pattern.Provision;
import com.lanvatia.cube.pattern.Vad;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引擎创建参数封装 <br>
 * <p>主要封装引擎创建时的各项参数</p><br>
 */
public class CoreCreateParam extends CoreParam {

    static final String TAG = "CoreCreateParam";

    /**
     * Engine-create parts. Each stays null in manual mode, and the structured constructors set
     * only one of _cloud and _native.
     */
    private Key _key;

    private Provision _provision;

    private Cloud _cloud;

    private Native _native;

    private Vad _vad;

    /**
     * Set only by the JSON constructor; once it is true, the structured accessors bypass the
     * parts, which were never created.
     */
    private boolean isManual;

    private Cloud getCloud() {
        return _cloud;
    }

    private void setCloud(Cloud cloud) {
        this._cloud = cloud;
    }

    private Native getNative() {
        return _native;
    }

    private void setNative(Native _native) {
        this._native = _native;
    }

    private Vad getVad() {
        return _vad;
    }

    private void setVad(Vad vad) {
        this._vad = vad;
    }

    private Provision getProvision1() {
        return _provision;
    }

    private void setProvision1(Provision provision) {
        this._provision = provision;
    }

    private Key getKey() {
        return _key;
    }

    private void setKey(Key key) {
        this._key = key;
    }

    /**
     * 获得创建引擎时的《AppKey》
     */
    public String getAppKey() {
        // Every structured constructor creates a Key, so only manual mode needs the null return.
        return isManual ? null : getKey().getAppKey();
    }

    /**
     * 设置创建引擎时的《AppKey》（appKey）
     *
     * @param appKey 开发者 AppKey
     */
    public void setAppKey(String appKey) {
        if (!isManual) {
            getKey().setAppKey(appKey);
        }
    }

    /**
     * 获得创建引擎时的《SecretKey》
     */
    public String getSecretKey() {
        return isManual ? null : getKey().getSecretKey();
    }

    /**
     * 设置创建引擎时的《SecretKey》（secretKey）
     *
     * @param secretKey 开发者 SecretKey
     */
    public void setSecretKey(String secretKey) {
        if (!isManual) {
            getKey().setSecretKey(secretKey);
        }
    }

    /**
     * 获得创建引擎时的 <b>Android授权文件</b>所在路径
     */
    public String getProvision() {
        return isManual ? null : getProvision1().getProvisionPath();
    }

    /**
     * 设置创建引擎时的 <b>Android授权文件</b>所在路径
     */
    public void setProvision(String provision) {
        if (!isManual) {
            getProvision1().setProvisionPath(provision);
        }
    }

    // 能力说明：是否开启云能力
    /**
     * 获得创建引擎时是否《开启云能力》
     */
    public boolean isCloudEnable() {
        // Returns false in manual mode or when the parameters were built for native scoring (no
        // cloud part); otherwise returns the cloud part's flag.
        return isManual || _cloud == null ? false : getCloud().isEnable();
    }

    /**
     * 设置创建引擎时是否《开启云能力》（enable）
     */
    public void setCloudEnable(boolean enable) {
        // Checks only _cloud. In manual mode _cloud is also null, so the call is a no-op there,
        // and it is likewise ignored for native-only parameters.
        if (_cloud != null) {
            getCloud().setEnable(enable);
        }
    }

    // 能力说明：云能力服务器地址
    /**
     * 获得创建引擎时的《云能力服务器地址》
     */
    public String getCloudServer() {
        return isManual || _cloud == null ? null : getCloud().getServer();
    }

    /**
     * 设置创建引擎时的《云能力服务器地址》（server）
     */
    public void setCloudServer(String server) {
        if (_cloud != null) {
            getCloud().setServer(server);
        }
    }

    // 能力说明：云能力服务器集群地址
    /**
     * 获得创建引擎时的《云能力服务器地址》集群
     */
    public String getCloudServerList() {
        return isManual || _cloud == null ? null : getCloud().getServerList();
    }

    /**
     * 设置创建引擎时的《云能力服务器地址》集群（serverList）
     */
    public void setCloudServerList(String serverList) {
        if (_cloud != null) {
            getCloud().setServerList(serverList);
        }
    }

    /**
     * 获得创建引擎时的《云打分连接超时时间》
     */
    public int getCloudConnectTimeout() {
        // A result of 0 signals manual mode or a missing cloud part rather than a configured
        // timeout.
        return isManual || _cloud == null ? 0 : getCloud().getConnectTimeout();
    }

    /**
     * 设置创建引擎时的《云打分连接超时时间》（connectTimeout）
     */
    public void setCloudConnectTimeout(int connectTimeout) {
        if (!isManual && _cloud != null) {
            getCloud().setConnectTimeout(connectTimeout);
        }
    }

    /**
     * 获得创建引擎时的《云打分服务端超时时间》
     */
    public int getCloudServerTimeout() {
        return isManual || _cloud == null ? 0 : getCloud().getServerTimeout();
    }

    /**
     * 设置创建引擎时的《云打分服务端超时时间》（serverTimeout）
     */
    public void setCloudServerTimeout(int serverTimeout) {
        if (!isManual && _cloud != null) {
            getCloud().setServerTimeout(serverTimeout);
        }
    }

    // 能力说明：是否开启本地能力
    /**
     * 获得创建引擎时是否《开启本地能力》
     */
    public boolean isNativeEnable() {
        return isManual || _native == null ? false : getNative().isEnable();
    }

    /**
     * 设置创建引擎时是否《开启本地能力》（enable）
     */
    public void setNativeEnable(boolean enable) {
        if (!isManual && _native != null) {
            getNative().setEnable(enable);
        }
    }

    // 能力说明：本地能力资源描述
    /**
     * 获得创建引擎时的《本地能力资源描述》
     *
     * @see com.lanvatia.cube.NativeResource
     */
    public List<NativeResource> getNativeResources() {
        // Returns null for cloud-only or manual parameters; otherwise returns the list held by the
        // native part.
        return isManual || _native == null ? null : getNative().getNativeResources();
    }

    /**
     * 设置创建引擎时的《本地能力资源描述》（nativeResources）
     *
     * @see com.lanvatia.cube.NativeResource
     */
    public void setNativeResources(List<NativeResource> nativeResources) {
        if (!isManual && _native != null) {
            getNative().setNativeResources(nativeResources);
        }
    }

    // 能力说明：是否开启静音检测
    /**
     * 获得创建引擎时是否《开启音频端点检测》
     */
    public boolean isVadEnable() {
        // Needs no _vad null check because every structured constructor creates a Vad.
        return isManual ? false : getVad().isVadEnable();
    }

    /**
     * 设置创建引擎时是否《开启音频端点检测》（vadEnable）
     */
    public void setVadEnable(boolean vadEnable) {
        if (!isManual) {
            getVad().setVadEnable(vadEnable);
        }
    }

    // 能力说明：静音检测资源所在路径
    /**
     * 获得创建引擎时的《音频端点检测资源的路径》
     */
    public String getVadResPath() {
        return isManual ? null : getVad().getVadPath();
    }

    /**
     * 设置创建引擎时的《音频端点检测资源的路径》（vadResPath）
     */
    public void setVadResPath(String vadResPath) {
        if (!isManual) {
            getVad().setVadPath(vadResPath);
        }
    }

    /**
     * 音频前端点检测时间 <br>
     */
    public int getVadSpeechLowSeek() {
        return isManual ? 0 : getVad().getSpeechLowSeek();
    }

    public void setVadSpeechLowSeek(int vadSpeechLowSeek) {
        if (!isManual) {
            getVad().setSpeechLowSeek(vadSpeechLowSeek);
        }
    }

    /**
     * 音频采样率 <br>
     */
    public int getVadSampleRate() {
        return isManual ? 0 : getVad().getSampleRate();
    }

    public void setVadSampleRate(int vadSampleRate) {
        if (!isManual) {
            getVad().setSampleRate(vadSampleRate);
        }
    }

    /**
     * 是否去除音频首尾静音段 <br>
     */
    public boolean isVadStrip() {
        return isManual ? false : getVad().getStrip();
    }

    public void setVadStrip(boolean vadStrip) {
        if (!isManual) {
            getVad().setStrip(vadStrip);
        }
    }

    /**
     * 默认构造方法
     *
     * @see com.lanvatia.core.CoreType#en_word_score CoreType.en_word_score
     * @see com.lanvatia.core.CoreType#en_sent_score CoreType.en_sent_score
     * @see com.lanvatia.core.CoreType#en_pred_score CoreType.en_pred_score
     * @see com.lanvatia.core.CoreType#en_sent_syn CoreType.en_sent_syn
     */
    public CoreCreateParam() {
        // Cloud defaults: online, a Cloud on a built-in default server, VAD off, and a fresh Key
        // and Provision for the caller to fill in.
        setNative(null);
        setOnline(true);
        setKey(new Key());
        setProvision1(new Provision());
        setCloud(new Cloud("ws://cloud.example:8080"));
        setVad(new Vad(false));
    }

    /**
     * 使用云打分服务构造引擎创建参数
     *
     * @param server                 云服务器响应地址
     * @param connectTimeout         连接超时时间
     * @param responseTimeout        响应超时时间
     * @param isVadEnable            是否启用音频端点检测
     * @see com.lanvatia.core.CoreType#en_word_score CoreType.en_word_score
     * @see com.lanvatia.core.CoreType#en_sent_score CoreType.en_sent_score
     * @see com.lanvatia.core.CoreType#en_pred_score CoreType.en_pred_score
     * @see com.lanvatia.core.CoreType#en_sent_syn CoreType.en_sent_syn
     */
    public CoreCreateParam(String server, int connectTimeout, int responseTimeout, boolean isVadEnable) {
        setNative(null);
        setOnline(true);
        setKey(new Key());
        setProvision1(new Provision());
        // Same as the default setup but with the caller's server and both timeouts. Native stays
        // null, so getSupportCoreTypes reports the fixed cloud type set.
        setCloud(new Cloud(server, connectTimeout, responseTimeout));
        setVad(new Vad(isVadEnable));
    }

    /**
     * 使用本地打分服务构造引擎创建参数
     *
     * @param nativeResources 本地资源列表
     * @param isVadEnable     是否启用音频端点检测
     */
    public CoreCreateParam(List<NativeResource> nativeResources, boolean isVadEnable) {
        // Native setup: cloud is null, so the cloud setters become no-ops and getSupportCoreTypes
        // lists one type per native resource.
        setCloud(null);
        setOnline(false);
        setKey(new Key());
        setNative(new Native(nativeResources));
        setProvision1(new Provision());
        setVad(new Vad(isVadEnable));
    }

    /**
     * 使用自定义配置方案构造引擎创建参数
     *
     * @param jsonConfig 自定义引擎创建配置
     */
    public CoreCreateParam(String jsonConfig) {
        // Manual mode: the raw JSON is kept and later returned unchanged by getCoreCreateParams;
        // only a few fields are read from it here.
        isManual = true;
        setJsonConfig(jsonConfig);
        try {
            JSONObject coreJson = new JSONObject(jsonConfig);
            // Online exactly when the JSON has a top-level cloud key. For example, {"cloud":{}}
            // gives online and {"native":{}} gives offline.
            setOnline(coreJson.has("cloud"));
            if (coreJson.has("appKey")) {
                // appKey, secretKey and userId are copied into getConfig() because no Key part
                // exists in manual mode.
                getConfig().setAppKey(coreJson.getString("appKey"));
            }
            if (coreJson.has("secretKey")) {
                getConfig().setSecretKey(coreJson.getString("secretKey"));
            }
            if (coreJson.has("userId")) {
                getConfig().setUserId(coreJson.getString("userId"));
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged. isManual and jsonConfig stay set, while the online
            // flag and the config keep whatever values they had.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilt on each getCoreCreateParams call and then filled by insertJson, which needs it to be
     * non-null first.
     */
    private volatile JSONObject engineParams;

    /**
     * Copies every top-level key of config into engineParams, flattening it. A key already present
     * is overwritten, so provision values win over key values with the same name. A null config
     * adds nothing.
     */
    private void insertJson(JSONObject config) throws JSONException {
        if (config != null) {
            Iterator<String> iterator = config.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                engineParams.put(key, config.get(key));
            }
        }
    }

    /**
     * 获得创建引擎的初始化配置(JSON格式)
     */
    @Override
    public String getCoreCreateParams() throws JSONException {
        // When a JSON config is set (the manual constructor sets one), it is returned verbatim and
        // none of the parts is consulted.
        if (jsonConfig != null) {
            return jsonConfig;
        }
        // Key and provision fields go at the top level, while cloud, native and vad are nested
        // under their own names. For example, a cloud setup yields the top-level key and provision
        // fields plus cloud and vad objects, with no native entry.
        engineParams = new JSONObject();
        if (_key != null) {
            insertJson(getKey().toJsonObject());
        }
        if (_provision != null) {
            insertJson(getProvision1().toJsonObject());
        }
        if (_cloud != null) {
            engineParams.put("cloud", getCloud().toJsonObject());
        }
        if (_native != null) {
            engineParams.put("native", getNative().toJsonObject());
        }
        if (_vad != null) {
            engineParams.put("vad", getVad().toCreateJsonObject());
        }
        return engineParams.toString();
    }

    /* (non-Javadoc)
     * @see com.lanvatia.cube.param.CoreParam#getCoreLaunchParams()
     */
    @Override
    public String getCoreLaunchParams() throws JSONException {
        // Creation parameters never carry launch settings; CoreLaunchParam supplies those.
        throw new JSONException("Forbiddened.");
    }

    /**
     * Derives the scoring types the engine can serve. Cloud takes precedence and returns a fixed
     * list of seven English and Chinese types. Otherwise each native resource contributes its own
     * type in list order, so two resources give a two-element array. Returns null in manual mode,
     * or when the native list is null or empty.
     */
    public CoreType[] getSupportCoreTypes() {
        if (_cloud != null) {
            return new CoreType[]{
                    CoreType.en_word_score, CoreType.en_sent_score, CoreType.en_pred_score, CoreType.en_sent_syn,
                    CoreType.cn_word_score, CoreType.cn_sent_score, CoreType.cn_sent_syn};
        }
        if (_native != null) {
            List<NativeResource> resources = _native.getNativeResources();
            if (resources != null && !resources.isEmpty()) {
                CoreType[] types = new CoreType[resources.size()];
                for (NativeResource resource : resources) {
                    types[resources.indexOf(resource)] = resource.getCoreType();
                }
                return types;
            }
        }
        return null;
    }
}
