/*
 * Unity-facing Android activity whose public methods the game calls to read device and network
 * details, record voice, open an in-game web page, install an APK and confirm quitting. Calls that
 * touch the UI do not act directly: they store their arguments in fields, then post an empty
 * message whose what is a HANDLERMESSAGETYPE ordinal to MyHandler, which maps it back to the enum
 * and runs the matching method on the thread that created the handler. Role and server details are
 * kept as underscore-split arrays filled by UploadRoleInfo and read by the Get* accessors, and
 * voice work is passed on to Record.
 */
package com.jalvalia.heroonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.File;

public class GTMainActivity extends UnityPlayerNativeActivity 
{
	 /**
	  * Set from UnityPlayer.currentActivity in onCreate and used as the context for dialogs,
	  * views, system services and starting activities.
	  */
	 public Activity  GTActivity;	
	 private Record record;//录音支持
	 /**
	  * True while the exit dialog is up, so repeated requests do not stack dialogs; cancelling or
	  * pressing either button clears it.
	  */
	 private  boolean ShowExitCommitDialogflage;
	 private MyHandler myHandler;
	 /**
	  * Written by InstallApk and read only when the INSTALLAPK message is handled, so a second
	  * call before then replaces the path.
	  */
	 private String mApkfileUrl;
	 private boolean mSwitchLog = false;
	 private String mSharImagePath;
	 /**
	  * Both arrays stay null until UploadRoleInfo runs, and the Get* accessors read their length,
	  * so that call must come first.
	  */
	 private String[] mRoleInfo = null;
	 private String[] mServerInfo = null;
	
	/**
	 * The ordinals of these constants are the message codes: senders use ordinal() and MyHandler
	 * turns what back with values(); only the first four have a case in its switch.
	 */
	public static enum HANDLERMESSAGETYPE 
	{
		SHOWEXITDIALOG,  //退出确认
		INSTALLAPK,		 //安装apk
		CLOSEWEBVIEW,    //关闭Web
		OPENWEBVIEW,	 //打开web
		SHAREWXMESSAGE,
		SHAREWXIMAGE,
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {  
	    super.onCreate(savedInstanceState); 
	    // Keeps the display on while this window is visible.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    GTActivity = UnityPlayer.currentActivity;
        // Created in onCreate on the main thread, so the handler binds to that looper and every
        // posted message is handled there.
        myHandler = new MyHandler();
        record = new Record(GTActivity);
	    Intent intent = new Intent();
		// The service is matched by this action, and setPackage limits the match to this app's own
		// package.
		intent.setAction("com.jalvalia.hero.action.MY_SERVICE");
		intent.setPackage(getPackageName());
		startService(intent);
    }
	
	public  static Intent GetIntent()
	{
		// Reads the intent of whichever activity Unity reports as current, through the static
		// UnityPlayer field.
		return UnityPlayer.currentActivity.getIntent();
	}
	
	@Override
	public  void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public  boolean dispatchKeyEvent(KeyEvent event)
	{
		return super.dispatchKeyEvent(event);
	}

	
	//初始化SDK
	public int Init(int flag)
	{
		// Init, Login, logout, EnterGameCenter, Payment and ClosePayment only log their arguments
		// and return 0.
		LogManager.i("GTMainActivity:Init="+flag);
		return 0;
	}
	
	
	//sdk 登陆
	public int Login(int flag,String tokenUrl)
	{
		LogManager.i("GTMainActivity:Login="+flag+"/Url="+tokenUrl);
		return 0;
	}
	
	//sdk 登出

	public  int  logout(int flag)
	{
		LogManager.i("GTMainActivity:logout="+flag);
			return  0;
	}
		
	//打开游戏中心
	public  int  EnterGameCenter()
	{		
		LogManager.i("GTMainActivity:EnterGameCenter");
		return 0;
	}
		
	//开始充值 money:金额 orderid:订单id url:回调地址 isTest:是否为测试 0：正式 1：测试 name:商品名称
	public  int  Payment(int money,String orderid,String url,String isTest, String name)
	{
		LogManager.i("GTMainActivity:Payment/orderid="+orderid+"/money="+money + "/isTest="+isTest+"/name="+name+"/url="+url);
		return 0;
	}
	
	//关闭充值界面
	public  int  ClosePayment(int result,android.R.string order)
	{
		LogManager.i("GTMainActivity:ClosePayment/result="+result+"/order="+order);
		return 0;
	}
	
	//保存角色和服务器信息
	public int UploadRoleInfo(String roleInfo,String serverInfo)
	{
		LogManager.i("GTMainActivity:UploadRoleInfo/roleInfo="+roleInfo+"/serverInfo="+serverInfo);
		// Role order is id, name, level, money, new flag, so "1001_Hero_30_500_1" fills all five;
		// split drops trailing empty parts, so "1001_Hero__" gives two entries and GetRoleLev
		// returns "".
		mRoleInfo = roleInfo.split("_");
		// Server order is id, name, IP, index, so "3_East_host_2" gives four parts read by the
		// four server accessors.
		mServerInfo =  serverInfo.split("_");
		return 0;
		
	}
	

	public  void onCancelBtnClick()
	{
		// The worker thread only posts SHOWEXITDIALOG, so this may be called from any thread while
		// the dialog itself is built on the handler's thread.
		new Thread(new MyThread()).start();
	}
	
	class MyThread implements Runnable 
	{
		@Override
		public void run()
		{
			myHandler.sendEmptyMessage(HANDLERMESSAGETYPE.SHOWEXITDIALOG.ordinal());
		}
	}
	

	public  void onEnterQuit()
	{
		
	}
	  
	
	public void InstallApk(String url)
	{
		mApkfileUrl  = url;
		// Same pattern as onCancelBtnClick: the URL is stored first, then a thread posts
		// INSTALLAPK for the handler to act on.
		new Thread(new MyinstallApkThread()).start();
	}
	
	class MyinstallApkThread implements Runnable
	{
		@Override
		public void run()
		{
			myHandler.sendEmptyMessage(HANDLERMESSAGETYPE.INSTALLAPK.ordinal());
		}
	}

	
	private void installApk(String url)   
	{
		 File apkfile = new File(url);
		 // A missing file returns silently, with no message back to the caller.
		 if (!apkfile.exists()) 
	      return;
	     Intent i = new Intent(Intent.ACTION_VIEW);  
		 i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		 GTActivity.startActivity(i);
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler 
	{  
	    /**
	     * With no looper argument the handler binds to the looper of the thread that constructs
	     * it, which must have one.
	     */
	    public MyHandler() 
	    {  
	    }  
	    
	    public MyHandler(Looper L)
	    {  
	        super(L);  
	    }  
	
	    @Override  
	    public void handleMessage(Message msg) 
	    {  
		        super.handleMessage(msg);		        
		        // msg.what must be below values().length; any other code throws here before the
		        // switch is reached.
		        HANDLERMESSAGETYPE type = HANDLERMESSAGETYPE.values()[msg.what];
		        LogManager.i("MyHandler="+msg.what+"/"+type);
		        switch (type)
		        {
		         case SHOWEXITDIALOG :
		        	 ShowExitDialog();
		        	 break;
		         case INSTALLAPK:
		        	 installApk(mApkfileUrl);
		        	 break;
		         case CLOSEWEBVIEW:
		        	 CloseWebViews();
		        	 break;
				case OPENWEBVIEW:
					// These arguments are the fields LoadWebViewUrl set before posting, so a later
					// call that lands first replaces them.
					OpenWebView(mWeburl,mWebx,mWeby,mWebWide,mWebHigh);
					break;
		         default:
		        	break;
		        }
			   
	     }  
	}
	
	void ShowExitDialog()
	{
		if(!ShowExitCommitDialogflage)
		{
			ShowExitCommitDialogflage = true;
			AlertDialog.Builder mDialog = new AlertDialog.Builder(GTActivity);
		    mDialog.setTitle(R.string.app_name);
		    mDialog.setMessage(R.string.ShowExitTips);
		    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		    {
				public void onCancel(DialogInterface arg0)
				{
				   ShowExitCommitDialogflage = false;
				}
		    
			});
	
			mDialog.setPositiveButton(R.string.Quit, new AlertDialog.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which)
				{
					ShowExitCommitDialogflage = false;
					onEnterQuit();
					// After onEnterQuit, which does nothing, the process is ended at once.
					Process.killProcess(Process.myPid());
				 }
			});
		
			mDialog.setNegativeButton(R.string.Continue,new AlertDialog.OnClickListener() 
			{
					public void onClick(DialogInterface dialog, int which) 
					{
						ShowExitCommitDialogflage = false;
					}
			});			
			mDialog.show();
		}
	}
	
	//获得mac
	public String GetMacAddress()
	{
		try
		{
			// Returns "" when the wifi service is missing, when there is no connection info, or
			// when any exception is thrown.
			WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			if(wifi == null)
				{
					return "";
				}
			WifiInfo info = wifi.getConnectionInfo();
            if (info != null)
	            {
	                return info.getMacAddress();
	            }
         }catch (Exception e)
         {
       	 
         }
		 return "";
	}
	
	//获得设备号
	public String GetDeviceId()
	{
		String deviceID = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
		// A null ANDROID_ID is turned into "" so callers always get a string.
		if(deviceID == null)
			deviceID = "";

		return deviceID;
		
	}
	
	public void SenMessageByMethodName(String content,String methodName)
	{
		// Delivers content to the method named methodName on the Unity object TpSdkMsg.
		UnityPlayer.UnitySendMessage("TpSdkMsg",methodName,content);
	}
	
	public boolean GetNetWorkState()
	{
		 ConnectivityManager cm = (ConnectivityManager) GTActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		 // The result is true only when an active network exists, reports itself connected and has
		 // state CONNECTED.
		 if(networkinfo == null || !networkinfo.isConnected())
			 return false;
		 if(networkinfo.getState() == NetworkInfo.State.CONNECTED)
			 return true;
		 return false;
	}
	
	public void  StartRecord(String savePath)
	{
		// Recording and playback are delegated to Record, which keeps the file location and the
		// player state.
		record.StartRecord(savePath);
	}
	public void StopRecord()
	{
		record.StopRecord();
	}
	public void PlayRecord()
	{
		record.PlayRecord();
	}
	
    /**
     * The local push and share methods take their arguments and do nothing more; the two push
     * methods return 0.
     */
    public int AddLocalPushMessage(int min,int hour,int day,int mou,int year,String content,int state)
    {
	         return 0;
    }
    
    public int ClearLocalPushMessage(int flag)
    {
	      return 0;
    } 
    
    public String GetPackageName()
    {
    	 return GTActivity.getPackageName();   	
    }
    
    public String GetSDCardPath()
    {
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    	{
    		return Environment.getExternalStorageDirectory().getPath();
    	}
    	// Without mounted external storage the fallback is the path of this app's package file,
    	// not a directory.
    	return getApplicationContext().getPackageResourcePath();
    }
    
    /**
     * Filled by LoadWebViewUrl and read when OPENWEBVIEW is handled; x, y, w and h are in a
     * 768-wide design space.
     */
    public String mWeburl;
    public float mWebx;
    public float mWeby;
    public float mWebWide;
    public float mWebHigh;
    
   public void  CloseWebView()
   {
	   // Posted rather than done in place, so the views are removed on the handler's thread.
	   myHandler.sendEmptyMessage(HANDLERMESSAGETYPE.CLOSEWEBVIEW.ordinal());
   }
   
   public void  LoadWebViewUrl(String url, float x, float y, float w, float h)
   {
	   LogManager.i("GTMainActivity:url =" + url + "x=" + x + "y = " + y);
	   mWebWide = w;
	   mWebHigh = h;
	   mWebx = x;
	   mWeby = y;
	   mWeburl = url;
	   myHandler.sendEmptyMessage(HANDLERMESSAGETYPE.OPENWEBVIEW.ordinal());
   }
 
   private FrameLayout m_webLayout;
   private ImageView m_imageView;
   private LinearLayout m_topLayout;
   private WebView m_webView;
   public void  OpenWebView(final String url, float x, float y, float w, float h)
   {
	   // A web view still open is closed first, so only one stays attached.
	   CloseWebViews();
	   m_webLayout = new FrameLayout(GTActivity);
	   LogManager.i("GTMainActivity:OpenWebView x:" +x + "y:" + y + "w:" +w +  "h:" +h );
	   Display mDisplay = this.getWindowManager().getDefaultDisplay();
	   int mW = mDisplay.getWidth();
	   int mH = mDisplay.getHeight();
	   // Design sizes assume a 768-pixel-wide screen, and both width and height scale by this
	   // width ratio; a 1536-wide display gives 2.
	   float mRatio = mW/768F;
	   FrameLayout.LayoutParams lytp = new  FrameLayout.LayoutParams((int)(w *mRatio),(int)(h*mRatio));
	   // The margins below are measured from the top-left corner.
	   lytp.gravity = Gravity.TOP | Gravity.LEFT;
	   // The box's centre sits x*mRatio left of and y*mRatio above the screen centre; with a 1536
	   // by 2048 screen, ratio 2, x 0, y 0, w 300, h 400 the box is 600 by 800 at left 468, top
	   // 624.
	   lytp.setMargins((int)(mW/2- (x*mRatio + w*mRatio/2)),(int)(mH/2 - (y*mRatio  + h*mRatio/2)),0,0); 
	   // The empty frame is attached now, and its child views are added inside the runnable below.
	   GTActivity.addContentView(m_webLayout, lytp);

	   

	   // Reached from MyHandler on the main thread, so runOnUiThread runs this block at once
	   // instead of queuing it.
	   this.runOnUiThread(new Runnable(){
		    @SuppressLint("SetJavaScriptEnabled")
			public void run(){
		    	m_webView = new WebView(GTActivity);
		    	m_webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
		    	m_webView.getSettings().setJavaScriptEnabled(true);

		    	m_webView.getSettings().setSupportZoom(true);

		    	m_webView.getSettings().setBuiltInZoomControls(true);

		    	m_webView.loadUrl(url);
		    	//webview获取焦点

		    	 m_webView.requestFocus();
		    	 //去掉滚动条

		    	 m_webView.setHorizontalScrollBarEnabled(false);

		    	 m_webView.getSettings().setDomStorageEnabled(true);
		    	 m_webView.getSettings().setLoadWithOverviewMode(true);
		    	 // Pages are always fetched from the network, not from the cache.
		    	 m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		    	 m_webView.setWebViewClient(new WebViewClient()
		    	 {
		    	 public boolean shouldOverrideUrlLoading(WebView view, String url)
		    	 {     
		    		 // Any URL containing tel: is neither loaded nor passed on, because returning
		    		 // true tells the WebView the link is handled; every other link loads in this
		    		 // same view.
		    		 if(url.indexOf("tel:")<0)
		    		 {
		    			 view.loadUrl(url);
		    		 }
		    		 return true;
		    	 }
		    	 });
		    	 m_webView.setBackgroundColor(Color.TRANSPARENT);
		    	 m_imageView = new ImageView(GTActivity);
		    	 m_imageView.setScaleType(ImageView.ScaleType.FIT_XY);		 
		    	 m_topLayout = new LinearLayout(GTActivity);
		    	 m_topLayout.setOrientation(LinearLayout.VERTICAL);
		    	 // The image view goes in first, and the vertical layout holding the web view is
		    	 // stacked above it in the same frame.
		    	 m_webLayout.addView(m_imageView);
		    	 m_topLayout.addView(m_webView);
		    	 m_webLayout.addView(m_topLayout);
		    	
		     }
	   });
   }
   
   public static int adjustFontSize(int screenWidth, int screenHeight)
   {
      screenWidth=screenWidth>screenHeight?screenWidth:screenHeight;
      // The longer side gives 5 units per 320 pixels with a floor of 15: 1280x720 gives 20, while
      // 480x320 gives 7 and so 15.
      int rate = (int) (5 * (float) screenWidth / 320);
      return rate < 15 ? 15 : rate;//最小为15
	}
   
   public void  CloseWebViews()
   {
	   // This does nothing unless OpenWebView has built all four views. m_webLayout itself is
	   // taken off the activity after the views are removed.
	   if(m_webLayout == null ||
		  m_imageView == null ||
	      m_topLayout == null ||
		  m_webView == null)
		   return;
	   m_webLayout.removeView(m_imageView);
	   m_imageView.destroyDrawingCache();
	   m_webLayout.removeView(m_topLayout);	  
	   m_topLayout.destroyDrawingCache();
	   m_topLayout.removeView(m_webView);
	   m_webView.destroy();
	   ((ViewGroup) m_webLayout.getParent()).removeView(m_webLayout);
	   // Only m_webView is cleared, which is enough for a repeat call to stop at the null check;
	   // the other fields keep their old views until OpenWebView replaces them.
	   m_webView = null;
   }
   
   public void  ShearApp(String title, String description,String url,String CallBackObj,String method)
   {}
   public void  SharImage(String path, String CallBackObj,String method)
   {}

	public String GetRecordFilePath()
	{
		// Returns the directory given to StartRecord, not the path of the recorded file inside it.
		return record.GetRecordFilePath();
	}
	
	public String  GetApplicationName()
	{
		PackageManager packageManager = null;  
		 ApplicationInfo applicationInfo = null;  
		 try 
		 {  
			 packageManager = getApplicationContext().getPackageManager();  
			 applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);  
		 } 
		 catch (PackageManager.NameNotFoundException e)
		 {
			 
		  }  
		  return (String) packageManager.getApplicationLabel(applicationInfo);
	}

		public String  GetRoleID()
		{
		String roleID = "";
		// Each accessor returns "" when the split gave too few parts, so a short string never
		// indexes past the array.
		if(mRoleInfo.length>0)
			roleID = mRoleInfo[0];
		return  roleID;
		}

		public String GetRoleName()
		{
		String roleName = "";
		if(mRoleInfo.length>1)
			roleName = mRoleInfo[1];
		return  roleName;
		}

		public String GetRoleLev()
		{
		String roleLev = "";
		if(mRoleInfo.length>2)
			roleLev = mRoleInfo[2];
		return  roleLev;
		}

		public String GetRoleMoney()
		{
		String roleMoney = "";
		if(mRoleInfo.length>3)
			roleMoney = mRoleInfo[3];
		return  roleMoney;
		}

		public String GetRoleNewFlag()
		{
		String roleNewFlag = "";
		if(mRoleInfo.length>4)
			roleNewFlag = mRoleInfo[4];
		return  roleNewFlag;
		}

		public String GetServerID()
		{
		String serverID = "";
		// Server accessors follow the same rule over mServerInfo.
		if(mServerInfo.length>0)
			serverID = mServerInfo[0];
		return  serverID;
		}

		public String GetServerName()
		{
		String serverName = "";
		if(mServerInfo.length>1)
			serverName = mServerInfo[1];
		return  serverName;
		}

		public String GetServerIP()
		{
		String serverIP = "";
		if(mServerInfo.length>2)
			serverIP = mServerInfo[2];
		return  serverIP;
		}

		public String GetServerInedex()
		{
		String serverInedex = "";
		if(mServerInfo.length>3)
			serverInedex = mServerInfo[3];
		return  serverInedex;
		}


}
