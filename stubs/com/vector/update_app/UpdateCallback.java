/*
 * Stand-in for UpdateAppManager's callback (com.vector.update_app), which no registry serves:
 * the steps of UpdateAppManager.checkNewApp.
 */
package com.vector.update_app;

public abstract class UpdateCallback {
    protected abstract UpdateAppBean parseJson(String json);

    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    protected void noNewApp(String error) {
    }

    protected void onBefore() {
    }

    protected void onAfter() {
    }
}
