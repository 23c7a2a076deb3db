/*
 * Records microphone audio as AMR-NB into a fixed file, SendVoice.amr, in a TestRecord folder
 * under the app's files directory. Call prepareRecorder, then startRecording; getAmplitude can be
 * polled in between, then stopRecording ends it. Each prepareRecorder deletes the previous file
 * first. stopRecording releases the recorder, so the next take needs prepareRecorder again.
 */
package app.support;

import android.media.MediaRecorder;

import com.yw.blaupunkt.util.Application;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder
{
	//录音文件路径，名称
    private String recordDir = Application.getInstance().getFilesDir().getAbsolutePath() + "/" + "TestRecord";
    private String fileName;
	//录音标志
	private boolean recording = false;
	private MediaRecorder recorder;
	
	public void deleteRecordFile()
	{
		// Builds the path from fileName, which is set only in prepareRecorder.
		File file = new File(recordDir + "/" + fileName + ".amr");
		if(file.exists())
			file.delete();
	}


	//返回的是每次调用是所采集得到的音量幅值
	public double getAmplitude() 
	{
		int amplitude = 0;	
		if (recording == false) 
		{  
			return 0.0;  
		}  
		
		try {
			// getMaxAmplitude gives the peak since the previous call, so polling returns
			// per-interval peaks. Before recording, or after stop, this returns 0.
			amplitude = recorder.getMaxAmplitude();  
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return amplitude ;
	} 

	public void prepareRecorder()
	{
		File file = new File(recordDir);
		if(!file.exists())
		{
			// mkdir creates only the last folder, which is enough because the files directory
			// already exists.
			file.mkdir();
		}
		fileName = "SendVoice";

		deleteRecordFile();
		recorder = new MediaRecorder();
        recorder.setOutputFile(recordDir + "/" + fileName + ".amr");
  	    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
  	    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
  	    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);    		
        
	}
	
    public void startRecording() 
    {
    	 if (!recording) 
         {
              try 
              {
	            recorder.prepare();
	            recorder.start();
	            // The flag is set only after start succeeds, so a failed prepare leaves recording
	            // false and stopRecording does nothing.
	            recording = true;
              }catch (IllegalStateException e) 
              {              
                     e.printStackTrace();
              }catch (IOException e) 
              {
                     e.printStackTrace();
              }
         }
    }

	public void stopRecording() 
	{
		 if (recording) 
		 {	 
			try
			{
			   recorder.stop();    
			}catch(Exception e)
			{
				e.printStackTrace();
			}finally
			{
		       // Released in finally, so the recorder is freed even when stop throws, for example
		       // when it is stopped too soon after starting.
		       recorder.release();
				recording = false;
			}
		        
		 }         
	}

    
    public String getFileName()
    {
    	// Returns the bare name with its extension, not the full path under the record folder.
    	return fileName + ".amr";
    }

}
