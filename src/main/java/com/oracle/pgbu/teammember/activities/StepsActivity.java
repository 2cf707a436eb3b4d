/*
 * Android screen that lists a task's steps and lets the user open a step in the step editor, add a
 * new one, mark checked ones as deleted and return the edited task. The task comes from the
 * launching intent's "activity" extra or from the cached instance state, and its steps are copied
 * into two working lists. Project settings decide whether steps may be added, deleted or edited.
 * drawView rebuilds the list after every change, editor results come back through onActivityResult
 * under request codes 901 (edit) and 902 (add), and save writes both lists back into the task.
 */
package com.oracle.pgbu.teammember.activities;

import teammember.adapters.StepAdapter;

import android.app.Activity;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class StepsActivity extends TeamMemberActivity {

  private boolean showDelete = false;
  private ListView list;
  private StepAdapter adapter;
  private BaseTask task = null;
  /**
   * Starts as an immutable empty list; initializeActivityState must replace it with a LinkedList
   * before addStep or a click runs, since both cast it to LinkedList.
   */
  private List<TaskStep> steps = Collections.<TaskStep>emptyList();
  private List<TaskStep> deletedsteps = Collections.<TaskStep>emptyList();
  /**
   * -1 means the next editor result is appended as a new step; otherwise it is the position being
   * edited.
   */
  private int stepIndex = -1;
  boolean userAllowedToModifySteps = true;
  boolean userAllowedtoAddSteps = false;

  /**
   * Sends no "step" or "stepPosition" extra, and drawView has left stepIndex at -1, so the
   * returned step is appended.
   */
  public void addStep() {
    Intent intent = new Intent(this, StepDetails.class);
    intent.putExtra(
        "userAllowedToModifySteps", userAllowedToModifySteps);
    intent.putExtra(
        "userAllowedToModifyStepName", userAllowedtoAddSteps);
    intent.putExtra("allSteps", (LinkedList<TaskStep>) steps);
    intent.putExtra("taskStepUDFs", (Serializable) task.getStepUDFs());
    startActivityForResult(intent, 902);
  }

  /**
   * Works in two passes so removing rows cannot shift the checked positions. Example: steps A, B,
   * C with positions 0 and 2 checked gives deletedsteps A and C and leaves steps as just B.
   */
  public void deleteStep() {
    markActivityDirty();
    List<Integer> stepsToDelete = adapter.getCheckedList();
    TaskStep tempDelStep;
    for (int index : stepsToDelete) {
      tempDelStep = steps.get(index);
      tempDelStep.setMarkedForDeletion(true);
      deletedsteps.add(tempDelStep);
    }
    List<TaskStep> temp = new LinkedList<TaskStep>();
    for (int i = 0; i < steps.size(); i++) {
      if (!stepsToDelete.contains(i)) {
        temp.add(steps.get(i));
      }
    }
    // Refills the same list object rather than replacing it.
    steps.clear();
    steps.addAll(temp);
    drawView();
  }

  /**
   * Called after every change; a new adapter starts with nothing checked, and delete mode and
   * stepIndex are reset.
   */
  public void drawView() {
    list = (ListView) findViewById(R.id.step_list_view);
    list.refreshDrawableState();
    showDelete = false;
    invalidateOptionsMenu();
    adapter = new StepAdapter(this, steps, userAllowedtoAddSteps);
    list.setAdapter(adapter);
    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    stepIndex = -1;

    list.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(
              AdapterView<?> parent, View view, int position, long id) {

            StepAdapter adapter = (StepAdapter) parent.getAdapter();

            Intent intent =
                new Intent(
                    getApplicationContext(), StepDetails.class);
            intent.putExtra("step", adapter.getStep(position));
            intent.putExtra(
                "userAllowedToModifySteps", userAllowedToModifySteps);
            intent.putExtra(
                "userAllowedToModifyStepName", userAllowedtoAddSteps);
            intent.putExtra("allSteps", (LinkedList<TaskStep>) steps);
            intent.putExtra("stepPosition", position);
            intent.putExtra("taskStepUDFs", (Serializable) task.getStepUDFs());
            // Remembered so the editor's result replaces this entry instead of being appended.
            stepIndex = position;
            startActivityForResult(intent, 901);
          }
        });
  }
  
  @Override
  protected void initializeActivityState() {
    Bundle cachedState = getCachedActivityInstanceState();
    // A cached bundle from a recreated screen takes precedence over the launching intent.
    if (cachedState == null) {
      task = (BaseTask) intent.getExtras().get("activity");
    } else {
      task = (BaseTask) cachedState.getSerializable("activity");
      stepIndex = cachedState.getInt("stepIndex");
    }
    
    ProjectSetting projectSetting =
        TeamMemberApplication.getAppFactory().getProjectSettingService().load(task.getProjectId());
    userAllowedtoAddSteps = projectSetting.addDeleteStepAllowed();
    // A locked project overrides the add/delete setting and also blocks editing.
    if (projectSetting.projectLocked()) {
      userAllowedtoAddSteps = false;
      userAllowedToModifySteps = false;
    }
    
    // Working copies, so edits reach the task's own collections only on save.
    steps = task.getSteps().isEmpty() 
        ? new LinkedList<TaskStep>() 
        : new LinkedList<TaskStep>(task.getSteps());
    deletedsteps = task.getDeletedSteps().isEmpty()
        ? new LinkedList<TaskStep>()
        : new LinkedList<TaskStep>(task.getDeletedSteps());
  }
  
  @Override
  protected void initializeActivityView() {
    Toolbar myToolbar = (Toolbar) findViewById(R.id.steps_toolbar);

    setSupportActionBar(myToolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeActionContentDescription(R.string.update_details);

    drawView();
    markActivityInitialized();
  }

  public boolean isShowDelete() {
    return showDelete;
  }

  @Override
  protected void onActivityResult(int reqCode, int resCode, Intent data) {
    super.onActivityResult(reqCode, resCode, data);

    // Any other request code, or a non-OK result, skips straight to the redraw.
    if ((reqCode == 902 || reqCode == 901)
        && resCode == Activity.RESULT_OK) {
      markActivityDirty();
      TaskStep step = (TaskStep) data.getExtras().get("step");
      if (data.getExtras().containsKey("stepPosition")) {
        // A position returned by the editor overrides the remembered one.
        stepIndex = data.getExtras().getInt("stepPosition");
      }
      if (step != null) {
        step.setActivityObjectId(task.getActivityObjectId());
        if (stepIndex == -1) {
          steps.add(step);
        } else {
          steps.set(stepIndex, step);
        }
      }
    }
    // Runs even for cancelled results, which also resets stepIndex to -1.
    drawView();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.action_bar_options_steps, menu);
    ActionBar actionBar = getSupportActionBar();
    // In delete mode the title shows the number of checked steps. With two checked, MessageFormat
    // fills the string's first argument with "2".
    if (showDelete) {
      menu.findItem(R.id.delete_option).setVisible(true);
      menu.findItem(R.id.add_option).setVisible(false);
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setDisplayShowHomeEnabled(false);
      String title = getText(R.string.actionbar_delete_header).toString();
      Object[] args = {String.valueOf(adapter.getCheckedList().size())};
      String formattedTitle = MessageFormat.format(title, args);
      actionBar.setTitle(formattedTitle);
    } else {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setTitle(R.string.app_name);
      menu.findItem(R.id.delete_option).setVisible(false);
      menu.findItem(R.id.add_option).setVisible(true);
    }

    // Save only appears once something has marked the screen dirty.
    menu.findItem(R.id.save).setVisible(isDirtyActivity);
    // Applied last, so it hides add and delete even in delete mode.
    if (!userAllowedtoAddSteps) {
      menu.findItem(R.id.delete_option).setVisible(false);
      menu.findItem(R.id.add_option).setVisible(false);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent data;
    switch (item.getItemId()) {
        // Add option selected
      case R.id.add_option:
        addStep();
        break;

      case R.id.delete_option:
        deleteStep();
        break;
        
      case R.id.save:
        data = new Intent();
        // Converting to HashSet drops the list order and collapses steps that TaskStep's equality
        // treats as equal.
        Set<TaskStep> tempsteps = new HashSet<TaskStep>(steps);
        task.setSteps(tempsteps);
        
        tempsteps = new HashSet<TaskStep>(deletedsteps);
        task.setDeletedSteps(tempsteps);   
        data.putExtra("activity", task);
        setResult(Activity.RESULT_OK, data);
        goForceBack();
        break;
        
      // Returns here, skipping the superclass handling used by the other cases.
      case android.R.id.home:
        setResult(Activity.RESULT_CANCELED);
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Only the task and stepIndex are saved, not the working lists, so after recreation the lists
    // are rebuilt from the task's own steps.
    outState.putSerializable("activity", task);
    outState.putInt("stepIndex", stepIndex);
    super.onSaveInstanceState(outState);
  }

  public void setShowDelete(boolean showDelete) {
    this.showDelete = showDelete;
  }

  @Override
  protected void setView() {
    setContentView(R.layout.activity_steps);
  }

}
