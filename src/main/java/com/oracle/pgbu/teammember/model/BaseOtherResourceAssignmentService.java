/*
 * Fetches and updates the assignments of other resources on an activity, as one shared instance.
 * retrieve sends a GET whose handler parses BaseOtherAssignments objects, replaces the stored rows
 * for that activity and reports the list. updateOtherResource marks the assignment's JSON as
 * MODIFIED, then queues it as a pending item when the network is down, hands it to SaveAssignment
 * when online outside demo mode, or rewrites the local row directly in demo mode. The update
 * response handler shows a server error in a dialog or stores the returned assignment under the
 * local _ID and reports success. A LoadingDialog set on the singleton is shared state that the
 * handler dismisses and SaveAssignment receives.
 */
package com.oracle.pgbu.teammember.model;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.dao.OtherResourceAssignmentDAO;
import com.oracle.pgbu.teammember.rest.RestRelativeURL;
import com.oracle.pgbu.teammember.rest.RestRequest;
import com.oracle.pgbu.teammember.rest.RestRequester;
import com.oracle.pgbu.teammember.rest.RestResponse;
import com.oracle.pgbu.teammember.rest.SaveAssignment;
import com.oracle.pgbu.teammember.utils.LoadingDialog;
import com.oracle.pgbu.teammember.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseOtherResourceAssignmentService implements RestRequester {

    private static final String TAG = "OtherResourceAssignment";

    /**
     * Lazily created by getInstance, so the loadingDialog field below is shared by every caller of
     * this singleton.
     */
    private static BaseOtherResourceAssignmentService assignmentService;

    /**
     * Binds the activity object id so that only that activity's stored assignments are deleted and
     * replaced.
     */
    protected class OtherResourceRetrievalRestResponseHandler extends AbstractDataRetrievalRestResponseHandler<List<BaseOtherAssignments>> {

        public static final String HANDLER_TAG = "OtherResRestRespHandler";

        private String activityObjectId;

        protected OtherResourceRetrievalRestResponseHandler(
                DataLoadHandler<List<BaseOtherAssignments>> dataLoadHandler, String activityObjectId) {
            super(dataLoadHandler);
            this.activityObjectId = activityObjectId;
        }

        @Override
        protected void onSuccess(RestResponse restResponse) {
            // Starts as a mutable empty list, so an empty body reports an empty list and leaves
            // the stored rows untouched.
            List<BaseOtherAssignments> result = new ArrayList<>();
            if (restResponse.getBody().length() != 0) {
                try {
                    JSONArray jArr = new JSONArray(restResponse.getBody().toString());
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jObj = jArr.getJSONObject(i);
                        BaseOtherAssignments otherAssignments = new BaseOtherAssignments(jObj);
                        result.add(otherAssignments);
                    }

                    // The stored rows for the activity are deleted and rewritten only after the
                    // whole array parses; on a JSONException both steps are skipped and the caller
                    // still receives the elements parsed before the failure.
                    OtherResourceAssignmentDAO assgnDAO = getApplicationFactory().getOtherResourceAssignmentDAO();
                    assgnDAO.deleteAssignmentForActivity(activityObjectId);
                    assgnDAO.store(result);
                } catch (JSONException jsone) {

                }
            }
            dataLoadHandler.dataLoaded(result);
        }

    }

    public static synchronized BaseOtherResourceAssignmentService getInstance() {
        if (assignmentService == null) {
            assignmentService = new BaseOtherResourceAssignmentService();
        }
        return assignmentService;
    }

    private BaseApplicationSettingService getBaseAppStngSvc() {
        return (BaseApplicationSettingService) getAppStngSvc();
    }

    /**
     * Reads a save response: an array whose elements may carry an error message or an object
     * holding the saved assignment as JSON text.
     */
    protected class UpdateAssignmentRequestResponseHandler<T extends BaseOtherAssignments>
            extends AbstractDataUpdateRestResponseResponseHandler<T> implements RestRequester {

        protected UpdateAssignmentRequestResponseHandler(T updatedData,
                DataUpdateHandler<T> dataUpdateHandler) {
            super(dataUpdateHandler, updatedData);
        }

        @Override
        protected void onSuccess(RestResponse restResponse) {
            System.out.println("OtherResource :: response"+restResponse.getBody().toString());
            try {
                JSONArray jArr = new JSONArray(restResponse.getBody().toString());
                String objectData = null;
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jObj = jArr.getJSONObject(i);
                    // The first error element stops processing: the message is shown in a dialog,
                    // the loading dialog is dismissed and no update callback runs. When several
                    // elements carry an object, the last one read wins, so for
                    // [{object:A},{object:B}] B is used.
                    if (jObj.has("error")) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage(jObj.getString("error"))
                                .setTitle(R.string.error_message)
                                .setCancelable(true)
                                .setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alert = dialog.create();
                        alert.show();
                        if (loadingDialog != null && loadingDialog.isEnabled()) {
                            loadingDialog.dismiss();
                        }
                        return;
                    } else if (jObj.has("object")) {
                        objectData = jObj.getString("object");
                    }
                }
                // An array with neither an error nor an object entry only dismisses the loading
                // dialog, and dataUpdateHandler is not called.
                if (objectData == null) {
                    if (loadingDialog != null && loadingDialog.isEnabled()) {
                        loadingDialog.dismiss();
                    }
                    return;
                }
                BaseOtherAssignments respAssignments = new BaseOtherAssignments(new JSONObject(objectData));
                // The response is parsed into a fresh object, so the _ID of the submitted
                // assignment is copied onto it before updateAssignment writes it back to that
                // local row.
                respAssignments.set_ID(updatedData.get_ID());

                getApplicationFactory().getOtherResourceAssignmentDAO().updateAssignment(
                        respAssignments);

                dataUpdateHandler.updateSucceeded((T) respAssignments);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Dismissed by the update handler on its error and empty paths and handed to SaveAssignment;
     * set it through setLoadingDialog before an update for it to be closed.
     */
    private LoadingDialog loadingDialog;

    /**
     * Queues the modified payload for a later send, keyed by the assignment's activity and
     * assignment object ids, and returns the DAO's result.
     */
    public boolean addToPendingItem(String payload, BaseOtherAssignments otherAssignments) {
        return TeamMemberApplication.getAppFactory().getPendingItemDAO().createPendingItemForOtherAssignment(otherAssignments.getActivityObjectId(), otherAssignments.getAssignmentObjectId(), payload);
    }

    protected ApplicationSettingService getAppStngSvc() {
        return getApplicationFactory().getApplicationSettingsService();
    }

    protected ApplicationFactory getApplicationFactory() {
        return TeamMemberApplication.getAppFactory();
    }

    /**
     * The URL is the UPDATE_ASSIGNMENT relative path with the activity object id appended, so
     * activity 5001 requests that path followed by 5001.
     */
    public void retrieve(String activityObjectId, DataLoadHandler<List<BaseOtherAssignments>> dataLoadHandler) {
        RestRequest restRequest = RestRequest.newInstance(this, new OtherResourceRetrievalRestResponseHandler(dataLoadHandler, activityObjectId), RestRequest.REST_REQUEST_TYPE.GET, RestRelativeURL.UPDATE_ASSIGNMENT.getRelativeURL()+activityObjectId, getBaseAppStngSvc().getUsername(), getBaseAppStngSvc().getPassword());
        getApplicationFactory().getRestRequestHandler().executeRequest(restRequest);
    }

    public void setLoadingDialog(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public void updateOtherResource(BaseOtherAssignments updatedData, DataUpdateHandler<BaseOtherAssignments> dataUpdateHandler) {
        JSONObject json = updatedData.getJson();
        try {
            // Tags the payload with _status MODIFIED before any branch runs, so a queued pending
            // item carries that marker.
            json.put("_status", "MODIFIED");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jArr = new JSONArray();

        jArr.put(json);
        if (!NetworkUtils.networkAvailable()) {
            addToPendingItem(json.toString(), updatedData);
            dataUpdateHandler.addedToPendingQueue();
        } else if (!getBaseAppStngSvc().isDemoMode()) {
            // The loading dialog and UI handler are set on the SaveAssignment singleton before
            // executeRequest, so that request reports to this caller.
            SaveAssignment saveAssignment = SaveAssignment.getInstance();
            saveAssignment.setLoadingDialog(loadingDialog);
            saveAssignment.setUIHandler(dataUpdateHandler);
            saveAssignment.executeRequest(updatedData);
        } else {
            OtherResourceAssignmentDAO assgnDAO = getApplicationFactory().getOtherResourceAssignmentDAO();
            List<BaseOtherAssignments> optherAssgnList = new ArrayList<>();
            // Demo mode replaces the rows for this assignment object id with the edited assignment
            // without any server call.
            assgnDAO.deleteAssignmentsById(updatedData.getAssignmentObjectId());
            optherAssgnList.add(updatedData);
            assgnDAO.store(optherAssgnList);
        }
    }

}
