package com.eldavik.haveeru;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldavik.haveeru.activities.Library;

/**
 * The navigation drawer of MainActivity. Its one entry opens the Library, the screen that
 * nothing else opens.
 */
public class FragmentNavDrawer extends Fragment {

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Told when an entry was chosen, so the activity can close the drawer.
     */
    public interface DrawerOpened {
        void onDrawerOpened();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_nav_drawer, container, false);
        layout.findViewById(R.id.drawer_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Library.class));
                ((DrawerOpened) getActivity()).onDrawerOpened();
            }
        });
        return layout;
    }

    /**
     * Ties the drawer to the toolbar's toggle.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(mDrawerToggle);
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }
}
