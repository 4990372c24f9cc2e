package cc.leme.jf.view;

// SKELETON
public class MixinSoundView extends android.view.View { public MixinSoundView(android.content.Context c){super(c);} }
