package com.soltavan.contactpro;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.soltavan.contactpro.standin.NoticeServerStandIn;
import com.soltavan.contactpro.standin.StatServerStandIn;
import com.soltavan.contactpro.standin.UpdateServerStandIn;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.MainEntry;

/**
 * The start: plays the device. It fills the stand-in providers from the sample file, launches
 * MainEntry through the launcher intent, shows each of the four pages and writes a PNG of each
 * to target/screens/, with the stand-in servers of stubs/ running. Run it with the README's start
 * command; it is no test of a job.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
	private static final String[] PAGES = { "calls", "contacts", "groups", "favourites" };

	@Test
	public void start() throws Exception {
		// The stand-in servers the app talks to (see the README), for as long as the start runs.
		try (UpdateServerStandIn update = new UpdateServerStandIn("1.2", "0.9",
				"http://downloads.example/contactpro-1.2.apk", "2024-05-01", "Faster search");
				StatServerStandIn stat = new StatServerStandIn();
				NoticeServerStandIn notice = new NoticeServerStandIn(15 * 60 * 1000)) {
			draw();
		}
	}

	private void draw() throws Exception {
		SampleData.load();
		MainEntry main = SampleData.launch().get();
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int page = 0; page < PAGES.length; page++) {
			main.setCurView(page, false);
			SampleData.settle(2000);
			View root = main.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File(dir, page + "-" + PAGES[page] + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Wrote " + file);
		}
	}
}
