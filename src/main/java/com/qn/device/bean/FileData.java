/*
 * Holds the parsed content of the init file: an app id, a timestamp, the allowed packages, a
 * server type and per-model settings. ModelsBean ties a model id to an algorithm code and to the
 * list of item types to show, and isNeedShow tests one type against that list. Nothing here parses
 * or checks the data; every field is filled through its setter.
 */
package com.qn.device.bean;

import java.util.List;

/**
 * Content of the init file: appId, allowed packages and the models with the items they show.
 */
public class FileData {
    private String appId;
    private long updateTimeStamp;
    //逗号分隔的包名
    private String packageNameArray;
    private int serverType;
    /**
     * May be null; nothing here replaces it with an empty list.
     */
    private List<ModelsBean> models;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public String getPackageNameArray() {
        return packageNameArray;
    }

    public void setPackageNameArray(String packageNameArray) {
        this.packageNameArray = packageNameArray;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public List<ModelsBean> getModels() {
        return models;
    }

    public void setModels(List<ModelsBean> models) {
        this.models = models;
    }

    /**
     * One scale model: its algorithm and the item types it shows.
     */
    public static class ModelsBean {
        private String modelId;
        private int method;
        /**
         * Item type codes. A null list and an empty list both make isNeedShow return false for
         * every type.
         */
        private List<Integer> showItems;
        private boolean addedShow;

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public int getMethod() {
            return method;
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public List<Integer> getShowItems() {
            return showItems;
        }

        public void setShowItems(List<Integer> showItems) {
            this.showItems = showItems;
        }

        public boolean isAddedShow() {
            return addedShow;
        }

        public void setAddedShow(boolean addedShow) {
            this.addedShow = addedShow;
        }

        public boolean isNeedShow(int type) {
            // The int is boxed to Integer, so contains compares by value: type 3 matches an entry
            // 3.
            return showItems != null && showItems.contains(type);
        }
    }
}
