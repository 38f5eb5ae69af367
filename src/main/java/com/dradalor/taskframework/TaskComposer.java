package com.dradalor.taskframework;

import bolts.AggregateException;
import bolts.Continuation;
import bolts.Task;

import com.dradalor.logginglib.LutLog;
import com.dradalor.taskframework.interfaces.Cancellable;
import com.dradalor.taskframework.interfaces.ContinuationInjection;
import com.dradalor.taskframework.interfaces.OnCompleteListener;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This task composer simplifies the ordering and
 * execution of a task which is represented by a list of
 * {@link TimedCallable}s or even a nested {@link TaskComposer}.
 * Callables and other task composers can either be executed in order or
 * in parallel.
 *
 * When this composer is first constructed, it can either take a single callable parameter in the
 * constructor or you can follow with either {@link #followWith(boolean, TimedCallable)} or
 * {@link #followInParallel(boolean, TimedCallable...)} .
 *
 * For serial, parallel, or serial in parallel execution, simply use the matching methods.
 *
 * @see TimedCallable
 * @see Task
 */

public class TaskComposer implements Cancellable {

    public static final Executor UI_THREAD_EXECUTOR = Task.UI_THREAD_EXECUTOR;
    public static final Executor BACKGROUND_EXECUTOR = Task.BACKGROUND_EXECUTOR;
    public static final Executor SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final String TAG = TaskComposer.class.getSimpleName();

    /**
     * Each entry is one step of the chain; execute() links them in order with onSuccessTask, so a
     * faulted step skips every step after it.
     */
    private List<Continuation> mSerialContinuations = null;
    private List<ExecutableTaskHolder> mTaskHolderList = null;
    /**
     * Nested composers whose tasks have started are kept so that cancel() can reach them.
     */
    private List<TaskComposer> mChildrenComposables = null;

    private Task mTask = null;
    private AtomicBoolean mCanceled = new AtomicBoolean();
    private AtomicBoolean mComplete = new AtomicBoolean();

    /**
     * Creates an empty task composer
     */
    public TaskComposer() {
        mSerialContinuations = new ArrayList<Continuation>();
        mTaskHolderList = new ArrayList<ExecutableTaskHolder>();
        mChildrenComposables = new ArrayList<TaskComposer>();
    }

    /**
     * Creates a task composer with an initial callable
     * @param callable (cannot be null)
     */
    public TaskComposer(TimedCallable callable) {
        this();
        followWith(false, callable);
    }

    // Callables

    /**
     * Allows callables to be executed in parallel. The next step in the execution process will
     * be entered when all tasks are done (passing in a certain pass threshold). Will use
     * the default executor. Parameters can still be added to the callables before they're
     * executed with {@link TimedCallable#setParams(List)}
     * @param pass   determines the next step. If true, the next step will be triggered if all tasks
     *               finish (regardless of exceptions). The next step will pass the thrown exception
     *               or result as the parameter. The parameter can either be a {@link List}<Object> or
     *               just an {@link Object} if the composer has a single task.
     *               If false, the next step will be
     *               triggered unless every task has thrown an exception, in which case the
     *               exceptions are passed on as the error.
     * @param tasks  to execute in parallel (cannot be null)
     * @return {@link TaskComposer}
     */
    public final TaskComposer followInParallel(boolean pass, final TimedCallable... tasks) {
        return followInParallel(pass, (List)null, tasks);
    }

    /**
     * Allows callables to be executed in parallel. The next step in the execution process will
     * be entered when all tasks are done (passing in a certain pass threshold). Will use
     * the default executor. Parameters can still be added to the callables before they're
     * executed with {@link TimedCallable#setParams(List)}
     * @param pass determines the next step. If true, the next step will be triggered if all tasks
     *             finish (regardless of exceptions). The next step will pass the thrown exception
     *             or result as the parameter. The parameter can either be a {@link List}<Object> or
     *             just an {@link Object} if the composer has a single task.
     *             If false, the next step will be
     *             triggered unless every task has thrown an exception, in which case the
     *             exceptions are passed on as the error.
     * @param params to use for parameters for each task (can be null)
     * @param tasks  to execute in parallel (cannot be null)
     * @return {@link TaskComposer}
     */
    public final TaskComposer followInParallel(boolean pass, final List params,
            final TimedCallable... tasks) {
        return followInParallel(pass, params, null, Arrays.asList(tasks));
    }

    // Composers

    /**
     * Allows composers to be executed in parallel. The next step in the execution process will
     * be entered when all tasks are done (passing in a certain pass threshold). Will use the
     * default executor. Parameters can still be added to the callables before they're executed
     * with the matching composer execute method.
     * @param pass determines the next step. If true, the next step will be triggered if all tasks
     *             finish (regardless of exceptions). The next step will pass the thrown exception
     *             or result as the parameter. The parameter can either be a {@link List}<Object> or
     *             just an {@link Object} if the composer has a single task.
     *             If false, the next step will be
     *             triggered unless every task has thrown an exception, in which case the
     *             exceptions are passed on as the error.
     * @param composers to execute in parallel (cannot be null)
     * @return {@link TaskComposer}
     */
    public final TaskComposer followInParallel(boolean pass, final TaskComposer... composers) {
        return followInParallel(pass, (List)null, composers);
    }

    /**
     * Allows composers to be executed in parallel. The next step in the execution process will
     * be entered when all tasks are done (passing in a certain pass threshold). Will use the
     * default executor. Parameters can still be added to the callables before they're executed
     * with the matching composer execute method.
     * @param pass determines the next step. If true, the next step will be triggered if all tasks
     *             finish (regardless of exceptions). The next step will pass the thrown exception
     *             or result as the parameter. The parameter can either be a {@link List}<Object> or
     *             just an {@link Object} if the composer has a single task.
     *             If false, the next step will be
     *             triggered unless every task has thrown an exception, in which case the
     *             exceptions are passed on as the error.
     * @param params to use for parameters for each task (can be null)
     * @param composers to execute in parallel (cannot be null)
     * @return {@link TaskComposer}
     */
    public final TaskComposer followInParallel(boolean pass, final List params,
            final TaskComposer... composers) {
        return followInParallel(pass, params, null, Arrays.asList(composers));
    }

    /**
     * Allows a mix of composers and callables to be executed in parallel. The next step in the
     * execution process will be entered when all tasks are done (passing in a certain pass threshold).
     * Will use the default executor. Parameters can still be added to the callables before they're
     * executed with the matching composer execute method.
     * @param pass determines the next step. If true, the next step will be triggered if all tasks
     *             finish (regardless of exceptions). The next step will pass the thrown exception
     *             or result as the parameter. The parameter can either be a {@link List}<Object> or
     *             just an {@link Object} if the composer has a single task.
     *             If false, the next step will be
     *             triggered unless every task has thrown an exception, in which case the
     *             exceptions are passed on as the error.
     * @param params  to use for parameters for each task (can be null)
     * @param executor that will execute the callable (if null, each callable runs on a new thread)
     * @param callablesOrComposers to execute in parallel (cannot be null)
     * @return {@link TaskComposer}
     */
    public final TaskComposer followInParallel(
            final boolean pass,
            final List params,
            final Executor executor,
            final List callablesOrComposers) {
        Continuation continuation = new Continuation() {
            @Override
            public Object then(Task task) throws Exception {
                // Parameters passed in fixed here take the place of the previous step's result;
                // when null, the previous step's result is passed on.
                Object param = params;
                if (param == null) {
                    param = task.getResult();
                }
                List tasks = new ArrayList<Task>();
                // Building the holders and checking mCanceled happen under the same lock as
                // cancel(), so a holder is either never started or is registered in time to be
                // cancelled.
                synchronized (TaskComposer.this) {
                    if (!mCanceled.get()) {
                        // If the composer was cancelled, no tasks are added and whenAllResult
                        // turns the empty list into a null result, so the chain goes on with null
                        // instead of failing.
                        for (Object item : callablesOrComposers) {
                            if (item instanceof TimedCallable) {
                                TimedCallable timedCallable = (TimedCallable) item;
                                ExecutableTaskHolder executableTaskHolder =
                                        getTaskHolder(param, timedCallable);
                                executableTaskHolder.execute(executor);
                                tasks.add(executableTaskHolder.getTask());
                                mTaskHolderList.add(executableTaskHolder);
                            } else if (item instanceof TaskComposer) {
                                TaskComposer taskComposer = (TaskComposer) item;
                                tasks.add(getComposerTask(param, taskComposer));
                                mChildrenComposables.add(taskComposer);
                            }
                        }
                    }
                }
                // The returned Task becomes the result of this step, and the next onSuccessTask
                // step waits for it.
                return whenAllResult(pass, tasks);
            }
        };
        mSerialContinuations.add(continuation);
        return this;
    }

    /**
     * Create an {@link ExecutableTaskHolder} after setting the params of its callable
     * @param param
     * @param timedCallable
     * @return the created {@link ExecutableTaskHolder}
     */
    private synchronized ExecutableTaskHolder getTaskHolder(Object param,
                                                            TimedCallable timedCallable) {
        // A null parameter leaves the callable's params as they were, so values set earlier with
        // setParams are kept. A List is used as it stands; any other value is wrapped as a
        // one-element list.
        if (param != null) {
            List params;
            if (param instanceof List) {
                params = (List)param;
            } else {
                params = Collections.singletonList(param);
            }
            timedCallable.setParams(params);
        }
        ExecutableTaskHolder executableTaskHolder = new ExecutableTaskHolder(timedCallable);
        return executableTaskHolder;
    }

    /**
     * Handles passing information in parallel related to a boolean value regarding pass/fail
     * or more specifically, passing along the result or exception thrown (see {@link #followInParallel(boolean, TimedCallable[])}
     * for more information.
     * @param pass
     * @param tasks
     * @return
     */
    private static Task whenAllResult(final boolean pass, final List<? extends Task<Object>> tasks) {
        Task<Object> whenAllTask;

        // With no tasks, Task.whenAll would have nothing to wait on, so the step finishes at once
        // with a null result.
        if (tasks.size() == 0) {
            whenAllTask = Task.forResult(null);
        } else {
            whenAllTask = Task.whenAll(tasks).continueWithTask(new Continuation<Void, Task<Object>>() {

                @Override
                public Task<Object> then(Task<Void> task) throws Exception {
                    // With pass false, the step fails only when every task faulted. Example: 3
                    // tasks with 2 faults still pass, and the list holds 1 result and 2 exceptions
                    // in task order.
                    boolean passValue = pass;
                    if (!passValue) {
                        // Results are passed on as long as at least one task succeeded
                        for (Task task1 : tasks) {
                            if (!task1.isFaulted()) {
                                passValue = true;
                                break;
                            }
                        }
                    }
                    if (passValue) {
                        List<Object> list = new ArrayList<Object>(tasks.size());
                        for (Task task1 : tasks) {
                            if (!task1.isFaulted()) {
                                list.add(task1.getResult());
                            } else {
                                // On the passing path, faults are not dropped; each exception
                                // stays at its task's position among the results.
                                list.add(task1.getError());
                            }
                        }
                        // A single task yields its bare result or error, not a one-element list.
                        // The next step and the listener then see an Object unless that result is
                        // itself a List.
                        if (list.size() == 1) {
                            return Task.forResult(list.get(0));
                        } else {
                            return Task.forResult(list);
                        }
                    } else {
                        List<Exception> errorList = new ArrayList<Exception>(tasks.size());
                        for (Task task1 : tasks) {
                            errorList.add(task1.getError());
                        }

                        if (errorList.size() == 1) {
                            return Task.forError(errorList.get(0));
                        } else {
                            // Two or more all-faulted tasks are reported as one
                            // AggregateException; execute()'s listener unpacks it back into a
                            // list.
                            return Task.forError((Exception) new AggregateException(errorList));
                        }
                    }
                }
            });
        }
        return whenAllTask;
    }

    /**
     * Follows with a nested task composer. Will use default executor.
     *
     * @param pass           uses the same parameters as other methods above.
     * @param followingComposer (cannot be null)
     * @return {@link TaskComposer}
     */
    public final TaskComposer followWith(
            boolean pass,
            final TaskComposer followingComposer) {
        return followInParallel(pass, (List)null, followingComposer);
    }

    /**
     * Use this method to handle returned parameters in parallel.
     *
     * @param pass           uses the same parameters as other methods above.
     * @param callable       to follow the current callable
     * @return {@link TaskComposer}
     */
    public final TaskComposer followWith(
            boolean pass,
            final TimedCallable callable) {
        return followInParallel(pass, (List)null, callable);
    }

    /**
     * Use this method when the next task should be invoked with set parameters. Since the return
     * values are discarded, this can be thought of as injecting callables into the task
     * composer. Note that naturally occurrering exceptions are still passed if the pass value
     * is set to true.
     *
     * @param pass           uses the same parameters as other methods above.
     * @param params         injected params that will be passed
     * @param timedCallable  injected module (cannot be null)
     * @return {@link TaskComposer}
     */
    public final TaskComposer followWith(
            boolean pass,
            List params,
            final TimedCallable timedCallable) {
        TaskComposer taskComposer = followInParallel(pass, params, timedCallable);
        return taskComposer;
    }

    /**
     * Allows injecting of callables dynamically with parameters, running each injected
     * callable on a new thread.
     *
     * @param pass           uses the same parameters as other methods above.
     * @param injection      contains the injected callables to be injected
     * @return {@link TaskComposer}
     */
    public final TaskComposer followWith(
            boolean pass,
            final ContinuationInjection injection) {
        return followWith(pass, injection, null);
    }

    /**
     * Allows injecting of callables dynamically with parameters. Action (follow serially/parallel)
     * is not taken on the list of callables if a none are provided in the injection.
     *
     * @param pass           uses the same parameters as other methods above.
     * @param injection      contains the injected callables to be injected
     * @param executor       that will execute the injected callables (can be null: each callable
     *                       is then run on a new thread)
     * @return {@link TaskComposer}
     */
    public final TaskComposer followWith(
            boolean pass,
            final ContinuationInjection injection,
            final Executor executor) {
        Continuation injectionContinuation = new Continuation() {
            @Override
            public Object then(Task task) throws Exception {
                List param = null;
                // A List result is handed on as it stands; a single non-null result is wrapped as
                // a one-element list; null stays null.
                if (task.getResult() != null) {
                    if (task.getResult() instanceof List) {
                        param = (List)task.getResult();
                    } else {
                        param = Collections.singletonList(task.getResult());
                    }
                }
                // Injected callables get getTaskHolder(null, ...) below, so the injection must set
                // any params itself. The previous result reaches the callables only through
                // inject().
                List callablesOrComposers = injection.inject(param);
                // When inject() returns null or an empty list, the step returns null, and the next
                // step receives null rather than the previous result.
                if (callablesOrComposers != null && callablesOrComposers.size() > 0) {
                    List tasks = new ArrayList<Task>();
                    synchronized (TaskComposer.this) {
                        if (!mCanceled.get()) {
                            for (Object item : callablesOrComposers) {
                                if (item instanceof TimedCallable) {
                                    TimedCallable timedCallable = (TimedCallable) item;
                                    ExecutableTaskHolder executableTaskHolder =
                                            getTaskHolder(null, timedCallable);
                                    executableTaskHolder.execute(executor);
                                    tasks.add(executableTaskHolder.getTask());
                                    mTaskHolderList.add(executableTaskHolder);
                                } else if (item instanceof TaskComposer) {
                                    TaskComposer taskComposer = (TaskComposer) item;
                                    tasks.add(getComposerTask(null, taskComposer));
                                    mChildrenComposables.add(taskComposer);
                                }

                            }
                        }
                    }
                    return whenAllResult(pass, tasks);
                }
                return null;
            }
        };
        mSerialContinuations.add(injectionContinuation);
        return this;
    }

    /**
     * Gets a task based on running a nested {@link TaskComposer} in serial.
     * @param param starter parameter for this {@link TaskComposer}
     * @param taskComposer task composer to run in serial
     * @return Task that can be used to execute the task composer
     */
    private Task getComposerTask(Object param, TaskComposer taskComposer) {
        // The nested composer's steps are linked again onto a new root here; its own execute() and
        // mTask are not used. A fault in any nested step skips the rest and faults this task.
        Task task = Task.forResult(param);
        Task lastTask = task;
        // The nested composer's step list is read at this moment, so steps added to it later are
        // not run by this parent.
        for (Continuation continuation : taskComposer.mSerialContinuations) {
            lastTask = lastTask.onSuccessTask(continuation);
        }
        return lastTask;
    }

    /**
     * Cancel all task holders and task composers.
     */
    @Override
    public void cancel() {
        synchronized (TaskComposer.this) {
            // Set before the loops, under the same lock the steps use, so a step that runs after
            // this sees the flag and starts nothing. Tasks that already finished are still
            // cancelled; that only stops timers that have already stopped.
            mCanceled.set(true);
            LutLog.i(TAG, String.format(Locale.ENGLISH, "Going to cancel %d task holders" +
                    " and %d composable tasks.", mTaskHolderList.size(), mChildrenComposables.size()));
            for (ExecutableTaskHolder item : mTaskHolderList) {
                LutLog.i(TAG, "About to cancel task.");
                item.cancel();
            }
            for (TaskComposer item : mChildrenComposables) {
                LutLog.i(TAG, "About to cancel composable task.");
                item.cancel();
            }
        }
    }

    /**
     * Executes the task composer with the Background Executor
     */
    public void execute() {
        execute(null, TaskComposer.BACKGROUND_EXECUTOR);
    }

    /**
     * Executes the task composer
     *
     * @param onCompleteListener notified when the composer finishes (can be null)
     * @param executor           must <b>not</b> be null
     */
    public void execute(final OnCompleteListener onCompleteListener, Executor executor) {
        // A composer runs only once, since its steps and holder lists are not reset. The check is
        // made outside the lock, so two threads calling at the same moment can both get past it.
        if (mTask != null) {
            throw new IllegalStateException("Can't execute already executed composer");
        }
        synchronized (TaskComposer.this) {
            LutLog.i(TAG, String.format(Locale.ENGLISH, "Execute Called with %d continuations",
                    mSerialContinuations.size()));
            // The chain starts from a null result, so the first step with no fixed params gives
            // its callables no params.
            mTask = Task.forResult(null);
            for (Continuation continuation : mSerialContinuations) {
                mTask = mTask.onSuccessTask(continuation);
            }
            // Runs whether the chain succeeded or faulted. The listener is called on the executor
            // given here, not on the threads that ran the callables.
            mTask.continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task task) throws Exception {
                    mComplete.set(true);
                    if (onCompleteListener != null) {
                        // On success, a null final result gives an empty list, a List is passed as
                        // it stands, and any other value becomes a one-element list. On fault, an
                        // AggregateException is unpacked into its inner throwables.
                        List<Object> results = Collections.emptyList();
                        if (!task.isFaulted()) {
                            Object resultObject = task.getResult();
                            if (resultObject != null) {
                                if (resultObject instanceof List) {
                                    results = (List<Object>) resultObject;
                                } else {
                                    results = Collections.singletonList(resultObject);
                                }
                            }
                        } else {
                            Exception error = task.getError();
                            if (error != null) {
                                if (error instanceof AggregateException) {
                                    results = new ArrayList<Object>();
                                    for (Throwable innerError : ((AggregateException) error).getInnerThrowables()) {
                                        results.add(innerError);
                                    }
                                } else {
                                    results = Collections.singletonList(error);
                                }
                            }
                        }


                        onCompleteListener.onComplete(results, task.isFaulted());
                    }
                    return null;
                }
            }, executor);
        }
    }

    /**
     * Uses completeness of the {@link TaskComposer} to say whether or
     * not a task composer has finished. This can mean execution
     * ended from completing the task, a exception being thrown, or
     * being interrupted/cancelled.
     * @return true if the task composer has run to completion
     */
    public boolean isComplete() {
        return mComplete.get();
    }

}
