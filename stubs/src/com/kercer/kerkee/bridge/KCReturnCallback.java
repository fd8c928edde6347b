// Stand-in for kerkee's KCReturnCallback: receives the value of a script run by KCJSCompileExecutor.
package com.kercer.kerkee.bridge;

public interface KCReturnCallback {
    void returnCallback(Object aObject, KCJSError aError);
}
