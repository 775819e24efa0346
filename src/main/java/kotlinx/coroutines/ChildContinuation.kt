package kotlinx.coroutines

internal class ChildContinuation(
    parent: Job,
    @JvmField val child: CancellableContinuationImpl<*>
) : JobCancellingNode<Job>(parent) {
    /**
     * Runs when the parent job cancels; the child's cause is derived from that job, not from the
     * cause parameter.
     */
    override fun invoke(cause: Throwable?) {
        val continuation = child
        val cancellationCause = continuation.getContinuationCancellationCause(job)
        /*
         * A reusable continuation that is currently claimed postpones the cancellation:
         * the cause is stored in the dispatched continuation instead. Any other state
         * of the reusable slot is invalidated and the child is cancelled right away.
         */
        var resumed = false
        // Only the reusable resume mode 2 with a DispatchedContinuation delegate uses the reusable
        // slot; every other child is cancelled directly below.
        if (continuation.resumeMode == 2) {
            val dispatched = continuation.delegate as? DispatchedContinuation<*>
            if (dispatched != null) {
                while (true) {
                    val state = dispatched._reusableCancellableContinuation.value
                    if (state == REUSABLE_CLAIMED) {
                        // A failed compare-and-set means the slot changed under us, so the loop
                        // rereads it rather than overwriting.
                        if (!dispatched._reusableCancellableContinuation.compareAndSet(REUSABLE_CLAIMED, cancellationCause)) {
                            continue
                        }
                    } else if (state !is Throwable) {
                        if (dispatched._reusableCancellableContinuation.compareAndSet(state, null)) {
                            break
                        }
                        continue
                    }
                    // Reached after storing the cause, or when a Throwable is already stored;
                    // either way the direct cancel below is skipped.
                    resumed = true
                    break
                }
            }
        }
        if (!resumed) {
            continuation.cancel(cancellationCause)
            continuation.detachChildIfNonResuable()
        }
    }

    override fun toString(): String = "ChildContinuation[$child]"
}
