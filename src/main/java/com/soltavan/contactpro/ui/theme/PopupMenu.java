/*
 * A dialog that shows menu items in one GridView row near the bottom of the screen, dimming the
 * content behind it. Items are gathered with add and remove calls, and show() builds a fresh
 * PopupMenuAdapter over the list and sets one column per item. Changes made after showing appear
 * only on the next show(). A click passes the item's id, taken from the adapter, to the listener
 * and closes the dialog.
 */
package com.soltavan.contactpro.ui.theme;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.soltavan.contactpro.R;

import java.util.ArrayList;

public class PopupMenu extends Dialog{
	private Context mContext;
	private GridView mGridView;
	private ArrayList<PopupMenuItem> mPopupMenuItems;
	private PopupMenuItemClickListner mListner;
	private PopupMenuAdapter mAdapter;
	
	public PopupMenu(Context context,View view) {
		super(context, R.style.popupmenu);
		mContext = context;
		mView = view;
		mPopupMenuItems = new ArrayList<PopupMenuItem>();
		//初始化窗口
		setCanceledOnTouchOutside(true);
		LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View layout = inf.inflate(R.layout.popup_menu, null); 
		setContentView(layout);
		iniWindowStyle();
		//初始化Grid VView
		mGridView = (GridView)layout.findViewById(R.id.grid_view);
	}
	
	/**
	 * The anchor view, used only by setPos to turn touch coordinates into window offsets.
	 */
	private View mView;
	
	public void iniWindowStyle(){
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.height = LayoutParams.WRAP_CONTENT;
        wl.format = PixelFormat.TRANSPARENT;
        wl.alpha = 1.0f;
        wl.dimAmount = 0.5f;
        getWindow().setAttributes(wl);
	}
	
	/**
	 * With BOTTOM|CENTER_HORIZONTAL gravity, y is measured up from the bottom and x from the
	 * centre. For an 800x1200 view and a touch at (500, 900), x becomes 100 and y becomes 300.
	 */
	public void setPos(int x,int y){
	    WindowManager.LayoutParams wl = getWindow().getAttributes();
	    wl.y = mView.getHeight() - y;
        wl.x = x-mView.getWidth()/2;
	    getWindow().setAttributes(wl);
	}
	
	public void addMenuItem(PopupMenuItem item){
		mPopupMenuItems.add(item);
	}
	
	/**
	 * Only the first item with a matching id is removed.
	 */
	public void removeMenuItem(int  id){
		for(int i = 0;i<mPopupMenuItems.size();i++){
			if(id == mPopupMenuItems.get(i).getId()){
				mPopupMenuItems.remove(i);
				return;
			}
		}
	}
	
	public void removeAllItems(){
		mPopupMenuItems.clear();
	}
	
	public void setPopupMenuItemClickLisnter(PopupMenuItemClickListner lisner){
		mListner = lisner;
		// The id given to the listener is the adapter's getItemId, which is the item's own id, not
		// its position.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mListner.OnPopupMenuItemClick((int)id);
				dismiss();
			}
		});
	}
	
	@Override
	public void show(){
		mAdapter = new PopupMenuAdapter(mContext, mPopupMenuItems);
		mGridView.setAdapter(mAdapter);
		// One column per item keeps every item in a single row.
		mGridView.setNumColumns(mPopupMenuItems.size());
		super.show();
	}
	
	public interface PopupMenuItemClickListner{
        
        public void OnPopupMenuItemClick(int id);
    }
}
