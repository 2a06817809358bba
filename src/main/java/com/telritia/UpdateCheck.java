/*
 * Checks whether a newer app version is listed online and offers the user an upgrade. start runs
 * run on a new thread. When forced, run first posts a progress dialog to the handler, then fetches
 * and parses the store page's version text on the worker thread. It then posts a second task that
 * dismisses the dialog and shows either the upgrade dialog or, if forced, a dialog saying no
 * update is available. The force, upgrade and progress_dialog fields are shared between the worker
 * and the posted tasks, and screen orientation stays locked until a dialog button is pressed.
 */
package com.telritia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class UpdateCheck implements Runnable {

    private Activity activity;
    private Context context;
    private Handler handler;

    private ProgressDialog progress_dialog;

    private boolean force = false;
    private boolean upgrade = false;
    private String current_version;

    public UpdateCheck(Activity activity, Handler handler) {
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        this.handler = handler;

        this.current_version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, the version stays empty; it then fails to parse later
            // and counts as no upgrade.
            this.current_version = packageInfo.versionName;
        } catch (Exception e) {
        }
    }

    /**
     * Returns this so calls can be chained, e.g. new UpdateCheck(a, h).force(true).start(). A
     * forced check shows progress and a result dialog even when nothing newer is found.
     */
    public UpdateCheck force(boolean force) {
        this.force = force;
        return this;
    }

    public void start() {
        new Thread(this).start();
    }

    public void run() {

        // Posted before the slow network call, so the progress dialog is queued ahead of the
        // dismiss task posted below.
        handler.post(new Runnable() {
            public void run() {
                if (activity.isFinishing() == false) {
                    if (force == true) {
                        Utils.lockOrientation(activity);
                        progress_dialog = ProgressDialog.show(activity, context.getResources().getText(R.string.update_check_please_wait), context.getResources().getText(R.string.update_check_wait), true, false);
                    }
                }
            }
        });

        String web_version = this.getWebVersion();
        // Computed before the second post, and that posted task reads it.
        this.upgrade = this.checkWebVersion(web_version);

        handler.post(new Runnable() {
            public void run() {
                // A finishing activity gets no dialogs, so no window is shown on a screen that is
                // closing.
                if (activity.isFinishing() == false) {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                    }
                    if (upgrade == true) {
                        Utils.lockOrientation(activity);
                        showDialogUpgrade();
                    } else if (force == true) {
                        showDialogCancel();
                    }
                }
            }
        });

    }

// Gets web version

    private String getWebVersion() {
        String web_version = null;
        try {
            // The URL can be overridden through the telritia.store.url system property. The
            // request waits up to 30000 ms, i.e. 30 seconds.
            final Document document = Jsoup.connect(System.getProperty("telritia.store.url", "https://play.google.com/store/apps/details?id=com.telritia"))
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.111 Safari/537.36")
                    .referrer("https://play.google.com")
                    .get();
            if (document != null) {
                // ownText takes only the element's direct text, not the text of its children. Any
                // failure, including no matching element, leaves web_version null.
                web_version = document.select("div[itemprop=softwareVersion]").first().ownText();
            }
        } catch (Exception e) {
        }
        return web_version;
    }

// Checks web version

    private boolean checkWebVersion(String web_version) {
        Float current_version_parsed = 0f;
        Float web_version_parsed = 0f;
        try {
            // If the current version fails to parse, the web version is never parsed, both stay 0
            // and the result is false. Example: current 1.5 and web 1.6 compare as positive, so an
            // upgrade is offered. A null or unparsable web version stays 0 and never wins.
            current_version_parsed = Float.parseFloat(this.current_version);
            web_version_parsed = Float.parseFloat(web_version);
        } catch (Exception e) {
        }
        boolean compare = false;
        if (Float.compare(web_version_parsed, current_version_parsed) > 0) {
            compare = true;
        }
        return compare;
    }

// Shows dialog to cancel

    private void showDialogCancel() {
        AlertDialog.Builder adb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adb = new AlertDialog.Builder(this.activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            adb = new AlertDialog.Builder(this.activity);
        }
        adb.setInverseBackgroundForced(false);
        adb.setTitle(this.context.getString(R.string.update_check_cancel_title));
        adb.setMessage(this.context.getString(R.string.update_check_cancel_body));
        // Not cancelable, so the user must press the button, and that button is where orientation
        // is unlocked.
        adb.setCancelable(false);
        adb.setPositiveButton(R.string.update_check_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Utils.unlockOrientation(activity);
            }
        });
        adb.show();
    }

// Shows dialog to upgrade

    private void showDialogUpgrade() {
        AlertDialog.Builder adb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adb = new AlertDialog.Builder(this.activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            adb = new AlertDialog.Builder(this.activity);
        }
        adb.setInverseBackgroundForced(false);
        adb.setTitle(this.context.getString(R.string.update_check_upgrade_title));
        adb.setMessage(this.context.getString(R.string.update_check_upgrade_body));
        adb.setCancelable(false);
        adb.setNegativeButton(R.string.update_check_upgrade_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Utils.unlockOrientation(activity);
            }
        });
        adb.setPositiveButton(R.string.update_check_upgrade_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the store listing through a market URI with ACTION_VIEW, then closes the
                // dialog and restores orientation.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telritia")));
                dialog.cancel();
                Utils.unlockOrientation(activity);
            }
        });
        adb.show();
    }

}
