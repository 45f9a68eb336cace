/*
 * Builds the rows of the more-apps dialog and maps a tapped row back to what it stands for. A
 * static builder makes an AppListItem for each app, pairing a title and an icon with an int
 * command, and passes the list to the IconListAdapter superclass. Because the list is built once
 * in the constructor, positions stay fixed while the adapter lives. buttonToCommand reads a row's
 * command back, and the package-name constants let callers find the app that each command targets.
 */
package com.soltavan.contactpro.ui.moreapp;

import android.content.Context;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsAdapter extends IconListAdapter {

    public static final String GO_LAUNCHER_PACKAGE = "com.gau.go.launcherex";
    public static final String GO_SMS_PACKAGE = "com.jb.gosms";
    public static final String Sakura_Live_WallPaper_PACKAGE = "com.reactor.livewallpaper.fallingsakura";
    public static final String Skyrocket_Live_WallPaper_PACKAGE = "com.AOI.hqq.LiveWallpaper_Skyrocket";
    public static final String GO_Contact_Spring_Theme_PACKAGE = "com.soltavan.contactpro.theme.spring";
    public static final String GO_Contact_Location_CH_PACKAGE = "com.soltavan.contactpro.numdb.chs";
    public static final String GO_Contact_Wallet_Theme_PACKAGE = "com.soltavan.contactpro.theme.wallet";
    public static final String GO_Contact_IceBlue_Theme_PACKAGE = "com.soltavan.contactpro.theme.iceblue";
    public static final String GO_Contact_UFO_Theme_PACKAGE = "com.soltavan.contactpro.theme.ufo";
    public static final String GO_Contact_Beach_Theme_PACKAGE = "com.soltavan.contactpro.theme.beach";
    /**
     * Commands for use with #buttonToCommand
     */
    public static final int GO_LAUNCHER = 0;
    public static final int GO_SMS = 1;
    public static final int Sakura_Live_WallPaper = 2;
    public static final int Skyrocket_Live_WallPaper = 3;
    public static final int GO_Contact_Spring_Theme = 4;
    public static final int GO_Contact_Location_CH = 5;
    public static final int GO_Contact_Wallet_Theme = 6;
    public static final int GO_Contact_IceBlue_Theme = 7;
    public static final int GO_Contact_UFO_Theme = 8;
    public static final int GO_Contact_Beach_Theme = 9;
    public static final int GGBook = 10;

    public MoreAppsAdapter(Context context, int textViewResourceId) {
        // getData is static because it runs as an argument to super(), before any instance method
        // could be called.
        super(context, textViewResourceId, getData(context, textViewResourceId));
        
    }

    /**
     * Return the command based on the button clicked.
     *
     * @param whichButton the position of the clicked item
     * @return one of the command constants defined in this class
     */
    public int buttonToCommand(int whichButton) {
        // The cast holds because addItem is the only place rows are created, and it always creates
        // AppListItem instances.
        AppListItem item = (AppListItem) getItem(whichButton);
        return item.getCommand();
    }

    /**
     * Setup the items for this adapter.
     *
     * @param context The app context
     * @param textViewResourceId the layout resource ID
     * @return a List of IconListItems to be displayed as options
     */
    protected static List<IconListItem> getData(Context context, int textViewResourceId) {
        return addData(context);
    }

    private static List<IconListItem> addData(Context context) {
        // The capacity of 9 is only a starting hint. The list ends up with one or two entries.
        List<IconListItem> data = new ArrayList<IconListItem>(9);

        addItem(data, context.getString(R.string.go_launcher), R.drawable.app_icon_launcher,
                GO_LAUNCHER);

        // The GGBook row is added only for CN users. When it is present it sits at position 1,
        // after GO_LAUNCHER at position 0.
        if (AppUtils.isCnUser(context))
            addItem(data, context.getString(R.string.ad_ggbook), R.drawable.app_icon_ggbook, GGBook);

        return data;
    }

    protected static void addItem(List<IconListItem> data, String title, int resource, int command) {
        AppListItem temp = new AppListItem(title, resource, command);
        data.add(temp);
    }

    public static class AppListItem extends IconListItem {

        private int mCommand;

        public AppListItem(String title, int resource, int command) {
            super(title, resource);
            // Each row's command is set once here and read later by buttonToCommand.
            mCommand = command;
        }

        public int getCommand() {
            return mCommand;
        }

    }

}
