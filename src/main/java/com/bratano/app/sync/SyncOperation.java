/*
 * Base for a sync operation: an id, a required listener and a completion flag. finish marks the
 * operation complete and passes the id to the listener.
 */
package com.bratano.app.sync;

public class SyncOperation {

    protected final String id;
    protected final SyncOperationListener listener;
    /**
     * Volatile, so isComplete sees a finish made on another thread.
     */
    protected volatile boolean complete;

    SyncOperation(String s, SyncOperationListener operationListener)
    {
        // A null listener is rejected here, because finish and BackupOperation.cancel call it
        // without checking.
        if (operationListener == null)
        {
            throw new NullPointerException("Listener may not be null");
        } else
        {
            id = s;
            listener = operationListener;
            complete = false;
            return;
        }
    }

    public String getId()
    {
        return id;
    }
    
    /**
     * Calling finish again notifies the listener again.
     */
    public void finish()
    {
        complete = true;
        listener.onChanged(this, id);
    }

    public boolean isComplete()
    {
        return complete;
    }
}
