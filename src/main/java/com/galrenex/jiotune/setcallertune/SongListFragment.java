/*
 * Hosts one tab's list. onCreateView builds a RingtoneAdapter over the songs of the category given
 * by tabIndex, so setTabIndex must be called before the view is created. On resume it clears
 * RingtoneAdapter.playingSong and rebinds every row, and on pause it pauses the shared player.
 */
package com.galrenex.jiotune.setcallertune;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrenex.jiotunes.setcallertune.R;

public class SongListFragment extends Fragment {
    public RecyclerView recyclerView;
    public RingtoneAdapter adapter;
    SongStore songRepo;
    int tabIndex = 0;

    private void setupAdapter() {
        songRepo = new SongStore(getContext());
        // The category key is tabIndex as text, so a stored tabIndex of 2 loads category "2".
        adapter = new RingtoneAdapter((MainActivity) getActivity(), songRepo.getSongsByCategory(tabIndex + ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout containing a recycler view
        View v = inflater.inflate(R.layout.recycler_list_view, container, false);
        // Lookup the recyclerview in the fragment layout
        recyclerView = v.findViewById(R.id.recyclerView);
        // Set layout manager to position the items
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        setupAdapter();
        // Attach the adapter to the recyclerview to populate items
        recyclerView.setAdapter(adapter);
        return v;
    }

    public void setTabIndex(int tabIndex) {
        // Stored one higher than the tab position, so tab 0 loads category "1".
        this.tabIndex = tabIndex + 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // playingSong is reset and the rows rebound, which clears any playing look left from
        // before the pause.
        RingtoneAdapter.playingSong = "";
        adapter.notifyDataSetChanged();
        Log.d("Log", tabIndex + "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // MainActivity.player must be non-null here. Pausing keeps the playback position.
        MainActivity.player.pause();
    }
}
