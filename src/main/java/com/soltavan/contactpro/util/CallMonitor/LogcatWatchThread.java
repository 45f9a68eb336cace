/*
 * Background thread that reads the radio log buffer through a logcat process and vibrates once a
 * line logged after the thread started shows a current-calls query reporting an active call. It
 * also stops at a disconnect line or when the stream ends, destroying the process on each of these
 * paths. Timestamps from LogTimeResolver are compared with the start time so that older buffered
 * lines are skipped.
 */
package com.soltavan.contactpro.util.CallMonitor;

import android.content.Context;

import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.util.AndroidDevice;
import com.soltavan.contactpro.util.JbLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LogcatWatchThread extends Thread {
	
	private Context context = null;
	public LogcatWatchThread(Context c){
		this.context = c;
	}
	
	@Override
	public void run() {
	
		BufferedReader br = null;
		try{
			// Lines timed no later than this predate the watch, such as the backlog logcat prints
			// first.
			long startTime = System.currentTimeMillis();
			Process p = Runtime.getRuntime().exec("logcat -b radio -v time");
			InputStream is = p.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String str=null;			
			while((str = br.readLine()) != null){
				// An unparseable line resolves to the current time, which is normally later than
				// startTime, so such lines still pass this check.
				if((LogTimeResolver.resolve(str) > startTime))
				{
					//the call became active
					if(str.contains("GET_CURRENT_CALLS") && str.contains("ACTIVE")){
						JbLog.i("Vibrate","Device Vibrate");	
						// The vibration uses the same strength setting as the hang-up vibration.
						long interval = ContactSettings.getInstances(context).getCallVibStrength();	
						AndroidDevice.vibrate(this.context, (int) interval);
						p.destroy();
						br.close();
						// Interrupting itself only sets the flag; the return is what ends the
						// thread.
						this.interrupt();
						return;
					}else if(LogTimeResolver.resolve(str)>startTime && str.contains("onDisconnect")){
						JbLog.i("Vibrate","onDisconnect");
						p.destroy();
						br.close();
						this.interrupt();
						return;
					}				
				}
			}	
			// The stream ended, meaning logcat exited or the reader was closed.
			JbLog.i("Vibrate","str = null");
			p.destroy();
			br.close();
			this.interrupt();
		}catch(Exception e){
			// Any exception, such as exec failing, is only printed, and the thread ends.
			e.printStackTrace();
		}finally{	
			System.gc();
		}		
	}	
}
