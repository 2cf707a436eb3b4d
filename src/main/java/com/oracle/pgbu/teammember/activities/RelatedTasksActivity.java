/*
 * Shows a task's predecessors and successors in two tabs of one list. The two lists come from the
 * intent extras on first launch, or from the saved state after recreation, together with the
 * selected tab. Selecting a tab either fills the list through a new RelatedTasksAdapter or hides
 * it and shows a "no related tasks" message. Each tab title is a format string given that tab's
 * list size.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.RelatedTasksAdapter;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.v1710.RelatedTask;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;

public class RelatedTasksActivity extends TeamMemberActivity {

    private static final String TAG = "RelatedTasksActivity";

    private List<RelatedTask> predecessors;
    private List<RelatedTask> successors;
    private String predecessorTabTitle;
    private String successorTabTitle;
    private RelatedTasksAdapter adapter;
    private ListView list;
    /**
     * Tab position: 0 for predecessors, 1 for successors, matching the order the tabs are added.
     */
    private int selectedTab = 0;

    private void setUpActionBarTabs() {
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // Adding the first tab selects it and updates selectedTab, so the tab to show is kept here.
        final int tabToSelect = selectedTab;
        // The listener is attached before the tabs are added, so the selection that comes with
        // adding the first tab already fills the list.
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                TextView noRelatedTasks = (TextView) findViewById(R.id.no_related_tasks);
                ListView list = (ListView) findViewById(R.id.step_list_view);
                // Positions follow the add order below, so 0 is predecessors and 1 is successors.
                switch (tab.getPosition()) {
                    case 0:
                        if (predecessors.size() == 0) {
                            noRelatedTasks.setVisibility(View.VISIBLE);
                            noRelatedTasks.setText(R.string.txt_no_predecessors);
                            list.setVisibility(View.GONE);
                        } else {
                            noRelatedTasks.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                            populateRelatedTasksList(predecessors);
                        }
                        break;
                    case 1:
                        if (successors.size() == 0) {
                            noRelatedTasks.setVisibility(View.VISIBLE);
                            noRelatedTasks.setText(R.string.txt_no_successors);
                            list.setVisibility(View.GONE);
                        } else {
                            noRelatedTasks.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                            populateRelatedTasksList(successors);
                        }
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Each title is built right before its tab is added, because it reads the current list
        // size.
        setPredecessorTabTitle();

        tabs.addTab(tabs.newTab()
                .setText(predecessorTabTitle));

        setSuccessorTabTitle();

        tabs.addTab(tabs.newTab()
                .setText(successorTabTitle));

        tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_7));
        // Restores the saved tab; for tab 1 this fires onTabSelected and shows the successors.
        tabs.getTabAt(tabToSelect).select();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without inflating a menu, so no options items appear.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);


        // Toolbar and its configuration
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.abc_action_bar_up_description);

        // Get intent data.
        if (savedInstanceState == null) {
            predecessors = (List<RelatedTask>) intent.getExtras().get("predecessors");
            successors = (List<RelatedTask>) intent.getExtras().get("successors");
        }
        else {
            predecessors = (List<RelatedTask>) savedInstanceState.getSerializable("predecessors");
            successors = (List<RelatedTask>) savedInstanceState.getSerializable("successors");
            selectedTab = savedInstanceState.getInt("selectedTab");
        }

        setUpActionBarTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Save current activity instance state
     */

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // save current activity on rotation
        savedInstanceState.putSerializable(("predecessors"), (Serializable) predecessors);
        savedInstanceState.putSerializable("successors", (Serializable) successors);
        // The tab index is saved so setUpActionBarTabs can reselect it after rotation.
        savedInstanceState.putInt("selectedTab", selectedTab);
        super.onSaveInstanceState(savedInstanceState);
    }

    public void populateRelatedTasksList(List<RelatedTask> relatedTaskList){
        try {
            list = (ListView) findViewById(R.id.step_list_view);
            // A new adapter is built on each tab switch, so the list always matches the tab just
            // chosen.
            adapter = new RelatedTasksAdapter(this, relatedTaskList);
            list.setAdapter(adapter);
        }catch (Exception e){

        }
    }

    public void setPredecessorTabTitle(){
        String title = getText(R.string.pred).toString();
        // The list size fills the format argument, e.g. 3 predecessors gives "3" in place of {0}.
        Object[] args = {predecessors.size()};
        predecessorTabTitle = MessageFormat.format(title, args);
    }

    public void setSuccessorTabTitle(){
        String title = getText(R.string.suc).toString();
        Object[] args = {successors.size()};
        successorTabTitle = MessageFormat.format(title, args);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_related_tasks);
    }
}
