/*
 * Builds an IVideoSource for a suggested encoder name and lists the encoder names it supports.
 */
package com.evrebex.synevel.crcp.video.sender;

public interface IVideoSourceFactory {

    IVideoSource createDataController(String suggestedEncoder);

    String[] getEncoderList();

}
