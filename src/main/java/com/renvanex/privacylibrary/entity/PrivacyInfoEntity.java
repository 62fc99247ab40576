package com.renvanex.privacylibrary.entity;

import java.util.ArrayList;

/**
 * How one item was collected, one entry per date range.
 */
public class PrivacyInfoEntity {
    private ArrayList<PrivacyInfoItemEntity> list;

    /**
     * The list is null until filled from outside; nothing in this class sets it.
     */
    public ArrayList<PrivacyInfoItemEntity> getList() {
        return list;
    }
}
