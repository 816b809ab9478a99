/*
 * Marker interface that adds nothing to IVideoSourceFactory.
 */
package com.evrebex.synevel.crcp.video.sender;

public interface IDataSource extends IVideoSourceFactory{
}
