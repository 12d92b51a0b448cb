/*
 * A ProgressDialogTask<Void> subclass built with a null argument; its onResult always throws
 * AbstractMethodError.
 */
package sg.com.brabera.mcdonalds.activity.card;

import app.tasks.ProgressDialogTask;

class VoidCallbackStub extends ProgressDialogTask<Void>
{
    protected VoidCallbackStub()
    {
        super(null);
    }

    protected void onResult(Throwable t, Void result)
    {
        throw new AbstractMethodError();
    }
}
