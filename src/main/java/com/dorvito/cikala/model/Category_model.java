package com.dorvito.cikala.model;

public class Category_model {

    String cat_id;
    String cat_name;
    int cat_select;

    public Category_model(String cat_id, String cat_name, int cat_select) {
        this.cat_id = cat_id;
        this.cat_name = cat_name;
        this.cat_select = cat_select;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public int getCat_select() {
        return cat_select;
    }

    public void setCat_select(int cat_select) {
        this.cat_select = cat_select;
    }
}
