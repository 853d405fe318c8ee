/*
 * Creates the job for the tag "Log_Device_Status_Job", which the job manager passes in, and
 * returns null for any other tag.
 */
package app.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import app.jobs.device.DeviceStatusJob;

public class DeviceStatusJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "Log_Device_Status_Job":
                return new DeviceStatusJob();
            default:
                return null;
        }
    }

}
