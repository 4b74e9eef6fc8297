/*
 * Hosts a full-screen web page and plays video natively when that page asks for it through a
 * JavaScript bridge named goleAndroid. The page calls startVideo or startVideoOnline, which hide
 * the web view and show the video layer driven by the static play object. Leaving playback by the
 * back key, the back icon, the next/previous buttons or onPause restores the web view and reports
 * back through javascript: URLs such as androidSetLastPos, androidGoBack or androidEndBack. The
 * flags webviewShow, isOnline, netBad, gobackfun and webLoadStatus are shared by the bridge, the
 * WebViewClient and the key handler, and they choose how each key press is routed. A background
 * thread checks for an app update at startup and posts its result to mHandler.
 */
package com.sellania.tc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm;
import com.tencent.smtt.sdk.WebSettings.PluginState;
import com.tencent.smtt.sdk.WebSettings.RenderPriority;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {
	private FrameLayout FrameLayoutVideo;
	private ImageView ivGoBack, ivPreSeries ,ivNextSeries;
	private SurfaceView surfaceView;
	public ProgressBar videoLoading;
	public TextView tvCurrentPosition, tvTitle, tvDuration, tvDownSpeed;
	public ImageView ivPlay;
	private SeekBar skbProgress;
	private FrameLayout loadingWebview, netDisconnection;
	private ViewGroup mViewParent;
	private myWebView mWebView;
	/**
	 * Created on the main thread with the activity, so Runnables posted here from bridge methods,
	 * which the web view calls off the UI thread, run where views may be changed.
	 */
	public Handler handler = new Handler();
	GestureDetector gestureDetector;
	/**
	 * Static and created in initPlay; onDestroy cancels its mTimer, so initPlay must have run
	 * before the activity is destroyed.
	 */
	public static play player;

	/**
	 * Set by the page through registerGoBack and cleared at every page start, so each page must
	 * register again before the back key calls its androidGoBack.
	 */
	private Boolean gobackfun = false;
	/**
	 * True while the page is shown and false while the video layer is up; it selects the onKeyDown
	 * branch and whether onPause leaves playback.
	 */
	private Boolean webviewShow = true;
	/**
	 * True for live playback from startVideoOnline: the control bar is hidden, no resume position
	 * is reported, and leaving calls the page's androidGoBack.
	 */
	private Boolean isOnline = false;
	/**
	 * Set by onReceivedError; no code here sets it back to false, so afterwards back, enter and
	 * center keys close the activity.
	 */
	private Boolean netBad = false;
	private String webUrl = "";
	/**
	 * Holds "start" while a page loads and "end" after it finishes or fails; back-key history
	 * navigation happens only in the "end" state.
	 */
	private String webLoadStatus = "end";
	/**
	 * Playback position in milliseconds, captured when a gesture starts and moved 5000 ms per
	 * qualifying scroll event.
	 */
	private int curVideoPostion = 0;
	private Boolean bNextSeries=false,bPreSeries=false;
	public static String clinetType;
	private static String apkURL, apkUpdateDes, updateErrorInfo = "";
	private static int updateType = 0;

	private MemListView lvChannelList;
	private MemListView lvChannelDetailList;
	private videoAdapter adapter;
	private channelDeatialAdapter detailAdapte;
	private String curChannelId, curOndemandItemId;
	List<HashMap<String, String>> channnelListItem = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> channnelDetialItem = new ArrayList<HashMap<String, String>>();
	// 最外层点播列表目录
	public LinearLayout lyChannelMenus;
	public LinearLayout lyVideoControl, lyVideoBackTitle;
	// 是否呼出
	public Boolean showChannelMenus = false;
	private Boolean isItemMenu = false;
	private TextView tvPackageTitle;
	
	//handler for apk update
	public Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case 1:
	                newUpdate(MainActivity.this);
	            break;
	        case 2:
	            DisplayToast(updateErrorInfo);
	            break;
	        default:
	            break;
	              
	        }
	    }
	};
	
	//thread for apk update
	Runnable versionCheck = new Runnable() {
        @Override
        public void run() {
      	  // Runs on the worker thread started in onCreate, so the version request stays off the UI
      	  // thread; only the handler messages touch the UI.
      	  Boolean verCheck = getUpdateInfo(MainActivity.this);
      	  if (verCheck)
      	  {
      		mHandler.sendEmptyMessage(1);
      	  }
      	  else
            {
            // A failed or negative check is reported only when getUpdateInfo stored a non-empty
            // error text.
            if (!updateErrorInfo.equals(""))
            mHandler.sendEmptyMessage(2);
            
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  // Window features must be requested before setContentView, which is why these calls come
		  // first.
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		  getWindow().setFormat(PixelFormat.TRANSLUCENT);
		     //①定义全屏参数
			 int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		     //②设置Window的Flag
			 getWindow().setFlags(flag, flag); 
		     //屏幕高亮  
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   
		     try {  
		      // Build.VERSION.SDK is a string, so it is parsed; hardware acceleration is requested
		      // only from API 11 on, and a parse failure is only logged.
		      if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) { 
		    	  int flag1 = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;  
				  getWindow().setFlags(flag1, flag1); 
		      }  
		     } catch (Exception e) {  
		      e.printStackTrace();  
		     } 
		      setContentView(R.layout.activity_main);
		      mViewParent = (ViewGroup) findViewById(R.id.webView);
		    
			  // The web SDK is pre-initialised before initWebView builds the first myWebView.
			  QbSdk.preInit(this);
		      loadingWebview = (FrameLayout) findViewById(R.id.loadingWebView);
			  // initWebView must run before loadURL, which uses mWebView, and both need the views
			  // bound by setContentView.
			  initWebView();
			  loadURL();
			  
			  //init player
			  initPlay();
			  
			  //check update
			  new Thread(versionCheck).start();
		}
	// 暂停
		@Override
		public void onPause() {
			super.onPause();
			// If the app is paused during playback, the video is left as with the back key, so the
			// page gets the last position or its go-back call.
			if(!webviewShow)
			videoGoback();
	}
		@Override
		protected void onDestroy() {
			player.mTimer.cancel();
			super.onDestroy();
		}
	
	private void loadURL()
	{
		   String clinttype = getClientType(this);
		   // The client type is appended with no separator, then the language parameter; with
		   // locale zh_CN the URL ends in the client type followed by "&language=zh-cn".
		   webUrl = getResources().getText(R.string.homeURL).toString() + clinttype + "&language=" + getLanguageEnv();
		   MyLog.e("MainActivity", "loadURL/webUrl:"+webUrl);
		   mWebView.loadUrl(webUrl);
	}
	private void initWebView() {
		mWebView = new myWebView(MainActivity.this);
		mViewParent.addView(mWebView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Returning true keeps the view from loading the URL, so only links on the same
	            // host as the home URL open inside the web view.
	            return !Uri.parse(webUrl).getHost().equals(Uri.parse(url).getHost());
	        }
			@SuppressWarnings("deprecation")
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A new page starts without a registered go-back handler and shows the loading
				// overlay until onPageFinished hides it.
				gobackfun = false;
				webLoadStatus = "start";
				MyLog.e("mainActivity", "webview/onPageStarted/url:"+url);
				loadingWebview.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				MyLog.e("mainActivity", "webview/onPageFinished");
				webLoadStatus = "end";
				loadingWebview.setVisibility(View.GONE);

				super.onPageFinished(view, url);
			}


			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				// Any load error switches the key handling into the exit-only mode described in
				// onKeyDown.
				netBad =true;
				webLoadStatus = "end";
				MyLog.e("mainActivity", "onReceivedError/errorCode:"+errorCode + ";description:" + description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// The cookie sync manager is created before first use, and getInstance depends on that.
		CookieSyncManager.createInstance(this);  
		CookieSyncManager.getInstance().sync(); 
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setAllowFileAccess(false);
		webSetting.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDatabaseEnabled(true);   
		webSetting.setDomStorageEnabled(true); 
		webSetting.setGeolocationEnabled(true); 
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE); 
		// Cache, database and geolocation storage go into app-private directories created by
		// getDir.
		webSetting.setAppCachePath(getDir("appcache", Context.MODE_PRIVATE).getPath()); 
		webSetting.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath()); 
		webSetting.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE)  
		                        .getPath()); 
		webSetting.setPluginState(PluginState.ON_DEMAND);
		webSetting.setRenderPriority(RenderPriority.HIGH); 
		mWebView.setBackgroundColor(Color.TRANSPARENT);	
		String oldUA = webSetting.getUserAgentString();
        // A fixed token is appended to the default user agent instead of replacing it.
        String newUA = oldUA + ";GOLIVEANDROIDMOBILE/3.0";
        webSetting.setUserAgentString(newUA); 
        MyLog.e("MainActivity", "webviewUA:"+webSetting.getUserAgentString());
        
		 // Every @JavascriptInterface method of this activity becomes callable from page script as
		 // goleAndroid.name(...).
		 mWebView.addJavascriptInterface(this, "goleAndroid");
	}
	
	// 播放视频
		@JavascriptInterface
		public void startVideo(final String videoAddress, final String videoTitle,final int pos,final String videoType,final String preSeries,final String nextSeries,final String captionJson,final String reserveJson) {
			// Bridge calls arrive off the UI thread, so the player setup and view changes are
			// posted to handler.
			handler.post(new Runnable() {
				public void run() {
					MyLog.e("mainActivity", "startVideo/videoAddress:" + videoAddress
							           +";videoTitle:"+videoTitle+";pos:"+pos
							         +";videoType:"+videoType+";preSeries:"+preSeries
							         +";nextSeries:"+nextSeries);
					try {
						// Any exception in this setup is shown as a toast prefixed "gole:", and
						// playback is then not started.
						player.creatMediaPlayer();
						mWebView.setVisibility(View.INVISIBLE);
						webviewShow = false;
						isOnline = false;
						player.controlBar = true;
						lyVideoControl.setVisibility(LinearLayout.VISIBLE);
						lyVideoBackTitle.setVisibility(LinearLayout.VISIBLE);
						FrameLayoutVideo.setVisibility(View.VISIBLE);
						// Boolean.parseBoolean gives true only for "true" in any letter case; any
						// other text, null included, disables the matching button.
						bPreSeries = Boolean.parseBoolean(preSeries);
						bNextSeries = Boolean.parseBoolean(nextSeries);
						if (bPreSeries) {
							ivPreSeries.setImageResource(R.drawable.video_pre);
						} else {
							ivPreSeries.setImageResource(R.drawable.video_pre_close);
						}
						if (bNextSeries) {
							ivNextSeries.setImageResource(R.drawable.video_pext);
						} else {
							ivNextSeries.setImageResource(R.drawable.video_next_close);
						}
						tvTitle.setText(videoTitle);
						tvDuration.setText("0:00:00");
						tvCurrentPosition.setText("0:00:00");
						player.playType=videoType;
						// pos is handed to the player as the start position, so the page can
						// resume where androidSetLastPos left off.
						player.playUrl(videoAddress,pos);
				 } 
					catch (Exception e) {
						DisplayToast("gole:" + e);
					} 
				}
			});
		}
		// 在线播放视频
		@JavascriptInterface
		public void startVideoOnline(final String videoAddress, final String channelsInfo) {
			// Live playback: the position is reported as 0 to playUrl, the control bar stays
			// hidden, and isOnline routes exit to androidGoBack.
			handler.post(new Runnable() {
				public void run() {
					MyLog.e("mainActivity", "startVideoOnline/videoAddress:" + videoAddress);
					try {
						player.creatMediaPlayer();
						mWebView.setVisibility(View.INVISIBLE);
						webviewShow = false;
						isOnline = true;
						player.controlBar = false;
						lyVideoControl.setVisibility(LinearLayout.GONE);
						FrameLayoutVideo.setVisibility(View.VISIBLE);
						player.playUrl(videoAddress,0);
				} 
					catch (Exception e) {
						DisplayToast("gole:" + e);
					} 
				}
			});
		}
		// 注册页面中的goback方法
		@JavascriptInterface
		public void registerGoBack() {
			MyLog.e("mainActivity", "registerGoBack");
			// Only sets the flag; the back key in the web branch of onKeyDown then calls the
			// page's androidGoBack instead of history back.
			gobackfun = true;
		}
		// android 按钮退出
		@JavascriptInterface
		public void exitApp() {
			MyLog.e("mainActivity", "exitApp");
			handler.post(new Runnable() {
				public void run() {
					// The dialog is shown and its positive button is clicked in code at once, so
					// System.exit(0) runs without waiting for the user.
					new AlertDialog.Builder(MainActivity.this)
							.setTitle("")
							.setPositiveButton("", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									System.exit(0);
								}
							}).show().getButton(DialogInterface.BUTTON_POSITIVE)
							.performClick();
				}
			});
		}
		// 获取tcl机顶盒mac地址
		@JavascriptInterface
		public void getTCLMacAndDeviceid() {
			handler.post(new Runnable() {
				public void run() {
					// The device id is sent as an empty string, so the page callback always
					// receives '' as its second argument.
					String sTCLDeviceID =  "";
					String sMac = getMacAddress();
					String clinttype = getClientType(MainActivity.this);
					MyLog.i("VideoAty","sTCLDeviceID:" + sTCLDeviceID+";sMac:"+sMac+";clinttype:"+clinttype);
					// The reply goes to the page function androidTCLMacDeviceid(mac, deviceId,
					// clientType), each value trimmed and quoted in single quotes.
					mWebView.loadUrl("javascript:androidTCLMacDeviceid('"
							+ sMac.trim() + "','" + sTCLDeviceID.trim() + "','"
							+ clinttype.trim() + "')");
				}
			});
		}
		/**
		 * Must run after setContentView; it binds the video views and creates the shared player
		 * with the surface, seek bar and this activity.
		 */
		private void initPlay() {
			netDisconnection = (FrameLayout) findViewById(R.id.internetDisconnection);
			FrameLayoutVideo = (FrameLayout) findViewById(R.id.layoutVideo);
			FrameLayoutVideo.setVisibility(View.INVISIBLE);
			lyVideoControl = (LinearLayout) findViewById(R.id.videoControl);
			lyVideoBackTitle = (LinearLayout) findViewById(R.id.videoBackTitle);
			ivGoBack = (ImageView) findViewById(R.id.ivGoBack);
			ivPreSeries = (ImageView) findViewById(R.id.ivPre);
			ivNextSeries = (ImageView) findViewById(R.id.ivNext);
			surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
			videoLoading = (ProgressBar) findViewById(R.id.videoLoading);
			tvCurrentPosition = (TextView) findViewById(R.id.tvCurrentPosition);
			tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvDuration = (TextView) findViewById(R.id.tvDuration);
			tvDownSpeed = (TextView) findViewById(R.id.downSpeed);
			ivPlay = (ImageView) findViewById(R.id.ivPlay);
			skbProgress = (SeekBar) findViewById(R.id.skbProgress);
			skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
			player = new play(surfaceView, skbProgress, this);
			gestureDetector = new GestureDetector(MainActivity.this, new MyGestureListener());
		}
	//播放器播放结束函数
	public void endPlayBack()
	{
		// Restores the page and tells it playback ended: live sessions call androidGoBack,
		// on-demand ones androidEndBack.
		FrameLayoutVideo.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
		webviewShow = true;
		mWebView.requestFocus();
		if (isOnline)
		mWebView.loadUrl(
				"javascript:androidGoBack()");
		else
	    mWebView.loadUrl(
				"javascript:androidEndBack()");
		
	}

	// 视频goback事件
	public void videoGoback() {
		try {
			// On-demand playback reports its position in whole seconds, so 95500 ms becomes
			// androidSetLastPos('95').
			if (!isOnline&&player.mediaPlayer!=null) {
					int pos = player.mediaPlayer.getCurrentPosition() / 1000;
					mWebView.loadUrl(
							"javascript:androidSetLastPos('"+pos+"')");
					
			} else {
				if (isOnline) {
					mWebView.loadUrl(
							"javascript:androidGoBack()");
					MyLog.e("mainActivity", "videoGoback/isOnline/androidGoBack");
				}
				else
				mWebView.goBack();
			}
			// After the page is notified, playback stops and the web view takes focus again for
			// key input.
			player.stop();
			FrameLayoutVideo.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			webviewShow = true;
			mWebView.requestFocus();
		} catch (Exception e) {
			DisplayToast("video back:" + e);
		}
}
	// 触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
		// Only ACTION_DOWN reaches the player's own touch handling; every event still goes on to
		// the gesture detector below.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
				MyLog.e("mediaPlayer", "isShowCurPosition:onTouchEvent");
				player.OnTouch(event);
				
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		
		// The click listeners are set again on every touch event, and any exception in this method
		// is ignored; the method always reports the event handled.
		ivGoBack.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				videoGoback();
			}
		});
		ivPlay.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				// Toggles on the player's playState: a started video pauses and a paused one
				// resumes; other states do nothing.
				if (player.playState == "started") {
					player.pause();
				} else if (player.playState == "paused") {
					player.play();
				}

			}
		});
		ivPreSeries.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				if (bPreSeries) {
					// Clearing the flag ignores further taps until the page starts a new video
					// with preSeries true; the page is asked to play the previous episode.
					bPreSeries = false;
					player.playState = "completed";
					ivPlay.setImageResource(R.drawable.sanjiao);
					player.stop();
					FrameLayoutVideo.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					webviewShow = true;
					mWebView.requestFocus();
					mWebView.loadUrl("javascript:androidPreSeries()");
				}
			}
		});
		ivNextSeries.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				if (bNextSeries) {
					// Next goes through endPlayBack, so the page receives androidEndBack, or
					// androidGoBack if the session is live.
					bNextSeries = false;
					player.playState = "completed";
					ivPlay.setImageResource(R.drawable.sanjiao);
					player.stop();
					endPlayBack();
				}
			}
		});
		
		gestureDetector.onTouchEvent(event);
		}
		catch (Exception e) {
		}
		return true;
	}

	// 按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// After a load error, back, enter and center close the activity; every key in this
			// mode returns false without reaching the handling below.
			if (netBad) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					DisplayToast("APP Finished");
					finish();
					break;
				case KeyEvent.KEYCODE_ENTER:
					MyLog.e("mainActivity", "ok/netBad:"+netBad);
					DisplayToast("APP Finished");
					finish();
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					MyLog.e("mainActivity", "ok/netBad:"+netBad);
					DisplayToast("APP Finished");
					finish();
					break;
				}
				return false;
			}
			if (!webviewShow) {
			switch (keyCode) {	
			case KeyEvent.KEYCODE_BACK:
				// During live playback with the channel menu called up, back hides the menu and
				// stays in the video; otherwise back leaves playback.
				if (isOnline && showChannelMenus) {			
					
					if (lyChannelMenus.getVisibility() == View.VISIBLE) {
						lyChannelMenus.setVisibility(View.GONE);
						showChannelMenus = false;
					} 					
					break;
				}
				MyLog.e("appback", "视频播放时goback");
				videoGoback();
				break;
			case KeyEvent.KEYCODE_HOME:
				break;
			case KeyEvent.KEYCODE_POWER:
				break;
			case KeyEvent.KEYCODE_ENTER:
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				break;
			}
			} else {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (netBad) {
						DisplayToast("APP Finished");
						finish();
						break;
						}
					if (gobackfun) {
						MyLog.e("appback", "页面中goback");
						mWebView.loadUrl(
								"javascript:androidGoBack()");
						} else {
							// History back is skipped while a page is still loading.
							if (webLoadStatus.equals("end")) {
							MyLog.e("appback", "java中goback");
							mWebView.goBack();
							}
					}
					break;
				case KeyEvent.KEYCODE_HOME:
					break;
				case KeyEvent.KEYCODE_POWER:
					break;
				case KeyEvent.KEYCODE_ENTER:
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					break;
				}
			}
			
		} catch (Exception e) {
			MyLog.e("onKeyUp", "onKeyUp:" + e.getMessage()+";keyCode:"+keyCode+";");
		}

		return super.onKeyUp(keyCode, event);
	}
	
	//进度条图形变更事件
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			try{
			// Runs for every change, including ones set by code; a missing player or duration is
			// only logged and keeps the last value.
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();
			}
			catch (Exception e) {
				MyLog.e("mainActivity", "onProgressChanged:" + e);
			}

		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		/**
		 * On release a paused video resumes first, then seeks to the millisecond value stored by
		 * onProgressChanged.
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (player.playState == "paused") {
				player.play();
			}

			player.mediaPlayer.seekTo(progress);
			
		}
		
	}
	
	// 滑触事件
		private class MyGestureListener extends
				GestureDetector.SimpleOnGestureListener {
			/**
			 * Direction of the last qualifying scroll, read by onFling to pick back or forward.
			 */
			private Boolean scrollLeft = false;
			@Override
			public boolean onDown(MotionEvent ev) {
				MyLog.e("mediaPlayer", "isShowCurPosition:onDown");
				curVideoPostion = player.mediaPlayer.getCurrentPosition();

				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// Distance is measured from where the gesture began, so once a finger is 120 px
				// away every further scroll event adds another 5 s; three events leftward from
				// 60000 ms give 45000 ms.
				float minMove = 120; // 最小滑动距离
				// With zero as the limit, any scroll event with non-zero horizontal movement
				// passes the velocity test.
				float minVelocity = 0;
				float beginX = e1.getX();
				float endX = e2.getX();
				if (beginX - endX > minMove && Math.abs(distanceX) > minVelocity) {
					scrollLeft = true;
					curVideoPostion = curVideoPostion - 5000;
					// The false argument previews the seek; onFling passes true with the same
					// position.
					player.palyerScrollSeek("back",curVideoPostion,false);
				} else if (endX - beginX > minMove
						&& Math.abs(distanceX) > minVelocity) { // 向右滑
					scrollLeft = false;
					curVideoPostion = curVideoPostion + 5000;
					player.palyerScrollSeek("forward",curVideoPostion,false);
				}

				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				MyLog.e("mediaPlayer", "isShowCurPosition:onFling");
				if (scrollLeft) {
					player.palyerScrollSeek("back",curVideoPostion,true);
				} else {
					player.palyerScrollSeek("forward",curVideoPostion,true);
				}
				return true;
			}
		}
		
		private void DisplayToast(String str) {
			Toast toast = Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT);
			toast.show();
		}
		
		
		//检查版本更新
		public static boolean getUpdateInfo(Context context)
		{
			// serverVerCode is reset to -1 before each fetch so a value from an earlier check is
			// not reused.
			updateConfig cof = new updateConfig();
			updateConfig.serverVerCode = -1;
			cof.getServerVer(context.getResources().getText(R.string.updateServerVerJSON).toString());
			// Error text is copied only when non-empty, so an earlier error stays in
			// updateErrorInfo after a later successful check.
			if (!(updateConfig.updateError.equals("")))
				{
				updateErrorInfo = updateConfig.updateError;
				}
			MyLog.e("mainActivity", "getVerCode:"+updateConfig.getVerCode(context));
			MyLog.e("mainActivity", "versionName:"+updateConfig.getVerName(context));
			// When the installed version code is lower than the server's, URL, description and
			// update type are kept in static fields for newUpdate.
			if (updateConfig.getVerCode(context) < updateConfig.serverVerCode)
			{ 
			 apkURL = updateConfig.apkURL; 
			 apkUpdateDes = updateConfig.apkDescription; 
			 updateType = updateConfig.updateType;
			 return true;
			}
			else
			return false;
		}
		//升级更新
		public static void newUpdate(Context context)
		{
			// Passes the values stored by getUpdateInfo to UpdateManager, so it must follow a
			// check that returned true.
			UpdateManager mUpdateManager = new UpdateManager(context);
			mUpdateManager.apkUrl = apkURL;
			mUpdateManager.updateMsg = apkUpdateDes;
			mUpdateManager.updateType = updateType;
			mUpdateManager.checkUpdateInfo();
		}
		
		private String getMacAddress()
		{
			StringBuffer fileData = new StringBuffer(1000);
			BufferedReader reader = null;
			try { 
				// Tries the wired interface file first, then the efuse file, and uses the Wi-Fi
				// connection info only when neither can be opened.
				reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
				} catch(FileNotFoundException e) { 
			    e.printStackTrace();
			    try { 
			       reader = new BufferedReader(new FileReader("/sys/class/efuse/mac"));
			    } catch(FileNotFoundException e1) { 
			      e1.printStackTrace();
			    } 
			} 
			if(reader == null) { 
				WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		        WifiInfo info = wifi.getConnectionInfo();
		        return info.getMacAddress();
			} else { 
			    char[] buf = new char[1024]; 
			    int numRead=0; 
			    try { 
			        // Reads the whole file in 1024-char chunks; the text may end with a newline,
			        // which callers remove with trim.
			        while((numRead=reader.read(buf)) != -1) { 
			            String readData = String.valueOf(buf, 0, numRead); 
			            fileData.append(readData); 
			        } 
			       
			    } catch (IOException e) { 
			        // A read error returns whatever was read before it, and the reader is closed
			        // in either case.
			        e.printStackTrace(); 
			    } finally { 
			        try { 
			            reader.close(); 
			        } catch (IOException e) { 
			            e.printStackTrace();
			        } 
			    } 
			    return fileData.toString(); 
			} 
		}
		
		public String getClientType(Context context)
		{			
			// Also stores the value in the static clinetType field, so every call refreshes it.
			String clinttype = context.getResources().getText(R.string.clientType).toString();
			clinetType = clinttype;
			return clinttype;
		}
		
		private String getLanguageEnv() {

			  Locale l = Locale.getDefault();
			  // Language and country are lowercased; only zh with cn or tw gets a region, zh_HK
			  // stays "zh", and en_US gives "en".
			  String language = l.getLanguage().toLowerCase();
			  String country = l.getCountry().toLowerCase();
			  if ("zh".equals(language)) {
			   if ("cn".equals(country)) {
			    language = "zh-cn";
			   } else if ("tw".equals(country)) {
			    language = "zh-tw";
			   }
			  }
			  MyLog.e("mainActivity", "languageDef:"+language);
			  return language;
			 }
}
