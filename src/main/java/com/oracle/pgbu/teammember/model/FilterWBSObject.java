/*
 * Holds the state of one WBS filter entry: a checked flag and lists of names, object ids, parent
 * project ids, name paths and object id paths. The constructor and setters store the given list
 * references directly, and the getters return those same lists. A caller's later changes to a list
 * are therefore seen through this object.
 */
package com.oracle.pgbu.teammember.model;

import java.io.Serializable;
import java.util.List;

public class FilterWBSObject implements Serializable {
    private boolean isChecked;
    private List<String> wbsName;
    private List<Long> wbsObjectIdList;
    private List<String> parentProjectId;
    private List<String> wbsNamePath;
    private List<List<Long>> wbsObjIdPath;
    @SuppressWarnings("unused")
	private static final String TAG = FilterWBSObject.class.getSimpleName();

    /**
     * The argument order differs from the field order: the object id list comes second, after the
     * names, and the checked flag comes last.
     */
    public FilterWBSObject(List<String> wbsNameList, List<Long> wbsObjectIdList,
			List<String> parentProjectList, List<String> wbsNamePath,
			List<List<Long>> wbsObjIdPathList, boolean isChecked) {

        this.wbsName = wbsNameList;
        this.parentProjectId=parentProjectList;
        this.wbsNamePath=wbsNamePath;
        this.wbsObjIdPath=wbsObjIdPathList;
        this.isChecked=isChecked;
        this.wbsObjectIdList = wbsObjectIdList;

    }

    public boolean getChecked() {
        return isChecked;
    }

    public List<String> getParentProjectId() {
        return parentProjectId;
    }

    public List<String> getWbsName() {
        return wbsName;
    }

    public List<String> getWbsNamePath() {
        return wbsNamePath;
    }

    public List<List<Long>> getWbsObjIdPath() {
        return wbsObjIdPath;
    }

    public List<Long> getWbsObjectIdList() {
        return wbsObjectIdList;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setParentProjectId(List<String> parentProjectId) {
        this.parentProjectId = parentProjectId;
    }

    public void setWbsName(List<String> wbsName) {
        this.wbsName = wbsName;
    }

    public void setWbsNamePath(List<String> wbsNamePath) {
        this.wbsNamePath = wbsNamePath;
    }

    public void setWbsObjIdPath(List<List<Long>> wbsObjIdPath) {
        this.wbsObjIdPath = wbsObjIdPath;
    }

    public void setWbsObjectIdList(List<Long> wbsObjectIdList) {
        this.wbsObjectIdList = wbsObjectIdList;
    }

}
