// Stand-in for Fragmentation's FragmentAnimator: transitions run without animation here.
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
}
