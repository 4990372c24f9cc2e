// Stand-in for the Getui push SDK: lets the code run; no push service is reached and no message arrives.
package com.igexin.sdk.message;

/** The result of a push command. */
public class GTCmdMessage {
}
