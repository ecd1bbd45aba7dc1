/*
 * Records microphone audio to one fixed AMR file inside a directory the caller names, and plays
 * that file back. StartRecord sets the directory and starts a MediaRecorder, StopRecord stops and
 * releases it, and PlayRecord toggles one MediaPlayer between starting and pausing. The isRecord
 * and isPlay flags carry state between calls, and when playback ends the player is released and
 * Unity is told through UnitySendMessage.
 */
package com.jalvalia.heroonline;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

public class Record
{
	/**
	 * Directory set by StartRecord and read later by PlayRecord and GetRecordFilePath.
	 */
	String amrFilePathString ="";
	String amrFileNameStr = "tempRecordVoice.amr";
	boolean isRecord=false;
	private File myRecAudioFile = null;
	private MediaRecorder mediaRecorder = null;
	private MediaPlayer    mediaPlayer = null;
	boolean isPlay = false;
	
	public Record(Activity act)
	{
		LogManager.i("Record init");
	}

	 @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1) 
	 public void StartRecord(String savePath) 
	 {  
		 amrFilePathString = savePath;
		 try 
		 {
				// A start while already recording only logs, but the directory field above has
				// already been replaced.
				if(isRecord)
				{
					LogManager.i("StartRecord isRecord");
				}
				else
				{
					LogManager.i("StartRecord path= "+amrFilePathString + amrFileNameStr);
					// getAudioDirFile creates the directory when needed; every recording uses the
					// same file name inside it.
					myRecAudioFile = new File(getAudioDirFile(amrFilePathString).getPath()+"/"+amrFileNameStr);	
			        if (!myRecAudioFile.exists())
			        {   
			        	LogManager.i("Record init 2");
			        	myRecAudioFile.createNewFile();   
				     
				    } 

					LogManager.i("Record init 3");
					mediaRecorder = new MediaRecorder();  
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
					 
						     
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); 
					     
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); 
					mediaRecorder.setAudioEncodingBitRate(128000);
					mediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());    
					// prepare must follow every set call and precede start, as MediaRecorder
					// requires.
					mediaRecorder.prepare();  
					mediaRecorder.start(); 
					LogManager.i("Record init 4");
					isRecord = true;
				}
		 }
		 catch (IOException e)
		 {
				e.printStackTrace();
				// On failure the half-configured recorder is released, and isRecord stays false so
				// a later start can try again.
				if(mediaRecorder != null)
				{
					mediaRecorder.release();
					mediaRecorder = null;
				}
		   }
      }    
	    
	  public void StopRecord()  
	   {  
			LogManager.i("StopRecord");
			try 
			{
				LogManager.i("StopRecord 1");
				// Stop only runs on a recorder that was started, and isRecord ends false on every
				// path, including when stop throws.
				if (mediaRecorder != null&&isRecord)
				{
					LogManager.i("StopRecord isRecord");
					isRecord=false;
					mediaRecorder.stop(); 
					mediaRecorder.release();  
					mediaRecorder = null;  
				}
				LogManager.i("StopRecord 2");
				isRecord =false;
				
			}
			catch (Exception e) 
			{
				LogManager.i("StopRecord 3");
				isRecord=false;
				e.printStackTrace();
			}
			return;	 
	   }  
	    
	  public void PlayRecord()  
	  {  
			LogManager.i("PlayRecord audioPath= "+amrFilePathString + amrFileNameStr);
			
			try 
			{
				// isPlay makes each call a toggle: pause if playing, otherwise start, building and
				// preparing a player only when none exists.
				if(isPlay)
				{
					LogManager.i("PlayRecord 1");
					if(mediaPlayer != null)
					{
						LogManager.i("PlayRecord 2");
						mediaPlayer.pause();
						isPlay = false;
					}
				}
				else
				{
					LogManager.i("PlayRecord 3");
					if(mediaPlayer == null)
					{	
						LogManager.i("PlayRecord 4");
						mediaPlayer = new MediaPlayer();
						LogManager.i("PlayRecord 5");
						mediaPlayer.setDataSource(new File(amrFilePathString, amrFileNameStr).getPath());  
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
						mediaPlayer.prepare();  
					}
					// A paused player is started again where it stopped.
					mediaPlayer.start();
					isPlay=true;
				}
			    // The listener is set again on each call; at the end of playback it calls
			    // PlayRecordStopCallBack on MicObj, then releases the player so the next call
			    // builds a new one.
			    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			    {
					@Override
					public void onCompletion(MediaPlayer arg0)
					{
						LogManager.i("PlayRecord playComplete Call C#");
						UnityPlayer.UnitySendMessage("MicObj", "PlayRecordStopCallBack",""); 	
						isPlay = false;
						mediaPlayer.stop();	
						mediaPlayer.release();
						mediaPlayer = null;
					}
			  }); 
			   
			}
			catch (Exception e) 
			{
				LogManager.i("PlayRecord 6");
				e.printStackTrace();
				// On any playback error, the stop callback goes to "TpMsg" rather than "MicObj", and
				// the player is dropped so the next play builds a fresh one.
				if(mediaPlayer != null)
				{
					mediaPlayer.release();
					mediaPlayer = null;
				}
				UnityPlayer.UnitySendMessage("TpMsg", "PlayRecordStopCallBack",""); 	
			}
			return;
	  }

    public File getAudioDirFile(String path)
      {    	  
	    	  File dirFile = null;
			try { 
			    {
		    		  dirFile = new File(path);
					// mkdirs also creates missing parent folders; null is returned only when an
					// exception is thrown.
					if (!dirFile.exists()) { 

					    dirFile.mkdirs(); // 创建文件夹; 

					}

				}
			    } 
			catch (Exception e)
			{ 

				e.printStackTrace(); 
				return null; 

				} 
			return dirFile;
	  }  	
             
     public String  GetRecordFilePath()
     {
    	 LogManager.i("GetRecordFilePath = "+amrFilePathString + amrFileNameStr);
    	 return amrFilePathString;
     }
}
