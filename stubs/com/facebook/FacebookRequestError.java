// Stand-in for the Facebook SDK's Graph error: what went wrong with a request, and how the app may recover.
package com.facebook;

public final class FacebookRequestError {
    public enum Category {
        LOGIN_RECOVERABLE,
        TRANSIENT,
        OTHER
    }

    private final Category category;
    private final String errorMessage;

    FacebookRequestError(Category category, String errorMessage) {
        this.category = category;
        this.errorMessage = errorMessage;
    }

    public Category getCategory() {
        return category;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
