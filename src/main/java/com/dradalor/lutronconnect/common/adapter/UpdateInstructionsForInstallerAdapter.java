/*
 * Binds a list of installer firmware-update instruction strings to numbered rows in a
 * RecyclerView, through BaseRecyclerViewAdapter's getViewHolder and onBindViewHolderOverload
 * hooks.
 */
package com.dradalor.lutronconnect.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.adapter.viewholder.UpdateInstructionItemViewHolder;
import com.dradalor.uicomponents.adaptors.BaseRecyclerViewAdapter;

import java.util.List;

public class UpdateInstructionsForInstallerAdapter extends BaseRecyclerViewAdapter<UpdateInstructionItemViewHolder, String> {

    public UpdateInstructionsForInstallerAdapter(final List<String> models) {
        super(models);
    }

    @Override
    public UpdateInstructionItemViewHolder getViewHolder(final ViewGroup parent, final int viewType) {
        // Each row inflates the instruction item layout and wraps it in a holder that exposes the
        // step title and instruction views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_installer_update_instruction_item, parent, false);
        return new UpdateInstructionItemViewHolder(view);
    }

    @Override
    public void onBindViewHolderOverload(final UpdateInstructionItemViewHolder viewHolder, final String model, final int position) {
        // The context comes from the row view to resolve the label resource; position is
        // zero-based, so position 0 is labelled step 1.
        Context context = viewHolder.itemView.getContext();

        // Step label
        viewHolder.getStepTitleView().setText(context.getString(R.string.firmware_update_workaround_instruction_step_label, position + 1));

        // Instruction text
        viewHolder.getInstructionView().setText(model);
    }
}
