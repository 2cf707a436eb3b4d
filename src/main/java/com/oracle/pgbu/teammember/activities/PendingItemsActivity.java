package com.oracle.pgbu.teammember.activities;

import teammember.adapters.PendingItemsAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.beans.PendingItemBean;
import com.oracle.pgbu.teammember.services.NetworkConnectivityIntentService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pending items (drawer page 4): the tasks with updates made offline that wait to be sent, one row
 * per task (resubmitted updates first). A row opens PendingItemRow with that task's items, where
 * they can be deleted; a row the server refused offers to send it again. The queue is sent by
 * services.NetworkStatusService once the network is back.
 */
public class PendingItemsActivity extends TeamMemberActivity {

	private DrawerLayout mDrawerLayout;
	private ListView pendingItemsList;
	private View emptyView;
	private final LinkedHashMap<String, ArrayList<PendingItemBean>> pendingItemsByTask = new LinkedHashMap<String, ArrayList<PendingItemBean>>();
	private PendingItemsAdapter adapter;

	/**
	 * Reloads the list when a resync ends.
	 */
	private final BroadcastReceiver syncedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadPendingItems();
		}
	};

	@Override
	protected void setView() {
		setContentView(R.layout.activity_pending_items);
	}

	@Override
	protected void initializeActivityView() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.pendingItems);
		toolbar.setNavigationIcon(R.drawable.ic_action_navigation_menu);
		toolbar.setNavigationContentDescription(R.string.seaport_navigation_menu_desc);
		mDrawerLayout = findViewById(R.id.drawer_layout);
		setupDrawer(toolbar, mDrawerLayout, 4);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDrawerLayout.openDrawer(Gravity.START);
			}
		});

		pendingItemsList = findViewById(R.id.pending_items_list);
		emptyView = findViewById(R.id.pending_items_empty);
		pendingItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map.Entry<String, ArrayList<PendingItemBean>> entry = adapter.getItem(position);
				Intent detailIntent = new Intent(context, PendingItemRow.class);
				detailIntent.putParcelableArrayListExtra("PendingItem", entry.getValue());
				startActivity(detailIntent);
			}
		});
		loadPendingItems();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(syncedReceiver, new IntentFilter(NetworkConnectivityIntentService.ACTION_SYNCED), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(syncedReceiver, new IntentFilter(NetworkConnectivityIntentService.ACTION_SYNCED));
		}
		markActivityInitialized();
	}

	@Override
	protected void initializeResumedActivityView() {
		// Back from PendingItemRow, a deleted or sent task is gone.
		loadPendingItems();
	}

	/**
	 * Groups the queue by task (and assignment), keeping the order the items were queued in.
	 */
	private void loadPendingItems() {
		pendingItemsByTask.clear();
		for (PendingItemBean item : getApplicationFactory().getPendingItemDAO().retrieve()) {
			String key = item.getTaskId() + "_" + item.associatedObjectId;
			ArrayList<PendingItemBean> items = pendingItemsByTask.get(key);
			if (items == null) {
				items = new ArrayList<PendingItemBean>();
				pendingItemsByTask.put(key, items);
			}
			items.add(item);
		}
		adapter = new PendingItemsAdapter(this, pendingItemsByTask);
		pendingItemsList.setAdapter(adapter);
		emptyView.setVisibility(pendingItemsByTask.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			mDrawerLayout.openDrawer(Gravity.START);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if (isActivityInitialized()) {
			unregisterReceiver(syncedReceiver);
		}
		super.onDestroy();
	}
}
