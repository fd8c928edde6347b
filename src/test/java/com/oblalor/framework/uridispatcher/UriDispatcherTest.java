/*
 * Checks that UriDispatcher routes URIs of the default scheme to registered IUriAction handlers,
 * falling back to the default action. Recorder logs each accept and invokeAction call as a string
 * and accepts its host ignoring case, or every host when built with null. The test registers one
 * host-specific recorder and one default action, dispatches two URIs, and unregisters the specific
 * one in finally so it does not stay registered for later tests.
 */
package com.oblalor.framework.uridispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblalor.framework.net.uri.KCNameValuePair;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class UriDispatcherTest {

    static class Recorder implements IUriAction {
        final String host;
        final List<String> calls = new ArrayList<String>();

        Recorder(String host) {
            this.host = host;
        }

        @Override
        public boolean accept(String aHost, String aPath) {
            calls.add("accept " + aHost + " " + aPath);
            // A null host makes the recorder accept any host.
            return host == null || host.equalsIgnoreCase(aHost);
        }

        @Override
        public void invokeAction(List<KCNameValuePair> aQuery) {
            StringBuilder sb = new StringBuilder("invoke");
            for (KCNameValuePair pair : aQuery) {
                sb.append(' ').append(pair.mKey).append('=').append(pair.mValue);
            }
            calls.add(sb.toString());
        }
    }

    @Test
    public void dispatchesToRegisteredActionElseDefault() {
        UriDispatcher.setDefaultScheme("ganji");
        IUriRegister register = UriDispatcher.getDefaultUriRegister();
        Recorder detail = new Recorder("jobdetail");
        Recorder fallback = new Recorder(null);
        register.registerAction(detail);
        register.setDefaultAction(fallback);
        try {
            assertTrue(UriDispatcher.isUrdProtocol("ganji://jobdetail?job_id=7"));
            assertFalse(UriDispatcher.isUrdProtocol("http://jobdetail"));

            UriDispatcher.dispatcher("ganji://jobdetail/x%2Fy?job_id=7&action=applyJob&city=%E5%8C%97");
            assertEquals("accept jobdetail /x%2Fy", detail.calls.get(0));
            assertEquals("invoke job_id=7 action=applyJob city=\u5317", detail.calls.get(1));
            // The default action is not consulted when a registered action accepts.
            assertTrue(fallback.calls.isEmpty());

            // No registered action accepts host unknown, so the default action is invoked; its
            // first recorded call is the invoke, so its accept is not called first.
            UriDispatcher.dispatcher("ganji://unknown?a=1");
            assertEquals("invoke a=1", fallback.calls.get(0));
        } finally {
            register.unregisterAction(detail);
        }
    }
}
