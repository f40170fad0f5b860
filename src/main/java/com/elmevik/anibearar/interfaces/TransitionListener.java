/*
 * Declares one hook, without arguments, called to prepare for a transition.
 */
package com.elmevik.anibearar.interfaces;

public interface TransitionListener {
    void prepareForTransition();
}
