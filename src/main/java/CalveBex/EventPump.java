/*
 * Runs AWT events on behalf of an EventTask, one pumpEvents call at a time. The first successful
 * call only sets up the shared static queue. If there is no system event queue, it tells the task
 * none is available. In dispatch mode 1 it adopts the system queue. Otherwise it pushes a
 * PumpEventQueue onto the system queue when the task needs one or the call runs on the dispatch
 * thread. Later calls either hand one pending event to its source in mode 1, or drain all pending
 * events through the pushed queue and post an idle event when none is waiting.
 */
package CalveBex;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

/*-------------------------------------------------------------------*/
// A class that pumps AWT events.
class EventPump
{
    /**
     * Stays null until setup succeeds, so each pumpEvents call repeats the setup attempt until
     * then.
     */
    public static EventQueue queue = null;
    /**
     * Set only when setup runs on the AWT dispatch thread.
     */
    public static Thread    dispatchThread = null;
    public static int dispatchMode = EventTask.getDispatchMode();
    
    private static final AWTEvent idleEvent = new IdleEvent();

    public static void pumpEvents(EventTask task)
    {
        if(queue == null)
        {
            EventQueue sysqueue = null;
            try
            {
                sysqueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            }
            catch(Throwable th)
            {
            }
            
            if(sysqueue == null)
            {
                task.setEventQueueAvailable(false);
                return;
            }
            
            // Mode 1 adopts the system queue without pushing anything, and the branch below pulls
            // at most one event from it per call.
            if(dispatchMode == 1)
                queue = sysqueue;
            else
            {
                if(EventQueue.isDispatchThread())
                    dispatchThread = Thread.currentThread();
                
                if(task.requiresEventQueue() || (dispatchThread != null) || EventQueue.isDispatchThread())
                {
                    queue = new PumpEventQueue();
                    sysqueue.push(queue);
                }
            }
            return;
        }
        else if (dispatchMode == 1)
        {
            AWTEvent event = queue.peekEvent();
            if(event != null)
            {
                try
                {
                    event = queue.getNextEvent();
                    
                    Object source = event.getSource();
                    if(source instanceof Component)
                    {
                        ((Component)source).dispatchEvent(event);
                    }
                    else
                    if(source instanceof MenuComponent)
                    {
                        ((MenuComponent)source).dispatchEvent(event);
                    }
                }
                catch(Throwable th)
                {
                }
                finally
                {
                    // This runs in finally, so the task is told about each event taken off the
                    // queue even when dispatch throws.
                    task.onEventDispatched();
                }
            }
            return;
        }
        // Only pump from the AWT dispatch thread or the recorded dispatch thread
        else if(( dispatchThread == null ) && !EventQueue.isDispatchThread())
            return;

        try
        {
            // Unlike mode 1, this path drains every pending event in one call. The cast holds
            // because outside mode 1 the queue is only ever set to a PumpEventQueue.
            if( queue.peekEvent() != null)
            {
                while ( queue.peekEvent() != null )
                {
                    ((PumpEventQueue)queue).dispatchEvent(queue.getNextEvent());
                }
            }
            else
            {
                queue.postEvent(idleEvent);
            }
        }
        catch(Throwable th)
        {
        }
    }

}
