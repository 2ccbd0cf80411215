/*
 * Turns the asynchronous events of one print job into a blocking wait. The constructor registers
 * the listener on the job. Each event logs and notifies under the listener's lock, and four
 * terminal events also set done. waitForDone loops on wait() until done is true.
 */
package com.solraria.tisweb.osgi.dmm.device.core.printer;

import javax.print.DocPrintJob;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class PrintJobEventListener extends PrintJobAdapter {
    private boolean done = false;

    PrintJobEventListener(DocPrintJob docPrintJob) {
        docPrintJob.addPrintJobListener(this);
    }

    @Override
    public void printDataTransferCompleted(PrintJobEvent pje) {
        // Transfer completion wakes the waiter without setting done, so waitForDone checks again
        // and keeps waiting.
        logAndNotify("Print data transfer completed");
    }

    @Override
    public void printJobCompleted(PrintJobEvent pje) {
        // Completed, failed, cancelled and no-more-events are the states that end waitForDone(). The
        // flag is set before the notify, so the woken waiter sees it.
        done = true;
        logAndNotify("Print job completed");
    }

    @Override
    public void printJobFailed(PrintJobEvent pje) {
        done = true;
        logAndNotify("Print job failed");
    }

    @Override
    public void printJobCanceled(PrintJobEvent pje) {
        done = true;
        logAndNotify("Print job cancelled");
    }

    @Override
    public void printJobNoMoreEvents(PrintJobEvent pje) {
        done = true;
        logAndNotify("Print job has no more events");
    }

    @Override
    public void printJobRequiresAttention(PrintJobEvent pje) {
        // This also wakes the waiter but leaves done false, so the job stays waited on.
        logAndNotify("Print job requires attention");
    }


    private void logAndNotify(String message) {
        synchronized (this) {
            log.info(message);
            notify();
        }
    }

    synchronized void waitForDone() {
        try {
            while (!done) {
                // The loop absorbs wake-ups from non-terminal events and spurious wake-ups.
                wait();
            }
        } catch (InterruptedException e) {
            // On interrupt the method returns even though the job may not have ended.
            log.error("Print job event listener has been interrupted!");
        }
    }
}
