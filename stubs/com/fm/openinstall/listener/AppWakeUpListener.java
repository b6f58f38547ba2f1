// Stand-in for the OpenInstall SDK (com.fm.openinstall), not on any registry.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public interface AppWakeUpListener {
    void onWakeUpFinish(AppData appData, Exception error);
}
