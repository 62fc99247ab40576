package com.renvanex.privacylibrary.entity;

import java.util.ArrayList;

/**
 * One date range and what was collected in it.
 */
public class PrivacyInfoItemEntity {
    private String date_range;
    private ArrayList<PrivacyInfoItemDetailEntity> date_value;

    /**
     * Both fields are null until filled from outside; date_value holds the titled values for
     * date_range.
     */
    public String getDate_range() {
        return date_range;
    }

    public ArrayList<PrivacyInfoItemDetailEntity> getDate_value() {
        return date_value;
    }
}
