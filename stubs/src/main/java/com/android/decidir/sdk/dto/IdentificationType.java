// Stand-in for the Decidir payment-token SDK, which no registry serves; written from the app's calls only.
package com.android.decidir.sdk.dto;

public enum IdentificationType {
    DNI;

    /** Returns the type named by value (case-insensitive), or null when there is none. */
    public static IdentificationType forValue(String value) {
        for (IdentificationType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
