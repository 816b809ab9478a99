/*
 * Marker interface that adds nothing to IVideoSource.
 */
package com.evrebex.synevel.crcp.video.sender;

public interface IDataController extends IVideoSource {
}
