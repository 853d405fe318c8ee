package com.evernote.android.job;

import android.content.Context;

/**
 * The host's part, for AppHost's "jobs" line and the tests: runs a scheduled job now, as
 * android-job's executor would when its time comes (as `adb shell cmd jobscheduler run` makes it
 * on a TV): the job is made by the app's registered creators and given its request and context.
 */
public final class JobRunner {
    private JobRunner() {
    }

    public static Job.Result run(JobRequest request, Context context) {
        Job job = JobManager.instance().getJobCreatorHolder().createJob(request.getTag());
        return job.setRequest(request, null).setContext(context).runJob();
    }
}
