/*
 * An AppCompat AlertDialog.Builder over the given context that adds nothing.
 */
package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog

class DialogBuilder(context: Context) : AlertDialog.Builder(context)
