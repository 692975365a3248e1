/*
 * Shows a text description and a three-column grid of tags, both taken from the fragment
 * arguments. newInstance stores the text under "info" and the tag list as a Serializable under
 * "booktag"; onCreateView reads them back, sets the text and gives the list to BookTagAdapter.
 */
package com.velrelor.candypro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.candypro.R;
import com.velrelor.candypro.adapter.BookTagAdapter;
import com.velrelor.candypro.json.BookTagInfo;

import java.util.ArrayList;

public class BookDetailFragment extends Fragment {
    private String TAG = "BookDetailFragment";
    private BookTagAdapter mAdapter;
    private GridLayoutManager gridLayoutManager;
    private ArrayList<BookTagInfo> mBookTagList = new ArrayList<>();
    private RecyclerView mRecyclerView_tag_List;


    /**
     * The tag list travels whole through the arguments bundle, so it must be a Serializable
     * ArrayList.
     */
    public static BookDetailFragment newInstance(String Info, ArrayList<BookTagInfo> arrayListBookTag){
        Bundle bundle = new Bundle();
        BookDetailFragment fragment = new BookDetailFragment();
        bundle.putString("info",Info);
        bundle.putSerializable("booktag",arrayListBookTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_detail, null);
        TextView detailinfo = (TextView) view.findViewById(R.id.tvInfo);
        mRecyclerView_tag_List = (RecyclerView) view.findViewById(R.id.tag_recycle_list);
        mRecyclerView_tag_List.setHasFixedSize(true);
        // Lays the tags out three per row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView_tag_List.setLayoutManager(gridLayoutManager);
        mRecyclerView_tag_List.setHasFixedSize(true);
        // With nested scrolling off, an enclosing scroll container moves the grid along with the
        // rest of the page.
        mRecyclerView_tag_List.setNestedScrollingEnabled(false);
        mRecyclerView_tag_List.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new BookTagAdapter(getActivity());
        mRecyclerView_tag_List.setAdapter(mAdapter);
        detailinfo.setText(getArguments().getString("info"));
        // The cast restores the list stored by newInstance.
        mBookTagList = (ArrayList<BookTagInfo>) getArguments().getSerializable("booktag");
        // Without a tag list the adapter keeps no data and the grid stays empty.
        if (mBookTagList != null) {
            mAdapter.setmDate(mBookTagList);
            mAdapter.notifyDataSetChanged();
        }
        return view;
    }

}
