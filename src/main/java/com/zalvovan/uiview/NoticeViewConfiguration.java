/*
 * Holds the notice dialog's options, filled from JSON by Builder; build copies useRotation into a
 * final field, so a built configuration never changes.
 */
package com.zalvovan.uiview;

import org.json.JSONObject;

/**
 * How the notice dialog shows. useRotation lets the screen follow the sensor while it is open.
 */
public class NoticeViewConfiguration {
    private final boolean useRotation;

    private NoticeViewConfiguration(Builder builder) {
        useRotation = builder.useRotation;
    }

    public boolean isUseRotation() {
        return useRotation;
    }

    @Override
    public String toString() {
        return "useRotation : " + useRotation;
    }

    public static class Builder {
        private boolean useRotation = false;

        public Builder setJSONObject(JSONObject jsonObject) {
            // optBoolean keeps the current value when the key is missing or cannot be read as a
            // boolean, so JSON without useRotation leaves it false.
            useRotation = jsonObject.optBoolean("useRotation", useRotation);
            return this;
        }

        public NoticeViewConfiguration build() {
            return new NoticeViewConfiguration(this);
        }
    }
}
