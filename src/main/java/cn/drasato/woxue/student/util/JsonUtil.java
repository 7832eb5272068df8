/*
 * Parses JSON with one shared Gson instance. Parse and syntax errors are logged and turned into
 * null, so callers must check for null.
 */
package cn.drasato.woxue.student.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON 解析（Gson）；解析失败时返回 null。
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For generic targets such as lists, whose element type a Class object cannot carry, pass a
     * Type built with Gson's TypeToken.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
