package cc.leme.jf.view;

// SKELETON
public class RadarView extends android.view.View { public RadarView(android.content.Context c){super(c);} }
