/*
 * Lists the rejected tasks held in the local task store, grouped by project and marked where
 * changes wait in the pending queue. The base class runs initializeActivityState (load) and then
 * initializeActivityView (draw). Later resumes load and draw again, so a resubmitted task drops
 * out. completeTheActivities sends every checked task to completeTask with one shared
 * CompleteTasksHandler. That handler keeps the loader up until the last reply or the first
 * failure, then reload clears the selection, leaves bulk edit mode and redraws the list.
 */
package com.oracle.pgbu.teammember.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.beans.PendingItemBean;
import com.oracle.pgbu.teammember.model.AbstractDataUpdateHandler;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import teammember.adapters.TaskListAdapter;

/**
 * Rejected: the task updates a reviewer sent back, grouped under their project. A row opens the
 * update again (RejectedUpdateActivity) with the reviewer's comments, to correct and resubmit it.
 * A resubmitted task is no longer rejected and leaves this list.
 */
public class RejectedListActivitiesActivity extends TeamMemberActivity implements AdapterView.OnItemClickListener {

	/** Drawer entry of this screen. */
	private static final int DRAWER_INDEX = 0;

	/**
	 * Replaced from outside through setCheckedItems; reload clears whichever list is held here in
	 * place.
	 */
	private List<BaseTask> checkedItems = new ArrayList<BaseTask>();
	private ListView listView;
	private TaskListAdapter adapter;
	private DateFormat dateFormat;
	private final List<BaseTask> tasks = new ArrayList<BaseTask>();
	/**
	 * Keys are the task id alone, or task id and associated object id joined by "_" (task "T1"
	 * with object "S9" gives "T1_S9"); TaskListAdapter receives the set to mark rows.
	 */
	private final HashSet<String> pendingTasks = new HashSet<String>();

	public List<BaseTask> getCheckedItems() {
		return checkedItems;
	}

	public void setCheckedItems(List<BaseTask> checkedItems) {
		this.checkedItems = checkedItems;
	}

	public ListView getListView() {
		return listView;
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_rejected_list);
	}

	@Override
	protected void initializeActivityState() {
		super.initializeActivityState();
		dateFormat = getApplicationSettingService().getDateDisplayFormat();
		loadTasks();
	}

	@Override
	protected void initializeActivityView() {
		super.initializeActivityView();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.rejected_status);
		final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		toolbar.setNavigationIcon(R.drawable.info_details_menu_icon);
		toolbar.setNavigationContentDescription(R.string.DETAILS_ICON);
		setupDrawer(toolbar, drawerLayout, DRAWER_INDEX);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(GravityCompat.START);
			}
		});

		listView = (ListView) findViewById(R.id.rejected_task_list);
		listView.setEmptyView(findViewById(R.id.no_rejected_tasks_text));
		listView.setOnItemClickListener(this);
		showList();
	}

	@Override
	protected void initializeResumedActivityState() {
		super.initializeResumedActivityState();
		loadTasks();
	}

	@Override
	protected void initializeResumedActivityView() {
		super.initializeResumedActivityView();
		showList();
	}

	/**
	 * Reads the rejected tasks from the local store, with the ids of the tasks that have changes
	 * waiting to be sent.
	 */
	private void loadTasks() {
		tasks.clear();
		// A null result counts as no rejected tasks.
		List<BaseTask> loaded = getTaskService().load(BaseTask.SupportedTaskCategory.Rejected);
		if (loaded != null) {
			tasks.addAll(loaded);
		}
		pendingTasks.clear();
		// If reading the queue throws, the set stays as far as it was filled.
		try {
			for (PendingItemBean item : getApplicationFactory().getPendingItemDAO().retrieve()) {
				if (item.associatedObjectId != null && !item.associatedObjectId.isEmpty()) {
					pendingTasks.add(item.getTaskId() + "_" + item.associatedObjectId);
				} else {
					pendingTasks.add(item.getTaskId());
				}
			}
		} catch (Exception e) {
			// Without the queue the rows just show no offline mark.
		}
	}

	/**
	 * One header row per project, followed by that project's rejected tasks.
	 */
	private void showList() {
		// LinkedHashMap keeps projects in the order they first occur. Tasks A(P1), B(P2), C(P1)
		// give P1:[A, C] then P2:[B]. String.valueOf turns a null project name into the key "null"
		// instead of throwing.
		Map<String, List<BaseTask>> byProject = new LinkedHashMap<String, List<BaseTask>>();
		for (BaseTask task : tasks) {
			String project = String.valueOf(task.getProjectName());
			if (!byProject.containsKey(project)) {
				byProject.put(project, new ArrayList<BaseTask>());
			}
			byProject.get(project).add(task);
		}
		// A new adapter is built on every redraw, so the bulk edit state lives in the adapter of
		// the latest draw.
		adapter = new TaskListAdapter(this, byProject, false, dateFormat, pendingTasks);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the project header rows as well; a tap is ignored during bulk edit.
		BaseTask task = adapter.getTask(position);
		// Header rows carry no object id.
		if (task.getObjectId() == null || adapter.isBulkEditMode()) {
			return;
		}
		Intent update = new Intent(this, RejectedUpdateActivity.class);
		update.putExtra("activity", task);
		startActivity(update);
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Later getIntent calls see the newest intent, while the base class's intent field keeps
		// the one from onCreate.
		setIntent(newIntent);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer, then leaves bulk edit mode, and only then leaves the
		// screen.
		if (getmDrawerLayout() != null && getmDrawerLayout().isDrawerOpen(GravityCompat.START)) {
			getmDrawerLayout().closeDrawer(GravityCompat.START);
		} else if (adapter != null && adapter.isBulkEditMode()) {
			adapter.exitBulkEditMode();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Marks every checked task complete on the server, or queues it when offline. The list is
	 * read again when the last one is done.
	 */
	public void completeTheActivities() {
		// The copy keeps the loop independent of reload clearing checkedItems; with nothing
		// checked no loader appears.
		final List<BaseTask> toComplete = new ArrayList<BaseTask>(checkedItems);
		if (toComplete.isEmpty()) {
			return;
		}
		showLoader();
		CompleteTasksHandler handler = new CompleteTasksHandler(this, toComplete.size());
		for (BaseTask task : toComplete) {
			getTaskService().completeTask(task, handler);
		}
	}

	class CompleteTasksHandler extends AbstractDataUpdateHandler<BaseTask> {
		private int remaining;
		private int queued;

		CompleteTasksHandler(TeamMemberActivity activity, int count) {
			super(activity);
			this.remaining = count;
		}

		@Override
		public void updateSucceeded(BaseTask data) {
			oneDone();
		}

		@Override
		public void addedToPendingQueue() {
			queued++;
			oneDone();
		}

		@Override
		public void updateFailed(TeamMemberAndroidException exception) {
			// Zeroing remaining stops a second finish. With 3 tasks and the first failing, later
			// replies take remaining to -1 and -2, so oneDone never reaches 0 again.
			remaining = 0;
			dismissLoader();
			super.updateFailed(exception);
			reload();
		}

		private void oneDone() {
			// With a count of 3, the replies take remaining to 2, 1 and 0. Only at 0 does the
			// loader go, and the queued message is chosen if any task was queued.
			if (--remaining != 0) {
				return;
			}
			dismissLoader();
			Toast.makeText(RejectedListActivitiesActivity.this,
					queued > 0 ? R.string.tasks_queued_message : R.string.tasks_completed_message, Toast.LENGTH_LONG).show();
			reload();
		}
	}

	private void reload() {
		if (adapter != null && adapter.isBulkEditMode()) {
			adapter.exitBulkEditMode();
		}
		checkedItems.clear();
		loadTasks();
		showList();
	}
}
