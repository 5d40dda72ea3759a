/*
 * Reads the view model class from the type argument the subclass gives and gets the view model
 * from a ViewModelProvider scoped to the activity. Every load state it posts then goes to
 * LoadStates with this screen's view and loading dialog.
 */
package com.selsarix.miitee.base.mvvm;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.selsarix.miitee.base.BaseActivity;
import com.selsarix.miitee.base.mvvm.view.LoadStateViewProvide;

import java.lang.reflect.ParameterizedType;

/**
 * Creates the screen's view model from the type argument and renders the load states it posts.
 *
 * @param <VM> the view model of the screen
 */
public abstract class BaseViewModelActivity<VM extends BaseViewModel> extends BaseActivity {

    protected VM viewModel;
    private LoadStateViewProvide loadStateView;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen must extend this class directly with a concrete VM; otherwise its generic
        // superclass is not a ParameterizedType and the cast throws.
        Class<VM> vmClass = (Class<VM>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // The provider returns the same view model to an activity that is recreated, for example
        // after a rotation.
        viewModel = new ViewModelProvider(this).get(vmClass);
        viewModel.loadStateLiveData.observe(this, state -> {
            // Asked for on the first state, when the subclass has set its content view.
            if (loadStateView == null) {
                loadStateView = createLoadStateViewProvide();
            }
            LoadStates.render(state, loadStateView, this::showLoading, this::dismissLoading);
        });
    }

    /**
     * The view that shows the load states; null shows them only through the loading dialog.
     */
    protected LoadStateViewProvide createLoadStateViewProvide() {
        return null;
    }
}
