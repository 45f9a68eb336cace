/*
 * Asks the user to confirm a bulk delete of contacts by id, then deletes them on a background
 * thread while a horizontal progress dialog counts them. The thread and dialog are tied both ways:
 * the dialog's cancel and dismiss events set the thread's cancel flag, and the thread dismisses
 * the dialog when it ends. A static lock runs concurrent deletes one after another, and the
 * contact logic's write lock and DB filter stay on only while deleting. The listener receives the
 * number actually deleted, even after a cancel.
 */
package com.soltavan.contactpro.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.ui.GoContactApp;

import java.util.ArrayList;

public final class BulkDeleteUtils {
    
	/**
	 * The most recent progress dialog; each worker updates and dismisses its own and sets this
	 * to null when the delete ends if it still refers to that dialog.
	 */
	private static ProgressDialog mProgressDialog = null;


	public static void bulkDelete(final Context context,
			final ArrayList<Integer> contactList,
			final onBulkDelListener listener) {
		
		// A null or empty list shows no dialog, and the listener is never called.
		final int size = contactList != null ? contactList.size() : 0;
		
		if(contactList != null && size >= 1 ){
			final AlertDialog.Builder builder = new AlertDialog.Builder(context)
			       .setIcon(android.R.drawable.ic_dialog_alert)
				   .setTitle(R.string.dialog_bulk_delete_title)
				   .setMessage(String.format(context.getString(R.string.dialog_bulk_delete_confirm), size))
				   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					// A new thread is made per confirmation, so two confirmed dialogs start two
					// threads that queue on DELETE_LOCK.
					BulkDelThread mBulkDelThead = new BulkDelThread(context, contactList);
					mBulkDelThead.setOnBulkDelListener(listener);
					
					mProgressDialog = new ProgressDialog(context);
					mBulkDelThead.mDialog = mProgressDialog;
					mProgressDialog.setTitle(R.string.dialog_bulk_delete_title);
					mProgressDialog.setMessage(context
							.getString(R.string.dialog_bulk_delete_message));
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// The thread dismisses the dialog itself at the end, which also sets the flag,
					// but by then the loop is done.
					mProgressDialog.setOnCancelListener(mBulkDelThead);
					mProgressDialog.setOnDismissListener(mBulkDelThead);
					// Progress rises by one per id whether or not that delete succeeded, so it
					// reaches the list size unless cancelled.
					mProgressDialog.setMax(contactList.size());
	                mProgressDialog.setProgress(0);
					mProgressDialog.show();
					
					mBulkDelThead.start();
					}
				}).setNegativeButton(android.R.string.cancel, null);
			
			builder.show();
		}
	}

	public static interface onBulkDelListener {
		public void onBulkDelFinish(int count);
	}

	private static class BulkDelThread extends Thread implements
			DialogInterface.OnCancelListener,
			DialogInterface.OnDismissListener {

		private Context mContext;
		private ArrayList<Integer> mList = null;
		private volatile boolean mCancel = false;
		private onBulkDelListener mListener = null;
		private PowerManager.WakeLock mWakeLock;
		private ProgressDialog mDialog = null;
		/**
		 * Static, so it is shared by every thread instance.
		 */
		private static final Object DELETE_LOCK = new Object();
		
		
		public BulkDelThread(Context context, ArrayList<Integer> contactlist) {
			super();
			setName(BulkDelThread.class.getSimpleName());
			iniThread(context, contactlist);
		}


		public void iniThread(Context context, ArrayList<Integer> contactlist) {
			mContext = context;
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			// Keeps the screen dimmed on during the delete; ON_AFTER_RELEASE keeps it on a little
			// longer after release.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,  "Lock"); 
			mList = contactlist;
		}
		

		public void setOnBulkDelListener(onBulkDelListener listener) {
			mListener = listener;
		}

        @Override
		public void run() {
			synchronized (DELETE_LOCK) {
            // Acquired inside the lock, so a queued thread holds no wake lock while waiting.
            mWakeLock.acquire();
			int c = 0;
			try {
				GoContactApp.getInstances().GetContactLogic().writeContactListLock(true);
				GoContactApp.getInstances().GetContactLogic().setFilterDB(true);
				JbLog.v("TestSpeed", "BulkDeleteUtils delete contacts mList.Count+=" + mList.size());
				for (int item : mList) {
					// Checked before each delete; contacts already deleted stay deleted, and the
					// finally block still reports the count.
					if (mCancel) {
						return;
					}
					if (GoContactApp.getInstances().GetContactLogic().delContact(
							item)) {
						c++;
					}

					if (mDialog != null) {
	                    mDialog.incrementProgressBy(1);
	                }
					
					yield();
				}
			} finally {
				// Reset even on cancel or exception, so the contact logic is never left locked.
				GoContactApp.getInstances().GetContactLogic().writeContactListLock(false);
				GoContactApp.getInstances().GetContactLogic().setFilterDB(false);
				mWakeLock.release();

				try {
					if (mDialog != null) {
						mDialog.dismiss();
						
						// Clears the shared field only if no later delete has replaced it.
						if (mProgressDialog == mDialog) {
							mProgressDialog = null;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				if (mListener != null) {
					// Called on the worker thread, not the UI thread.
					mListener.onBulkDelFinish(c);
				}

			}
			}
		}

        @Override
		public void onCancel(DialogInterface dialog) {
			this.cancel();
		}

		public void finalize() {
			// Releases the wake lock if it is still held when the thread object is collected.
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}

		public void cancel() {
			mCancel = true;
		}

        @Override
        public void onDismiss(DialogInterface dialog) {
            this.cancel();
        }
	}
}
