/*
 * Shows the mission's version dialog and acts on the user's choice. onCreate takes the mission
 * from AllenVersionChecker, builds the custom version dialog and wires its buttons. Commit goes to
 * onCommit, which either starts the download and finishes at once, or shows the downloading dialog
 * and stays open until the download reports success or failure. Cancel tells the listeners and
 * finishes. The dialogs and every download callback run on the main thread.
 */
package com.selsarix.miitee.versionchecklib.v2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.selsarix.miitee.R;
import com.selsarix.miitee.versionchecklib.v2.AllenVersionChecker;
import com.selsarix.miitee.versionchecklib.v2.builder.DownloadBuilder;
import com.selsarix.runtime.UnLoginable;

import java.io.File;

/**
 * A see-through screen that holds the version dialog of the mission under way, and the
 * downloading dialog when the mission asks for one.
 */
public class UIActivity extends Activity implements UnLoginable {

    /**
     * Read once in onCreate, so a mission set later does not change this screen.
     */
    private DownloadBuilder mission;
    /**
     * Set only on the dialog path; the anonymous Done dismisses it when the download ends.
     */
    private Dialog downloadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mission = AllenVersionChecker.getInstance().getMission();
        // With no mission or no version dialog there is nothing to show, so the screen closes
        // straight away.
        if (mission == null || mission.getCustomVersionDialogListener() == null) {
            finish();
            return;
        }
        Dialog versionDialog = mission.getCustomVersionDialogListener().getCustomVersionDialog(this, mission.getUiData());
        // The commit view has to be in the dialog. Dismissing first means the version dialog is
        // gone before any downloading dialog appears.
        versionDialog.findViewById(R.id.versionchecklib_version_dialog_commit).setOnClickListener(v -> {
            versionDialog.dismiss();
            onCommit();
        });
        // The cancel view is optional; without it the dialog offers no cancel path here.
        View cancel = versionDialog.findViewById(R.id.versionchecklib_version_dialog_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(v -> {
                versionDialog.dismiss();
                onCancel();
            });
        }
        versionDialog.show();
    }

    private void onCommit() {
        if (mission.getUpdateListener() != null) {
            mission.getUpdateListener().onPositive();
        }
        if (!mission.isShowDownloadingDialog()) {
            // download runs on its own thread with the application context, so finishing here does
            // not stop it. The empty Done ignores the callbacks, and progress shows only in the
            // notification, if one is set.
            mission.download(this, new Done());
            finish();
            return;
        }
        // Made at progress 0 and shown before the download starts, so the first updateUI finds it
        // on screen.
        downloadingDialog = mission.getCustomDownloadingDialogListener().getCustomDownloadingDialog(this, 0, mission.getUiData());
        downloadingDialog.show();
        mission.download(this, new Done() {
            @Override
            public void onProgress(int progress) {
                mission.getCustomDownloadingDialogListener().updateUI(downloadingDialog, progress, mission.getUiData());
            }

            @Override
            public void onDownloaded(File apk) {
                // download has already started the installer in the same post before calling
                // onDownloaded, so finishing here leaves the install screen up.
                downloadingDialog.dismiss();
                finish();
            }

            @Override
            public void onFailed() {
                downloadingDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Declining a forced update tells the force listener; any other is the user's no.
     */
    private void onCancel() {
        if (mission.getForceUpdateListener() != null) {
            mission.getForceUpdateListener().onShouldForceUpdate();
        } else if (mission.getUpdateListener() != null) {
            mission.getUpdateListener().onNegative();
        }
        finish();
    }

    /**
     * A listener that does nothing; the headless path uses it as is, and the dialog path overrides
     * all three methods.
     */
    private static class Done implements DownloadBuilder.DownloadListener {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onDownloaded(File apk) {
        }

        @Override
        public void onFailed() {
        }
    }
}
