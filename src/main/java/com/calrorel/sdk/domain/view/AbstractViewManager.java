/*
 * Empty abstract base that joins the view-manager, ad-listener and view-command-listener roles for
 * concrete managers to extend.
 */
package com.calrorel.sdk.domain.view;

import com.calrorel.sdk.model.listener.client.AdListener;
import com.calrorel.sdk.model.listener.domain.IViewCommandListener;

public abstract class AbstractViewManager implements ViewManager, AdListener, IViewCommandListener {

}
