/*
 * Home screen pager whose pages are book lists, one per URL in PAGE_URLS. The pager adapter
 * creates a BookListPage for each position and passes that page's URL in its arguments. Each page
 * builds its own list and asks NetBookAdapter to load from that URL. changeTo lets the host switch
 * pages once the view exists.
 */
package com.velrelor.candypro.fragmentnet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.velrelor.candypro.R;
import com.velrelor.candypro.adapter.NetBookAdapter;
import com.velrelor.candypro.commons.Const;
import com.velrelor.candypro.commons.Urls;
import com.velrelor.candypro.widget.DividerItemDecoration;

import java.util.HashMap;
import java.util.Map;

/**
 * The home page: a pager of book lists, recommended books first, then the most opened.
 */
public class TabNetPagerFragment extends Fragment {
    /**
     * The order here is the page order, and adding a URL adds a page, since getItemCount reads
     * this length.
     */
    private static final String[] PAGE_URLS = {Urls.RECOMMEND, Urls.RANKING_OPEN};
    private ViewPager2 mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewPager = (ViewPager2) inflater.inflate(R.layout.fragment_tab_pager, container, false);
        // A FragmentStateAdapter tied to this fragment keeps the pages as its child fragments and
        // may destroy and recreate off-screen ones.
        mViewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return BookListPage.newInstance(PAGE_URLS[position]);
            }

            @Override
            public int getItemCount() {
                return PAGE_URLS.length;
            }
        });
        return mViewPager;
    }

    public void changeTo(int page) {
        // Calls made before onCreateView are ignored, since the pager does not exist yet.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(page);
        }
    }

    public static class BookListPage extends Fragment {

        static BookListPage newInstance(String url) {
            BookListPage page = new BookListPage();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            page.setArguments(bundle);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_booklist, container, false);
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            NetBookAdapter adapter = new NetBookAdapter(getActivity());
            list.setAdapter(adapter);
            // Each time a page's view is created its list is loaded again, with only the language
            // as a parameter.
            Map<String, Object> params = new HashMap<>();
            params.put("language", Const.LANGUAGE);
            adapter.load(getArguments().getString("url"), params);
            return list;
        }
    }
}
