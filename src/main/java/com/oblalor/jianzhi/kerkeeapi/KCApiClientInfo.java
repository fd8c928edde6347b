package com.oblalor.jianzhi.kerkeeapi;

/**
 * The page's "clientInfo" object; the app's own pages call none of its methods.
 */
public class KCApiClientInfo {
}
