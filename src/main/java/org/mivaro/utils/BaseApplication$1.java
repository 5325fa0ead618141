package org.mivaro.utils;

import org.mivaro.content.ArdentGiving;
import org.mivaro.task.ArdentGivingTask;
import org.mivaro.task.CallbackAsyncTask;

/**
 * Keeps the giving URL that the task fetched, unless the account changed meanwhile. A failed fetch
 * (null result) or an empty or "null" URL leaves the link unset, so the next request tries again.
 */
class BaseApplication$1
implements CallbackAsyncTask.OnTaskCompleteListener {
    final ArdentGivingTask task;

    BaseApplication$1(ArdentGivingTask task) {
        this.task = task;
    }

    @Override
    public void onTaskComplete(Object result) {
        if (BaseApplication.ardentGivingTask != this.task) {
            return;
        }
        BaseApplication.ardentGivingTask = null;
        ArdentGiving giving = (ArdentGiving) result;
        if (giving != null && giving.getUrl() != null && !giving.getUrl().isEmpty() && !giving.getUrl().equals("null")) {
            BaseApplication.setArdentGivingLink(giving.getUrl());
        }
    }
}
