package com.oracle.pgbu.teammember.activities;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.beans.PendingItemBean;
import com.oracle.pgbu.teammember.dao.PendingItemDAO;
import com.oracle.pgbu.teammember.model.AbstractDataLoadHandler;
import com.oracle.pgbu.teammember.model.BaseOtherAssignments;
import com.oracle.pgbu.teammember.model.BaseOtherResourceAssignmentService;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.TeamMemberAndroidException;
import com.oracle.pgbu.teammember.utils.NetworkUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import teammember.adapters.OtherAssignmentsAdapter;

/**
 * The assignments of other resources on a task. A row opens the assignment's details, where the
 * user updates it; back returns to the task's update screen.
 */
public class ListAssignmentsActivity extends TeamMemberActivity implements AdapterView.OnItemClickListener {

	private String activityObjectId;
	private String activityStatus;
	private final List<BaseOtherAssignments> assignments = new ArrayList<BaseOtherAssignments>();
	private final HashSet<String> pendingAssignments = new HashSet<String>();
	private OtherAssignmentsAdapter adapter;

	@Override
	protected void setView() {
		setContentView(R.layout.list_assignments_screen);
	}

	@Override
	protected void initializeActivityState() {
		super.initializeActivityState();
		// The update screen passes the id as text, the assignment screen as it holds it.
		activityObjectId = String.valueOf(intent.getExtras().get("activityObjectId"));
		activityStatus = intent.getStringExtra("activityStatus");
		try {
			for (PendingItemBean item : getApplicationFactory().getPendingItemDAO().retrieve()) {
				if (activityObjectId.equals(item.getTaskId())
						&& PendingItemDAO.UPDATE_ASSIGNMNET_CATEGORY.equals(item.getSubCategory())) {
					pendingAssignments.add(new JSONObject(item.getTaskJson()).optString("assignmentObjectId"));
				}
			}
		} catch (Exception e) {
			// Without the queue the rows just show no offline mark.
		}
	}

	@Override
	protected void initializeActivityView() {
		super.initializeActivityView();
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.assignments_title);
		ListView listView = (ListView) findViewById(R.id.assignments_list);
		listView.setEmptyView(findViewById(R.id.no_assignments_text));
		adapter = new OtherAssignmentsAdapter(this, assignments, pendingAssignments);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		if (NetworkUtils.networkAvailable() && !isDemoModeLogin()) {
			showLoader();
			BaseOtherResourceAssignmentService.getInstance().retrieve(activityObjectId, new AssignmentsLoadHandler(this));
		} else {
			showAssignments(getApplicationFactory().getOtherResourceAssignmentDAO().getAssignmentsForActivity(activityObjectId));
		}
	}

	private void showAssignments(List<BaseOtherAssignments> items) {
		assignments.clear();
		if (items != null) {
			assignments.addAll(items);
		}
		adapter.notifyDataSetChanged();
	}

	class AssignmentsLoadHandler extends AbstractDataLoadHandler<List<BaseOtherAssignments>> {
		AssignmentsLoadHandler(TeamMemberActivity activity) {
			super(activity);
		}

		@Override
		public void dataLoaded(List<BaseOtherAssignments> items) {
			dismissLoader();
			showAssignments(items);
		}

		@Override
		public void dataLoadFailed(TeamMemberAndroidException exception) {
			dismissLoader();
			showAssignments(getApplicationFactory().getOtherResourceAssignmentDAO().getAssignmentsForActivity(activityObjectId));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent details = new Intent(this, AssignmentDetailActivity.class);
		details.putExtra("assignmentObject", assignments.get(position));
		details.putExtra("activityStatus", activityStatus);
		startActivity(details);
		// The details screen opens this list again when it closes.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The update screen closed when this list opened, so back opens it again for the task.
	 */
	@Override
	public void onBackPressed() {
		BaseTask task = null;
		List<BaseTask> tasks = getTaskService().load(BaseTask.SupportedTaskCategory.ActiveAndCompleted);
		if (tasks != null) {
			for (BaseTask candidate : tasks) {
				if (activityObjectId.equals(String.valueOf(candidate.getActivityObjectId()))) {
					task = candidate;
					break;
				}
			}
		}
		if (task != null) {
			Intent update = new Intent(this, UpdateActivity.class);
			update.putExtra("activity", task);
			startActivity(update);
		}
		finish();
	}
}
