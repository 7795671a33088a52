/*
 * Appends timestamped lines to one text file on external storage through a lazily created,
 * lock-guarded single instance. The constructor creates the file if it is absent. Each log call
 * formats its arguments with getLog and appends them as one line, opening and closing the stream
 * every time.
 */
package com.evrerel.chinamobile.conference.util;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class LogUtiltxt {
	
    private static LogUtiltxt log = null;
    // 文件
    private File logFile = null;
    
    public static final String DEBUG = "DEBUG";
    public static final String ERROR = "ERROR";
    public static final String INFO = "INFO";
    
    
    
    private LogUtiltxt(){
    	try{
    		logFile = new File("/sdcard/Coference_log.txt");
    		if (!logFile.exists())
            {
    			logFile.createNewFile();
    	    }
    	}catch(Exception e){
    		// A null file makes every later log call return at once, so a failed file setup never
    		// reaches callers.
    		logFile = null;
    	}
    }
    
    public static LogUtiltxt getInstance(){
    	synchronized(LogUtiltxt.class){
    		if(log == null){
    			log = new LogUtiltxt();
    		}
    	}
    	return log;
    }
    
    
    /**
     * Each argument gets its own time stamp, so two arguments give
     * "[yyyyMMdd-HHmmss][a][yyyyMMdd-HHmmss][b]".
     */
    public static String getLog(String...logs){
    	StringBuffer logBuffer = new StringBuffer() ;
    	for(int i = 0 ; i < logs.length ; i++){
			logBuffer.append("[") ;
			logBuffer.append(getDateString()) ;
			logBuffer.append("]") ;
			logBuffer.append("[");
			logBuffer.append(logs[i]) ;
			logBuffer.append("]") ;
		}
    	return logBuffer.toString() ;
    }
    
    public static String getDateString(){
    	//可以方便地修改日期格式
        Calendar cld = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")) ;
        String date = new SimpleDateFormat("yyyyMMdd-HHmmss").format(cld.getTime()); 
    	return date ;
    }
    
    public void log(String...logs){
    	log(logFile,logs);
    }
    
    private void log(File file,String...logs){
        
              
        if (logs == null || logs.length <= 0 || file == null)
        {
            return;
        }
        
        FileOutputStream fout = null ; 
        try
        {
        	//append
            fout = new FileOutputStream(file,true);
            
            String log = getLog(logs) ;
            
            // Write errors are swallowed, and the CRLF ends the single line written by each call.
            fout.write((log + "\r\n").getBytes());
            fout.flush();
        } catch (Exception e)
        {
        } finally
        {
            if (fout != null)
            {
                try
                {
                    fout.close();
                } catch (Exception e)
                {}
            }
        }
    }
}
