/*
 * Carries metrics for one HTTP exchange: when it ran, how long it took, the request, the response
 * and the connection. A Builder collects the parts, and build passes the builder to the
 * constructor, which copies them into a new instance. Each getter that reads the request, response
 * or connection returns null when that part was not set, so a record can be made from any subset
 * of them.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class NetworkRequestInfo {
    private long timestamp;
    /**
     * Boxed so that a missing duration is null; setElapsedMs can still overwrite it after build.
     */
    private Long elapsedMs;
    private HttpRequest request;
    private NetworkResponse response;
    private ConnectionInfo networkInfo;

    public NetworkRequestInfo(Builder builder) {
        this.timestamp = builder.timestamp;
        this.request = builder.request;
        this.response = builder.response;
        this.elapsedMs = builder.elapsedMs;
        this.networkInfo = builder.networkInfo;
    }

    public void setElapsedMs(long elapsedMs) {
        this.elapsedMs = elapsedMs;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Nullable
    public Long getElapsedMs() {
        return this.elapsedMs;
    }

    @Nullable
    public Integer getRequestBodySize() {
        // Null when there is no request or no body; otherwise the body length in bytes.
        return request == null || request.getBody() == null ? null : request.getBody().length;
    }

    /**
     * For example, /v1/events?x=1 becomes /v1/events.
     */
    @Nullable
    public String getServiceUrl() {
        // strips the query string from the url
        return request == null ? null : request.getUrl().replaceAll("\\?.*$", "");
    }

    @Nullable
    public Integer getStatusCode() {
        return response == null ? null : response.getStatusCode();
    }

    @Nullable
    public Boolean hasResponseBody() {
        // True only when the body size is above 0; a response with an empty body gives false, not
        // null.
        return response == null ? null : response.getBodySize() > 0;
    }

    @Nullable
    public String getContentType() {
        return response == null ? null : response.getContentType();
    }

    @Nullable
    public Boolean isCached() {
        return response == null ? null : response.isCached();
    }

    public String getConnectionType() {
        return networkInfo == null ? null : networkInfo.getType();
    }

    public String getConnectionSubtype() {
        return networkInfo == null ? null : networkInfo.getSubtype();
    }

    public String getErrorMessage() {
        return response == null || response.getError() == null ? null : response.getError().getDetails();
    }


    /**
     * Every field is optional: timestamp stays 0 and elapsedMs stays null unless set.
     */
    public static class Builder {

        private long timestamp;
        private Long elapsedMs;
        private HttpRequest request;
        private NetworkResponse response;
        private ConnectionInfo networkInfo;

        public Builder setRequest(@NonNull HttpRequest request) {
            this.request = request;
            return this;
        }

        public Builder setResponse(@NonNull NetworkResponse response) {
            this.response = response;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setElapsedMs(Long elapsedMs) {
            this.elapsedMs = elapsedMs;
            return this;
        }

        public Builder setNetworkInfo(ConnectionInfo networkInfo) {
            this.networkInfo = networkInfo;
            return this;
        }

        public NetworkRequestInfo build() {
            return new NetworkRequestInfo(this);
        }
    }
}
