/*
 * Abstract dialog click listener base with no members; subclasses supply onClick.
 */
package app.fragment.web;

import android.content.DialogInterface;

public abstract class WebDialogClickListener implements DialogInterface.OnClickListener{
}
