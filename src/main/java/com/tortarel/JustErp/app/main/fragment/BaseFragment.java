/*
 * Template for fragments. onCreateView has the subclass build its view through initLayoutView and
 * then runs processLogic, so processLogic can rely on that view already existing. The container
 * argument is not passed on to the subclass.
 */
package com.tortarel.JustErp.app.main.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = initLayoutView(inflater,savedInstanceState);
        processLogic(savedInstanceState);
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    protected abstract View initLayoutView(LayoutInflater inflater, Bundle savedInstanceState);
    protected abstract void processLogic(Bundle savedInstanceState);


}
