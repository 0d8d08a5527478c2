package com.calrorel.sdk.provider.manager.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calrorel.sdk.model.dto.Auditable;
import com.calrorel.sdk.model.dto.BaseModel;
import com.calrorel.sdk.model.dto.provider.enumeration.AErrorCode;
import com.calrorel.sdk.model.dto.provider.preferences.PreferencesDto;
import com.calrorel.sdk.model.listener.domain.DataTransitionListener;
import com.calrorel.sdk.provider.client.storage.PreferencesClient;
import com.calrorel.sdk.provider.connector.storage.PreferencesConnector;
import com.calrorel.sdk.provider.handler.OperationHandlerFactory;
import com.calrorel.sdk.provider.manager.AbstractProviderManager;
import com.calrorel.sdk.provider.operator.impl.PreferenceOperator;
import com.calrorel.sdk.provider.operator.impl.RestOperator;

import java.lang.ref.WeakReference;

/**
 * @class ProviderManager
 *
 * Handling and processing of interaction with providers (REST/Preferences).
 */
public final class ProviderManager extends AbstractProviderManager {
	// data listener
	private DataTransitionListener listener;
	// context reference
	private WeakReference<Context> context;
	// transaction model
	private BaseModel model;

	/**
	 * keeps the listener for the results of data transactions
	 * @param dataListener is transaction result callback
	 */
	public ProviderManager(DataTransitionListener dataListener){
            // init transaction listener
            this.listener = dataListener;
	}

	/**
	 * navigate process - start manage
	 * @param context current activity (or app in general terms)
	 * @param inputModel request entity for data provider processing
	 * @return null
	 */
    @Override
    public final Object entryProcessing(WeakReference<Context> context, Auditable inputModel){
		// Any input that is not a BaseModel throws ClassCastException here. The cast runs before
		// manageTransaction's try block, so that exception reaches the caller.
		return entryProcessing(context, (BaseModel)inputModel);
	}

	/**
	 * navigate process - start manage
	 * @param context current activity (or app in general terms)
	 * @param inputModel request entity for data provider processing
	 * @return null
	 */
    @Override
    public final Object entryProcessing(WeakReference<Context> context, Object inputModel){
		// The same cast rule applies here: a non-BaseModel argument throws ClassCastException to
		// the caller.
		return entryProcessing(context, (BaseModel)inputModel);
	}

	/**
	 * navigate process - start manage
	 * @param context current activity (or app in general terms)
	 * @param model request entity for data provider processing
	 * @return null
	 */
	private Object entryProcessing(WeakReference<Context> context, BaseModel model){

		// The result of manageTransaction is dropped, so both entry points always return null,
		// even after a preference read.
		manageTransaction(context, model);

		// Callers who need the stored preference value must call manageTransaction directly.
		return null;
	}

	/**
	 * manage data transactions
	 * @param context current activity (or app in general terms)
	 * @param inputModel request entity for data provider processing
	 * @return stored value for preference transactions, otherwise null
	 */
    public final Object manageTransaction(WeakReference<Context> context, BaseModel inputModel){
		// Both fields are overwritten on every call, so they only hold the most recent
		// transaction.
		this.context = context;
        this.model = inputModel;

        // Any exception in here is logged, told to the listener and turns into a null return. This
        // includes a null model or a null transaction type in a switch.
        try{
        	// switch - determine what kind of provider the current transaction needs (REST interaction or Preferences interaction)
       		switch(inputModel.getTransactionType().providerType){
       			case PREFERENCES:
       				PreferenceOperator operator = new PreferenceOperator(context);
       				// A PREFERENCES provider type is assumed to carry a PreferencesDto. Any other
       				// class fails with ClassCastException, which the catch below handles.
       				PreferencesDto preferencesDto = (PreferencesDto)inputModel;
       				Log.d("API_A", "PreferenceOperator : processTransaction()");
       				switch(preferencesDto.transactionType){
       					case PREF_STORAGE_SET:
       						// store the value, then read it back below
       						PreferencesConnector connector = operator.preferencesConnector;
       						// apply() updates the in-memory preferences at once and writes to disk
       						// later, so the read below already sees the new value.
       						SharedPreferences.Editor editor = connector.sharedPreferences.edit();
       						editor.putString(preferencesDto.key, preferencesDto.value);
       						editor.apply();
       						break;
       					// GET needs no preparation and falls through to the shared read below.
       					case PREF_STORAGE_GET:
       						break;
       					// Any other transaction type returns null without reading storage.
       					default:
       						Log.d("API_A", AErrorCode.PERSISTENCE_ERROR.toString());
       						return null;
       				}
       				// Both SET and GET end here, so a SET returns the value it just stored.
       				return PreferencesClient.read(operator.preferencesConnector.sharedPreferences, preferencesDto.key);
       			case REST:
       				// REST results go only through the listener passed to the constructor, and
       				// this method returns null.
       				RestOperator restOperator = new RestOperator(context, listener);
       				// The handler is chosen from the model. The handler gets the operator's
       				// listener and connector, not the model's.
       				OperationHandlerFactory.defineHandler(inputModel)
       						.handle(restOperator.transitionListener, restOperator.httpConnector);
       				break;
       		}
	}
	catch (Exception ex){
		ex.printStackTrace();
		// The AD_LOADING code is logged for every failure, including preference failures.
		Log.e("API_A", AErrorCode.AD_LOADING.toString());
		// An ad request's listener hears of the failure; preference and tracking work has none.
		if (listener != null) listener.onError(AErrorCode.BAD_REQUEST, ex.getMessage());
	}

        // This is reached after REST dispatch, after any provider type not matched above, and
        // after an exception.
        return null;
    }
}
