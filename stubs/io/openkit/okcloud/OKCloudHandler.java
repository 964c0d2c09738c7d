// Stand-in for OpenKit's cloud callback (stubs/, see README): the data, or the exception when the call failed.
package io.openkit.okcloud;

public interface OKCloudHandler {
    void complete(Object data, OKCloudException e);
}
