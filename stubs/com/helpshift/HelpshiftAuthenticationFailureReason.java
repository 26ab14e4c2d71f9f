// Stand-in for the Helpshift SDK's reason for a failed user authentication.
package com.helpshift;

public enum HelpshiftAuthenticationFailureReason {
    REASON_AUTH_TOKEN_NOT_PROVIDED,
    REASON_INVALID_AUTH_TOKEN
}
