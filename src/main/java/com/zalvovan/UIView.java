package com.zalvovan;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.plugin.IUIView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows the UI view that owns a location id. Each UI-view plug-in owns the 100 ids from its base,
 * given out in the order the session registers them.
 */
public class UIView {
    private static final String TAG = UIView.class.getName();
    private static final int LOCATION_RANGE = 100;

    private static final List<IUIView> uiViews = new CopyOnWriteArrayList<IUIView>();

    public interface UIViewListener {
        void onOpened();

        void onClosed();

        void onFailed();

        void onRewarded();
    }

    /**
     * Registers a UI-view plug-in once, giving it its base location id and the activity's
     * lifecycle.
     */
    public static void addUIView(IUIView uiView) {
        if (uiViews.contains(uiView)) {
            return;
        }
        ActivityManager.getInstance().addPlugin(uiView);
        int baseIndex = uiViews.size();
        uiView.setLocation((baseIndex + 1) * LOCATION_RANGE, baseIndex);
        uiViews.add(uiView);
    }

    public static List<IUIView> getUIViews() {
        return uiViews;
    }

    public static void show(int location, UIViewListener listener) {
        Log.APICalled("void UIView.show()", "Parameters\nlocation : " + location);
        int index = location / LOCATION_RANGE - 1;
        if (location < LOCATION_RANGE || index >= uiViews.size()) {
            Log.e(TAG, "not defined location : " + location);
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        uiViews.get(index).show(location, listener);
    }
}
