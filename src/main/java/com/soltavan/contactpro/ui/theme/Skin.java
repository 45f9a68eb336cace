/*
 * Applies a skin to Android views from per-screen XML files in a skin package's assets. A subclass
 * maps the current skin and a screen id to an asset path. loadFile parses that file and caches its
 * root element per screen until notifySkinChanged clears the cache. The public loaders find an
 * element by tag name and id attribute, then loadViewSkin reads android:* attributes and sets
 * backgrounds, colors and drawables, resolving each @ reference in the skin context first and then
 * in the application context. loadSkin also walks child elements with loadSkinHelp, matching them
 * to descendant views by android:id.
 */
package com.soltavan.contactpro.ui.theme;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavan.contactpro.util.ArrayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 换肤：根据皮肤包中的XML设置View的资源
 */
public abstract class Skin {
	public static final int SKIN_NOTFINDVIEW = -1;
	public static final int SKIN_NOTFINDNODE = -2;
	public static final int SKIN_NOTFINDVALUE = -3;
	public static final int SKIN_ERROR = -4;

	protected Context mContext;//应用的Context
	/**
	 * Context of the skin package, which supplies the assets and the first-choice resources;
	 * nothing in this class assigns it, so it must be set before any load.
	 */
	protected Context mSkinContext;

	/**
	 * Parsed root element per screen id, filled by loadFile and emptied on each skin change so the
	 * next lookup reparses the new skin's file.
	 */
	private HashMap<Integer, Element> mRoots;
	/**
	 * Created on the first loadFile and reused for every later parse.
	 */
	private DocumentBuilder mDocBuilder;
	private DocumentBuilderFactory mDocBuilderFactory;
	private Document mDoc;

	private ArrayList<SkinChangedListener> mListeners;
	/**
	 * Starts at 0, so notifySkinChanged(0) before any other change does nothing.
	 */
	protected int mCurSkin;

	public Skin(Context context)
	{
		this.mContext = context;
		mListeners = new ArrayList<SkinChangedListener>();
		mRoots = new HashMap<Integer, Element>();
	}
	
	public void addSkinChangedListner(SkinChangedListener listener) {
		mListeners.add(listener);
	}
	
	public void removeSkinChangedListner(SkinChangedListener listener) {
		mListeners.remove(listener);
	}
	
	public Context getSkinContext() {
		return this.mSkinContext;
	}
	
	/**
	 * Returns early when the type equals the current one. Otherwise it drops the cached roots
	 * before listeners run, so reloads they trigger parse the new skin's files. Null listener
	 * entries are skipped.
	 */
	public void notifySkinChanged(int skinType) {
		if(this.mCurSkin == skinType)
			return;
		
		mRoots.clear();
		mCurSkin = skinType;
		for (int i = 0; i < mListeners.size(); i++) {
			SkinChangedListener tmp = mListeners.get(i);
			if(tmp != null) {
				tmp.changeSkin(skinType);
			}
		}
	}
	
	public int getCurrentSkin() {
		return mCurSkin;
	}
	
	/**
	 * 设置View及其子View的皮肤
	 * 参数：view-获取皮肤的View,nodeId nodeName对应的属性值,viewObjId文件中各ActivityID
	 */
	public void loadSkin(View view, String nodeId, int viewObjId)
	{
		if (view == null) {
			return;
		}
		// A null path means this screen has no file for the current skin, so no view is touched.
		if (mapSkinTypeToFile(this.mCurSkin, viewObjId) == null) {
			return;
		}
		
		try {
			// A failed parse stores no entry, so the file is tried again on the next call;
			// meanwhile findViewNode gets a null root and the resulting exception is caught below.
			if (mRoots.get(viewObjId) == null) {
				loadFile(mCurSkin, viewObjId);
			}
			
			Element elem = findViewNode(mRoots.get(viewObjId), view, nodeId);
			if(elem != null) {
				// The matched element styles the view itself, then its child elements style the
				// descendants.
				loadViewSkin(mSkinContext, elem, view);
				loadSkinHelp(mSkinContext, view, elem);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}//loadSkin
	
	/**
	 * 设置View的皮肤
	 * 参数：view-获取皮肤的View,nodeId nodeName对应的属性值,viewObjId文件中各ActivityID
	 */
	public void loadViewSkin(View view, String nodeId, int viewObjId)
	{
		if (mapSkinTypeToFile(this.mCurSkin, viewObjId) == null) {
			return;
		}
		
		try {
			if (mRoots.get(viewObjId) == null) {
				loadFile(mCurSkin, viewObjId);
			}
			
			Element elem = findViewNode(mRoots.get(viewObjId), view, nodeId);
			// Only the matched view is styled; child elements of the node are not applied.
			if(elem != null) {
				loadViewSkin(mSkinContext, elem, view);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}//loadViewSkin
	
	/**
	 * 取得Drawable
	 */
	public Drawable getDrawable(String tagName, String nodeId, int viewObjId) {
		Drawable drawable = null;
		if (mapSkinTypeToFile(this.mCurSkin, viewObjId) == null) {
			return drawable;
		}

		try {
			if (mRoots.get(viewObjId) == null) {
				loadFile(mCurSkin, viewObjId);
			}

			Element elem = findViewNode(mRoots.get(viewObjId), tagName, nodeId);
			if (elem == null)
				return null;

			String value = null;
			// Only @ references are accepted; a # color or any other value throws, and the catch
			// turns that into a null result.
			value = elem.getAttribute("android:drawable");
			if (value == null || value.equals("")) {
				return drawable;
			}

			if (value.charAt(0) == '@') {
				int id = 0;
				id = getResId(value, this.mSkinContext);

				// getIdentifier returns 0 when the skin package lacks the name, so the lookup
				// falls back to the application's own resources.
				if (id != 0) {
					drawable = this.mSkinContext.getResources().getDrawable(id);
				} else {
					id = getResId(value, this.mContext);
					drawable = this.mContext.getResources().getDrawable(id);
				}
			} else
				throw new IllegalArgumentException("attrbutes is fault");

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oom) {
			System.gc();
		}

		return drawable;
	}//getDrawable
	
	protected Element findViewNode(Element root, View view, String nodeId)
	{
		Element elem = null;
		// Elements are matched by the view's simple class name; for example, a TextView matches
		// <TextView id="title"> when nodeId is "title".
		String tagName = view.getClass().getSimpleName();
		
		if(tagName == null || tagName.equals(""))
			return null;
		else {
			// The root is tested first by its id attribute whatever its tag; DOM returns "" for a
			// missing attribute, so an absent id matches only an empty nodeId.
			String id = root.getAttribute("id");
			if(id.equals(nodeId)) {
				elem = root;//如果跟节点为需查找的节点，直接返回根节点
				return elem;
			}
		}
		NodeList nodeList = root.getElementsByTagName(tagName);
		// Only the first matching descendant in document order is returned, or null when none
		// matches.
		for(int i=0; i< nodeList.getLength(); i++)	
		{		
			Element eTmp = (Element)nodeList.item(i);
			String id = eTmp.getAttribute("id");
			
			if(id.equals(nodeId)) {
				elem = eTmp;
				break;
			}
		}
		return elem;
	}//findViewNode
	
	protected Element findViewNode(Element root, String tagName, String nodeId)
	{
		Element elem = null;
		
		// An empty tag name throws, and the public callers catch this and return null.
		if(tagName == null || tagName.equals("")) {
			throw new IllegalArgumentException("view name is null");
		}
		// Unlike the View overload, the root itself is not tested, only descendants with this tag.
		NodeList nodeList = root.getElementsByTagName(tagName);
		for(int i=0; i< nodeList.getLength(); i++)	
		{		
			Element eTmp = (Element)nodeList.item(i);
			String id = eTmp.getAttribute("id");
			
			if(id.equals(nodeId)) {
				elem = eTmp;
				break;
			}
		}
		return elem;
	}//findViewNode
	
	protected void loadSkinHelp(Context skinContext, View view, Element elem)
	{
		NodeList nodeList = elem.getChildNodes();
		for(int i=0; i< nodeList.getLength(); i++)
		{
			Node tmp = nodeList.item(i);
			if(tmp.getNodeType() == Node.ELEMENT_NODE)	{
				Element eTmp = (Element)tmp;
				// Each child is matched to a view by its android:id, such as @+id/title, resolved
				// by getViewId in the application's package; children without one are skipped.
				String id = eTmp.getAttribute("android:id");
				
				if((id == null) || (id.equals(""))) {
					continue;
				}
				else {
					int viewID = getViewId(id);
					if (viewID != -1) {
						View viewTmp = view.findViewById(viewID);
						if (viewTmp != null) {
							loadViewSkin(skinContext, eTmp, viewTmp);
							if(!(viewTmp instanceof AbsListView)) {//如果为列表不进行递归
								loadSkinHelp(skinContext, viewTmp, eTmp);
							}
							else {
								// Rows of a list are not walked; the list is only invalidated so
								// it redraws with its new settings.
								viewTmp.invalidate();
							}
						}
					}
				}
			}
		}
	}//loadSkinHelp

	/**
	 * 扫描XML节点的属性，并设置属性，使之能够正确显示皮肤
	 * @param skinContext
	 * @param elem
	 * @param view
	 */
	protected void loadViewSkin(Context skinContext, Element elem, View view) {
		// A # value is passed as an ARGB color from getResId, and an @ value as a drawable from
		// the skin package, then the app. Any other leading character throws, which skips the
		// remaining attributes; the public callers catch it.
		String attr = elem.getAttribute("android:background");
		if ((attr == null) || (attr.equals(""))) {
			;// dom树中没有背景属性不进行操作
		} else if (attr.charAt(0) == '#') {
			view.setBackgroundColor(getResId(attr, skinContext));
		} else if (attr.charAt(0) == '@') {
			int retId = getResId(attr, skinContext);
			if (retId != 0) {
				view.setBackgroundDrawable(skinContext.getResources().getDrawable(retId));
			} else {
				retId = getResId(attr, mContext);
				if (retId != 0) {
					view.setBackgroundDrawable(mContext.getResources().getDrawable(retId));
				}
			}
		} else
			throw new IllegalArgumentException("attrbutes is fault");
		
		// Each section below runs for every type the view is, so an EditText or CheckBox also gets
		// the TextView attributes.
		if( view instanceof ListView) {
			attr = elem.getAttribute("android:divider");
			if ((attr == null) || (attr.equals(""))) {
				;// dom树中没有divider属性不进行操作
			} else if (attr.charAt(0) == '#') {
				int resId = getResId(attr, skinContext);
				((ListView)view).setDivider(new ColorDrawable(resId));
				// A ColorDrawable has no intrinsic height, so a height of 1 is used when
				// dividerHeight is absent.
				attr = elem.getAttribute("android:dividerHeight");
				if ((attr == null) || (attr.equals(""))) {
					((ListView)view).setDividerHeight(1);
				} else {
					((ListView)view).setDividerHeight(ArrayUtils.parseInt(attr));
				}
			} else if(attr.charAt(0) == '@') {
				int resId = getResId(attr, skinContext);
				if (resId != 0) {
					((ListView)view).setDivider(skinContext.getResources().getDrawable(resId));
				} else {
					resId = getResId(attr, mContext);
					if (resId != 0) {
						((ListView)view).setDivider(mContext.getResources().getDrawable(resId));
					}
				}
				attr = elem.getAttribute("android:dividerHeight");
				if ((attr == null) || (attr.equals(""))) {
					;// dom树中没有dividerHeight属性不进行操作
				}
				else {
					((ListView)view).setDividerHeight(ArrayUtils.parseInt(attr));
				}
			} else
				throw new IllegalArgumentException("attrbutes is fault");
		}
		
		// A # value sets a single color, while an @ value loads a ColorStateList so the skin can
		// give state-dependent colors.
		if (view instanceof TextView) {
			attr = elem.getAttribute("android:textColor");
			if ((attr == null) || (attr.equals(""))) {
				;// dom树中没有textcolor属性不进行操作
			} else if (attr.charAt(0) == '#') {
				((TextView) view).setTextColor((getResId(attr, skinContext)));
			} else if (attr.charAt(0) == '@') {
				int resId = getResId(attr, skinContext);
				if (resId != 0) {
					((TextView) view).setTextColor(skinContext.getResources().getColorStateList(resId));
				} else {
					resId = getResId(attr, mContext);
					if (resId != 0) {
						((TextView) view).setTextColor(mContext.getResources().getColorStateList(resId));
					}
				}
			} else
				throw new IllegalArgumentException("attrbutes is fault");
			
			// The four compound drawables accept only @ references; the side indexes used are 1
			// top, 3 bottom, 0 left and 2 right.
			attr = elem.getAttribute("android:drawableTop");
			if ((attr == null) || (attr.equals(""))) {
				;// dom树中没有drawableTop属性不进行操作
			} else if (attr.charAt(0) == '@') {
				int retId = getResId(attr, skinContext);
				if (retId != 0) {
					setCompoundDrawable((TextView) view, 1, skinContext.getResources().getDrawable(retId));
				} else {
					retId = getResId(attr, mContext);
					if (retId != 0) {
						setCompoundDrawable((TextView) view, 1, mContext.getResources().getDrawable(retId));
					}
				}
			} else
				throw new IllegalArgumentException("attrbutes is fault");
			
			attr = elem.getAttribute("android:drawableBottom");
			if ((attr == null) || (attr.equals(""))) {
				;// dom树中没有drawableBottom属性不进行操作
			} else if (attr.charAt(0) == '@') {
				int retId = getResId(attr, skinContext);
				if (retId != 0) {
					setCompoundDrawable((TextView) view, 3, skinContext.getResources().getDrawable(retId));
				} else {
					retId = getResId(attr, mContext);
					if (retId != 0) {
						setCompoundDrawable((TextView) view, 3, mContext.getResources().getDrawable(retId));
					}
				}
			} else
				throw new IllegalArgumentException("attrbutes is fault");
			
			attr = elem.getAttribute("android:drawableLeft");
			if ((attr == null) || (attr.equals(""))) {
				;// dom树中没有drawableLeft属性不进行操作
			} else if (attr.charAt(0) == '@') {
				int retId = getResId(attr, skinContext);
				if (retId != 0) {
					setCompoundDrawable((TextView) view, 0, skinContext.getResources().getDrawable(retId));
				} else {
					retId = getResId(attr, mContext);
					if (retId != 0) {
						setCompoundDrawable((TextView) view, 0, mContext.getResources().getDrawable(retId));
					}
				}
			} else
				throw new IllegalArgumentException("attrbutes is fault");
			
			attr = elem.getAttribute("android:drawableRight");
			if ((attr == null) || (attr.equals(""))) {
				;// dom树中没有drawableRight属性不进行操作
			} else if (attr.charAt(0) == '@') {
				int retId = getResId(attr, skinContext);
				if (retId != 0) {
					setCompoundDrawable((TextView) view, 2, skinContext.getResources().getDrawable(retId));
				} else {
					retId = getResId(attr, mContext);
					if (retId != 0) {
						setCompoundDrawable((TextView) view, 2, mContext.getResources().getDrawable(retId));
					}
				}
			} else
				throw new IllegalArgumentException("attrbutes is fault");
		}

		if (view instanceof ImageView) {
			attr = elem.getAttribute("android:src");
			if ((attr == null) || (attr.equals(""))) {
				;// dom树中没有src属性不进行操作
			} else if (attr.charAt(0) == '@') {
				int resId = getResId(attr, skinContext);
				if (resId != 0) {
					((ImageView) view).setImageDrawable(skinContext.getResources().getDrawable(resId));
				} else {
					resId = getResId(attr, mContext);
					if (resId != 0) {
						((ImageView) view).setImageDrawable(mContext.getResources().getDrawable(resId));
					}
				}
			} else
				throw new IllegalArgumentException("attrbutes is fault");
		}

		if (view instanceof CheckBox) {
			attr = elem.getAttribute("android:button");
			if ((attr == null) || (attr.equals(""))) {
				;// dom树中没有button属性不进行操作
			} else if (attr.charAt(0) == '@') {
				int retId = getResId(attr, skinContext);
				if (retId != 0) {
					((CheckBox) view).setButtonDrawable(skinContext.getResources().getDrawable(retId));
				} else {
					retId = getResId(attr, mContext);
					if (retId != 0) {
						((CheckBox) view).setButtonDrawable(mContext.getResources().getDrawable(retId));
					}
				}
			} else
				throw new IllegalArgumentException("attrbutes is fault");
		}
		
		// Hint color follows the same # and @ rules as textColor.
		if (view instanceof EditText) {
			attr = elem.getAttribute("android:textColorHint");
			if ((attr == null) || (attr.equals(""))) {
				;// dom树中没有textColorHint属性不进行操作
			} else if (attr.charAt(0) == '#') {
				((EditText) view).setHintTextColor(getResId(attr, skinContext));
			} else if (attr.charAt(0) == '@') {
				int resId = getResId(attr, skinContext);
				if (resId != 0) {
					((EditText) view).setHintTextColor(skinContext.getResources().getColorStateList(resId));
				} else {
					resId = getResId(attr, mContext);
					if (resId != 0) {
						((EditText) view).setHintTextColor(mContext.getResources().getColorStateList(resId));
					}
				}
			} else
				throw new IllegalArgumentException("attrbutes is fault");
		}

	}// loadViewSkin

	/** Sets one compound drawable (0 left, 1 top, 2 right, 3 bottom) and keeps the other sides. */
	private static void setCompoundDrawable(TextView view, int side, Drawable drawable) {
		Drawable[] sides = view.getCompoundDrawables();
		sides[side] = drawable;
		view.setCompoundDrawablesWithIntrinsicBounds(sides[0], sides[1], sides[2], sides[3]);
	}

	/**
	 * Resolves @[package:]type/name against the app's resources, dropping a leading + on the type,
	 * so @+id/title gives type id and name title. It returns -1 for a value not starting with @.
	 */
	private int getViewId(String value) {
		int ret = -1;
		if (value.charAt(0) == '@'){
			int colon = value.indexOf(":");
			
			String pac = this.mContext.getPackageName();
			if (colon != -1){
				pac = value.substring(1,colon);
			} else colon = 0;
			
			int split = value.indexOf("/");
			// When there is no slash, split is -1, which this check also rejects.
			if (colon + 1 > split) return -1;
			
			String type = value.substring(colon + 1, split);
			String name = value.substring(split + 1);
			
			if(type.length() > 0 && type.indexOf("+") == 0)
				type = type.substring(1);
			
			ret = this.mContext.getResources().getIdentifier(name, type, pac);
		}
		return ret;
	}

	/**
	 * 取得Color
	 */
	public Integer getColor(String tagName, String nodeId, String type, int viewObjId) {
		Integer color = null;
		if (mapSkinTypeToFile(this.mCurSkin, viewObjId) == null) {
			return color;
		}

		try {
			if (mRoots.get(viewObjId) == null) {
				loadFile(mCurSkin, viewObjId);
			}

			Element elem = findViewNode(mRoots.get(viewObjId), tagName, nodeId);
			if (elem == null)
				return null;

			String value = null;
			// type names the attribute to read, for example android:textColor.
			value = elem.getAttribute(type);
			if ((value == null) || (value.equals(""))) {
				return color;
			}

			// # values return the ARGB int directly; @ values go through getColor in the skin
			// package, then the app.
			if (value.charAt(0) == '#') {
				return getResId(value, mSkinContext);
			} else if (value.charAt(0) == '@') {
				int resId = getResId(value, mSkinContext);
				if (resId != 0) {
					color = mSkinContext.getResources().getColor(resId);
				} else {
					resId = getResId(value, mContext);
					if (resId != 0) {
						color = mContext.getResources().getColor(resId);
					}
				}
			} else {
				throw new IllegalArgumentException("attrbutes is fault");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return color;
	}// getColor

	/**
	 * 取得XML中的Value
	 */
	public String getTagValue(String tagName, String nodeId, int viewObjId) {
		String value = null;
		if (mapSkinTypeToFile(this.mCurSkin, viewObjId) == null) {
			return value;
		}

		try {
			if (mRoots.get(viewObjId) == null) {
				loadFile(mCurSkin, viewObjId);
			}

			Element elem = findViewNode(mRoots.get(viewObjId), tagName, nodeId);
			if (elem == null)
				return null;

			// Reads the text of the first child; an element with no children raises an exception
			// that is caught, leaving null.
			value = elem.getFirstChild().getNodeValue();
			if (value == null) {
				return value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}//getTagValue

	/**
	 * Returns an ARGB color for # values, a resource id for @ values, and -1 for anything else.
	 */
	protected int getResId(String value, Context context) {
		int ret = -1;
		if (value.charAt(0) == '#') {
            String s = value.substring(1);
            if (s.length() == 6) {
                // Six hex digits get an opaque alpha: #00FF00 becomes 0xFF00FF00.
                ret = 0xFF000000 | Integer.valueOf(s, 16);
            } else if (s.length() == 8) {
               // Eight digits keep their own alpha byte.
               ret = getColorValue(s);
            }
        } else if (value.charAt(0) == '@'){
			// For @android:drawable/foo the package is android, the type drawable and the name
			// foo; without a colon the context's package is used and the type starts right after
			// @.
			int colon = value.indexOf(":");
			
			String pac = context.getPackageName();
			if (colon != -1){
				pac = value.substring(1,colon);
			} else colon = 0;
			
			int split = value.indexOf("/");
			String type = value.substring(colon + 1, split);
			String name = value.substring(split + 1);
			
			// getIdentifier returns 0 when nothing matches, and the callers use this to fall back
			// to the app context.
			ret = context.getResources().getIdentifier(name, type, pac);
		}
		return ret;
	}
	
	/**
     * 根据XML 设置的HexColor值来设置颜色
     * @param value
     * @return
     */
    private int getColorValue(String value) {
    	// Integer.valueOf rejects hex above 7FFFFFFF, so a leading digit of 8 or more goes through
    	// long: FF000000 is 4278190080, ~L+1 is -4278190080, the int cast gives 16777216, and
    	// negating gives -16777216, which is 0xFF000000.
    	int retValue;
        int i = Integer.valueOf(value.substring(0, 1), 16);

        if(i >= 8) {
            retValue =  -(int)(~Long.valueOf(value, 16)+1);
        } else {
            retValue = Integer.valueOf(value, 16);
        }
        
        return retValue;

    }

	/**
	 * Opens the mapped asset through the skin context, parses it and caches the root under
	 * viewObjId; every failure is printed and leaves no cache entry.
	 */
	protected void loadFile(int skinType, int viewObjId)
	{
		try {
			//取得skin资源
			AssetManager manager = this.mSkinContext.getAssets();
			//初始化Document
			if(mDocBuilderFactory == null) {
				mDocBuilderFactory = DocumentBuilderFactory.newInstance();   
				mDocBuilder = mDocBuilderFactory.newDocumentBuilder(); 
			}
			
			String tmp = mapSkinTypeToFile(skinType, viewObjId);
			mDoc = mDocBuilder.parse(manager.open(tmp));
			mRoots.put(new Integer(viewObjId), mDoc.getDocumentElement());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the asset path of the XML for a skin and screen, or null when the screen has none;
	 * every public loader checks this first.
	 */
	protected abstract String mapSkinTypeToFile(int skinType, int viewObjId);
	
	/**
	 * Called by notifySkinChanged only when the type actually changes, in registration order.
	 */
	public interface SkinChangedListener {
		public void changeSkin(int skinType);
	}
}
