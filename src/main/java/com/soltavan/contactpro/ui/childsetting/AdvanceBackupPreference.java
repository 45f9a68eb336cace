/*
 * Settings row that shows a "new" marker icon until the user taps it once. The tap is stored as a
 * boolean in a private preferences file. onBindView reads that flag each time the row's view is
 * bound, and onClick writes it and hides the icon. notifyChanged then rebinds the row, so the icon
 * stays hidden.
 */
package com.soltavan.contactpro.ui.childsetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.util.AndroidDevice;

/**
 * 带有新功能提示的设置
 */
public class AdvanceBackupPreference extends Preference {
    /**
     * Used both as the preferences file name and as the boolean key inside it.
     */
    public static final String NEW_FUNCTION = "NEW_FUNCTION";
    private Context context;
    private ImageView newIconView = null;

    public AdvanceBackupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        newIconView = (ImageView) view.findViewById(R.id.new_icon);
        // A layout without a new_icon view leaves the field null; onClick checks for null too.
        if (newIconView != null) {
            // A stored true means the row was already tapped, so the icon is hidden; a missing key
            // reads as false and shows it.
            if (getNewIconState(context)) {
                newIconView.setVisibility(View.GONE);
            } else {
                newIconView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setNewIconState(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(NEW_FUNCTION, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(NEW_FUNCTION, true);
            try{
                // commit writes synchronously on the calling thread; an OutOfMemoryError during
                // the write goes to AndroidDevice.OnOutofMemory instead of propagating.
                editor.commit();
            } catch (OutOfMemoryError e){
                AndroidDevice.OnOutofMemory();
            }
        }
    }
    public boolean getNewIconState(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(NEW_FUNCTION, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(NEW_FUNCTION, false);
        }
        // A null context reads as "not yet tapped", so the icon would show.
        return false;
    }
    
    @Override
    protected void onClick() {
        setNewIconState(context);
        if (newIconView != null) {
            newIconView.setVisibility(View.GONE);
        } 
        // Rebinding re-runs onBindView, which now reads true and keeps the icon gone.
        notifyChanged();
    }
    
}
