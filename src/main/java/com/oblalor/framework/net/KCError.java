/*
 * Empty error type passed to listeners to signal a failed request.
 */
package com.oblalor.framework.net;

public class KCError {
}
