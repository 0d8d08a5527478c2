/*
 * Deserializes a JSON string into the given BaseModel subclass with Gson, printing the raw input
 * to standard output first.
 */
package com.calrorel.sdk.model.util.common;

import com.google.gson.Gson;
import com.calrorel.sdk.model.dto.BaseModel;

public final class SerializationUtil {
    public static <T extends BaseModel> T deserializeObject(String string, Class entityClass) {
        System.out.println("*** AIR: " + string.toString());
        return (T) new Gson().fromJson(string, entityClass);
    }
}
