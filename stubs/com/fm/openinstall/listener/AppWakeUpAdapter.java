// Stand-in for the OpenInstall SDK (com.fm.openinstall), not on any registry.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter implements AppWakeUpListener {
    public abstract void onWakeUp(AppData appData);

    @Override
    public void onWakeUpFinish(AppData appData, Exception error) {
        if (error == null && appData != null) {
            onWakeUp(appData);
        }
    }
}
