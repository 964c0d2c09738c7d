// Stand-in for OpenKit's cloud failure (stubs/, see README): the exception a failed call hands back.
package io.openkit.okcloud;

public class OKCloudException extends Exception {
}
