/*
 * Copies an InputStream into a StringBuffer, either line by line or in character chunks, and can
 * do so on its own thread. ShellExecutor starts instances to drain a process's stdout and stderr
 * at the same time, then joins them before reading the buffers. The static read methods are also
 * called directly. Both reads decode UTF-8 and close the stream at the end of input.
 */
package com.evrerel.chinamobile.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamReader extends Thread{
    
    private InputStream mInputStream;
    
    private StringBuffer mContent;
    
    private int mReadType;
    
    public static final int READ_BY_STRING = 1;
    public static final int READ_BY_BYTE   = 2;
    
    StreamReader(InputStream is, StringBuffer sb, int readType){
        mInputStream = is;
        mContent = sb;
        mReadType = readType;
    }

    @Override
    public void run() {
        try{
            // An unknown read type ends the thread without reading anything. An IOException is
            // logged, and whatever was appended before it stays in the buffer.
            if(mReadType == READ_BY_STRING){
                StreamReader.read(mInputStream, mContent);
            }else if(mReadType == READ_BY_BYTE){
                StreamReader.read(mInputStream, mContent, null);
            }
        }catch(IOException ioe){
        	MyLogger.getLogger("all").e("",ioe);
        }

    }
    
    /**
     * A "\n" is appended after each line, so "a\r\nb" yields "a\nb\n". A null stream or buffer
     * does nothing and leaves the stream open.
     */
    public static final void read(InputStream is, StringBuffer sb) throws IOException {
        if( is != null && sb != null ){
            String encoding    = "UTF-8";
            InputStreamReader isr = new InputStreamReader(is, encoding);
            BufferedReader br  = new BufferedReader(isr);
            String line = null;
            while( (line = br.readLine()) != null ){
                sb.append(line).append("\n");
            }
            br.close();
        }
    }
    
    /**
     * Raw chunk read, where a null buffer gets a fresh 1024-byte one. The stream is decoded as
     * UTF-8 across chunk boundaries. The null and close rules are the same as for the line-based read.
     */
    public static final void read(InputStream is, StringBuffer sb, byte[] buffer) throws IOException {
        if( is != null && sb != null ){
            if(buffer == null){
                buffer = new byte[1024];
            }
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            // The byte buffer only sets the chunk size: each read fills up to that many chars.
            char[] chars = new char[buffer.length];
            int count = 0;
            while((count=isr.read(chars)) != -1){
                sb.append(chars, 0, count);
            }
            is.close();
        }
    }

}
