/*
 * Retrofit endpoint declarations: two POSTs that send device info and printer status, and a GET
 * for the app version config. Each result is wrapped in ApiResponse, and each path is resolved
 * against the base URL set in ApiBase.
 */
package app.network.service;

import app.model.settings.ApiResponse;
import app.model.settings.AppConfig;
import app.display.model.Device;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {

    @Headers("Content-AppType: application/json")
    @POST("devices/insert")
    Call<ApiResponse<List<Device>>> insertDevices(@Body Device.DeviceInfo deviceInfo);

    @Headers("Content-AppType: application/json")
    @POST("devices/log-device-status")
    Call<ApiResponse> postDeviceStatus(@Body Device.PrinterStatus status);

    @GET("api/app-version")
    Call<ApiResponse<AppConfig>> getAppVersion();

}
