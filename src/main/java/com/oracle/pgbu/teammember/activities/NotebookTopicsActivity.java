package com.oracle.pgbu.teammember.activities;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.model.TaskNote;
import com.oracle.pgbu.teammember.model.v832.V832Task;

import java.util.ArrayList;
import java.util.List;

import teammember.adapters.NotebookTopicsAdapter;

/**
 * The notebook topics of a task. A topic opens its notes, where the user can add text when the
 * project allows it; the changed notes go back to the update screen, which sends them on save.
 */
public class NotebookTopicsActivity extends TeamMemberActivity implements AdapterView.OnItemClickListener {

	static final int REQUEST_NOTEBOOK_DETAILS = 901;

	private V832Task task;
	private boolean hasNoteBookEditAccess;
	private boolean isNoteUpdated;
	private List<TaskNote> taskNotes;
	private NotebookTopicsAdapter adapter;

	@Override
	protected void setView() {
		setContentView(R.layout.notebook_topics_screen);
	}

	@Override
	protected void initializeActivityState() {
		super.initializeActivityState();
		task = (V832Task) intent.getSerializableExtra("activity");
		hasNoteBookEditAccess = intent.getBooleanExtra("hasNoteBookEditAccess", false);
		taskNotes = task.getTaskNotes() == null ? new ArrayList<TaskNote>() : new ArrayList<TaskNote>(task.getTaskNotes());
	}

	@Override
	protected void initializeActivityView() {
		super.initializeActivityView();
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.notebook_topics_title);
		ListView listView = (ListView) findViewById(R.id.notebook_topics_list);
		listView.setEmptyView(findViewById(R.id.no_notebook_topics));
		adapter = new NotebookTopicsAdapter(this, R.layout.notebook_topics_row, taskNotes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent details = new Intent(this, NotebookDetails.class);
		details.putExtra("note", taskNotes.get(position));
		details.putExtra("position", position);
		details.putExtra("hasNoteBookEditAccess", hasNoteBookEditAccess);
		startActivityForResult(details, REQUEST_NOTEBOOK_DETAILS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_NOTEBOOK_DETAILS && resultCode == RESULT_OK && data != null) {
			TaskNote note = (TaskNote) data.getSerializableExtra("note");
			int position = data.getIntExtra("position", -1);
			if (note != null && position >= 0 && position < taskNotes.size()) {
				taskNotes.set(position, note);
				task.setTaskNotes(taskNotes);
				isNoteUpdated = true;
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		Intent result = new Intent();
		result.putExtra("activity", task);
		result.putExtra("isNoteUpdated", isNoteUpdated);
		setResult(RESULT_OK, result);
		finish();
	}
}
