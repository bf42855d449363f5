// Stand-in for Fragmentation's DefaultHorizontalAnimator: transitions run without animation here.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
}
