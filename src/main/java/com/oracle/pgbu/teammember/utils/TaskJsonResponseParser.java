/*
 * Turns a JSON array held in a StringBuilder into a list of BaseTask objects without parsing the
 * whole text at once. create walks the text in chunks of up to MAX_TASK_RESPONSE_PARSED_AT_A_TIME
 * top-level objects. BraceScanner finds where each object ends and ignores braces inside quoted
 * strings. Each chunk is wrapped in brackets and parsed with org.json, and every object is handed
 * to the application's task service to build a task. A JSON error ends parsing but keeps the tasks
 * already built, and the result is never null.
 */
package com.oracle.pgbu.teammember.utils;

import com.oracle.pgbu.teammember.TeamMemberApplication;
import com.oracle.pgbu.teammember.model.BaseTask;
import com.oracle.pgbu.teammember.model.BaseTaskService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskJsonResponseParser {
    /**
 * Parser for getting response
 */

    private static final String TAG = "TaskJsonResponseParser";


    /**
     * The maximum number of (root-level) response objects parsed at any one time.
     */
    public static final int MAX_TASK_RESPONSE_PARSED_AT_A_TIME = 500;


    /**
     * Returns an empty list for null, empty or two-character input such as "[]". Traced on
     * [{"a":1},{"b":"}"}]: the first scan returns 8, and the comma there moves endIndex to 9. The
     * second scan skips the quoted brace and returns 18, where ']' ends the chunk. The slice from
     * 1 to 18 is then parsed as one two-element array.
     */
    public List<BaseTask> create(StringBuilder baseResult) {
        List<BaseTask> mTaskList = null;
        if (baseResult != null && baseResult.length() != 0) {
            StringBuilder workStr = new StringBuilder("[]");
            if (baseResult.length() > 2 && !baseResult.equals(workStr)) {
                int i = 0;
                BraceScanner braceScanner = new BraceScanner();
                int beginIndex = 0;
                int endIndex = 0;
                int taskIndex = 0;
                try {
                    // Runs once per chunk and stops when no '{' remains from beginIndex or only
                    // the final character is left.
                    while (beginIndex < baseResult.length() - 1 && baseResult.indexOf("{", beginIndex) != -1) {
                        endIndex = beginIndex;
                        // 500 objects at a time => 500 items at top level
                        for (i = 0; i < MAX_TASK_RESPONSE_PARSED_AT_A_TIME && endIndex < baseResult.length() - 1
                                && baseResult.indexOf("{", endIndex) != -1; i++) {
                            // Moves endIndex just past one balanced object; a following comma is
                            // consumed so the next scan starts at the next object.
                            endIndex = braceScanner.skipBraces(baseResult, endIndex);
                            if (baseResult.charAt(endIndex) == ',') {
                                endIndex++;
                            }
                        }

                        // Skip the leading delimiter and drop a trailing comma from the slice
                        if (beginIndex == 0 || baseResult.charAt(beginIndex) == ',') {
                            beginIndex++;
                        }
                        // The slice must end before a trailing comma so the bracketed chunk stays
                        // valid JSON.
                        int valArrayLen = endIndex - 1;
                        if (baseResult.charAt(valArrayLen) == ',') {
                            if (TeamMemberApplication.isDebugEnabled()) {
                                new StringBuilder().append("Character at End Index : ").append(valArrayLen).append(" is : ").append(baseResult.charAt(valArrayLen));
                            }
                        } else {
                            valArrayLen = endIndex;
                        }
                        // Resets workStr to "[]" so each chunk goes between the brackets without
                        // leftovers from the previous chunk.
                        if (workStr.length() > 2) {
                            workStr.delete(1, workStr.length() - 1);
                        }
                        workStr.insert(1, baseResult.substring(beginIndex, valArrayLen));

                        JSONArray valArray = new JSONArray(workStr.toString());

                        for (i = 0; i < valArray.length(); i++) {

                            // Created lazily and sized to the first chunk; later chunks grow it.
                            if (mTaskList == null) {
                                mTaskList = new ArrayList<BaseTask>(valArray.length());
                            }

                            JSONObject aTask;
                            aTask = valArray.getJSONObject(i);
                            // Each JSON object becomes one task, in source order, through the
                            // application factory's task service.
                            mTaskList.add(((BaseTaskService) TeamMemberApplication.getAppFactory().getTaskService()).getTaskInstance(aTask));
                            taskIndex += i;
                        }
                        // The next chunk starts where this one ended, just after the consumed
                        // comma.
                        beginIndex = endIndex;
                    }
                } catch (JSONException e) {
                    new StringBuilder().append("BaseTaskService: Parsing Json error. \n ").append(e.getMessage());
                    new StringBuilder().append("BaseTaskService: Task Object: \n Index : ").append(taskIndex);
                }
            }
        }
        // mTaskList is null only when no object was parsed, so callers always receive a list.
        return mTaskList == null ? new ArrayList<BaseTask>() : mTaskList;
    }

    /**
     * Finds the end of one brace-balanced JSON object. Its depth counter persists between calls on
     * the same instance, so each call starts at depth 0 only because the previous object closed.
     */
    class BraceScanner {

        private static final String LEFT_PARANTHESES = "{";
        private static final String RIGHT_PARANTHESES = "}";
        private int stack;

        BraceScanner() {
        }

        /**
         * Repeatedly takes the nearer of the next '{' and '}' outside strings, raising depth on
         * '{' and lowering it on '}', and jumps to that brace; the for-increment then steps past
         * it. Once depth is back to 0 it returns the index just after the closing brace. Throws
         * JSONException when neither brace remains or when a '{' has no later '}'.
         */
        int skipBraces(StringBuilder builder, int fromIndex) throws JSONException {
            for (; fromIndex < builder.length(); fromIndex++) {
                int leftIndex = indexOutsideStrings(builder, LEFT_PARANTHESES, fromIndex);
                int rightIndex = indexOutsideStrings(builder, RIGHT_PARANTHESES, fromIndex);
                if (leftIndex == -1) {
                    if (rightIndex == -1) {
                        throw new JSONException("Did not encountered both '{' and '}'.");
                    }
                    stack--;
                    fromIndex = rightIndex;
                } else if (rightIndex == -1) {
                    throw new JSONException("Encountered '{' without subsequent '}'.");
                } else if (leftIndex == rightIndex) {
                    throw new JSONException("Encountered '{' and '}' at same location.");
                } else if (leftIndex < rightIndex) {
                    stack++;
                    fromIndex = leftIndex;
                } else if (rightIndex < leftIndex) {
                    stack--;
                    fromIndex = rightIndex;
                }
                // break skips the for-increment, so this explicit increment is what places the
                // result past the closing brace.
                if (stack == 0) {
                    fromIndex++;
                    break;
                }
            }
            return fromIndex;
        }

        /**
         * Returns the index of the first given brace at or after fromIndex that lies outside
         * double-quoted strings, or -1. It assumes fromIndex is outside any string, which holds
         * because scanning always resumes just past a brace found outside strings.
         */
        private int indexOutsideStrings(StringBuilder builder, String brace, int fromIndex) {
            boolean inString = false;
            for (int j = fromIndex; j < builder.length(); j++) {
                char c = builder.charAt(j);
                if (inString) {
                    // Skips the escaped character so an escaped quote does not end the string.
                    if (c == '\\') {
                        j++;
                    } else if (c == '"') {
                        inString = false;
                    }
                } else if (c == '"') {
                    inString = true;
                } else if (c == brace.charAt(0)) {
                    return j;
                }
            }
            return -1;
        }

    }

}
