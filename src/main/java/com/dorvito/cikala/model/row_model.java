/*
 * Holds one category of search results: the category name and the JSON array of that category's
 * offers, as built from each successful server reply.
 */
package com.dorvito.cikala.model;

import org.json.JSONArray;

public class row_model {

    String cat_name;
    JSONArray cat_item ;

    public row_model(String cat_name, JSONArray cat_item) {
        this.cat_name = cat_name;
        this.cat_item = cat_item;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public JSONArray getCat_item() {
        return cat_item;
    }

    public void setCat_item(JSONArray cat_item) {
        this.cat_item = cat_item;
    }
}
