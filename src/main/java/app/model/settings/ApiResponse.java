/*
 * Wraps an API reply as a status code, a message and a data payload of type T. fromJson parses it
 * with the Gson from app.config.AppConfig, using a parameterized type built from ApiResponse and
 * the given types so that data is read as its concrete type.
 */
package app.model.settings;

import app.config.AppConfig;
import app.network.converter.ParameterizedTypeImpl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class ApiResponse<T> {

    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("msg")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private T data;

    public T getData() {
        return data;
    }

    /**
     * Unboxes the Integer field, so a reply without statusCode makes this throw
     * NullPointerException.
     */
    public int getStatusCode(){
        return statusCode;
    }

    public static <D> ApiResponse<D> fromJson(String json, Type... types) {
        return AppConfig.getGson().fromJson(json, ParameterizedTypeImpl.create(ApiResponse.class, types, null));
    }
}
