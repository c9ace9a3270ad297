package CalveBex;

/**
 * A task that has AWT events pumped while it waits (EventPump). The dispatch mode comes from the
 * system property CalveBex.dispatchMode: 1 dispatches through the system queue, else a private
 * queue is pushed.
 */
class EventTask {
    boolean eventQueueAvailable = true;
    int eventsDispatched;

    static int getDispatchMode() {
        return Integer.getInteger("CalveBex.dispatchMode", 0);
    }

    void setEventQueueAvailable(boolean available) {
        eventQueueAvailable = available;
    }

    // A task that needs the private queue even off the dispatch thread overrides this.
    boolean requiresEventQueue() {
        return false;
    }

    void onEventDispatched() {
        eventsDispatched++;
    }
}
