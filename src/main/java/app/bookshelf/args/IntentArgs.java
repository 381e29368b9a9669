/*
 * Wraps one Android Intent in a holder that keeps the given reference.
 */
package app.bookshelf.args;

import android.content.Intent;

public class IntentArgs
{
    public static class IntentHolder
    {
        public Intent intent;

        public IntentHolder(Intent intent)
        {
            this.intent = intent;
        }
    }
}
