/*
 * A button action for AlertUtils.showConfirmDialog, run when that button is pressed.
 */
package net.soltalia.horn.utils;

/**
 * What a dialog button does when it is chosen.
 */
public abstract class DialogCallback {

    public abstract void onChoice();
}
