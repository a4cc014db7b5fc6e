/*
 * Declares four methods, each handed a Message, for the launch, pause, resume and stop stages.
 */
package com.pelvolia.xdate.Utils.crash;

import android.os.Message;

public interface IActivityKiller {

    void finishLaunchActivity(Message msg);

    void finishPauseActivity(Message msg);

    void finishResumeActivity(Message msg);

    void finishStopActivity(Message msg);

}
