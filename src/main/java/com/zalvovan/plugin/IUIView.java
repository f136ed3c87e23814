package com.zalvovan.plugin;

import com.zalvovan.UIView;

/**
 * A UI-view plug-in. UIView gives it its location ids and hands it the show calls for them; the
 * session tells it each step it reaches.
 */
public interface IUIView extends IPlugin {
    void setLocation(int base, int baseIndex);

    void show(int interfaceUID, UIView.UIViewListener listener);

    void close();

    default void onCreatedSession() {
    }

    default void onInitializedSession() {
    }

    default void onSignedSession() {
    }

    default void onUpdatedSession(int reason) {
    }
}
