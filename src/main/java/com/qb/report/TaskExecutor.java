/*
 * The interface through which ReportCore hands its event-building Runnables to a background
 * executor.
 */
package com.qb.report;

public interface TaskExecutor {

    void execute(Runnable runnable);

}
