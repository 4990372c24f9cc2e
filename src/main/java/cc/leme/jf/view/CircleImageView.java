package cc.leme.jf.view;

// SKELETON
public class CircleImageView extends android.widget.ImageView { public CircleImageView(android.content.Context c){super(c);} }
