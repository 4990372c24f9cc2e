package cc.leme.jf.view;

// SKELETON
public class TagFlowLayout extends android.widget.FrameLayout { public TagFlowLayout(android.content.Context c){super(c);} }
