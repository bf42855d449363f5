// Stand-in for Fragmentation's ISupportFragment: the type of the fragments on the stack.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
}
