package com.soltavan.contactpro.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.widget.ImageView;

import com.soltavan.contactpro.util.JbLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads contact photos into ImageViews off the UI thread. A photo is named by its photo data row
 * id (ContactInfo.m_PhotoId); loaded photos are cached by that id. A view asked for a photo id of
 * 0 or less keeps what the caller put in it; a photo id whose row has no usable picture gets the
 * default image. While paused, requests are only queued.
 */
public class ContactPhotoLoader implements Handler.Callback {
	private static final String LOG_TAG = "ContactPhotoLoader";
	private static final int MSG_LOAD = 1;
	private static final int MSG_LOADED = 2;

	/**
	 * A cache entry. bitmap stays null for a photo id that has no picture.
	 */
	private static class BitmapHolder {
		SoftReference<Bitmap> bitmapRef;
	}

	private final Context mContext;
	private final int mDefaultResourceId;
	private final ConcurrentHashMap<Long, BitmapHolder> mBitmapCache = new ConcurrentHashMap<Long, BitmapHolder>();
	/**
	 * The photo id each waiting view should show; a later request for the same view replaces it.
	 */
	private final ConcurrentHashMap<ImageView, Long> mPendingRequests = new ConcurrentHashMap<ImageView, Long>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper(), this);
	private HandlerThread mLoaderThread;
	private Handler mLoaderHandler;
	private boolean mLoadingRequested = false;
	private boolean mPaused = false;

	public ContactPhotoLoader(Context context, int defaultResourceId) {
		mContext = context;
		mDefaultResourceId = defaultResourceId;
	}

	/**
	 * Shows the photo at once when it is cached, otherwise queues the view. Call on the UI thread.
	 */
	public void loadPhoto(ImageView view, long photoId) {
		if (view == null) {
			return;
		}
		if (photoId <= 0) {
			mPendingRequests.remove(view);
			return;
		}
		if (loadCachedPhoto(view, photoId)) {
			mPendingRequests.remove(view);
			return;
		}
		mPendingRequests.put(view, photoId);
		if (!mPaused) {
			requestLoading();
		}
	}

	/**
	 * Drops the cached photo, so the next request reads it again.
	 */
	public void clearPhoto(long photoId) {
		mBitmapCache.remove(photoId);
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
		if (!mPendingRequests.isEmpty()) {
			requestLoading();
		}
	}

	/**
	 * Stops loading: waiting requests are dropped, the cache emptied and the loader thread ended.
	 * A later request or resume starts a new thread.
	 */
	public void stop() {
		pause();
		mPendingRequests.clear();
		mBitmapCache.clear();
		mMainHandler.removeMessages(MSG_LOADED);
		if (mLoaderThread != null) {
			mLoaderThread.quit();
			mLoaderThread = null;
			mLoaderHandler = null;
		}
		mLoadingRequested = false;
	}

	/**
	 * True when the cache had an answer for the id and the view was set.
	 */
	private boolean loadCachedPhoto(ImageView view, long photoId) {
		BitmapHolder holder = mBitmapCache.get(photoId);
		if (holder == null) {
			return false;
		}
		if (holder.bitmapRef == null) {
			view.setImageResource(mDefaultResourceId);
			return true;
		}
		Bitmap bitmap = holder.bitmapRef.get();
		if (bitmap == null) {
			// collected under memory pressure: read it again
			mBitmapCache.remove(photoId);
			return false;
		}
		view.setImageBitmap(bitmap);
		return true;
	}

	private void requestLoading() {
		if (mLoadingRequested) {
			return;
		}
		mLoadingRequested = true;
		if (mLoaderThread == null) {
			mLoaderThread = new HandlerThread(LOG_TAG);
			mLoaderThread.start();
			mLoaderHandler = new Handler(mLoaderThread.getLooper(), this);
		}
		mLoaderHandler.sendEmptyMessage(MSG_LOAD);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD:
			loadPhotosFromDatabase();
			mMainHandler.sendEmptyMessage(MSG_LOADED);
			return true;
		case MSG_LOADED:
			mLoadingRequested = false;
			if (!mPaused) {
				processLoadedPhotos();
			}
			return true;
		}
		return false;
	}

	/**
	 * UI thread: sets every waiting view whose photo is now cached, and asks again for any left.
	 */
	private void processLoadedPhotos() {
		Iterator<Map.Entry<ImageView, Long>> it = mPendingRequests.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<ImageView, Long> entry = it.next();
			if (loadCachedPhoto(entry.getKey(), entry.getValue())) {
				it.remove();
			}
		}
		if (!mPendingRequests.isEmpty()) {
			requestLoading();
		}
	}

	/**
	 * Loader thread: reads the pictures of all waiting photo ids not yet cached, in one query.
	 */
	private void loadPhotosFromDatabase() {
		ArrayList<String> ids = new ArrayList<String>();
		for (Long photoId : mPendingRequests.values()) {
			BitmapHolder holder = mBitmapCache.get(photoId);
			String id = String.valueOf(photoId);
			if ((holder == null || (holder.bitmapRef != null && holder.bitmapRef.get() == null))
					&& !ids.contains(id)) {
				ids.add(id);
			}
		}
		if (ids.isEmpty()) {
			return;
		}

		StringBuilder selection = new StringBuilder(Data._ID + " IN (");
		for (int i = 0; i < ids.size(); i++) {
			selection.append(i == 0 ? "?" : ",?");
		}
		selection.append(')');

		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(Data.CONTENT_URI, new String[] { Data._ID, Photo.PHOTO },
					selection.toString(), ids.toArray(new String[ids.size()]), null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					long id = cursor.getLong(0);
					byte[] data = cursor.getBlob(1);
					cacheBitmap(id, data);
					ids.remove(String.valueOf(id));
				}
			}
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "photo query failed", e);
			// Ids not read stay uncached, so a later request reads them again.
			Iterator<Long> pending = mPendingRequests.values().iterator();
			while (pending.hasNext()) {
				if (ids.contains(String.valueOf(pending.next()))) {
					pending.remove();
				}
			}
			ids.clear();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Ids with no row get the default image.
		for (String id : ids) {
			cacheBitmap(Long.parseLong(id), null);
		}
	}

	private void cacheBitmap(long id, byte[] data) {
		BitmapHolder holder = new BitmapHolder();
		if (data != null) {
			try {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					holder.bitmapRef = new SoftReference<Bitmap>(bitmap);
				}
			} catch (OutOfMemoryError e) {
				JbLog.w(LOG_TAG, "out of memory decoding photo " + id);
			}
		}
		mBitmapCache.put(id, holder);
	}
}
