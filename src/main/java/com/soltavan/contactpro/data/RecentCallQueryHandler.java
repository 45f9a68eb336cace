/*
 * Runs recent call queries on AsyncQueryHandler's worker thread and hands each finished cursor to
 * a RecentCallsAdapter used by a MainEntry activity. The activity is held only through a weak
 * reference. When the activity is gone or finishing, the cursor is closed instead of handed over.
 * The worker handler wraps the base message handling in a catch that discards any exception.
 */
package com.soltavan.contactpro.data;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soltavan.contactpro.ui.MainEntry;
import com.soltavan.contactpro.ui.RecentCallsAdapter;

import java.lang.ref.WeakReference;

public class RecentCallQueryHandler extends AsyncQueryHandler {

    private final WeakReference<MainEntry> mActivity;
    private final RecentCallsAdapter mAdapter;

    public RecentCallQueryHandler(Context context, RecentCallsAdapter adapter) {
        super(context.getContentResolver());
        // The cast requires the context to be a MainEntry; any other context throws
        // ClassCastException here.
        mActivity = new WeakReference<MainEntry>((MainEntry) context);
        mAdapter = adapter;
    }

    /*
     * Use a worker handler that swallows database errors raised while querying.
     * 
     * @see android.content.AsyncQueryHandler#createHandler(android.os.Looper)
     */
    @Override
    protected Handler createHandler(Looper looper) {
        return new CatchingWorkerHandler(looper);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        final MainEntry activity = mActivity.get();
        if (activity != null && !activity.isFinishing()) {
            final RecentCallsAdapter callsAdapter = mAdapter;
            // The order is fixed: loading is cleared, then the adapter takes the new cursor, then
            // it is told the query finished.
            callsAdapter.setLoading(false);
            callsAdapter.changeCursor(cursor);
            callsAdapter.onQueryCompleted();
        } else if (cursor != null) {
            // Closed here because no adapter takes ownership of the cursor on this path.
            cursor.close();
        }
    }
    
    protected class CatchingWorkerHandler extends AsyncQueryHandler.WorkerHandler {
      public CatchingWorkerHandler(Looper looper) {
          super(looper);
      }

      @Override
      public void handleMessage(Message msg) {
          if(msg!=null){
              try {
                  super.handleMessage(msg);
              } catch (SQLiteDiskIOException e) {
              } catch (SQLiteFullException e) {
              } catch (SQLiteDatabaseCorruptException e) {
              } catch (SQLiteException e) {                
              } catch (Exception e) {              
              }
          }
      }
  }

}
