/*
 * Holds the description of one selectable theme: id, skin file value, icon, package and apk names,
 * per-language descriptions, author and state flags. Instances are filled in either from the
 * built-in skin tables or from Theme.xml entries.
 */
package com.soltavan.contactpro.ui.theme;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ThemeSkinData {
    private int id;//id
    private String value;//xml file
    private Bitmap icon;//icon bitmap
    private String packageName;//install package name;
    private String apk;//apk package name
    /**
     * Keyed by the language name attribute from Theme.xml; created empty in the constructor, so
     * lookups never see a null map.
     */
    private HashMap<String,String> decriptions;//apk description
    private String iconPath = null;
    private boolean isAnimate;

    public boolean mbIsChecked = false;
    public boolean mbIsDefaultTheme = false;
    public boolean mbIsCharge = false;
    
    public boolean mbIsInstall = false;
    
    public String theme_name;
    public int theme_name_resId;
    // for new themes format
    public static final int CUR_THEME_ARCHITECTURE = 3;
    public static final int DEFAULT_THEME_ARCHITECTURE = 1;
    public int architecture;
    
    private String author = null;
    
    public ThemeSkinData() {
        decriptions = new HashMap<String,String>();
    }
    public int getId() {
        return id;
    }

    public void setId(int pId) {
        id = pId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String pValue) {
        value = pValue;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String pIconPath) {
        iconPath = pIconPath;
    }
    
    
    /**
     * Looks up the description for a language key and falls back to the "en" entry; returns null
     * when neither is stored.
     */
    public String getDecription(String pDecr) {
        String rn = null;
        rn = decriptions.get(pDecr);
        if (rn == null) {
            rn = decriptions.get("en");
        }
        return rn;
    }

    public void addDecriptions(String pLanguage, String pDecr) {
        decriptions.put(pLanguage, pDecr);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String pPackageName) {
        packageName = pPackageName;
    }

    public String getApk() {
        return apk;
    }

    public void setApk(String pApk) {
        apk = pApk;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap pIcon) {
        icon = pIcon;
    }

    public boolean getIsAnimate() {
        return isAnimate;
    }

    public void setIsAnimate(boolean pIsAnimate) {
        isAnimate = pIsAnimate;
    }
    
    public void setAuthor( String aAuthor )
    {
    	author = aAuthor;
    }
    
    public String getAuthor()
    {
    	return author;
    }
    
    /**
     * Returns theme_name only for installed entries and null otherwise; in ThemeSkin only built-in
     * entries get both a theme_name and the installed flag.
     */
    public String getDispName()
    {
    	if( mbIsInstall )
    		return this.theme_name;
    	else
    		return null;
    }
}
