/*
 * Runs an external command, collects its text output and returns the exit code or a sentinel.
 * Integer.MAX_VALUE means no exit code was awaited, and Integer.MIN_VALUE means a failure. One
 * overload merges stderr into stdout and reads it on the calling thread. The other drains both
 * streams on StreamReader threads. Both overloads destroy the process before returning.
 */
package com.evrerel.chinamobile.util;

import java.io.File;
import java.io.IOException;

public class ShellExecutor {

	public int execute(String[] cmd, String runPath, StringBuffer content, boolean waitFor){
		
		int returnCode = Integer.MAX_VALUE;

		// A null or empty directory runs the command from the filesystem root.
		if(runPath == null || runPath.length() == 0){
			runPath = "/";
		}

		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.directory(new File(runPath));
		pb.redirectErrorStream(true);

		Process process = null;
		
		try{
		
			process = pb.start();
			returnCode = Integer.MAX_VALUE;

			StringBuffer tmp = new StringBuffer();
		
			// Blocks until the merged output ends, so waitFor runs only after the stream is fully
			// read. With waitFor false the code stays MAX_VALUE.
			StreamReader.read(process.getInputStream() , tmp , null);
			if(waitFor){
				returnCode = process.waitFor();
			}
			
			// Output is copied only after a successful read. On an exception the caller's buffer
			// is left untouched.
			if(content != null){
				content.append(tmp.toString());
			}
			
		}catch(InterruptedException e){
			returnCode = Integer.MIN_VALUE;
			MyLogger.getLogger("all").e("",e);
		} catch (Exception e){
			returnCode = Integer.MIN_VALUE;
			MyLogger.getLogger("all").e("",e);
		} finally {
			if(process !=null){
				process.destroy();
			}
		}
				
		return returnCode;
	}
	
	public int execute(String cmd[] , StringBuffer result){
		
		int returnCode = Integer.MAX_VALUE;
		
		Process process = null;
		
		try{
		
			process = Runtime.getRuntime().exec(cmd);

			StringBuffer errorContent = new StringBuffer();
			StringBuffer inputContent = new StringBuffer();
			
	        // Both streams are drained at the same time so that a full pipe cannot stall the child
	        // while waitFor blocks.
	        StreamReader errReader = new StreamReader(process.getErrorStream(), errorContent, StreamReader.READ_BY_STRING);
	        StreamReader outReader = new StreamReader(process.getInputStream() , inputContent, StreamReader.READ_BY_STRING);

	        errReader.start();
	        outReader.start();

			returnCode = process.waitFor();
			errReader.join();
			outReader.join();
			
			// Any stderr text wins and stdout is dropped. The result buffer must not be null,
			// because only IOException and InterruptedException are caught.
			if(errorContent.length() > 0){
				result.append(errorContent.toString());
			}else{
				result.append(inputContent.toString());
			}

			Thread.sleep(1000);
		}catch(InterruptedException e){
			// An interrupt during the one-second sleep also lands here and replaces a real exit
			// code with MIN_VALUE.
			returnCode = Integer.MIN_VALUE;
			MyLogger.getLogger("all").e("",e);
		}catch(IOException e){
			returnCode = Integer.MIN_VALUE;
			MyLogger.getLogger("all").e("",e);
		}finally{
			if(process != null){
				process.destroy();
			}
		}
		
		return returnCode;
	}
	
}
