/*
 * Binds a list of theme entries to grid cells, each showing a name, a preview image, a checked
 * mark and an install-state badge. getView reuses or inflates a cell, picks the display name or a
 * locale-specific description, and loads the preview through EnsureIconLoad. EnsureIconLoad stores
 * the loaded bitmap on the entry itself, so later binds of that entry skip the loading. It reads
 * thumbnails either from the theme package's assets or from this app's own assets through
 * GetPreViewImage. The entries are the caller's objects, so icons set here are seen by any other
 * holder of them.
 */
package com.soltavan.contactpro.ui.theme;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavan.contactpro.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ThemeListAdapter extends BaseAdapter{
    
    private static final int mResource = R.layout.theme_list_item;
    
    private static final int mDefaultDrawable = R.drawable.theme_default;
    
    private static final int mCheckedDrawable = R.drawable.theme_checked;

    private static final int mDownloadDrawable = R.drawable.theme_download;
    
    private static final int mUpdateDrawable = R.drawable.theme_update;
    
    protected LayoutInflater mInflater;
    
    private List<ThemeSkinData> mItems;
    
    private HashMap<Integer, Bitmap> mBitmaps;
    
    private Context mContext;
    
    /**
     * Language key passed to getDecription. Chinese locales add the country: language zh with
     * country CN gives "zh-cn", while an English locale gives just "en".
     */
    private String mStrLanguage = null;
    
    private static final int MAX_NUM_CACHE = 10;
    
    private static final int CLEAR_NUM = 2;

    /**
     * The default locale is read only here, so a locale change while this adapter exists does not
     * change which descriptions it picks.
     */
    public ThemeListAdapter(Context context, List<ThemeSkinData> items) {
        mItems = items;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBitmaps = new HashMap<Integer, Bitmap>();
        mContext = context;
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equalsIgnoreCase("zh")) {
            mStrLanguage = String.format("%s-%s", locale.getLanguage().toLowerCase(), locale.getCountry().toLowerCase());
        }else {
            mStrLanguage = locale.getLanguage().toLowerCase();
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are theme ids, not list positions.
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        // A recycled cell is reused as it is; the text, selection mark and badge below are set
        // again on every bind, so the previous entry's values do not stay.
        if (convertView == null) {
            view = mInflater.inflate(mResource, parent, false);
        } else {
            view = convertView;
        }
        ThemeSkinData themeListItem = mItems.get(position);
        TextView textView = (TextView) view.findViewById(R.id.text);
        ImageView themeView = (ImageView) view.findViewById(R.id.image_view);
        ImageView selectedView = (ImageView) view.findViewById(R.id.selected_view);
        ImageView stateView = (ImageView) view.findViewById(R.id.state_view);
        
        String TxtName = themeListItem.getDispName();
        // When an entry has no display name, the description for the language key from the
        // constructor is shown instead.
        if (TxtName == null) {
            TxtName = themeListItem.getDecription(mStrLanguage);
        }
        textView.setText(TxtName);
        try {
            EnsureIconLoad(themeListItem);
            // With a loaded icon, the background is cleared so the default drawable does not show
            // behind it. Without one, the image is cleared and the default drawable is shown as
            // the background.
            if (themeListItem.getIcon() != null) {
                themeView.setBackgroundResource(0);
                themeView.setImageBitmap(themeListItem.getIcon());
            }else {
                themeView.setImageBitmap(null);
                themeView.setBackgroundResource(mDefaultDrawable);    
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            themeView.setBackgroundResource(mDefaultDrawable);
        }
        
        if (themeListItem.mbIsChecked) {
            selectedView.setVisibility(View.VISIBLE);
            selectedView.setImageResource(mCheckedDrawable);
        }else {
            selectedView.setVisibility(View.INVISIBLE);
        }
        
        // An uninstalled theme shows the download badge. An installed one shows the update badge
        // when architecture is below 3, and no badge at 3 or above; for example, architecture 1
        // shows update.
        if (!themeListItem.mbIsInstall) {
            stateView.setVisibility(View.VISIBLE);
            stateView.setImageResource(mDownloadDrawable);
        }else {
            if (themeListItem.architecture < 3) {
                stateView.setVisibility(View.VISIBLE);
                stateView.setImageResource(mUpdateDrawable);
            } else {
                stateView.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }
    
    /**
     * Works only when the entry has no icon yet. A load that yields null is stored as null, so the
     * next bind tries again. An installed non-default theme first tries thumb.jpg in its own
     * package's assets, then skin_thumb/<iconPath> in this app's assets. The same asset is the
     * fallback when the package context cannot be created. Default themes and uninstalled themes
     * use only this app's asset.
     */
    private void EnsureIconLoad(ThemeSkinData aSkinDataItem) {
        Bitmap bmp = null;
        if (aSkinDataItem.getIcon() == null) {
            if (aSkinDataItem.mbIsInstall && (!aSkinDataItem.mbIsDefaultTheme)) {
                try {
                    //get pre image
                    Context ct = mContext.createPackageContext(aSkinDataItem.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
                    
                    bmp = GetPreViewImage(ct, "thumb.jpg");
                    if (bmp == null) {
                      //asset path
                      String name = "skin_thumb/" + aSkinDataItem.getIconPath();
                      bmp = GetPreViewImage(mContext,  name);
                    }
                } catch (Exception e) {
                    bmp = GetPreViewImage(mContext, "skin_thumb/" + aSkinDataItem.getIconPath());
                }
                        
            }else {
                //asset path
                String name = "skin_thumb/" + aSkinDataItem.getIconPath();
                bmp = GetPreViewImage(mContext,  name);
            }
            aSkinDataItem.setIcon(bmp);
        }
    }
    
    /**
     * Opens the named asset from the given context and decodes it with default options. An open
     * failure is logged and leaves the stream null. The stream is closed in the finally block
     * whether or not decoding throws, and close errors are ignored.
     */
    private Bitmap GetPreViewImage(Context aCt, String aName) {
        AssetManager assetManager =  null;
        InputStream is = null;
         try {
             assetManager = aCt.getAssets();
             is = assetManager.open(aName);
         } catch (Exception e) {
             e.printStackTrace();
         }
         Bitmap bmp = null;
         try {
             bmp = BitmapFactory.decodeStream(is, null, null);
         } finally {
             if (is != null) {
                 try {
                     is.close();
                 } catch (Exception e) {
                 }
             }
         }
         
         return bmp;
    }
}
