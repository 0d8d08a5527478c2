/*
 * Empty generic base for connectors, typed by the client they wrap and a weak context reference.
 */
package com.calrorel.sdk.provider.connector;

import android.content.Context;

import com.calrorel.sdk.provider.client.AbstractClient;

import java.lang.ref.WeakReference;

public abstract class AbstractConnector<T extends AbstractClient, N extends WeakReference<Context>> {
}
