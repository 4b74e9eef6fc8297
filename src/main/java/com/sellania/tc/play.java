/*
 * Drives one MediaPlayer that renders into a SurfaceView and mirrors its state onto MainActivity's
 * controls: a seek bar, time labels, play icon, loading spinner and download-speed label.
 * creatMediaPlayer must run before playUrl, which resets the player and loads a URL
 * asynchronously; onPrepared then seeks to the saved offset and starts. A one-second Timer posts
 * to two Handlers. handleProgress refreshes the position, detects stalls and auto-hides the
 * control bar, while handleSpeed shows throughput during loading and reconnects after a long
 * stall. The fields timerCount, currControlBar, loading, loadingCount and clickSeek are shared
 * between the touch, seek and timer paths.
 */
package com.sellania.tc;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class play implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnErrorListener,MediaPlayer.OnSeekCompleteListener{
	public MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private int videoWidth;
	private int videoHeight;
	Timer mTimer=new Timer();
	private SeekBar skbProgress;
	private MainActivity mainActivity;
	
	/**
	 * Plain text state: "idle", "start" after play, "started" once a progress tick runs, "paused",
	 * "stoped", "completed" or "error"; handleSpeed leaves the speed label alone while it is
	 * "error".
	 */
	public String playState="idle";
	/**
	 * Resume offset in milliseconds, set by playUrl from seconds and applied by onPrepared when
	 * greater than 0.
	 */
	private int lastPos=0;
	public Boolean controlBar=true;//mean the barProgrss is opening;
	/**
	 * Cleared by the progress tick after four quiet seconds or by a second touch; while false,
	 * ticks leave the bar hidden.
	 */
	private Boolean currControlBar=true;//used to control all controlbars;
	
	/**
	 * Position seen at the previous progress tick; an unchanged value marks playback as stalled.
	 */
	private int oldCurrentPosition=0;
	/**
	 * Seconds since the control bar was last shown or touched; handleProgress hides the bar once
	 * it passes 3.
	 */
	private int timerCount=0;
	private Boolean loading=false;
	/**
	 * After a committed seek, clickSeek makes the next three progress ticks leave the seek bar
	 * where the user put it, counting them in seekCount.
	 */
	private int seekCount=0;
	private Boolean clickSeek=false;
	public int menuCount=0;
	
	/**
	 * Speed ticks spent loading without progress; reset when playback advances, and past 40 it
	 * triggers a reconnect.
	 */
	public int loadingCount=0;
	/**
	 * False while the user is scrubbing, so progress ticks don't overwrite the previewed time
	 * label.
	 */
	public Boolean isShowCurPosition=true;
	/**
	 * Baseline time and received-byte total for the next checkSpeed call.
	 */
	private long timeStamp;
	
	private long oldBytes;

	/**
	 * Registers this object for surface callbacks and starts the one-second timer at once;
	 * mTimerTask and the handlers are field initializers, so they already exist when schedule
	 * runs, and the handlers bind to the Looper of the constructing thread.
	 */
	public play(SurfaceView svPlay, SeekBar seekBar,MainActivity mainActivity) {
		this.skbProgress=seekBar;
		this.mainActivity=mainActivity;
		surfaceHolder = svPlay.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	
	    mTimer.schedule(mTimerTask, 0, 1000);
	}
	/**
	 * Starts or resumes playback and switches the play button icon; onSeekComplete also calls it,
	 * so playback restarts after every seek.
	 */
	public void play(){
		try{
			MyLog.e("mediaPlayer","play:");
			mediaPlayer.start();
			mainActivity.ivPlay.setImageResource(R.drawable.shuxian);
			 playState="start";	 
		}catch (Exception e) {
			MyLog.e("mediaPlayer","play:" +e);
		}
	}
	
	/**
	 * Moves the seek bar and time label to curPostion in milliseconds, clamped to 0 when kind is
	 * "back" and to the duration otherwise; only when isNowExecute is true does it actually seek,
	 * so scrubbing can preview without touching the player.
	 */
	public void palyerScrollSeek(String kind,int curPostion,Boolean isNowExecute){
		try{
			currControlBar=true;
			timerCount=0;
			isShowCurPosition=false;
			int totalTime=mediaPlayer.getDuration();
			if(kind=="back"){
				if(curPostion<=0){
					curPostion=0;
				}
			}else{
				if(curPostion>=totalTime){
					curPostion=totalTime;
				}
			}
			// Scales milliseconds onto the seek bar range, e.g. max 1000 and position 30000 of
			// 120000 give 250.
			long progress = skbProgress.getMax() * curPostion / totalTime;
			skbProgress.setProgress((int) progress);
			// Formatting milliseconds as a date in GMT shows elapsed time, e.g. 3725000 ms prints
			// 1:02:05.
			SimpleDateFormat formatter = new SimpleDateFormat("H:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			
			mainActivity.tvCurrentPosition.setText(formatter.format(curPostion));
			// Resetting seekCount and setting clickSeek holds the bar at the chosen spot for the
			// next three ticks while the seek completes.
			if(isNowExecute){
				isShowCurPosition=true;
				clickSeek=true;
				seekCount=0;
				mediaPlayer.seekTo(curPostion);
			}
		}catch (Exception ex) {
			MyLog.e("mediaPlayer","palyerSeekError:" +ex);
		}
		
	}
	public String playType="";
	/**
	 * position is in seconds and becomes lastPos in milliseconds; the player must exist, since it
	 * is reset and reloaded here, and any setup exception goes to onError so the UI shows the same
	 * error text.
	 */
	public void playUrl(String videoUrl,int position) {
		try {
			MyLog.e("mediaPlayer","playUrl:" +videoUrl);
			curVideoUrl=videoUrl;
			loadingCount=0;
			// An empty URL skips the player entirely and shows the error text.
			if(videoUrl.length()==0){
				MyLog.e("mediaPlayer","playUrl is null");
				playState="error";
				loading=false;
				mainActivity.tvDownSpeed.setVisibility(View.VISIBLE);
				mainActivity.tvDownSpeed.setText("player Error");
				
			}else{
				loading=true;
				mainActivity.tvDownSpeed.setVisibility(View.VISIBLE);
				mainActivity.videoLoading.setVisibility(View.VISIBLE);
				mainActivity.tvDownSpeed.setText("0KB/S");
				// reset returns the player to idle, so setDataSource is legal on a player that was
				// already playing.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(videoUrl);
				// prepareAsync returns at once; onPrepared finishes the start.
				mediaPlayer.prepareAsync();
				lastPos=position*1000;
			}
		} catch (IllegalArgumentException error) {
			MyLog.e("mediaPlayer","playUrlError1:" +error);
			error.printStackTrace();
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalStateException error) {
			MyLog.e("mediaPlayer","playUrlError2:" +error);
			error.printStackTrace();
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException error) {
			MyLog.e("mediaPlayer","playUrlError3:" +error);
			error.printStackTrace();
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}
	/**
	 * Shows the control bar and title with the current time, duration and seek bar position, and
	 * restarts the hide countdown; does nothing when controlBar is false.
	 */
	public void showBar() {
		if(controlBar){
			currControlBar=true;
			timerCount=0;//for the controlBar
			isShowCurPosition=true;
			mainActivity.lyVideoControl.setVisibility(View.VISIBLE);
			mainActivity.lyVideoBackTitle.setVisibility(View.VISIBLE);
			
			int position = mediaPlayer.getCurrentPosition();
			
			int duration = mediaPlayer.getDuration();
			SimpleDateFormat formatter = new SimpleDateFormat("H:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			mainActivity.tvCurrentPosition.setText(formatter.format(position));
			mainActivity.tvDuration.setText(formatter.format(duration));
			// Guards the division, since the duration may be 0 or negative before the stream
			// length is known.
			if (duration > 0) {
				long pos = skbProgress.getMax() * position / duration;
				skbProgress.setProgress((int)pos);
			}
		}
		
	}
	/**
	 * Marks the state as paused even when nothing is playing; the bar is shown before pausing so
	 * it reflects the stop point.
	 */
	public void pause(){
		try{
			 playState="paused";
			 if (mediaPlayer.isPlaying()) {
				 showBar();
				 mediaPlayer.pause();
				 mainActivity.ivPlay.setImageResource(R.drawable.sanjiao);		 
			 }else{
				 MyLog.e("mediaPlayer","noplaying");
			 }
		}catch(Exception e){
			MyLog.e("mediaPlayer","playerPause:"+ e);
		}
	}
	/**
	 * Releases the player and nulls it, so creatMediaPlayer must run again before the next
	 * playUrl; the timer's null check then stops progress ticks.
	 */
	public void stop(){	
		try{
			if(mediaPlayer!=null){
				MyLog.e("mediaPlayer","onstop");
				skbProgress.setProgress(0);
				mediaPlayer.stop();
				mainActivity.ivPlay.setImageResource(R.drawable.sanjiao);
				loading=false;
				playState="stoped";
				mediaPlayer.release();
				mediaPlayer=null;
				curVideoUrl="";
			}
		}catch(Exception e){
			MyLog.e("mediaPlayer","stop:" + e);
		}	
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {		
		MyLog.e("mediaPlayer","surface changed");	
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Seeds the speed baseline so the first checkSpeed measures from surface creation.
		timeStamp = System.currentTimeMillis();
		oldBytes = TrafficStats.getTotalRxBytes();
		MyLog.e("mediaPlayer","surface created");
	}

	/**
	 * Builds a fresh player bound to the surface and routes all its callbacks to this object.
	 */
	public void creatMediaPlayer(){
		MyLog.e("mediaPlayer","creatMediaPlayer");
		try{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			
		}catch(Exception e){
			MyLog.e("mediaPlayer","creatMediaPlayer:"+ e);
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		MyLog.e("mediaPlayer","surface destroyed");
	}
	
	/**
	 * For movie and TV content a touch toggles the bar: a hidden bar is shown, and a visible one
	 * gets timerCount 6 and currControlBar false so the next progress tick hides it.
	 */
	public boolean OnTouch(MotionEvent event){
		MyLog.e("play","onTouchEvent:"+playState);
		if(playType.equals("movie")||playType.equals("TV")){
			if(!currControlBar){
				currControlBar=true;
				showBar();
			}else{
				timerCount=6;
				currControlBar=false;
			}
		}
		return false;
	}
	private String curVideoUrl;
	@Override
	public void onPrepared(MediaPlayer mp) {
	   	MyLog.e("mediaPlayer","onPrepared");
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		try {
			if (lastPos > 0) {
				// This seek later fires onSeekComplete, which calls play again.
				mediaPlayer.seekTo(lastPos);
			}
			mp.start();
			mainActivity.videoLoading.setVisibility(View.GONE);
			mainActivity.tvDownSpeed.setVisibility(View.GONE);
			mainActivity.ivPlay.setImageResource(R.drawable.shuxian);
			playState = "start";
			loading = false;
		} catch (Exception e) {
			MyLog.e("mediaPlayer","onPrepared:"+ e);
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		try{
			playState="completed";
			mainActivity.ivPlay.setImageResource(R.drawable.sanjiao);
			stop();
			mainActivity.endPlayBack();
			MyLog.e("mediaPlayer","onCompletion");
		}catch (Exception ex) {
			MyLog.e("mediaPlayer","onCompletion:"+ex);
		}
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
	}
	@Override
	public void onSeekComplete(MediaPlayer mp) {
	    play();
	    MyLog.e("mediaPlayer","onSeekComplete:");
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		MyLog.e("mediaPlayer","onError:mp:"+mp+";what:"+what+";extra:"+extra);
		playState="error";
		loading=false;
		mainActivity.tvDownSpeed.setVisibility(View.VISIBLE);
		mainActivity.tvDownSpeed.setText("player Error");	
		return true;
	}
	/**
	 * Returns the KB/s received since the previous call and moves the baseline forward either way,
	 * e.g. 512000 new bytes over 1000 ms give 512000 B/s, then 500 KB/s; returns 0 while timeStamp
	 * is 0, when byte counting failed, or when the difference is negative.
	 */
	private long checkSpeed(){
		long kb=0;
		long now = System.currentTimeMillis();//获得当前时间(ms)
		long currBytesDown = getTotalDataBytes(true);
		long newBytes = currBytesDown - oldBytes;// 两次统计期间数据流量(XX Byte)
		if (0 != timeStamp) {
			if (currBytesDown == -1) {
				MyLog.d("TAG", "TrafficStats is not supported!");
			} else {
				long timeSpan = now - timeStamp;// 时间间隔(ms)
				if (timeSpan != 0) {
					kb = (long) Math.ceil(1000.0 * newBytes / timeSpan);// 求出速度(Byte/s)
					kb = (long) Math.ceil(kb / 1024);// 转为KB/s
					if(kb<0){
						kb=0;
					}
				} 
			}
		}
		timeStamp = now;
		oldBytes = currBytesDown;
		return kb;
		
	}
	/**
	 * Sums one column of /proc/net/dev over every line starting with rmnet, eth or wlan: received
	 * bytes when received is true, sent bytes otherwise; returns -1 if the file can't be read.
	 */
	public static long getTotalDataBytes(boolean received) {
		long Data = 0;
		try {
			FileReader fr = new FileReader("/proc/net/dev");
			BufferedReader br = new BufferedReader(fr);
			String readLine = null;
			while ((readLine = br.readLine()) != null) {
				readLine = readLine.trim();
				if(readLine.startsWith("rmnet") || readLine.startsWith("eth") || readLine.startsWith("wlan")){
					// Example: after the colon, " 1000 10 0 0 0 0 0 0 2000 20" splits into an
					// empty first element, then 1000 at index 1 and 2000 at index 9.
					String[] DataPart = readLine.split(":")[1].split("\\s+");
					if(received&&DataPart.length>=2){//	下载流量
						Data += Long.parseLong(DataPart[1]);
					}else if(DataPart.length>=10){//	上传流量
						Data += Long.parseLong(DataPart[9]);
					}
				}
			}
			br.close();
			fr.close();
		} catch (IOException e) {
			Data = -1;
		}
		return Data;
	}
	
	/**
	 * Runs on the Timer thread every second and only posts messages, so all view changes happen in
	 * the handlers; speed ticks are posted while loading, progress ticks only while playing, and
	 * the channel menus close after more than 10 ticks of being shown.
	 */
	TimerTask mTimerTask=new TimerTask(){
		public void run() {
			try {
				if(loading){
					handleSpeed.sendEmptyMessage(0);	
				}
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						handleProgress.sendEmptyMessage(0);
					}
					if(mainActivity.showChannelMenus==true){
						menuCount++;
						if(menuCount>10){
							
							MyLog.e("mediaPlayer","closeChannelMenus:"+mainActivity.showChannelMenus);
							menuCount=0;
							handleSpeed.sendEmptyMessage(1);
						}
					}

				}
			} catch (Exception ex) {
				MyLog.e("mediaPlayer","mTimerTask:"+ex);
			}
		}
	};
	
	Handler handleSpeed=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each loading tick updates the speed label and counts; a loadingCount above 40, about
			// 41 seconds without progress, reloads the current URL, from the start for live
			// streams and from the current second otherwise.
			case 0:
				if(playState!="error"){
					String sSpeed=String.valueOf(checkSpeed())+"KB/S";
					mainActivity.tvDownSpeed.setText(sSpeed);
					
					loadingCount++;
					MyLog.e("mediaPlayer","loadingCount:"+loadingCount);
					if(loadingCount>40&&mediaPlayer!=null){
						int position=mediaPlayer.getCurrentPosition();
						MyLog.e("mediaPlayer","进行了一次重新连接playType:"+playType+";position:"+position/1000);
						loadingCount=0;
						if(playType.equals("live")){
							playUrl(curVideoUrl,0);
						}else{
							playUrl(curVideoUrl,position/1000);
						}
						
					}
				}
				break;
			// Hides the channel menus once the timer's menu count runs out.
			case 1:
				mainActivity.showChannelMenus=false;
				mainActivity.lyChannelMenus.setVisibility(View.GONE);
			default:
				break;
			}
		}
	};

	
	/**
	 * Runs once per second while the player is playing; it clears the loading views, then sets
	 * them again if the position is 0 or has not moved since the last tick, so a stall keeps the
	 * speed ticks running.
	 */
	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
		 try {
			playState = "started";	
			if(loading){
				
				mainActivity.videoLoading.setVisibility(View.GONE);
				    mainActivity.tvDownSpeed.setVisibility(View.GONE);
				loading=false;
			}
			int position = mediaPlayer.getCurrentPosition();
			if(position==oldCurrentPosition){
				loading=true;
				mainActivity.videoLoading.setVisibility(View.VISIBLE);
			    mainActivity.tvDownSpeed.setVisibility(View.VISIBLE);
			}else{
				if(position==0){
					loading=true;
					mainActivity.videoLoading.setVisibility(View.VISIBLE);
				    mainActivity.tvDownSpeed.setVisibility(View.VISIBLE);
				}
				loadingCount=0;
			}
			// The fourth tick after the last show or touch hides the bar; until then each tick
			// refreshes the time, the duration and, unless a seek is settling, the seek bar.
			if(controlBar){
				timerCount++;
				if(timerCount>3){
					currControlBar=false;
					mainActivity.lyVideoControl.setVisibility(View.GONE);
					mainActivity.lyVideoBackTitle.setVisibility(View.GONE);
				}
				
			if(currControlBar){//显示控制栏
				mainActivity.lyVideoControl.setVisibility(View.VISIBLE);
				mainActivity.lyVideoBackTitle.setVisibility(View.VISIBLE);
				
				int duration = mediaPlayer.getDuration();
				
				SimpleDateFormat formatter = new SimpleDateFormat("H:mm:ss");
				formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
				mainActivity.tvDuration.setText(formatter.format(duration));
				MyLog.e("mediaPlayer","isShowCurPosition:"+isShowCurPosition);
				if(isShowCurPosition){
					mainActivity.tvCurrentPosition.setText(formatter.format(position));
				if (duration > 0) {
					 if (clickSeek==true) {
						seekCount++;
						    if(seekCount==3){
							clickSeek = false;}
					 } else {
						long pos = skbProgress.getMax() * position / duration;
						skbProgress.setProgress((int) pos); 
					  }
				   }
				}
			  }
			  }
			// Stored last so the next tick compares against this one.
			oldCurrentPosition=position;
		  }catch (Exception e) {
			MyLog.e("mediaPlayer","handleProgress:"+e);
		   }
		}
	};
}
