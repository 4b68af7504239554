/*
 * Shows a list of background choices in a RecyclerView and reports a pick to the hosting activity
 * through OnBGListInteractionListener. newInstance puts the column count in the argument bundle.
 * onCreate reads that count back and replaces the BGData items with two entries. onCreateView then
 * lays out BGData.bgItems with the listener that onAttach took from the host. Tapping the
 * swapBackground layout calls the main screen's openBGSwap.
 */
package com.bribevio.snapcoder.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bribevio.snapcoder.BGData;
import com.bribevio.snapcoder.BGSwapViewAdapter;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;

import java.util.ArrayList;
import java.util.List;

public class BGSwapMenu extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate; both must use it for the column count to
     * survive the fragment being re-created.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 when no arguments were set, which selects a single-column linear list.
     */
    private int columnCount = 1;
    private BGSwapMenu.OnBGListInteractionListener bgListener;

    /**
     * Scratch list that initBGList refills before handing it to BGData; the adapter reads
     * BGData.bgItems, not this field.
     */
    List<BGData.BGItem> bgItemList = new ArrayList<BGData.BGItem>();
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public BGSwapMenu() {
    }

    public static BGSwapMenu newInstance(int columnCount) {
        BGSwapMenu fragment = new BGSwapMenu();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        initBGList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bg_swap_list, container, false);

        // Set the adapter
        if (view.findViewById(R.id.list) instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
            // A count of 0, 1 or less gives a vertical linear list; e.g. 3 gives a grid three
            // columns wide.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // bgListener is already set here, because onAttach runs before onCreateView.
            recyclerView.setAdapter(new BGSwapViewAdapter(BGData.bgItems, bgListener));
        }

        RelativeLayout backOut = (RelativeLayout) view.findViewById(R.id.swapBackground);

        backOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIManager.getMainScreen().openBGSwap();
            }
        });

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context aborts attachment with
        // an exception.
        if (context instanceof BGSwapMenu.OnBGListInteractionListener) {
            bgListener = (BGSwapMenu.OnBGListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBGListInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        bgListener = null;
    }

    private void initBGList(){
        // Clearing first means a repeated onCreate rebuilds exactly the two entries instead of
        // appending more.
        bgItemList.clear();
        bgItemList.add(new BGData.BGItem("Default Theme",R.drawable.sc_default_bgswap_icon2,R.drawable.sc_control_rover_screen_background));
        bgItemList.add(new BGData.BGItem("Meeper Circuit",R.drawable.sc_circuit_icon_v2,R.drawable.sc_circuit_icon_v2));
        BGData.replaceAllItems(bgItemList);
    }

    public interface OnBGListInteractionListener {
        void onBGListInteraction(BGData.BGItem bg);
    }
}
