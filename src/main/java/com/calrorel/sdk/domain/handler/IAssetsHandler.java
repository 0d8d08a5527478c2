/*
 * Interface with two type parameters and no methods, implemented through AbstractAssetsHandler.
 */
package com.calrorel.sdk.domain.handler;

public interface IAssetsHandler<T, N> {
}
