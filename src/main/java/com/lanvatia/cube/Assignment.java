/*
 * Runs one engine task on its own thread. Results arrive as JsonMessage objects through
 * offerMessage. The run loop drains the queue, and postJsonResult dispatches each result by JSON
 * type: it ends the task on error, speech end or evaluate, post-processes score JSON and passes it
 * to the launch or synthesis listener. finish and finishPlayback each stop their resources once,
 * notify the AssignmentRunnable and clear isRunning, which ends the loop. An expiry timer, if any,
 * must be built by prepare before countdown starts it. Constructors that take an engine start the
 * thread at once; the others leave that to the caller.
 */
package com.lanvatia.cube;

import android.media.MediaPlayer;
import android.util.Log;

import com.lanvatia.core.CoreService;
import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.core.OnLaunchProcessListener;
import com.lanvatia.core.OnSyntheProcessListener;
import com.lanvatia.cube.output.JsonMessage;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.policy.AccuracyPostProcess;
import com.lanvatia.cube.policy.ChinesePostProcess;
import com.lanvatia.cube.policy.ScorePostProcess;
import com.lanvatia.cube.util.logger.CubeLogger;
import com.lanvatia.media.AIRecorder;
import com.lanvatia.media.OnReplayListener;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 任务程序包
 *
 */
public final class Assignment extends Thread {
	
	/**引擎 */
	private Engine engine;
	/**录音机 */
	private AIRecorder recorder;
	/**参数 */
	private CoreLaunchParam coreParam;
	/**有效日期 */
	private Date date;
	/**存活期限 */
	private long expiration;
	/**
	 * Unbounded queue that offerMessage fills and only the run loop drains; messages still queued
	 * when isRunning turns false are not posted.
	 */
	private LinkedBlockingQueue<JsonMessage> messageQueue;
	/**任务类型 */
	private AssignType assignType;
	/**定时器 */
	private Timer timer;
	/**定时任务 */
	private TimerTask timerTask;
	/**服务 */
	private CoreService coreService;
	
	/**任务执行器 */
	private AssignmentRunnable runnable;
	
	/**
	 * Receives every score result after post-processing; it must be non-null before a score task
	 * posts a result.
	 */
	private OnLaunchProcessListener onLaunchProcessListener;
	/**
	 * Receives every syn result, with a null record file; it must be non-null before a syn task
	 * posts a result.
	 */
	private OnSyntheProcessListener onSyntheProcessListener;
	/**
	 * Optional; when it is set, finishPlayback calls onAfterReplay with 0.
	 */
	private OnReplayListener onReplayListener;
	
	/**
	 * Handed to the launch listener only with an evaluate (type 5) result; other types get null.
	 */
	private RecordFile recordFile;
	private MediaPlayer mediaPlayer;
	
	private static final String TAG="Assignment";
	/**
	 * True between countdown and either finish or the timer firing; package-private so
	 * AssignmentTimerTask can clear it before calling finish.
	 */
	boolean isCounting;
	/**获取函数调用行的索引值*/
	int medStackIndex=2;
	/**任务完成结束的标志*/
	private boolean isAssignmentFinish=false;
	private boolean isPlaybackFinished=false;
	
	/**
	 * Uses the current time and an expiration of -1, so prepare and countdown create no timer.
	 */
	public Assignment(AssignType assignType, Engine engine, CoreLaunchParam coreParam){
		this(assignType,engine,coreParam,new Date());
	}
	
	public Assignment(AssignType assignType, Engine engine, CoreLaunchParam coreParam, Date date){
		this(assignType,engine,coreParam,date,-1);
	}
	
	/**
	 * isRunning is set before start() so the new thread's loop does not exit at once. The thread
	 * starts before the constructor returns, so it may run while the caller is still setting
	 * listeners.
	 */
	public Assignment(AssignType assignType, Engine engine, CoreLaunchParam coreParam, Date date, long expiration){
		this.messageQueue = new LinkedBlockingQueue<JsonMessage>();
		this.coreService = CoreService.getInstance();
		this.assignType=assignType;
		this.engine=engine;
		this.coreParam=coreParam;
		this.date=date;
		this.expiration=expiration;
		isRunning=true;
		start();
	}
	
	/**
	 * Does not start the thread and leaves engine and coreParam null; both must be set before
	 * finish or before a score result is posted, since both dereference them.
	 */
	public Assignment(AssignType assignType, Date date, long expiration){
		this.messageQueue = new LinkedBlockingQueue<JsonMessage>();
		this.coreService = CoreService.getInstance();
		this.assignType=assignType;
		this.date=date;
		this.expiration=expiration;
		isRunning=true;
	}
	
	/**
	 * Long.MAX_VALUE, like -1, means no expiry timer.
	 */
	public Assignment(AssignType assignType, Date date){
		this(assignType,date,Long.MAX_VALUE);
	}
	
	public Engine getEngine() {
		return engine;
	}
	public void setEngine(Engine engine) {
		this.engine = engine;
	}
	public CoreLaunchParam getCoreParam() {
		return coreParam;
	}
	public void setCoreParam(CoreLaunchParam coreParam) {
		this.coreParam = coreParam;
	}
	public long getExpiration() {
		return expiration;
	}
	public void setExpiration(long expiration) {
		this.expiration = expiration;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setAssignType(AssignType AssignType) {
		this.assignType = AssignType;
	}
	public AssignType getAssignType() {
		return assignType;
	}
	public void setRunnable(AssignmentRunnable runnable) {
		this.runnable = runnable;
	}
	public AssignmentRunnable getRunnable() {
		return runnable;
	}
	public void setOnLaunchProcessListener(
			OnLaunchProcessListener onLaunchProcessListener) {
		this.onLaunchProcessListener = onLaunchProcessListener;
	}
	public OnLaunchProcessListener getOnLaunchProcessListener() {
		return onLaunchProcessListener;
	}
	public void setOnSyntheProcessListener(
			OnSyntheProcessListener onSyntheProcessListener) {
		this.onSyntheProcessListener = onSyntheProcessListener;
	}
	public OnSyntheProcessListener getOnSyntheProcessListener() {
		return onSyntheProcessListener;
	}
	public void setOnReplayListener(OnReplayListener onReplayListener) {
		this.onReplayListener = onReplayListener;
	}
	public OnReplayListener getOnReplayListener() {
		return onReplayListener;
	}
	public void setRecordFile(RecordFile recordFile) {
		this.recordFile = recordFile;
	}
	public RecordFile getRecordFile() {
		return recordFile;
	}
	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
	public void setRecorder(AIRecorder recorder) {
		this.recorder = recorder;
	}
	public AIRecorder getRecorder() {
		return recorder;
	}
	
	/**
	 * True from construction until finish or finishPlayback; it chooses between queued and
	 * immediate posting in offerMessage and keeps the run loop alive.
	 */
	private boolean isRunning;
	/**
	 * While running, the message is queued; the queue is unbounded, so offer never waits for space
	 * and normally returns true at once. After finish, the message is posted synchronously on the
	 * caller's thread, and a null message returns false. A null message while running makes
	 * LinkedBlockingQueue.offer throw NullPointerException.
	 */
	public boolean offerMessage(final JsonMessage message, final long timeout, final TimeUnit unit){
		boolean success = false;
		try {
			if(isRunning){
				success = messageQueue.offer(message, timeout, unit);
			}else{
				success = postJsonMessage(message);
			}
		} catch (InterruptedException e) {
			int lineNumber=Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
			String className=Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
			String fileName=Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
			String methodName=Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
			StringBuilder msg = new StringBuilder();
			msg.append(className+"."+methodName).append("("+fileName+":"+lineNumber+")");
			msg.append(" assignment offerMessage interrupted"+", assignment is \"" + this + "\"");
			CubeLogger.error(e, msg.toString());
		}
		return success;
	}
	
	/**
	 * Returns null when nothing arrives within the timeout or when the wait is interrupted.
	 */
	public JsonMessage pollMessage(long timeout, TimeUnit unit){
		JsonMessage message=null;
		try {
			message=messageQueue.poll(timeout, unit);
		} catch (InterruptedException e) {
			int lineNumber=Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
			String className=Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
			String fileName=Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
			String methodName=Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
			StringBuilder msg = new StringBuilder();
			msg.append(className+"."+methodName).append("("+fileName+":"+lineNumber+")");
			msg.append(" assignment pollMessage interrupted"+", assignment is \"" + this + "\"");
			CubeLogger.error(e, msg.toString());
		}
		return message;
	}
	
	/**
	 * Builds the timer only for a finite expiration; with -1 or Long.MAX_VALUE the timer stays
	 * null.
	 */
	public void prepare(){
		if(Long.MAX_VALUE!=expiration&&-1!=expiration){
			timer=new Timer();
			timerTask=new AssignmentTimerTask(this);
		}
	}
	
	/**开始计时 */
	public void countdown(){
		// Must follow prepare with the same expiration, or timer is null here. The expiration is a
		// delay in milliseconds: 5000 makes AssignmentTimerTask call finish about five seconds
		// later on the Timer's thread.
		if(Long.MAX_VALUE!=expiration&&-1!=expiration){
			isCounting=true;
			timer.schedule(timerTask, expiration);
			Log.d(TAG, "countdown with expiration "+expiration);
		}
	}
	
	/**打分录音、合成完成后关闭该任务 */
	public void finish(){
		// Runs its body at most once, guarded by isAssignmentFinish; it can be reached from the
		// run loop, the Timer thread or outside callers. The steps go timer, engine, runnable,
		// then isRunning, so the loop stops only after the engine and the executor have been told.
		if(!isAssignmentFinish){
			
			int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
			String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
			String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
			String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
			StringBuilder msg = new StringBuilder();
			msg.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
			msg.append(" " + methodName + " invokes.");
			CubeLogger.debug(null,msg.toString());
			
			// Skipped when the timer task itself calls finish, because it clears isCounting first;
			// Timer.cancel also discards the scheduled task so it cannot fire after the task has
			// ended.
			if(isCounting){
				StringBuilder msg1 = new StringBuilder();
				lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
				msg1.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
				msg1.append(" assignment's timer cancelled, assignment is \"" + this + "\"");
				CubeLogger.info(null,msg1.toString());
				timer.cancel();
				isCounting=false;
			}
			// engine must be non-null here. Score tasks stop recording; every other type, play
			// included, goes through synthStop.
			if(engine.isRunning()){
				StringBuilder msg2 = new StringBuilder();
				lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
				msg2.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
				msg2.append(" assignment's engine stopped, assignment is \"" + this + "\" engine is \"" + engine + "\"");
				CubeLogger.info(null,msg2.toString());
				if(assignType == AssignType.score){
					coreService.recordStop(engine);
				}else{
					coreService.synthStop(engine);
				}
			}
			// Hands completion to the AssignmentRunnable through poll(); skipped when none was
			// set.
			if(null!=runnable){
				StringBuilder msg3 = new StringBuilder();
				lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
				msg3.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
				msg3.append(" assignment completed, remove assignment \"" + this + "\"");
				CubeLogger.info(null,msg3.toString());
				runnable.poll();
			}
			// After this, the run loop exits within its one-second poll timeout, and offerMessage
			// posts directly instead of queueing.
			if(isRunning){
				isRunning=false;
			}
			isAssignmentFinish=true;
		}
	}
	
	/**播放录音完成后关闭该任务 */
	public void finishPlayback(){
		// Playback counterpart of finish(), with its own once-only flag, so finish() and finishPlayback()
		// can each run once on the same task.
		if(!isPlaybackFinished){
			
			int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
			String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
			String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
			String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
			StringBuilder msg = new StringBuilder();
			msg.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
			msg.append(" " + methodName + " invokes.");
			CubeLogger.debug(null,msg.toString());
			
			// Stops the player only if it is playing but always releases it, then clears the field
			// so nothing later touches the released instance.
			if(mediaPlayer!=null){
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
					StringBuilder msg1 = new StringBuilder();
					lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
					msg1.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
					msg1.append(" assignment's media player stopped, assignment is \"" + this + "\"");
					CubeLogger.info(null,msg1.toString());
				}
				mediaPlayer.release();
				mediaPlayer = null;
				StringBuilder msg2 = new StringBuilder();
				lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
				msg2.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
				msg2.append(" assignment's media player released, assignment is \"" + this + "\"");
				CubeLogger.info(null,msg2.toString());
			}
			if(onReplayListener!=null){
				// Always called with 0, whether or not a player was stopped.
				onReplayListener.onAfterReplay(0);
			}
			if(null!=runnable){
				StringBuilder msg3 = new StringBuilder();
				lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
				msg3.append(className + "." + methodName).append("(" + fileName + ":" + lineNumber + ")");
				msg3.append(" assignment completed, remove assignment \"" + this + "\"");
				CubeLogger.info(null,msg3.toString());
				runnable.poll();
			}
			if(isRunning){
				isRunning=false;
			}
			isPlaybackFinished=true;
		}
	}
	
	/**
	 * Polls with a one-second timeout so a cleared isRunning is noticed within about a second even
	 * when no message arrives; each message is posted on this thread, so listeners run here.
	 */
	@Override
	public void run() {
		// A thread's run() has no caller frame: on a JVM its stack holds only getStackTrace and
		// run, so the index is capped to the last frame.
		StackTraceElement[] trace=Thread.currentThread().getStackTrace();
		StackTraceElement frame=trace[Math.min(medStackIndex, trace.length-1)];
		int lineNumber=frame.getLineNumber();
		String className=frame.getClassName();
		String fileName=frame.getFileName();
		String methodName=frame.getMethodName();
		StringBuilder msg = new StringBuilder();
		msg.append(className+"."+methodName).append("("+fileName+":"+lineNumber+")");
		msg.append(" "+methodName+" invokes.");
		CubeLogger.debug(null, msg.toString());
		
		while(isRunning){
			JsonMessage message = pollMessage(1000,TimeUnit.MILLISECONDS);
			if(null!=message){
				postJsonResult(message.toJsonResult());
			}
		}
	}
	
	/**
	 * A null message is rejected with false; otherwise the result of postJsonResult is returned.
	 */
	private boolean postJsonMessage(JsonMessage message){
		if(null==message){
			return false;
		}else{
			return postJsonResult(message.toJsonResult());
		}
	}
	
	/**
	 * Returns false only for a null result and true for any other, whatever its type. Worked case:
	 * an offline en_sent_score task gets type 5. recordFile is fetched, finish stops timer and
	 * engine, and ScorePostProcess then AccuracyPostProcess rewrite the JSON. onAfterLaunch then
	 * receives (5, result, recordFile) after the engine has already stopped.
	 */
	private boolean postJsonResult(JsonResult result){
		if(null==result){
			return false;
		}else{
			
			RecordFile recordFile=null;
			
			int jsonType=result.getJsonType();
			int lineNumber=Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
			String className=Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
			String fileName=Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
			String methodName=Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
			StringBuilder msg = new StringBuilder();
			msg.append(className+"."+methodName).append("("+fileName+":"+lineNumber+")");
			msg.append(" assignment receive json from engine, assignment is \"" + this + "\" engine is \"" + engine + "\"");
			msg.append(" json type is "+jsonType).append(" \neach type means {\"1\":\"error\",\"2\":\"vad\",\"3\":\"sound\",\"4\":\"segment\",\"5\":\"evaluate\"}");
			CubeLogger.info(null,msg.toString());
			
			//返回结果有五种类型
			//{"1":"error","2":"vad","3":"sound","4":"segment","5":"evaluate"}
			switch(jsonType){
			case 1:
				Log.d(TAG, "assignment receive error");
				finish();
				break;
			case 2:
				Log.d(TAG, "assignment receive vad");
				// Only a vad result whose isSpeechEnded() is true ends the task; other vad results
				// pass through.
				if(result.isSpeechEnded()){
					finish();
				}
				break;
			case 3:
				Log.d(TAG, "assignment receive sound");
				break;
			case 4:
				Log.d(TAG, "assignment receive segment");
				break;
			case 5:
				Log.d(TAG, "assignment receive evaluate");
				recordFile=getRecordFile();
				finish();
				break;
			}

			// Core types other than the ones checked keep their JSON unchanged; a play task
			// reaches neither listener and just returns true.
			if(assignType == AssignType.score){
				//句子和词语的格式处理
					if(coreParam.getCoreType()==CoreType.en_sent_score||coreParam.getCoreType()==CoreType.en_word_score){

						result.setJsonText(new ScorePostProcess().process(result.getJsonText()));

						// AccuracyPostProcess runs only offline; online English results keep only
						// the ScorePostProcess output.
						if(!coreParam.isOnline()){
							result.setJsonText(new AccuracyPostProcess().process(
									result.getJsonText(), coreParam.getCoreType(), coreParam.getRank(), coreParam.isOnline()));
						}
					}else if(coreParam.getCoreType()==CoreType.cn_word_score||coreParam.getCoreType()==CoreType.cn_sent_score){
						//中文单词和句子的格式处理
						result.setJsonText(new ChinesePostProcess().process(result.getJsonText()));

					}else if(coreParam.getCoreType()==CoreType.en_pred_score){

						//离线模式下 ：后处理(格式修改)
						if(!coreParam.isOnline()){
							result.setJsonText(new AccuracyPostProcess().process(
									result.getJsonText(), CoreType.en_pred_score, coreParam.getRank(), coreParam.isOnline()));
						}					
					}
					getOnLaunchProcessListener().onAfterLaunch(jsonType, result, recordFile);

			}else if(assignType == AssignType.syn){

				getOnSyntheProcessListener().onAfterSynthe(jsonType, result,null);
			}
			return true;
		}
	}
	
	@Override
	public String toString() {
		StringBuilder msg=new StringBuilder();
		// Type plus hashCode; every log line in this class identifies the task this way.
		msg.append("A "+assignType).append(" assignment with hashcode "+this.hashCode());
		return msg.toString();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d(TAG, "{type:"+assignType+", hashcode:"+this.hashCode()+", isRunning:"+this.isRunning+"}");
	}
}
