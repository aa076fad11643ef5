// Stand-in for the Salesforce chat SDK's availability response (the SDK is not served): what
// AvailabilityResponseDeserializer reads from the server's availability chunk.
package com.salesforce.android.chat.core.internal.availability;

import com.salesforce.android.chat.core.model.AgentAvailability;

public class AvailabilityResponse implements AgentAvailability {
    private final Status status;
    private final String host;
    private final Integer estimatedWaitTime;

    public AvailabilityResponse(Status status, String host, Integer estimatedWaitTime) {
        this.status = status;
        this.host = host;
        this.estimatedWaitTime = estimatedWaitTime;
    }

    public Status getStatus() {
        return status;
    }

    public String getHost() {
        return host;
    }

    public Integer getEstimatedWaitTime() {
        return estimatedWaitTime;
    }
}
