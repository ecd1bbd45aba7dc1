/*
 * Static log wrappers that write under the tag SDK only when LOG_LEVEL is strictly above the
 * method's own level.
 */
package com.jalvalia.heroonline;

import android.util.Log;

public class LogManager 
{
	/**
	 * With the default 0 nothing is logged; 4 enables e, w and i but not d or v, and v needs 6 or
	 * more.
	 */
	public static int LOG_LEVEL = 0;
	public static int ERROR = 1;
	public static int WARN = 2;
	public static int INFO = 3;
	public static int DEBUG = 4;
	public static int VERBOS = 5;
	
	  public static void e(String msg) 
	  {  
	        if (LOG_LEVEL > ERROR) 
	         {  
	            Log.e("SDK", msg);  
	     
	         }  
	  }  
	  public static void w(String msg) 
	  {  
	        if (LOG_LEVEL > WARN) 
	        {  
	            Log.w("SDK", msg);  
	        }  
	  }  
	  public static void i(String msg) 
	  {  
	        if (LOG_LEVEL > INFO) 
	        {  
	            Log.i("SDK", msg);  
	        }  
	   }  
	  public static void d(String msg) 
	  {  
	        if (LOG_LEVEL > DEBUG) 
	         {  
	            Log.d("SDK", msg);  
	         }  
	  }  
	  
	  public static void v(String msg)
	  {
	        if (LOG_LEVEL > VERBOS) 
	        {  
	            Log.v("SDK", msg);  
	        }  
	   }  
}
