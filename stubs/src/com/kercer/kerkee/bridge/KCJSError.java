// Stand-in for kerkee's KCJSError: a script's value that is no JSON object or array.
package com.kercer.kerkee.bridge;

public class KCJSError extends Exception {
    KCJSError(String message) {
        super(message);
    }
}
