/*
 * Lets the user drill down through a tree of code values, pick one value or None, and return the
 * choice to the caller as result extras. codeValues holds the level on display, while
 * codeValuesStack and activityTitleStack hold the parent levels and their titles, so back or up
 * pops one level. Choices are written into codesIntent, and enableDone controls whether the Done
 * menu appears; Done sends codesIntent back with RESULT_OK. All this state is saved in
 * onSaveInstanceState and read back in initializeCachedActivityInstanceState, which must set code
 * before initializeActivityView dereferences it.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.CodeValueListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.Code;
import com.oracle.pgbu.teammember.model.Code.CodeValue;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Stack;

public class ActivityCodeDetails extends TeamMemberActivity {

    private ListView list;

    private String activityTitle;

    /**
     * Parallel stacks: each push in rePopulateView adds one level and its title, and onBackPressed
     * pops both together, so their sizes stay equal.
     */
    private Stack<Set<CodeValue>> codeValuesStack = new Stack<>();
    private Stack<String> activityTitleStack = new Stack<>();

    private Set<CodeValue> codeValues = new LinkedHashSet<>();

    private Code code;

    private CodeValue selectedCodeValue = null;

    private CodeValueListAdapter adapter;

    Intent codesIntent;

    private boolean enableDone = false;

    /**
     * Builds the path from the top level down to codeValue by recursing into children and joining
     * descriptions with "> ". For a tree A > B > C with C selected, the search matches C, B
     * becomes "B> C" and A yields "A> B> C". A null value gives "None", and a value that is not
     * found gives an empty string.
     */
    private String getCodeValueHierarchicalString(Set<CodeValue> codeValueList, CodeValue codeValue) {
        String hierarchicalCodeValue = "";

        if (codeValue == null) {
            return "None";
        } else {
            for (CodeValue cV : codeValueList) {
                if (cV.getObjectId().equals(codeValue.getObjectId())) {
                    hierarchicalCodeValue = cV.getDescription();
                } else {
                    if (cV.getChildCodeValues() != null && !cV.getChildCodeValues().isEmpty()) {
                        String tempCV = getCodeValueHierarchicalString(cV.getChildCodeValues(), codeValue);
                        if (!tempCV.isEmpty()) {
                            hierarchicalCodeValue = cV.getDescription() + "> " + tempCV;
                        }
                    }
                }
            }
        }

        return hierarchicalCodeValue;
    }

    private void renderView() {

        list = findViewById(R.id.list_view_code_value);
        list.refreshDrawableState();

        // A fresh adapter is built on each render, so the list shows whichever level codeValues
        // now points to.
        adapter = new CodeValueListAdapter(this, codeValues);
        list.setAdapter(adapter);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        this.getSupportActionBar().setTitle(activityTitle);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                CodeValue cv = (CodeValue)adapter.getItem(position);

                // Position 0 is treated as the None choice; any other row stores its object id and
                // a "value - description" label.
                if (position == 0) {
                    // Make None selected
                    codesIntent.putExtra("noneSelected", true);
                } else {
                    cv.getObjectId();
                    codesIntent.putExtra("noneSelected", false);
                    codesIntent.putExtra("userSelectedCode", cv.getObjectId());
                    codesIntent.putExtra("userSelectedCodeText", cv.getValue() + " - " + cv.getDescription());
                }

                codesIntent.putExtra("userSelectedCodeTypeObjectID", code.getObjectId());
                enableDone = true;

                // Rebuilds the options menu so that onCreateOptionsMenu sees enableDone and shows
                // Done.
                invalidateOptionsMenu();
            }

        });
    }

    @Override
    protected void initializeActivityView() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_trial_activity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.close);

        TextView selectedCodeValueTextView = findViewById(R.id.tv_selected_code);
        selectedCodeValueTextView.setText(MessageFormat.format((String)getText(R.string.ticket_search_text_typespecific_code_title),
                code.getName())
                    + ": " + getCodeValueHierarchicalString(codeValues, selectedCodeValue));

        renderView();

        markActivityInitialized();
    }

    @Override
    protected void initializeCachedActivityInstanceState() {
        codesIntent = new Intent();

        // A non-null cached bundle means the activity is being recreated, so state comes from it.
        // Otherwise the launching intent supplies code and the preselected value, and the title
        // starts as the code's name.
        Bundle configuration = getCachedActivityInstanceState();
        if (configuration != null) {
            activityTitle = configuration.getString("activityTitle");
            selectedCodeValue = (CodeValue)configuration.getSerializable("selectedCodeValue");
            code = (Code)configuration.getSerializable("code");
            codeValues = (Set<CodeValue>)configuration.getSerializable("codeValues");
            // addAll follows the saved Stack's bottom-to-top iteration order, so the restored
            // stacks pop in the same order as before.
            activityTitleStack.addAll((Collection<String>)configuration.getSerializable("activityTitleStack"));
            codeValuesStack.addAll((Collection<Set<CodeValue>>)configuration.getSerializable("codeValuesStack"));
            enableDone = configuration.getBoolean("enableDone");
            Bundle codesIntentBundle = configuration.getBundle("codesIntentBundle");
            if (codesIntentBundle != null) {
                codesIntent.putExtras(codesIntentBundle);
            }
        } else {
            this.code = (Code)this.intent.getExtras().get("code");

            this.codeValues = code.getCodeValues();

            this.selectedCodeValue = (CodeValue)this.intent.getExtras().get("selectedCodeValue");

            activityTitle = code.getName();
        }
    }

    @Override
    public void onBackPressed(){
        // With no parent level left the activity closes normally; otherwise the previous level and
        // title are restored and redrawn.
        if(codeValuesStack.isEmpty()){
            super.onBackPressed();
        } else {
            activityTitle = activityTitleStack.pop();
            codeValues = codeValuesStack.pop();

            renderView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (enableDone) {
            getMenuInflater().inflate(R.menu.menu_codedetails, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow steps back one level through onBackPressed instead of closing the
            // screen outright.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_done:
                setResult(Activity.RESULT_OK, codesIntent);

                goForceBack();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("codeValuesStack", codeValuesStack);
        savedInstanceState.putSerializable("activityTitleStack", activityTitleStack);
        // The cast is needed because the Set interface does not extend Serializable.
        savedInstanceState.putSerializable("codeValues", (Serializable)codeValues);
        savedInstanceState.putSerializable("code", code);
        savedInstanceState.putSerializable("selectedCodeValue", selectedCodeValue);
        savedInstanceState.putString("activityTitle", activityTitle);
        savedInstanceState.putBoolean("enableDone", enableDone);
        // The result extras are kept so that a selection made before recreation can still be
        // returned by Done.
        savedInstanceState.putBundle("codesIntentBundle", codesIntent.getExtras());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Descends into the children of the row at position. Done is hidden again until a row at the
     * new level is tapped, and back restores the parent level.
     */
    public void rePopulateView(int position){
        CodeValue code = (CodeValue) adapter.getItem(position);

        // Remember the current level so that back navigation can restore it
        codeValuesStack.push(codeValues);
        activityTitleStack.push(activityTitle);

        activityTitle = code.getDescription();

        codeValues = code.getChildCodeValues();
        enableDone = false;
        invalidateOptionsMenu();

        renderView();
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_code_details);
    }
}
