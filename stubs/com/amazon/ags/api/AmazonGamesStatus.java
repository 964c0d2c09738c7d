// Stand-in for GameCircle's service status (stubs/, see README): the stand-in service is always ready, so it
// never reports a status and the enum needs no values.
package com.amazon.ags.api;

public enum AmazonGamesStatus {
}
