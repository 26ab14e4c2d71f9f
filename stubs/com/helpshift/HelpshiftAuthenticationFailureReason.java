// Stand-in for the Helpshift SDK's reason for a failed user authentication: the stand-in never
// fails one, so it names no reason.
package com.helpshift;

public enum HelpshiftAuthenticationFailureReason {
}
