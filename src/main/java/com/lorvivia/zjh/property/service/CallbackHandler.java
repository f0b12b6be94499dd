/*
 * Callback that reposts each result onto an Android Handler, so subclasses receive
 * callbackOnHandler on that handler's thread, such as the main thread for UI work.
 */
package com.lorvivia.zjh.property.service;

import android.os.Handler;

public abstract class CallbackHandler implements Callback
{
    private Handler handler;

    public CallbackHandler(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public void callback(final CallbackInfo<?> cbInfo)
    {
        // With a null handler the result is dropped and callbackOnHandler is never called.
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callbackOnHandler(cbInfo);
                }
            });
        }
    }

    public abstract void callbackOnHandler(final CallbackInfo<?> cbInfo);

}
