/*
 * Part of the stand-in for the project-management REST server (see StubServer): status updates to approve. A team
 * member's change in a project that needs review is applied at once and kept as a pending status update holding the
 * old and new values; approving drops it (with an override value applied), rejecting puts the old values back and
 * sends the task back to its owner with the approver's comments, holding parks it.
 */
package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StatusApi {

    private StatusApi() {
    }

    /** Per kind of update: {field in the update, field of the stored object, pending field, override field}. */
    static final Map<String, String[][]> FIELDS = new LinkedHashMap<>();

    static {
        FIELDS.put("activity", triples(new String[][] {{"actualStart", "actualStartDate"}, {"actualFinish", "actualFinishDate"},
                {"expectedFinish", "expectedFinishDate"}, {"percentComplete", "percentComplete"},
                {"remainingDuration", "remainingDuration"}, {"actualLaborUnits", "actualUnits"},
                {"remainingLaborUnits", "remainingUnits"}, {"actualNonLaborUnits", "actualNonLaborUnits"},
                {"remainingNonLaborUnits", "remainingNonLaborUnits"}, {"resumeDate", "resumeDate"},
                {"suspendDate", "suspendDate"}, {"constraintType", "constraintType"}, {"constraintDate", "constraintDate"}}));
        FIELDS.put("assignment", triples(new String[][] {{"actualUnits", "actualUnits"}, {"remainingUnits", "remainingUnits"},
                {"actualStart", "actualStartDate"}, {"actualFinish", "actualFinishDate"},
                {"remainingDuration", "remainingDuration"}, {"remainingFinish", "remainingFinishDate"}}));
        FIELDS.put("step", new String[][] {
                {"activityStepPercentComplete", "percentComplete", "pendingPercentComplete", "overridePercentComplete"},
                {"activityStepName", "name", "pendingStepName", "overrideStepName"}});
        FIELDS.put("code", new String[][] {{"activityCodeId", "activityCodeObjectId", "pendingActivityCodeId", "overrideActivityCodeId"}});
        String[][] udf = {{"udfText", "textValue", "pendingUdfText", "overrideUdfText"},
                {"udfInteger", "integerValue", "pendingUdfInteger", "overrideUdfInteger"},
                {"udfNumber", "doubleValue", "pendingUdfNumber", "overrideUdfNumber"},
                {"udfStartDate", "startDateValue", "pendingUdfStartDate", "overrideUdfStartDate"},
                {"udfEndDate", "finishDateValue", "pendingUdfEndDate", "overrideUdfEndDate"},
                {"udfRAGType", "indicatorValue", "pendingUDFRAGType", "overrideUDFRAGType"}};
        FIELDS.put("udf", udf);
        FIELDS.put("stepUdf", udf);
        FIELDS.put("assignmentCreate", new String[0][]);
    }

    private static String[][] triples(String[][] pairs) {
        String[][] out = new String[pairs.length][];
        for (int i = 0; i < pairs.length; i++) {
            String cap = Character.toUpperCase(pairs[i][0].charAt(0)) + pairs[i][0].substring(1);
            out[i] = new String[] {pairs[i][0], pairs[i][1], "pending" + cap, "override" + cap};
        }
        return out;
    }

    /** The update kinds and the answer arrays / save arrays they travel in. */
    static final String[][] KINDS = {{"activity", "ActivityUpdateRO", "activityUpdateRO"},
            {"assignment", "AssignmentUpdateRO", "assignmentUpdateRO"}, {"step", "StepUpdateRO", "stepUpdateRO"},
            {"code", "ActivityCodeUpdateRO", "activityCodeUpdateRO"}, {"udf", "UserDefinedValueUpdateRO", "userDefinedValueUpdateRO"},
            {"stepUdf", "StepUserDefinedValueUpdateRO", "stepUDFUpdateRO"},
            {"assignmentCreate", "AssignmentCreateRO", "assignmentCreateRO"}};

    static void register(StubServer s) {
        String role = "hasApprovalsAccess";
        s.route("GET", "/wsrest/statusupdates/summary", role, StatusApi::summary);
        s.route("POST", "/wsrest/statusupdates/email", role, c -> {
            for (JsonObject m : list(c.bodyArray())) {
                m.addProperty("sentBy", c.userName());
                m.addProperty("sentAt", now());
                arr(c.db, "mails").add(m);
            }
            return "";
        });
        s.route("POST", "/wsrest/statusupdates/{group}", role, StatusApi::details);
        s.route("GET", "/wsrest/statusupdates/details", role, StatusApi::details);
        s.route("GET", "/wsrest/statusupdates/reviewersData/{wbs}/{p}/([^/]*)", role, StatusApi::reviewers);
        s.route("GET", "/wsrest/statusupdates/loadCodesAndUDF/{p}/{a}", role, StatusApi::codesAndUdfs);
        s.route("GET", "/wsrest/statusupdates/loadActivityCode/{type}", role, StatusApi::codeValues);
        s.route("GET", "/wsrest/statusupdates/loadActivityCode/{type}/{wbs}", role, StatusApi::codeValues);
        s.route("PUT", "/wsrest/statusupdates/save", role, StatusApi::save);
        s.route("PUT", "/wsrest/statusupdates/save/activityCodes", role, StatusApi::addCodeValues);
    }

    // ------------------------------------------------------------------ making status updates

    static JsonArray updates(JsonObject db) {
        return arr(db, "statusUpdates");
    }

    /** The open update of this user on this object, if any (a new change joins it). */
    static JsonObject open(Call c, String type, JsonObject key) {
        for (JsonObject u : list(updates(c.db))) {
            boolean same = str(u, "type").equals(type) && str(u, "requestUser").equals(c.userName());
            for (String k : key.keySet()) {
                same &= str(u, k).equals(str(key, k));
            }
            if (same) {
                return u;
            }
        }
        return null;
    }

    /** Records the changed fields (old -> new) as a pending update when the project needs review. */
    static void record(Call c, JsonObject a, String type, JsonObject key, JsonObject before, JsonObject after,
                       boolean resubmit, JsonObject extra) {
        JsonObject p = TaskApi.project(c.db, lng(a, "projectObjectId"));
        if (!bool(p, "reviewRequired")) {
            return;
        }
        JsonObject u = open(c, type, key);
        JsonObject values = new JsonObject();
        boolean changed = type.equals("assignmentCreate");
        for (String[] f : FIELDS.get(type)) {
            String old = str(before, f[1]), now = str(after, f[1]);
            if (!old.equals(now)) {
                changed = true;
                values.addProperty(f[0], u != null && u.getAsJsonObject("values").has(f[0])
                        ? str(u.getAsJsonObject("values"), f[0]) : old);
                values.addProperty(f[2], now);
                values.addProperty(f[3], "");
            }
        }
        if (!changed) {
            return;
        }
        if (u == null) {
            u = key.deepCopy();
            u.addProperty("transactionId", String.valueOf(nextId(c.db)));
            u.addProperty("type", type);
            u.addProperty("activityObjectId", lng(a, "activityObjectId"));
            u.addProperty("requestUser", c.userName());
            u.add("values", new JsonObject());
            updates(c.db).add(u);
        }
        for (String k : values.keySet()) {
            u.getAsJsonObject("values").add(k, values.get(k));
        }
        if (extra != null) {
            for (String k : extra.keySet()) {
                u.getAsJsonObject("values").add(k, extra.get(k));
            }
        }
        u.addProperty("approvalStatus", "Pending");
        u.addProperty("transactionDate", now());
        u.add("approvedBy", new JsonArray());
        if (resubmit) {
            u.addProperty("resubmittedDate", now());
        }
    }

    static void recordTaskChange(Call c, JsonObject a, JsonObject s, JsonObject before, JsonObject after,
                                 boolean resubmit, String comment) {
        JsonObject key = s == null ? obj("activityObjectId", lng(a, "activityObjectId"))
                : obj("assignmentObjectId", lng(s, "assignmentObjectId"));
        record(c, a, s == null ? "activity" : "assignment", key, before, after, resubmit,
                comment.isEmpty() ? null : obj("resubmitComment", comment));
    }

    static void recordStepChange(Call c, JsonObject a, JsonObject before, JsonObject after, boolean resubmit) {
        record(c, a, "step", obj("stepObjectId", lng(after, "objectId")), before, after, resubmit,
                obj("activityStepId", lng(after, "objectId")));
    }

    static void recordCodeChange(Call c, JsonObject a, JsonObject type, String oldValue, String newValue, boolean resubmit) {
        JsonObject before = obj("activityCodeObjectId", oldValue), after = obj("activityCodeObjectId", newValue);
        JsonObject oldV = find(arr(type, "values"), "objectId", oldValue), newV = find(arr(type, "values"), "objectId", newValue);
        record(c, a, "code", obj("codeTypeObjectId", lng(type, "objectId")), before, after, resubmit,
                obj("activityCodeTypeId", lng(type, "objectId"), "activityCodeType", str(type, "name"),
                        "activityCodeName", str(oldV, "codeValue"), "pendingActivityCodeName", str(newV, "codeValue"),
                        "overrideActivityCodeName", "", "secureCodeFlag", "false"));
    }

    static void recordUdfChange(Call c, JsonObject a, JsonObject type, JsonObject old, JsonObject in, boolean resubmit) {
        boolean step = has(in, "stepId");
        JsonObject key = step ? obj("udfTypeObjectId", lng(type, "objectId"), "stepObjectId", lng(in, "stepId"))
                : obj("udfTypeObjectId", lng(type, "objectId"));
        JsonObject stepObj = step ? find(arr(a, "steps"), "objectId", lng(in, "stepId")) : null;
        record(c, a, step ? "stepUdf" : "udf", key, old == null ? new JsonObject() : old, in, resubmit,
                obj("udfTypeId", lng(type, "objectId"), "udfTypeLabel", str(type, "title"), "udfDataType", str(type, "udfDataType"),
                        "stepName", stepObj == null ? null : str(stepObj, "name")));
    }

    static void recordAssignmentCreate(Call c, JsonObject a, JsonObject s) {
        record(c, a, "assignmentCreate", obj("assignmentObjectId", lng(s, "assignmentObjectId")), s, s, false,
                obj("assignmentIsRead", "false", "remainingUnits", str(s, "remainingUnits"), "actualUnits", "0",
                        "remainingDuration", str(s, "remainingDuration")));
    }

    // ------------------------------------------------------------------ reading them

    /** Projects whose updates the user reviews: those naming the user a reviewer (all for a super user). */
    static List<JsonObject> reviewedProjects(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : list(arr(c.db, "projects"))) {
            if (bool(p, "reviewRequired") && (bool(c.user, "superUser")
                    || arr(p, "reviewers").contains(new JsonPrimitive(str(c.user, "userId"))))) {
                out.add(p);
            }
        }
        return out;
    }

    static JsonObject projectOf(Call c, JsonObject u) {
        return TaskApi.project(c.db, lng(TaskApi.activity(c, lng(u, "activityObjectId")), "projectObjectId"));
    }

    static Object summary(Call c) {
        List<JsonObject> projects = reviewedProjects(c);
        JsonArray rows = new JsonArray(), reviewers = new JsonArray();
        for (JsonObject u : list(updates(c.db))) {
            JsonObject p = projectOf(c, u);
            if (projects.contains(p)) {
                JsonObject who = findUser(c.db, "userName", str(u, "requestUser"));
                rows.add(obj("projectObjectId", str(p, "projectObjectId"), "projectId", str(p, "projectId"),
                        "projectName", str(p, "projectName"), "resourceObjectId", str(who, "resourceObjectId"),
                        "resourceId", str(who, "resourceId"), "csuId", str(u, "transactionId"),
                        "activityId", str(u, "activityObjectId"), "csuStatus", str(u, "approvalStatus"),
                        "reviewType", str(p, "reviewType"), "userObjectId", str(who, "userId"),
                        "resourceActualName", str(who, "personalName"), "userShortName", str(who, "userName"),
                        "rsrcShortName", str(who, "resourceId")));
            }
        }
        for (JsonObject p : projects) {
            reviewers.add(obj("projectId", str(p, "projectObjectId"), "reviewersList", arr(p, "reviewers").deepCopy()));
        }
        return obj("summary", rows, "projReviewers", reviewers);
    }

    /**
     * POST /wsrest/statusupdates/groupByProject|groupByReview ({"...":[projectObjectId...]}) or groupByResource
     * ({"userShortName":[projectObjectId...], ...}); demo: GET /wsrest/statusupdates/details (all).
     */
    static Object details(Call c) {
        List<JsonObject> projects = reviewedProjects(c);
        Map<String, List<String>> wanted = new LinkedHashMap<>();
        boolean byResource = c.method.equals("POST") && c.g(1).equals("groupByResource");
        if (c.method.equals("POST")) {
            if (!c.g(1).startsWith("groupBy")) {
                throw new Fail(404, "No such grouping " + c.g(1));
            }
            JsonObject body = c.body();
            for (String k : body.keySet()) {
                List<String> ids = new ArrayList<>();
                body.getAsJsonArray(k).forEach(e -> ids.add(e.getAsString()));
                wanted.put(k, ids);
            }
        }
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject u : list(updates(c.db))) {
            JsonObject p = projectOf(c, u);
            String pid = str(p, "projectObjectId");
            boolean in = wanted.isEmpty();
            for (Map.Entry<String, List<String>> w : wanted.entrySet()) {
                in |= w.getValue().contains(pid) && (!byResource || w.getKey().equals(str(u, "requestUser")));
            }
            if (in && projects.contains(p)) {
                picked.add(u);
            }
        }
        JsonObject out = new JsonObject();
        JsonArray activities = new JsonArray(), assignments = new JsonArray();
        List<Long> seenA = new ArrayList<>(), seenS = new ArrayList<>();
        for (String[] k : KINDS) {
            out.add(k[1], new JsonArray());
        }
        for (JsonObject u : picked) {
            JsonObject a = TaskApi.activity(c, lng(u, "activityObjectId"));
            JsonObject who = findUser(c.db, "userName", str(u, "requestUser"));
            if (!seenA.contains(lng(a, "activityObjectId"))) {
                seenA.add(lng(a, "activityObjectId"));
                activities.add(activityRO(c, a, who));
            }
            if (has(u, "assignmentObjectId") && !seenS.contains(lng(u, "assignmentObjectId"))) {
                seenS.add(lng(u, "assignmentObjectId"));
                JsonObject[] aa = TaskApi.assignment(c.db, lng(u, "assignmentObjectId"));
                assignments.add(assignmentRO(c, aa[0], aa[1]));
            }
            for (String[] k : KINDS) {
                if (k[0].equals(str(u, "type"))) {
                    out.getAsJsonArray(k[1]).add(updateRO(c, u, a, who));
                }
            }
        }
        out.add("ActivityRO", activities);
        out.add("AssignmentRO", assignments);
        return out;
    }

    static JsonObject activityRO(Call c, JsonObject a, JsonObject who) {
        JsonObject v = TaskApi.taskView(c, a, null);
        JsonObject r = new JsonObject();
        for (String k : new String[] {"activityName", "critical", "plannedStartDate", "completed", "started",
                "staffedRemainingUnits", "remainingDuration", "startDate", "finishDate", "totalFloat", "actualUnits",
                "resumeDate", "wbsName", "suspendDate", "plannedUnits", "activityStatus", "projectName", "remainingUnits",
                "primaryResourceName", "unreadCommentCount", "primaryResource", "actualStartDate", "actualFinishDate",
                "actualNonLaborUnits", "percentComplete", "primaryResourceId", "percentCompleteType", "projectObjectId",
                "activityObjectId", "wbsObjectId", "expectedFinishDate", "primaryResourceObjectId",
                "remainingEarlyFinishDate", "remainingEarlyStartDate", "actualRegularUnits"}) {
            r.addProperty(k, str(v, k));
        }
        r.addProperty("activityId", str(a, "activityId"));
        r.addProperty("wbsId", str(a, "wbsObjectId"));
        r.addProperty("projectId", str(v, "projectId"));
        r.addProperty("plannedDuration", str(a, "plannedDuration"));
        r.addProperty("remainingFinishDate", str(v, "finishDate"));
        r.addProperty("hoursToDayFactor", "8");
        r.addProperty("resourceObjectId", str(who, "resourceObjectId"));
        r.addProperty("resourceActualName", str(who, "personalName"));
        r.addProperty("rsrcShortName", str(who, "resourceId"));
        r.addProperty("userShortName", str(who, "userName"));
        return r;
    }

    static JsonObject assignmentRO(Call c, JsonObject a, JsonObject s) {
        JsonObject v = TaskApi.taskView(c, a, s);
        JsonObject who = findUser(c.db, "userName", str(s, "resource"));
        JsonObject r = new JsonObject();
        for (String k : new String[] {"activityName", "plannedStartDate", "completed", "actualRegularUnits",
                "staffedRemainingUnits", "remainingDuration", "startDate", "finishDate", "actualUnits", "plannedUnits",
                "projectName", "remainingUnits", "primaryResource", "remainingFinishDate", "actualStartDate",
                "actualFinishDate", "percentComplete", "projectObjectId", "activityObjectId", "assignmentObjectId", "flagged",
                "remainingEarlyFinishDate", "activityActualFinishDate", "remainingEarlyStartDate", "plannedFinishDate"}) {
            r.addProperty(k, str(v, k));
        }
        r.addProperty("activityId", str(a, "activityId"));
        r.addProperty("projectId", str(v, "projectId"));
        r.addProperty("reviewRequired", "true");
        r.addProperty("resourceName", str(who, "personalName"));
        r.addProperty("resourceType", "RT_Labor");
        r.addProperty("resourceId", str(who, "resourceId"));
        r.addProperty("resourceObjectId", str(who, "resourceObjectId"));
        r.addProperty("primaryResourceObjectId", str(v, "primaryResourceObjectId"));
        r.addProperty("rsrcShortName", str(who, "resourceId"));
        r.addProperty("resourceActualName", str(who, "personalName"));
        r.addProperty("userShortName", str(who, "userName"));
        return r;
    }

    static JsonObject updateRO(Call c, JsonObject u, JsonObject a, JsonObject who) {
        JsonObject p = TaskApi.project(c.db, lng(a, "projectObjectId"));
        JsonObject r = obj("transactionId", str(u, "transactionId"), "transactionDate", str(u, "transactionDate"),
                "approvalStatus", str(u, "approvalStatus"), "projectId", str(p, "projectObjectId"),
                "wbsId", str(a, "wbsObjectId"), "reviewType", str(p, "reviewType"), "calendarId", "1",
                "requestUserId", str(who, "userId"), "requestUserName", str(who, "userName"),
                "requestUserActualName", str(who, "personalName"), "requestUserEmail", str(who, "email"),
                "reviewerUserId", String.join(",", strings(arr(p, "reviewers"))), "resourceName", str(who, "personalName"),
                "rejectedDate", str(u, "rejectedDate"), "heldDate", str(u, "heldDate"),
                "resubmittedDate", str(u, "resubmittedDate"), "createUser", str(who, "userName"),
                "activityId", str(a, "activityObjectId"), "activityType", str(a, "activityType"),
                "foreignKeyId", str(u, "type").equals("stepUdf") ? str(u, "stepObjectId") : str(a, "activityObjectId"),
                "offSet", "0");
        if (has(u, "assignmentObjectId")) {
            r.addProperty("assignmentId", str(u, "assignmentObjectId"));
            r.addProperty("assignmentCreateId", str(u, "transactionId"));
            r.addProperty("resourceId", str(who, "resourceId"));
            r.addProperty("resourceShortName", str(who, "resourceId"));
            r.addProperty("assignmentResourceType", "RT_Labor");
            r.addProperty("unitAbbrev", "h");
            r.addProperty("unitId", "1");
            r.addProperty("allData", "");
        }
        JsonObject values = u.getAsJsonObject("values");
        for (String k : values.keySet()) {
            r.add(k, values.get(k));
        }
        return r;
    }

    static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsString()));
        return out;
    }

    /** GET reviewersData/{wbs}/{project}/{transactionIds}: one row per reviewer of the project. */
    static Object reviewers(Call c) {
        JsonObject p = TaskApi.project(c.db, c.gl(2));
        if (p == null) {
            throw new Fail(404, "No project " + c.g(2));
        }
        List<String> approved = new ArrayList<>();
        for (String tx : c.g(3).split(",")) {
            JsonObject u = find(updates(c.db), "transactionId", tx);
            if (u != null) {
                approved.addAll(strings(arr(u, "approvedBy")));
            }
        }
        JsonArray out = new JsonArray();
        for (String id : strings(arr(p, "reviewers"))) {
            JsonObject r = findUser(c.db, "userId", id);
            boolean done = approved.contains(id);
            out.add(obj("id", id, "reviewRequiredBy", str(r, "personalName"), "actionRequiredBy", done ? "" : str(r, "personalName"),
                    "approvedBy", done ? str(r, "personalName") : ""));
        }
        return out;
    }

    static Object codesAndUdfs(Call c) {
        JsonObject a = TaskApi.activity(c, c.gl(2));
        JsonArray codes = new JsonArray(), udfs = new JsonArray();
        for (JsonObject x : list(TaskApi.codes(c, a))) {
            JsonObject v = find(arr(find(arr(TaskApi.project(c.db, lng(a, "projectObjectId")), "codeTypes"), "objectId",
                    lng(x, "activityCodeTypeObjectId")), "values"), "objectId", lng(x, "activityCodeObjectId"));
            codes.add(obj("activityCodeType", str(x, "name"), "activityCodeTypeId", str(x, "activityCodeTypeObjectId"),
                    "activityCodeName", str(v, "codeDescription"), "activityCodeId", str(x, "activityCodeObjectId"),
                    "shortName", str(x, "value"), "activityId", str(a, "activityObjectId")));
        }
        JsonObject p = TaskApi.project(c.db, lng(a, "projectObjectId"));
        for (JsonObject x : list(TaskApi.udfs(a, null))) {
            JsonObject t = find(arr(p, "udfTypes"), "objectId", lng(x, "udfTypeObjectId"));
            udfs.add(obj("foreignKeyId", str(a, "activityObjectId"), "projectId", str(p, "projectObjectId"),
                    "udfTypeId", str(x, "udfTypeObjectId"), "udfTypeLabel", str(t, "title"), "udfDataType", str(x, "type"),
                    "udfText", str(x, "textValue"), "udfNumber", has(x, "doubleValue") ? str(x, "doubleValue") : str(x, "integerValue"),
                    "udfEndDate", has(x, "finishDateValue") ? str(x, "finishDateValue") : str(x, "startDateValue"),
                    "udfRAGType", str(x, "indicatorValue")));
        }
        return obj("CODES", codes, "UDFS", udfs);
    }

    static JsonObject codeType(Call c, long typeId) {
        for (JsonObject p : list(arr(c.db, "projects"))) {
            JsonObject t = find(arr(p, "codeTypes"), "objectId", typeId);
            if (t != null) {
                return t;
            }
        }
        throw new Fail(404, "No code type " + typeId);
    }

    static Object codeValues(Call c) {
        JsonObject t = codeType(c, c.gl(1));
        JsonArray codes = map(list(arr(t, "values")), v -> obj("codeId", str(v, "objectId"), "codeName", str(v, "codeDescription"),
                "codeShortName", str(v, "codeValue"), "maxCodeLength", "20"));
        return c.m.groupCount() > 1 ? obj("codes", codes, "canEdit", bool(c.user, "canEditSecureCodes") || bool(c.user, "superUser"))
                : codes;
    }

    static Object addCodeValues(Call c) {
        for (JsonObject in : list(c.body().getAsJsonArray("activityCode"))) {
            JsonObject t = codeType(c, lng(in, "activityCodeTypeId"));
            if (find(arr(t, "values"), "codeValue", str(in, "shortName")) != null) {
                throw new Fail(409, "The code value " + str(in, "shortName") + " exists");
            }
            arr(t, "values").add(obj("objectId", nextId(c.db), "codeValue", str(in, "shortName"),
                    "codeDescription", str(in, "activityCodeName"), "sequenceNumber", arr(t, "values").size() + 1));
        }
        return "";
    }

    // ------------------------------------------------------------------ deciding them

    /** The stored object an update is about. */
    static JsonObject subject(Call c, JsonObject u) {
        JsonObject a = TaskApi.activity(c, lng(u, "activityObjectId"));
        switch (str(u, "type")) {
            case "assignment":
            case "assignmentCreate":
                return find(arr(a, "assignments"), "assignmentObjectId", lng(u, "assignmentObjectId"));
            case "step":
                return find(arr(a, "steps"), "objectId", lng(u, "stepObjectId"));
            case "code": {
                JsonObject x = find(arr(a, "codes"), "activityCodeTypeObjectId", lng(u, "codeTypeObjectId"));
                if (x == null) {
                    x = obj("activityCodeTypeObjectId", lng(u, "codeTypeObjectId"));
                    arr(a, "codes").add(x);
                }
                return x;
            }
            case "udf":
            case "stepUdf":
                for (JsonObject x : list(arr(a, "udfs"))) {
                    if (lng(x, "udfTypeObjectId") == lng(u, "udfTypeObjectId") && lng(x, "stepId") == lng(u, "stepObjectId")) {
                        return x;
                    }
                }
                JsonObject x = obj("udfTypeObjectId", lng(u, "udfTypeObjectId"), "type", str(u.getAsJsonObject("values"), "udfDataType"));
                put(x, "stepId", has(u, "stepObjectId") ? lng(u, "stepObjectId") : null);
                arr(a, "udfs").add(x);
                return x;
            default:
                return a;
        }
    }

    static void set(JsonObject o, String k, String v) {
        if (v == null || v.isEmpty()) {
            o.remove(k);
        } else {
            o.addProperty(k, v);
        }
    }

    /**
     * PUT /wsrest/statusupdates/save: each update in "modified" carries its transactionId and the approvalStatus
     * chosen (Approved, Rejected, Held, Pending); rejection comments come in added.activityCommentRO.
     */
    static Object save(Call c) {
        JsonObject body = c.body();
        String approver = has(body, "actionPerformedUserId") ? str(body, "actionPerformedUserId") : str(c.user, "userId");
        Map<String, JsonObject> comments = new LinkedHashMap<>();
        if (body.has("added") && body.getAsJsonObject("added").has("activityCommentRO")) {
            for (JsonObject cm : list(body.getAsJsonObject("added").getAsJsonArray("activityCommentRO"))) {
                comments.put(str(cm, "activityId") + "/" + (has(cm, "assignmentId") ? str(cm, "assignmentId") : "0"), cm);
            }
        }
        JsonObject modified = body.has("modified") ? body.getAsJsonObject("modified") : new JsonObject();
        // a rejection is sent back to its owner with the approver's comment, so it needs one
        for (String[] kind : KINDS) {
            for (JsonObject in : modified.has(kind[2]) ? list(modified.getAsJsonArray(kind[2])) : new ArrayList<JsonObject>()) {
                JsonObject u = find(updates(c.db), "transactionId", str(in, "transactionId"));
                if (u != null && str(in, "approvalStatus").startsWith("Rejected") && str(comment(u, comments), "commentText").trim().isEmpty()) {
                    throw new Fail(400, "A rejected status update needs a comment");
                }
            }
        }
        for (String[] kind : KINDS) {
            if (!modified.has(kind[2])) {
                continue;
            }
            for (JsonObject in : list(modified.getAsJsonArray(kind[2]))) {
                JsonObject u = find(updates(c.db), "transactionId", str(in, "transactionId"));
                if (u == null) {
                    throw new Fail(409, "The status update " + str(in, "transactionId") + " was already decided");
                }
                if (!reviewedProjects(c).contains(projectOf(c, u))) {
                    throw new Fail(403, "Forbidden\nYou do not review this project");
                }
                decide(c, u, in, str(in, "approvalStatus"), approver, comments);
            }
        }
        return "";
    }

    static void decide(Call c, JsonObject u, JsonObject in, String status, String approver, Map<String, JsonObject> comments) {
        JsonObject values = u.getAsJsonObject("values");
        JsonObject subject = subject(c, u);
        JsonObject a = TaskApi.activity(c, lng(u, "activityObjectId"));
        if (status.startsWith("Approved")) {
            for (String[] f : FIELDS.get(str(u, "type"))) {
                if (has(in, f[3])) {
                    set(subject, f[1], str(in, f[3]));
                }
            }
            JsonObject p = TaskApi.project(c.db, lng(a, "projectObjectId"));
            JsonArray by = arr(u, "approvedBy");
            if (!by.contains(new JsonPrimitive(approver))) {
                by.add(approver);
            }
            boolean all = str(p, "reviewType").equals("Review_All");
            // a super user's "admin" approval is for all reviewers (ApproveAsActivity's approve for all)
            boolean forAll = str(in, "approvalUserName").equals("admin") && bool(c.user, "superUser");
            if (!all || by.size() >= arr(p, "reviewers").size() || str(in, "approvalUserName").equals("autoApproved") || forAll) {
                updates(c.db).remove(u);
                for (JsonObject mark : new JsonObject[] {subject, a}) {
                    if (str(mark, "rejectedTransactionId").equals(str(u, "transactionId"))) {
                        mark.remove("rejection");
                        mark.remove("rejectedFor");
                        mark.remove("rejectedTransactionId");
                    }
                }
            } else {
                u.addProperty("approvalStatus", "Approved");
            }
        } else if (status.startsWith("Rejected")) {
            for (String[] f : FIELDS.get(str(u, "type"))) {
                if (values.has(f[2])) {
                    set(subject, f[1], str(values, f[0]));
                }
            }
            if (str(u, "type").equals("step")) {
                subject.addProperty("complete", dbl(subject, "percentComplete") >= 1);
            }
            if (str(u, "type").equals("assignmentCreate")) {
                arr(a, "assignments").remove(subject);
                updates(c.db).remove(u);
                return;
            }
            JsonObject cm = comment(u, comments);
            JsonObject target = has(u, "assignmentObjectId") && str(u, "type").startsWith("assignment") ? subject : a;
            JsonObject rejection = target.has("rejection") ? target.getAsJsonObject("rejection")
                    : obj("overallComments", "", "rejectedFields", new JsonArray(), "rejectedSteps", new JsonArray());
            if (cm != null) {
                rejection.addProperty("overallComments", str(cm, "commentText"));
                if (has(cm, "rejectionComments")) {
                    JsonElement rc = JsonParser.parseString(str(cm, "rejectionComments"));
                    if (rc.isJsonObject()) {
                        for (String k : new String[] {"rejectedFields", "rejectedSteps"}) {
                            if (rc.getAsJsonObject().has(k)) {
                                rejection.add(k, rc.getAsJsonObject().get(k));
                            }
                        }
                        // StepDetails matches a rejected step's comment to its activity by activityId
                        for (JsonObject st : list(arr(rejection, "rejectedSteps"))) {
                            if (!has(st, "activityId")) {
                                st.addProperty("activityId", str(a, "activityObjectId"));
                            }
                        }
                    }
                }
            }
            for (JsonObject mark : new JsonObject[] {target, subject}) {
                mark.add("rejection", rejection);
                mark.addProperty("rejectedFor", str(u, "requestUser"));
                mark.addProperty("rejectedTransactionId", str(u, "transactionId"));
            }
            if (str(u, "type").equals("activity") || str(u, "type").equals("assignment")) {
                TaskApi.syncActivity(a);
            }
            u.addProperty("approvalStatus", "Rejected");
            u.addProperty("rejectedDate", now());
            u.addProperty("rejectedBy", approver);
        } else if (status.startsWith("Held") || status.equalsIgnoreCase("HELD")) {
            u.addProperty("approvalStatus", "Held");
            u.addProperty("heldDate", now());
        } else {
            // an override keeps the update pending with the reviewer's values, applied when it is accepted
            for (String k : in.keySet()) {
                if (k.startsWith("override") && has(in, k)) {
                    values.add(k, in.get(k));
                }
            }
            u.addProperty("approvalStatus", "Pending");
            u.remove("heldDate");
        }
    }

    /** The rejection comment sent for this update (its assignment's, else its activity's), or null. */
    static JsonObject comment(JsonObject u, Map<String, JsonObject> comments) {
        JsonObject cm = comments.get(str(u, "activityObjectId") + "/" + (has(u, "assignmentObjectId") ? str(u, "assignmentObjectId") : "0"));
        return cm != null ? cm : comments.get(str(u, "activityObjectId") + "/0");
    }
}
