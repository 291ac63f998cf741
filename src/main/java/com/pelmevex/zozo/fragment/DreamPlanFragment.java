/*
 * Inflates the plan layout and keeps its FrameAnimationView in the public field planIm for other
 * code to use; the fragment starts no animation itself.
 */
package com.pelmevex.zozo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.view.FrameAnimationView;

/**
 * 执行计划
 *
 */
public class DreamPlanFragment extends BaseFragment {
    public FrameAnimationView planIm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView(View view) {
        setPlanModeAnimotion(view);
    }

    /**
     * Only looks up the view; planIm stays null until onCreateView has run and is replaced each
     * time the view is inflated again.
     */
    public void setPlanModeAnimotion(View view) {
        planIm = (FrameAnimationView) view.findViewById(R.id.planenimotion);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dreamplan,
                container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
