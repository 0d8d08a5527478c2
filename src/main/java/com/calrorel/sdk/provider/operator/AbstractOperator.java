/*
 * Base for operators: constructing any subclass gives it its own OperationHandlerFactory in a
 * public field.
 */
package com.calrorel.sdk.provider.operator;

import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.provider.handler.OperationHandlerFactory;

public abstract class AbstractOperator<T extends BaseModel> {
	// transaction handler Factory
	public OperationHandlerFactory operationFactory;

	public AbstractOperator(){
		operationFactory = new OperationHandlerFactory();
	}
}
