package com.oblalor.framework.uridispatcher;

import com.oblalor.framework.net.uri.KCURI;

/**
 * Handler for incoming requests (URIs)
 */
public interface IUriRegister
{
	/**
	 * Dispatches incoming requests
	 */
	void dispatcher(KCURI aURI);

	/**
	 * Registers given action.
	 *
	 * @param aAction - action to be invoked when a matching URI is dispatched
	 * @return true if registration was successful
	 */
	boolean registerAction(IUriAction aAction);

	/**
	 * Unregisters specified action. See {@link #registerAction(IUriAction)}
	 * @param aAction - The action to be unregistered
	 * @return true if un-registration was successful
	 */
	boolean unregisterAction(IUriAction aAction);

	/**
	 * set default action
	 * @param aDefaultAction
	 */
	boolean setDefaultAction(IUriAction aDefaultAction);
}
