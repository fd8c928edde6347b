/*
 * Routes links to registered actions through one shared static register. isUrdProtocol tests
 * whether a link uses the configured scheme. dispatcher parses the link and offers its host and
 * path to each action in registration order, falling back to the default action. The scheme must
 * be set before the test can return true.
 */
package com.oblalor.framework.uridispatcher;

import com.oblalor.framework.net.uri.KCURI;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands "<scheme>://host/path?query" links to the registered actions: the first that accepts
 * (host, path) is invoked with the query pairs, otherwise the default action.
 */
public class UriDispatcher
{
	private static String sDefaultScheme;
	private static final DefaultUriRegister sDefaultRegister = new DefaultUriRegister();

	public static void setDefaultScheme(String aScheme)
	{
		sDefaultScheme = aScheme;
	}

	public static IUriRegister getDefaultUriRegister()
	{
		return sDefaultRegister;
	}

	public static boolean isUrdProtocol(String aUri)
	{
		return aUri != null && sDefaultScheme != null && aUri.toLowerCase().startsWith(sDefaultScheme.toLowerCase() + "://");
	}

	public static void dispatcher(String aUri)
	{
		// No scheme check is made here; callers test with isUrdProtocol first if they need it.
		sDefaultRegister.dispatcher(new KCURI(aUri));
	}

	private static class DefaultUriRegister implements IUriRegister
	{
		private final List<IUriAction> mActions = new ArrayList<IUriAction>();
		private IUriAction mDefaultAction;

		@Override
		public void dispatcher(KCURI aURI)
		{
			IUriAction lTarget = mDefaultAction;
			// Iterating a copy lets an action register or unregister actions from accept() or
			// invokeAction() without a ConcurrentModificationException.
			for (IUriAction lAction : new ArrayList<IUriAction>(mActions))
			{
				if (lAction.accept(aURI.getHost(), aURI.getPath()))
				{
					lTarget = lAction;
					break;
				}
			}
			// With no match and no default action set, the link is dropped silently.
			if (lTarget != null)
				lTarget.invokeAction(aURI.getQueries());
		}

		@Override
		public boolean registerAction(IUriAction aAction)
		{
			// Rejects null and any action already present by equals; returns true only when the
			// action was added.
			return aAction != null && !mActions.contains(aAction) && mActions.add(aAction);
		}

		@Override
		public boolean unregisterAction(IUriAction aAction)
		{
			return mActions.remove(aAction);
		}

		@Override
		public boolean setDefaultAction(IUriAction aDefaultAction)
		{
			mDefaultAction = aDefaultAction;
			return true;
		}
	}
}
