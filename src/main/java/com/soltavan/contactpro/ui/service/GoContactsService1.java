/*
 * Shows a number string in a small system-alert overlay window, driven by start intents. onCreate
 * inflates the text view and builds window parameters placed at the location stored in
 * ContactSettings, or at a default height when that location is unusable. Each onStart re-applies
 * that placement, then adds the view and sets its text for EVENT_SWITCH_ON, or removes it and
 * clears the text for EVENT_SWITCH_OFF. onMove shifts the window vertically through mCurrentY, the
 * offset it shares with onStart, and onDestroy removes any view still shown.
 */
package com.soltavan.contactpro.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.interfaces.IPopupTouchPosListener;
import com.soltavan.contactpro.util.AndroidDevice;
import com.soltavan.contactpro.util.JbLog;

public class GoContactsService1 extends Service implements IPopupTouchPosListener{

   private static final String TAG = "PopWindowService";
   /**
    * Start intents are handled only with this action; the extras carry an int under FIELD_EVENT
    * and the number text under FIELD_NUM.
    */
   public static final String ACTION_POPWINSERVICE = "com.soltavan.action.ACTION_POPWIN_SERVICE";
   public static final String FIELD_EVENT = "event";
   public static final String FIELD_NUM = "num";
   public static final int EVENT_SWITCH_ON = 1;
   public static final int EVENT_SWITCH_OFF = 2;
   
   private static final int CONST_BOTTOM_MARGIN = 10;

   private TextView mTextview;
   private WindowManager mWindowManager;
   private WindowManager.LayoutParams mWmlp;
   
   private int mOffSetY = 16;
   /**
    * Current vertical window offset: it builds up across onMove calls and is reset to the stored
    * or default y on each onStart.
    */
   private int mCurrentY;
   
   public void onCreate(){
       JbLog.i(TAG, "onCreate");
       super.onCreate();
       LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       mTextview = (TextView)inflater.inflate(R.layout.number_locationdisplay, null);
       mTextview.setOnTouchListener(new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
    	   
       });
       
       
       
       mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

       // The stored coordinates are floats and are truncated to ints here.
       int dmX =  (int) ContactSettings.SettingStruct.mNumLocation_X;
       int dmY = (int) ContactSettings.SettingStruct.mNumLocation_Y;
       
       // fall back to the configured default position when the stored one is unusable
       if(dmY < 0 || dmX > (getDisplayWidth() / 2)){
       	dmX = 0;
       	dmY = getDisplayY();
       }
       
       // The window is not focusable and not touchable, so touches reach the windows beneath it.
       // With TOP|CENTER_HORIZONTAL gravity, x is an offset from the horizontal centre, so an x
       // beyond half the screen width counts as unusable.
       mWmlp = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT
               ,dmX,dmY, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
               WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
               | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
               PixelFormat.TRANSPARENT);
       mWmlp.gravity = Gravity.TOP |Gravity.CENTER_HORIZONTAL;
       mWmlp.alpha = 1.0f;
       mWmlp.token = null;
       
       mCurrentY = mWmlp.y;
     
   }

   
   @Override
   public void onStart(Intent intent,int startId){
       JbLog.i(TAG, "onStart");
       super.onStart(intent, startId);
       // A null intent ends handling after logging, so no placement or show/hide happens.
       if(intent == null){
           JbLog.e(TAG, "intent is null");
           return;
       }
       
       if(mWindowManager == null){
           JbLog.e(TAG, "mWindowManager is null");
           mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
       }
              
       if(mTextview == null){
           JbLog.e(TAG, "mTextview is null");
           LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           mTextview = (TextView)inflater.inflate(R.layout.number_locationdisplay, null);
       }
       
       
       
       int dmX = (int) ContactSettings.SettingStruct.mNumLocation_X;
       int dmY = (int) ContactSettings.SettingStruct.mNumLocation_Y;
       
       if(dmY < 0 || dmX > (getDisplayWidth() / 2)){
       	dmX = 0;
       	dmY = getDisplayY();
       }
       
       // An existing mWmlp is repositioned rather than rebuilt, which discards any offset built up
       // by earlier onMove calls.
       if(mWmlp == null){
           JbLog.e(TAG, "mWmlp is null");
           mWmlp = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,
                   dmX,dmY, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                   | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                   PixelFormat.TRANSPARENT);
           mWmlp.gravity = Gravity.TOP |Gravity.CENTER_HORIZONTAL;
           mWmlp.alpha = 1.0f;
           mWmlp.token = null;
           
           mCurrentY = mWmlp.y;
       }else{
           mWmlp.gravity = Gravity.TOP |Gravity.CENTER_HORIZONTAL;
           mWmlp.x = dmX;
           mWmlp.y = dmY;
           
           mCurrentY = mWmlp.y;
       }
       
       String action = null;
       if(intent != null){
           action = intent.getAction();
       }
       if(action!=null && action.equals(ACTION_POPWINSERVICE)){
           Bundle bundle = intent.getExtras();
           if(bundle!=null){
               // A missing event extra reads as 0, which matches neither event, so nothing is
               // shown or hidden.
               int event = bundle.getInt(FIELD_EVENT);
               String num = null;
               try{
                   num = bundle.getString(FIELD_NUM);
               } catch (Exception e){
                   
               }
               if (event == EVENT_SWITCH_ON){
                   
                   // When the device check says the location should not be shown, the method
                   // returns before adding the view or setting the text.
                   if(!AndroidDevice.needShowLocation(getBaseContext())){
                       JbLog.i("popService", "onStart show, but set invisibility!");
                       return ;
                   }else{
                       JbLog.i("popService", "onStart show");
                   }
                   
                   
                   // Any exception from addView is only printed, so the text below is still set.
                   try{
                       mWindowManager.addView(mTextview,mWmlp);
                   } catch(Exception e){
                       e.printStackTrace();
                   }
                   
                   if(num!=null && mTextview !=null )
                       mTextview.setText(num);
               } else if(event == EVENT_SWITCH_OFF){
                   
                   JbLog.i("popService", "onStart disshow");
                   
                   try{
                       // removeView fails if the view is not attached; the exception is printed
                       // and the text is still cleared.
                       mWindowManager.removeView(mTextview);
                   } catch(Exception e){
                       e.printStackTrace();
                   }
                   if(mTextview !=null )
                       mTextview.setText("");
               }
           }
       }
       
}
   
   /**
    * Drags between 0 and the view height leave the offset unchanged. Larger values move the window
    * down by the excess, and negative values move it up. With a height of 40, dY 55 adds 15, dY -8
    * subtracts 8 and dY 20 adds nothing, though the layout is still updated.
    */
   @Override
   public void onMove(float dX, float dY) {
	   if(mTextview == null){
		   return ;
	   }
	   
	   JbLog.i("popService", "y = "+dY);
	   
		if(dY > mTextview.getHeight()){
			mCurrentY += (int) dY - mTextview.getHeight();
		}else if(dY < 0){
			mCurrentY += (int) dY;
		}
		
		
		mWmlp.y = mCurrentY;
		mWindowManager.updateViewLayout(mTextview, mWmlp);
		
		
		
	}
   
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
    
    @Override
    public void onDestroy() {
        JbLog.i(TAG, "onDestroy");
        if(mWindowManager != null && mTextview != null){
            try{
                mWindowManager.removeView(mTextview);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
    
    /**
     * Uses the background's intrinsic height, or 10 when there is no view or no background.
     */
    private int getAttrHeight(){
    	int ret = 10;
    	
    	if(mTextview == null || mTextview.getBackground() == null){
    		return ret;
    	}
    	return mTextview.getBackground().getIntrinsicHeight();
    }
    
    /**
     * Returns the stored percentage of the usable height. With a height of 1860 and 30 percent,
     * the result is 558. It returns 0 when no settings instance exists.
     */
    private int getDisplayY(){
    	int height = getDisplayHeight();
    	
    	ContactSettings setting = ContactSettings.getInstances(this);
    	
    	if(setting == null){
    		return 0;
    	}
    	
    	int persent = (int)setting.getNumLocationPositionY();
    	
    	return height * persent / 100;
    }
    
    /**
     * Physical height minus decor height minus background height, for example 1920 - 50 - 10 =
     * 1860. It is 0 when no metrics are available.
     */
    private int getDisplayHeight(){
    	int ret = 0;
    	
    	int dh = AndroidDevice.getDocorHeight(this);
    	
    	AndroidDevice.ScreenMetrics metrics = AndroidDevice.getPhysicalMetrics(this);
    	if(metrics != null){
    		ret = metrics.getMetricsY() - dh - getAttrHeight();
    	}
    	return ret;
    }
    
    /**
     * Is 0 when no metrics are available, and then any positive stored x falls back to the default
     * position.
     */
    private int getDisplayWidth(){
    	int ret = 0;
    	
    	AndroidDevice.ScreenMetrics metrics = AndroidDevice.getPhysicalMetrics(this);
    	if(metrics != null){
    		ret = metrics.getMetricsX();
    	}
    	return ret;
    }
   
}
