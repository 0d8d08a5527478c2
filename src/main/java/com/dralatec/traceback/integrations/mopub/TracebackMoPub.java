/*
 * Final MoPub connector that adds no logic of its own: it re-exports the base class's version
 * constants and hands its context and agent unchanged to the AbstractMoPubConnector constructor.
 */
package com.dralatec.traceback.integrations.mopub;

import android.content.Context;

import com.dralatec.traceback.IAgent;

public final class TracebackMoPub extends AbstractMoPubConnector {

    /**
     * These four constants mirror the base values, so callers can read supported versions through
     * this public class.
     */
    public static final String CONNECTOR_VERSION = AbstractMoPubConnector.CONNECTOR_VERSION;
    public static final String MIN_AGENT_VERSION = AbstractMoPubConnector.MIN_AGENT_VERSION;
    public static final String SDK_MIN_SUPPORTED_VERSION = AbstractMoPubConnector.SDK_MIN_SUPPORTED_VERSION;
    public static final String SDK_MAX_SUPPORTED_VERSION = AbstractMoPubConnector.SDK_MAX_SUPPORTED_VERSION;

    public TracebackMoPub(Context context, IAgent agent) {
        super(context, agent);
    }

}
