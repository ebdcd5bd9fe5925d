package com.ads.homeaffairstoday.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ads.homeaffairstoday.R;

/**
 * The archive page. Its list is static so that Home's Archive tab and the download tasks can fill
 * it; it always points at the view of the most recently created instance.
 */
public class ArchiveFragment extends Fragment {

    public static RecyclerView archivedRecyclerView;
    public static RecyclerView.LayoutManager archivedLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        archivedRecyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_archive, container, false);
        return archivedRecyclerView;
    }
}
