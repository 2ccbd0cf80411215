/*
 * Queues authentication tasks and starts each one whose reserved entity (card number, reminder IDs
 * and serial ID) is not already in the reservation list. New tasks arrive through
 * updateAuthenticationTasks. The outcome comes back through the success, failure or skip handler.
 * Each handler drops the task, releases its reservation and rescans the queue. Every entry point
 * holds one lock around the shared task set and reservation list, and the private rescan relies on
 * its caller holding it.
 */
package com.solraria.tisweb.osgi.rtm.authentication.service;

import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationEventEmitter;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.api.UpdateRemindersService;
import com.solraria.tisweb.osgi.rtm.authentication.model.AuthenticationList;
import com.solraria.tisweb.osgi.rtm.authentication.model.ReservedEntity;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDataService;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AuthenticationDispatcherService implements UpdateRemindersService {
    /**
     * Monitor for every public handler; the private initiateAuthentication methods take no lock
     * and are only called from inside it.
     */
    private final Object lock = new Object[0];

    private final AuthenticationEventEmitter emitter;
    private final CardDataService cardDataService;

    /**
     * Insertion-ordered and free of duplicates by AuthenticationTask equality, so a re-sent task
     * is not queued twice. A started task stays here until a handler removes it; only its
     * reservation keeps it from being started again.
     */
    private final Set<AuthenticationTask> tasksLeftToTry = new LinkedHashSet<>();
    /**
     * Entities of tasks in progress; a queued task is skipped while its entity is contained here.
     */
    private final List<ReservedEntity> reservedEntities = new AuthenticationList();

    @Override
    public void updateAuthenticationTasks(final List<AuthenticationTask> authenticationTaskList) {
        synchronized (lock) {
            log.info("Authentication tasks to be enqueued: {}", authenticationTaskList);
            // The size difference counts only new tasks: sending three tasks, one of them already
            // queued, logs 2.
            final int oldSize = tasksLeftToTry.size();
            tasksLeftToTry.addAll(authenticationTaskList);
            final int newSize = tasksLeftToTry.size();
            log.info("Added {} authenticationTaskList to the queue.", newSize - oldSize);
            initiateAuthentication();
        }
    }

    public void handleSuccessNotification(final AuthenticationTask completedTask) {
        synchronized (lock) {
            log.info("Authentication for task {} has succeeded.", completedTask);

            setCorrectDiodeAfterSuccess(completedTask);

            cardDataService.clearCardState(completedTask.getCompanyCardNumber());
            tasksLeftToTry.remove(completedTask);                                                              // completed task removal
            // Other waiting tasks with the same reminder IDs are dropped as already satisfied by
            // this success.
            tasksLeftToTry.removeIf(waitingTask -> hasToBeRemovedAfterSuccess(waitingTask, completedTask));    // waiting tasks for the same reminders removal

            final ReservedEntity entity = createReservedEntity(completedTask);
            // The reservation must be released before the rescan so that queued tasks sharing this
            // entity can start.
            reservedEntities.remove(entity);                                                    // unlocking
            initiateAuthentication();
        }
    }

    public void handleFailureNotification(final AuthenticationTask failedTask) {
        synchronized (lock) {
            log.info("Failed to authenticate for reminder {}.", failedTask);

            setCorrectDiodeAfterFailure(failedTask);

            cardDataService.clearCardState(failedTask.getCompanyCardNumber());
            tasksLeftToTry.remove(failedTask);
            final ReservedEntity entity = createReservedEntity(failedTask);
            reservedEntities.remove(entity);
            initiateAuthentication();
        }
    }

    /**
     * Unlike success and failure, a skip neither sets the diode nor clears the card state.
     */
    public void handleAuthenticationSkip(final AuthenticationTask skippedTask) {
        synchronized (lock) {
            log.info("Could not start authentication {}.", skippedTask);
            tasksLeftToTry.remove(skippedTask);
            final ReservedEntity entity = createReservedEntity(skippedTask);
            reservedEntities.remove(entity);
            initiateAuthentication();
        }
    }

    /**
     * Filter and forEach run element by element on this sequential stream, so a reservation added
     * for one task is seen by the filter for the next. Of two queued tasks with equal entities,
     * only the first starts in a pass.
     */
    private void initiateAuthentication() {
        tasksLeftToTry
                .stream()
                .filter(t -> !reservedEntities.contains(createReservedEntity(t)))
                .forEach(this::initiateAuthentication);
    }

    private void initiateAuthentication(final AuthenticationTask task) {
        log.info("Initiating authentication for task {}.", task);
        emitter.emitStartAuthentication(task);
        emitter.emitDiodeLedGreenFlashing(task.getCompanyCardNumber());
        final ReservedEntity entity = createReservedEntity(task);
        reservedEntities.add(entity);
        log.info("Authentication tasks ({}) left in queue: {}", tasksLeftToTry.size(), Arrays.toString(tasksLeftToTry.toArray()));
    }

    private boolean hasToBeRemovedAfterSuccess(final AuthenticationTask waitingTask,
                                               final AuthenticationTask successfulTask) {
        // A waiting task with an empty reminder list never matches, so it is never dropped by
        // another task's success.
        final boolean notCardRegistration = !waitingTask.getReminderIds().isEmpty();
        final String[] waiting = waitingTask.getReminderIds().toArray(new String[0]);
        final String[] successful = successfulTask.getReminderIds().toArray(new String[0]);
        // Sorting makes the comparison ignore order but not count: [b, a] equals [a, b], while [a,
        // a] does not equal [a].
        Arrays.sort(waiting);
        Arrays.sort(successful);
        final boolean sameIds = Arrays.equals(waiting, successful);
        return notCardRegistration && sameIds;
    }

    private ReservedEntity createReservedEntity(final AuthenticationTask task) {
        return ReservedEntity.builder()
                .companyCardNumber(task.getCompanyCardNumber())
                .reminderIds(task.getReminderIds())
                .serialId(task.getSerialId())
                .build();
    }

    /**
     * Null reminder IDs turn the diode off; any other value, even an empty list, leaves it steady
     * green.
     */
    private void setCorrectDiodeAfterFailure(final AuthenticationTask task) {
        if (Objects.isNull(task.getReminderIds())) {
            emitter.emitDiodeLedOff(task.getCompanyCardNumber());
        } else {
            emitter.emitDiodeLedGreen(task.getCompanyCardNumber());
        }
    }

    /**
     * With null reminder IDs no diode event is sent on success.
     */
    private void setCorrectDiodeAfterSuccess(final AuthenticationTask task) {
        if (Objects.nonNull(task.getReminderIds()))
            emitter.emitDiodeLedGreen(task.getCompanyCardNumber());
    }

    public AuthenticationDispatcherService(final AuthenticationEventEmitter emitter, final CardDataService cardDataService) {
        this.emitter = emitter;
        this.cardDataService = cardDataService;
    }
}
