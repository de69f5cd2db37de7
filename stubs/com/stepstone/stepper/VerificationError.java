// Stand-in for the stepper library's VerificationError (not served by any registry).
package com.stepstone.stepper;

/**
 * Why a step refused to go on.
 */
public class VerificationError {
}
