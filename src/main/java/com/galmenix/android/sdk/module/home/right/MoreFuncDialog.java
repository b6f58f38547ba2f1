/*
 * Bottom sheet that lists FuncItemInfo entries in a four-column grid. onContentViewReady finds the
 * list view and wires the close button. setFuncList fills that list, so it relies on
 * onContentViewReady having run. Tapping an item forwards the click to the caller's listener and
 * then closes the sheet.
 */
package com.galmenix.android.sdk.module.home.right;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.b.a.f;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.video.comment.HHBaseBottomDialog;
import com.galmenix.android.sdk.uikit.adapter.BaseAdapter;

import java.util.List;

public final class MoreFuncDialog extends HHBaseBottomDialog {
    private RecyclerView recyclerList;

    public MoreFuncDialog(Context context) {
        super(context);
        setContentView(R.layout.hh_sdk_more_function_dialog_layout);
    }

    @Override
    protected boolean isCancelable() {
        return true;
    }

    @Override
    protected void onContentViewReady() {
        try {
            recyclerList = findViewById(R.id.hh_sdk_more_list);
            final GridLayoutManager layout = new GridLayoutManager(getContext(), 4);
            recyclerList.setLayoutManager(layout);
            // Turns off the overscroll glow at the list edges.
            recyclerList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            findViewById(R.id.hh_close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } catch (Exception e) {
            // Errors while finding or setting up views are logged and not rethrown.
            f.b("MoreFuncDialog initUI error:" + e.getMessage());
        }
    }

    public MoreFuncDialog setFuncList(List<FuncItemInfo> list, BaseAdapter.OnItemClickListener l) {
        // A null list leaves the current adapter in place; the method returns this so calls can be
        // chained.
        if (null != list) {
            FuncAdapter adapter = new FuncAdapter(list);
            // The caller's listener is wrapped so that every tap also dismisses the sheet.
            adapter.setOnItemClickListener((clickedAdapter, view, position) -> onAdapterItemClick(l, clickedAdapter, view, position));
            recyclerList.setAdapter(adapter);
        }
        return this;
    }

    private void onAdapterItemClick(BaseAdapter.OnItemClickListener originListener, BaseAdapter adapter, View view, int position) {
        // A null listener still lets the tap close the sheet.
        if (null != originListener) {
            originListener.onItemClick(adapter, view, position);
        }
        dismiss();
    }
}
