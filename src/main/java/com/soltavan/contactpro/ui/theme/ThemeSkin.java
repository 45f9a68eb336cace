/*
 * Resolves which skin the contacts UI draws from and keeps the catalogue of available themes. A
 * single lazily created instance maps the saved theme setting to a skin id and a resource context.
 * The two built-in skins use the app's own context. Any other setting value is treated as a
 * package name, and its context is used only when its declared architecture matches
 * ThemeSkinData.CUR_THEME_ARCHITECTURE. Skin file paths come from parallel tables indexed by view
 * object id, while the theme list holds built-in entries plus entries parsed from the Theme.xml
 * asset. notifySkinChanged writes the chosen skin back into the shared settings before passing it
 * to the base class.
 */
package com.soltavan.contactpro.ui.theme;

import android.content.Context;
import android.content.pm.PackageManager;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ThemeSkin extends Skin {
    public static final int SKIN_NONE = -1;
    /**
     * Shares the value 0 with SKIN_GO, so selecting the default and selecting the first built-in
     * skin produce the same skin id and the same skin files.
     */
    public static final int SKIN_DEFAULT = 0;
    public static final String THEME_FILE = "Theme.xml";
    
    /**
     * View object ids, used as the column index into NEW_SKIN_FILES and into each SKIN_FILES row;
     * the 34 ids 0 to 33 line up with the 34 paths in each table, so a new id needs a path
     * appended at the same position in every table.
     */
    public static final int BOTTOMBAR_ID = 0;
	public static final int DIAL_BUTTONS_ID = 1;
	public static final int FAVCONTACT_ID = 2;
	public static final int CONTACTLIST_TOPBAR_ID = 3;
	public static final int DIAL_LIST_ITEM_ID = 4;
	public static final int COMBATIONACTIVITY_ID = 5;
	public static final int CONTACT_LIST = 6;
	public static final int CONTACTPHOTO_ID = 7;
	public static final int RECENT_LIST_GROUP_ITEM_ID = 8; // father
	public static final int RECENT_LIST_CHILD_ITEM_ID = 9; // child
	public static final int RECENT_LIST_ITEM_ID = 10;
	public static final int GROUPMAIN_ID = 11;
	public static final int GROUPLIST_ID = 12;
	public static final int GROUPMEMBER_ID = 13;
	public static final int GROUPMANAGE_ID = 14;
	public static final int GROUPMANAGELIST_ID = 15;
	public static final int GROUPDRAGCONTACT_ID = 16;
	public static final int CONTACT_LIST_SORT = 17;
	public static final int COMBATION_LIST_ID = 18;	
	public static final int CONTACT_LIST_POSITION = 19;
	public static final int SEARCH_BOX = 20;	
	public static final int SPEEDDIAL_SETTING = 21;	
	public static final int SPEEDDIAL_SETTING_ITEM = 22;		
	public static final int CONTACT_DETAIL_MAIN_ID = 23;	
	public static final int CONTACTMAIN_ID = 24;	
	public static final int RECENTCALL_ID = 25;	
	public static final int DIALPANEL_ID = 26;	
	public static final int DIAL_NEWNUMBER_LISTITEM = 27;	
	public static final int GROUP_CONTACT_TITLE = 28;
	public static final int THEME_COLOR = 29;	
	public static final int CALLTOPBAR_ID = 30;	
	public static final int FAVLISTITEM_ID = 31;
	public static final int COMBATION_LIST_ITEM_ID = 32;
	public static final int CONTACT_SELECT_ID = 33;
	
	public static final String CONTACT_VIEW_ID = "Theme.ContactListViewID";
	public static final String ROOT_VIEW_ID = "Theme.RootViewID";
	public static final String THEME_ICON_ID = "theme_icon";
	
	public static final int SKIN_OTHER = 999;	// skin provided by an external theme package
	public static final int SKIN_GO = 0;
	public static final int SKIN_DARK = 1;
	// this portion is for new-added skins.
    public static final int NUM_SELF_THEME = 2;
    public static final int[] SKIN_IDS = new int[] { SKIN_GO, SKIN_DARK };
    public static final int[] SKIN_DECRS = new int[] { R.string.skin_go,
        R.string.skin_dark};
    public static final String[] SKIN_ICONS = new String[] { "go.jpg", "dark.jpg"};
    /**
     * Setting values stored in ContactSettings for the built-in skins; position i here pairs with
     * SKIN_IDS[i], SKIN_DECRS[i] and SKIN_ICONS[i].
     */
    public static final String[] SKIN_VALUES = new String[] { "go", "dark"};    
    
    // skin files of external theme packages, indexed by view object id
    private static final String[] NEW_SKIN_FILES = new String[] { "skin/bottombar.xml", "skin/dial_buttons.xml",
        "skin/favcontact.xml", "skin/topbar.xml", "skin/dial_list_item.xml", "skin/combcontact.xml",
        "skin/contact_list.xml", "skin/contactphoto.xml", "skin/recent_calls_list_group_item.xml",
        "skin/recent_calls_list_child_item.xml", "skin/recent_calls_list_item.xml", "skin/group.xml",
        "skin/grouplist.xml", "skin/member_list.xml", "skin/groupmanage.xml", "skin/group_manage_listitem.xml",
        "skin/dragcontact.xml", "skin/contact_list_sort.xml", "skin/combation_repeat_item.xml",
        "skin/list_position.xml", "skin/search_edittext.xml", "skin/speeddial_setting.xml",
        "skin/speeddial_listitem.xml", "skin/contact_detail.xml", "skin/contact.xml", "skin/recentcall.xml",
        "skin/dialpanel.xml", "skin/dial_newnumber_listitem.xml", "skin/group_contact_title.xml",
        "skin/theme_color.xml", "skin/dialtopbar.xml", "skin/favlistitem.xml", "skin/combation_list_item.xml",
        "skin/contact_selection.xml" };
    
    // skin files of the built-in skins, indexed by skin type and view object id
    private static final String[][] SKIN_FILES = new String[][] {
        { "skin/go/bottombar.xml", "skin/go/dial_buttons.xml", "skin/go/favcontact.xml",
        "skin/go/topbar.xml", "skin/go/dial_list_item.xml", "skin/go/combcontact.xml",
        "skin/go/contact_list.xml", "skin/go/contactphoto.xml", "skin/go/recent_calls_list_group_item.xml",
        "skin/go/recent_calls_list_child_item.xml", "skin/go/recent_calls_list_item.xml", "skin/go/group.xml",
        "skin/go/grouplist.xml", "skin/go/member_list.xml", "skin/go/groupmanage.xml",
        "skin/go/group_manage_listitem.xml", "skin/go/dragcontact.xml", "skin/go/contact_list_sort.xml",
        "skin/go/combation_repeat_item.xml", "skin/go/list_position.xml", "skin/go/search_edittext.xml",
        "skin/go/speeddial_setting.xml", "skin/go/speeddial_listitem.xml", "skin/go/contact_detail.xml",
        "skin/go/contact.xml", "skin/go/recentcall.xml", "skin/go/dialpanel.xml",
        "skin/go/dial_newnumber_listitem.xml", "skin/go/group_contact_title.xml", "skin/go/theme_color.xml",
        "skin/go/dialtopbar.xml", "skin/go/favlistitem.xml", "skin/go/combation_list_item.xml",
        "skin/go/contact_selection.xml" },
        { "skin/dark/bottombar.xml", "skin/dark/dial_buttons.xml", "skin/dark/favcontact.xml",
        "skin/dark/topbar.xml", "skin/dark/dial_list_item.xml", "skin/dark/combcontact.xml",
        "skin/dark/contact_list.xml", "skin/dark/contactphoto.xml",
        "skin/dark/recent_calls_list_group_item.xml", "skin/dark/recent_calls_list_child_item.xml",
        "skin/dark/recent_calls_list_item.xml", "skin/dark/group.xml", "skin/dark/grouplist.xml",
        "skin/dark/member_list.xml", "skin/dark/groupmanage.xml", "skin/dark/group_manage_listitem.xml",
        "skin/dark/dragcontact.xml", "skin/dark/contact_list_sort.xml", "skin/dark/combation_repeat_item.xml",
        "skin/dark/list_position.xml", "skin/dark/search_edittext.xml", "skin/dark/speeddial_setting.xml",
        "skin/dark/speeddial_listitem.xml", "skin/dark/contact_detail.xml", "skin/dark/contact.xml",
        "skin/dark/recentcall.xml", "skin/dark/dialpanel.xml", "skin/dark/dial_newnumber_listitem.xml",
        "skin/dark/group_contact_title.xml", "skin/dark/theme_color.xml", "skin/dark/dialtopbar.xml",
        "skin/dark/favlistitem.xml", "skin/dark/combation_list_item.xml", "skin/dark/contact_selection.xml" } };
        
    // the theme value to use system defaults
    private static final int DEFAULT_THEME = 0;
    /**
     * Setting value meaning no explicit choice; initThemeSkinContext maps it, and a null setting,
     * to SKIN_DEFAULT.
     */
    public static final String SKIN_VALUE_DEFAULT = "default";
	
/*****************
 * instance data
 */
	private static ThemeSkin mInstance;
    /**
     * Set only from outside through setVersionCode; unrelated to the versionCode attribute that
     * the private getVersionCode overload reads from Theme.xml.
     */
    private int mVersionCode;
    /**
     * Built-in entries first (ids 0 and 1), then any entries parsed from Theme.xml or added
     * through AddNewTheme; stays null until one of those runs.
     */
    private ArrayList<ThemeSkinData> mThemeSkinDatas;//store the skin data

    private ThemeSkin(Context pContext)
    {
    	super(pContext);
    	
    }
    
    /**
     * Reads the saved theme choice and sets mCurSkin and mSkinContext together. Example: "dark"
     * gives SKIN_DARK with the app context; "default" and "go" both give 0; any other string is
     * tried as an installed package name.
     */
    private void initThemeSkinContext()
    {
        String selectedThemeValue = ContactSettings.SettingStruct.mThemeSelect;
        
        // Starts from the app context, so every branch that does not switch to an external package
        // keeps it.
        mSkinContext = mContext;
        
        // use default theme if no value is provided
        
        if( selectedThemeValue == null )selectedThemeValue = SKIN_VALUE_DEFAULT;
        
        if( selectedThemeValue.equals( SKIN_VALUE_DEFAULT ) )
        {
        	mCurSkin = SKIN_DEFAULT;
        }
        else
        {
        	if( selectedThemeValue.equals( SKIN_VALUES[0] ) )
        	{
        		mCurSkin = SKIN_GO;
        	}
        	else
        	{
	        	if( selectedThemeValue.equals( SKIN_VALUES[1] ) )
	        	{
	        		mCurSkin = SKIN_DARK;
	        	}
	        	else
	        	{
			    	try{
			    		mSkinContext = mContext.createPackageContext( selectedThemeValue, Context.CONTEXT_IGNORE_SECURITY );
			    		// An external package declares its format in a string resource named
			    		// architecture; getIdentifier returns 0 when that resource is absent.
			    		int archId = mSkinContext.getResources().getIdentifier( "architecture", "string", selectedThemeValue );
	
	            		int architecture = 0;
	            		if(archId != 0)
	            		{
	            			String value = mSkinContext.getResources().getString( archId );
	            			try
	            			{
	            				// A value that is not an integer leaves architecture at 0, which
	            				// never matches CUR_THEME_ARCHITECTURE (3), so the package is
	            				// rejected.
	            				architecture = Integer.valueOf( value );
	            			}
	            			catch( Exception ex )
	            			{
	            				
	            			}
	            		}
	            		// only theme packages of the current architecture are usable
	            		if( architecture == ThemeSkinData.CUR_THEME_ARCHITECTURE ) 
	            		{
	            			// SKIN_OTHER (999) is a placeholder that InitCurSkinId replaces with
	            			// the theme's real id; until then mapSkinTypeToFile sends it to
	            			// NEW_SKIN_FILES.
	            			mCurSkin = SKIN_OTHER;
	            		}
	            		else
	            		{
	            			// Undoes the package context set above, so a package with a mismatched
	            			// architecture never supplies resources.
	            			mSkinContext = mContext;
				    		mCurSkin = SKIN_DEFAULT;
	            		}
	        		
			    	}catch( PackageManager.NameNotFoundException e ){
				    	// A package that is not installed falls back to the built-in default.
				    	mSkinContext = mContext;
			    		mCurSkin = SKIN_DEFAULT;
			    	}
	        	}				
			}
		}        
        	
    } // initThemeContext    
    
    /**
     * Creates the instance without resolving the saved theme. A later getInstance then returns it
     * as is, because initThemeSkinContext runs only when getInstance itself creates the instance.
     */
    public static void initThemeSkin(Context pContext)
    {
    	if (mInstance==null)
    	{
    		mInstance = new ThemeSkin(pContext);
    	}
    }
    
    /**
     * Lazily creates the single instance and resolves the saved theme only on that first creation;
     * the context passed on later calls is ignored.
     */
    public static ThemeSkin getInstance(Context pContext)
    {
    	if (mInstance==null)
    	{
    		mInstance = new ThemeSkin(pContext);
    		mInstance.initThemeSkinContext() ;
    	}
    	return mInstance;
    }
    
    @Override
    protected String mapSkinTypeToFile( int skinType, int viewObjId ){
        // Built-in skins pick their own row, and anything else (SKIN_OTHER or an external theme
        // id) shares NEW_SKIN_FILES. Example: skinType 1 with viewObjId 3 gives
        // skin/dark/topbar.xml; skinType 999 with the same id gives skin/topbar.xml. A negative
        // skinType such as SKIN_NONE also takes the first branch and throws
        // ArrayIndexOutOfBoundsException.
        if( skinType < NUM_SELF_THEME )
        	return SKIN_FILES[skinType][viewObjId];
        else
        	return NEW_SKIN_FILES[viewObjId];
    }
    
	public void setVersionCode(int pVersionCode) {
		mVersionCode = pVersionCode;
	}

	public int getVersionCode() {
		return mVersionCode;
	}
	
	/**
	 * Does nothing when skinType is already current. Otherwise it records the new choice in
	 * ContactSettings, points mSkinContext at the resources to use, and hands the possibly
	 * replaced skinType to the base class. SKIN_DEFAULT (0) is stored as "go", which
	 * initThemeSkinContext maps back to 0 on the next start.
	 */
	@Override
    public void notifySkinChanged( int skinType ){
		if(mCurSkin!=skinType){
	        if (skinType == SKIN_DEFAULT) {
	        	mSkinContext = mContext;
	        	ContactSettings.SettingStruct.mThemeSelect = SKIN_VALUES[0];
	        } 
	        else if( skinType ==  SKIN_DARK) {
	        	mSkinContext = mContext;
	        	ContactSettings.SettingStruct.mThemeSelect = SKIN_VALUES[1];
	        } 
	        else 
	        {
	        	try {
			        // Looks up by id, not by list position. When no entry matches, the null result
			        // makes getPackageName throw, and the generic catch falls back to the default
			        // skin.
			        ThemeSkinData tsData = this.getThemeSkinData(skinType);
			        // The setting is written before the package context is created. If the package
			        // is missing, the stored value keeps the package name while this session
			        // switches to the default skin.
			        ContactSettings.SettingStruct.mThemeSelect = tsData.getPackageName();
			        mSkinContext = mContext.createPackageContext(tsData.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
				} catch (PackageManager.NameNotFoundException e) {
        		// get the skin failed. this skin will use the default skin.
					skinType = SKIN_DEFAULT;
		        	mSkinContext = mContext;
				} catch (Exception e) // if uninstall skin, then will use default skin
				{
					skinType = SKIN_DEFAULT;
		        	mSkinContext = mContext;
				}
	        }
			// Receives SKIN_DEFAULT instead of the requested type whenever the external package
			// could not be loaded.
			super.notifySkinChanged( skinType );
		}
    }
	
	/**
	 * 获得主题数据
	 */
	public ArrayList<ThemeSkinData> getThemeSkinDatas() {
		return mThemeSkinDatas;
	}
	
	/**
	 * Creates the list on first use, so a later initThemeSkinDatas skips the built-in entries.
	 * Returns the list size after the add, for example 3 when two entries were already present.
	 */
	public int AddNewTheme(ThemeSkinData aSkinData) {
		if (mThemeSkinDatas == null) mThemeSkinDatas = new ArrayList< ThemeSkinData >();			
		mThemeSkinDatas.add( aSkinData );
		return mThemeSkinDatas.size();
	}
	
	/**
	 * 判断apk是否存在
	 */
	public boolean isExistSkin(int themeType)
	{
		boolean bExist = false;
		// Built-in skins count as present without any package check.
		if (themeType < NUM_SELF_THEME) {
			bExist = true;
			return bExist;
		} else {
			
			try{
			// Here themeType is a position in mThemeSkinDatas, whereas getThemeSkinData matches
			// ids; an out-of-range position or a null list lands in the generic catch and reports
			// false.
			mContext.createPackageContext( mThemeSkinDatas.get( themeType ).getPackageName(), Context.CONTEXT_IGNORE_SECURITY );
			bExist = true;
			
			}catch( PackageManager.NameNotFoundException e ){
	        	
			}
			 catch(Exception e)
	    	 {
				
	    	 }
		}
		
		return bExist;
	}

	/**
	 * Builds the theme catalogue. Built-in entries are added only when the list does not exist
	 * yet, but entries from the Theme.xml asset are read on every call, so repeated calls append
	 * the asset's entries again.
	 */
	public void initThemeSkinDatas() {
		if (mThemeSkinDatas == null) {
			// add data of default skin
			mThemeSkinDatas = new ArrayList< ThemeSkinData >();
			
			for(int i=0; i < SKIN_VALUES.length; i++ ){
		        ThemeSkinData tsd = new ThemeSkinData();		        
		        tsd.architecture = ThemeSkinData.CUR_THEME_ARCHITECTURE;
		        tsd.setId(SKIN_IDS[i]);
		        tsd.theme_name_resId = SKIN_DECRS[i];
		        tsd.theme_name = mContext.getString( tsd.theme_name_resId );
		        // A built-in entry's package name holds its localized display string rather than
		        // an installed package name.
		        tsd.setPackageName( mContext.getString( SKIN_DECRS[i] ) );
		        tsd.setIconPath( SKIN_ICONS[i] );
		        // Marking the entry installed makes getDispName return its theme_name.
		        tsd.mbIsDefaultTheme = true;
	    		tsd.mbIsInstall = true;
	    		mThemeSkinDatas.add( tsd );
		    }
		}
	    
		// add data of other skin
		try
		{
			// A missing asset throws from open and is swallowed below, leaving only the built-in
			// entries.
			InputStream is = mContext.getAssets().open(THEME_FILE);
			// Parses the whole document and, as a side effect, stores its root element in mRoot
			// for loadData.
			int ver = getVersionCode(is);
			is.close();
			
			// Entries load only when parsing produced a root and the root carries a nonzero
			// versionCode attribute; a missing or unparsable attribute yields 0 and skips them.
			if( mRoot != null && ver != 0 ){
			  this.loadData( mRoot, mThemeSkinDatas );
			}
		}
		catch( Exception ex)
		{
			// file not found
		}
		
		// Clears the parsed root on every path, including after a parse that set mRoot before a
		// later step threw.
		mRoot = null;
		
	}
	
	/**
	 * Parsed root of Theme.xml, set by getVersionCode and read by loadData; meaningful only during
	 * initThemeSkinDatas.
	 */
	private Element mRoot;
    private int getVersionCode( InputStream pInStream ) 
    {
    	int versionCode = 0;
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse( pInStream );
            mRoot = doc.getDocumentElement();
            // getAttribute returns an empty string, not null, when the attribute is absent, so
            // that case yields 0.
            String value = mRoot.getAttribute("versionCode");
            if(value != null && !value.equals("")) {
                // Example: versionCode="5" gives 5. A non-numeric value throws
                // NumberFormatException, which is caught below, so 0 is returned while mRoot stays
                // set.
                versionCode = Integer.valueOf(value);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
    
    /**
     * Turns each ThemeData element into a ThemeSkinData appended to arrayList.
     * getElementsByTagName searches all descendants, and only the first match of each tag is read.
     * An empty id, value, package, apk, author or charge element has no first child and throws
     * NullPointerException, which ends the loop; entries already appended stay in the list.
     */
    private void loadData(Element pRoot, ArrayList<ThemeSkinData> arrayList ) {
    	ThemeSkinData themeSkinData;
    	
    	String value;
    	NodeList nList = pRoot.getElementsByTagName( "ThemeData" );
    	if (nList != null) {
    		for( int i = 0; i < nList.getLength(); i++ )
    		{
    			Element elemFirst =( Element )nList.item( i );
                themeSkinData = new ThemeSkinData();
                // Entries from Theme.xml get architecture 1, unlike built-in entries, which get 3.
                themeSkinData.architecture = ThemeSkinData.DEFAULT_THEME_ARCHITECTURE;
                
                NodeList nList2 = elemFirst.getElementsByTagName( "id" );
                if ( nList2 != null && nList2.getLength() > 0 ) {
                	Element elemSecond =( Element )nList2.item( 0 );
                	themeSkinData.setId( Integer.valueOf( elemSecond.getFirstChild().getNodeValue() ) );
                } else {
                	// A missing id defaults to 0, the same id as the built-in SKIN_GO entry, so
                	// findThemeSkinDataById returns the built-in entry for that id.
                	themeSkinData.setId( 0 );
                }
                
                nList2 = elemFirst.getElementsByTagName( "value" );
                if ( nList2 != null && nList2.getLength() > 0 ) {
                	Element elemSecond =( Element )nList2.item( 0 );
                    value = elemSecond.getFirstChild().getNodeValue();
                    themeSkinData.setValue( value );
                }
                
                nList2 = elemFirst.getElementsByTagName( "icon" );
                if ( nList2 != null && nList2.getLength() > 0 ) {
                	Element elemSecond =( Element )nList2.item( 0 );
                    Node node = elemSecond.getFirstChild();
                    if (node != null) {
                        value = node.getNodeValue();
                        themeSkinData.setIconPath( value );
                    }
                }
                
                nList2 = elemFirst.getElementsByTagName( "package" );
                if ( nList2 != null && nList2.getLength() > 0 ) {
                	Element elemSecond =( Element )nList2.item( 0 );
                    value = elemSecond.getFirstChild().getNodeValue();
                    themeSkinData.setPackageName( value );
                }
                
                nList2 = elemFirst.getElementsByTagName( "apk" );
                if ( nList2 != null && nList2.getLength() > 0 ) {
                	Element elemSecond =( Element )nList2.item( 0 );
                    value = elemSecond.getFirstChild().getNodeValue();
                    themeSkinData.setApk( value );
                }
                
                nList2 = elemFirst.getElementsByTagName( "description" );
                if ( nList2 != null && nList2.getLength() > 0 ) {
                	// Once any description element exists, language elements are collected from
                	// the whole ThemeData element, not only from inside description. Each one is
                	// stored under its name attribute, and a later duplicate name replaces the
                	// earlier one.
                	NodeList lList1 = elemFirst.getElementsByTagName( "language" );
            		for( int j = 0; j < lList1.getLength(); j++ )
            		{
            			if (lList1.item(j).getNodeType() == 1) {
            				Element elemThird =( Element )lList1.item( j );
            				value = elemThird.getFirstChild().getNodeValue();
            				themeSkinData.addDecriptions( elemThird.getAttribute("name"), value );
            			}
            		}
                }
                
                nList2 = elemFirst.getElementsByTagName( "author" );
                if ( nList2 != null && nList2.getLength() > 0 ) {
                	Element elemSecond =( Element )nList2.item( 0 );
                    value = elemSecond.getFirstChild().getNodeValue();
                    themeSkinData.setAuthor( value );
                }
                
                nList2 = elemFirst.getElementsByTagName( "charge" );
                if ( nList2 != null && nList2.getLength() > 0 ) {
                	Element elemSecond =( Element )nList2.item( 0 );
                	// Only the first character is tested: "true" or "t" set the flag, while "True"
                	// or "yes" leave it false.
                	if( elemSecond.getFirstChild().getNodeValue().charAt(0) == 't' )
                		themeSkinData.mbIsCharge = true;
                }
                arrayList.add( themeSkinData );
    		}
    	}
        
    }
    

	public ThemeSkinData getThemeSkinData(int theme) {
		return findThemeSkinDataById(theme);
	}
	
	/**
	 * Linear scan that returns the first entry whose id equals theme, or null when none does;
	 * throws NullPointerException if the list was never created.
	 */
	private ThemeSkinData findThemeSkinDataById(int theme){
		ThemeSkinData rn = null;
        for (int i = 0; i < mThemeSkinDatas.size(); i++) {
            if (mThemeSkinDatas.get( i ).getId() == theme ) {
            	rn = mThemeSkinDatas.get( i );
            	break;
            }
        }
        
        return rn;
	}

	@Override
	public int getCurrentSkin()
	{
		// Re-reads the base class value so mCurSkin matches it before returning.
		mCurSkin = super.getCurrentSkin();
		return mCurSkin;
	}
	
	public void InitCurSkinId(int aId)
	{
		// Only replaces the SKIN_OTHER placeholder set by initThemeSkinContext; a built-in or
		// already resolved skin id is left alone.
		if (mCurSkin == SKIN_OTHER)mCurSkin = aId ;
	}
}
