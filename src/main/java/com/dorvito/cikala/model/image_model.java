/*
 * Wraps a single category name string, filled by the constructor and read by getCat_name.
 */
package com.dorvito.cikala.model;

public class image_model {

    String cat_name;

    public image_model(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getCat_name() {
        return cat_name;
    }
}
