/*
 * Answer "no" to a delete prompt: the list is reloaded from storage, which the prompt left
 * unchanged.
 */
package net.soltalia.horn;

import net.soltalia.horn.utils.DialogCallback;

class CancelDeleteCallback extends DialogCallback {
     final RecordRemoveListener owner;

     CancelDeleteCallback(RecordRemoveListener owner) {
         this.owner = owner;
    }

    @Override
    public void onChoice() {
        owner.fragment.reload(null);
    }
}
