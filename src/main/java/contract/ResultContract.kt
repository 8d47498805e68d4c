package contract

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract

/**
 * An [Intent] based contract: builds the [Intent] for an input of type [I]
 * and parses the returned [Intent] into an output of type [O].
 */
abstract class ResultContract<I : Parcelable, O> {
    /**
     * Create an intent for the given input.
     */

    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Returns a synchronous result for the given input, or `null` when there is none.
     */
    open fun getSynchronousResult(context: Context, input: I): ActivityResultContract.SynchronousResult<O>? {
        // Null means there is no immediate result for this input.
        return null
    }

    /**
     * intent may be null and is read together with resultCode.
     */
    abstract fun parseResult(intent: Intent?, resultCode: Int): O
}
