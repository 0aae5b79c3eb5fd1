package com.selmelia.sessionroommodule.SharedObjectListener;

/**
 * Callbacks of the AR mask shared object.
 */
public interface ARMaskSOInterface {
}
