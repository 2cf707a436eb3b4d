package com.oracle.pgbu.teammember.utils;

import com.oracle.pgbu.teammember.model.ApprovalsDetailsFinalModel;

import java.util.ArrayList;

/**
 * Holds the pending approvals that the pending list hands to the reject-all screen.
 */
public enum ApprovalsEnum {
    INSTANCE;

    private ArrayList<ApprovalsDetailsFinalModel> approvalsData = new ArrayList<>();

    public static ArrayList<ApprovalsDetailsFinalModel> getApprovalsData() {
        return INSTANCE.approvalsData;
    }

    public static void setApprovalsData(ArrayList<ApprovalsDetailsFinalModel> approvalsData) {
        INSTANCE.approvalsData = approvalsData;
    }
}
