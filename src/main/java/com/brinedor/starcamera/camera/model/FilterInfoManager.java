/*
 * Holds the filter table as an eagerly built singleton, filled once in the private constructor in
 * a fixed order, and looks filters up by id.
 */
package com.brinedor.starcamera.camera.model;

import java.util.ArrayList;

/**
 * The filter table. Id 10000 is the original picture.
 */
public class FilterInfoManager {

    private static final FilterInfoManager instance = new FilterInfoManager();

    private final ArrayList<FilterInfo> filterInfos = new ArrayList<FilterInfo>();

    private FilterInfoManager() {
        filterInfos.add(new FilterInfo(10000, "OR", "原图", "原圖"));
        filterInfos.add(new FilterInfo(10001, "Mono", "黑白", "黑白"));
        filterInfos.add(new FilterInfo(10002, "Sepia", "怀旧", "懷舊"));
        filterInfos.add(new FilterInfo(10003, "Warm", "暖阳", "暖陽"));
        filterInfos.add(new FilterInfo(10004, "Cool", "冷蓝", "冷藍"));
        filterInfos.add(new FilterInfo(10005, "Vivid", "鲜艳", "鮮豔"));
        filterInfos.add(new FilterInfo(10006, "Fade", "淡雅", "淡雅"));
    }

    public static FilterInfoManager getInstance() {
        return instance;
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes the table for
     * everyone.
     */
    public ArrayList<FilterInfo> getFilterInfos() {
        return filterInfos;
    }

    public FilterInfo getFilterInfoById(int id) {
        // A linear scan in table order; an unknown id returns null, so callers must check the
        // result.
        for (FilterInfo info : filterInfos) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }
}
