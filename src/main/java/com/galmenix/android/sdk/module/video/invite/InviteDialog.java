/*
 * Bottom-sheet dialog that inflates its layout, wires a close button to dismiss, and prepares a
 * member list with a vertical linear layout. setContentView stores the inflated view, registers
 * the dialog as its own dismiss listener, then calls onContentViewReady, which looks up children
 * in that stored view. startShowAnimation cancels and drops the held task before the dialog
 * appears.
 */
package com.galmenix.android.sdk.module.video.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.video.comment.BottomDialogListener;
import com.galmenix.android.sdk.module.video.comment.HHBaseBottomDialog;

public class InviteDialog extends HHBaseBottomDialog implements BottomDialogListener {
    private View bottomView;
    private RecyclerView membersList;
    private RequestTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int resId) {
        // Inflated with no parent; the result is kept in the inherited contentView field because
        // onContentViewReady reads its children from it.
        contentView= LayoutInflater.from(getContext()).inflate(resId, null);
        super.setContentView(contentView);
        setDismissListener(this);
        // Must run after contentView is assigned above, or the findViewById lookups would run
        // against a null view.
        onContentViewReady();
    }

    @Override
    public void onContentViewReady() {
        bottomView=contentView.findViewById(R.id.bottom);
        contentView.findViewById(R.id.dialog_close).setOnClickListener(view -> onCloseClicked(view));
        membersList=contentView.findViewById(R.id.members);
        membersList.setLayoutManager(new LinearLayoutManager(getContext()));
        membersList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void onCloseClicked(View view){
        dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void startShowAnimation() {
        if(task!=null)task.cancel();
        task=null;
    }

    @Override
    protected boolean isCancelable() {
        return true;
    }

    protected InviteDialog() {
        super(null);
    }
}
