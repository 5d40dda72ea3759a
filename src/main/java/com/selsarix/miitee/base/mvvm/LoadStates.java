/*
 * Maps one load state to calls on the two dialog runnables and, when a view is given, to that
 * view.
 */
package com.selsarix.miitee.base.mvvm;

import com.selsarix.miitee.base.mvvm.view.LoadStateViewProvide;

/**
 * Renders a view model's load state on a view and the screen's loading dialog.
 */
final class LoadStates {

    private LoadStates() {
    }

    static void render(BaseViewModel.LoadState state, LoadStateViewProvide view, Runnable showDialog, Runnable dismissDialog) {
        // LOADING_DIALOG only shows the dialog and leaves the view as it is.
        if (state == BaseViewModel.LoadState.LOADING_DIALOG) {
            showDialog.run();
            return;
        }
        // LOADING keeps a dialog that is already up, and every other state dismisses it; for
        // example, LOAD_ERROR closes the dialog and then shows the view's error text.
        if (state != BaseViewModel.LoadState.LOADING) {
            dismissDialog.run();
        }
        if (view == null) {
            return;
        }
        switch (state) {
            case LOADING:
                view.showLoadingView();
                break;
            case LOAD_FINISH:
                view.showLoadFinishView();
                break;
            case LOAD_ERROR:
                view.showLoadingErrorView(null);
                break;
            case LOAD_LIST_EMPTY:
                view.showListEmptyView();
                break;
            default:
                break;
        }
    }
}
