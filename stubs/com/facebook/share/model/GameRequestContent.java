/*
 * Stand-in for the Facebook SDK's GameRequestContent (com.facebook.share.model): an invitation's
 * title, message and which friends the picker offers.
 */
package com.facebook.share.model;

public class GameRequestContent {
    public enum Filters {
        APP_NON_USERS
    }

    /**
     * Title and filters are stored but cannot be read back, unlike the SDK, which has getters for
     * both.
     */
    private final String title;
    private final String message;
    private final Filters filters;

    private GameRequestContent(String title, String message, Filters filters) {
        this.title = title;
        this.message = message;
        this.filters = filters;
    }

    public String getMessage() {
        return message;
    }

    public static class Builder {
        private String title;
        private String message;
        private Filters filters;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(title, message, filters);
        }
    }
}
