// Stand-in for OpenKit's cloud failure (stubs/, see README): an exception with a message.
package io.openkit.okcloud;

public class OKCloudException extends Exception {
    public OKCloudException(String message) {
        super(message);
    }
}
