/*
 * Holds one row of the event list: the camera's event type, its time and status, and a random UUID
 * assigned at construction that getUuid() returns as text.
 */
package com.tutk.P2PCam264;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.UUID;

public final class EventItem {
    public AVIOCTRLDEFs.STimeDay timeDay;
    /**
     * The constructor does not set this, so it stays 0 unless assigned.
     */
    public long timestamp;
    public int eventType;
    public int status;
    private UUID uuid;

    final EventListActivity owner;

    public EventItem(EventListActivity owner, int eventType,
            AVIOCTRLDEFs.STimeDay timeDay, int status) {
        this.owner = owner;
        this.uuid = UUID.randomUUID();
        this.eventType = eventType;
        this.timeDay = timeDay;
        this.status = status;
    }

    public final String getUuid() {
        return uuid.toString();
    }
}
