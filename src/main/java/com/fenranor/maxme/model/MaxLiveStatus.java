/*
 * Plain holder of a live stream's id, state, URL, code and operator uuid.
 */
package com.fenranor.maxme.model;

public class MaxLiveStatus {
    public String liveId;
    public MaxLiveState liveState;

    public String liveUrl;
    public String liveCode;
    public String operatorUuid;
}
