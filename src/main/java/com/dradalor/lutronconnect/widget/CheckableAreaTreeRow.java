package com.dradalor.lutronconnect.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.checkableareatree.TriCheckboxStateTreeNode;
import com.dradalor.lutronconnect.model.AreaTreeItem;
import com.unnamed.b.atv.model.TreeNode;

/**
 * Creates a checkable area row to represent an area. Area rows shall either be leaf nodes,
 * representing single areas in the tree, or parent nodes which reflect their descendant areas.
 * Parent nodes show an arrow icon that reflects whether they are expanded or collapsed.
 */
public class CheckableAreaTreeRow extends TreeNode.BaseNodeViewHolder<AreaTreeItem> {

    /**
     * Indent per tree level; level 1 rows get no padding, level 3 rows get 150.
     */
    private static final int ROW_INDENT = 75;
    private ImageView mExpandCollapseArrow;
    private ImageButton mAreaCheckBox;
    /**
     * Kept so a state set before createNodeView is applied once the checkbox view exists.
     */
    private TriCheckboxStateTreeNode.CheckboxState mCheckboxState = TriCheckboxStateTreeNode.CheckboxState.Unchecked;

    /**
     * Constructor for new node to be added to the tree.
     *
     * @param context - context in which the row is being instantiated.
     */
    public CheckableAreaTreeRow(Context context) {
        super(context);
    }

    /**
     * @param node      - node to the corresponding view holder to be created.
     * @param areaTreeItem - the area tree item whose name is displayed in the row.
     * @return the view created to correctly reflect its parent/leaf state and display the
     * name of the area that it represents.
     */
    @Override
    public View createNodeView(final TreeNode node, AreaTreeItem areaTreeItem) {
        // Inflated with no parent, so layout params from the row XML root are not applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_checkable_area_tree_row, null, false);
        mExpandCollapseArrow = view.findViewById(R.id.arrow_image_expand_collapse_area_tree);
        if (node.isLeaf()) {
            mExpandCollapseArrow.setVisibility(View.INVISIBLE);
        } else {
            mExpandCollapseArrow.setVisibility(View.VISIBLE);
            // The cast assumes the holder was built with an Activity context; any other context
            // throws ClassCastException.
            mExpandCollapseArrow.setImageDrawable(GUIHelper.getExpandCollapseChevrons(((Activity) context), true));
        }

        mAreaCheckBox = view.findViewById(R.id.tri_state_area_checkbox);
        mAreaCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only tri-state nodes react to checkbox clicks; other node types ignore them.
                if (node instanceof TriCheckboxStateTreeNode) {
                    ((TriCheckboxStateTreeNode) node).onTreeNodeCheckboxClick();
                }
            }
        });
        // Applies any state stored before the view existed.
        setCheckboxState(mCheckboxState);

        TextView tvNodeValue = view.findViewById(R.id.checkable_area_name_text_view);
        tvNodeValue.setText(areaTreeItem.getName());
        // Only the left padding carries meaning; the other sides reuse the view's current edge
        // positions.
        view.setPadding((node.getLevel() - 1) * ROW_INDENT, view.getTop(), view.getRight(), view.getBottom());
        return view;
    }

    /**
     * Used to set the appearance of the checkbox for this area tree row
     *
     * @param checkboxState New state to set the checkbox for this area tree row
     */
    public void setCheckboxState(TriCheckboxStateTreeNode.CheckboxState checkboxState) {
        mCheckboxState = checkboxState;

        //Can get null if createNodeView() has not yet been called
        if (mAreaCheckBox != null) {
            // Hidden removes the checkbox from layout with GONE, while the other states keep it
            // visible and only swap its background.
            switch (checkboxState) {
                case Checked:
                    mAreaCheckBox.setVisibility(View.VISIBLE);
                    mAreaCheckBox.setBackgroundResource(R.drawable.check_filled);
                    break;
                case Unchecked:
                    mAreaCheckBox.setVisibility(View.VISIBLE);
                    mAreaCheckBox.setBackgroundResource(R.drawable.check_empty);
                    break;
                case PartiallyChecked:
                    mAreaCheckBox.setVisibility(View.VISIBLE);
                    mAreaCheckBox.setBackgroundResource(R.drawable.check_partial);
                    break;
                case Hidden:
                    mAreaCheckBox.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void toggle(boolean active) {
        // Reuses the chevron helper with the flag inverted, so an expanded node shows the opposite
        // chevron to a collapsed one. Calling this before createNodeView throws, since the arrow
        // view is still null.
        mExpandCollapseArrow.setImageDrawable(GUIHelper.getExpandCollapseChevrons(((Activity) context), !active));
    }
}
