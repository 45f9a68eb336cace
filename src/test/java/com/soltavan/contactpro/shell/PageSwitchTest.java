package com.soltavan.contactpro.shell;

import static com.soltavan.contactpro.testing.SampleData.field;
import static com.soltavan.contactpro.testing.SampleData.pageView;
import static com.soltavan.contactpro.shell.ShellDriver.container;
import static com.soltavan.contactpro.shell.ShellDriver.launch;
import static com.soltavan.contactpro.testing.SampleData.launcher;
import static com.soltavan.contactpro.shell.ShellDriver.menuGrid;
import static com.soltavan.contactpro.shell.ShellDriver.menuKey;
import static com.soltavan.contactpro.shell.ShellDriver.page;
import static com.soltavan.contactpro.shell.ShellDriver.swipe;
import static com.soltavan.contactpro.shell.ShellDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.GGMenuData;
import com.soltavan.contactpro.ui.MainEntry;

/** Swipes and the bottom-bar tabs switch the pages, with the effect and mode of the display settings. */
@RunWith(RobolectricTestRunner.class)
public class PageSwitchTest {

	private static String effector(MainEntry main) throws Exception {
		Object effector = field(field(container(main), "mScreenScroller"), "mEffector");
		return effector == null ? null : effector.getClass().getSimpleName();
	}

	private static View tab(MainEntry main, int page, int id) {
		return pageView(main, page).findViewById(R.id.layout_bottombar).findViewById(id);
	}

	@Test
	public void swipesAndTabsSwitchPages() throws Exception {
		SampleData.load();
		ContactSettings set = ContactSettings.getInstances(RuntimeEnvironment.getApplication());
		set.setSwitchMode(2);
		set.setSwitchEffect(2);
		ActivityController<MainEntry> c = launch(launcher());
		MainEntry main = c.get();
		assertEquals(1, page(main));

		swipe(main, -150);
		assertEquals(2, page(main));
		// The page swiped to is the one that answers the keys.
		menuKey(main);
		assertEquals(GGMenuData.group_menu_addmember, menuGrid().getAdapter().getItemId(0));
		menuKey(main);
		swipe(main, 150);
		swipe(main, 150);
		assertEquals(0, page(main));
		// The pages form a ring.
		swipe(main, 150);
		assertEquals(3, page(main));

		tap(tab(main, 3, R.id.sw_groups));
		assertEquals(2, page(main));
		tap(tab(main, 2, R.id.sw_dialer));
		assertEquals(0, page(main));
		// The dial pad covers the calls page's tab bar until it is hidden.
		View bar = pageView(main, 0).findViewById(R.id.layout_bottombar);
		assertEquals(View.GONE, bar.getVisibility());
		tap(pageView(main, 0).findViewById(R.id.bottom_dial));
		assertEquals(View.VISIBLE, bar.getVisibility());
		tap(tab(main, 0, R.id.sw_stared));
		assertEquals(3, page(main));
		tap(tab(main, 3, R.id.sw_contacts));
		assertEquals(1, page(main));

		// Switch mode 1: tabs only, no effect, and a swipe stays on its page.
		set.setSwitchMode(1);
		c.pause().stop().restart().resume();
		swipe(main, -150);
		assertEquals(1, page(main));
		tap(tab(main, 1, R.id.sw_groups));
		assertEquals(2, page(main));

		// Switch mode 0: swipes only; the pages hide their tab bars.
		set.setSwitchMode(0);
		c.pause().stop().restart().resume();
		SampleData.settle(100);
		assertEquals(View.GONE, pageView(main, 2).findViewById(R.id.layout_bottombar).getVisibility());
		swipe(main, -150);
		assertEquals(3, page(main));
	}

	/** MainEntry.setCurAnimation: the effect setting (0-9) names the effector of ui/scroller. */
	@Test
	public void eachEffectSettingPicksItsEffector() throws Exception {
		SampleData.providers();
		ContactSettings set = ContactSettings.getInstances(RuntimeEnvironment.getApplication());
		set.setSwitchMode(2);
		ActivityController<MainEntry> c = launch(launcher());
		String[] expected = { "CuboidOutsideEffector", null, "BounceEffector", "BulldozeEffector",
				"CuboidInsideEffector", "CuboidOutsideEffector", "FlipEffector", "RollEffector", "WaveEffector",
				"WindmillEffector" };
		for (int setting = 0; setting < expected.length; setting++) {
			set.setSwitchEffect(setting);
			c.pause().stop().restart().resume();
			if (expected[setting] != null) {
				assertEquals("setting " + setting, expected[setting], effector(c.get()));
			} else {
				// Random: one of the eight effectors.
				assertNotNull(effector(c.get()));
			}
		}
	}
}
