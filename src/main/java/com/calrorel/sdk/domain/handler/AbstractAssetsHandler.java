/*
 * Empty base class that bounds T and E to IViewTransportable and N to BaseModel, and passes T and
 * N on to IAssetsHandler.
 */
package com.calrorel.sdk.domain.handler;

import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.dto.domain.vto.IViewTransportable;

public abstract class AbstractAssetsHandler<T extends IViewTransportable, N extends BaseModel, E extends IViewTransportable> implements IAssetsHandler<T, N> {
}
