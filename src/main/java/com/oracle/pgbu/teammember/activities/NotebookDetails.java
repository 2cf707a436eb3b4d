package com.oracle.pgbu.teammember.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.adapters.NotebookDetailsPagerAdapter;
import com.oracle.pgbu.teammember.model.TaskNote;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes of one notebook topic, a line each. With edit access the user writes new text for the
 * topic, which is returned to the topics screen on save.
 */
public class NotebookDetails extends TeamMemberActivity {

	private TaskNote note;
	private int position;
	private boolean hasNoteBookEditAccess;
	private EditText newNoteText;

	@Override
	protected void setView() {
		setContentView(R.layout.notebook_details_screen);
	}

	@Override
	protected void initializeActivityState() {
		super.initializeActivityState();
		note = (TaskNote) intent.getSerializableExtra("note");
		position = intent.getIntExtra("position", -1);
		hasNoteBookEditAccess = intent.getBooleanExtra("hasNoteBookEditAccess", false);
	}

	@Override
	protected void initializeActivityView() {
		super.initializeActivityView();
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(note.getTopicName());

		List<String> lines = new ArrayList<String>();
		if (note.getRawText() != null) {
			for (String line : note.getRawText().split("\n")) {
				if (!line.trim().isEmpty()) {
					lines.add(line.trim());
				}
			}
		}
		ListView listView = (ListView) findViewById(R.id.notebook_details_list);
		listView.setEmptyView(findViewById(R.id.no_notebook_text));
		listView.setAdapter(new NotebookDetailsPagerAdapter(this, lines));

		newNoteText = (EditText) findViewById(R.id.notebook_new_text);
		if (hasNoteBookEditAccess) {
			newNoteText.setVisibility(View.VISIBLE);
			newNoteText.setText(note.getRawText());
			newNoteText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					markActivityDirty();
					invalidateOptionsMenu();
				}
			});
		} else {
			newNoteText.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save_tasks, menu);
		menu.findItem(R.id.action_save).setVisible(hasNoteBookEditAccess && isActivityDirty());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (item.getItemId() == R.id.action_save) {
			note.setText(newNoteText.getText().toString());
			note.setRawText(newNoteText.getText().toString());
			Intent result = new Intent();
			result.putExtra("note", note);
			result.putExtra("position", position);
			setResult(RESULT_OK, result);
			resetDirtyActivityFlag();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (isActivityDirty()) {
			showCancelAlert(R.string.confirm_unsaved_changes_discard, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} else {
			finish();
		}
	}
}
