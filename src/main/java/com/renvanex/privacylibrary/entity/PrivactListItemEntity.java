package com.renvanex.privacylibrary.entity;

import java.util.ArrayList;

/**
 * One group of the list, with its items.
 */
public class PrivactListItemEntity {
    private String parent_name;
    private ArrayList<PrivactListItemDetailEntity> children;

    /**
     * Nothing here sets the fields; children is null, not empty, until filled.
     */
    public String getParent_name() {
        return parent_name;
    }

    public ArrayList<PrivactListItemDetailEntity> getChildren() {
        return children;
    }
}
