/*
 * Builds the view shared by the coupon lists. onCreateView inflates one layout and keeps its
 * refresh layout, list and status layer in package-visible fields, and onViewCreated then gives
 * the list a vertical linear layout. These fields stay null until onCreateView has run, so code in
 * this package must not reach them earlier.
 */
package com.evbetor.iapp.ui.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbetor.iapp.R;
import com.evbetor.iapp.widget.StateView;

/**
 * A coupon list: pull to refresh, a status layer and the list.
 */
public abstract class AbsCouponFragment extends Fragment {
    SwipeRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    StateView mStatusLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscribe_record_frag, container, false);
        mRefreshLayout = view.findViewById(R.id.subscribe_record_refresh);
        mRecyclerView = view.findViewById(R.id.subscribe_record_list);
        mStatusLayout = view.findViewById(R.id.subscribe_record_status);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This can only run here, once onCreateView has stored mRecyclerView.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }
}
