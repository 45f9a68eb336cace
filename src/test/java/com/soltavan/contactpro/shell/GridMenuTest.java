/*
 * Checks the grid menu that the Menu key opens on each of the four main pages, turning to its
 * second page through More and back through Back. It also checks that the shared commands reached
 * from that menu start the expected activity, dialog or finish, and it checks GGMenu's own paging
 * on a plain activity. cells reads the text of each shown GGMenuItem and checks its icon against
 * ICON, so every page comparison checks icons too. choose finds a command by its adapter item id
 * rather than its position. The tests drive the activity through the statically imported launch,
 * menuKey, menuGrid, latestPopup and tapCell.
 */
package com.soltavan.contactpro.shell;

import static com.soltavan.contactpro.shell.ShellDriver.latestPopup;
import static com.soltavan.contactpro.shell.ShellDriver.launch;
import static com.soltavan.contactpro.testing.SampleData.launcher;
import static com.soltavan.contactpro.shell.ShellDriver.menuGrid;
import static com.soltavan.contactpro.shell.ShellDriver.menuKey;
import static com.soltavan.contactpro.shell.ShellDriver.tapCell;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.GoContactPreference;
import com.soltavan.contactpro.ui.HelpActivity;
import com.soltavan.contactpro.ui.MainEntry;
import com.soltavan.contactpro.ui.components.GGMenu;
import com.soltavan.contactpro.ui.components.GGMenuItem;
import com.soltavan.contactpro.ui.components.OnMenuItemSelectedListener;
import com.soltavan.contactpro.ui.theme.ThemeSettingTabActivity;

/** The Menu key's grid menu on each page, its paging, and the shared commands 501-509. */
@RunWith(RobolectricTestRunner.class)
public class GridMenuTest {
	/** The icon each menu text shows (GGMenuData's numbers, pinned by res/values/public.xml). */
	private static final Map<String, String> ICON = new HashMap<String, String>();
	static {
		// Texts and resource entry names alternate, so each i and i+1 form one pair; the empty
		// text maps to null_image for blank cells.
		String[] pairs = { "Themes", "ggmenu_theme", "Help", "ggmenu_help", "Rate", "ggmenu_rate", "Settings",
				"ggmenu_setting", "More apps", "ggmenu_more_apps", "Feedback", "ggmenu_report", "Share", "ggmenu_share",
				"Check for updates", "ggmenu_check_update", "Exit", "ggmenu_exit", "More", "menu_more", "Back",
				"menu_back", "", "null_image", "Dial settings", "ggmenu_dial_setting", "Speed dial", "ggmenu_speeddial",
				"Clear call log", "ggmenu_clear_calllog", "New contact", "ggmenu_contact_add", "Merge duplicates",
				"ggmenu_combation", "Bulk delete", "ggmenu_bulk_delete", "Import/Export", "ggmenu_import_export",
				"Contacts to display", "ggmenu_contact_type", "Add members", "ggmenu_group_addmember", "Group SMS",
				"ggmenu_group_sms", "Group email", "ggmenu_group_email", "Manage groups", "ggmenu_group_manage",
				"Add favourites", "ggmenu_fav_add", "Remove in batch", "ggmenu_fav_delete_batch", "Remove all",
				"ggmenu_fav_delete_all" };
		for (int i = 0; i < pairs.length; i += 2) {
			ICON.put(pairs[i], pairs[i + 1]);
		}
	}

	/**
	 * For pages 0 to 3, this gives the menu's first page and the page after More as comma-joined
	 * texts. An empty entry is a blank cell, and cell 7 is always More or Back.
	 */
	private static final String[][] MENUS = {
			{ "Dial settings,Speed dial,Clear call log,Themes,Help,Rate,Settings,More",
					"More apps,Feedback,Share,Check for updates,Exit,,,Back" },
			{ "New contact,Merge duplicates,Bulk delete,Themes,Import/Export,Contacts to display,Settings,More",
					"Feedback,More apps,Rate,Help,Share,Check for updates,Exit,Back" },
			{ "Add members,Group SMS,Group email,Themes,Manage groups,Rate,Settings,More",
					"More apps,Feedback,Help,Share,Check for updates,Exit,,Back" },
			{ "Add favourites,Remove in batch,Remove all,Themes,Help,Rate,Settings,More",
					"More apps,Feedback,Share,Check for updates,Exit,,,Back" } };

	/** The cells shown, "text" each; fails on a cell whose icon is not the one of its text. */
	private static String cells(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			GGMenuItem item = (GGMenuItem) grid.getChildAt(i);
			String text = item.getTextView().getText().toString();
			// getCreatedFromResId gives the resource the drawable was loaded from. Its entry name
			// must match the text's, and a mismatch fails with the text as the message.
			int icon = Shadows.shadowOf(item.getImageView().getDrawable()).getCreatedFromResId();
			assertEquals(text, ICON.get(text), grid.getResources().getResourceEntryName(icon));
			sb.append(i == 0 ? "" : ",").append(text);
		}
		return sb.toString();
	}

	@Test
	public void menuKeyOpensEachPagesMenuAndMoreAndBackPageThroughIt() throws Exception {
		SampleData.load();
		MainEntry main = launch(launcher()).get();
		ShadowActivity shadow = Shadows.shadowOf(main);
		// setCurView switches to pages 0 to 3 in turn, and the settle lets the switch finish
		// before the Menu key is pressed.
		for (int page = 0; page < 4; page++) {
			main.setCurView(page, false);
			SampleData.settle(200);
			menuKey(main);
			assertTrue(latestPopup().isShowing());
			GridView grid = menuGrid();
			assertEquals("page " + page, MENUS[page][0], cells(grid));
			// Cell 7 is More on the first page and Back on the second, so two taps return to where
			// the menu started.
			tapCell(grid, 7);
			assertEquals("page " + page, MENUS[page][1], cells(grid));
			tapCell(grid, 7);
			assertEquals("page " + page, MENUS[page][0], cells(grid));
			// Each page hands the shared commands to ContactLogic.onMenu.
			tapCell(grid, 6);
			assertFalse(latestPopup().isShowing());
			assertEquals(GoContactPreference.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
			// The Menu key closes the menu again.
			menuKey(main);
			menuKey(main);
			assertFalse(latestPopup().isShowing());
		}
	}

	/** Opens the Menu and taps the cell of the command, on the menu's second page if need be. */
	private static void choose(MainEntry main, int id) throws Exception {
		menuKey(main);
		GridView grid = menuGrid();
		// Turn 0 searches the first page and turn 1 the page after More; the second tap of cell 7
		// goes Back before the failure.
		for (int turn = 0; turn < 2; turn++) {
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (grid.getAdapter().getItemId(i) == id) {
					tapCell(grid, i);
					return;
				}
			}
			tapCell(grid, 7);
		}
		throw new AssertionError("no cell " + id);
	}

	@Test
	public void sharedCommandsDoWhatTheySay() throws Exception {
		SampleData.load();
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the update check can only fail, so its result dialog must show
		// check_failed.
		Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainEntry main = launch(launcher()).get();
		ShadowActivity shadow = Shadows.shadowOf(main);

		choose(main, 501);
		assertEquals(ThemeSettingTabActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		choose(main, 502);
		assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		choose(main, 503);
		Intent chooser = shadow.getNextStartedActivity();
		// The chooser carries the actual ACTION_SEND intent in its EXTRA_INTENT extra.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));
		choose(main, 505);
		// 505 first shows a dialog titled check_update; after the settle, the latest alert is the
		// result dialog.
		assertEquals(app.getString(R.string.check_update), Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		SampleData.settle(300);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(result.isShowing());
		assertEquals(app.getString(R.string.check_failed), Shadows.shadowOf(result).getMessage());
		result.dismiss();
		choose(main, 506);
		Intent mail = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { app.getString(R.string.report_mail_address) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Rate: the app's page in the store; without a store app, the store's web page.
		choose(main, 509);
		Intent rate = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()), rate.getData());
		// Once a viewer for the market scheme is installed, the same command uses the market URI
		// instead of the web page.
		SampleData.installViewer("market");
		choose(main, 509);
		rate = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), rate.getData());
		assertFalse(main.isFinishing());
		// 508 finishes the activity; the assert just above shows it was not finishing before.
		choose(main, 508);
		assertTrue(main.isFinishing());
	}

	/** GGMenu's paging: one row up to four items, one page up to eight, else "more" and "back". */
	@Test
	public void gridMenuPaging() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> chosen = new ArrayList<String>();
		GGMenu menu = new GGMenu(activity, activity.getWindow().getDecorView(), R.layout.ggmenu_default);
		menu.setMenuListener(new OnMenuItemSelectedListener() {
			@Override
			public void onMenuItemSelected(GGMenuItem item, int index, int id) {
				chosen.add(index + ":" + id);
			}
		});
		// mGridView is private to GGMenu, so it is read by reflection.
		GridView grid = (GridView) SampleData.field(menu, "mGridView");
		// The three sizes are less than one row, exactly one page, and more than one page.
		int[] sizes = { 3, 8, 11 };
		for (int size : sizes) {
			String[] texts = new String[size];
			int[] icons = new int[size];
			int[] ids = new int[size];
			for (int i = 0; i < size; i++) {
				texts[i] = "item" + i;
				icons[i] = R.drawable.ggmenu_theme;
				ids[i] = 600 + i;
			}
			menu.setMenuData(texts, icons, ids, R.layout.ggmenu_item_default);
			menu.show();
			SampleData.settle(50);
			// Columns are capped at 4 and cells per page at 8. For example, 3 items give 3 columns
			// and 3 cells, and 11 items give 4 columns and 8 cells.
			assertEquals(Math.min(size, 4), grid.getNumColumns());
			assertEquals(Math.min(size, 8), grid.getCount());
			// The tap selects the last item for 3 and 8 items; for 11, cell 7 is More and turns
			// the page instead.
			tapCell(grid, size == 3 ? 2 : 7);
		}
		// 3 and 8 items: the cells are the items themselves.
		assertEquals("2:602", chosen.get(0));
		assertEquals("7:607", chosen.get(1));
		// 11 items: the eighth cell was "more"; a blank cell of page 2 selects nothing.
		tapCell(grid, 5);
		assertEquals(2, chosen.size());
		// Cell 1 holds item 8, reported with index 8 and id 608, and selecting it closes the
		// popup.
		tapCell(grid, 1);
		assertEquals("8:608", chosen.get(2));
		assertFalse(latestPopup().isShowing());
		// The next show starts on page 1 again.
		menu.show();
		SampleData.settle(50);
		assertEquals("item0", ((GGMenuItem) grid.getChildAt(0)).getTextView().getText().toString());
		// More and then Back return to page 1, where cell 6 is item 6.
		tapCell(grid, 7);
		tapCell(grid, 7);
		tapCell(grid, 6);
		assertEquals("6:606", chosen.get(3));
		// 16 items: page 2 holds the seven that fit before "back", items 7 to 13.
		String[] texts = new String[16];
		int[] icons = new int[16];
		for (int i = 0; i < 16; i++) {
			texts[i] = "item" + i;
			icons[i] = R.drawable.ggmenu_theme;
		}
		// All ids are zero here, since only the texts on page 2 are checked.
		menu.setMenuData(texts, icons, new int[16], R.layout.ggmenu_item_default);
		menu.show();
		SampleData.settle(50);
		tapCell(grid, 7);
		assertEquals("item13", ((GGMenuItem) grid.getChildAt(6)).getTextView().getText().toString());
		// After More, cell 7 shows the pre_menu_item text, with item13 just before it in cell 6.
		assertEquals(activity.getString(R.string.pre_menu_item),
				((GGMenuItem) grid.getChildAt(7)).getTextView().getText().toString());
	}
}
