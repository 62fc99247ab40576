package com.renvanex.privacylibrary.entity;

/**
 * One item of the list: its id and name.
 */
public class PrivactListItemDetailEntity {
    private int id;
    private String name;

    /**
     * No setters; id stays 0 and name null unless filled from outside.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
