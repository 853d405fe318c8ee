/*
 * Gives callers the ApiService proxy from ApiBase's shared Retrofit.
 */
package app.network;

import app.network.service.ApiService;

public class ApiClient extends ApiBase {

    public static ApiService getApiService() {

        return createService(ApiService.class);
    }

}
