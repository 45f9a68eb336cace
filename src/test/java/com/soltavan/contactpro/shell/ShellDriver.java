package com.soltavan.contactpro.shell;

import java.util.concurrent.TimeUnit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.MainEntry;

/** Plays the user on MainEntry: launch, the page shown, swipes, taps and the Menu key. */
final class ShellDriver {
	private ShellDriver() {
	}

	static ActivityController<MainEntry> launch(Intent intent) throws Exception {
		ActivityController<MainEntry> c = Robolectric.buildActivity(MainEntry.class, intent).setup();
		SampleData.settle(200);
		return c;
	}

	/** The ScrollerContainerView that holds the four pages side by side. */
	static ViewGroup container(MainEntry main) {
		return (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The page on screen: the container is scrolled to it. */
	static int page(MainEntry main) {
		ViewGroup c = container(main);
		return c.getScrollX() / c.getWidth();
	}

	static void tap(View v) throws Exception {
		v.performClick();
		SampleData.settle(100);
	}

	/** Drags a finger dx pixels across the middle of the pages, then draws frames as the screen does. */
	static void swipe(MainEntry main, int dx) throws Exception {
		ViewGroup c = container(main);
		long t = SystemClock.uptimeMillis();
		int x = c.getWidth() / 2;
		int y = c.getHeight() / 3;
		c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 10; k++) {
			c.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x + dx * k / 10, y, 0));
		}
		c.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
		View decor = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame < 40; frame++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			decor.draw(new Canvas(bitmap));
		}
	}

	/** Presses and releases the Menu key on MainEntry. */
	static void menuKey(MainEntry main) throws Exception {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		SampleData.settle(100);
	}

	static PopupWindow latestPopup() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static GridView menuGrid() {
		return (GridView) latestPopup().getContentView();
	}

	/** Taps a cell of the grid menu. */
	static void tapCell(GridView grid, int position) throws Exception {
		grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
		SampleData.settle(100);
	}

	/** The texts of the visible text views under v, each followed by '|'. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
