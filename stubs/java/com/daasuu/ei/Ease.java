// Stand-in for EasingInterpolator's Ease: the easing curves used.
package com.daasuu.ei;

public enum Ease {
    QUAD_IN,
    QUART_OUT
}
