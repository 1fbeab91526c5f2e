/*
 * Template for fragments: onCreate stores the host activity as context, onCreateView returns
 * whatever initView builds and keeps it in view, and onActivityCreated calls initData. Subclasses
 * can therefore rely on both view and context being set when initData runs.
 */
package com.fenronix.unicorn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类: initView()返回根视图, 视图建好后调用initData()
 */
public abstract class BaseFragment extends Fragment {
    public View view;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public abstract View initView();

    public abstract void initData();
}
