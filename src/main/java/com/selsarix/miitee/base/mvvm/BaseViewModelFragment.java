/*
 * Works like BaseViewModelActivity, but for fragments: the view model class comes from the type
 * argument. Load states only show or dismiss the loading dialog, because no view is passed to
 * LoadStates.
 */
package com.selsarix.miitee.base.mvvm;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.selsarix.miitee.base.BaseFragment;

import java.lang.reflect.ParameterizedType;

/**
 * Creates the fragment's view model from the type argument; its load states drive the loading
 * dialog.
 *
 * @param <VM> the view model of the fragment
 */
public abstract class BaseViewModelFragment<VM extends BaseViewModel> extends BaseFragment {

    protected VM viewModel;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a direct subclass with a concrete VM, or the cast to ParameterizedType fails.
        Class<VM> vmClass = (Class<VM>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        viewModel = new ViewModelProvider(this).get(vmClass);
        viewModel.loadStateLiveData.observe(this, state -> LoadStates.render(state, null, this::showLoading, this::dismissLoading));
    }
}
