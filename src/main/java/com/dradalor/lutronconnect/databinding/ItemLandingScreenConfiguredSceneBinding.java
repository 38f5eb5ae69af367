/*
 * Binds the item_landing_screen_configured_scene layout to one nullable BaseVoiceCommandModel, and
 * exposes that layout's two text views and two divider views as fields. A subclass implements
 * setVoiceFavoriteScene to store the model and schedule a rebind. The static inflate and bind
 * factories create an instance in one of two ways: by inflating the layout, or by wrapping a view
 * already inflated from it. Each factory hands the work to AndroidX ViewDataBinding, using the
 * default binding component when the caller gives none.
 */
package com.dradalor.lutronconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.voice.model.BaseVoiceCommandModel;

public abstract class ItemLandingScreenConfiguredSceneBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvAreaName;

  @NonNull
  public final TextView tvFavoriteName;

  @NonNull
  public final View viewDivider;

  @NonNull
  public final View viewDividerShort;

  /**
   * Holds the bound model that getVoiceFavoriteScene returns; it is null until a setter stores a
   * model.
   */
  @Bindable
  protected BaseVoiceCommandModel mVoiceFavoriteScene;

  /**
   * The views arrive already located in the inflated tree; _localFieldCount tells ViewDataBinding
   * how many observable fields this binding tracks.
   */
  protected ItemLandingScreenConfiguredSceneBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView tvAreaName, TextView tvFavoriteName, View viewDivider,
      View viewDividerShort) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvAreaName = tvAreaName;
    this.tvFavoriteName = tvFavoriteName;
    this.viewDivider = viewDivider;
    this.viewDividerShort = viewDividerShort;
  }

  public abstract void setVoiceFavoriteScene(@Nullable BaseVoiceCommandModel voiceFavoriteScene);

  @Nullable
  public BaseVoiceCommandModel getVoiceFavoriteScene() {
    return mVoiceFavoriteScene;
  }

  @NonNull
  public static ItemLandingScreenConfiguredSceneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, with DataBindingUtil's default component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemLandingScreenConfiguredSceneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout by resource id; when attachToRoot is true, the inflated tree is added to
    // root.
    return ViewDataBinding.<ItemLandingScreenConfiguredSceneBinding>inflateInternal(inflater, R.layout.item_landing_screen_configured_scene, root, attachToRoot, component);
  }

  @NonNull
  public static ItemLandingScreenConfiguredSceneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemLandingScreenConfiguredSceneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root to a
    // container itself.
    return ViewDataBinding.<ItemLandingScreenConfiguredSceneBinding>inflateInternal(inflater, R.layout.item_landing_screen_configured_scene, null, false, component);
  }

  @NonNull
  public static ItemLandingScreenConfiguredSceneBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemLandingScreenConfiguredSceneBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id is passed so the matching binding class is used, so the view should be the
    // root of item_landing_screen_configured_scene.
    return (ItemLandingScreenConfiguredSceneBinding)bind(component, view, R.layout.item_landing_screen_configured_scene);
  }
}
