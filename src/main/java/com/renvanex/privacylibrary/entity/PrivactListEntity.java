package com.renvanex.privacylibrary.entity;

import java.util.ArrayList;

/**
 * The list of collected personal data: a description and the groups of items.
 */
public class PrivactListEntity {
    private String title_desc;
    private ArrayList<PrivactListItemEntity> list;

    /**
     * Nothing in this class sets the fields, so both getters return null until the fields are
     * filled from outside.
     */
    public String getTitle_desc() {
        return title_desc;
    }

    public ArrayList<PrivactListItemEntity> getList() {
        return list;
    }
}
