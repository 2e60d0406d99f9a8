// Stand-in for the host SDK's user data.
package com.mar.sdk;

public class UserExtraData {
}
