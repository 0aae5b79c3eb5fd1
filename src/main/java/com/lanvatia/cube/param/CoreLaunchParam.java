/*
 * Builds the JSON that starts one scoring session, either verbatim from a caller JSON string or
 * from parts created by the structured constructors. Those parts are app, audio, result, VAD and a
 * RequestWrapper holding the scoring request. The JSON constructor sets isManual and creates none
 * of these parts, so the guarded accessors return null, false or 0 and their setters do nothing.
 * The per-type request options, however, reach straight into the request wrapper. For Chinese word
 * and sentence types the reference text may be converted to phonetic form before it is stored.
 * getCoreLaunchParams assembles the JSON; create parameters are refused.
 */
package com.lanvatia.cube.param;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.param.request.ScoreParam;
import com.lanvatia.cube.pattern.App;
import com.lanvatia.cube.pattern.Audio;
import com.lanvatia.cube.pattern.AudioCompress;
import com.lanvatia.cube.pattern.AudioType;
import com.lanvatia.cube.pattern.Continue;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.pattern.RefText;
import com.lanvatia.cube.pattern.RequestWrapper;
import com.lanvatia.cube.pattern.Result;
import com.lanvatia.cube.pattern.Vad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 《开始打分请求参数》封装着各种打分类型的请求参数 打分结果格式（result）
 */
public class CoreLaunchParam extends CoreParam {

    /**
     * Sent as 1 or 0 in the launch JSON; the structured constructors start it at false.
     */
    private boolean _soundIntensityEnable;

    /**
     * Session parts. All stay null in manual mode, and each structured constructor creates a fresh
     * set.
     */
    private Vad _vad;
    private App _app;
    private Audio _audio;
    private Result result;
    private RequestWrapper _request;
    private int textMode;
    /**
     * Set only by the JSON constructor; the guarded accessors then skip the parts, which were
     * never created.
     */
    private boolean isManual;

    private App getApp() {
        return _app;
    }

    private void setApp(App app) {
        this._app = app;
    }

    private Audio getAudio() {
        return _audio;
    }

    private void setAudio(Audio audio) {
        this._audio = audio;
    }

    private Vad getVad() {
        return _vad;
    }

    private void setVad(Vad vad) {
        this._vad = vad;
    }

    private RequestWrapper getRequestWrapper() {
        return _request;
    }

    private void setRequestWrapper(RequestWrapper request) {
        this._request = request;
    }

    private void setResult(Result result) {
        this.result = result;
    }

    private Result getResult() {
        return result;
    }

    /**
     * 获取打分的难度系数类型
     */
    public Rank getRank() {
        // Rank lives on the ScoreParam inside the request wrapper, so this and the precision
        // accessors depend on the wrapper created by the structured constructors.
        return isManual ? null : getRequestWrapper().getRequest().getRank();
    }

    /**
     * 设置打分的难度系数类型
     */
    public void setRank(Rank rank) {
        if (!isManual) {
            getRequestWrapper().getRequest().setRank(rank);
        }
    }

    /**
     * 获得打分精细度配置参数
     */
    public float getPrecision() {
        return isManual ? 0 : getRequestWrapper().getRequest().getPrecision();
    }

    /**
     * 设置打分精细度配置参数
     *
     * @param scoreUnit 打分精细度配置参数
     */
    public void setPrecision(float scoreUnit) {
        if (!isManual) {
            getRequestWrapper().getRequest().setPrecision(scoreUnit);
        }
    }

    public boolean isSoundIntensityEnable() {
        return _soundIntensityEnable;
    }

    public void setSoundIntensityEnable(boolean enable) {
        this._soundIntensityEnable = enable;
    }

    /**
     * Kept beside the request wrapper so callers can read them back. The RefText constructor does
     * not set _refText, so getRefText returns null for instances built that way.
     */
    private CoreType coreType;
    private String _refText;

    /**
     *  设置开始打分时应使用的 coreType；应与 refText 一致。
     */
    public void setCoreType(CoreType coreType) {
        // Only updates this field and does not touch the RequestWrapper built in the constructor.
        this.coreType = coreType;
    }

    public CoreType getCoreType() {
        return coreType;
    }

    /**
     * 设置开始打分时应使用的 refText；应与 coreType 一致。
     */
    public void setRefText(String refText) {
        // Likewise only updates the field: the text is not converted to phonetic form and the
        // request wrapper is not rebuilt.
        this._refText = refText;
    }

    public String getRefText() {
        return _refText;
    }

    /**
     * 设置开始调用打分引擎时，是否采用《文本模式》获取《文本信息》
     * @param mode 文本模式
     */
    public void setTextMode(int mode) {
        // Goes through getRequest, which returns null in manual mode, so text mode works only with
        // the structured constructors.
        getRequest().setTextMode(mode);
    }

    public int getTextMode() {
        return getRequest().getTextMode();
    }

    // 能力说明：结果中是否包含《详情结果》对象
    /**
     * 获得是否使用详细结果标志
     */
    public boolean isResultUseDetails() {
        // Unguarded: relies on the Result part, which only the structured constructors create.
        return getResult().isUseDetails();
    }

    /**
     * 设置是否在结果 Json 中使用详情结果（useDetails）
     *
     * @param useDetails true（使用），或者是 false（不使用）
     */
    public void setResultUseDetails(boolean useDetails) {
        // Writes to the Result part that getCoreLaunchParams serializes under result, so changes
        // made before that call reach the JSON.
        getResult().setUseDetails(useDetails);
    }

    /**
     * 获得单独设置的《用户 ID》
     */
    public String getAppUserId() {
        // The user id lives on the App part, which is serialized under app in the launch JSON.
        return isManual ? null : getApp().getUserId();
    }

    /**
     * 设置单独设置的《用户 ID》（userId）
     */
    public void setAppUserId(String userId) {
        if (!isManual) {
            getApp().setUserId(userId);
        }
    }

    /**
     * 获得《录音编码类型》
     * @see com.lanvatia.cube.pattern.AudioType
     */
    public AudioType getAudioType() {
        return isManual ? null : getAudio().getAudioType();
    }

    /**
     * 设置《录音编码类型》（audioType）
     * @see com.lanvatia.cube.pattern.AudioType
     */
    public void setAudioType(AudioType audioType) {
        // Ignored in manual mode; otherwise the value is stored on the Audio part serialized under
        // audio.
        if (!isManual) {
            getAudio().setAudioType(audioType);
        }
    }

    /**
     * 音频声道数 <br>
     * 音频采样位宽 <br>
     * 音频采样率 <br>
     * 音频实时压缩 <br>
     */
    public int getAudioChannel() {
        // Returns 0 in manual mode, where no Audio part exists. Otherwise the audio values come
        // from the Audio part, which the structured constructors create without arguments.
        return isManual ? 0 : getAudio().getChannel();
    }

    public void setAudioChannel(int audioChannel) {
        if (!isManual) {
            getAudio().setChannel(audioChannel);
        }
    }

    public int getAudioSampleBytes() {
        return isManual ? 0 : getAudio().getSampleBytes();
    }

    public void setAudioSampleBytes(int audioSampleBytes) {
        if (!isManual) {
            getAudio().setSampleBytes(audioSampleBytes);
        }
    }

    public int getAudioSampleRate() {
        return isManual ? 0 : getAudio().getSampleRate();
    }

    public void setAudioSampleRate(int audioSampleRate) {
        if (!isManual) {
            getAudio().setSampleRate(audioSampleRate);
        }
    }

    public AudioCompress getAudioCompress() {
        return isManual ? null : getAudio().getCompress();
    }

    public void setAudioCompress(AudioCompress compress) {
        if (!isManual) {
            getAudio().setCompress(compress);
        }
    }

    /**
     * 获得当次打分是否启用《静音检测》
     */
    public boolean isVadEnable() {
        // Per-session VAD switch, separate from the engine-create VAD in CoreCreateParam; it
        // starts at the constructor's isVadEnable.
        return isManual ? false : getVad().isVadEnable();
    }

    /**
     * 设置当次打分是否《开启音频端点检测》（vadEnable）
     */
    public void setVadEnable(boolean vadEnable) {
        // Ignored in manual mode; otherwise updates the Vad part serialized under vad at launch.
        if (!isManual) {
            getVad().setVadEnable(vadEnable);
        }
    }

    /**
     * 获得音频基线参考时长
     */
    public long getVadRefDuration() {
        return isManual ? 0 : getVad().getRefDuration();
    }

    /**
     * 设置音频基线参考时长
     */
    public void setVadRefDuration(long refDurationSeek) {
        if (!isManual) {
            getVad().setRefDuration(refDurationSeek);
        }
    }

    public ScoreParam getRequest() {
        // Returns the ScoreParam held by the wrapper. It is null in manual mode, which makes
        // getRes, setRes, getTextMode and setTextMode unusable there.
        return isManual ? null : getRequestWrapper().getRequest();
    }

    /**
     * Replaces the whole ScoreParam in the wrapper, so per-type options set earlier through
     * getRequest are discarded with the old request. Ignored in manual mode.
     */
    public void setRequest(ScoreParam scoring) {
        if (!isManual) {
            getRequestWrapper().setRequest(scoring);
        }
    }

    /**
     * 使用自定义配置方案构造引擎运行参数
     *
     * @param jsonConfig 自定义引擎运行配置
     */
    public CoreLaunchParam(String jsonConfig) {
        // Manual mode: the JSON is stored and returned unchanged by getCoreLaunchParams. The last
        // Chinese word held by coreService is cleared with null because this text is never
        // converted.
        isManual = true;
        setJsonConfig(jsonConfig);
        coreService.setLastCnWord(null);
    }

    /**
     * 使用在线计算方式或离线计算方式构造引擎运行参数
     *
     * @param useCloudScore true, cloud method, false, native method
     * @param coreType      打分类型
     * @param refText       文本
     * @param isVadEnable   是否启用音频端点检测
     */
    public CoreLaunchParam(boolean useCloudScore, CoreType coreType, String refText, boolean isVadEnable) {
        // Passes isPhonetic as true, so Chinese reference text is used as given and never
        // converted.
        this(useCloudScore, coreType, true, refText, isVadEnable);
    }

    /**
     * @param useCloudScore true, cloud method, false, native method
     * @param coreType      打分类型
     * @param isPhonetic    文本是否已是拼音；否则中文打分类型会先转换为拼音
     * @param refText       文本
     * @param isVadEnable   是否启用音频端点检测
     */
    public CoreLaunchParam(boolean useCloudScore, CoreType coreType, boolean isPhonetic, String refText, boolean isVadEnable) {
        // Only cn_word_score and cn_sent_score qualify. With isPhonetic false, the original text
        // goes to coreService.setLastCnWord and is replaced by the result of getChinesePhonetic,
        // so setRefText and the RequestWrapper below both get the converted text. With isPhonetic
        // true, the last word is cleared; other types leave it untouched.
        if (isChineseCoreType(coreType)) {
            if (!isPhonetic) {
                coreService.setLastCnWord(refText);
                refText = coreService.getChinesePhonetic(refText);
            } else {
                coreService.setLastCnWord(null);
            }
        }
        // The online flag and the App part are both derived from useCloudScore, so the cloud or
        // native choice reaches both.
        setOnline(useCloudScore);
        setVad(new Vad(isVadEnable));
        setApp(new App(useCloudScore));
        setAudio(new Audio());
        setResult(new Result());
        setSoundIntensityEnable(false);
        setCoreType(coreType);
        setRefText(refText);
        // Built last, from the possibly converted refText, so the request carries the same text
        // that getRefText returns.
        setRequestWrapper(new RequestWrapper(coreType, refText));
    }

    /**
     * 使用在线计算方式或离线计算方式构造引擎运行参数
     *
     * @param useCloudScore true, cloud method, false, local method
     * @param coreType      打分类型
     * @param refTextInfo   文本信息
     * @param isVadEnable   是否启用音频端点检测
     */
    public CoreLaunchParam(boolean useCloudScore, CoreType coreType, RefText refTextInfo, boolean isVadEnable) {
        // Same setup as the text constructor, except that the request is built from a RefText
        // object with no phonetic conversion and the last Chinese word is always cleared.
        setOnline(useCloudScore);
        // Fresh Vad, App, Audio and Result objects on each construction, so no settings are shared
        // between instances.
        setVad(new Vad(isVadEnable));
        setApp(new App(useCloudScore));
        setAudio(new Audio());
        setResult(new Result());
        setSoundIntensityEnable(false);
        setCoreType(coreType);
        setRequestWrapper(new RequestWrapper(coreType, refTextInfo));
        coreService.setLastCnWord(null);
    }

    /* (non-Javadoc)
     * @see com.lanvatia.cube.param.CoreParam#getCoreCreateParams()
     */
    @Override
    public String getCoreCreateParams() throws JSONException {
        // Launch parameters never carry create settings; CoreCreateParam supplies those.
        throw new JSONException("Forbiddened.");
    }

    /**
     * （开发作者自行扩展字段）
     *
     */
    public void appendRequest(String key, Object value) {
        // Adds a caller-defined field to the request through the wrapper. It has no isManual
        // guard, so it needs an instance from a structured constructor.
        getRequestWrapper().appendRequest(key, value);
    }

    /* (non-Javadoc)
     * @see com.lanvatia.cube.param.CoreParam#getCoreLaunchParams()
     */
    @Override
    public String getCoreLaunchParams() throws JSONException {
        // When a JSON config is set (the manual constructor sets one), it is returned verbatim and
        // no part is read.
        if (jsonConfig != null) {
            return jsonConfig;
        }
        JSONObject json = new JSONObject();
        // coreProvideType is cloud when online and native otherwise, and only native launches add
        // serialNumber. For example, an offline en_word_score session yields coreProvideType
        // native plus serialNumber, app, audio, result, request, soundIntensityEnable 0 by
        // default, and vad.
        json.put("coreProvideType", isOnline ? "cloud" : "native");
        if (!isOnline()) {
            json.put("serialNumber", getSerialNumber());
        }
        json.put("app", getApp().toJsonObject());
        json.put("audio", getAudio().toJsonObject());
        json.put("result", getResult().toJsonObject());
        json.put("request", getRequestWrapper().toJsonObject());
        json.put("soundIntensityEnable", isSoundIntensityEnable() ? 1 : 0);
        // Vad uses its launch form here, unlike the create form used by CoreCreateParam.
        json.put("vad", getVad().toLaunchJsonObject());
        return json.toString();
    }

    /**
     * <p>
     * 获得请求参数中 res 字段
     * </p>
     *
     */
    public String getRes() {
        // Reads res from the ScoreParam returned by getRequest, so it needs an instance from a
        // structured constructor.
        return getRequest().getRes();
    }

    /**
     * <p>
     * 设置请求参数中 res 字段
     * </p>
     *
     * @param res 请求参数中的 res
     */
    public void setRes(String res) {
        getRequest().setRes(res);
    }

    // 能力说明：单词重音惩罚因子
    /**
     * 《单词重音惩罚》因子
     */
    public int getRelaxationFactorForEnWordScore() {
        // This and the following per-type options forward to the ScoreParam inside the wrapper
        // with no isManual guard, so they need an instance from a structured constructor.
        return getRequestWrapper().getRequest().getRelaxationFactorForEnWordScore();
    }

    /**
     * 设置单词重音惩罚因子 （针对 en.word.score 的传入参数）
     *
     * @param factor 惩罚因子
     */
    public void setRelaxationFactorForEnWordScore(int factor) {
        getRequestWrapper().getRequest().setRelaxationFactorForEnWordScore(factor);
    }

    // 能力说明：句子重音惩罚因子
    /**
     * 《句子重音惩罚因子》
     */
    public int getRelaxationFactorForEnSentScore() {
        return getRequestWrapper().getRequest().getRelaxationFactorForEnSentScore();
    }

    /**
     * 设置句子重音惩罚因子 （针对 en.sent.score 的传入参数）
     *
     * @param factor 惩罚因子
     */
    public void setRelaxationFactorForEnSentScore(int factor) {
        getRequestWrapper().getRequest().setRelaxationFactorForEnSentScore(factor);
    }

    /**
     * 在结果 Json 《使用详情》时是否要包含 《声调偏差量》信息<br>
     *
     * @see #isResultUseDetails()
     * @see #setResultUseDetails(boolean)
     */
    public boolean isResultDetailsRawForEnSentScore() {
        return getRequestWrapper().getRequest().isResultDetailsRawForEnSentScore();
    }

    /**
     * 设置在结果 Json 使用详情（useDetails=true）时，是否要包含 “声调偏差量” 信息 <br>
     */
    public void setResultDetailsRawForEnSentScore(boolean detailsRaw) {
        getRequestWrapper().getRequest().setResultDetailsRawForEnSentScore(detailsRaw);
    }

    /**
     * 发音质量的得分是否与《词重音、句重音》和《重复词》无关 <br>
     *
     * @see #isResultUseDetails()
     * @see #setResultUseDetails(boolean)
     */
    public boolean isResultDetailsSymForEnSentScore() {
        return getRequestWrapper().getRequest().isResultDetailsSymForEnSentScore();
    }

    /**
     * 设置发音质量的得分是否与《词重音、句重音》和《重复词》无关<br>
     */
    public void setResultDetailsSymForEnSentScore(boolean detailsSym) {
        getRequestWrapper().getRequest().setResultDetailsSymForEnSentScore(detailsSym);
    }

    // 能力说明：是否开启连读类型标记
    /**
     * 是否开启连读类型标记 <br>
     *
     * @see #isResultUseDetails()
     * @see #setResultUseDetails(boolean)
     */
    public boolean isResultUseContiSpeechForEnSentScore() {
        // These connected-speech options act on the current ScoreParam, so set them after any
        // setRequest call or they are lost with the replaced request.
        return getRequestWrapper().getRequest().isResultUseContiSpeechForEnSentScore();
    }

    /**
     * 设置是否开启连读类型标记<br>
     */
    public void setResultUseContiSpeechForEnSentScore(boolean useContiSpeech) {
        getRequestWrapper().getRequest().setResultUseContiSpeechForEnSentScore(useContiSpeech);
    }

    // 能力说明：是否使用 contiSpeechConn 连读组合
    /**
     * 是否使用 contiSpeechConn 连读组合，只连读这几个有限的连读组合 <br>
     *
     * @see #isResultUseDetails()
     * @see #setResultUseDetails(boolean)
     */
    public boolean isContiSpeechUseOnlyContiForEnSentScore() {
        return getRequestWrapper().getRequest().isContiSpeechUseOnlyContiForEnSentScore();
    }

    /**
     * 设置是否使用 contiSpeechConn 连读组合，只连读这几个有限的连读组合<br>
     */
    public void setContiSpeechUseOnlyContiForEnSentScore(boolean contiSpeechUseOnlyConti) {
        getRequestWrapper().getRequest().setContiSpeechUseOnlyContiForEnSentScore(contiSpeechUseOnlyConti);
    }

    // 能力说明：连读组合
    /**
     * 获得<b>有效</b>的《连读组合对》<br>
     */
    public Continue[] getContiSpeechConnForEnSentScore() {
        return getRequestWrapper().getRequest().getContiSpeechConnForEnSentScore();
    }

    /**
     * 设置<b>有限</b>的《连读组合对》<br>
     *
     * @param contiSpeechConn 连读组合对
     */
    public void setContiSpeechConnForEnSentScore(Continue[] contiSpeechConn) {
        getRequestWrapper().getRequest().setContiSpeechConnForEnSentScore(contiSpeechConn);
    }

    /**
     * get <b> not valid </b> phonetic pairs <br>
     */
    public Continue[] getContiSpeechNoConnForEnSentScore() {
        return getRequestWrapper().getRequest().getContiSpeechNoConnForEnSentScore();
    }

    /**
     * 设置<b>无效</b>的《连读组合对》<br>
     *
     * @param contiSpeechNoConn 无效的连读组合对
     */
    public void setContiSpeechNoConnForEnSentScore(Continue[] contiSpeechNoConn) {
        getRequestWrapper().getRequest().setContiSpeechNoConnForEnSentScore(contiSpeechNoConn);
    }

    // 能力说明：是否返回发音预测的子项排序
    /**
     * 是否返回发音预测的得分子项排序 <br>
     */
    public boolean isClientParamsExtSubitemRank4ForEnPredScore() {
        // Prediction options go to the same ScoreParam; like the others, they are lost if
        // setRequest later replaces it.
        return getRequestWrapper().getRequest().isClientParamsExtSubitemRank4ForEnPredScore();
    }

    /**
     * 设置是否返回《发音预测》的得分子项排序<br>
     *
     * @param paramsExtSubitemRank4ForEnPredScore 《得分子项排序》标识
     */
    public void setClientParamsExtSubitemRank4ForEnPredScore(boolean paramsExtSubitemRank4ForEnPredScore) {
        getRequestWrapper().getRequest().setClientParamsExtSubitemRank4ForEnPredScore(paramsExtSubitemRank4ForEnPredScore);
    }

    // 能力说明：是否返回发音预测的详细结果
    /**
     * 发音预测是否开启《详情结果》<br>
     */
    public boolean isClientParamsExtWordDetailsForEnPredScore() {
        return getRequestWrapper().getRequest().isClientParamsExtWordDetailsForEnPredScore();
    }

    /**
     * 设置发音预测的《详情结果》<br>
     *
     * @param paramsExtWordDetailsForEnPredScore 是否启用详细结果标识
     */
    public void setClientParamsExtWordDetailsForEnPredScore(boolean paramsExtWordDetailsForEnPredScore) {
        getRequestWrapper().getRequest().setClientParamsExtWordDetailsForEnPredScore(paramsExtWordDetailsForEnPredScore);
    }

    // 能力说明：是否返回发音预测的音标详细结果
    /**
     * 发音预测是否开启《音标详情结果》<br>
     */
    public boolean isClientParamsExtPhnDetailsForEnPredScore() {
        return getRequestWrapper().getRequest().isClientParamsExtPhnDetailsForEnPredScore();
    }

    /**
     * 设置发音预测的《音标详细结果》<br>
     *
     * @param paramsExtPhnDetailsForEnPredScore 是否包含音标详细结果
     */
    public void setClientParamsExtPhnDetailsForEnPredScore(boolean paramsExtPhnDetailsForEnPredScore) {
        getRequestWrapper().getRequest().setClientParamsExtPhnDetailsForEnPredScore(paramsExtPhnDetailsForEnPredScore);
    }

    // 能力说明：是否返回发音预测的语句
    /**
     * 发音预测是否开启当前语句<br>
     */
    public boolean isClientParamsExtCurSntForEnPredScore() {
        return getRequestWrapper().getRequest().isClientParamsExtCurSntForEnPredScore();
    }

    /**
     * 设置发音预测的当前语句详情<br>
     *
     * @param paramsExtCurSntForEnPredScore 是否返回句子内容对象
     */
    public void setClientParamsExtCurSntForEnPredScore(boolean paramsExtCurSntForEnPredScore) {
        getRequestWrapper().getRequest().setClientParamsExtCurSntForEnPredScore(paramsExtCurSntForEnPredScore);
    }

    // 能力说明：打分语句内容，被发音预测的语句
    /**
     * 获得 “发音预测” 时的内建打分句子
     */
    public String getLmForEnPredScore() {
        return getRequestWrapper().getRequest().getLmForEnPredScore();
    }

    /**
     * 设置 “发音预测” 时的内建打分句子<br>
     *
     * @param refText 预测打分句子
     * @see com.lanvatia.core.CoreType#en_pred_score CoreType.en_pred_score
     */
    public void setLmForEnPredScore(String refText) {
        getRequestWrapper().getRequest().setLmForEnPredScore(refText);
    }

    // 能力说明：《发音预测》语句的内部标识 ID
    /**
     * 获得发音预测语句的内部标识 ID
     *
     * @see #setQidForEnPredScore(String)
     */
    public String getQidForEnPredScore() {
        return getRequestWrapper().getRequest().getQidForEnPredScore();
    }

    /**
     * 设置《发音预测》语句的内部标识 ID
     *
     * @param qid qid 语句的内部标识 ID
     */
    public void setQidForEnPredScore(String qid) {
        getRequestWrapper().getRequest().setQidForEnPredScore(qid);
    }

    /**
     * Only the Chinese word and sentence types get phonetic conversion; cn_sent_syn and all
     * English types keep their text.
     */
    private boolean isChineseCoreType(CoreType coreType) {
        return coreType == CoreType.cn_word_score || coreType == CoreType.cn_sent_score;
    }
}
