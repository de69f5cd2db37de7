/*
 * Declares one callback with no arguments and no result, which an implementer receives when the
 * caller invokes it.
 */
package com.zalnetor.halgat;

public interface AdapterCallback {

    public void onMethodCallback();

}
