/*
 * Immutable description of one geofence, built only through the nested GeofenceBuilder, whose
 * fields the private constructor copies. Every attribute is a boxed type, so null marks a value
 * that was never set, while the builder's setters take primitives and autobox them.
 * GeofencingEventParser reads these values through the getters when it turns each instance into a
 * Play services geofence. equals and hashCode cover all ten fields null-safely, so two geofences
 * built from the same values match as set members or map keys.
 */
package com.nornera.android.location.visits;

public class Geofence {

    private final String requestId;
    /**
     * Boxed coordinates and radius let the parser skip the circular region unless all three are
     * set.
     */
    private final Double latitude;
    private final Double longitude;
    private final Double radius;
    /**
     * The parser treats this as an absolute SystemClock.elapsedRealtime instant and converts it to
     * a remaining duration.
     */
    private final Long expirationTime;
    /**
     * The parser sends one add request per distinct value of this field and applies it to the
     * request, not to the individual geofence.
     */
    private final Integer initialTrigger;
    private final Integer transitionTypes;
    private final Integer loiteringDelay;
    private final Integer dwellFlag;
    private final Integer notificationResponsiveness;

    /**
     * Values are copied at build time, so changing the builder afterwards does not alter a
     * geofence that has already been built.
     */
    private Geofence(GeofenceBuilder geofenceBuilder) {
        this.requestId = geofenceBuilder.requestId;
        this.latitude = geofenceBuilder.latitude;
        this.longitude = geofenceBuilder.longitude;
        this.radius = geofenceBuilder.radius;
        this.expirationTime = geofenceBuilder.expirationTime;
        this.transitionTypes = geofenceBuilder.transitionTypes;
        this.dwellFlag = geofenceBuilder.dwellFlag;
        this.initialTrigger = geofenceBuilder.initialTrigger;
        this.loiteringDelay = geofenceBuilder.loiteringDelay;
        this.notificationResponsiveness = geofenceBuilder.notificationResponsiveness;
    }

    public String getRequestId() {
        return requestId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getRadius() {
        return radius;
    }

    public Long getExpirationTime() {
        return expirationTime;
    }

    public Integer getTransitionTypes() {
        return transitionTypes;
    }

    public Integer getDwellFlag() {
        return dwellFlag;
    }

    public Integer getInitialTrigger() {
        return initialTrigger;
    }

    public Integer getLoiteringDelay() {
        return loiteringDelay;
    }

    public Integer getNotificationResponsiveness() {
        return notificationResponsiveness;
    }

    /**
     * Returns a new builder on each call, so separate builders never share state.
     */
    public static GeofenceBuilder builder() {
        return new GeofenceBuilder();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Geofence geofence = (Geofence) o;

        // Each field follows the same null-safe pattern: two nulls match, and one null against a
        // value does not. Double.equals treats NaN as equal to NaN but 0.0 as different from -0.0.
        if (requestId != null ? !requestId.equals(geofence.requestId) : geofence.requestId != null)
            return false;
        if (latitude != null ? !latitude.equals(geofence.latitude) : geofence.latitude != null)
            return false;
        if (longitude != null ? !longitude.equals(geofence.longitude) : geofence.longitude != null)
            return false;
        if (radius != null ? !radius.equals(geofence.radius) : geofence.radius != null)
            return false;
        if (expirationTime != null ? !expirationTime.equals(geofence.expirationTime) : geofence.expirationTime != null)
            return false;
        if (transitionTypes != null ? !transitionTypes.equals(geofence.transitionTypes) : geofence.transitionTypes != null)
            return false;
        if (dwellFlag != null ? !dwellFlag.equals(geofence.dwellFlag) : geofence.dwellFlag != null)
            return false;
        if (initialTrigger != null ? !initialTrigger.equals(geofence.initialTrigger) : geofence.initialTrigger != null)
            return false;
        if (loiteringDelay != null ? !loiteringDelay.equals(geofence.loiteringDelay) : geofence.loiteringDelay != null)
            return false;
        // The last field's comparison becomes the result, so all ten fields must match.
        return !(notificationResponsiveness != null ? !notificationResponsiveness.equals(geofence.notificationResponsiveness) : geofence.notificationResponsiveness != null);

    }

    @Override
    public int hashCode() {
        // Each field is folded in with multiplier 31, and null counts as 0. A geofence with every
        // field null therefore hashes to 0, which stays consistent with equals.
        int result = requestId != null ? requestId.hashCode() : 0;
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (radius != null ? radius.hashCode() : 0);
        result = 31 * result + (expirationTime != null ? expirationTime.hashCode() : 0);
        result = 31 * result + (transitionTypes != null ? transitionTypes.hashCode() : 0);
        result = 31 * result + (dwellFlag != null ? dwellFlag.hashCode() : 0);
        result = 31 * result + (initialTrigger != null ? initialTrigger.hashCode() : 0);
        result = 31 * result + (loiteringDelay != null ? loiteringDelay.hashCode() : 0);
        result = 31 * result + (notificationResponsiveness != null ? notificationResponsiveness.hashCode() : 0);
        return result;
    }


    /**
     * The public fields can be assigned directly as well as through the chained setters; build
     * reads whatever they hold.
     */
    public static class GeofenceBuilder {

        public String requestId;

        public Double latitude;

        public Double longitude;

        public Double radius;

        public Long expirationTime;

        public Integer initialTrigger;

        public Integer transitionTypes;

        public Integer loiteringDelay;

        public Integer dwellFlag;

        public Integer notificationResponsiveness;

        public GeofenceBuilder() {
        }

        /**
         * Performs no validation, so any field left unset stays null in the geofence. Calling
         * build again gives an independent geofence with the same values.
         */
        public Geofence build() {
            return new Geofence(this);
        }

        public GeofenceBuilder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /**
         * The setters take primitives, so a field can be cleared back to null only by assigning
         * the public field directly.
         */
        public GeofenceBuilder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public GeofenceBuilder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public GeofenceBuilder setRadius(double radius) {
            this.radius = radius;
            return this;
        }

        public GeofenceBuilder setExpirationTime(long expirationTime) {
            this.expirationTime = expirationTime;
            return this;
        }

        public GeofenceBuilder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public GeofenceBuilder setDwellFlag(int dwellFlag) {
            this.dwellFlag = dwellFlag;
            return this;
        }

        public GeofenceBuilder setInitialTrigger(int initialTrigger) {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public GeofenceBuilder setLoiteringDelay(int loiteringDelay) {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        public GeofenceBuilder setNotificationResponsiveness(int notificationResponsiveness) {
            this.notificationResponsiveness = notificationResponsiveness;
            return this;
        }

    }

}
