// Stand-in for the Facebook SDK's game request content: the recipients, message, action and filter of a request.
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    public enum ActionType {
        TURN
    }

    public enum Filters {
        APP_NON_USERS
    }

    private final List<String> recipients;
    private final String message;
    private final ActionType actionType;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        recipients = builder.recipients;
        message = builder.message;
        actionType = builder.actionType;
        filters = builder.filters;
    }

    public static class Builder {
        private List<String> recipients;
        private String message;
        private ActionType actionType;
        private Filters filters;

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
