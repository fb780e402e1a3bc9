package app.flow

import kotlinx.coroutines.CompletableDeferred

import logging.logDebug

/**
 * Tracks application states. Each [State] has a deferred that is completed once the state
 * is reached and replaced when the state is reset.
 */
public object StateTracker {
    /**
     * Every State gets a deferred up front, so lookups by state always find one.
     */
    private val jobs = State.values().associateWith { CompletableDeferred<Unit>() }.toMutableMap()

    /**
     * Waits until the provided [state] and every state ordered before it have completed.
     *
     * @param state the last state to wait for
     * @see State
     */
    public suspend fun emitFrom(state: State) {
        val states = State.values()

        // ascending order
        val earlierStates = states.filter { state >= it }.sortedBy { it.ordinal }
        // Awaits in ordinal order and returns only when all those deferreds have completed.
        earlierStates.mapNotNull(jobs::get)
                .forEach {
                    it.await()
                }
    }

    /**
     * Complete the private [state] job.
     */
    public fun complete(state: State) {
        jobs[state]?.complete(Unit)
        this.logDebug("State $state completed")
    }

    /**
     * Completes the current [state] job and replaces it with a new one.
     */
    public fun reset(state: State) {
        // Completing the old deferred first releases anyone already suspended on it rather than
        // leaving them waiting forever.
        jobs[state]?.complete(Unit)
        jobs[state] = CompletableDeferred()
        this.logDebug("State $state is reset")
    }
}
