/*
 * Lists the rejected steps of a task so they can be opened, edited and deleted, then hands the
 * task back with its changed steps. The task comes from the intent extras or from cached state,
 * and its steps and deleted steps are copied into working lists. drawView filters the working
 * steps by a review status of "Rejected" into rejectedSteps and binds them to the adapter. A row
 * click opens StepDetails with request code 901, and the returned step replaces the original in
 * both lists by identity. Save writes both working lists back into the task and returns it with
 * RESULT_OK.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.RejectedStepsAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.ProjectSetting;
import com.oracle.pgbu.teammember.model.TaskStep;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This activity shows the list of rejected steps of the task.
 */
public class RejectedStepsActivity extends TeamMemberActivity {

    /**
     * True while the options menu is in delete mode; drawView resets it to false.
     */
    private boolean showDelete = false;
    private BaseTask task = null;
    /**
     * Working copy of all the task's steps; initializeActivityState always replaces it with a
     * LinkedList, which the cast in the click listener relies on.
     */
    private List<TaskStep> steps = Collections.emptyList();
    /**
     * Holds the same TaskStep objects as steps, filtered to rejected ones; adapter positions index
     * into this list.
     */
    private List<TaskStep> rejectedSteps = new LinkedList<>();
    /**
     * Starts as an immutable empty list, so deleteStep can only add to it once
     * initializeActivityState has replaced it with a LinkedList.
     */
    private List<TaskStep> deletedsteps = Collections.emptyList();
    /**
     * Position in rejectedSteps of the step opened for editing, or -1 when none is open.
     */
    private int stepIndex = -1;
    private RejectedStepsAdapter adapter;
    private ListView list;
    /**
     * Both permissions are forced to false when the project is locked.
     */
    boolean userAllowedToModifySteps = true;
    boolean userAllowedtoAddSteps = false;
    private JSONArray rejectionCommentStepsJSONArray;

    /**
     * Example: steps [A, B, C] with B and C rejected gives rejectedSteps [B, C]; checking position
     * 1 marks C for deletion, steps becomes [A, B] and the redraw shows only B.
     */
    public void deleteStep(){
        markActivityDirty();
        List<Integer> selectedStepsIndexesArray = adapter.getCheckedList();
        // The indexes are positions in rejectedSteps, read before anything is removed, so each
        // one still points at the step that was checked.
        // TaskStep.equals never matches, so the checked steps are kept by identity.
        Set<TaskStep> selectedSteps = Collections.newSetFromMap(new IdentityHashMap<TaskStep, Boolean>());
        for (int stepsIndexInList : selectedStepsIndexesArray) {
            TaskStep step = rejectedSteps.get(stepsIndexInList);
            // The flag travels with the step in deletedsteps, which save returns as the task's
            // deleted steps.
            step.setMarkedForDeletion(Boolean.TRUE);
            deletedsteps.add(step);
            selectedSteps.add(step);
        }

        List<TaskStep> newSteps = new LinkedList<>();

        for (int i = 0; i < steps.size(); i++) {
            if (selectedSteps.contains(steps.get(i))) {
                continue;
            }
            newSteps.add(steps.get(i));
        }

        // steps is refilled in place rather than reassigned, so the list object stays the same.
        steps.clear();
        steps.addAll(newSteps);
	    // Update the list with new list and set the view
	    drawView();
    }

    public void drawView(){
        list = (ListView)findViewById(R.id.list);
        list.refreshDrawableState();
        // Any redraw leaves delete mode and rebuilds the menu.
        showDelete = false;
        invalidateOptionsMenu();
        // Cleared and refilled rather than reassigned, so the list object passed to earlier
        // adapters stays the same.
        rejectedSteps.clear();
        Iterator<TaskStep> taskStepIterator = steps.iterator();
        while (taskStepIterator.hasNext()){
            TaskStep next = taskStepIterator.next();
            // The match ignores case, and a null status never matches.
            if("Rejected".equalsIgnoreCase(next.getStepReviewStatus())){
                rejectedSteps.add(next);
            }
        }

        adapter = new RejectedStepsAdapter(this, rejectedSteps,userAllowedtoAddSteps,rejectionCommentStepsJSONArray);
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A fresh adapter means no row is being edited, so the stored position is cleared.
        stepIndex = -1;

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                RejectedStepsAdapter rejectedStepsAdapter = (RejectedStepsAdapter) parent.getAdapter();
                Intent intent = new Intent(getApplicationContext(), StepDetails.class);
                intent.putExtra("step", rejectedStepsAdapter.getStep(position));
                intent.putExtra("userAllowedToModifySteps", userAllowedToModifySteps);
                intent.putExtra("userAllowedToModifyStepName", userAllowedtoAddSteps);
                // The full step list and the clicked position in rejectedSteps go to StepDetails
                // together.
                intent.putExtra("allSteps", (LinkedList<TaskStep>) steps);
                intent.putExtra("stepPosition", position);
                intent.putExtra("taskStepUDFs",(Serializable)task.getStepUDFs());
                // Forwards the raw extra from this activity's own intent rather than the parsed
                // JSONArray.
                Object rejectionComments = RejectedStepsActivity.this.intent.getExtras().get("rejectionCommentSteps");
                if (rejectionComments != null) {
                    intent.putExtra("rejectionCommentSteps", rejectionComments.toString());
                }
                // Set before the launch so onActivityResult knows which row to replace if the
                // result carries no position.
                stepIndex = position;
                startActivityForResult(intent, 901);
            }
        });
    }

    /**
     * Handle the application state initialization.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void initializeActivityState() {
        Bundle cachedState = getCachedActivityInstanceState();

        // The first launch reads the task from the intent; a cached state restores both the task
        // and the edit position.
        if (cachedState == null) {
            task = (BaseTask) intent.getExtras().get("activity");
        } else {
            task = (BaseTask) cachedState.getSerializable("activity");
            stepIndex = cachedState.getInt("stepIndex");
        }
        // Settings are loaded by the task's project id; a locked project turns off both adding and
        // modifying steps.
        ProjectSetting projSettings = TeamMemberApplication.getAppFactory().getProjectSettingService().load(task.getProjectId());
        userAllowedtoAddSteps = projSettings.addDeleteStepAllowed();
        if (projSettings.projectLocked()) {
            userAllowedtoAddSteps = false;
            userAllowedToModifySteps = false;
        }
        // The task's own lists are not touched until save writes these copies back.
        steps = task.getSteps().isEmpty() ? new LinkedList<TaskStep>() : new LinkedList<>(task.getSteps());
        deletedsteps = task.getDeletedSteps().isEmpty() ? new LinkedList<TaskStep>() : new LinkedList<>(task.getDeletedSteps());
        try {
            // When parsing throws, the stack trace is printed and the field is left as it was.
            rejectionCommentStepsJSONArray =  intent.getExtras().get("rejectionCommentSteps") != null ?new JSONArray(intent.getExtras().get("rejectionCommentSteps").toString()) :null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize the activity's view.
     */
    @Override
    protected void initializeActivityView() {

        Toolbar mToolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.abc_action_bar_up_description);

        drawView();

        markActivityInitialized();
    }

    /**
     * Return whether the delete mode is shown.
     *
     * @return true if the delete mode is shown
     */
    public boolean isShowDelete() {
        return showDelete;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 901 and 902 are handled alike; only RESULT_OK with a non-null step changes
        // anything.
        if (requestCode == 901 || requestCode == 902) {
            if (resultCode == RESULT_OK) {
                markActivityDirty();
                TaskStep step = (TaskStep) data.getExtras().get("step");
                // A position returned by the child overrides the one stored when the row was
                // clicked.
                if (data.getExtras().containsKey("stepPosition")) {
                    stepIndex = data.getExtras().getInt("stepPosition");
                }
                if (step != null) {
                    // The edited step is tied to this task's activity object id before it goes
                    // back into the lists.
                    step.setActivityObjectId(task.getActivityObjectId());
                    if (stepIndex != -1) {
                        // Found by identity, since TaskStep.equals never matches.
                        TaskStep edited = rejectedSteps.get(stepIndex);
                        for (int i = 0; i < steps.size(); i++) {
                            if (steps.get(i) == edited) {
                                steps.set(i, step);
                            }
                        }
                        rejectedSteps.set(stepIndex, step);
                        // The adapter gets the updated list and redraws without rebuilding the
                        // view.
                        adapter.setListData(rejectedSteps);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rejectedsteps, menu);

        final ActionBar actionBar = getSupportActionBar();
        // In delete mode the title shows the checked count, e.g. 3 checked rows fill the format's
        // argument with "3".
        if (showDelete) {
            // Show menu item to delete selected steps
            MenuItem item = menu.findItem(R.id.delete);
            item.setVisible(true);
            item = menu.findItem(R.id.add);
            item.setVisible(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            String title = getText(R.string.title_delete_items).toString();
            actionBar.setTitle(MessageFormat.format(title, String.valueOf(adapter.getCheckedList().size())));
        } else {
            // Show menu add item to add new step
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.steps);
            MenuItem item = menu.findItem(R.id.delete);
            item.setVisible(false);
            item = menu.findItem(R.id.add);
            item.setVisible(true);

        }
        // Show the save action only when there are unsaved changes
        menu.findItem(R.id.save).setVisible(isDirtyActivity);

        MenuItem item = menu.findItem(R.id.delete);
        item.setVisible(false);
        item = menu.findItem(R.id.add);
        item.setVisible(false);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up navigation returns RESULT_CANCELED, so edits are not handed back.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                onBackPressed();
                return true;

            case R.id.delete:
                deleteStep();
                break;
            case R.id.save:
                // Return the rejected steps and the deleted steps with the task
                Intent data = new Intent();
                // All remaining steps, with edited rejected steps in place, go back as the task's
                // steps. The HashSet keeps no order and drops steps that are equal under TaskStep equality.
                Set<TaskStep> allSteps = new HashSet<TaskStep>(steps);
                task.setSteps(allSteps);
                // Deleted steps go back as a set, each flagged for deletion by deleteStep.
                task.setDeletedSteps(new HashSet<>(deletedsteps));
                data.putExtra("activity", task);
                setResult(RESULT_OK, data);
                goForceBack();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // The delete and save cases fall through to the default menu handling after their own
        // work.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Save current activity instance state
     */

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // save current activity on rotation
        savedInstanceState.putSerializable("activity",task);
        // Stored under the keys that the cached-state branch of initializeActivityState reads.
        savedInstanceState.putInt("stepIndex", stepIndex);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Set value of show delete
     */
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_rejected_steps);
    }
}
