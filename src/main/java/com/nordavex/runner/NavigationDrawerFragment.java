/*
 * setUp needs onCreateView to have run, because it fills drawerList. It locates the drawer pane,
 * builds the rows and wires the toolbar icon to rebuild and open them. Clicks are routed by row
 * text for two rows and by position for the rest, and the drawer closes after any click. The row
 * set depends on Splash flags and a stored preference, so positions shift when those change.
 */
package com.nordavex.runner;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

// The drawer's menu: item i is MainActivity.displayView(i); the last two rows start their activities.
public class NavigationDrawerFragment extends Fragment {

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    FragmentDrawerListener drawerListener;
    DrawerLayout mDrawerLayout;
    View containerView;
    ListView drawerList;

    public void setDrawerListener(FragmentDrawerListener listener) {
        drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList = (ListView) layout.findViewById(R.id.drawerList);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Matching these two rows by text keeps them working wherever the optional rows
                // push them. The other rows are passed on by position, so the listener must follow
                // the current row order.
                if (parent.getItemAtPosition(position).equals("Deliveries History")) {
                    startActivity(new Intent(getActivity(), DeliveriesHistory.class));
                } else if (parent.getItemAtPosition(position).equals("Payments")) {
                    startActivity(new Intent(getActivity(), DeliveryHistory.class));
                } else {
                    // setDrawerListener must have been called before such a row is clicked, or
                    // this throws NullPointerException.
                    drawerListener.onDrawerItemSelected(view, position);
                }
                mDrawerLayout.closeDrawer(containerView);
            }
        });
        return layout;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        // the drawer is the DrawerLayout's child that holds this fragment
        containerView = getActivity().findViewById(fragmentId);
        // Climbs from the fragment's container to the direct child of drawerLayout, which is the
        // view openDrawer and closeDrawer take. The loop relies on the fragment sitting inside
        // drawerLayout.
        while (containerView.getParent() != drawerLayout) {
            containerView = (View) containerView.getParent();
        }
        showItems();
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on each open, so changes to the Splash flags or the courier_partners
                // preference show without recreating the fragment.
                showItems();
                mDrawerLayout.openDrawer(containerView);
            }
        });
    }

    // the same positions as MainActivity.displayView
    void showItems() {
        ArrayList<String> items = new ArrayList<String>();
        items.add("Available Deliveries");
        items.add("History");
        // With earning slip "yes", chat "yes" and courier_partners not "1", rows 0 to 6 are
        // Available Deliveries, History, Earning Slip, Chat, Leaderboard, Deliveries History and
        // Payments. Otherwise only rows 0 and 1 plus the last two remain. Chat appears only inside
        // this condition.
        if (Splash.showEarningSlip.equalsIgnoreCase("yes") && !PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("courier_partners", "").equalsIgnoreCase("1")) {
            items.add("Earning Slip");
            if (Splash.show_chat.equalsIgnoreCase("yes")) {
                items.add("Chat");
            }
            items.add("Leaderboard");
        }
        items.add("Deliveries History");
        items.add("Payments");
        drawerList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.drawer_row, items));
    }
}
