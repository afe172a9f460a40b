/*
 * Holds the appId, update time and models of the init file last passed to apply, with models
 * looked up by model id; every method that touches the map is synchronized.
 */
package internal.sdk.core.util;

import com.qn.device.bean.FileData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The models of the applied init file, by model id.
 */
public class ModelRegistry {
    public static String appId;
    public static long lastUpdateTime;
    private static final Map<String, FileData.ModelsBean> models = new HashMap<>();

    public static synchronized void apply(FileData fileData) {
        appId = fileData.getAppId();
        lastUpdateTime = fileData.getUpdateTimeStamp();
        // Each apply replaces the whole set, so models from an earlier file do not survive; if two
        // models share an id, the later one wins.
        models.clear();
        if (fileData.getModels() != null) {
            for (FileData.ModelsBean model : fileData.getModels()) {
                models.put(model.getModelId(), model);
            }
        }
    }

    /**
     * An unknown or null id gives the default model.
     */
    public static synchronized FileData.ModelsBean getModelById(String modelId) {
        FileData.ModelsBean model = modelId == null ? null : models.get(modelId);
        return model == null ? getDefaultModel() : model;
    }

    /**
     * Single frequency, items 3-15, no added items.
     */
    public static FileData.ModelsBean getDefaultModel() {
        // Each call builds a fresh default, so nothing a caller does to it reaches the registry.
        FileData.ModelsBean model = new FileData.ModelsBean();
        model.setModelId("0000");
        model.setMethod(2);
        model.setShowItems(Arrays.asList(3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15));
        model.setAddedShow(false);
        return model;
    }

    public static synchronized boolean isRegistered(String modelId) {
        // Only ids from the applied file count; the default "0000" is not registered unless the
        // file lists it.
        return modelId != null && models.containsKey(modelId);
    }
}
