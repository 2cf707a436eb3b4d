/*
 * Shows the queued, not yet synced edits for one activity, grouped into task fields, documents,
 * comments, steps, extra labels and other assignments, each drawn as rows of TextViews separated
 * by grey one-pixel dividers. onCreate inflates the layout, creates the receiver and calls
 * loadView. loadView sorts the PendingItemBean list passed under the "PendingItem" extra into the
 * bucket fields by sub-category, reveals a header for each non-empty bucket and hands the bucket
 * to its set...View method. Task and step buckets are first merged into one bean by makeJson or
 * makeStepJson, and their views compare each pending value with the locally stored task, step and
 * step UDF data to print from/to pairs. A remove button deletes the pending task by the first
 * bean's ids, and a receiver registered in loadView and unregistered in onDestroy closes the
 * screen when the synced broadcast arrives.
 */
package com.oracle.pgbu.teammember.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.beans.PendingItemBean;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.TaskStep;
import com.oracle.pgbu.teammember.model.TaskUDF;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one group of pending items; all state lives in the bucket fields below, which
 * loadView fills once per onCreate and the view builders only read.
 */
public class PendingItemRow extends AppCompatActivity {
    /**
     * Created in onCreate before loadView runs, because loadView registers this instance and
     * onDestroy unregisters it; registering a null receiver would fail.
     */
    private PendingItemsReceiver pendingItemsReceiver;

    /**
     * Beans whose sub-category is "Task"; loadView merges them with makeJson into one field map
     * for setTaskDetailView.
     */
    ArrayList<PendingItemBean> pendingItem_task = new ArrayList<>();
    /**
     * Beans whose sub-category is "Document"; each bean's task JSON holds a file path, and only
     * the last path segment is shown.
     */
    ArrayList<PendingItemBean> pendingItem_documents = new ArrayList<>();
    /**
     * Beans whose sub-category is "Comment"; each task JSON is an object from which only
     * "commentText" is displayed.
     */
    ArrayList<PendingItemBean> pendingItem_comments = new ArrayList<>();
    /**
     * Beans whose sub-category is "Assignment"; each task JSON is an object whose "resourceName"
     * is shown.
     */
    ArrayList<PendingItemBean> pendingItem_otherAssignmnets = new ArrayList<>();
    /**
     * Labels for sub-categories that get no detail rows ("Codes", "UDFs", "Notebook"); being a
     * linked set, each label appears once, in first-seen order, however many beans carry it.
     */
    LinkedHashSet<String> childdataset = new LinkedHashSet<>();
    /**
     * Beans whose sub-category is "Steps"; each holds a JSON array of step objects, joined by
     * makeStepJson before setStepDataView reads it.
     */
    List<PendingItemBean> pendingItem_Steps = new ArrayList<>();
    /**
     * Converts density-independent pixels to physical pixels and rounds to nearest by adding 0.5
     * before truncation; for example at density 1.5, 10 dp gives 15.5, stored as 15, and 5 dp
     * gives 8.
     */
    private int getDP(int i) {
        float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (i*scale + 0.5f);
        return dpAsPixels;
    }

    /**
     * Maps an indicator UDF value to its drawable; matching is exact and case-sensitive, so any
     * other spelling (including lower case) falls to the default and returns 0, meaning no
     * resource.
     */
    private int getIndicatorImage(String s) {
        switch (s) {
            case "RED":
                return R.drawable.ic_red_indicator;
            case "YELLOW":
                return R.drawable.ic_yellow_indicator;
            case "GREEN":
                return R.drawable.ic_green_indicator;
            case "BLUE":
                return R.drawable.ic_blue_indicator;
            default:
                return 0;
        }

    }

    /**
     * Adds one text row plus divider per comment bean under the comments section. Every key of the
     * bean's JSON object is walked, but only the "commentText" key produces a row, so a bean
     * without it adds nothing.
     */
    private void setCommentView(LinearLayout layout, ArrayList<PendingItemBean> pendingItemBean_comments) {
        try {
            for(PendingItemBean work : pendingItemBean_comments){
                // The try wraps the whole loop, so a bean whose JSON does not parse stops the
                // remaining comments from being added while the rows already added stay.
                JSONObject comment = new JSONObject(work.getTaskJson());
                Iterator<String> iterator = comment.keys();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    if(key.equals("commentText")){
                        TextView textView_comment = new TextView(this);
                        textView_comment.setText(comment.optString(key));
                        int left = getDP(10);
                        int right = getDP(5);
                        // Start padding 10 dp, top and bottom 5 dp, end 0; the same spacing is
                        // used by the other single-line list builders.
                        textView_comment.setPaddingRelative(left, right,0,right);
                        textView_comment.setTextSize(14);

                        View divider = new View(this);
                        // A view one pixel high across the full width acts as the separator drawn
                        // under each row.
                        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        divider.setBackgroundColor(getResources().getColor(R.color.default_grey));
                        layout.addView(textView_comment);
                        layout.addView(divider);

                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Adds one row per document bean, showing only the file name taken from the path stored in the
     * bean's task JSON field; the whole loop shares one try, so a failure stops later rows.
     */
    private void setDocumentsView(LinearLayout linearLayout, ArrayList<PendingItemBean> pendingItemBean_documents) {
        try {
            for(PendingItemBean doc : pendingItemBean_documents){

                String doc_filename = doc.getTaskJson();
                // File is used only to split the stored path; getName returns the part after the
                // last separator, so "a/b/report.pdf" displays as "report.pdf". Nothing touches
                // the file system.
                File filename = new File(doc_filename);

                TextView textView_filename = new TextView(this);
                textView_filename.setText(filename.getName());
                int left = getDP(10);
                int right = getDP(5);
                textView_filename.setPaddingRelative(left, right,0,right);
                textView_filename.setTextSize(14);

                View divider = new View(this);
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundColor(getResources().getColor(R.color.default_grey));
                linearLayout.addView(textView_filename);
                linearLayout.addView(divider);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one row per other-assignment bean showing its "resourceName"; getString throws when
     * that key is missing, and since the try surrounds the loop, later assignments are then
     * skipped too.
     */
    private void setOtherAssignmentView(LinearLayout layout, ArrayList<PendingItemBean> pendingItemBean_otherAssignmnets) {
        try {
            for(PendingItemBean work : pendingItemBean_otherAssignmnets){
                JSONObject assignment = new JSONObject(work.getTaskJson());
                TextView textView_resource = new TextView(this);
                textView_resource.setText(assignment.getString("resourceName"));
                int left = getDP(10);
                int right = getDP(5);
                textView_resource.setPaddingRelative(left, right,0,right);
                textView_resource.setTextSize(14);

                View divider = new View(this);
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundColor(getResources().getColor(R.color.default_grey));
                layout.addView(textView_resource);
                layout.addView(divider);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Renders the pending step changes of one merged step bean. The JSON array is reduced to one
     * object per activity and step id, each object is matched against the locally stored steps by
     * objectId, and rows are added for the name, percent complete, deletion flag and step UDFs
     * that differ from the stored values.
     */
    private void setStepDataView(LinearLayout layout, PendingItemBean changedList)  {
        // Collects every key and value of the current step object but is not read when building
        // rows.
        Map<String, String> map = new LinkedHashMap<>();
        // Holds, for the step object being processed, only the keys that can be displayed; it is
        // cleared at the start of each step so entries never carry over between steps.
        Map<String, String> change_map = new LinkedHashMap<>();
        // Keys and values of change_map copied into parallel lists so that the index of a key also
        // finds its value, as the markedForDeletion lookup and the row loop rely on.
        List<String> uniqueKey = new ArrayList<>();
        List<String> uniqueValue = new ArrayList<>();

        // Reads the locally stored steps and step UDFs of the task once, so every step object
        // below is compared against the same snapshot; Long.parseLong throws on a non-numeric task
        // id before any view is added.
        Set<TaskStep> taskSteps = TeamMemberApplication.getInstance().getTaskStepDAO().read(Long.parseLong(changedList.getTaskId()));

        SQLiteDatabase db = TeamMemberApplication.getInstance().getDatabaseManager().getDatabase();
        Set<TaskUDF> stepUDFS = TeamMemberApplication.getInstance().getStepUDFDAO().read(Long.parseLong(changedList.getTaskId()), db);
        // Holds the "Udf" array of the current step object, which supplies UDF titles; it is reset
        // for each step so a step without that key gets an empty array and blank titles.
        JSONArray Udf = new JSONArray();

        try {

            JSONArray stepJSON = new JSONArray(changedList.getTaskJson());
            JSONArray step2JSON = new JSONArray();
            // Keep a single entry per activity and step object id
            Map<String, JSONObject> removeDuplicates = new HashMap<String, JSONObject>();
            for (int j = 0; j < stepJSON.length(); j++) {
                JSONObject joroot = stepJSON.getJSONObject(j);
                // The key is the two ids concatenated without a separator; getString throws
                // JSONException when either id is missing, which reaches the outer catch.
                String key = joroot.getString("activityObjectId") + joroot.getString("objectId");
                removeDuplicates.put(key, joroot);
            }
            for (String id : removeDuplicates.keySet()) {

                step2JSON.put(removeDuplicates.get(id));

            }

            for (int i = 0; i < step2JSON.length(); i++) {

                JSONObject jo = step2JSON.getJSONObject(i);
                change_map.clear();
                Udf = new JSONArray();
                if(step2JSON.getJSONObject(i).has("Udf")) {
                     Udf = step2JSON.getJSONObject(i).getJSONArray("Udf");
                }
                Iterator<String> iterator = jo.keys();
                TaskStep currentStep = null;
                // Walks every key of the step object; getString converts non-string values, so a
                // nested UDF array arrives in change_map as its JSON text and is parsed again
                // below.
                while (iterator.hasNext()) {
                    String iteration = iterator.next();
                    map.put(iteration, jo.getString(iteration));

                    if (iteration.equals("name") || iteration.equals("percentComplete") || iteration.equals("userDefinedFields") || iteration.equals("markedForDeletion")) {
                        change_map.put(iteration, jo.getString(iteration));
                    }

                    // Finds the stored step whose objectId equals this object's "objectId"; when
                    // no stored step matches, currentStep stays null and the step is treated as a
                    // new one.
                    for (TaskStep currentLocalStep : taskSteps) {
                        if (iteration.equals("objectId") && currentLocalStep.getObjectId().toString().equals(jo.getString(iteration))) {
                            currentStep = currentLocalStep;
                        }
                    }

                }

                uniqueKey.clear();
                uniqueValue.clear();
                if (change_map.size() > 0) {
                    uniqueKey.addAll(change_map.keySet());
                    uniqueValue.addAll(change_map.values());
                }

                TextView actual = null;
                // The inner try isolates each step: an exception while building one step's rows is
                // printed and the loop moves to the next step, leaving any views already added for
                // the failed step in place.
                try {

                    int left = getDP(10);
                    int right = getDP(5);
                    actual = new TextView(this);
                    TextView removed = new TextView(this);

                    // Header text: the stored step's name in upper case, or the "to be added"
                    // string for an unmatched step with changes; when neither applies the header
                    // view is still added but left empty.
                    if (currentStep != null) {
                        actual.setText(currentStep.getName().toString().toUpperCase());
                    } else if (uniqueKey.size() > 0) {
                        actual.setText(getResources().getString(R.string.step_to_be_added));
                    }

                    actual.setTextColor(getResources().getColor(R.color.color_title));
                    actual.setPaddingRelative(left, right, 0, 0);
                    actual.setTextSize(14);
                    removed.setPaddingRelative(left, right, 0, 0);
                    removed.setTextSize(14);

                    layout.addView(actual);

                    // A removed label follows the header only when markedForDeletion is present
                    // and reads "true" in any letter case; the flag itself gets no from/to row
                    // because the switch below sends it to the default branch.
                    if (uniqueKey.contains("markedForDeletion")) {

                        if (uniqueValue.get(uniqueKey.indexOf("markedForDeletion")).equalsIgnoreCase("true")) {
                            removed.setText(getString(R.string.removed));
                            layout.addView(removed);
                        }

                    }

                    // Builds key, old value and new value rows for each displayable key; the
                    // default branch only sets text and adds nothing, so markedForDeletion
                    // produces no further views here.
                    for (int keyIndex = 0; keyIndex < uniqueKey.size(); keyIndex++) {

                        String key = uniqueKey.get(keyIndex);

                        TextView keyView = new TextView(this);
                        TextView valueView = new TextView(this);
                        TextView newValueView = new TextView(this);
                        View divider = new View(this);
                        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        divider.setBackgroundColor(getResources().getColor(R.color.default_grey));
                        keyView.setPaddingRelative(left, right, 0, 0);
                        keyView.setTextSize(14);
                        valueView.setPaddingRelative(left, 0, 0, 0);
                        valueView.setTextSize(14);
                        newValueView.setPaddingRelative(left, 0, 0, right);
                        newValueView.setTextSize(14);
                        keyView.setText(uniqueKey.get(keyIndex));
                        keyView.setTypeface(Typeface.DEFAULT_BOLD);

                        switch (key) {

                            // Old value comes from the stored step, new value from the pending
                            // JSON. Rows appear when a new step has a non-empty name or a stored
                            // step's name differs ignoring case, so renaming "Pour" to "POUR" adds
                            // nothing.
                            case "name":
                                newValueView.setText(getString(R.string.to) + uniqueValue.get(keyIndex));
                                if (currentStep != null) {
                                    valueView.setText(getString(R.string.from) + currentStep.getName().toString());
                                } else {
                                    valueView.setText("" + getString(R.string.from));
                                }
                                keyView.setText(R.string.desc_name);

                                if(currentStep != null || !uniqueValue.get(keyIndex).equals("")) {
                                    if ((currentStep == null && !uniqueValue.get(keyIndex).equals(""))  || (currentStep != null && !currentStep.getName().equalsIgnoreCase(uniqueValue.get(keyIndex)))) {
                                        layout.addView(keyView);
                                        layout.addView(valueView);
                                        layout.addView(newValueView);
                                        layout.addView(divider);
                                    }
                                }
                                break;

                            case "percentComplete":
                                newValueView.setText(getString(R.string.to) + uniqueValue.get(keyIndex));
                                if (currentStep != null) {
                                    valueView.setText(getString(R.string.from) + currentStep.getPercentComplete().toString());
                                } else {
                                    valueView.setText("" + getString(R.string.from));
                                }
                                keyView.setText(R.string.desc_percentCompleted);
                                if(currentStep != null || !uniqueValue.get(keyIndex).equals("")) {
                                    // The pending text goes through Double so that "50" becomes
                                    // "50.0" before it is compared with the stored value's string
                                    // form; a value that is not numeric throws here and the inner
                                    // catch ends this step's rows.
                                    if ((currentStep == null && !uniqueValue.get(keyIndex).equals(""))  || (currentStep != null && !currentStep.getPercentComplete().toString().equalsIgnoreCase(Double.valueOf(uniqueValue.get(keyIndex)).toString()))) {
                                        layout.addView(keyView);
                                        layout.addView(valueView);
                                        layout.addView(newValueView);
                                        layout.addView(divider);
                                    }
                                }
                                break;

                            // A UDF header is added first and each changed field appends title,
                            // from, to and divider rows; udfDiv records per field whether rows
                            // were added, so the header can be taken away afterwards when none
                            // were.
                            case "userDefinedFields":
                                TextView udfView = new TextView(this);
                                udfView.setText(getString(R.string.udf));
                                udfView.setPaddingRelative(left, right, 0, 0);
                                udfView.setTextSize(14);
                                udfView.setTextColor(getResources().getColor(R.color.color_title));
                                layout.addView(udfView);
                                // The value was stored as the JSON text of the UDF array and is
                                // parsed back into an array of changed UDF entries, each carrying
                                // a type, a UDF type object id, a step id and a typed value.
                                JSONArray keyUDFValue = new JSONArray(uniqueValue.get(keyIndex));

                                List<Boolean> udfDiv = new ArrayList<>();
                                for(int j = 0; j < keyUDFValue.length(); j++) {
                                    TextView udfTitle = new TextView(this);
                                    TextView udfFrom = new TextView(this);
                                    TextView udfTo = new TextView(this);
                                    // Created but never added to the layout; separation between
                                    // UDF entries comes from udfDivider1.
                                    TextView udfDivider = new TextView(this);
                                    View udfDivider1 = new View(this);
                                    udfDivider1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                                    udfDivider1.setBackgroundColor(getResources().getColor(R.color.default_grey));
                                    udfTitle.setPaddingRelative(left, right, 0, 0);
                                    udfTitle.setTextSize(14);
                                    udfFrom.setPaddingRelative(left, 0, 0, 0);
                                    udfFrom.setTextSize(14);
                                    udfTo.setPaddingRelative(left, 0, 0, right);
                                    udfTo.setTextSize(14);
                                    udfTitle.setTypeface(Typeface.DEFAULT_BOLD);


                                    JSONObject keyUDFDetails = keyUDFValue.getJSONObject(j);
                                    String udfType = keyUDFDetails.getString("type");
                                    String keyUDFTitle = "";
                                    String currentUDFValue = "";

                                    // The title is looked up in the step object's own "Udf" array
                                    // by matching udfTypeObjectId to objectId ignoring case; with
                                    // no match the title row is blank and, if several match, the
                                    // last one wins.
                                    if(Udf.length() > 0)
                                        for(int k = 0; k < Udf.length(); k++ ){
                                            JSONObject realUDF = Udf.getJSONObject(k);
                                            if(keyUDFDetails.getString("udfTypeObjectId").equalsIgnoreCase(realUDF.getString("objectId"))){
                                                keyUDFTitle = realUDF.getString("title");
                                            }
                                        }

                                    // The current value comes from the stored step UDFs, matching
                                    // both the step id and the UDF type id; without a match
                                    // currentUDFValue stays empty, so any non-empty pending value
                                    // counts as a change.
                                    if (stepUDFS.size() > 0) {
                                        for (TaskUDF udf : stepUDFS) {
                                            if (udf.getStepId().toString().equalsIgnoreCase(keyUDFDetails.getString("stepId")) && udf.getUdfId().toString().equals(keyUDFDetails.getString("udfTypeObjectId"))) {
                                                currentUDFValue = udf.getValue().toString();
                                            }
                                        }
                                    }

                                    switch (udfType) {
                                        // Missing integerValue is treated as an empty pending
                                        // value; a row is shown when the pending and stored text
                                        // differ ignoring case, so an unchanged value adds
                                        // nothing.
                                        case "INTEGER":
                                            String changedIntegerValue;
                                            if (keyUDFDetails.has("integerValue")) {
                                                changedIntegerValue = keyUDFDetails.getString("integerValue");
                                                udfTo.setText(getString(R.string.to) + changedIntegerValue);
                                            } else {
                                                udfTo.setText("" + getString(R.string.to));
                                                changedIntegerValue = "";
                                            }

                                            if (!currentUDFValue.equals("")) {
                                                udfFrom.setText(getString(R.string.from) + currentUDFValue);
                                            } else {
                                                udfFrom.setText("" + getString(R.string.from));
                                            }
                                            udfTitle.setText(keyUDFTitle);
                                            if (!changedIntegerValue.equalsIgnoreCase(currentUDFValue)) {
                                                layout.addView(udfTitle);
                                                layout.addView(udfFrom);
                                                layout.addView(udfTo);
                                                layout.addView(udfDivider1);
                                                udfDiv.add(true);
                                            }else{
                                                udfDiv.add(false);
                                            }
                                            break;
                                        // Pending start dates arrive as "yyyy-MM-dd'T'HH:mm:ss"
                                        // and are reformatted to day/month/year; the stored value
                                        // is reformatted the same way so both sides compare as
                                        // equal strings when the day matches, ignoring the time.
                                        case "START_DATE":
                                            DateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy");
                                            DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                            String changedStartDate = "";

                                            if (keyUDFDetails.has("startDateValue") && !keyUDFDetails.getString("startDateValue").equals("")) {
                                                // An empty or missing startDateValue leaves
                                                // changedStartDate empty; a value in another format
                                                // makes parse throw ParseException, which the inner
                                                // catch handles by skipping the rest of this step.
                                                changedStartDate = originalFormat.format(targetFormat.parse(keyUDFDetails.getString("startDateValue")));
                                            }

                                            udfTo.setText(getString(R.string.to) + changedStartDate);

                                            if (!currentUDFValue.equals("")) {
                                                DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                                                // The stored value is parsed with the Date(String)
                                                // constructor, which accepts the text form produced
                                                // by Date.toString; other text throws
                                                // IllegalArgumentException, also caught by the inner
                                                // catch.
                                                Date date = new Date(currentUDFValue);
                                                currentUDFValue = formatter.format(date);
                                                udfFrom.setText(getString(R.string.from) + currentUDFValue);
                                            } else {
                                                udfFrom.setText("" + getString(R.string.from));
                                            }
                                            udfTitle.setText(keyUDFTitle);
                                            if(!changedStartDate.equalsIgnoreCase(currentUDFValue)) {
                                                layout.addView(udfTitle);
                                                layout.addView(udfFrom);
                                                layout.addView(udfTo);
                                                layout.addView(udfDivider1);
                                                udfDiv.add(true);
                                            }else{
                                                udfDiv.add(false);
                                            }
                                            break;
                                        // Same rule as INTEGER: an absent textValue becomes empty,
                                        // and rows appear only when the pending text differs from
                                        // the stored text ignoring case.
                                        case "TEXT":
                                            String changedTextValue;
                                            if (keyUDFDetails.has("textValue")) {
                                                changedTextValue = keyUDFDetails.getString("textValue");
                                                udfTo.setText(getString(R.string.to) + changedTextValue);
                                            } else {
                                                udfTo.setText("" + getString(R.string.to));
                                                changedTextValue = "";
                                            }

                                            if (!currentUDFValue.equals("")) {
                                                udfFrom.setText(getString(R.string.from) + currentUDFValue);
                                            } else {
                                                udfFrom.setText("" + getString(R.string.from));
                                            }
                                            udfTitle.setText(keyUDFTitle);
                                            if (!changedTextValue.equalsIgnoreCase(currentUDFValue)) {
                                                layout.addView(udfTitle);
                                                layout.addView(udfFrom);
                                                layout.addView(udfTo);
                                                layout.addView(udfDivider1);
                                                udfDiv.add(true);
                                            }else{
                                                udfDiv.add(false);
                                            }

                                            break;
                                        // Comparison is on text, so a pending "2" and a stored
                                        // "2.0" count as different and are shown as a change.
                                        case "DOUBLE":
                                            String changedDoubleValue;
                                            if (keyUDFDetails.has("doubleValue")) {
                                                changedDoubleValue = keyUDFDetails.getString("doubleValue");
                                                udfTo.setText(getString(R.string.to) + changedDoubleValue);
                                            } else {
                                                udfTo.setText("" + getString(R.string.to));
                                                changedDoubleValue = "";
                                            }

                                            if (!currentUDFValue.equals("")) {
                                                udfFrom.setText(getString(R.string.from) + currentUDFValue);
                                            } else {
                                                udfFrom.setText("" + getString(R.string.from));
                                            }
                                            udfTitle.setText(keyUDFTitle);
                                            if (!changedDoubleValue.equalsIgnoreCase(currentUDFValue)) {
                                                layout.addView(udfTitle);
                                                layout.addView(udfFrom);
                                                layout.addView(udfTo);
                                                layout.addView(udfDivider1);
                                                udfDiv.add(true);
                                            }else{
                                                udfDiv.add(false);
                                            }

                                            break;

                                        // For indicators the trailing space of the from/to label
                                        // is replaced by a coloured icon span covering its last
                                        // character; "NONE" keeps the plain label, and an empty
                                        // pending value leaves the to view without text.
                                        case "INDICATOR":
                                            // getString throws when indicatorValue is absent,
                                            // unlike the other types which treat a missing value
                                            // as empty.
                                            if (!keyUDFDetails.getString("indicatorValue").equals("")) {
                                                String to = getString(R.string.to) + " " ;
                                                if (keyUDFDetails.getString("indicatorValue").equalsIgnoreCase("NONE")) {
                                                    udfTo.setText(to);
                                                } else {
                                                    int indicatorToImageRes = getIndicatorImage(keyUDFDetails.getString("indicatorValue"));
                                                    SpannableStringBuilder toBuilder = new SpannableStringBuilder(to);
                                                    toBuilder.setSpan(new ImageSpan(this, indicatorToImageRes),
                                                            to.length() - 1, to.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    udfTo.setText(toBuilder);
                                                }
                                            }

                                            if (!currentUDFValue.equals("")) {
                                                String from = getString(R.string.from) + " ";

                                                if (currentUDFValue.equalsIgnoreCase("NONE")) {
                                                    udfFrom.setText(from);
                                                } else {
                                                    int indicatorImageRes = getIndicatorImage(currentUDFValue);
                                                    SpannableStringBuilder builder = new SpannableStringBuilder(from);
                                                    builder.setSpan(new ImageSpan(this, indicatorImageRes),
                                                            from.length() - 1, from.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    udfFrom.setText(builder);
                                                }
                                            } else {
                                                udfFrom.setText("" + getString(R.string.from));
                                            }
                                            udfTitle.setText(keyUDFTitle);
                                            // The raw pending indicator name is compared with the
                                            // stored one ignoring case, so "red" against "RED"
                                            // adds no rows.
                                            if (!keyUDFDetails.getString("indicatorValue").equalsIgnoreCase(currentUDFValue)) {
                                                layout.addView(udfTitle);
                                                layout.addView(udfFrom);
                                                layout.addView(udfTo);
                                                layout.addView(udfDivider1);
                                                udfDiv.add(true);
                                            }else{
                                                udfDiv.add(false);
                                            }
                                            break;
                                        // Unknown UDF types add no rows and nothing to udfDiv, so
                                        // they do not affect whether the header is removed.
                                        default:
                                            udfFrom.setText("" + getString(R.string.from));
                                            break;
                                    }

                                }

                                // Drop the UDF header when no field in it has changed
                                if(udfDiv.size()>0 && !udfDiv.contains(true)){
                                    layout.removeView(udfView);
                                }
                                break;

                            default:
                                valueView.setText("" + getString(R.string.from));
                                break;
                        }
                    }



                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Renders the pending task-level changes of the merged task bean as label, old value and new
     * value rows; unlike steps, every recognised key is shown even when its value matches the
     * stored task.
     */
    private void setTaskDetailView(LinearLayout layout, PendingItemBean changedList) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        List<String> keySet = new ArrayList<>();
        List<String> valueSet = new ArrayList<>();
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Looks up the locally stored task by task id and associated object id; when it is null,
        // every old-value row shows only the "from" label.
        BaseTask baseTask = TeamMemberApplication.getInstance().getTaskDAO().readactivityObjectId(changedList.getTaskId(), changedList.associatedObjectId);
        try {
            JSONObject task = new JSONObject(changedList.getTaskJson());
            Iterator<String> iterator = task.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Number and flag fields are kept as their JSON text; keys not in either list,
                // such as ids, are dropped and get no row.
                if(key.equals("actualUnits") || (key.equals("remainingDuration")) ||(key.equals("actualNonLaborUnits")) ||(key.equals("remainingNonLaborUnits")) ||
                        (key.equals("remainingUnits")) || (key.equals("flagged")) || (key.equals("percentComplete")) || (key.equals("completed"))) {
                    map.put(key, task.getString(key));
                }else if (key.equals("actualStartDate") || (key.equals("remainingEarlyFinishDate")) ||(key.equals("expectedFinishDate")) ||(key.equals("actualFinishDate"))) {
                    // Date fields are converted from the server form with time to day/month/year;
                    // a value that fails to parse is printed and the key is left out, so that
                    // field gets no row at all.
                    String changedStartDate = task.getString(key);
                    try {
                        String newStartDate = format.format(originalFormat.parse(changedStartDate));
                        map.put(key, newStartDate);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }

            // keySet and valueSet mirror the map in insertion order, so index i links a field name
            // to its pending value when rows are built.
            if(map.size() > 0){
                keySet.addAll(map.keySet());
                valueSet.addAll(map.values());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            int left = getDP(10);
            int right = getDP(5);
            for (int i = 0; i < keySet.size(); i++) {

                String keyValue = keySet.get(i);

                TextView keyView = new TextView(this);
                TextView valueView = new TextView(this);
                TextView newValueView = new TextView(this);
                // Created but never added to the layout.
                TextView udfDivider = new TextView(this);
                View divider = new View(this);
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundColor(getResources().getColor(R.color.default_grey));

                // Fallback label: first letter upper case, rest lower case, so "actualUnits" shows
                // as "Actualunits"; every recognised key replaces it with a resource string when a
                // stored task exists.
                keyView.setText(keyValue.substring(0, 1).toUpperCase() + keyValue.substring(1).toLowerCase());
                valueView.setText("" + getString(R.string.from));

                // Each branch sets the old value from the stored task; getters returning objects
                // are called with toString, so a null numeric or flag value throws and the outer
                // catch stops the remaining rows.
                if(baseTask != null) {
                    switch (keyValue) {
                        case "actualUnits":
                            valueView.setText(getString(R.string.from) + baseTask.getActualUnits().toString());
                            keyView.setText(R.string.desc_actualUnits);
                            break;
                        case "remainingDuration":
                            valueView.setText(getString(R.string.from) + baseTask.getRemainingDuration().toString());
                            keyView.setText(R.string.desc_remainingDuration);
                            break;
                        case "actualNonLaborUnits":
                            valueView.setText(getString(R.string.from) + baseTask.getActualNonLaborUnits().toString());
                            keyView.setText(R.string.desc_actualNonLaborUnits);
                            break;
                        case "remainingNonLaborUnits":
                            valueView.setText(getString(R.string.from) + baseTask.getRemainingNonLaborUnits().toString());
                            keyView.setText(R.string.desc_remainingNonLaborUnits);
                            break;
                        case "remainingUnits":
                            valueView.setText(getString(R.string.from) + baseTask.getRemainingUnits().toString());
                            keyView.setText(R.string.desc_remainingUnits);
                            break;
                        case "flagged":
                            valueView.setText(getString(R.string.from) + baseTask.isFlagged().toString());
                            keyView.setText(R.string.desc_flagged);
                            break;
                        case "completed":
                            valueView.setText(getString(R.string.from) + baseTask.isCompleted().toString());
                            keyView.setText(R.string.desc_completed);
                            break;
                        // With no actual start date the planned start date is shown as the old
                        // value, and with neither only the "from" label remains.
                        case "actualStartDate":
                            if(baseTask.getActualStartDate() != null) {
                                valueView.setText(getString(R.string.from) + format.format(baseTask.getActualStartDate()).toString());
                            }else if(baseTask.getActualStartDate() == null && baseTask.getStartDate() != null){
                                valueView.setText(getString(R.string.from) + format.format(baseTask.getStartDate()).toString());
                            }
                            keyView.setText(R.string.desc_actualStartDate);
                            break;
                        case "remainingEarlyFinishDate":
                            if(baseTask.getRemainingEarlyFinishDate() != null) {
                                valueView.setText(getString(R.string.from) + format.format(baseTask.getRemainingEarlyFinishDate()).toString());
                            }
                            keyView.setText(R.string.desc_remainingEarlyFinishDate);
                            break;
                        case "expectedFinishDate":
                            if(baseTask.getExpectedFinishDate() != null){
                                valueView.setText(getString(R.string.from) + format.format(baseTask.getExpectedFinishDate()).toString());
                            }
                            keyView.setText(R.string.desc_expectedFinishDate);
                            break;
                        case "actualFinishDate":
                            // Mirror of the start date case: the planned finish date stands in for
                            // a missing actual finish date; when both are null the label set above
                            // is kept.
                            if(baseTask.getActualFinishDate() == null & baseTask.getFinishDate() != null){
                                valueView.setText(getString(R.string.from) + format.format(baseTask.getFinishDate()).toString());
                            }else if(baseTask.getActualFinishDate() != null){
                                valueView.setText(getString(R.string.from) + format.format(baseTask.getActualFinishDate()).toString());
                            }
                            keyView.setText(R.string.desc_actualFinishDate);
                            break;
                        case "percentComplete":
                            valueView.setText(getString(R.string.from) + baseTask.getPercentComplete().toString());
                            keyView.setText(R.string.desc_percentCompleted);
                            break;
                        default:
                            valueView.setText("" + getString(R.string.from));
                            break;
                    }
                }else{
                    valueView.setText("" + getString(R.string.from));
                }



                keyView.setPaddingRelative(left, right, 0, 0);
                keyView.setTextSize(14);
                valueView.setPaddingRelative(left, 0, 0, 0);
                valueView.setTextSize(14);
                newValueView.setPaddingRelative(left, 0, 0, right);
                newValueView.setTextSize(14);
                // The new value was already converted while reading the JSON, so date fields
                // appear here in day/month/year form.
                newValueView.setText(getString(R.string.to) + valueSet.get(i));
                keyView.setTypeface(Typeface.DEFAULT_BOLD);

                layout.addView(keyView);
                layout.addView(valueView);
                layout.addView(newValueView);
                layout.addView(divider);
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Adds one plain row per label collected for sub-categories without detail views; loadView
     * passes the step section's layout, so these rows follow any step rows.
     */
    private void setchildDataView(LinearLayout layout, LinkedHashSet<String> childdataset) {
        try {

            for (String child : childdataset) {

                TextView keyView = new TextView(this);
                keyView.setText(child);
                int left = getDP(10);
                int right = getDP(5);
                keyView.setPaddingRelative(left, right, 0, right);
                keyView.setTextSize(14);

                View divider = new View(this);
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundColor(getResources().getColor(R.color.default_grey));
                layout.addView(keyView);
                layout.addView(divider);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run after setContentView because it looks up views in the inflated layout, and after
     * pendingItemsReceiver is created, since it registers that receiver. The intent must carry a
     * non-empty "PendingItem" list: the first bean supplies the title and the ids used by the
     * remove button.
     */
    public void loadView() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        TextView pendingItem_taskHeader = (TextView) findViewById(R.id.pendingItem_taskHeader);
        TextView pendingItem_commentHeader = (TextView) findViewById(R.id.pendingItem_commentHeader);
        TextView pendingItem_docHeader = (TextView) findViewById(R.id.pendingItem_docHeader);
        TextView pendingItem_stepHeader = (TextView) findViewById(R.id.pendingItem_stepHeader);
        LinearLayout pendingItem_taskDetails = (LinearLayout) findViewById(R.id.pendingItem_taskDetails);
        LinearLayout pendingItem_commentDetails = (LinearLayout) findViewById(R.id.pendingItem_commentDetails);
        LinearLayout pendingItem_docDetails = (LinearLayout) findViewById(R.id.pendingItem_docDetails);
        LinearLayout pendingItem_stepDetails = (LinearLayout) findViewById(R.id.pendingItem_stepDetails);
        LinearLayout pendingItem_assignmentDetails = (LinearLayout) findViewById(R.id.pendingItem_assignDetails);
        TextView pendingItem_assignHeader = (TextView) findViewById(R.id.pendingItem_assignHeader);

        // getExtras returns null when the intent has no extras, and an empty list fails below at
        // get(0); callers must always pass at least one bean.
        ArrayList<PendingItemBean> pendingItemBean = getIntent().getExtras().getParcelableArrayList("PendingItem");
        for (PendingItemBean pi : pendingItemBean) {
            // Sorts by exact, case-sensitive sub-category; any other value falls out of the switch
            // and is not shown. The missing break after "Notebook" has no effect because it is the
            // last case.
            switch (pi.getSubCategory()) {
                case "Task":
                    pendingItem_task.add(pi);
                    break;
                case "Document":
                    pendingItem_documents.add(pi);
                    break;
                case "Comment":
                    pendingItem_comments.add(pi);
                    break;
                case "Steps":
                    pendingItem_Steps.add(pi);
                    break;
                case "Codes":
                    childdataset.add("Codes");
                    break;
                case "Udf":
                    childdataset.add("UDFs");
                    break;
                case "Assignment":
                    pendingItem_otherAssignmnets.add(pi);
                    break;
                case "Notebook":
                    childdataset.add("Notebook");
            }
        }


        // Each section header starts hidden in the layout and is made visible only for a non-empty
        // bucket, so empty categories take no space.
        if(pendingItem_task.size() > 0){
            pendingItem_taskHeader.setVisibility(View.VISIBLE);
             // Several task beans are merged into one object first, so fields from different beans
             // show up as rows of one task section.
             setTaskDetailView(pendingItem_taskDetails, makeJson(pendingItem_task));
        }
        if(pendingItem_documents.size() > 0){
            pendingItem_docHeader.setVisibility(View.VISIBLE);
            setDocumentsView(pendingItem_docDetails, pendingItem_documents);
        }
        if(pendingItem_comments.size() > 0){
            pendingItem_commentHeader.setVisibility(View.VISIBLE);
            setCommentView(pendingItem_commentDetails, pendingItem_comments);
        }
        if(pendingItem_Steps.size() > 0){
            pendingItem_stepHeader.setVisibility(View.VISIBLE);
            setStepDataView(pendingItem_stepDetails, makeStepJson(pendingItem_Steps));
        }
        // Reuses the step header and layout, so the step section is shown for these labels even
        // with no step beans.
        if(childdataset.size() > 0){
            pendingItem_stepHeader.setVisibility(View.VISIBLE);
            setchildDataView(pendingItem_stepDetails, childdataset);
        }
        if(pendingItem_otherAssignmnets.size() > 0){
            pendingItem_assignHeader.setVisibility(View.VISIBLE);
            setOtherAssignmentView(pendingItem_assignmentDetails, pendingItem_otherAssignmnets);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.sync_pending_item_details);
        // The title prefers the stored activity name and falls back to the name held by the first
        // bean when the task is not stored locally.
        BaseTask baseTask = TeamMemberApplication.getInstance().getTaskDAO().readactivityObjectId(pendingItemBean.get(0).getTaskId(), pendingItemBean.get(0).associatedObjectId);
        if(baseTask != null) {
            getSupportActionBar().setTitle(baseTask.getActivityName());
        } else {
            getSupportActionBar().setTitle(pendingItemBean.get(0).getTaskName());
        }


        Button removeButton = (Button) findViewById(R.id.pendingItem_remove);
        // Captured into a local because the click listener needs it; all pending items for that
        // task id and associated object id are deleted, not only the beans shown.
        PendingItemBean finalPendingItemBean = pendingItemBean.get(0);
        System.out.println(" pendingItemBean.get(0) taskId :: "+finalPendingItemBean.getTaskId()+" associd "+finalPendingItemBean.associatedObjectId);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamMemberApplication.getInstance().getPendingItemDAO().deletePendingTask(finalPendingItemBean.getTaskId(), finalPendingItemBean.associatedObjectId);
                finish();
            }
        });

        // From API 33 onward a non-system broadcast receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pendingItemsReceiver, new IntentFilter("android.pendigitem.synced"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pendingItemsReceiver, new IntentFilter("android.pendigitem.synced"));
        }
    }

    /**
     * Closes the screen when the pending-items synced action arrives, so nothing stays shown after
     * the pending items are synced; the action is checked again even though the filter already
     * matches only it.
     */
    public class PendingItemsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.pendigitem.synced")) {
                finish();
            }
        }
    }
    /**
     * Merges the field objects of all task beans into one by string surgery: every brace and
     * bracket is removed, the bodies are joined with commas and wrapped in one pair of braces. For
     * example '{"actualUnits":2}' and '{"flagged":true}' become
     * '{"actualUnits":2,"flagged":true}'. The first bean is changed in place and returned; an
     * empty list throws at get(0).
     */
    public PendingItemBean makeJson(ArrayList<PendingItemBean> PendingItem){
        PendingItemBean pendingOfflineBeann = PendingItem.get(0);
        String jsonArray = "";
        // Merge the fields of all task JSON objects into a single object
        for(PendingItemBean pendingItemBean : PendingItem){
            String taskJson = pendingItemBean.getTaskJson();
            taskJson = taskJson.replace("{","");
            taskJson = taskJson.replace("}","");
            taskJson = taskJson.replace("[","");
            taskJson = taskJson.replace("]","");
            jsonArray = jsonArray.concat(taskJson+",");
        }


        // Drops the trailing comma left by the loop before wrapping; with a single bean the result
        // is simply its own object.
        jsonArray = "{"+ jsonArray.substring(0, jsonArray.length()-1) +"}";

        try {
            // Parsing only validates the merged text; the bean is updated only when it parses,
            // otherwise the first bean keeps its original JSON and only that bean's fields are
            // shown.
            JSONObject jsonObject = new JSONObject(jsonArray);
            System.out.println("PendingItemAdapter : " + jsonObject.toString());
            pendingOfflineBeann.setTaskJson(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pendingOfflineBeann;
    }

    /**
     * Joins the step arrays of all step beans into one array and stores it in the first bean,
     * which is returned; for example "[{a}]" and "[{b}]" become "[{a}][{b}]" and then "[{a},{b}]".
     */
    public PendingItemBean makeStepJson(List<PendingItemBean> PendingItem){
        PendingItemBean pendingOfflineBeann = PendingItem.get(0);
        String jsonArray = "";
        if(PendingItem.size()>0) {
            for (PendingItemBean pendingItemBean : PendingItem) {
                String taskJson = pendingItemBean.getTaskJson();
                // The comma added here is cut off again by the next line, so each pass just
                // appends the bean's JSON text unchanged.
                jsonArray = jsonArray + taskJson + ",";
                jsonArray = jsonArray.substring(0, jsonArray.length() - 1);
            }

            // Join the concatenated step arrays into one JSON array
            jsonArray = jsonArray.replace("][", ",");

            // The first bean's JSON is replaced even with a single bean, where the text is
            // unchanged.
            pendingOfflineBeann.setTaskJson(jsonArray);
        }

        return pendingOfflineBeann;
    }

    /**
     * Order matters: the layout must exist before loadView looks up its views, and the receiver
     * must exist before loadView registers it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_item_row);
        pendingItemsReceiver =  new PendingItemsReceiver();
        loadView();
    }

    /**
     * Balances the registration done in loadView; if loadView failed before registering,
     * unregisterReceiver would throw for an unknown receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pendingItemsReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
