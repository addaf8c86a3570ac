/*
 * Pairs a company's display title with its id; both fields are public and mutable, and the getters
 * return them as they are.
 */
package com.cynoro.cynoro2.ui.login;

/**
 * One company of the group login's list.
 */
public class CompanyModule {
    public String title;
    public String id;

    public CompanyModule(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
