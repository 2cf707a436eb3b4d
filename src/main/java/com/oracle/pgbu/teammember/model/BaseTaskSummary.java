package com.oracle.pgbu.teammember.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseTaskSummary is the default concrete implementation of the TaskSummary interface. This
 * implementation should be used unless there is a requirement to customize the task summary.
 */
public class BaseTaskSummary implements TaskSummary {

    /**
     * Class identifier tag
     */
    private static final String TAG = "BaseTaskSummary";

    /**
     * Serial version UID used for serialization and object mapping.
     */
    private static final long serialVersionUID = -1059136311709895249L;

    /**
     * SummaryType identifying the summary.
     */
    private SummaryType summaryType;

    /**
     * Integer value containing the number of tasks in the summary.
     */
    private int taskCount;

    /**
     * Constructs a new BaseTaskSummary using the specified SummaryType and task
     * count.
     *
     * @param summaryType SummaryType identifying this summary
     * @param taskCount   Integer value containing the count for the summary; negative values become 0.
     */
    public BaseTaskSummary(final SummaryType summaryType, final int taskCount) {

        super();

        this.summaryType = summaryType;
        // Negative counts are clamped, so -5 is stored as 0.
        this.taskCount = taskCount < 0 ? 0 : taskCount;
    }

    /**
     * Returns a value of true if the specified Object is the same as this TaskSummary, a value
     * of false otherwise.
     *
     * @param obj The TaskSummary to compare this with for equality.
     * @return True if the object is another TaskSummary with the same SummaryType, false
     *         otherwise.
     */
    @Override
    public boolean equals(Object obj) {

        // Any TaskSummary implementation can compare equal, as long as its type is equal.
        if (obj == null ||
            !(obj instanceof TaskSummary))
            return false;

        if (obj == this)
            return true;

        // Equality is determined by the summary type only
        return getType().equals(((TaskSummary) obj).getType());
    }

    /**
     * Returns the count of tasks for this summary.
     *
     * @return Integer value containing the number of tasks in this summary.
     */
    @Override
    public int getCount() {
        return this.taskCount;
    }

    /**
     * Returns the SummaryType that identifies this summary.
     *
     * @return SummaryType identifier associated with this summary.
     */
    @Override
    public SummaryType getType() {
        return this.summaryType;
    }

    /**
     * Returns a hash code value for the object. The hashcode uses the summary type.
     *
     * @return a hash code value for this object.
     * @see    java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The hash comes from the type alone, to stay consistent with equals. Sets therefore keep
        // one summary per type.
        return getType().hashCode();
    }

    /**
     * String representation of this summary.
     *
     * @return Formatted string display.
     */
    @Override
    public String toString() {

        return "SummaryType : " + this.getType() + "\nCount: " + this.getCount() + "\n";

    }

    /**
     * Constructs and initializes a BaseTaskSummary instance from the instance representation
     * contained in the specified JSONObject.
     *
     * @param json JSONObject containing an instance representation of a BaseTaskSummary.
     * @throws IllegalArgumentException Thrown when a value for the json parameter is not provided
     *                                  or if it does not contain a valid instance representation
     *                                  of a BaseTaskSummary.
     */
    public BaseTaskSummary(JSONObject json) {

        // Both keys must be present, or IllegalArgumentException is thrown before any value is
        // read.
        if (json == null || !json.has("summaryType") || !json.has("count")) {
            StringBuilder error = new StringBuilder();
            error.append("Invalid JSON representation ");
            error.append((json == null) ? "" : json);
            error.append(" received.");
            throw new IllegalArgumentException(
                    "Invalid JSON representation received for TaskSummary.");
        }

        try {

            // The summaryType must name a DefaultSummaryType, otherwise valueOf's
            // IllegalArgumentException propagates. The count is read as a string and parsed, so 7
            // or "7" gives 7. A non-numeric value throws NumberFormatException, and negative
            // values are kept as they are, with no clamping.
            this.summaryType = BaseTaskSummaries.DefaultSummaryType.valueOf(json.getString("summaryType"));
            this.taskCount = Integer.parseInt(json.getString("count"));

        } catch (JSONException jsonExp) {

            StringBuilder error = new StringBuilder();
            error.append("Invalid JSON representation ");
            error.append(json);
            error.append(" received.");
            throw new IllegalArgumentException(
                    "Invalid JSON representation received for TaskSummary.",
                    jsonExp);

        }

    }

}
