/*
 * Base for background tasks that hold their target only through a WeakReference. Each final
 * lifecycle callback dereferences the target and forwards to an overload taking it, skipping the
 * call once the target is gone.
 */
package com.soltavan.contactpro.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends
    AsyncTask<Params, Progress, Result> {
  protected WeakReference<WeakTarget> mTarget;

  public WeakAsyncTask(WeakTarget target) {
    mTarget = new WeakReference<WeakTarget>(target);
  }

  @Override
  final protected void onPreExecute() {
    WeakTarget target = mTarget.get();
    if (target != null) {
      onPreExecute(target);
    }
  }

  protected void onPreExecute(WeakTarget target) {

  }

  @Override
  final protected Result doInBackground(Params... params) {
    WeakTarget target = mTarget.get();
    // A collected target skips the background work and yields null; onPostExecute then finds the
    // same cleared reference and skips too.
    return target != null ? doInBackground(target, params) : null;
  }

  protected abstract Result doInBackground(WeakTarget target, Params... params);

  @Override
  final protected void onPostExecute(Result result) {
    WeakTarget target = mTarget.get();
    if (target != null) {
      onPostExecute(target, result);
    }
  }

  protected void onPostExecute(WeakTarget target, Result result) {

  }
}
