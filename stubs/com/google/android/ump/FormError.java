// Stand-in for the User Messaging Platform's FormError: the stand-in's forms never fail, so nothing
// makes one.
package com.google.android.ump;

public abstract class FormError {
    public abstract int getErrorCode();

    public abstract String getMessage();
}
