/*
 * Shows a titled dialog that lists promoted apps and reacts to a tap on one of them.
 * MoreAppsAdapter supplies the rows, and the click listener uses that same adapter instance to
 * turn the tapped position into a command constant. The switch then sends each command either to a
 * Util download helper or to openApps with the package constant for that command.
 */
package com.soltavan.contactpro.ui.moreapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.util.Util;

public class MoreAppTool {
    public static void moreApps(final Context context) {
        // The adapter is final so the anonymous listener below can capture it. Its rows and their
        // commands are fixed when it is built here.
        final MoreAppsAdapter adapter = new MoreAppsAdapter(context,
                R.layout.icon_list_item);
        AlertDialog.Builder listViewDialog = new AlertDialog.Builder(context);
        listViewDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The code switches on the command rather than on which, because the list holds
                // only some of the apps and their positions shift. For example, for a CN user
                // position 1 is the GGBook row, which gives command 10 and not GO_SMS (1).
                switch (adapter.buttonToCommand(which)) {
                case MoreAppsAdapter.GO_LAUNCHER:
                    // Open up GO_LAUNCHER
                    Util.downLoadGOLauncher(GoContactApp.getInstances().getApplicationContext(), 3);
                    break;
                case MoreAppsAdapter.GO_SMS:
                    openApps(context, MoreAppsAdapter.GO_SMS_PACKAGE);
                    break;
                case MoreAppsAdapter.Sakura_Live_WallPaper:
                    openApps(context, MoreAppsAdapter.Sakura_Live_WallPaper_PACKAGE);
                    break;
                case MoreAppsAdapter.Skyrocket_Live_WallPaper:
                    openApps(context, MoreAppsAdapter.Skyrocket_Live_WallPaper_PACKAGE);
                    break;
                case MoreAppsAdapter.GO_Contact_Spring_Theme:
                    openApps(context, MoreAppsAdapter.GO_Contact_Spring_Theme_PACKAGE);
                    break;
                case MoreAppsAdapter.GO_Contact_Location_CH:
                    openApps(context, MoreAppsAdapter.GO_Contact_Location_CH_PACKAGE);
                    break;
                case MoreAppsAdapter.GO_Contact_Wallet_Theme:
                    openApps(context, MoreAppsAdapter.GO_Contact_Wallet_Theme_PACKAGE);
                    break;
                case MoreAppsAdapter.GO_Contact_IceBlue_Theme:
                    openApps(context, MoreAppsAdapter.GO_Contact_IceBlue_Theme_PACKAGE);
                    break;
                case MoreAppsAdapter.GO_Contact_UFO_Theme:
                    openApps(context, MoreAppsAdapter.GO_Contact_UFO_Theme_PACKAGE);
                    break;
                case MoreAppsAdapter.GO_Contact_Beach_Theme:
                    openApps(context, MoreAppsAdapter.GO_Contact_Beach_Theme_PACKAGE);
                    break;
                case MoreAppsAdapter.GGBook:
                    Util.downLoadGGBook(GoContactApp.getInstances().getApplicationContext());
                	break;
                }
            }
        });
        listViewDialog.setTitle(R.string.receivebox_more_apps);
        // show() creates and displays the dialog, so context must be able to host a window, such
        // as an Activity.
        listViewDialog.show();
    }

    private static void openApps(final Context con, String apkPackage) {
    }
}
