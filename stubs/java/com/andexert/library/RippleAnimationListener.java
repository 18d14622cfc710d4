// Stand-in for RippleEffect's RippleAnimationListener (com.andexert.library, not served): told when a ripple ends; lollipin's keyboard implements it.
package com.andexert.library;

public interface RippleAnimationListener {
    void onRippleAnimationEnd();
}
