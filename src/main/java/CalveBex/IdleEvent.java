package CalveBex;

import java.awt.AWTEvent;

/**
 * Posted by EventPump when its queue is empty.
 */
class IdleEvent extends AWTEvent {
    IdleEvent() {
        super(EventPump.class, RESERVED_ID_MAX + 1);
    }
}
