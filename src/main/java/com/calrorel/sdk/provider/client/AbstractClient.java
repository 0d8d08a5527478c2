/*
 * Empty generic base type that the HTTP and preferences client singletons extend.
 */
package com.calrorel.sdk.provider.client;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class AbstractClient<T extends WeakReference<Context>, N> {
}
