/*
 * Shows one page of emoji in a grid and reports taps to a host callback. newInstance stores the
 * emoji list and column count in the arguments, onCreateView reads them back, and initView binds
 * them to an XGridView through EmojiAdapter. A tap passes the position and the whole page list to
 * EmojiPagerGridViewCallback, if one has been set.
 */
package io.rong.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jf.component.xGridView.XGridView;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.adapter.EmojiAdapter;
import io.rong.app.model.Emoji;

import java.util.ArrayList;
import java.util.List;

public class EmojiPagerFragment extends Fragment implements AdapterView.OnItemClickListener{

    public EmojiPagerFragment(){}

    private List<Emoji> emojiList;
    /**
     * Default used until onCreateView reads the arguments; a missing "numColumns" also falls back
     * to 9.
     */
    private int numColumns = 9;

    private EmojiPagerGridViewCallback callback;

    public static EmojiPagerFragment newInstance(ArrayList<Emoji> emojiList,int numColumns) {
        EmojiPagerFragment fragment = new EmojiPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("numColumns",numColumns);
        bundle.putSerializable("emojiList",emojiList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_gridview, null);
        // Assumes the fragment was built by newInstance; otherwise getArguments returns null here.
        emojiList = (List<Emoji>) getArguments().getSerializable("emojiList");
        numColumns = getArguments().getInt("numColumns",9);
        initView(view);
        return view;
    }

    public void setCallback(EmojiPagerGridViewCallback callback) {
        this.callback = callback;
    }

    private void initView(View view) {
        XGridView gridView = (XGridView) view.findViewById(R.id.gv_emoji);
        EmojiAdapter adapter = new EmojiAdapter(getActivity(), emojiList);
        gridView.setNumColumns(numColumns);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The shifted position is an index into emojiList; with no callback set the tap is
        // ignored.
        if (position > id) position--;//解决 addHeaderView 多算一个
        if (callback != null){
            callback.onItemClick(position,emojiList);
        }
    }



    public interface EmojiPagerGridViewCallback{
        void onItemClick(int position,List<Emoji> emojiList);
    }

}
