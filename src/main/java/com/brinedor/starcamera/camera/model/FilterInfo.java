/*
 * One row of the filter table: a numeric id, a display name and two localized names, all public
 * and mutable.
 */
package com.brinedor.starcamera.camera.model;

public class FilterInfo {

    public int id;
    public String name;
    public String name_cn;
    public String name_tw;

    public FilterInfo(int id, String name, String name_cn, String name_tw) {
        this.id = id;
        this.name = name;
        this.name_cn = name_cn;
        this.name_tw = name_tw;
    }
}
