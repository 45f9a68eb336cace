/*
 * Dialog preference that edits a percentage from 0 to 100 with a seek bar under a text label. Each
 * time the dialog opens, onPrepareDialogBuilder builds the views from the persisted value.
 * onProgressChanged updates the label while the user drags. Only a positive close persists the
 * value and passes it to the change listener.
 */
package com.soltavan.contactpro.ui.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener{

	  private SeekBar sensitivityLevel = null;  
	  private LinearLayout layout = null;
	  private TextView hintTextView = null;
	  private int mPos = 0;
	  private static int defaultPos = 15;
	  private static int MaxSize = 100;
	  private static int MinSize = 0;
	  private Context context;
	  
	  public SeekBarPreference(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;
	    // Stores the default of 15 as soon as the preference is created.
	    persistInt(defaultPos); 
	  }
	
	  @Override
	  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {    
	    layout = new LinearLayout(context);
	    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
	        LinearLayout.LayoutParams.WRAP_CONTENT));
	    layout.setOrientation(LinearLayout.VERTICAL);
	    layout.setMinimumWidth(400);
	    layout.setPadding(20, 5, 20, 5);
	    
	    hintTextView = new TextView(context);
	    hintTextView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	        LinearLayout.LayoutParams.WRAP_CONTENT));
	    hintTextView.setGravity(Gravity.CENTER);
	    // The initial position comes from the persisted value, or 15 if none is stored.
	    hintTextView.setText(getPersistedInt(defaultPos) + "%");
	    layout.addView(hintTextView);
	    
	    sensitivityLevel = new SeekBar(context);
	    // Progress runs from 0 to MaxSize - MinSize, so progress plus MinSize gives the
	    // percentage.
	    sensitivityLevel.setMax(MaxSize-MinSize);
	    sensitivityLevel.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	        LinearLayout.LayoutParams.WRAP_CONTENT));
	    sensitivityLevel.setProgress(getPersistedInt(defaultPos) - MinSize);
	    sensitivityLevel.setOnSeekBarChangeListener(this);
	    layout.addView(sensitivityLevel);
	    builder.setView(layout);
	  }
	  
	  public void setProgress(int progress)
	  {
		  // Has effect only while a dialog's seek bar exists; before the first dialog it does
		  // nothing, and any exception is swallowed.
		  if (sensitivityLevel != null ) {
              try {
            	  sensitivityLevel.setProgress(progress);
              } catch (Exception ex) {}
		  }
	  }
	  
	  @Override
	  protected void onDialogClosed(boolean positiveResult) {    
	    if (positiveResult) {
	    	mPos = sensitivityLevel.getProgress() + MinSize;
	        persistInt(mPos);   //存储这次选择的值     
	        // Expects a change listener to be registered; it receives the new percentage boxed as
	        // an Integer.
	        this.getOnPreferenceChangeListener().onPreferenceChange(this, mPos);
	    }  
	    super.onDialogClosed(positiveResult);
	  }
	
	  @Override
	  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    seekBar.setProgress(progress);
	    mPos = MinSize + progress;
	    hintTextView.setText(mPos + " %");
	    notifyChanged();
	  }
	
	  @Override
	  public void onStartTrackingTouch(SeekBar seekBar) {
	     
	  }
	
	  @Override
	  public void onStopTrackingTouch(SeekBar seekBar) {
	  }
	
	  @Override
	  protected Object onGetDefaultValue(TypedArray typedArray, int index) {      
	    // The XML default is 50 when the attribute is absent and is clamped to 0..100, so 150
	    // yields 100.
	    int dValue = typedArray.getInt(index, 50);      
	    return validateValue(dValue);
	  }
	
	  private int validateValue(int value){
	    if (value  > MaxSize) 
	      value = MaxSize; 
	    else if (value < MinSize)  
	      value = MinSize; 
	    return value - MinSize;
	  }
	  
	  @Override
	  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
	    int value = 0;
	    // Restoring reads the stored value, with 50 as fallback; otherwise the XML default is
	    // persisted.
	    if (restoreValue) {
	      value = getPersistedInt(50);      
	    } else {
	      value = (Integer) defaultValue;
	    }
	    //将参数重新写回
	    if(!restoreValue)
	      persistInt(value);
	  }
}
