package com.evrebex.synevel.crcp.byod.server.mic;

/**
 * Supplies microphone sources to the BYOD server.
 */
public interface IMicSourceManager {
}
