/*
 * Base for list screens backed by a RecyclerView. Subclasses supply loadPageData, view holder
 * creation and binding, and push results back through update, which swaps the list and refreshes
 * the adapter. The adapter is built once and only counts the current list. Binding receives just a
 * position, so a subclass must keep its own typed copy of the data it passes to update.
 */
package com.sk.weichat.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;

import java.util.Collections;
import java.util.List;

public abstract class BaseListFragment<VH extends RecyclerView.ViewHolder> extends Fragment {
    protected CoreManager coreManager = MyApplication.getInstance().getCoreManager();
    protected LayoutInflater inflater;
    /**
     * The list starts empty so getItemCount is 0 before the first update. update must not be given
     * null, because getItemCount calls size on it.
     */
    private List<?> data = Collections.emptyList();
    private final RecyclerView.Adapter<VH> adapter = new RecyclerView.Adapter<VH>() {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return BaseListFragment.this.createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            BaseListFragment.this.bindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initData();
    }

    protected void initData() {
        // initData runs from onViewCreated, by which time getView is set, as the findViewById
        // helper requires. The first page requested is page 0.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        loadPageData(0);
    }

    public <T extends View> T findViewById(int id) {
        // getView is null before onCreateView returns and after the view is destroyed, so call
        // this only in between.
        return getView().findViewById(id);
    }

    public abstract void loadPageData(int currentPage);

    public abstract VH createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(VH holder, int position);

    public void update(List<?> data) {
        this.data = data;
        adapter.notifyDataSetChanged();
    }
}
