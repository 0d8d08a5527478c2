/*
 * Declares the connector and agent version constants and a supported SDK version range;
 * construction only hands the Context and IAgent to AbstractChartboostConnector.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.content.Context;

import com.dralatec.traceback.IAgent;

public final class TracebackChartboost extends AbstractChartboostConnector
{
    public static final String CONNECTOR_VERSION =      "4.0.0";
    public static final String MIN_AGENT_VERSION =      "4.0.0";
    public static final String SDK_MIN_SUPPORTED_VERSION =  "6.4.0";
    public static final String SDK_MAX_SUPPORTED_VERSION =  "7.3.0";

    public TracebackChartboost(Context context, IAgent agent)
    {
        super(context, agent);
    }
}
