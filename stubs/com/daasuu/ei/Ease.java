// Stand-in for EasingInterpolator's Ease (com.daasuu.ei), which the served shinebutton AAR uses.
package com.daasuu.ei;

/**
 * The easing curves. QUART_OUT: 1 - (1 - t)^4, fast at the start and slowing to the end.
 */
public enum Ease {
    QUART_OUT
}
