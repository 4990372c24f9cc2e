package cc.leme.jf.view;

// SKELETON
public class MixinVideoView extends android.widget.VideoView { public MixinVideoView(android.content.Context c){super(c);} }
