/*
 * Serializable value holder for one WBS entry, holding its name, object id, owning project name
 * and project id. All four fields are set together by the constructor and can each be replaced
 * later through a setter; nothing checks them for null.
 */
package com.oracle.pgbu.teammember.model;

import java.io.Serializable;

public class WbsDataModel implements Serializable {
    private String projectId;
    private String wbsName;
    private String wbsProjectName;
    private Long wbsObjectId;

    /**
     * The argument order (project name, object id, WBS name, project id) differs from the field
     * order, and the first and third arguments are both Strings, so swapping them compiles without
     * error.
     */
    public WbsDataModel(String wbsProjectName, Long wbsObjectId, String wbsName, String projectId) {
        this.wbsProjectName = wbsProjectName;
        this.wbsObjectId = wbsObjectId;
        this.wbsName = wbsName;
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getWbsName() {
        return wbsName;
    }

    public Long getWbsObjectId() {
        return wbsObjectId;
    }

    public String getWbsProjectName() {
        return wbsProjectName;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setWbsName(String wbsName) {
        this.wbsName = wbsName;
    }

    public void setWbsObjectId(Long wbsObjectId) {
        this.wbsObjectId = wbsObjectId;
    }

    public void setWbsProjectName(String wbsProjectName) {
        this.wbsProjectName = wbsProjectName;
    }
}
