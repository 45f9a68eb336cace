/*
 * Keeps one process-wide map from package name to theme entry. The map is built from ThemeSkin's
 * configured themes and refreshed from installed packages. getInstance creates the manager on its
 * first call and loads the configured themes. UpdateInstall clears install flags, reloads the
 * configured entries with their install flags checked, and then adds packages that answer the
 * theme intent. New packages get ids above the highest id seen so far and are also registered with
 * ThemeSkin.
 */
package com.soltavan.contactpro.ui.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThemeManager {
    public static final String GOCONTACT_THEME_ACTION = "com.soltavan.gocontact.theme";
    public static final String THEME_CATEGORY = "android.intent.category.INFO";
    
    /**
     * Keyed by package name, so if two entries share a package, only the one put last is kept.
     */
    private Map<String, ThemeSkinData> mSkinData = null;
    
    /**
     * Highest theme id seen so far. It never decreases, so an id handed to a newly found package
     * is not handed out again in this process.
     */
    private int mMaxId = 0;
    
    private static ThemeManager sInstance = null;
    
    private ThemeManager(){
        
    }
    
    /**
     * Synchronized so that concurrent first calls create and initialize a single instance. The
     * context is used only on that first call.
     */
    public static synchronized ThemeManager getInstance(Context ct) {
        if (sInstance != null) {
            return sInstance;
        }
        sInstance = new ThemeManager();
        sInstance.InitThemeData(ct);
        
        return sInstance;
    }

    public Map<String, ThemeSkinData> getThemeDatas(){
        return mSkinData;
    }
    
    /**
     * Returns -1 for a package that is not in the map.
     */
    public int getThemeId(String aPackageName) {
        ThemeSkinData tsd =mSkinData.get(aPackageName);
        if (tsd != null) {
            return tsd.getId();
        }
        
        return -1;
    }
    
    /**
     * The order matters. The reset marks every non-default entry uninstalled. The config pass
     * marks back as installed those whose package context can be created. The search pass then
     * fills architecture and names from the installed theme packages.
     */
    public synchronized void UpdateInstall(Context act) {
        ResetInstallState(act);
        LoadInConfig(act);
        SearchInstall(act);
    }
    
    /**
     * ThemeSkin must build its entries before LoadInConfig reads them.
     */
    private int InitThemeData(Context act) {
        mSkinData = new HashMap<String, ThemeSkinData>();
        int iCnt = 0;
        
        //first add config themes.
        ThemeSkin ts = ThemeSkin.getInstance(act.getApplicationContext());
        ts.initThemeSkinDatas();
        
        LoadInConfig(act);
        
        return iCnt;
    }
    
    private int LoadInConfig(Context act) {
        ThemeSkin ts = ThemeSkin.getInstance(act.getApplicationContext());
        return LoadInConfig(act, ts);
    }
    
    /**
     * A non-default configured theme counts as installed when a package context for its package
     * can be created; if creation fails, the flag is left unchanged. Every entry is put into the
     * map, replacing any entry with the same package, and mMaxId follows the largest id. Returns
     * the number of configured entries.
     */
    private int LoadInConfig(Context act, ThemeSkin aSkin) {
        int iCnt = 0;
        //first add config themes.
        ArrayList<ThemeSkinData> themeSkinDatas = aSkin.getThemeSkinDatas();
        
        for(ThemeSkinData tsd : themeSkinDatas) {
            String sPackageName = tsd.getPackageName();
            if (!tsd.mbIsDefaultTheme) {
                //not default skin add it to installed
                Context ct = null;
                try {
                    ct = act.createPackageContext(sPackageName, Context.CONTEXT_IGNORE_SECURITY);
                } catch (Exception e) {
                }
                if (ct != null) {
                    tsd.mbIsInstall = true;
                }
            }
            
            mSkinData.put(sPackageName, tsd);
            if (tsd.getId() > mMaxId) {
                mMaxId = tsd.getId();
            }
            iCnt ++;
        }
        
        return iCnt;
    }
    
    /**
     * Finds activities that handle the theme action with the INFO category. A package already in
     * the map is marked installed and takes the package's architecture and display name. Any other
     * package gets the next id, for example 7 when the highest so far is 6, and is added to the
     * map and to ThemeSkin. Packages whose data cannot be read are skipped. A package with several
     * matching activities is added only once, because after the first one it is already in the
     * map. Returns the number of entries added.
     */
    private int SearchInstall(Context act) {
        int iCnt = 0;
        Intent mainIntent = new Intent(GOCONTACT_THEME_ACTION);
        mainIntent.addCategory(THEME_CATEGORY);
        
        ThemeSkin ts = ThemeSkin.getInstance(act.getApplicationContext());
        
        List<ResolveInfo> themes = act.getPackageManager().queryIntentActivities(mainIntent, 0);
        int isize = themes.size();
        
        if (isize > 0) {
            ThemeSkinData data = null;
            ThemeSkinData newData = null;
            for (final ResolveInfo info : themes) {
                String sPackageName = info.activityInfo.packageName;
                
                data = mSkinData.get(sPackageName);
                newData = getThemeDataFromPackage(act, sPackageName);
                if (newData != null) {
                    if (data != null) {
                        newData.mbIsInstall = true;
                        data.mbIsInstall = true;
                        data.architecture = newData.architecture;
                        data.theme_name = newData.getDispName();
                    } else {
                        newData.mbIsInstall = true;
                        newData.setId(++mMaxId);
                        mSkinData.put(sPackageName, newData);
                        iCnt ++;
                        
                        ts.AddNewTheme(newData);
                    }
                }
            }
        }
        
        return iCnt;
    }
    
    /**
     * Non-default entries become uninstalled with architecture 1 until the later passes run.
     * Default entries only reload their name from the string resource, and their install state is
     * left as it is.
     */
    private void ResetInstallState(Context act) {
        ThemeSkinData data = null;
        for (Iterator<Map.Entry<String, ThemeSkinData>> it = mSkinData.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ThemeSkinData> entry = it.next();
            data = entry.getValue();
            if (!data.mbIsDefaultTheme) {
                data.mbIsInstall = false;
                data.architecture = 1;
            }else {
                data.theme_name = act.getString(data.theme_name_resId);
            }
        }
    }
    
    /**
     * Reads the theme_name, author and architecture string resources from the package by name.
     * Returns null when the package context cannot be created, and the entry filled so far when a
     * later step fails. A missing resource leaves its field unset, and a non-numeric architecture
     * becomes 0.
     */
    private ThemeSkinData getThemeDataFromPackage(Context act, String aPackageName) {
        ThemeSkinData data = null;
        Context ct = null;
        try {
            ct = act.createPackageContext(aPackageName, Context.CONTEXT_IGNORE_SECURITY);
            data = new ThemeSkinData();
            data.setPackageName(aPackageName);
            
            int strid = 0;
            String str = null;
            strid = ct.getResources().getIdentifier("theme_name", "string", aPackageName);
            if (strid != 0) {
                str = ct.getResources().getString(strid);
                data.theme_name = str;
            }
            
            strid = ct.getResources().getIdentifier("author", "string", aPackageName);
            if (strid != 0) {
                str = ct.getResources().getString(strid);
                data.setAuthor(str);
            }
            
            strid = ct.getResources().getIdentifier("architecture", "string", aPackageName);
            if (strid != 0) {
                str = ct.getResources().getString(strid);
                int verNum = 0;
                try {
                    verNum = Integer.valueOf(str);
                } catch (Exception e) {
                }
                data.architecture = verNum;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return data;
    }
}
