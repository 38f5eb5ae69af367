/*
 * Fills the area-name and favorite-name text views of the scene item from the current
 * BaseVoiceCommandModel. A long bitmask in mDirtyFlags records what changed, and every access to
 * it synchronizes on this: bit 0x1 means the model variable was set, and bit 0x2 means a full
 * invalidation. setVoiceFavoriteScene and invalidateAll raise bits and request a rebind.
 * executeBindings later takes the mask and clears it in one step, then rewrites both text views if
 * either bit was set.
 */
package com.dradalor.lutronconnect.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.voice.model.BaseVoiceCommandModel;

public class ItemLandingScreenConfiguredSceneBindingImpl extends ItemLandingScreenConfiguredSceneBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.view_divider, 3);
    sViewsWithIds.put(R.id.view_divider_short, 4);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
   * invalidateAll runs.
   */
  private long mDirtyFlags = -1L;

  public ItemLandingScreenConfiguredSceneBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks the view tree into five slots: 0 is the root LinearLayout, 1 and 2 are the
    // text views, and 3 and 4 are the dividers from sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private  ItemLandingScreenConfiguredSceneBindingImpl(DataBindingComponent bindingComponent,
      @NonNull View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        , (android.view.View) bindings[3]
        , (android.view.View) bindings[4]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // The bound views' tags are cleared after mapping; setRootTag then ties this binding to the
    // root so a later bind() call can find it.
    this.mboundView0.setTag(null);
    this.tvAreaName.setTag(null);
    this.tvFavoriteName.setTag(null);
    setRootTag(root);
    // Marks everything dirty so that the first executeBindings pass fills the text views, even if
    // no model is ever set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces the mask instead of OR-ing into it; a pending 0x1 is not lost, because
        // executeBindings tests 0x3, which covers 0x2 as well.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Variable id 1 is the only one this layout declares; any other id returns false, so the
    // caller knows it was not applied.
    if (1 == variableId) {
      setVoiceFavoriteScene((BaseVoiceCommandModel) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  public void setVoiceFavoriteScene(@Nullable BaseVoiceCommandModel VoiceFavoriteScene) {
    // The field is written before the flag is raised, so the rebind requested below reads the new
    // model; notifyPropertyChanged(1) informs any observers of this binding.
    this.mVoiceFavoriteScene = VoiceFavoriteScene;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // There are no observable local fields (the count is 0), so no field change ever calls for a
    // rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copies the mask and clears it under the lock; a change that arrives after this raises new
      // bits and causes another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String voiceFavoriteSceneTvAreaNameJavaLangObjectNull = null;
    com.dradalor.lutronconnect.voice.model.BaseVoiceCommandModel voiceFavoriteScene = mVoiceFavoriteScene;
    java.lang.String voiceFavoriteSceneGetAliasName = null;

    if ((dirtyFlags & 0x3L) != 0) {



        // With a null model both strings stay null. For example, setVoiceFavoriteScene(null) sets
        // 0x1, 0x1 & 0x3 is non-zero, and both views get null text.
        if (voiceFavoriteScene != null) {
          // read voiceFavoriteScene.getHierarchyWithCommmandType(getRoot().getContext())
          voiceFavoriteSceneTvAreaNameJavaLangObjectNull = voiceFavoriteScene.getHierarchyWithCommmandType(getRoot().getContext());
          // read voiceFavoriteScene.getAliasName()
          voiceFavoriteSceneGetAliasName = voiceFavoriteScene.getAliasName();
        }
    }
    // The same 0x3 test gates the writes, so a pass with no dirty bits leaves the views untouched.
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAreaName, voiceFavoriteSceneTvAreaNameJavaLangObjectNull);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFavoriteName, voiceFavoriteSceneGetAliasName);
    }
  }

}
