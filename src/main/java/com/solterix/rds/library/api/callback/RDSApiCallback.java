package com.solterix.rds.library.api.callback;

/**
 * Answer of an RDS API request, given on the main thread: the parsed body, a failure, or an
 * unauthorized (HTTP 401) response.
 */
public interface RDSApiCallback<T> {

    void onSuccess(T body);

    void onFailure(String errorMsg);

    void onUnauthorized(String unauthorizedMsg);
}
