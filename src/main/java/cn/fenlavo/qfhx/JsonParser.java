/*
 * Wraps one Gson instance per JsonParser: the Type overload serves generic targets such as
 * TypeToken types, the Class overload plain classes.
 */
package cn.fenlavo.qfhx;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** The app's JSON parser, on Gson. */
public class JsonParser {

    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
