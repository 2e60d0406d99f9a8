// Stand-in for the host SDK's login token.
package com.mar.sdk.verify;

public class UToken {
}
