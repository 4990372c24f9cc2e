package cc.leme.jf.common.view;

// SKELETON
public class BounceScrollView extends android.widget.ScrollView { public BounceScrollView(android.content.Context c){super(c);} }
