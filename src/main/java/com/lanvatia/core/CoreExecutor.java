/*
 * Drives one evaluation task on a native engine: starting and stopping recording, replay and
 * synthesis, asking the engine for a serial number and device id, and downloading and unpacking
 * offline resource packages. The start and stop methods look up the current Assignment through
 * CoreService.peekAssignment. Bad launch parameters and failed engine starts are reported to the
 * given listener with a numeric error code, and the assignment is finished. Recording starts the
 * engine through AIEngineProxy before it opens the audio file and the AIRecorder, and recordStop
 * stops them in the reverse order. Settings come from the AIConfig singleton, and the task and
 * network methods each log a trace line prefixed with caller details from the stack.
 */
package com.lanvatia.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.AIEngineProxy;
import com.lanvatia.cube.Assignment;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.http.HttpMethod;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.param.LaunchExtension;
import com.lanvatia.cube.util.FileHelper;
import com.lanvatia.cube.util.HtmlTagFixer;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.CubeLogger;
import com.lanvatia.media.AIRecorder;
import com.lanvatia.media.OnReplayListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <P>
 * core是对具体一个功能的封装，上从业务服务来看，它代表的是一个业务的任务执行器。core的具体功能支持是由Engine来支持的。
 * <P>
 * 一个core决定了一个最小的测评功能模块，多个core组成了一个模块组。
 * <P>
 * core分为在线和离线两种，在线表示该core的业务是在线的，离线表示该core的业务是本地化的
 */
final class CoreExecutor {

  private static final String TAG = "CoreExecutor";
  
  /**
   * Index into Thread.getStackTrace() whose frame supplies the class, method, file and line placed
   * in front of log messages; changing it changes which call level those messages name.
   */
  int medStackIndex = 2;
  
  /**
   * Filled lazily by getCoreService; the executor reads the current Assignment through it.
   */
  private CoreService coreService;
  
  /** 录音中的标志 */
  boolean recorderFailed;

  // ------------------------------------------------------------------------------------
  // 方法区
  // ------------------------------------------------------------------------------------

  public CoreService getCoreService() {
    // Only the first call fetches the instance; later calls reuse the cached field.
    if (coreService == null) {
      coreService = CoreService.getInstance();
    }
    return coreService;
  }
  
  /**
   * Read through getConfig, which fills it from AIConfig.getInstance() on first use; it supplies
   * the audio suffix, the record, download and resource directories, and the app credentials.
   */
  private AIConfig mConfig;
  public AIConfig getConfig() {
    if(mConfig == null) mConfig = AIConfig.getInstance();
    return mConfig;
  }

  protected void recordStart(Context context, Engine engine, CoreLaunchParam coreParams,
      OnLaunchProcessListener listener, AIRecorder recorder, LaunchExtension launchExtension) {
    
    // Caller details are captured once here and reused in every log message of this method; the
    // error and info branches re-read only the line number.
    int num = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
    String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
    String callerFile = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
    String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
    StringBuilder mess = new StringBuilder();
    mess.append(clazz+"."+method).append("(" + callerFile + ":" + num + ")");
    CubeLogger.trace(null, mess.append(" "+method+" invokes.").toString());
    
    // Fetched before anything starts because it is finished on each failure path and also handed
    // to MessageForwardCallback along with this executor.
    Assignment assignment = getCoreService().peekAssignment();
    // 获取参数，
    String coreLaunchParams = null;
    // The engine writes an id into this 64-byte buffer. When no audio name is supplied it becomes
    // the file name, and trim() drops the trailing zero bytes, so an id of 20 characters gives a
    // 20-character name plus the suffix.
    byte[] idBytes = new byte[64];
    int rv = 0;
    try {
      coreLaunchParams = coreParams.getCoreLaunchParams();
    } catch (JSONException e) {
      StringBuilder ms = new StringBuilder();
      int n = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
      ms.append(clazz+"."+method).append("(" + callerFile + ":" + n + ")");
      CubeLogger.error(null, ms.append(" record assignment cfg text null.").toString());
      // Online and offline cores use different codes for unreadable launch parameters; the
      // listener is told and the assignment finished before returning, so the engine is not
      // started for this launch.
      int errno = coreParams.isOnline() ? 960011 : 961011;
      listener.onError(errno, ErrorCode.getErrorMsg(errno, 2));
      assignment.finish();
      return;
    }
    // 重设录音器
    recorder.reset();
    // 启动引擎
    rv =
        AIEngineProxy.aiengineStart(engine.withRunning(true), coreLaunchParams,
            idBytes, new MessageForwardCallback(this, assignment), context);
    Log.i(TAG, "engine start rv="+rv);
    // aiengineStart returns -1 on failure; the engine is then stopped, the listener gets 922014
    // and the assignment is finished, so no file or recorder is set up.
    if (-1 == rv) {
      StringBuilder ms = new StringBuilder();
      int n = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
      ms.append(clazz+"."+method).append("(" + callerFile + ":" + n + ")");
      CubeLogger.error(null, ms.append(" record assignment engine start failed, engine is "+engine).toString());
      AIEngineProxy.aiengineStop(engine);
      listener.onError(922014, ErrorCode.getErrorMsg(922014, 2));
      assignment.finish();
    } else {
      StringBuilder ms = new StringBuilder();
      int n = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
      ms.append(clazz+"."+method).append("(" + callerFile + ":" + n + ")");
      CubeLogger.info(null, ms.append(" record assignment engine started, engine is "+engine).toString());
      
      // 生成音频名和路径
      String filename = null;
      String parent = null;
      // Three cases pick the name: no extension object or an empty audio name uses the engine id
      // plus suffix under the record path; a name containing the path separator is split into
      // directory and name; a bare name is placed under the record path.
      String suffix = getConfig().getAudioSuffix();
      if (launchExtension == null) {
        parent = getConfig().getRecordFilePath();
        filename = new String(idBytes).trim() + suffix;
      } else {
        filename = launchExtension.getAudioName();
        if( filename != null && !"".equals(filename)) {
          // For an audio name of /data/rec/take1 the parent becomes /data/rec and the name take1.
          if(filename.contains(File.separator)) { // 包含文件分隔符则认为包含路径信息, 为绝对路径
            File tmp = new File(filename);
            parent = tmp.getParent();
            filename = tmp.getName();
          } else {  // 不包含文件分隔符, 则认为是文件名
            parent = getConfig().getRecordFilePath();
          }
          // The check lowercases only the name, so with a suffix of .wav the name take1 becomes
          // take1.wav while take1.WAV already matches and is kept unchanged.
          if(!filename.toLowerCase().endsWith(suffix)) {
            filename = String.format(Locale.getDefault(), "%s%s", filename, suffix);
          }
        } else {
          parent = getConfig().getRecordFilePath();
          filename = new String(idBytes).trim() + suffix;
        }
      }
      File file;
      try {
        // A null record path falls back to a record folder under the app files directory; if
        // building the File throws, the name is placed directly in the files directory.
        if (parent == null) {
          parent = FileHelper.getFilesDir(context)+File.separator+"record";
        }
        file = new File(parent, filename);
      } catch (Exception e) {
        file = new File(FileHelper.getFilesDir(context), filename);
      }
      // A failed mkdirs is only logged; the recorder is still started with this file.
      File parentFile = file.getParentFile();
      if (!parentFile.exists()) {
        if (!parentFile.mkdirs()) {
          Log.e(TAG, "audio path not exists!");
        }
      }
      
      // The assignment learns the parent and name before recording begins, so the location is set
      // even if the recorder then fails to start.
      assignment.setRecordFile(new RecordFile(parent, filename));
      // Cleared before each start so a value left from an earlier recording does not carry into
      // this one; the EngineRecordListener built next receives this executor together with the
      // caller details and the listener.
      recorderFailed = false;
      rv = recorder.start(file, new EngineRecordListener(this, clazz, method, callerFile, listener, engine));

      // A recorder start of -1 stops both the engine and the recorder, with no listener call made
      // here; on success the assignment's countdown() is called when an assignment exists.
      if (-1 == rv) {
        AIEngineProxy.aiengineStop(engine);
        recorder.stop();
      } else {
        if (assignment != null)
          assignment.countdown();
        StringBuilder m = new StringBuilder();
        int j = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        m.append(clazz+"."+method).append("(" + callerFile + ":" + j + ")");
        CubeLogger.info(null, m.append(" record assignment recorder started.").toString());
      }
    }
  }

  protected int recordStop(Engine engine) {
    int num = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
    String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
    String callerFile = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
    String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
    StringBuilder m = new StringBuilder();
    m.append(clazz+"."+method).append("(" + callerFile + ":" + num + ")");
    CubeLogger.trace(null, m.append(" "+method+" invokes.").toString());
    
    // The recorder attached to the current assignment is stopped first, if there is one; the
    // engine is stopped and its code returned even when no assignment or recorder exists.
    Assignment assignment = getCoreService().peekAssignment();
    if (assignment != null) {
      AIRecorder recorder = assignment.getRecorder();
      if (recorder != null) {
        recorder.stop();
      }
    }
    int rv = AIEngineProxy.aiengineStop(engine.withRunning(false));
    return rv;
  }

  protected void replayStart(Context context, File file, OnReplayListener callback) {
    int num = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
    String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
    String callerFile = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
    String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
    
    StringBuilder m = new StringBuilder();
    m.append(clazz+"."+method).append("(" + callerFile + ":" + num + ")");
    m.append(" "+method+" invokes.");
    CubeLogger.trace(null, m.toString());
    
    Assignment newAssignment = null;
    newAssignment = getCoreService().peekAssignment();
    // A new MediaPlayer is made for each replay. prepare() is synchronous, so the duration is
    // known before onBeforeReplay is called and before playback starts.
    MediaPlayer player = new MediaPlayer();
    player.reset();
    try {
      player.setDataSource(file.getAbsolutePath());
      player.prepare();
      int duration = player.getDuration();
      // The player is kept on the assignment, the same object on which replayStop calls
      // finishPlayback and which the completion listener receives.
      newAssignment.setMediaPlayer(player);
      callback.onBeforeReplay(duration);
    } catch (Exception e) { // IllegalStateException, IOException
      // Any failure while setting the source, preparing or reading the duration reports 940014 and
      // calls finishPlayback; the player is then never started.
      int n = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
      StringBuilder m0 = new StringBuilder();
      m0.append(clazz+"."+method).append("(" + callerFile + ":" + n + ")");
      CubeLogger.error(e, m0.append(" media player cannot prepare.").toString());
      callback.onError(940014, ErrorCode.getErrorMsg(940014, 2));
      newAssignment.finishPlayback();
      return;
    }

    // The completion listener is attached only after preparation has succeeded.
    player.setOnCompletionListener(new PlaybackCompletionListener(this, clazz, method, callerFile, newAssignment));
    try {
      player.start();
    } catch (IllegalStateException e) {
      // A start failure is only logged; the callback gets no error, although onBeforeReplay has
      // already been called with the duration.
      e.printStackTrace();
      int n = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
      StringBuilder m0 = new StringBuilder();
      m0.append(clazz+"."+method).append("(" + callerFile + ":" + n + ")");
      CubeLogger.error(e, m0.append(" media player start failed.").toString());
    }
  }

  protected int replayStop() {
    int num = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
    String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
    String callerFile = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
    String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
    
    StringBuilder m = new StringBuilder();
    m.append(clazz+"."+method).append("(" + callerFile + ":" + num + ")");
    CubeLogger.trace(null, m.append(" "+method+" invokes.").toString());
    
    // Playback is ended through the assignment that holds the player; with no current assignment
    // nothing happens, and the result is 0 either way.
    Assignment assignment = getCoreService().peekAssignment();
    if (assignment != null) {
      assignment.finishPlayback();
    }
    return 0;
  }
  
  protected void synthStart(Context context, Engine engine, CoreLaunchParam coreParams, OnSyntheProcessListener synListener) {
    int num = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
    String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
    String callerFile = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
    String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
    
    StringBuilder m = new StringBuilder();
    m.append(clazz+"."+method).append("(" + callerFile + ":" + num + ")");
    CubeLogger.trace(null, m.append(" "+method+" invokes.").toString());
    
    // Synthesis follows the same steps as recording but with no recorder or file: read the launch
    // parameters, then start the engine with a JsonMessageCallback that also receives the
    // assignment.
    Assignment assignment = getCoreService().peekAssignment();

    String coreLaunchParams = null;
    int rv = 0;
    byte[] idBytes = new byte[64];
    
    try {
      coreLaunchParams = coreParams.getCoreLaunchParams();
    } catch (JSONException e) {
      StringBuilder mess = new StringBuilder();
      int n = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
      mess.append(clazz+"."+method).append("(" + callerFile + ":" + n + ")");
      CubeLogger.error(null, mess.append(" syn assignment cfg text null.").toString());
      
      // Same codes as recording for unreadable launch parameters; a failed engine start below uses
      // 932014 instead of 922014.
      int errno = coreParams.isOnline() ? 960011 : 961011;
      synListener.onError(errno, ErrorCode.getErrorMsg(errno, 2));
      assignment.finish();
      return;
    }

    // 启动引擎
    rv = AIEngineProxy.aiengineStart(engine.withRunning(true), coreLaunchParams, idBytes, new JsonMessageCallback(this, assignment), context);
    // On -1 the engine is stopped, the listener gets 932014 and the assignment is finished; on
    // success only a log line is written and the engine keeps running until synthStop.
    if (-1 == rv) {
      StringBuilder mess = new StringBuilder();
      int n = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
      mess.append(clazz+"."+method).append("(" + callerFile + ":" + n + ")");
      CubeLogger.error(null, mess.append(" syn assignment engine start failed.").toString());
      AIEngineProxy.aiengineStop(engine);
      synListener.onError(932014, ErrorCode.getErrorMsg(932014, 2));
      assignment.finish();
    } else {
      StringBuilder mess = new StringBuilder();
      int n = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
      mess.append(clazz+"."+method).append("(" + callerFile + ":" + n + ")");
      CubeLogger.info(null, mess.append(" syn assignment engine started.").toString());
    }
  }
  
  protected int synthStop(Engine engine) {
    int num = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
    String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
    String callerFile = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
    String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
    
    StringBuilder m0 = new StringBuilder();
    m0.append(clazz+"."+method).append("(" + callerFile + ":" + num + ")");
    CubeLogger.trace(null, m0.append(" "+method+" invokes.").toString());
    
    Assignment assignment = getCoreService().peekAssignment();
    // Unlike recordStop, this also finishes the current assignment after stopping the engine, then
    // returns the engine's stop code.
    int r = AIEngineProxy.aiengineStop(engine.withRunning(false));
    assignment.finish();
    return r;
  }


  protected List<NativeResource> getNativeEntityList() throws Exception {
    int num = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
    String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
    String callerFile = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
    String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
    StringBuilder m = new StringBuilder();
    m.append(clazz+"."+method).append("(" + callerFile + ":" + num + ")");
    m.append(" "+method+" invokes.");
    CubeLogger.trace(null, m.toString());
    
    List<NativeResource> resources = new ArrayList<NativeResource>();

    // 获取资源列表
    String bin = null;
    URL url = null;
    // Fetches a directory listing page over HTTP GET with a 10 second connect and 5 second read
    // timeout. The lines are joined with no separators and the text is passed through HtmlTagFixer
    // so that the DOM parser below can read it.
    try {
      String address = "http://res-server.example/Users/sample.user/eval/bin/";
      url = new URL(address);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true);
      connection.setRequestMethod(HttpMethod.GET.toString());
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(5000);
      connection.connect();
      InputStream inputStream = connection.getInputStream();
      InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf8");
      BufferedReader reader = new BufferedReader(inputStreamReader);
      String line = null;
      StringBuilder builder = new StringBuilder();
      while ((line = reader.readLine()) != null) {
        builder.append(line);
      }
      reader.close();
      inputStreamReader.close();
      inputStream.close();
      connection.disconnect();

      bin = HtmlTagFixer.fixHtmlTags(builder.toString());

    } catch (Exception e) {
      // Network and read errors are printed and rethrown, so the caller gets the original
      // exception and no list.
      e.printStackTrace();
      throw e;
    }

    // 解析
    Document document = null;
    ByteArrayInputStream xmlStream;
    try {
      // Parsed with the factory that turns off external entities and external DTD loading;
      // bin.getBytes() encodes with the platform default charset.
      DocumentBuilderFactory factory = newDocumentBuilderFactory();
      DocumentBuilder builder = factory.newDocumentBuilder();
      xmlStream = new ByteArrayInputStream(bin.getBytes());
      document = builder.parse(xmlStream);
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
      throw e;
    } catch (SAXException e) {
      e.printStackTrace();
      throw e;
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
    // Rows are the child nodes of the first table element. The loop skips indices 0 and 1 and
    // stops before the last node, so with 10 children only indices 2 to 8 are read.
    NodeList nodes = document.getElementsByTagName("table").item(0).getChildNodes();
    if (nodes != null) {
      int size = nodes.getLength();
      for (int i = 0; i < size -1; i++) {
        if (i < 2)
          continue;
        NodeList directory = nodes.item(i).getChildNodes();
        // Within a row, child 1 holds the entry name and child 3 its size text.
        Node nameNode = directory.item(1);
        Node sizeNode = directory.item(3);
        // 目录地址
        String dir = url.getProtocol() + "://" + url.getHost() + url.getPath();
        // 名称
        String dirName = nameNode.getTextContent();
        // Only names ending in .zip become resources; other rows are skipped.
        if (dirName == null || !dirName.endsWith(".zip"))
          continue;

        // 类型
        CoreType coreType = null;
        // A name starting with eng and containing wrd maps to en_word_score, and with snt to
        // en_sent_score; chn maps the same way to the Chinese types. Any other name keeps a null
        // core type but is still added.
        if (dirName.startsWith("eng")) {
          if (dirName.contains("wrd"))
            coreType = CoreType.en_word_score;
          else if(dirName.contains("snt"))
            coreType = CoreType.en_sent_score;
        } else if (dirName.startsWith("chn")) {
          if (dirName.contains("wrd"))
            coreType = CoreType.cn_word_score;
          else if(dirName.contains("snt"))
            coreType = CoreType.cn_sent_score;
        }

        // 将网络下载地址转换为本地存放地址
        String path = getConfig().getDownloadFilePath();
        // Letters are stripped and a trailing G, M or K multiplies by a power of 1024, so 12M
        // gives 12 x 1048576 = 12582912 bytes and a bare 900 gives 900.
        String sizeText = sizeNode.getTextContent().trim();
        long sizelong = 0;
        if (sizeText.endsWith("G"))
          sizelong = 1024 * 1024 * 1024 * (long) Double.parseDouble(sizeText.replaceAll("[a-zA-Z]", ""));
        else if (sizeText.endsWith("M"))
          sizelong = 1024 * 1024 * (long) Double.parseDouble(sizeText.replaceAll("[a-zA-Z]", ""));
        else if (sizeText.endsWith("K"))
          sizelong = 1024 * (long) Double.parseDouble(sizeText.replaceAll("[a-zA-Z]", ""));
        else
          sizelong = (long) Double.parseDouble(sizeText.replaceAll("[a-zA-Z]", ""));
        // A leading slash is dropped so the name appends directly to the listing path, which ends
        // in a slash, to form the download URL; the local directory is the configured download
        // path.
        if (dirName.startsWith("/"))
          dirName = dirName.substring(1);
        String resUrl = dir + dirName;

        NativeResource e = new NativeResource(coreType, path, dirName, resUrl, sizelong);
        resources.add(e);
      }
    }
    return resources;
  }


  protected NativeResource getNativeEntity(NativeResource entity, OnNativeDownloadListener listener)
      throws Exception {
    int num = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
    String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
    String callerFile = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
    String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
    StringBuilder m = new StringBuilder();
    m.append(clazz+"."+method).append("(" + callerFile + ":" + num + ")");
    CubeLogger.trace(null, m.append(" "+method+" invokes.").toString());
    
    try {
      // Downloads the entity's URL over HTTP GET with the same timeouts as the listing and writes
      // it to resName inside resDir; the returned object is the one passed in.
      URL url = new URL(entity.getUrl());
      // data source
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true);
      connection.setRequestMethod(HttpMethod.GET.toString());
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(5000);
      connection.connect();

      // local out
      File outDir = new File(entity.getResDir());
      // The target directory is created when it is absent.
      if (outDir != null && !outDir.exists()) {
        outDir.mkdirs();
      }
      // The output file is opened, truncating any existing file, before the response stream is
      // requested.
      OutputStream out = new FileOutputStream(new File(entity.getResDir(), entity.getResName()));

      InputStream inputStream = connection.getInputStream();
      int read = 0;
      byte[] bytes = new byte[512];
      // Copies in 512-byte chunks until read returns -1, writing only the count actually read each
      // time.
      while ((read = inputStream.read(bytes, 0, bytes.length)) != -1) {
        out.write(bytes, 0, read);
      }
      inputStream.close();
      out.close();
    } catch (Exception e) {
      // Any failure is printed and rethrown to the caller.
      e.printStackTrace();
      throw e;
    }
    return entity;
  }

  protected String registerSerialNumber(Context context) {
    int num = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
    String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
    String callerFile = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
    String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();

    StringBuilder m = new StringBuilder();
    m.append(clazz+"."+method).append("(" + callerFile + ":" + num + ")");
    CubeLogger.trace(null, m.append(" "+method+" invokes.").toString());
    
    String serialNumber = null;
    /*
     * format: {"appKey":"<appKey>","secretKey":"<secretKey>","userId":"<userId>",
     * "deviceId":"<deviceId>"}
     */
    
    String cloudData = null;
    // With a configured user id the request also carries userId and the device id from the engine;
    // otherwise it carries only appKey and secretKey.
    if(getConfig().getUserId() != null) {
      String deviceId = getDeviceId(context);
      cloudData =
          String.format(
              "{\"appKey\":\"%s\",\"secretKey\":\"%s\", \"userId\":\"%s\", \"deviceId\":\"%s\"}",
              getConfig().getAppKey(), getConfig().getSecretKey(), getConfig().getUserId(), deviceId);
    }else {          
      cloudData =
          String.format("{\"appKey\":\"%s\",\"secretKey\":\"%s\"}", getConfig().getAppKey(),
              getConfig().getSecretKey());
    }

    // The request is copied into a 512-byte buffer, padded with zero bytes or cut at 512, and
    // passed with option code 6; the engine writes its reply into the same buffer.
    byte[] out = Arrays.copyOf(cloudData.getBytes(),512);
    int ret = AIEngineProxy.aiengineOpt(null, 6, out, 512);

    // A positive return is read as the reply length, so ret 48 decodes the first 48 bytes as JSON.
    // Zero or negative codes, an error field, a missing serialNumber field or unparseable JSON all
    // give null.
    if (ret > 0) {
      serialNumber = new String(out, 0, ret);
      try {
        JSONObject jsonObject = new JSONObject(serialNumber);
        if (jsonObject.has("serialNumber")) {
          serialNumber = jsonObject.getString("serialNumber");
        } else if (jsonObject.has("error")) {
          Log.e(TAG, "serialNumber error " + jsonObject.getString("error"));
          serialNumber = null;
        } else {
          serialNumber = null;
        }
      } catch (JSONException e) {
        e.printStackTrace();
        serialNumber = null;
      }
    } else {
      serialNumber = null;
    }
    return serialNumber;
  }

  protected String getDeviceId(Context context) {
    int num = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
    String clazz = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
    String callerFile = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
    String method = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
    
    StringBuilder m = new StringBuilder();
    m.append(clazz+"."+method).append("(" + callerFile + ":" + num + ")");
    CubeLogger.trace(null, m.append(" "+method+" invokes.").toString());
    
    // The engine fills a 1024-byte buffer; trim() strips the zero bytes left after the id, along
    // with any surrounding whitespace.
    byte[] buf = new byte[1024];
    AIEngineProxy.aiengineGetDeviceId(buf, context);
    return new String(buf).trim();
  }

  // ------------------------------------------------------------------------------------
  // 资源管理
  // ------------------------------------------------------------------------------------

  protected void initRes(final Context context, final CoreCreateParam coreParams) {
    // Offline cores unpack their packages on the calling thread first, so ResourceLoadTask starts
    // only after unpacking ends; online cores go straight to the background thread.
    if (!coreParams.isOnline())
      prepareNativeResources(coreParams.getNativeResources());
    new Thread(new ResourceLoadTask(this, coreParams)).start();
  }
  
  // -------------------------------------------------------------------------------------
  // 离线资源管理
  // -------------------------------------------------------------------------------------
  /** 返回未在给定列表中出现的离线资源, 全部出现时返回null */
  List<NativeResource> findMissingResources(List<NativeResource> coreConfigs) {
    // There are 13 candidate types, and each configured resource removes its type once. Configs
    // for en_word_score and cn_sent_score leave 11 bare NativeResource objects. A null or empty
    // list gives all 13, and covering every type gives null rather than an empty list.
    List<NativeResource> rc = null;
    List<CoreType> tmp = new ArrayList<CoreType>();
    tmp.add(CoreType.en_word_score);
    tmp.add(CoreType.en_sent_score);
    tmp.add(CoreType.en_pred_score);
    tmp.add(CoreType.cn_word_score);
    tmp.add(CoreType.cn_sent_score);
    tmp.add(CoreType.en_sent_syn);
    tmp.add(CoreType.cn_sent_syn);
    tmp.add(CoreType.en_strn_exam);
    tmp.add(CoreType.en_scne_exam);
    tmp.add(CoreType.en_pqan_exam);
    tmp.add(CoreType.en_q3a5_exam);
    tmp.add(CoreType.en_pict_exam);
    tmp.add(CoreType.en_prtl_exam);
    if (coreConfigs != null && (!coreConfigs.isEmpty()))
      for (NativeResource entitiy : coreConfigs)
        tmp.remove(entitiy.getCoreType());
    if (!tmp.isEmpty()) {
      rc = new ArrayList<NativeResource>();
      for (CoreType coreType : tmp)
        rc.add(new NativeResource(coreType));
    }
    return rc;
  }
  
  /** 解压所有的离线资源到相应目录*/
  final void prepareNativeResources(List<NativeResource> usedResources) {
    // A null list stands for the 15 default package names; otherwise each resource adds its core
    // type's getType() plus .zip, and an empty list leaves nothing to do.
    List<String> list = new ArrayList<String>();
    if(usedResources == null) {
      list.add("en.word.score.zip");
      list.add("en.sent.score.zip");
      list.add("en.sent.rec.zip");
      list.add("en.pred.exam.zip");
      list.add("cn.word.score.zip");
      list.add("cn.sent.score.zip");
      list.add("en.sent.syn.zip");  // 英文合成
      list.add("cn.sent.syn.zip");  // 中文合成
      list.add("en.strn.exam.zip");
      list.add("en.scne.exam.zip"); // 情景对话
      list.add("en.pqan.exam.zip"); // 个人问答
      list.add("en.q3a5.exam.zip"); // 三问五答
      list.add("en.oesy.exam.zip");
      list.add("en.pict.exam.zip"); // 看图说话
      list.add("en.prtl.exam.zip"); // 个人陈述
    }else {
      for(NativeResource entity : usedResources) {
        CoreType ct = entity.getCoreType();
        list.add(String.format("%s.zip", ct.getType()));
      }
    }
    if(!list.isEmpty()) {
    // Nothing happens when no resource directory is configured. The shared db folder under it is
    // created first, and a failed mkdirs is ignored.
    String resDirPath = getConfig().getResDirectory();
      if(resDirPath != null)
      {
      File resDir = new File(resDirPath);
        File resDbDir = new File(resDir, "db");
        if(!resDbDir.exists()) 
          if(!resDbDir.mkdirs()){
        }
      for (String resZip : list) {
        File zipFile = new File(resDir, resZip);
        // The last extension is removed, so en.word.score.zip unpacks into a folder named
        // en.word.score.
        String resDirName = resZip.replaceAll("\\.[^.]*$", "");
        File resRealDir = new File(resDir, resDirName);
        // A present zip replaces any folder unpacked earlier and is deleted afterwards.
        // FileNotFoundException is caught before IOException and does not reach the continue, so
        // the zip is still deleted. Any other IOException skips the delete and leaves the zip in
        // place for a later run.
        if (zipFile.exists()) {
          if (resRealDir.exists())
            FileHelper.deldir(resRealDir);
          try {
            FileHelper.unzip(new FileInputStream(zipFile), resRealDir);
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
            continue;
          }
          zipFile.delete();
        } else {
          // Without a zip, an already unpacked folder is searched for a db subfolder. Its plain
          // files are moved into the shared db folder and the subfolder is removed; only the first
          // such folder is handled.
          File[] cache = resRealDir.listFiles();
          if(cache != null && cache.length > 0) {
           for(File f : cache) {
             if(f.isDirectory() && "db".equals(f.getName())) { // move all files into 'db'
               for(File fileInFd : f.listFiles()) {
                 if(fileInFd.isFile()) {
                   fileInFd.renameTo(new File(resDbDir, fileInFd.getName()));
                 }
               }
               FileHelper.deldir(f);  // delete toplevel dir 'db'
               break;
             }
           } 
          }
        }
      }
        Log.d(TAG, "============== native resource ready! ==============");
      }
    }
  }
  /**
   * Holds one resource description read by parseResourceList, with the name, version, url and md5
   * kept as text.
   */
  private class ResourceEntry {
    private String name;
    private String url;
    private String version;
    private String md5;

    public String getUrl() {
      return url;
    }
    public void setUrl(String url) {
      this.url = url;
    }
    public String getName() {
      return name;
    }
    public void setName(String name) {
      this.name = name;
    }
    public String getVersion() {
      return version;
    }
    public void setVersion(String version) {
      this.version = version;
    }
    public String getMd5() {
      return md5;
    }
    public void setMd5(String md5) {
      this.md5 = md5;
    }
    
    /**
     * Multi-line form with one field per line, for logging.
     */
    @Override
    public String toString() {
      return "{\n\tname:" + name 
                    + "\n\tversion:" + version
                    + "\n\turl:" + url
                    + "\n\tmd5:" + md5
               + "\n\n}";
    }
  }

  /** 创建不加载外部实体和外部DTD的解析工厂 */
  private static DocumentBuilderFactory newDocumentBuilderFactory() {
    // The three setFeature calls share one try, so the first unsupported feature ends the sequence
    // and any later one keeps the parser default; the factory is returned either way.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (ParserConfigurationException e) {
      // 解析器不支持这些特性时沿用默认设置
    }
    return factory;
  }

  private List<ResourceEntry> parseResourceList(InputStream in) {
    // Reads seven named tags and every vad element into ResourceEntry objects. For each named tag
    // only its first occurrence counts, and its child nodes named version, url or md5, matched
    // case-insensitively, supply the text values; an absent tag adds nothing.
    List<ResourceEntry> list = new ArrayList<ResourceEntry>();
    try {
      DocumentBuilderFactory factory = newDocumentBuilderFactory();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document document = builder.parse(in);
      
      NodeList e_w_s_lst = document.getElementsByTagName("en.word.score");
      // For example, an en.word.score element holding a version child with text 3 and a url child
      // with text x yields one entry with version 3, url x and no md5.
      if(e_w_s_lst != null && e_w_s_lst.getLength() > 0) {
        Node e_w_s = e_w_s_lst.item(0);
        String nodeName = e_w_s.getNodeName();
        ResourceEntry entry = new ResourceEntry();
        entry.setName(nodeName);
        NodeList subNodes = e_w_s.getChildNodes();
        // Text nodes between child elements are visited too but match none of the three names, so
        // they change nothing.
        for(int i = 0; i < subNodes.getLength(); i++) {
          Node sn = subNodes.item(i);
          String snNodeName = sn.getNodeName(); // version, url, md5
          String nodeVlue = sn.getTextContent();
          if("version".equalsIgnoreCase(snNodeName))
            entry.setVersion(nodeVlue);
          if("url".equalsIgnoreCase(snNodeName))
            entry.setUrl(nodeVlue);
          if("md5".equalsIgnoreCase(snNodeName))
            entry.setMd5(nodeVlue);
        }
        list.add(entry);
      }
      
      // Entries are added in a fixed order: en.word.score, en.sent.score, en.pred.score,
      // cn.word.score, cn.sent.score, en.sent.syn, cn.sent.syn, then vad.
      NodeList e_s_s_lst = document.getElementsByTagName("en.sent.score");
      if(e_s_s_lst != null && e_s_s_lst.getLength() > 0) {
        Node e_s_s = e_s_s_lst.item(0);
        String nodeName = e_s_s.getNodeName();
        ResourceEntry entry = new ResourceEntry();
        entry.setName(nodeName);
        NodeList subNodes = e_s_s.getChildNodes();
        for(int i = 0; i < subNodes.getLength(); i++) {
          Node sn = subNodes.item(i);
          String snNodeName = sn.getNodeName(); // version, url, md5
          String nodeVlue = sn.getTextContent();
          if("version".equalsIgnoreCase(snNodeName))
            entry.setVersion(nodeVlue);
          if("url".equalsIgnoreCase(snNodeName))
            entry.setUrl(nodeVlue);
          if("md5".equalsIgnoreCase(snNodeName))
            entry.setMd5(nodeVlue);
        }
        list.add(entry);
      }

      NodeList e_p_s_lst = document.getElementsByTagName("en.pred.score");
      if(e_p_s_lst != null && e_p_s_lst.getLength() > 0) {
        Node e_p_s = e_p_s_lst.item(0);
        String nodeName = e_p_s.getNodeName();
        ResourceEntry entry = new ResourceEntry();
        entry.setName(nodeName);
        NodeList subNodes = e_p_s.getChildNodes();
        for(int i = 0; i < subNodes.getLength(); i++) {
          Node sn = subNodes.item(i);
          String snNodeName = sn.getNodeName(); // version, url, md5
          String nodeVlue = sn.getTextContent();
          if("version".equalsIgnoreCase(snNodeName))
            entry.setVersion(nodeVlue);
          if("url".equalsIgnoreCase(snNodeName))
            entry.setUrl(nodeVlue);
          if("md5".equalsIgnoreCase(snNodeName))
            entry.setMd5(nodeVlue);
        }
        list.add(entry);
      }

      NodeList c_w_s_lst = document.getElementsByTagName("cn.word.score");
      if(c_w_s_lst != null && c_w_s_lst.getLength() > 0) {
        Node c_w_s = c_w_s_lst.item(0);
        String nodeName = c_w_s.getNodeName();
        ResourceEntry entry = new ResourceEntry();
        entry.setName(nodeName);
        NodeList subNodes = c_w_s.getChildNodes();
        for(int i = 0; i < subNodes.getLength(); i++) {
          Node sn = subNodes.item(i);
          String snNodeName = sn.getNodeName(); // version, url, md5
          String nodeVlue = sn.getTextContent();
          if("version".equalsIgnoreCase(snNodeName))
            entry.setVersion(nodeVlue);
          if("url".equalsIgnoreCase(snNodeName))
            entry.setUrl(nodeVlue);
          if("md5".equalsIgnoreCase(snNodeName))
            entry.setMd5(nodeVlue);
        }
        list.add(entry);
      }
      
      NodeList c_s_s_lst = document.getElementsByTagName("cn.sent.score");
      if(c_s_s_lst != null && c_s_s_lst.getLength() > 0) {
        Node c_s_s = c_s_s_lst.item(0);
        String nodeName = c_s_s.getNodeName();
        ResourceEntry entry = new ResourceEntry();
        entry.setName(nodeName);
        NodeList subNodes = c_s_s.getChildNodes();
        for(int i = 0; i < subNodes.getLength(); i++) {
          Node sn = subNodes.item(i);
          String snNodeName = sn.getNodeName(); // version, url, md5
          String nodeVlue = sn.getTextContent();
          if("version".equalsIgnoreCase(snNodeName))
            entry.setVersion(nodeVlue);
          if("url".equalsIgnoreCase(snNodeName))
            entry.setUrl(nodeVlue);
          if("md5".equalsIgnoreCase(snNodeName))
            entry.setMd5(nodeVlue);
        }
        list.add(entry);
      }
      
      NodeList e_s_sx_lst = document.getElementsByTagName("en.sent.syn");
      if(e_s_sx_lst != null && e_s_sx_lst.getLength() > 0) {
        Node e_s_sx = e_s_sx_lst.item(0);
        String nodeName = e_s_sx.getNodeName();
        ResourceEntry entry = new ResourceEntry();
        entry.setName(nodeName);
        NodeList subNodes = e_s_sx.getChildNodes();
        for(int i = 0; i < subNodes.getLength(); i++) {
          Node sn = subNodes.item(i);
        String snNodeName = sn.getNodeName(); // version, url, md5
          String nodeVlue = sn.getTextContent();
          if("version".equalsIgnoreCase(snNodeName))
            entry.setVersion(nodeVlue);
          if("url".equalsIgnoreCase(snNodeName))
            entry.setUrl(nodeVlue);
          if("md5".equalsIgnoreCase(snNodeName))
            entry.setMd5(nodeVlue);
        }
        list.add(entry);
      }
      
      NodeList c_s_sx_lst = document.getElementsByTagName("cn.sent.syn");
      if(c_s_sx_lst != null && c_s_sx_lst.getLength() > 0) {
        Node c_s_sx = c_s_sx_lst.item(0);
        String nodeName = c_s_sx.getNodeName();
        ResourceEntry entry = new ResourceEntry();
        entry.setName(nodeName);
        NodeList subNodes = c_s_sx.getChildNodes();
        for(int i = 0; i < subNodes.getLength(); i++) {
          Node sn = subNodes.item(i);
          String snNodeName = sn.getNodeName(); // version, url, md5
          String nodeVlue = sn.getTextContent();
          if("version".equalsIgnoreCase(snNodeName))
            entry.setVersion(nodeVlue);
          if("url".equalsIgnoreCase(snNodeName))
            entry.setUrl(nodeVlue);
          if("md5".equalsIgnoreCase(snNodeName))
            entry.setMd5(nodeVlue);
        }
        list.add(entry);
      }
      
      NodeList vad_lst = document.getElementsByTagName("vad");
      // Every vad element adds its own entry named vad, unlike the tags above, where only the
      // first match is read.
      for(int i = 0; i < vad_lst.getLength(); i++) {                  
        ResourceEntry entry = new ResourceEntry();
        entry.setName("vad");
        Node _vad = vad_lst.item(i);
        String nodeName = _vad.getNodeName(); // version, url, md5
        String nodeVlue = _vad.getTextContent();
        if("version".equalsIgnoreCase(nodeName))
          entry.setVersion(nodeVlue);
        else if("url".equalsIgnoreCase(nodeName))
          entry.setUrl(nodeVlue);
        else if("md5".equalsIgnoreCase(nodeName))
          entry.setMd5(nodeVlue);
        list.add(entry);
      }
      
      
    } catch(Exception e) {
      // Any parse or read failure is printed and the entries collected so far are returned, so a
      // bad document gives a shorter or empty list rather than an exception.
      e.printStackTrace();
    }
    return list;
  }
  
}
