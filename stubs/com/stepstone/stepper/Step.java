// Stand-in for the stepper library's Step (not served by any registry): only what the app calls.
package com.stepstone.stepper;

/**
 * One page of a stepper. The host asks verifyStep() before going on: null lets it go on, an error
 * is handed back to onError().
 */
public interface Step {

    VerificationError verifyStep();

    void onSelected();

    void onError(VerificationError error);
}
