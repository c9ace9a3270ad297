package CalveBex;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * The queue EventPump pushes over the system queue; dispatchEvent is public so the pump can call it.
 */
class PumpEventQueue extends EventQueue {
    @Override
    public void dispatchEvent(AWTEvent event) {
        super.dispatchEvent(event);
    }
}
