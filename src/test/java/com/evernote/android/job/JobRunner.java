package com.evernote.android.job;

import android.content.Context;

/**
 * Runs a scheduled job now, as android-job's executor would when its time comes: the job is made
 * by the app's registered creators and given its request and context.
 */
public final class JobRunner {
    private JobRunner() {
    }

    public static Job.Result run(JobRequest request, Context context) {
        Job job = JobManager.instance().getJobCreatorHolder().createJob(request.getTag());
        return job.setRequest(request, null).setContext(context).runJob();
    }
}
