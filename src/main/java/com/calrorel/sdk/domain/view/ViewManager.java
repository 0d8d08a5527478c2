/*
 * Empty marker interface returned by the factory and implemented by the abstract manager base.
 */
package com.calrorel.sdk.domain.view;

public interface ViewManager {
}
