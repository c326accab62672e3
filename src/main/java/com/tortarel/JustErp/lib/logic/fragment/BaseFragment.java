/*
 * Splits fragment view creation into two steps for subclasses. initLayoutView builds and returns
 * the view, then processLogic runs before that view is handed back to the framework.
 */
package com.tortarel.JustErp.lib.logic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=initLayoutView(inflater,savedInstanceState);
        // This runs before onCreateView returns, so getView() is still null here. Subclasses must
        // use the view they built themselves.
        processLogic(savedInstanceState);
        return view;
    }

    protected abstract void processLogic(Bundle savedInstanceState);

    protected abstract View initLayoutView(LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
