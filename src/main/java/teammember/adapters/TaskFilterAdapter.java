/*
 * Supplies the rows and checkbox behaviour of the filter list in a TaskFilterActivity, one tab per
 * instance: locations, projects, WBS entries, activity types (tab 3) or primary resources. Each
 * constructor stores the lists for its tab and sizes mCheckedState, a per-position flag array that
 * getView reads to tick checkboxes. Checked items are kept as list indices in static sets, so
 * every instance shares them, with one set for the applied section and one for the available
 * ("Other") section of each tab. Clicks go through the listener that setCheckboxListener attaches
 * in getView: it updates the flags and the sets together, mirrors a check onto the same item in
 * the other section, ticks visible rows directly and reports to the activity. getCheckedItems
 * exposes the sets, and the restore, set and clear methods refill or empty them.
 */
package teammember.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.activities.TaskFilterActivity;
import com.oracle.pgbu.teammember.model.BaseApplicationSettingService;
import com.oracle.pgbu.teammember.model.FilterWBSObject;
import com.oracle.pgbu.teammember.model.TaskLocation;
import com.oracle.pgbu.teammember.model.TaskSummary;
import com.oracle.pgbu.teammember.utils.CommonUtilities;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Row layouts by tab: locations have All at 0 and Nearby at 1, then either the Other header at 2
 * with available rows from 3, or the Applied header at 2, applied rows from 3, the Other header at
 * size+3 and available rows from size+4. Projects have no Nearby row, so each of these positions
 * is one lower. WBS puts a Children row at 1 and otherwise matches locations. Resources have All
 * at 0 and names from 1, and activity types use one row per summary.
 */
public class TaskFilterAdapter extends BaseAdapter {
    /**
     * Indices of checked available locations: positions in the available location list, or after a
     * search, positions in the full location detail list. The set is static, so it is shared by
     * every instance and kept when a new adapter is built.
     */
    private static Set<Integer> locationCheckedItems = new HashSet<Integer>();
    private static Set<Integer> projectCheckedItems = new HashSet<Integer>();
    private static Set<Integer> wbsCheckedItems = new HashSet<Integer>();
    /**
     * Indices of checked applied items, one set per tab, pointing into the applied lists of the
     * instance that filled them; updateCheckedStates rebuilds them from the available sets.
     */
    private static Set<Integer> appliedLocationCheckedItems = new HashSet<Integer>();
    private static Set<Integer> appliedProjectCheckedItems = new HashSet<Integer>();
    private static Set<Integer> appliedWbsCheckedItems = new HashSet<Integer>();
    /**
     * Built once when the class loads, from the system configuration's locale, and used for
     * distances and task counts.
     */
    private static NumberFormat nf = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale);
    /**
     * Static and reassigned by every constructor, so all instances call the activity passed to the
     * most recent constructor.
     */
    private static TaskFilterActivity activity;
    
    private List<String> primaryResourcesList = new ArrayList<String>();
    private List<String> projectNameList;
    private List<String> wbsNameList;
    private List<String> wbsProjectNameList;
    private List<TaskLocation> locationList;
    private List<TaskLocation> locationDetailList;
    /**
     * Empty by default, so getCount, getView and the click handler see zero applied rows on
     * instances whose constructor does not supply this list, such as the location search
     * constructor.
     */
    private List<TaskLocation> appliedLocationDetails = new ArrayList<TaskLocation>();
    /**
     * The project search constructor leaves these applied project lists empty, so its rows are
     * laid out without an Applied header.
     */
    private List<String> appliedProjectNameList = new ArrayList();
    private List<String> projectIdList;
    private List<String> appliedProjectIdList = new ArrayList();
    /**
     * Applied WBS names, object ids and project names are parallel lists; one index in each
     * describes one applied entry.
     */
    private List<String> appliedWbsNameList = new ArrayList();
    private List<Long> appliedWbsObjIdList = new ArrayList();
    private List<String> appliedWbsProjectNameList = new ArrayList();
    private List<String> projectNameDetailList;
    private List<String> wbsNameDetailList;
    private List<Long> wbsObjectIdList;
    /**
     * Activity-type summaries for tab 3, where each row position is the summary's index.
     */
    private List<TaskSummary> taskSummarySet;
    /**
     * One flag per list position, not per item index: position p of the current tab's layout is
     * ticked when mCheckedState[p] is true, and index 0 is the All row. Each constructor sizes it
     * for its tab, and every write turns an item index into a position by adding that tab's
     * offset.
     */
    private boolean []mCheckedState;
    private String activityType;    
    private String selectedPrimaryResource;
    /**
     * True for the search constructors; their clicks store indices into the full detail lists
     * instead of positions in the shown result list.
     */
    private boolean isSearchStarted = false;
    /**
     * Tab codes compared with selectedTab; code 3 is the activity-type tab and appears in the code
     * as a bare literal.
     */
    private static final int LOCATION = 0;
    private static final int PROJECT = 1;
    private static final int WBS = 2;
    private static final int RESOURCE_FILTER = 4;
    private int selectedTab;
    /**
     * Holds the WBS hierarchy read by checkChildWbs and the Children flag that getView shows on
     * row 1 of the WBS tab.
     */
    private FilterWBSObject filterWBS;
    /**
     * Working lists for checkChildWbs, cleared at the start of each call: first the names, ids and
     * projects of checked WBS entries, then those of the entries found beneath them.
     */
    private List<String> newWbsApplied = new ArrayList<String>();
    private List<Long> newWbsObjectIdApplied = new ArrayList<Long>();
    private List<String> newProjectApplied = new ArrayList<String>();
    private List<String> childWbsNameList = new ArrayList<String>();
    private List<Long> childWbsObjectIdList = new ArrayList<Long>();
    private List<String> childProjectNameList = new ArrayList<String>();
    /**
     * Raised by project and WBS clicks made through this instance; updateCheckedStates reads them
     * on the resource tab.
     */
    private boolean isCheckedProject = false;
    private boolean isCheckedWbs = false;
    private boolean isCheckedProjectOrWbs = false;
    
    /**
     * Scans locationList for the smallest distance in miles from the activity's current location.
     * It starts from the first entry and replaces it only on a strictly smaller distance, so ties
     * keep the earlier location. Example: distances 4.2, 1.5, 1.5 pick the second entry. The list
     * must not be empty; getView calls this only when it has entries.
     */
    private String getNearestLocationName ()  {
        Double distance;
        TaskLocation nearestLocation;
        distance = CommonUtilities.calculateDistanceInMiles(activity.getCurrentLocation(), locationList.get(0).getLatitude(),  locationList.get(0).getLongitude());
        nearestLocation=locationList.get(0);
        
        for (TaskLocation taskLocation : locationList)  {
            Double locationDistance = CommonUtilities.calculateDistanceInMiles(activity.getCurrentLocation(), taskLocation.getLatitude(),  taskLocation.getLongitude());

            if (distance > locationDistance)  {
                distance = locationDistance;
                nearestLocation=taskLocation;
            }
        }
        
        // Built as "name,state", or "name,country" when the state is an empty string, the same
        // text that rows display and that the click handler and selectLocationsWithinDistance
        // compare against.
        return nearestLocation.getName()+","+ ((!nearestLocation.getState().equals(""))?nearestLocation.getState():nearestLocation.getCountry());
    }

    /**
     * Clears every checked item of the current tab, used when its All row is checked. With applied
     * items present it first clears the available set at positions index+size+4 for locations,
     * then hands the applied set to markAvailableUnchecked; with none, it leaves the available set
     * to markAvailableUnchecked, which then uses offset 3. Flags are always cleared and indices
     * removed; checkboxes are unticked only for rows that exist as children.
     */
    private void markAllUnchecked(ListView listView, int size) {
        ViewGroup row;
        CheckBox checkBox;

        if (this.selectedTab == LOCATION) {
            if (size != 0) {
                for (Iterator<Integer> iter = locationCheckedItems.iterator(); iter
                        .hasNext();) {
                    Integer index = iter.next();
                    // The position is used as the child index with no first-visible offset;
                    // getChildAt gives null past the last child, and then only the flag changes.
                    // Example: size 2, index 1 gives 7.
                    row = (ViewGroup) listView.getChildAt(index+size+4);
                    if (row != null) {
                        checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
                        checkBox.setChecked(false);
                    }
                    mCheckedState[index+size+4] = false;
                    // Removing through the iterator keeps the loop valid while the set empties.
                    iter.remove();
                }
                markAvailableUnchecked(listView, size);
            } else {
                markAvailableUnchecked(listView, size);
            }
        } else {
            if (size != 0) {
                // This branch uses row index+size+3 on the project tab and index+size+4 on the WBS tab.
                Iterator<Integer> iter;
                // Project and WBS checks use separate static sets, picked here by tab.
                if (this.selectedTab == PROJECT) {
                    iter = projectCheckedItems.iterator();
                } else {
                    iter = wbsCheckedItems.iterator();
                }
                while (iter.hasNext()) {
                    Integer index = iter.next();
                    row = (ViewGroup) listView.getChildAt(index+size+(this.selectedTab == PROJECT ? 3 : 4));
                    if (row != null) {
                        checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
                        checkBox.setChecked(false);
                    }
                    mCheckedState[index+size+(this.selectedTab == PROJECT ? 3 : 4)] = false;
                    iter.remove();
                }
                markAvailableUnchecked(listView, size);
            } else {
                markAvailableUnchecked(listView, size);
            }
        }
    }

    /**
     * Unchecks the applied items when applied items are shown, otherwise
     * the available items.
     */
    private void markAvailableUnchecked(ListView listView, int size) {

        ViewGroup row;
        CheckBox checkBox;

        // A positive size means an applied section exists, and its rows start at position 3, so
        // applied index 0 is position 3; otherwise the available rows start there instead.
        if (this.selectedTab == LOCATION) {
            Set<Integer> checkedSet;
            if (size > 0) {
                checkedSet = appliedLocationCheckedItems;
            } else {
                checkedSet = locationCheckedItems;
            }
            for (Iterator<Integer> iter = checkedSet.iterator(); iter
                    .hasNext();) {
                Integer index = iter.next();
                row = (ViewGroup) listView.getChildAt(index+3);
                if (row != null) {
                    checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
                    checkBox.setChecked(false);
                }
                mCheckedState[index+3] = false;
                iter.remove();
            }
        } else {
            Set<Integer> checkedSet;
            if (this.selectedTab == PROJECT) {
                if (size > 0) {
                    checkedSet = appliedProjectCheckedItems;
                } else {
                    checkedSet = projectCheckedItems;
                }
            } else {
                if (size > 0) {
                    checkedSet = appliedWbsCheckedItems;
                } else {
                    checkedSet = wbsCheckedItems;
                }
            }
            for (Iterator<Integer> iter = checkedSet.iterator(); iter
                    .hasNext();) {
                Integer index = iter.next();
                // Row index+2 for projects (no "Nearby" row), index+3 for WBS (with "Children").
                row = (ViewGroup) listView.getChildAt(index + (this.selectedTab == PROJECT ? 2 : 3));
                if (row != null) {
                    checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
                    checkBox.setChecked(false);
                }
                mCheckedState[index + (this.selectedTab == PROJECT ? 2 : 3)] = false;
                iter.remove();
            }
        }
    }
    
    /**
     * Fills the Other header's detail text with how many available items of the current tab are
     * checked, using the filter_available pattern, and hides the text with GONE when none are.
     * Example: three checked projects fill the pattern with "3".
     */
    private void setAvailableCount(TextView availableCount) {
        String sAvailable = activity.getResources().getString(R.string.filter_available);
        if (this.selectedTab == LOCATION && locationCheckedItems.size()> 0) {
            // The count goes in as a String, so MessageFormat inserts the digits as text rather
            // than formatting a number.
            Object[] args = {locationCheckedItems.size()+""};
            availableCount.setText(MessageFormat.format(sAvailable, args));
            availableCount.setVisibility(View.VISIBLE);
        } else if (this.selectedTab == PROJECT  && projectCheckedItems.size()> 0) {
            Object[] args = {projectCheckedItems.size()+""};
            availableCount.setText(MessageFormat.format(sAvailable, args));
            availableCount.setVisibility(View.VISIBLE);
        } else if (this.selectedTab == WBS  && wbsCheckedItems.size()> 0) {
            Object[] args = {wbsCheckedItems.size()+""};
            availableCount.setText(MessageFormat.format(sAvailable, args));
            availableCount.setVisibility(View.VISIBLE);
        } else {
            availableCount.setVisibility(View.GONE);
        }
    }

    /**
     * Empties all six static sets, which resets checks for every tab and every instance;
     * mCheckedState is left as it is, so callers redraw with fresh flags.
     */
    public void clearAllCheckedItems() {
        appliedLocationCheckedItems.clear();
        appliedProjectCheckedItems.clear();
        appliedWbsCheckedItems.clear();
        locationCheckedItems.clear();
        projectCheckedItems.clear();
        wbsCheckedItems.clear();
    }
    
    /**
     * Drops only the applied-section checks, keeping the available ones.
     */
    public void clearAppliedCheckedItems() {
        appliedLocationCheckedItems.clear();
        appliedProjectCheckedItems.clear();
        appliedWbsCheckedItems.clear();
    }
    
    /**
     * Keys differ from the tab codes: 0 and 1 give the available and applied location sets, 2 and
     * 3 the project sets, 4 and 5 the WBS sets, and any other key falls through to the applied WBS
     * set. The parameter hides the field of the same name. The static set itself is returned, so a
     * caller that changes it changes the adapter's checks.
     */
    public Set getCheckedItems(int selectedTab) {
        switch (selectedTab) {
        case 0:
            return locationCheckedItems;
        case 1:
            return appliedLocationCheckedItems;
        case 2:
            return projectCheckedItems;
        case 3:
            return appliedProjectCheckedItems;
        case 4:
            return wbsCheckedItems;
        case 5:
            return appliedWbsCheckedItems;
        }
        return appliedWbsCheckedItems;
    }
    
    /**
     * Marks every applied item as checked by adding indices 0 to n-1 for each list; only the
     * lists' sizes are used, and indices already present stay single because these are sets.
     * Example: two applied locations add 0 and 1.
     */
    public void restoreAppliedCheckedItems(List locations, List projects, List wbs) {
        for (int i=0; i<locations.size(); i++) {
            appliedLocationCheckedItems.add(i);
        }
        for (int j=0; j<projects.size(); j++) {
            appliedProjectCheckedItems.add(j);
        }
        for (int k=0; k<wbs.size(); k++) {
            appliedWbsCheckedItems.add(k);
        }
    }
    
    /**
     * Rebuilds the current tab's applied set from its available set, then writes mCheckedState for
     * both sections so applied rows show the same checks as their available copies. An applied
     * index is added for the first applied entry that matches a checked available entry: by
     * location object id, by project name, or for WBS by name, object id and project name
     * together. When neither set has an entry, the All row is flagged. mCheckedState must be sized
     * for the lists given to the constructor.
     */
    public void updateCheckedStates() {
        if (this.selectedTab == LOCATION) {
            appliedLocationCheckedItems.clear();
            for (Iterator<Integer> checkedIter = locationCheckedItems.iterator(); checkedIter.hasNext();) {
                Integer checkedIndex = checkedIter.next();
                // Only the first matching applied entry is taken; a checked location with no
                // applied copy adds nothing to the applied set.
                for(int i=0; i<appliedLocationDetails.size(); i++) {
                    if (appliedLocationDetails.get(i).getLocationObjectId().equals(locationList.get(checkedIndex).getLocationObjectId())) {
                        appliedLocationCheckedItems.add(i);
                        break;
                    }
                }
            }
            for (Iterator<Integer> appliedIter = appliedLocationCheckedItems.iterator(); appliedIter.hasNext();) {
                Integer appliedIndex = appliedIter.next();
                mCheckedState[appliedIndex + 3] = true;
            }
            for (Iterator<Integer> checkedIter = locationCheckedItems.iterator(); checkedIter.hasNext();) {
                Integer checkedIndex = checkedIter.next();
                // Available rows follow the Applied header, the applied rows and the Other header,
                // hence index + size + 4; with no applied rows they start at 3. Example: 2 applied
                // entries and available index 1 give position 7.
                if (appliedLocationDetails.size() > 0) {
                    mCheckedState[checkedIndex + appliedLocationDetails.size() + 4] = true;
                } else {
                    mCheckedState[checkedIndex + 3] = true;
                }
            }
            if ((locationCheckedItems.size() == 0) && (appliedLocationCheckedItems.size() == 0)) {
                mCheckedState[0] = true;
            }
        } else if (this.selectedTab == PROJECT) {
            appliedProjectCheckedItems.clear();
            for (Iterator<Integer> checkedIter = projectCheckedItems.iterator(); checkedIter.hasNext();) {
                Integer checkedIndex = checkedIter.next();
                // Projects are matched by name only.
                for(int i=0; i<appliedProjectNameList.size(); i++) {
                    if (appliedProjectNameList.get(i).equals(projectNameList.get(checkedIndex))) {
                        if (appliedProjectNameList.get(i).contains(",")) {
                            appliedProjectNameList.get(i).replace(",", ":");
                        }
                        appliedProjectCheckedItems.add(i);
                        break;
                    }
                }
            }
            for (Iterator<Integer> appliedIter = appliedProjectCheckedItems.iterator(); appliedIter.hasNext();) {
                Integer appliedIndex = appliedIter.next();
                // Project positions are one lower than location ones: applied rows from 2,
                // available rows from size+3, or from 2 with no applied section.
                mCheckedState[appliedIndex + 2] = true;
            }
            for (Iterator<Integer> checkedIter = projectCheckedItems.iterator(); checkedIter.hasNext();) {
                Integer checkedIndex = checkedIter.next();
                if (appliedProjectNameList.size() > 0) {
                    mCheckedState[checkedIndex + appliedProjectNameList.size() + 3] = true;
                } else {
                    mCheckedState[checkedIndex + 2] = true;
                }
            }
            if ((projectCheckedItems.size() == 0) && (appliedProjectCheckedItems.size() == 0)) {
                mCheckedState[0] = true;
            }
        } else if (this.selectedTab == WBS){
            appliedWbsCheckedItems.clear();
            for (Iterator<Integer> checkedIter = wbsCheckedItems.iterator(); checkedIter.hasNext();) {
                Integer checkedIndex = checkedIter.next();
                for(int i=0; i<appliedWbsNameList.size(); i++) {
                    // All three parallel lists must agree, so two WBS entries with the same name
                    // but a different id or project are kept apart.
                    if (appliedWbsNameList.get(i).equals(wbsNameList.get(checkedIndex)) && appliedWbsObjIdList.get(i).equals(wbsObjectIdList.get(checkedIndex)) && appliedWbsProjectNameList.get(i).equals(wbsProjectNameList.get(checkedIndex))) {
                        if (appliedWbsNameList.get(i).contains(",")) {
                            appliedWbsNameList.get(i).replace(",", ":");
                        }
                        appliedWbsCheckedItems.add(i);
                        break;
                    }
                }
            }
            // Applied indices whose position falls outside mCheckedState are dropped from the set
            // instead of flagged.
            for (Iterator<Integer> appliedIter = appliedWbsCheckedItems.iterator(); appliedIter.hasNext();) {
                Integer appliedIndex = appliedIter.next()+3; //applied rows start at position 3
                if(appliedIndex<mCheckedState.length)
                    mCheckedState[appliedIndex] = true;
                else
                    appliedIter.remove();
                
            }
            // Available WBS positions follow the applied section as for locations; each is tested
            // against the array length first, and indices that fail the test are removed from the
            // set.
            for (Iterator<Integer> checkedIter = wbsCheckedItems.iterator(); checkedIter.hasNext();) {
                Integer checkedIndex = checkedIter.next();
                if (appliedWbsNameList.size() > 0) {
                    Integer checkedIndexInc = checkedIndex+appliedWbsNameList.size()+3;
                    if(checkedIndexInc<mCheckedState.length)
                        mCheckedState[checkedIndex + appliedWbsNameList.size() + 4] = true;
                    else
                        checkedIter.remove();
                } else {
                    Integer checkedIndexInc = checkedIndex+3;
                    if(checkedIndexInc<mCheckedState.length)
                        mCheckedState[checkedIndex +3] = true;
                    else
                        checkedIter.remove();
                }
            }
            // With nothing checked the All row is flagged and the Children flag on filterWBS is
            // turned off as well.
            if ((wbsCheckedItems.size() == 0) && (appliedWbsCheckedItems.size() == 0)) {
                mCheckedState[0]=true;
                filterWBS.setChecked(false);
            }
        } else if (this.selectedTab == RESOURCE_FILTER){
            // On the resource tab, a project or WBS click made through this instance resets the
            // chosen resource to "all".
            if (this.isCheckedProject || this.isCheckedWbs)  {
                this.selectedPrimaryResource = "all";
            }
        }
        
    }

    public void setCheckedProjectOrWbs(boolean value) {
        isCheckedProjectOrWbs = value;
    }

    /**
     * Extends the WBS checks to entries beneath those already checked, used while the Children
     * flag is on. It copies the name, object id and project of each checked available entry,
     * collects every filterWBS entry related to one of them, then checks each available row whose
     * name, object id and project match a collected entry. size is the applied count of the WBS
     * tab.
     */
    public void checkChildWbs(int size) {
        newWbsApplied.clear();
        newWbsObjectIdApplied.clear(); 
        newProjectApplied.clear();
        childWbsNameList.clear();
        childWbsObjectIdList.clear();
        childProjectNameList.clear();
        // Offset of the first available row: 4 after an applied section, 3 without. Example: size
        // 2 and available index 5 flag position 11.
        int k = (size>0)?4:3;

        for (Iterator<Integer> checkedIter = wbsCheckedItems.iterator(); checkedIter.hasNext();) {
            Integer checkedIndex = checkedIter.next();
            newWbsApplied.add(wbsNameList.get(checkedIndex));
            newWbsObjectIdApplied.add(wbsObjectIdList.get(checkedIndex));
            newProjectApplied.add(wbsProjectNameList.get(checkedIndex));
        }
        for (int i=0; i<newWbsApplied.size(); i++) {
            for (int j=0; j<filterWBS.getWbsName().size(); j++) {
                // An entry is collected when its parent-project value equals the checked item's
                // name, or when its object-id path contains the checked item's object id and its
                // parent-project value equals the checked item's project.
                if (filterWBS.getParentProjectId().get(j).equals(newWbsApplied.get(i))) {
                    childWbsNameList.add(filterWBS.getWbsName().get(j));
                    childWbsObjectIdList.add(filterWBS.getWbsObjectIdList().get(j));
                    childProjectNameList.add(filterWBS.getParentProjectId().get(j));
                } else if (((List) filterWBS.getWbsObjIdPath().get(j)).contains(newWbsObjectIdApplied.get(i)) && filterWBS.getParentProjectId().get(j).equals(newProjectApplied.get(i))) {
                    childWbsNameList.add(filterWBS.getWbsName().get(j));
                    childWbsObjectIdList.add(filterWBS.getWbsObjectIdList().get(j));
                    childProjectNameList.add(filterWBS.getParentProjectId().get(j));
                }
            }
        }
        // Matching rows go into the same available set, so calling this again after more checks
        // adds no duplicates.
        for (int i=0; i<wbsNameList.size(); i++) {
            for (int j=0; j<childWbsNameList.size(); j++) {
                if (wbsNameList.get(i).equals(childWbsNameList.get(j)) && wbsObjectIdList.get(i).equals(childWbsObjectIdList.get(j)) && wbsProjectNameList.get(i).equals(childProjectNameList.get(j))) {
                    wbsCheckedItems.add(i);
                    mCheckedState[i+size+k] = true;
                } 
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the available location checks with the collection stored under key 0 (LOCATION,
     * autoboxed); that value must be a collection of Integer indices.
     */
    public void setLocationCheckedFromMap(Map locationMap) {
        locationCheckedItems.clear();
        locationCheckedItems.addAll((Collection<Integer>) locationMap.get(LOCATION));
    }

    /**
     * Restores the three available sets from a map keyed like getCheckedItems (0, 2 and 4),
     * replacing their contents, then calls the activity's showSelectedProjectWbs with true and
     * false. Applied sets are left unchanged.
     */
    public void restoreCheckedFromMap(Map savedMap) {
        locationCheckedItems.clear();
        locationCheckedItems.addAll((Collection<Integer>) savedMap.get(0));
        projectCheckedItems.clear();
        projectCheckedItems.addAll((Collection<Integer>) savedMap.get(2));
        wbsCheckedItems.clear();
        wbsCheckedItems.addAll((Collection<Integer>) savedMap.get(4));
        activity.showSelectedProjectWbs(true, false);
    }

    /**
     * Checks every available location within the given number of miles of the current location.
     * Locations in range are collected first; with none, an alert offers another distance,
     * otherwise each match is checked in the visible rows. The returned list holds every location
     * in range, including those whose rows are scrolled off and so were not marked.
     */
    public List selectLocationsWithinDistance(String distance) {
        List<TaskLocation> otherLocationsSet = new ArrayList<TaskLocation>();
        ViewGroup row;
        ViewGroup activityListView = activity.getListView();
        CheckBox checkBox;
        TextView locationTV;
        String location;
        // Double.valueOf throws NumberFormatException when the text is not a number.
        Double taskDistance =Double.valueOf(distance);
        int size = 0;
        // Children are numbered from the first visible row, so adding this offset turns a child
        // index into a list position.
        int firstVisible = activity.getListView().getFirstVisiblePosition();

        //Get the distances for all Other Location
        for (TaskLocation taskLocation : locationList)  {
            // Each location is measured from the activity's current location; the limit is
            // inclusive.
            if (CommonUtilities.calculateDistanceInMiles(activity.getCurrentLocation(), taskLocation.getLatitude(),
                            taskLocation.getLongitude()) <= taskDistance) {
                otherLocationsSet.add(taskLocation);
            }
        }
        if (otherLocationsSet.size() != 0) {
            // Applied entries push the available rows down, so size carries the applied count into
            // the offsets below.
            if (appliedLocationDetails.size() != 0) {
                size = appliedLocationDetails.size();
            }
            // Child 0 is the first visible row, which is the All row only when the list is at the
            // top; its checkbox is unticked for each match.
            row = (ViewGroup) activity.getListView().getChildAt(0);
            checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
            for (TaskLocation otherLocation : otherLocationsSet) {
                location = otherLocation.getName() + "," +
                (!otherLocation.getState().equals("") ? otherLocation.getState()
                        : otherLocation.getCountry());
                // Only child views on screen are scanned, from position size+3, and the child
                // index plus the first visible position gives the position. Rows are matched by
                // their displayed "name,state" or "name,country" text.
                for (int i = Math.max(size+3-firstVisible, 0); i < activityListView.getChildCount(); i++) {
                    locationTV = (TextView) activityListView.getChildAt(i)
                            .findViewById(R.id.textview1);
                    if (locationTV.getText().equals(location)) {
                        row = (ViewGroup) activityListView.getChildAt(i);
                        if (row != null) {
                            ((CheckBox) row.findViewById(R.id.checkbox1)).setChecked(true);
                        }
                        // Checking any location clears the All flag and flags the matched row's
                        // position.
                        mCheckedState[0] = false;
                        checkBox.setChecked(false);
                        mCheckedState[i + firstVisible] = true;
                        // Converts the position back to an available index: p-3 without applied
                        // items, p-size-4 with them. With 2 applied items, row 7 is index 1.
                        if (size == 0) {
                            locationCheckedItems.add(i + firstVisible - 3);
                        } else {
                            locationCheckedItems.add(i + firstVisible - size - 4);
                        } 
                        activity.updateMenu(Boolean.TRUE);
                    } 
                }
            }
        }
        else {
            // No location lies within the distance: the message is filled with the distance text,
            // OK reopens the distance dialog through the activity and Cancel only closes the
            // alert.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            Object[] args = { distance };
            builder.setTitle(R.string.alert)
                    .setMessage(
                            MessageFormat.format(
                                    activity.getResources().getString(
                                            R.string.distance_no_results),
                                    args));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    activity.showDistanceSelectionDialog();
                }

            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }

            });
            builder.show();
        }
        // Returned in both cases; it is empty when the alert was shown.
        return otherLocationsSet;
    }

    /**
     * Copies the given elements into the existing static set, so a set obtained earlier from
     * getCheckedItems sees the new contents.
     */
    public void setAppliedWbsCheckedItems(Set checkedItems) {
        appliedWbsCheckedItems.clear();
        appliedWbsCheckedItems.addAll(checkedItems);
    }

    /**
     * Same for the available WBS set.
     */
    public void setWbsCheckedItems(Set checkedItems) {
        wbsCheckedItems.clear();
        wbsCheckedItems.addAll(checkedItems);
    }
    
    /**
     * getView compares this, ignoring case, with "all" on row 0 and with each resource name on the
     * other rows.
     */
    public void setSelectedPrimaryResource(String input) {
        selectedPrimaryResource = input;
    }

    /**
     * Marks the rows of the search results whose items are checked, and
     * checks "All" when no item is checked.
     */
    public void syncCheckedStates() {
        // Used by the search constructors: the sets hold indices into the full detail lists, so
        // each checked index is mapped to the first search result with the same location object
        // id, and that result's position i + 3 is flagged. Example: full-list index 7 matching
        // result 1 flags position 4.
        if (this.selectedTab == LOCATION) {
            for (Iterator<Integer> checkedIter = locationCheckedItems.iterator(); checkedIter.hasNext();) {
                Integer checkedIndex = checkedIter.next();
                for(int i=0; i<locationList.size(); i++) {
                    if (locationList.get(i).getLocationObjectId().equals(locationDetailList.get(checkedIndex).getLocationObjectId())) {
                        mCheckedState[i + 3] = true;
                        break;
                    }
                }
            }
            if (locationCheckedItems.size() == 0) {
                mCheckedState[0] = true;
            }
        } else if (this.selectedTab == PROJECT) {
            // Projects are matched by name, and results start one row higher, at i + 2.
            for (Iterator<Integer> checkedIter = projectCheckedItems.iterator(); checkedIter.hasNext();) {
                Integer checkedIndex = checkedIter.next();
                for(int i=0; i<projectNameList.size(); i++) {
                    if (projectNameList.get(i).equals(projectNameDetailList.get(checkedIndex))) {
                        mCheckedState[i + 2] = true;
                        break;
                    }
                }
            }
            if (projectCheckedItems.size() == 0) {
                mCheckedState[0] = true;
            }
        } else if (this.selectedTab == WBS) {
            // WBS search results are matched by name alone and start at position 3, below the
            // Children row; with nothing checked the Children flag is also turned off.
            for (Iterator<Integer> checkedIter = wbsCheckedItems.iterator(); checkedIter.hasNext();) {
                Integer checkedIndex = checkedIter.next();
                for(int i=0; i<wbsNameList.size(); i++) {
                    if (wbsNameList.get(i).equals(wbsNameDetailList.get(checkedIndex))) {
                        mCheckedState[i + 3] = true;
                        break;
                    }
                }
            }
            if (wbsCheckedItems.size() == 0) {
                mCheckedState[0] = true;
                filterWBS.setChecked(false);
            }
        }
    }
    @Override
    public int getCount() {
        // Counts follow the tab layouts: with no applied entries, the items plus the fixed rows, 3
        // for locations and WBS and 2 for projects, or zero when there are no items, so an empty
        // tab shows no All row either. With applied entries, both lists plus one more row for the
        // Applied header. Example: 5 locations and 2 applied give 11 rows.
        switch (this.selectedTab) {
        case LOCATION:
            if (appliedLocationDetails.size() == 0) {
                return (locationList.size() != 0 ?(locationList.size() + 3):0);
            } else {
                return (locationList.size() + appliedLocationDetails.size()) + 4;
            }
        case PROJECT:
            if (appliedProjectNameList.size() == 0) {
                return (projectNameList.size() != 0 ?(projectNameList.size() + 2):0);
            } else {
                return (projectNameList.size() + appliedProjectNameList.size()) + 3;
            }
        case WBS:
            if (appliedWbsNameList.size() == 0) {
                return (wbsNameList.size() != 0 ?(wbsNameList.size() + 3):0);
            } else {
                return (wbsNameList.size() + appliedWbsNameList.size()) + 4;
            }
        case 3:
            // In demo mode the activity-type tab has five rows whatever the number of summaries.
            return activity.isDemoModeLogin() ? 5 : taskSummarySet.size();
        case RESOURCE_FILTER:
            // One extra row for All assignments, or none when there are no resources.
            return (primaryResourcesList.size() != 0 ?(primaryResourcesList.size() + 1):0);
        default:
            break;
        }
      return 0;
    }
  
    @Override
    public Object getItem(int i) {
      // No item objects are exposed; callers work with positions.
      return null;
    }
  
    @Override
    public long getItemId(int i) {
      return i;
    }
  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row gets
        // fresh click listeners bound to its position. Item and All rows take their tick from
        // mCheckedState; header rows hide the checkbox and use bold text.
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);      
        View v = inflater.inflate(R.layout.faceted_list_row, null);
        TextView textView = (TextView) v.findViewById(R.id.textview1);
        TextView tvDetail = (TextView) v.findViewById(R.id.textview2);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox1);
        CheckBox checkBox2 = (CheckBox) v.findViewById(R.id.checkbox2);
        // Both checkboxes get the listener; the second is shown only on the WBS Children row.
        setCheckboxListener(checkBox, position);
        setCheckboxListener(checkBox2, position);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) textView.getLayoutParams();
        int size = 0;
        if (this.selectedTab == LOCATION) {
            // GPS availability decides whether item rows show a distance and whether Nearby shows
            // the nearest location.
            boolean fGpsEnabled =
                ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).
                    isProviderEnabled("gps");
            size = appliedLocationDetails.size();
            if (position == 0) {
                textView.setText(activity.getResources().getString(R.string.all));
                tvDetail.setVisibility(View.INVISIBLE);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                textView.setLayoutParams(params);
                checkBox.setChecked(mCheckedState[position]);
            } else if (position == 1) {
                checkBox.setVisibility(View.GONE);
                textView.setText(activity.getResources().getString(R.string.nearby));
                // getNearestLocationName needs at least one location, hence the size test.
                if (fGpsEnabled && locationList.size() > 0) {
                    tvDetail.setText(getNearestLocationName());
                } else {
                    tvDetail.setVisibility(View.INVISIBLE);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    textView.setLayoutParams(params);
                }
            } else if ((size == 0 && position == 2) || (size != 0 && position == (size + 3))) {
                checkBox.setVisibility(View.GONE);
                textView.setText(activity.getResources().getString(R.string.filter_other));
                textView.setTypeface(null, Typeface.BOLD);
                if (locationCheckedItems.size()>0) {
                    setAvailableCount(tvDetail);
                } else {
                    tvDetail.setVisibility(View.GONE);
                }
            } else if (size != 0 && position == 2) {
                checkBox.setVisibility(View.GONE);
                textView.setText(activity.getResources().getString(R.string.filter_applied));
                textView.setTypeface(null, Typeface.BOLD);
                tvDetail.setVisibility(View.GONE);
            } else {
                TaskLocation location;
                if (size != 0) {
                    // Positions 3 to size+2 are applied rows, the rest available ones. Example:
                    // size 2, position 4 gives applied index 1, and position 7 gives available
                    // index 1.
                    if ((position - 2) <= size ) {
                        location = appliedLocationDetails.get(position - 3);
                        checkBox.setChecked(mCheckedState[position]);
                    } else {
                        location = locationList.get((position - size) - 4);
                        checkBox.setChecked(mCheckedState[position]);
                    }
                } else {
                    // size is 0 in this branch, so this is position - 3.
                    location = locationList.get((position - size) - 3);
                    checkBox.setChecked(mCheckedState[position]);
                }
                String locationName = location.getName()+","+(!location.getState().equals("")?location.getState():location.getCountry());
                textView.setText(locationName);
                Double distance;
                if (fGpsEnabled) {
                    distance = CommonUtilities.calculateDistanceInMiles(activity.getCurrentLocation(), location.getLatitude(), location.getLongitude());
                    // The distance is formatted with the system-locale NumberFormat and followed
                    // by " miles".
                    tvDetail.setText(nf.format(distance) + " miles");
                } else {
                    tvDetail.setVisibility(View.GONE);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }
            }
        } else if (this.selectedTab == PROJECT){
            size = this.appliedProjectNameList.size();
            if (position == 0) {
                textView.setText(activity.getResources().getString(R.string.filter_all_projects));
                tvDetail.setVisibility(View.INVISIBLE);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                textView.setLayoutParams(params);
                checkBox.setChecked(mCheckedState[position]);
            } else if ((size == 0 && position == 1) || (size != 0 && position == (size + 2))) {
                checkBox.setVisibility(View.GONE);
                textView.setText(activity.getResources().getString(R.string.filter_other));
                textView.setTypeface(null, Typeface.BOLD);
                if (projectCheckedItems.size() > 0) {
                    setAvailableCount(tvDetail);
                } else {
                    tvDetail.setVisibility(View.GONE);
                }
            } else if (size != 0 && position == 1) {
                checkBox.setVisibility(View.GONE);
                textView.setText(activity.getResources().getString(R.string.filter_applied));
                textView.setTypeface(null, Typeface.BOLD);
                tvDetail.setVisibility(View.GONE);
            } else {
                String projectName;
                String projectId;
                if (size != 0) {
                    // Positions 2 to size+1 are applied rows; their id is null when
                    // appliedProjectIdList is shorter than the names. Example: size 3, position 6
                    // gives available index 0.
                    if ((position - 1) <= size) {
                        projectName = appliedProjectNameList.get(position - 2);  
                        projectId = appliedProjectIdList.size() > (position - 2) ? appliedProjectIdList.get(position - 2):null;
                        checkBox.setChecked(mCheckedState[position]);
                    } else {
                        projectName = projectNameList.get(position - size - 3);  
                        projectId = projectIdList.get(position - size - 3) ;
                        checkBox.setChecked(mCheckedState[position]);
                    }
                } else {
                    projectName = projectNameList.get(position - size - 2);  
                    projectId = projectIdList.get(position- size - 2);   
                    checkBox.setChecked(mCheckedState[position]);
                }
                // Any ':' in a stored project name is displayed as ','.
                if (projectName.contains(":")) {
                    projectName = projectName.replace(":", ",");
                }
                textView.setText(projectName);
                BaseApplicationSettingService appSettingsService =
                                (BaseApplicationSettingService) TeamMemberApplication.getAppFactory().getApplicationSettingsService();
                // The project id fills the detail line only when the application setting asks for
                // it; otherwise the name is centred.
                if (appSettingsService.displayProjectId()) {
                    tvDetail.setText(projectId);
                } else {
                    tvDetail.setVisibility(View.GONE);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }
            }
        } else if (this.selectedTab == WBS) {
            size = this.appliedWbsNameList.size();
            if (position == 0) {
                textView.setText(activity.getResources().getString(R.string.filter_all_wbs));
                tvDetail.setVisibility(View.INVISIBLE);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                textView.setLayoutParams(params);
                checkBox.setChecked(mCheckedState[position]);
            } else if (position == 1) {
                checkBox.setVisibility(View.GONE);
                checkBox2.setVisibility(View.VISIBLE);
                textView.setText(activity.getResources().getString(R.string.filter_children));
                tvDetail.setVisibility(View.INVISIBLE);
                checkBox2.setChecked(filterWBS.getChecked());
                checkBox2.setEnabled(false);
                if (!mCheckedState[0]) {
                    checkBox2.setEnabled(true);
                }
            } else if ((size == 0 && position == 2) || (size != 0 && position == (size + 3))) {
                checkBox.setVisibility(View.GONE);
                textView.setText(activity.getResources().getString(R.string.filter_other));
                textView.setTypeface(null, Typeface.BOLD);
                if (wbsCheckedItems.size() > 0) {
                    setAvailableCount(tvDetail);
                } else {
                    tvDetail.setVisibility(View.GONE);
                }
            } else if (size != 0 && position == 2) {
                checkBox.setVisibility(View.GONE);
                textView.setText(activity.getResources().getString(R.string.filter_applied));
                textView.setTypeface(null, Typeface.BOLD);
                tvDetail.setVisibility(View.GONE);
            } else {
                String wbs, projectId;
                if (size != 0) {
                    // Same offsets as locations. Example: size 2, position 3 is applied index 0
                    // and position 6 is available index 0.
                    if ((position - 2) <= size) {
                        wbs = appliedWbsNameList.get(position - 3);
                        projectId = appliedWbsProjectNameList.get(position - 3);
                        checkBox.setChecked(mCheckedState[position]);
                    } else {
                        wbs = wbsNameList.get(position - size - 4);  
                        projectId = wbsProjectNameList.get(position - size - 4);
                        checkBox.setChecked(mCheckedState[position]);
                    }
                } else {
                    wbs = wbsNameList.get(position - size - 3);
                    projectId = wbsProjectNameList.get(position - size - 3);  
                    checkBox.setChecked(mCheckedState[position]);
                }

                // Any ':' in a stored WBS name is displayed as ','; the detail line shows its
                // project.
                if (wbs.contains(":")) {
                    wbs = wbs.replace(":", ",");
                }
                textView.setText(wbs);
                tvDetail.setText(projectId);
                notifyDataSetChanged();
            }
        } else if (this.selectedTab == RESOURCE_FILTER) {
            // Resource rows show only a name, so the detail line stays hidden.
            tvDetail.setVisibility(View.INVISIBLE);
            if (position == 0) {
                textView.setText(activity.getResources().getString(R.string.filter_all_assignments));
                tvDetail.setVisibility(View.INVISIBLE);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                textView.setLayoutParams(params);
            } else {
                textView.setText(primaryResourcesList.get(position - 1));
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            }
            // Row 0 is ticked when the selection is "all" in any letter case, and a resource row
            // when its name equals the selection ignoring case; the rest are unticked.
            if ("all".equalsIgnoreCase(selectedPrimaryResource) && position == 0) {
                checkBox.setChecked(true);
                
            }else if (position != 0 && selectedPrimaryResource.equalsIgnoreCase(primaryResourcesList.get(position -1))) {
                checkBox.setChecked(true);
                /* If the shown row of the selected resource is not checked, fall back to the first row. */
                ViewGroup activityListView = activity.getListView();
                if (activityListView != null) {
                    // The child index here is the position itself, with no first-visible offset.
                    View row = activityListView.getChildAt(position);
                    if (row != null) {
                        checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
                        if (!checkBox.isChecked()) {
                            row = activityListView.getChildAt(0);
                            checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
                            checkBox.setChecked(true);
                            activity.setSelectedPrimaryResource(primaryResourcesList, 0);
                        }
                    }
                }
               
            } else {
                checkBox.setChecked(false);  
            }
        } else {
            // Tab 3 lists activity types: five fixed labels, then the type names of later
            // summaries. A row is ticked when its summary type equals activityType ignoring case.
            if (position == 0) {
                textView.setText(activity.getText(R.string.facet_activity_type_missed));
            } else if (position == 1) {
                textView.setText(activity.getText(R.string.facet_activity_type_today));
            } else if (position == 2) {
                textView.setText(activity.getText(R.string.facet_activity_type_late));
            } else if (position == 3) {
                textView.setText(activity.getText(R.string.facet_activity_type_future));
            } else if (position == 4) {
                textView.setText(activity.getText(R.string.facet_activity_type_done));
            } else {
                textView.setText(taskSummarySet.get(position).getType().toString());
            }
            // The size tests let demo mode show five rows with a count of 0 when there are no
            // summaries.
            if (taskSummarySet.size() > 0) {
                tvDetail.setText(nf.format(taskSummarySet.get(position).getCount()));
            } else {
                tvDetail.setText("0");
            }
            if (taskSummarySet.size() > 0 && activityType.equalsIgnoreCase(taskSummarySet.get(position).getType().toString()))  {
                checkBox.setChecked(true);
            }
        }
        return v;
    }
    
    /**
     * Location tab with an applied section: the flag array has room for both lists plus the four
     * fixed rows.
     */
    public TaskFilterAdapter(Activity activity, int selectedTab, List locationList, List appliedLocationDetails) {
        this.activity = (TaskFilterActivity)activity;
        this.selectedTab = selectedTab;
        this.locationList = locationList;
        this.appliedLocationDetails = appliedLocationDetails;
        mCheckedState = new boolean[locationList.size() + this.appliedLocationDetails.size() + 4];
    }
    
    /**
     * Java picks this overload over the one above when the fourth argument's static type is
     * ArrayList, since it is the more specific one. It builds the location search view, with no
     * applied section, and clicks record indices into locationDetails.
     */
    public TaskFilterAdapter(Activity activity, int selectedTab, List otherLocationSet, ArrayList locationDetails) {
        this.activity = (TaskFilterActivity)activity;
        this.selectedTab = selectedTab;
        this.locationList = otherLocationSet;
        this.locationDetailList = locationDetails;
        this.isSearchStarted = true;
        mCheckedState = new boolean[otherLocationSet.size() + 3];
    }
    
    /**
     * Project tab with an applied section: flags for both lists plus All and the two headers.
     */
    public TaskFilterAdapter(Activity activity, int selectedTab, List projectNameList, List projectIdList, List appliedProjectNameList, List appliedProjectIdList) {
        this.activity = (TaskFilterActivity)activity;
        this.selectedTab = selectedTab;
        this.projectNameList = projectNameList;
        this.projectIdList = projectIdList;
        this.appliedProjectNameList = appliedProjectNameList;
        this.appliedProjectIdList = appliedProjectIdList;
        mCheckedState = new boolean[projectNameList.size() + appliedProjectNameList.size() + 3];
    }
    
    /**
     * Project search view: no applied section, and clicks record indices into otherProjectDetails.
     */
    public TaskFilterAdapter(Activity activity, int selectedTab, List projectNameList, List projectIdList, ArrayList otherProjectDetails) {
        this.activity = (TaskFilterActivity)activity;
        this.selectedTab = selectedTab;
        this.projectNameList = projectNameList;
        this.projectNameDetailList = otherProjectDetails;
        this.projectIdList = projectIdList;
        this.isSearchStarted = true;
        mCheckedState = new boolean[projectNameList.size() + 2];
    }
    
    /**
     * WBS tab with an applied section; the WBS lists passed here are parallel by index, and
     * filterWBS supplies the hierarchy and the Children flag.
     */
    public TaskFilterAdapter(Activity activity, int selectedTab, ArrayList wbsNameList, List wbsProjectNameList, List appliedWbsNameList, List appliedWbsProjectNameList, List wbsObjectIdList,
            List appliedWbsObjIdList, FilterWBSObject filterWBS) {
        this.activity = (TaskFilterActivity)activity;
        this.selectedTab = selectedTab;
        this.wbsNameList = wbsNameList;
        this.wbsProjectNameList = wbsProjectNameList;
        this.appliedWbsNameList = appliedWbsNameList;
        this.appliedWbsProjectNameList = appliedWbsProjectNameList;
        this.wbsObjectIdList = wbsObjectIdList;
        this.appliedWbsObjIdList = appliedWbsObjIdList;
        this.filterWBS = filterWBS;
        mCheckedState = new boolean[wbsNameList.size() + appliedWbsNameList.size() + 4];
    }
    
    /**
     * WBS search view: rows are the result names, and clicks record indices into otherWbsDetails.
     */
    public TaskFilterAdapter(Activity activity, int selectedTab, ArrayList otherWbsNameList, List wbsProjectNameList, ArrayList otherWbsDetails, List wbsObjectIdList, FilterWBSObject filterWBS) {
        this.activity = (TaskFilterActivity)activity;
        this.selectedTab = selectedTab;
        this.wbsNameList = otherWbsNameList;
        this.wbsProjectNameList = wbsProjectNameList;
        this.wbsNameDetailList = otherWbsDetails;
        this.isSearchStarted = true;
        this.wbsObjectIdList = wbsObjectIdList;
        this.filterWBS = filterWBS;
        mCheckedState = new boolean[otherWbsNameList.size() + 3];
    }
    
    /**
     * Resource tab: primaryResources is used when both lists have the same size and
     * primaryResourcesAlt otherwise, while the flag array is sized from primaryResources.
     */
    public TaskFilterAdapter(String selectedPrimaryResource, Activity activity, int selectedTab, List primaryResources, List primaryResourcesAlt, boolean checkProjectWbs) {
        this.activity = (TaskFilterActivity)activity;
        this.selectedTab = selectedTab;
        this.selectedPrimaryResource = selectedPrimaryResource;
        this.isCheckedProjectOrWbs = checkProjectWbs;
        if (primaryResources.size() == primaryResourcesAlt.size()) {
            this.primaryResourcesList = primaryResources;
        } else {
            this.primaryResourcesList = primaryResourcesAlt;
        }
        
        mCheckedState = new boolean[primaryResources.size() + 1];
    }
    
    /**
     * Activity-type tab; activityType names the type that getView ticks.
     */
    public TaskFilterAdapter(Activity activity, int selectedTab, List taskSummarySet, String activityType) {
        this.activity = (TaskFilterActivity)activity;
        this.taskSummarySet = taskSummarySet;
        this.selectedTab = selectedTab;
        this.activityType = activityType;
        mCheckedState = new boolean[taskSummarySet.size()];
    }

      /**
       * Attaches the click logic for one row. By the time onClick runs the checkbox shows its new
       * state, so isChecked tells whether the row was just checked or unchecked. The handler
       * updates mCheckedState and the static sets of the current tab, ticks or unticks visible
       * rows that show the same item in the other section, refreshes the Other header count and
       * asks the activity to update its menu.
       */
      private void setCheckboxListener(final CheckBox checkBox, final int position) {

        checkBox.setOnClickListener(new View.OnClickListener() {
            // Captured when the listener is created, which is on each getView call.
            ListView listView = activity.getListView();
            // Applied count of the current tab, set by the tab branches and used afterwards to
            // find the Other header; it stays 0 on the resource and activity-type tabs.
            int size;

            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                // Child 0 is the first visible row, which is the All row only when the list is at
                // the top.
                ViewGroup row = (ViewGroup) listView.getChildAt(0);
                TextView location = null;
                int firstVisiblePostionIndex = listView.getFirstVisiblePosition();
                CheckBox checkBox1 = (CheckBox) row.findViewById(R.id.checkbox1);
                CheckBox checkBox2 = (CheckBox) row.findViewById(R.id.checkbox2);
                if (checkBox.isChecked()) {
                    if (TaskFilterAdapter.this.selectedTab == LOCATION) {
                        size = appliedLocationDetails.size();
                        // Checking All clears every item check of the tab before flagging row 0.
                        if (position == 0) {
                            markAllUnchecked(listView, size);
                            mCheckedState[position] = true;
                        } else {
                            mCheckedState[0] = false;
                            if (checkBox1.isChecked()) { // Prevent unintentional Uncheck of ALL if not visible.
                                location = (TextView) row.findViewById(R.id.textview1);
                                if (location.getText().toString().equals(
                                        activity.getResources().getString(R.string.all) )) {
                                    checkBox1.setChecked(false);
                                }
                            }
                            // With an applied section the same location can appear twice, so
                            // checking one copy finds the other by location object id and checks
                            // it too: its checkbox if the row is visible, its flag and set entry
                            // either way. Example: size 2 and first visible 0; clicking position 4
                            // checks applied index 1, and a match at available index 3 flags
                            // position 9.
                            if (size != 0){
                                if ((position-3) < size) {
                                    TaskLocation taskLocation = appliedLocationDetails.get(position-3);
                                    String appliedLocationName = taskLocation.getName()+","+((!taskLocation.getState().equals(""))?taskLocation.getState():taskLocation.getCountry());
                                    for(int i=0; i<locationList.size(); i++) {
                                        if (locationList.get(i).getLocationObjectId().equals(taskLocation.getLocationObjectId())) {
                                            row = (ViewGroup) listView.getChildAt(size+i+4-firstVisiblePostionIndex);
                                            if (row != null) {
                                                location = (TextView) row.findViewById(R.id.textview1);
                                                if (location.getText().toString().equals(appliedLocationName)) {
                                                    checkBox1 = (CheckBox) row.findViewById(R.id.checkbox1);
                                                    checkBox1.setChecked(true);
                                                }
                                            }
                                            mCheckedState[size+i+4] = true;
                                            locationCheckedItems.add(i);
                                            break;
                                        }
                                    }
                                    mCheckedState[position] = true;
                                    appliedLocationCheckedItems.add(position - 3);
                                } else {
                                    // An available row, from position size+4 onward; its applied
                                    // copy, if any, sits at position j + 3.
                                    TaskLocation taskLocation = locationList.get(position-size-4);
                                    String locationName = taskLocation.getName()+","+((!taskLocation.getState().equals(""))?taskLocation.getState():taskLocation.getCountry());
                                    for(int j=0; j<size; j++) {
                                        if (appliedLocationDetails.get(j).getLocationObjectId().equals(taskLocation.getLocationObjectId())) {
                                            row = (ViewGroup) listView.getChildAt(j+3-firstVisiblePostionIndex);
                                            if (row != null) {
                                                location = (TextView) row.findViewById(R.id.textview1);
                                                if (location.getText().toString().equals(locationName)) {
                                                    checkBox1 = (CheckBox) row.findViewById(R.id.checkbox1);
                                                    checkBox1.setChecked(true);
                                                }
                                            }
                                            mCheckedState[j+3] = true;
                                            appliedLocationCheckedItems.add(j);
                                            break;
                                        }
                                    }
                                    mCheckedState[position] = true;
                                    locationCheckedItems.add(position - size - 4);
                                }
                            } else {
                                mCheckedState[position] = true;
                                // Search results store the index of the entry with the same
                                // location object id in the full detail list.
                                if (isSearchStarted) {
                                    for(int i=0; i<locationDetailList.size(); i++) {
                                        if (locationDetailList.get(i).getLocationObjectId().equals(locationList.get(position-3).getLocationObjectId())) {
                                            locationCheckedItems.add(i);
                                            break;
                                        }
                                    }
                                } else {
                                    // Without a search the available index is the position minus
                                    // the three fixed rows.
                                    locationCheckedItems.add(position - 3);
                                }
                                
                            }
                        }
                    } else if (TaskFilterAdapter.this.selectedTab == PROJECT) {
                        // Project clicks raise isCheckedProject and pass it to the activity.
                        isCheckedProject = true;
                        activity.setCheckedProjectOrWbs(false, isCheckedProject);
                        size = appliedProjectNameList.size();
                        if (position == 0) {
                            markAllUnchecked(listView, size);
                            mCheckedState[position] = true;
                        } else {
                            mCheckedState[0] = false;
                            if (checkBox1.isChecked()) { // Prevent unintentional Uncheck of ALL if not visible.
                                location = (TextView) row.findViewById(R.id.textview1);
                                if (location.getText().toString().equals(
                                        activity.getResources().getString(R.string.filter_all_projects) )) {
                                    checkBox1.setChecked(false);
                                }
                            }
                            // Same mirroring as for locations, matched by project name, with
                            // applied rows from 2 and available rows from size+3.
                            if (size != 0){
                                if ((position-2) < size) {
                                    String projectName = appliedProjectNameList.get(position-2);
                                    for(int i=0; i<projectNameList.size(); i++) {
                                        if (projectNameList.get(i).equals(projectName)) {
                                            row = (ViewGroup) listView.getChildAt(size+i+3-firstVisiblePostionIndex);
                                            if (row != null) {
                                                location = (TextView) row.findViewById(R.id.textview1);
                                                if (location.getText().toString().equals(projectName)) {
                                                    checkBox1 = (CheckBox) row.findViewById(R.id.checkbox1);
                                                    checkBox1.setChecked(true);
                                                }
                                            }
                                            mCheckedState[size+i+3] = true;
                                            projectCheckedItems.add(i);
                                            break;
                                        }
                                    }
                                    mCheckedState[position] = true;
                                    appliedProjectCheckedItems.add(position - 2);
                                } else {
                                    String projectName = projectNameList.get(position-size-3);
                                    for(int j=0; j<size; j++) {
                                        if (appliedProjectNameList.get(j).equals(projectName)) {
                                            row = (ViewGroup) listView.getChildAt(j+2-firstVisiblePostionIndex);
                                            if (row != null) {
                                                location = (TextView) row.findViewById(R.id.textview1);
                                                if (location.getText().toString().equals(projectName)) {
                                                    checkBox1 = (CheckBox) row.findViewById(R.id.checkbox1);
                                                    checkBox1.setChecked(true);
                                                }
                                            }
                                            mCheckedState[j+2] = true;
                                            appliedProjectCheckedItems.add(j);
                                            break;
                                        }
                                    }
                                    mCheckedState[position] = true;
                                    projectCheckedItems.add(position - size - 3);
                                }
                            } else {
                                // Project search results store the index of the equally named
                                // entry in the full detail list; otherwise the index is position -
                                // 2.
                                mCheckedState[position] = true;
                                if (isSearchStarted) {
                                    for(int i=0; i<projectNameDetailList.size(); i++) {
                                        if (projectNameDetailList.get(i).equals(projectNameList.get(position-2))) {
                                            projectCheckedItems.add(i);
                                            break;
                                        }
                                    }
                                } else {
                                    projectCheckedItems.add(position - 2);
                                }
                                
                            }
                        }
                    } else if (TaskFilterAdapter.this.selectedTab == WBS) {
                        // WBS clicks pass the raised WBS flag to the activity.
                        isCheckedWbs = true;
                        activity.setCheckedProjectOrWbs(isCheckedWbs, false);
                        size = appliedWbsNameList.size();
                        // Checking All also turns off the Children flag and clears every other row
                        // flag in the array.
                        if (position == 0) {
                            markAllUnchecked(listView, size);
                            mCheckedState[position] = true;
                            filterWBS.setChecked(false);
                            for (int i=1; i<mCheckedState.length; i++) {
                                mCheckedState[i] = false;
                            }
                        } else {
                            mCheckedState[0] = false;                           
                            if (checkBox1.isChecked()) { // Prevent unintentional Uncheck of ALL if not visible.
                                location = (TextView) row.findViewById(R.id.textview1);
                                if (location.getText().toString().equals(
                                        activity.getResources().getString(R.string.filter_all_wbs) )) {
                                    checkBox1.setChecked(false);
                                }
                            }
                            // Checking the Children row turns on the flag in filterWBS and checks
                            // the entries beneath every WBS already checked.
                            if (position == 1) {
                                mCheckedState[position] = true;
                                filterWBS.setChecked(true);

                                checkChildWbs(size);
                            } else if (size != 0){
                                // Applied and available copies are matched by WBS name only. While
                                // the Children flag is on, checkChildWbs runs again after a check,
                                // so the new entry's descendants are checked too.
                                if ((position-3) < size) {
                                    for(int j=0; j<wbsNameList.size(); j++) {
                                        if (wbsNameList.get(j).equals(appliedWbsNameList.get(position-3))) {
                                            row = (ViewGroup) listView.getChildAt(size+j+4-firstVisiblePostionIndex);
                                            if (row != null) {
                                                location = (TextView) row.findViewById(R.id.textview1);
                                                if (location.getText().toString().equals(appliedWbsNameList.get(position-3))) {
                                                    checkBox1 = (CheckBox) row.findViewById(R.id.checkbox1);
                                                    checkBox1.setChecked(true);
                                                }
                                            }
                                            mCheckedState[size+j+4] = true;
                                            wbsCheckedItems.add(j);
                                            
                                            if (filterWBS.getChecked() == true) {
                                                checkChildWbs(size); 
                                            }
                                            break;
                                        }
                                    }
                                    mCheckedState[position] = true;
                                    appliedWbsCheckedItems.add(position - 3);
                                    
                                } else {
                                    for(int j=0; j<size; j++) {
                                        if (appliedWbsNameList.get(j).equals(wbsNameList.get(position-size-4))) {
                                            row = (ViewGroup) listView.getChildAt(j+3-firstVisiblePostionIndex);
                                            if (row != null) {
                                                location = (TextView) row.findViewById(R.id.textview1);
                                                if (location.getText().toString().equals(wbsNameList.get(position-size-4))) {
                                                    checkBox1 = (CheckBox) row.findViewById(R.id.checkbox1);
                                                    checkBox1.setChecked(true);
                                                }
                                            }
                                            mCheckedState[j+3] = true;
                                            appliedWbsCheckedItems.add(j);
                                            break;
                                        }
                                    }
                                    mCheckedState[position] = true;
                                    wbsCheckedItems.add(position - size - 4);
                                    
                                    if (filterWBS.getChecked() == true) {
                                        checkChildWbs(size); 
                                    }                                
                                }
                               
                            } else {
                                // Without an applied section the row is an available one at
                                // position - 3, or in a search the matching index in the full
                                // detail list.
                                mCheckedState[position] = true;
                                if (isSearchStarted) {                                    
                                    for(int i=0; i<wbsNameDetailList.size(); i++) {
                                        if (wbsNameDetailList.get(i).equals(wbsNameList.get(position-3))) {
                                            wbsCheckedItems.add(i);
                                            break;
                                        }
                                    }
                                    if (filterWBS.getChecked() == true) {
                                        checkChildWbs(size); 
                                    }
                                } else {
                                    wbsCheckedItems.add(position - 3);
                                    
                                    if (filterWBS.getChecked() == true) {
                                        checkChildWbs(size); 
                                    }
                                }
                                
                            }
                            // Refreshes the list so rows flagged by checkChildWbs redraw.
                            notifyDataSetChanged();
                        }
                    } else if (TaskFilterAdapter.this.selectedTab == 3) {
                        // Activity-type rows act like radio buttons: among children 0 to 4 only
                        // the one whose child index equals the clicked position stays ticked, then
                        // the activity is told the chosen index.
                        for (int i = 0; i < 5; i++) {
                            row = (ViewGroup) activity.getListView().getChildAt(i);
                            if (row != null && i!= position) {
                                checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
                                checkBox.setChecked(false);
                            } else if (row != null) {
                                checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
                                checkBox.setChecked(true);
                            }
                        }
                        activity.updateActivityType(position);
                    } else if (TaskFilterAdapter.this.selectedTab == RESOURCE_FILTER){
                        // Resource rows act the same way over every visible child, comparing child
                        // index plus first visible position with the clicked position; the
                        // activity then records the chosen resource and resets its project and WBS
                        // flags.
                        int k = activity.getListView().getChildCount();
                        for (int i = 0; i < k; i++) {
                            row = (ViewGroup) activity.getListView().getChildAt(i);
                            if (row != null) {
                                if (i + firstVisiblePostionIndex != position) {
                                    checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
                                    checkBox.setChecked(false);
                                } else {
                                    checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
                                    checkBox.setChecked(true);
                                }
                            }
                        }
                        activity.setSelectedPrimaryResource(primaryResourcesList, position);
                        activity.setCheckedProjectOrWbs(false, false);
                    }
                        
                    // Any check ends with a menu refresh.
                    activity.updateMenu(Boolean.TRUE);
                } else if (TaskFilterAdapter.this.selectedTab != 3 && position != 0) {
                    if (TaskFilterAdapter.this.selectedTab == LOCATION) {
                        size = appliedLocationDetails.size();
                        if (size != 0){
                            if ((position-3) < size) {
                                TaskLocation taskLocation = appliedLocationDetails.get(position-3);
                                String appliedLocationName = taskLocation.getName()+","+((!taskLocation.getState().equals(""))?taskLocation.getState():taskLocation.getCountry());
                                for(int i=0; i<locationList.size(); i++) {
                                    if (locationList.get(i).getLocationObjectId().equals(taskLocation.getLocationObjectId())) {
                                        ViewGroup itemRow = (ViewGroup) listView.getChildAt(size+i+4-firstVisiblePostionIndex);
                                        if (itemRow != null) {
                                            location = (TextView) itemRow.findViewById(R.id.textview1);
                                            if (location.getText().toString().equals(appliedLocationName)) {
                                                checkBox1 = (CheckBox) itemRow.findViewById(R.id.checkbox1);
                                                checkBox1.setChecked(false);
                                            }
                                        }
                                        mCheckedState[size+i+4] = false;
                                        // Set.remove takes an Object, so the boxed index value is
                                        // removed.
                                        locationCheckedItems.remove(new Integer(i));
                                        break;
                                    }
                                }
                                mCheckedState[position] = false;
                                // The int argument is boxed as well, so this removes the applied
                                // index value.
                                appliedLocationCheckedItems.remove(position - 3);
                            } else {
                                TaskLocation taskLocation = locationList.get(position-size-4);
                                String locationName = taskLocation.getName()+","+((!taskLocation.getState().equals(""))?taskLocation.getState():taskLocation.getCountry());
                                for(int i=0; i<size; i++) {
                                    if (appliedLocationDetails.get(i).getLocationObjectId().equals(taskLocation.getLocationObjectId())) {
                                        ViewGroup itemRow = (ViewGroup) listView.getChildAt(i+3-firstVisiblePostionIndex);
                                        if (itemRow != null) {
                                            location = (TextView) itemRow.findViewById(R.id.textview1);
                                            if (location.getText().toString().equals(locationName)) {
                                                checkBox1 = (CheckBox) itemRow.findViewById(R.id.checkbox1);
                                                checkBox1.setChecked(false);
                                            }
                                        }
                                        mCheckedState[i+3] = false;
                                        appliedLocationCheckedItems.remove(new Integer(i));
                                        break;
                                    }
                                }
                                mCheckedState[position] = false;
                                locationCheckedItems.remove(new Integer(position - size - 4));
                            }
                        } else {
                            mCheckedState[position] = false;
                            if (isSearchStarted) {
                                for(int i=0; i<locationDetailList.size(); i++) {
                                    if (locationDetailList.get(i).getLocationObjectId().equals(locationList.get(position-3).getLocationObjectId())) {
                                        locationCheckedItems.remove(i);
                                        break;
                                    }
                                }
                            } else {
                                locationCheckedItems.remove(new Integer(position - 3));
                            }
                                
                        }
                        // In a search only the available set counts; otherwise both sets must be
                        // empty before All is flagged again.
                        if ((isSearchStarted && locationCheckedItems.size() == 0) || ((locationCheckedItems.size() == 0) && (appliedLocationCheckedItems.size() == 0))) {
                            mCheckedState[0] = true;
                            // row is still the first visible child. Its checkbox is ticked only
                            // while that child is row 0 with its top at or above the list's top
                            // edge; the flag is set either way, so getView shows it later.
                            checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
                            if (firstVisiblePostionIndex == 0 && row.getTop() <= 0) {
                                checkBox.setChecked(true);
                            }
                        }
                    } else if (TaskFilterAdapter.this.selectedTab == PROJECT) {
                        // The project flag is raised and reported on uncheck as well.
                        isCheckedProject = true;
                        activity.setCheckedProjectOrWbs(false, isCheckedProject);
                        size = appliedProjectNameList.size();
                        if (size != 0){
                            if ((position-2) < size) {
                                String projectName = appliedProjectNameList.get(position-2);
                                for(int i=0; i<projectNameList.size(); i++) {
                                    if (projectNameList.get(i).equals(projectName)) {
                                        ViewGroup itemRow = (ViewGroup) listView.getChildAt(size+i+3-firstVisiblePostionIndex);
                                        if (itemRow != null) {
                                            location = (TextView) itemRow.findViewById(R.id.textview1);
                                            if (location.getText().toString().equals(projectName)) {
                                                checkBox1 = (CheckBox) itemRow.findViewById(R.id.checkbox1);
                                                checkBox1.setChecked(false);
                                            }
                                        }
                                        mCheckedState[size+i+3] = false;
                                        projectCheckedItems.remove(new Integer(i));
                                        break;
                                    }
                                }
                                mCheckedState[position] = false;
                                appliedProjectCheckedItems.remove(position - 2);
                            } else {
                                String projectName = projectNameList.get(position-size-3);
                                for(int i=0; i<size; i++) {
                                    if (appliedProjectNameList.get(i).equals(projectName)) {
                                        ViewGroup itemRow = (ViewGroup) listView.getChildAt(i+2-firstVisiblePostionIndex);
                                        if (itemRow != null) {
                                            location = (TextView) itemRow.findViewById(R.id.textview1);
                                            if (location.getText().toString().equals(projectName)) {
                                                checkBox1 = (CheckBox) itemRow.findViewById(R.id.checkbox1);
                                                checkBox1.setChecked(false);
                                            }
                                        }
                                        mCheckedState[i+2] = false;
                                        appliedProjectCheckedItems.remove(new Integer(i));
                                        break;
                                    }
                                }
                                mCheckedState[position] = false;
                                projectCheckedItems.remove(new Integer(position - size - 3));
                            }
                        } else {
                            mCheckedState[position] = false;
                            if (isSearchStarted) {
                                for(int i=0; i<projectNameDetailList.size(); i++) {
                                    if (projectNameDetailList.get(i).equals(projectNameList.get(position-2))) {
                                        projectCheckedItems.remove(i);
                                        break;
                                    }
                                }
                            } else {
                                projectCheckedItems.remove(new Integer(position - 2));
                            }
                                
                        }
                        // Same fallback to All as for locations.
                        if ((isSearchStarted && projectCheckedItems.size() == 0) || ((projectCheckedItems.size() == 0) && (appliedProjectCheckedItems.size() == 0))) {
                            mCheckedState[0] = true;
                            checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
                            if (firstVisiblePostionIndex == 0 && row.getTop() <= 0) {
                                checkBox.setChecked(true);
                            }
                        }
                    } else if (TaskFilterAdapter.this.selectedTab == WBS) {
                        isCheckedWbs = true;
                        activity.setCheckedProjectOrWbs(isCheckedWbs, false);
                        size = appliedWbsNameList.size();
                        // The applied branch also takes position 1, so that unchecking Children
                        // never falls into the plain item branch below.
                        if (size != 0 || position == 1){
                            // An unchecked position 1 is the "Children" row. That row only
                            // clears the child flag.
                            if (position != 1) {
                                if ((position-3) < size) {
                                    for(int j=0; j<wbsNameList.size(); j++) {
                                        if (wbsNameList.get(j).equals(appliedWbsNameList.get(position-3))) {
                                            ViewGroup itemRow = (ViewGroup) listView.getChildAt(size+j+4-firstVisiblePostionIndex);
                                            if (itemRow != null) {
                                                location = (TextView) itemRow.findViewById(R.id.textview1);
                                                if (location.getText().toString().equals(appliedWbsNameList.get(position-3))) {
                                                    checkBox1 = (CheckBox) itemRow.findViewById(R.id.checkbox1);
                                                    checkBox1.setChecked(false);
                                                }
                                            }
                                            mCheckedState[size+j+4] = false;
                                            wbsCheckedItems.remove(new Integer(j));
                                            break;
                                        }
                                    }
                                    mCheckedState[position] = false;
                                    appliedWbsCheckedItems.remove(position - 3);
                                } else {
                                    for(int j=0; j<size; j++) {
                                        if (appliedWbsNameList.get(j).equals(wbsNameList.get(position-size-4))) {
                                            ViewGroup itemRow = (ViewGroup) listView.getChildAt(j+3-firstVisiblePostionIndex);
                                            if (itemRow != null) {
                                                location = (TextView) itemRow.findViewById(R.id.textview1);
                                                if (location.getText().toString().equals(wbsNameList.get(position-size-4))) {
                                                    checkBox1 = (CheckBox) itemRow.findViewById(R.id.checkbox1);
                                                    checkBox1.setChecked(false);
                                                }
                                            }
                                            mCheckedState[j+3] = false;
                                            appliedWbsCheckedItems.remove(new Integer(j));
                                            break;
                                        }
                                    }
                                    mCheckedState[position] = false;
                                    wbsCheckedItems.remove(new Integer(position - size - 4));
                                }
                            } else {
                                mCheckedState[1] = false;
                                filterWBS.setChecked(false);
                            }
                                
                        } else {
                            mCheckedState[position] = false;
                            if (isSearchStarted) {                                
                                for(int i=0; i<wbsNameDetailList.size(); i++) {
                                    if (wbsNameDetailList.get(i).equals(wbsNameList.get(position-3))) {
                                        wbsCheckedItems.remove(i);
                                        break;
                                    }
                                }
                            } else {
                                wbsCheckedItems.remove(new Integer(position - 3));
                            }
                                
                        }
                        // When the last WBS is unchecked, All is flagged and the Children flag is
                        // turned off.
                        if ((isSearchStarted && wbsCheckedItems.size() == 0) || ((wbsCheckedItems.size() == 0) && (appliedWbsCheckedItems.size() == 0))) {
                            mCheckedState[0] = true;
                            filterWBS.setChecked(false);
                            checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
                            if (firstVisiblePostionIndex == 0 && row.getTop() <= 0) {
                                checkBox.setChecked(true);
                            }
                        }
                    } else if (TaskFilterAdapter.this.selectedTab == RESOURCE_FILTER){
                        // Unchecking a resource row only resets the activity's project and WBS
                        // flags.
                        activity.setCheckedProjectOrWbs(false, false);
                    }
                    activity.updateMenu(Boolean.TRUE);
                } else {
                    // "All" rows and activity types stay checked when clicked again
                    if (TaskFilterAdapter.this.selectedTab != 3) {
                        mCheckedState[position] = true;
                    }
                    checkBox.setChecked(true);
                }
                
                View projectWbsRow;
                
                // Refreshes the Other header count after every click: the header is looked for at
                // 2 or size+3 on the location tab and at 1 or size+2 otherwise, minus the first
                // visible position.
                if (TaskFilterAdapter.this.selectedTab == LOCATION) {
                    projectWbsRow = (ViewGroup) listView
                                    .getChildAt((size == 0 ? 2 : size + 3)
                                                    - firstVisiblePostionIndex);
                } else {
                    projectWbsRow = (ViewGroup) listView
                                    .getChildAt((size == 0 ? 1 : size + 2)
                                                    - firstVisiblePostionIndex);
                }

                if (projectWbsRow != null) {
                    location = (TextView) projectWbsRow.findViewById(R.id.textview1);
                    // The row's text must be the Other label, so a different row at that child
                    // index is left alone.
                    if (location.getText().toString().equals(
                                    activity.getResources().getString(R.string.filter_other))) {
                        TextView availableCount = (TextView) projectWbsRow.findViewById(R.id.textview2);
                        setAvailableCount(availableCount);
                    }
                }
                // Project clicks end by asking the activity to show the selected projects, passing
                // isCheckedProject.
                if (TaskFilterAdapter.this.selectedTab == PROJECT) {
                    activity.showSelectedProjectWbs(false, isCheckedProject);
                }
            }
        });

    }


}
