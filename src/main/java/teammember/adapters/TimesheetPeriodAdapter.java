/*
 * Expandable list adapter that shows timesheet periods grouped by the year and month of their
 * start date. The constructor turns each TimesheetPeriod into a display string of the form
 * Mon-dd-yyyy  -  Mon-dd-yyyy, files it under a yyyyMM key, and sorts the keys in ascending order
 * to form the group headers. getChildView and getGroupView render these strings. A row's status is
 * looked up by flattening its group and child position back into the original period list. When
 * the server reports color-code support, rows and headers are styled as current, past or future
 * relative to serverDate, and the row set through the two selection setters is highlighted.
 */
package teammember.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.ApplicationFactory;
import com.oracle.pgbu.teammember.model.FeatureManager;
import com.oracle.pgbu.teammember.model.TSBaseGlobalApplicationSetting;
import com.oracle.pgbu.teammember.model.TimesheetPeriod;
import com.oracle.pgbu.teammember.model.v1520.V1520FeatureManager;
import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("hiding")
public class TimesheetPeriodAdapter extends BaseExpandableListAdapter {
	private Context context;
	private Date serverDate;
	/**
	 * True when the global approval-level setting is AUTO_SUBMISSION; in color-code mode it
	 * selects a simpler scheme that marks only the current period and the selection.
	 */
	public boolean autoSubmission;
	/**
	 * Sorted six-character year-month keys such as 202403, one for each group; the index in this
	 * list is the group position, and each entry is also a key of listDataChild.
	 */
	private ArrayList<String> listDataHeader; // header titles
	// child data in format of header title, child title
	private HashMap<String, ArrayList<String>> listDataChild;
	/**
	 * Formats period dates as yyyy-MM-dd, so the constructor can cut fixed substrings: year at
	 * 0-4, month at 5-7, day from 8.
	 */
	DateFormat dateFormatIso = new SimpleDateFormat("yyyy-MM-dd",
			Locale.US);
	/**
	 * Parses the halves of a child string back into dates; it matches the form the constructor
	 * builds, e.g. Mar-04-2024.
	 */
	DateFormat dateFormatDisplay = new SimpleDateFormat("MMM-dd-yyyy",
			Locale.US);
	/**
	 * Maps a two-digit month to a three-letter English abbreviation; used both for child strings
	 * and for group headers.
	 */
	public HashMap monthNames = new HashMap();
	/**
	 * Maps status enum names to localized labels; several statuses share one label, e.g.
	 * RE_SUBMITTED and REVIEW_RESOURCE_MANAGER both show the submitted text.
	 */
	public HashMap statusLabels = new HashMap();
	/**
	 * -1 means no row is selected, because no real position equals it.
	 */
	private int selectedChildPosition = -1;
	private int selectedGroupPosition = -1;

	/**
	 * Assigned once in the constructor and unboxed by both view methods.
	 */
	private Boolean colorCodesSupported;
	private List<TimesheetPeriod> periods;

	/**
	 * Every element of the list is cast to TimesheetPeriod. serverDate is the reference point for
	 * current, past and future coloring.
	 */
	public TimesheetPeriodAdapter(Context context,
			List timesheetPeriodResponse, Date serverDate) {
		// Check for AUTO_SUBMISSION TimesheetApprovalLevels.
		autoSubmission = getTSGlobalApplicationSettingService()
				.getTsApprovalLevels().equals("AUTO_SUBMISSION");

		// Keys are the month text cut from a yyyy-MM-dd string, so they carry the leading zero.
		monthNames.put("01", "Jan");
		monthNames.put("02", "Feb");
		monthNames.put("03", "Mar");
		monthNames.put("04", "Apr");
		monthNames.put("05", "May");
		monthNames.put("06", "Jun");
		monthNames.put("07", "Jul");
		monthNames.put("08", "Aug");
		monthNames.put("09", "Sep");
		monthNames.put("10", "Oct");
		monthNames.put("11", "Nov");
		monthNames.put("12", "Dec");

		statusLabels.put("NOT_STARTED",
				context.getText(R.string.TEXT_NOT_STARTED).toString());
		statusLabels.put("ACTIVE",
				context.getText(R.string.TEXT_ACTIVE).toString());
		statusLabels.put("RE_ACTIVE",
				context.getText(R.string.TEXT_ACTIVE).toString());
		statusLabels.put("IN_PROGRESS",
				context.getText(R.string.TEXT_IN_PROGRESS).toString());
		statusLabels.put("SUBMITTED",
				context.getText(R.string.TEXT_SUBMITTED).toString());
		statusLabels.put("RE_SUBMITTED",
				context.getText(R.string.TEXT_SUBMITTED).toString());
		statusLabels.put("REVIEW_RESOURCE_MANAGER",
				context.getText(R.string.TEXT_SUBMITTED).toString());
		statusLabels.put("RE_SUBMIT_RESOURCE_MANAGER",
				context.getText(R.string.TEXT_SUBMITTED).toString());
		statusLabels.put("APPROVED",
				context.getText(R.string.TEXT_APPROVED).toString());
		statusLabels.put("RESOURCE_MANAGER_APPROVED",
				context.getText(R.string.TEXT_RESOURCE_MANAGER_APPROVED)
						.toString());
		statusLabels.put("PROJECT_MANAGER_APPROVED",
				context.getText(R.string.TEXT_PROJECT_MANAGER_APPROVED)
						.toString());
		statusLabels.put("REJECTED",
				context.getText(R.string.TEXT_REJECTED).toString());
		
		// Three parallel lists hold each period's ISO start date, ISO end date and status name at
		// the same index.
		ArrayList<String> startDates = new ArrayList(timesheetPeriodResponse.size());
		ArrayList<String> endDates = new ArrayList(timesheetPeriodResponse.size());
		ArrayList<String> statuses = new ArrayList(timesheetPeriodResponse.size());
	  
		int size = timesheetPeriodResponse.size();
		for (int j = 0; j < size; j++) {
			startDates.add(dateFormatIso.format(((TimesheetPeriod)(timesheetPeriodResponse.get(j))).getStartDate()).toString());
			endDates.add(dateFormatIso.format(((TimesheetPeriod)(timesheetPeriodResponse.get(j))).getEndDate()).toString());

			statuses.add(((TimesheetPeriod)(timesheetPeriodResponse.get(j))).getStatus().toString());
		}
		HashMap dateSet = new HashMap();

		// Group dates into Months for Grouping in SIMPLE EXPANDABLE
		// ListView
		for (int j = 0; j < size; j++) {
			// The group key is the year plus the month of the start date, e.g. 2024-03-04 gives
			// 202403; a period that ends in the next month still goes under its start month.
			String tempYearMonth = startDates.get(j).substring(0,
					4)
					+ startDates.get(j).substring(5, 7);
			// For a month already seen, the string is appended and no new list is made. Start
			// 2024-03-04 and end 2024-03-10 build Mar-04-2024  -  Mar-10-2024, with two spaces on
			// each side of the dash.
			if (dateSet.containsKey(tempYearMonth)) {
				((ArrayList) dateSet.get(tempYearMonth))
						.add((String) monthNames
								.get(startDates.get(j).substring(
										5, 7))
								+ "-" + startDates.get(j).substring(8)
								+ "-"
								+ startDates.get(j).substring(0, 4)
								+ "  -  "
								+ (String) monthNames.get(endDates
										.get(j).substring(5, 7)) + "-"
								+ endDates.get(j).substring(8) + "-"
								+ endDates.get(j).substring(0, 4));
				continue;
			}
			// The first period of a month starts a new list; within a month, children keep the
			// input order.
			ArrayList daylist = new ArrayList();
			daylist.add((String) monthNames.get(startDates.get(j)
					.substring(5, 7))
					+ "-"
					+ startDates.get(j).substring(8)
					+ "-"
					+ startDates.get(j).substring(0, 4)
					+ "  -  "
					+ (String) monthNames.get(endDates.get(j)
							.substring(5, 7))
					+ "-"
					+ endDates.get(j).substring(8)
					+ "-"
					+ endDates.get(j).substring(0, 4));
			dateSet.put(tempYearMonth, daylist);
		}
		// HashMap order is arbitrary, so the entries are sorted by key; yyyyMM strings sort
		// lexically in date order, e.g. 202312 before 202401.
		ArrayList dateList = new ArrayList(dateSet.entrySet());
		// Sort items ASC for display in SimpleExpandableListView
		Collections.sort(dateList, new Comparator() {

			@Override
			public int compare(Object first, Object second) {
				Map.Entry o1 = (Map.Entry) first;
				Map.Entry o2 = (Map.Entry) second;
				return ((String) o1.getKey()).compareTo((String) o2.getKey());
			}

		});

		// Decides once whether the row and header views apply current, past or future styling.
		colorCodesSupported = getFeatureManager().supports(
				V1520FeatureManager.V1520SupportedFeature.COLOR_CODES);

		// The map itself stays unsorted; only the header list fixes group order, and children are
		// always fetched by key.
		HashMap<String, ArrayList<String>> lDataChild = dateSet;

		size = dateList.size();
		String[] lDataHeader = new String[size];
		for (int j = 0; j < size; j++) {
			// A map entry's toString gives key=value, so its first six characters are the yyyyMM
			// key.
			lDataHeader[j] = dateList.get(j).toString().substring(0, 6);
		}
		ArrayList<String> lDataHeaderAL = new ArrayList(Arrays.asList(lDataHeader));
		this.context = context;
		// Kept in input order so flatChildIndex can map a row back to its period.
		this.periods = timesheetPeriodResponse;
		this.serverDate = serverDate;
		listDataHeader = lDataHeaderAL;
		listDataChild = lDataChild;
	}

	private FeatureManager getFeatureManager() {
		return getApplicationFactory().getFeatureManager();
	}

	/**
	 * Cast to the settings type that provides getTsApprovalLevels, which the constructor reads.
	 */
	private TSBaseGlobalApplicationSetting getTSGlobalApplicationSettingService() {
		return (TSBaseGlobalApplicationSetting) getApplicationFactory()
				.getTSGlobalApplicationSettingService();
	}

	/**
	 * Overridable hook; both lookups above go through it to reach the application factory.
	 */
	protected ApplicationFactory getApplicationFactory() {
		return TeamMemberApplication.getAppFactory();
	}

	/**
	 * Reads the color of a view whose background is a ColorDrawable, as left by
	 * setBackgroundColor; any other background type throws ClassCastException.
	 */
	public int getBackgroundColor(TextView view) {
		ColorDrawable cd = (ColorDrawable) view.getBackground();
		return cd.getColor();
	}

	/**
	 * Turns a group/child position into an index in periods by adding up the sizes of all earlier
	 * groups, e.g. groups of 3 and 2 children put group 2, child 1 at index 6. This gives the
	 * right period only when periods arrive ordered by start month, the same order as the groups.
	 */
	public int flatChildIndex(int groupPos, int childPos) {
		int offset = 0;
		for (int i = 0; i < groupPos; i++) {
			offset += listDataChild.get(listDataHeader.get(i).toString())
					.size();
		}
		return offset + childPos;
	}

	/**
	 * Stores the row to highlight; it takes effect the next time the list calls getChildView.
	 */
	public void setSelectedChildPosition(int childPosition) {
		selectedChildPosition = childPosition;
	}

	public void setSelectedGroupPosition(int groupPosition) {
		selectedGroupPosition = groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Resolves the group's key, then returns the child display string; positions out of range
		// throw.
		return ((ArrayList) this.listDataChild.get(this.listDataHeader
				.get(groupPosition))).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are unique only within one group.
		return childPosition;
	}

	/**
	 * Builds one period row: the formatted range, the status label, and the bar color, text color
	 * and font for the row's state.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final String childText = (String) getChild(groupPosition, childPosition);

		ChildViewHolder holder;
		// View holder pattern: a new view stores its three text views in its tag, and a recycled
		// view reuses them. Each styling branch below therefore resets colors and fonts, since a
		// recycled view keeps the previous row's look.
		if (convertView == null) {
			holder = new ChildViewHolder();
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.timesheet_period_list, null);
			TextView status = (TextView) convertView
					.findViewById(R.id.timeSheetstatus);
			TextView rangeTextView = (TextView) convertView
					.findViewById(R.id.periodTime);
			// Colored status indicator of the row
			TextView backgroundView = (TextView) convertView
					.findViewById(R.id.colorbar);
			holder.backgroundView = backgroundView;
			holder.rangeView = rangeTextView;
			holder.statusView = status;
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		View row = convertView;
		// Reformats the range in the user's date format; new Date(String) parses each half of the
		// child string.
		DateFormat dateFormat = new SimpleDateFormat(
				CommonUtilities.getDateFormatString());
		String dateString = childText;
		String[] ds = dateString.split(" - ");
		String range = dateFormat.format(new Date(ds[0])) + " - "
				+ dateFormat.format(new Date(ds[1]));
		holder.rangeView.setText(range);
		// The status comes from the original period list through flatChildIndex, not from the
		// child string.
		String status = this.periods
				.get(flatChildIndex(groupPosition, childPosition))
				.getStatus().toString();
		holder.statusView.setText((CharSequence) this.statusLabels.get(status));

		LinearLayout mainLayout = (LinearLayout) convertView
				.findViewById(R.id.timesheetPeriodRow);

		// Color-code mode: classify the period against serverDate, then style it by approval mode.
		if (this.colorCodesSupported.booleanValue()) {

			Boolean isCurrent = Boolean.FALSE;
			Boolean isPast = Boolean.FALSE;
			Boolean isFuture = Boolean.FALSE;

			String lString = getChild(groupPosition, childPosition).toString();
			// For Mar-04-2024  -  Mar-10-2024, indexOf finds the single-space dash group at 12, so
			// dtFrom keeps one trailing space, which parse ignores, and locDash + 4 lands on 16,
			// the first character of the end date.
			int locDash = lString.indexOf(" - ");

			String dtFrom = lString.substring(0, locDash);
			String dtTo = lString.substring(locDash + 4, lString.length());

			Date startDate = null;
			Date endDate = null;
			try {
				startDate = dateFormatDisplay.parse(dtFrom);
				endDate = dateFormatDisplay.parse(dtTo);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Current means serverDate falls within the period with both ends inclusive; because
			// && binds tighter than ||, the last two tests form one clause. A serverDate equal to
			// either parsed midnight date counts as current.
			if (serverDate.compareTo(startDate) == 0
					|| serverDate.compareTo(endDate) == 0
					|| serverDate.compareTo(startDate) > 0
					&& serverDate.compareTo(endDate) < 0) {
				isCurrent = Boolean.TRUE;
			} else if (serverDate.compareTo(endDate) > 0) {
				isPast = Boolean.TRUE;
			} else if (serverDate.compareTo(startDate) < 0) {
				isFuture = Boolean.TRUE;
			}
			// Approval mode: the bar turns red for reopened or rejected periods and for past
			// periods still ACTIVE, takes the selected color for any other current period, and
			// stays white otherwise.
			if (!autoSubmission) {
				mainLayout.setBackgroundResource(R.drawable.background_row);

				// Defaults
				holder.rangeView.setTextColor(Color.BLACK);
				holder.statusView.setTextColor(Color.BLACK);

				holder.backgroundView.setBackgroundColor(context.getResources()
						.getColor(R.color.white));

				if (isCurrent) {
					holder.rangeView.setTypeface(Typeface.DEFAULT_BOLD);
					holder.statusView.setTypeface(Typeface.DEFAULT_BOLD);
					if (status.equals("RE_ACTIVE") || status.equals("REJECTED")) {
						holder.backgroundView.setBackgroundColor(context.getResources()
								.getColor(R.color.red));
					} else if (status.equals("RE_ACTIVE")
							|| status.equals("REJECTED")) {
						holder.backgroundView.setBackgroundColor(context.getResources()
								.getColor(R.color.white));
					} else {
						holder.backgroundView.setBackgroundColor(context.getResources()
								.getColor(R.color.selectedItemColor));
					}
				} else if (isPast) {
					holder.rangeView.setTypeface(Typeface.DEFAULT);
					holder.statusView.setTypeface(Typeface.DEFAULT);
					// Only past periods also flag ACTIVE in red; current and future ones do not.
					if (status.equals("RE_ACTIVE") || status.equals("REJECTED")
							|| status.equals("ACTIVE")) {
						holder.backgroundView.setBackgroundColor(context.getResources()
								.getColor(R.color.red));
					} else {
						holder.backgroundView.setBackgroundColor(context.getResources()
								.getColor(R.color.white));
					}
				} else if (isFuture) {
					holder.rangeView.setTypeface(Typeface.DEFAULT);
					holder.statusView.setTypeface(Typeface.DEFAULT);
					if (status.equals("RE_ACTIVE") || status.equals("REJECTED")) {
						holder.backgroundView.setBackgroundColor(context.getResources()
								.getColor(R.color.red));
					} else {
						holder.backgroundView.setBackgroundColor(context.getResources()
								.getColor(R.color.white));
					}
				}

				// Selected row
				if (groupPosition == this.selectedGroupPosition
						&& childPosition == this.selectedChildPosition) {
					// Selection fills the row with the selected color. A white bar is switched to
					// that color so it blends in, while a red bar stays visible.
					mainLayout.setBackgroundResource(R.color.selectedItemColor);

					int bck = context.getResources().getColor(R.color.white);

					// The bar has just received a ColorDrawable from setBackgroundColor above, so
					// the cast inside getBackgroundColor holds.
					if (getBackgroundColor(holder.backgroundView) == bck) {
						holder.backgroundView.setBackgroundColor(context.getResources()
								.getColor(R.color.selectedItemColor));
					}

					holder.rangeView.setTextColor(Color.WHITE);
					holder.statusView.setTextColor(Color.WHITE);

					// The current period keeps its normal look when selected
					if (isCurrent) {
						// The current period is restyled as if it were not selected.
						mainLayout
								.setBackgroundResource(R.drawable.background_row);
						holder.rangeView.setTextColor(Color.BLACK);
						holder.statusView.setTextColor(Color.BLACK);

						holder.backgroundView.setBackgroundColor(context.getResources()
								.getColor(R.color.white));

						holder.rangeView.setTypeface(Typeface.DEFAULT_BOLD);
						holder.statusView.setTypeface(Typeface.DEFAULT_BOLD);
						if (status.equals("RE_ACTIVE")
								|| status.equals("REJECTED")) {
							holder.backgroundView.setBackgroundColor(context.getResources()
									.getColor(R.color.red));
						} else if (status.equals("RE_ACTIVE")
								|| status.equals("REJECTED")) {
							holder.backgroundView.setBackgroundColor(context.getResources()
									.getColor(R.color.white));
						} else {
							holder.backgroundView.setBackgroundColor(context.getResources()
									.getColor(R.color.selectedItemColor));
						}
					}
				}
			} else {

				// Auto-submission: no status colors; only the current period gets a bold font and
				// a bar in the selected color.
				mainLayout.setBackgroundResource(R.drawable.background_row);
				if (isCurrent) {
					holder.rangeView.setTypeface(Typeface.DEFAULT_BOLD);
					holder.statusView.setTypeface(Typeface.DEFAULT_BOLD);

					holder.rangeView.setTextColor(Color.BLACK);
					holder.statusView.setTextColor(Color.BLACK);
					holder.backgroundView.setBackgroundColor(context.getResources()
							.getColor(R.color.selectedItemColor));
				} else {
					holder.rangeView.setTypeface(Typeface.DEFAULT);
					holder.statusView.setTypeface(Typeface.DEFAULT);

					holder.rangeView.setTextColor(Color.BLACK);
					holder.statusView.setTextColor(Color.BLACK);

					holder.backgroundView.setBackgroundColor(context.getResources()
							.getColor(R.color.white));
				}

				// Selected row
				if (groupPosition == this.selectedGroupPosition
						&& childPosition == this.selectedChildPosition) {
					mainLayout.setBackgroundResource(R.color.selectedItemColor);
					holder.backgroundView.setBackgroundColor(context.getResources()
							.getColor(R.color.selectedItemColor));
					holder.rangeView.setTextColor(Color.WHITE);
					holder.statusView.setTextColor(Color.WHITE);
					// When selected, the current row keeps its bar and its bold black text but
					// goes back to the normal row background.
					if (isCurrent) {
						mainLayout
								.setBackgroundResource(R.drawable.background_row);
						holder.backgroundView.setBackgroundColor(context.getResources()
								.getColor(R.color.selectedItemColor));
						holder.rangeView.setTextColor(Color.BLACK);
						holder.statusView.setTextColor(Color.BLACK);
						holder.rangeView.setTypeface(Typeface.DEFAULT_BOLD);
						holder.statusView.setTypeface(Typeface.DEFAULT_BOLD);
					}
				}
			}
		} else {
			// Without color codes the bar is hidden, and only the selection changes the background
			// and text color.
			holder.backgroundView.setVisibility(View.GONE);
			if ((groupPosition == this.selectedGroupPosition)
					&& (childPosition == this.selectedChildPosition)) {
				mainLayout.setBackgroundResource(R.color.selectedItemColor);
				holder.rangeView.setTextColor(Color.WHITE);
				holder.statusView.setTextColor(Color.WHITE);
			} else {
				mainLayout.setBackgroundResource(R.drawable.background_row);
				holder.rangeView.setTextColor(Color.BLACK);
				holder.statusView.setTextColor(Color.BLACK);
			}
		}

		// Accessibility text for the range fills the localized pattern with the timesheet-period
		// label and the raw child string.
		String contentDescription = MessageFormat.format(
				(String) context
						.getText(R.string.ACCESSIBILITY_LABEL_DATE_TIME),
				(String) context.getText(R.string.TEXT_TIMESHEET_PERIOD),
				childText);
		holder.rangeView.setContentDescription(contentDescription);
		// The two concatenated strings form the MessageFormat pattern, and the status label is its
		// only argument.
		contentDescription = MessageFormat.format(
				(String) context.getText(R.string.timesheets)
						+ (String) context.getText(R.string.status),
				((String) this.statusLabels.get(status)).toString());

		holder.statusView.setContentDescription(contentDescription);
		return row;

	}

	/**
	 * Unlike getChild, this does not throw for a bad group position: the catch leaves the count at
	 * 0.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		try {
			size = ((ArrayList) this.listDataChild.get(this.listDataHeader
					.get(groupPosition))).size();
		} catch (Exception localException) {
			// Unknown group: no children
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return this.listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	/**
	 * Renders a month header, e.g. key 202403 becomes Mar, 2024, and in color-code mode makes it
	 * bold when any period in that month is current.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		String headerTitle = (String) getGroup(groupPosition);
		ExpandableListView mExpandableListView = (ExpandableListView) parent;
		// The parent is cast to ExpandableListView, and the group is expanded again each time its
		// header is drawn.
		mExpandableListView.expandGroup(groupPosition);
		
		GroupViewHolder holder;
		View row = convertView;
		if (convertView == null) {
			holder = new GroupViewHolder();
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.timesheet_period_list_parent_groupview, null);
			TextView header = (TextView) convertView
					.findViewById(R.id.monthwithYear);
			holder.headerView = header;
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		row = convertView;
		holder.headerView.setText((String) this.monthNames.get(headerTitle
				.substring(4, 6))
				+ ", " + headerTitle.substring(0, 4));

		if (this.colorCodesSupported.booleanValue()) {

			// Scans every child of the group with the same inclusive current-period test as
			// getChildView.
			int total = ((ArrayList) this.listDataChild
					.get(this.listDataHeader.get(groupPosition).toString()))
					.size();
			boolean currentPeriodFound = false;
			for (int i = 0; i < total; i++) {
				String lString = getChild(groupPosition, i).toString();
				int locDash = lString.indexOf(" - ");
				String dtFrom = lString.substring(0, locDash);
				String dtTo = lString.substring(locDash + 4, lString.length());
				Date startDate = null;
				Date endDate = null;
				try {
					
					startDate = dateFormatDisplay.parse(dtFrom);
					endDate = dateFormatDisplay.parse(dtTo);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The null checks skip children whose dates failed to parse, so such a period
				// never marks its month as current.
				if ((startDate != null) && (endDate != null)
						&& (serverDate.compareTo(startDate) == 0
								|| serverDate.compareTo(endDate) == 0 || serverDate
								.compareTo(startDate) > 0
								&& serverDate.compareTo(endDate) < 0)) {
					currentPeriodFound = true;
				}
			}
			if (currentPeriodFound) {
				holder.headerView.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				holder.headerView.setTypeface(Typeface.DEFAULT);
			}
		}

		return row;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift when the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the bar, range and status views of one period row, stored in that row's tag.
	 */
	static class ChildViewHolder {
		TextView backgroundView;
		TextView rangeView;
		TextView statusView;
	}

	static class GroupViewHolder {
		TextView headerView;
	}

}
