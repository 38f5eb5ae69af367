/*
 * Lets the user choose which zones belong to the object being programmed in the builder, drilling
 * down through areas until a leaf area lists its zones. On activity creation, reloadUi reads the
 * current programmable object from BuilderManager, lets the subclass set up the header and footer,
 * finds the list view, and installs an AreaAdapter for a non-leaf area or a ZoneAdapter for a leaf
 * area, filtered by the current edit mode. Tapping an area row makes it the current area and
 * rebuilds the adapter, and back walks up to the parent area until the project root. Zone rows add
 * or remove zones through BuilderManager and open a tweak fragment, waiting for a Telnet zone
 * update after a new assignment unless in demo mode.
 */
package com.dradalor.lutronconnect.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.NullProgrammableObjectException;
import com.dradalor.lutronconnect.common.zonehelper.SecurityZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.TweakingSpectrumZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingDimmedZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingFanZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingHorizontalSheerZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingMotorZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingShadeGroupPresetControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingShadeZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingSwitchedZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingVenetianZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingZoneControlHelper;
import com.dradalor.lutronconnect.fragments.leveleditor.LevelEditorAddRemoveZonesFragment;
import com.dradalor.lutronconnect.fragments.leveleditor.LevelEditorTweakZoneFragment;
import com.dradalor.lutronconnect.fragments.timeclock.TimeclockEventEditorAddRemoveZonesFragment;
import com.dradalor.lutronconnect.fragments.timeclock.TimeclockEventEditorTweakZoneFragment;
import com.dradalor.lutronconnect.listener.ZoneUpdateReceiver;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.DradalorSecurityObject;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.ProgrammableDradalorDomainObject;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.model.ZonePresetAssignmentHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Provides a UI for the user to edit properties of a zone or series of zones
 * 
 */
public abstract class EditorAddRemoveZonesFragment extends BaseDradalorFragment {

	private final static String LOGGER_TAG = "EditorAddRemoveZonesFragment";

	/**
	 * Root view inflated in onCreateView; initUI searches it for the list, so onCreateView must
	 * run before reloadUi.
	 */
	private View mContentView;

	// Views
	private ListView mListView;

	/**
	 * The object which we are either creating a preset or adding this zone to
	 */
	private ProgrammableDradalorDomainObject mProgrammableObject;

	// {{------------------------------------------------------------
	// Lifecycle
	// -------------------------------------------------------------

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		// reloadUi throws when BuilderManager holds no programmable object; the screen then
		// cancels the builder session and navigates back instead of showing a list.
		try {
			reloadUi();

		} catch (NullProgrammableObjectException e) {
			AppLog.e(LOGGER_TAG, "No programmable object set. Closing Builder", e);
			forceCloseBuilder();
		}
	}

	/**
	 * Reload the ui for the fragment, but only use the current area
	 * @throws NullProgrammableObjectException
	 */
	private void reloadUi() throws NullProgrammableObjectException {
		// Refreshed on every reload, so isZoneAssigned and the area counts in AreaAdapter always
		// use whatever object BuilderManager holds at that moment.
		mProgrammableObject = BuilderManager.getInstance().getCurrentProgrammableObject();

		if (mProgrammableObject == null) {
			throw new NullProgrammableObjectException();
		}

		// Order matters: initUI must find the list view before loadScreen sets an adapter on it.
		configureHeaderAndFooter();
		initUI();
		loadScreen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.layout_editor_areas_zones_list_fragment, container, false);
		configureToolbar(mContentView,true);
		return  mContentView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The menu contents are decided by BuilderManager for the current build host.
		BuilderManager.getInstance().configureBuildHostToolbar(menu);
	}

	// -------------------------------------------------------------
	// }}------------------------------------------------------------

	// {{------------------------------------------------------------
	// Base Dradalor Fragment functions
	// -------------------------------------------------------------

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores the integration id of the current time clock under the key area_name;
		// getCurrentTimeClock must return an object here or this call throws.
		savedInstanceState.putInt("area_name", BuilderManager.getInstance().getCurrentTimeClock().getIntegrationId());
	}

	@Override
	public void setupHeader() {
		// The header is rebuilt by the same subclass hook that reloadUi calls.
		configureHeaderAndFooter();
	}

	// -------------------------------------------------------------
	// }}------------------------------------------------------------

	// {{------------------------------------------------------------
	// Private Helpers
	// -------------------------------------------------------------

	/**
	 * Initialize views. Intended to contain all of the initialization that is not specific
	 * to view state/content
	 */
	private void initUI() {
		mListView = (ListView) mContentView.findViewById(R.id.editor_area_zone_list);
	}

	/**
	 * Load the adapter for the screen
	 */
	private void loadScreen() {
		try {
			// If the system is not loaded, the list keeps whatever adapter it already had and only
			// an error is logged.
			mListView.setAdapter(getBaseAdapter());
		} catch (SystemNotLoadedException e) {
			AppLog.e(LOGGER_TAG, "System not loaded while loading screen", e);
		}
	}

	/**
	 * Depending on what area we're looking at, create the appropriate adapter
	 */
	private BaseAdapter getBaseAdapter() throws SystemNotLoadedException {
		Area area = BuilderManager.getInstance().getCurrentArea();

		BaseAdapter baseAdapter;
		// Leaf areas list zones of the category picked by the edit mode; other areas list their
		// child areas instead.
		if (area.isLeafArea()) {
			switch (BuilderManager.getInstance().getCurrentEditMode()) {

				case lights:
					baseAdapter = new ZoneAdapter(getZonesForAdapter(area.getAllLights()));
					break;
				case shades:
					baseAdapter = new ZoneAdapter(getZonesForAdapter(area.getAllShadeCategoryObjects()));
					break;
				case fans:
					baseAdapter = new ZoneAdapter(getZonesForAdapter(area.getAllFans()));
					break;
				case misc:
					baseAdapter = new ZoneAdapter(getZonesForAdapter(area.getAllMiscZones()));
					break;
				default:
					// Any other edit mode shows the lights
					baseAdapter = new ZoneAdapter(getZonesForAdapter(area.getAllLights()));
					break;
			}
		} else {
			// AreaAdapter drops child areas that have nothing to show for the current edit mode.
			baseAdapter = new AreaAdapter((ArrayList) area.getAreas());
		}

		return baseAdapter;
	}

	private void forceCloseBuilder() {
		// The session is cancelled before the subclass navigates away.
		BuilderManager.getInstance().cancelSession();
		goToPreviousScreen();
	}

	protected abstract void goToPreviousScreen();

	/**
	 * When false, every zone row is treated as unbuildable, so its checkbox is disabled or
	 * replaced by the info icon.
	 */
	protected abstract boolean isBuildingAllowed();

	/**
	 * When true, rows cannot open the tweak fragment, and since setup combines both flags their
	 * checkboxes are disabled or hidden as well.
	 */
	protected abstract boolean isTweakingNotAllowed();

	/**
	 *  Configure header to specific display format
	 */
	protected abstract void configureHeaderAndFooter();

	/**
	 * Gets the zones that should be displayed in the ZoneAdapter based on if the button is
	 * build-able or not.
	 */
	private List<? extends Zone> getZonesForAdapter(List<? extends Zone> zones) {

		// No current button, or a buildable one, shows every zone except motor zones that are not
		// yet assigned; a button that cannot be built shows only zones already assigned. Example:
		// zones A (assigned) and B (unassigned) with a non-buildable button yield [A].
		Button currentButton = BuilderManager.getInstance().getCurrentButton();

		if (currentButton == null || currentButton.canBuildButton()) {
			return removeUnhandledZoneTypes(zones);
		}

		return getProgrammedZones(zones);
	}

	/**
	 * @return A list of programmed zones from the passed in list
	 */
	private List<Zone> getProgrammedZones(List<? extends Zone> allZones) {

		List<Zone> programmedZones = new ArrayList<Zone>();

		// Keeps the input order and drops every zone the programmable object does not report as
		// assigned.
		for (Zone currentZone : allZones) {
			if(isZoneAssigned(currentZone))
				programmedZones.add(currentZone);
		}
		return programmedZones;
	}

	/**
	 * Removes the unhandled zone types from the list.
	 */
	private List<Zone> removeUnhandledZoneTypes(List<? extends Zone> allZones) {
		List<Zone> handledZones = new ArrayList<Zone>();

		for (Zone z : allZones) {
			// Motor zones appear only when already assigned; all other UI types pass through
			// unchanged.
			if (z.getUIType() == DradalorConstant.UiTypes.MOTOR) {
				if (isZoneAssigned(z)) {
					handledZones.add(z);
				}
			} else {
				handledZones.add(z);
			}
		}
		return handledZones;
	}

	/**
	 *
	 * @param zone Zone to check if already assigned
	 * @return True if zone is assigned in the button, false otherwise
	 */
	private boolean isZoneAssigned(Zone zone){
		// Uses mProgrammableObject, so reloadUi must have set it before any adapter is built.
		return mProgrammableObject.isZoneAssigned(zone);
	}

	// -------------------------------------------------------------
	// }}------------------------------------------------------------

	// {{------------------------------------------------------------
	// ListItem
	// -------------------------------------------------------------
	/**
	 * Adapter for the zone list items
	 *
	 */
	class ZoneAdapter extends BaseAdapter {

		/**
		 * Held by reference to the list passed in; positions map straight onto it.
		 */
		private final List<? extends Zone> items;

		public ZoneAdapter(List<? extends Zone> items) {
			this.items = items;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Zone zone = items.get(position);

			// Recycled rows are rebound through setup, which also detaches the security listener
			// of the zone the row showed before.
			if (convertView == null) {
				EditorAddRemoveZonesListItem item = new EditorAddRemoveZonesListItem(parent.getContext(), zone);
				return item;
			} else {
				((EditorAddRemoveZonesListItem) convertView).setup(zone);
				return convertView;
			}

		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}
	}

	/**
	 * One row per zone: a checkbox for assignment or an info icon in its place, plus a detail
	 * container drawn by a zone control helper. It listens to Telnet zone updates and to the
	 * zone's lock state.
	 */
	public class EditorAddRemoveZonesListItem extends LinearLayout implements ZoneUpdateReceiver,
																																						DradalorSecurityObject.SecurityUpdateListener {

		private Zone mZone;
		private SecurityZoneControlHelper mHelper = null;
		private CheckBox mCheckBox;
		private View mViewZoneDetailContainer;
		/**
		 * Set when the detail container is tapped; loadTweakZoneFragment clears it, so later
		 * updates do not open the fragment again.
		 */
		private boolean mLoadTweakFragment = false;
		/**
		 * True from addZone until the first zone update arrives, or until demo mode clears it at
		 * once; while true, taps on a checked row do not open the tweak fragment.
		 */
		private boolean isAssigning = false;
		/**
		 * Cleared for Venetian helpers so the Telnet receiver survives one extra update after
		 * assignment.
		 */
		private boolean removeListener = true;
		private ImageView mInfoIcon = null;

		/**
		 * setIsLocked posts its view changes through this handler, so they run on the main thread
		 * whatever thread reports the lock change.
		 */
		private Handler mHandler;

		boolean mCannotTweakZone = false;
		boolean mCannotBuildZone = false;

		public EditorAddRemoveZonesListItem(Context context, Zone zone) {
			super(context);
			// init must inflate the views before setup uses them.
			init();
			setup(zone);
		}

		private void init() {
			// Inflates into this row itself, making the row the layout's parent.
			View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_editor_zone_row, this);

			mViewZoneDetailContainer = v.findViewById(R.id.view_group_zone_detail_container);
			mCheckBox = (CheckBox) v.findViewById(R.id.zone_checkbox);
			mInfoIcon = (ImageView) v.findViewById(R.id.img_info);
			mHandler = new Handler(Looper.getMainLooper());
		}

		public void setup(Zone tempZone) {

			// A recycled row stops listening for the lock state of the zone it showed before.
			if (mZone != null) {
				mZone.removeSecurityUpdateListener(this);
			}
			mZone = tempZone;

			// Tweaking is blocked by the subclass or by the zone itself; later steps can only add
			// to this.
			mCannotTweakZone = isTweakingNotAllowed() || tempZone.cannotTweakZone();

			// The helper is chosen by UI type; a ShadeGroup of any shade, Venetian or horizontal
			// sheer type gets the shade group preset helper instead of a per-zone one.
			switch (mZone.getUIType()) {
			case DIMMED:
				mHelper = new TweakingDimmedZoneControlHelper(mZone);
				break;
			case SPECTRUM:
				mHelper = new TweakingSpectrumZoneControlHelper(mZone);
				break;
			case MISC_SWITCHED:
			case SWITCHED:
			case SWITCHED_FAN:
				mHelper = new TweakingSwitchedZoneControlHelper(mZone);
				break;
			case MOTOR:
				mHelper = new TweakingMotorZoneControlHelper(mZone);
				// Motor zones are never tweakable, whatever the flags above said.
				mCannotTweakZone = true;
				break;
			case FAN:
				mHelper = new TweakingFanZoneControlHelper(mZone);
				break;
			case SHADE:
				if(tempZone instanceof ShadeGroup) {
					 mHelper = new TweakingShadeGroupPresetControlHelper();
				} else {
					mHelper = new TweakingShadeZoneControlHelper(mZone);
				}
				break;
			case VENETIAN:
				if(tempZone instanceof ShadeGroup) {
					 mHelper = new TweakingShadeGroupPresetControlHelper();
				} else {
					mHelper = new TweakingVenetianZoneControlHelper(mZone);
				}
				break;
			case HORIZONTAL_SHEER:
				if(tempZone instanceof ShadeGroup) {
					 mHelper = new TweakingShadeGroupPresetControlHelper();
				} else {
					mHelper = new TweakingHorizontalSheerZoneControlHelper(mZone);
				}
				break;
			default:
				break;
			}

			// The helper binds to the detail container before any state is set on it.
			mHelper.init(mViewZoneDetailContainer);

			final boolean isAssigned = isZoneAssigned(tempZone);

			ProgrammableDradalorDomainObject currentButton = BuilderManager.getInstance().getCurrentButton();

			// A zone cannot be built when a current button exists and either cannot build or is
			// blocked by special programming, or when the subclass disallows building, or when the
			// zone itself refuses. Java binds the && before the ||, so the button term only counts
			// when a button is present.
			mCannotBuildZone = currentButton != null && (!currentButton.canBuild() || currentButton.cannotBuildDueToSpecialProgramming()) ||
					!isBuildingAllowed() || tempZone.cannotBuildZone();

			mHelper.setZoneTweakLocked(mCannotTweakZone);

			// Level text shows only for assigned zones; the checkbox listener toggles it later.
			mHelper.setShowZoneLevelText(isAssigned);
			if (isAssigned) {

				// Only a dirty assignment of type go-to-scene, go-to-level or go-to-lift-and-tilt
				// is loaded into the helper as its programming, with querying turned off so the
				// stored values show; any other or missing assignment locks tweaking.
				PresetAssignment assignment = BuilderManager.getInstance().getDirtyPresetAssignmentForZone(mZone);
				if (assignment != null
					&& (assignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE
						|| assignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LEVEL
						|| assignment.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT)) {
					((TweakingZoneControlHelper) mHelper).setQuery(false);
					ZonePresetAssignmentHolder holder = new ZonePresetAssignmentHolder();
					holder.setPresetAssignment(assignment);
					holder.setDradalorDO(mZone);
					((TweakingZoneControlHelper) mHelper).setProgramming(holder);

				} else {
					mCannotTweakZone = true;
					mHelper.setZoneTweakLocked(true); //Lock zone, since we want to force a new assignment
				}

				// With live editing, assigned rows keep receiving zone updates from the start.
				if (BuilderManager.getInstance().isLiveEditingEnabled()) {
					TelnetManager.getInstance().addZoneUpdateReceiver(EditorAddRemoveZonesListItem.this);
				}
			}
			// The listener is removed before setChecked so restoring the state on a recycled row
			// does not add or remove the zone.
			mCheckBox.setOnCheckedChangeListener(null);
			mCheckBox.setChecked(isAssigned);
			// Rows that cannot be tweaked or built show an info icon instead of the checkbox for
			// Spectrum Tune output zones, or a disabled checkbox for any other zone.
			if (mCannotTweakZone || mCannotBuildZone) {
				if (shouldShowInfoIcon(mZone)) {
					mCheckBox.setVisibility(View.GONE);
					mInfoIcon.setVisibility(View.VISIBLE);
					mInfoIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// getZoneInfoAlertMessage throws for output types other than
								// Spectrum Tune; the exception is only logged.
								GUIHelper.makeGenericDialogWindow(getContext(), getZoneInfoAlertMessage(mZone));
							} catch (UnsupportedOperationException e) {
								AppLog.e(e);
							}
						}
					});
				} else {
					mInfoIcon.setVisibility(View.GONE);
					mCheckBox.setVisibility(View.VISIBLE);
					mCheckBox.setEnabled(false);
				}
			} else {
				mInfoIcon.setVisibility(View.GONE);
				mCheckBox.setVisibility(View.VISIBLE);
				mCheckBox.setEnabled(true);
				mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						mHelper.setShowZoneLevelText(isChecked);

						if (isChecked) {
							// Checking marks the zone as the one being edited and assigns it;
							// unchecking removes it from BuilderManager.
							BuilderManager.getInstance().setCurrentlyEditingZone(tempZone);
							assignZoneToPreset(tempZone);

						} else {
							BuilderManager.getInstance().removeZone(tempZone);
						}

					}

				});
				// Only editable rows register for lock changes; setIsLocked then adjusts their
				// enabled states.
				mZone.addSecurityUpdateListener(this); // if zone is locked, unlocked or selectable
			}

			mViewZoneDetailContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tweaking opens only for a tweakable zone that is buildable or already
					// checked. An unchecked zone is assigned first and the fragment loads once the
					// assignment answers; a checked zone opens at once unless an assignment is
					// still pending.
					if (!mCannotTweakZone && (!mCannotBuildZone || mCheckBox.isChecked())) {
						mLoadTweakFragment = true;
						BuilderManager.getInstance().setCurrentlyEditingZone(tempZone);
						if (!mCheckBox.isChecked()) {// the tweaking fragment
							// will check the box
							assignZoneToPreset(tempZone);
						} else {// since the check box will not be checked, only
							// load the tweaking fragment if not
							// in the process of assigning
							if (!isAssigning) {
								loadTweakZoneFragment();
							}
						}
					}

				}
			});

			// Runs last, after every flag and programming value has been set on the helper.
			mHelper.configureUIForZone(mZone);
		}

		private boolean shouldShowInfoIcon(Zone zone) {
			// Only Spectrum Tune output zones get the info icon; all others fall back to a
			// disabled checkbox.
			return zone.getOutputType() == DradalorConstant.LoadTypes.SpectrumTune;
		}

		/**
		 * @param zone to retrieve alert message for, zone must not be null
		 *
		 * @return The alert message associated with this zone
		 *
		 * @throws UnsupportedOperationException - if type of passed in zone does not have an associated alert
		 */
		private String getZoneInfoAlertMessage(Zone zone) throws UnsupportedOperationException {
			if (zone.getOutputType() != DradalorConstant.LoadTypes.SpectrumTune) {
				throw new UnsupportedOperationException("No alert message available for Zone of output type : " + zone.getOutputType());
			}
			return getString(R.string.alert_message_cannot_tweak_spectrum_zone);
		}

		/**
		 * Assigns the zone to whatever is being saved currently.
		 */
		private void assignZoneToPreset(Zone tempZone) {
			// Registers for Telnet updates so zoneUpdateReceived can clear isAssigning and open
			// the tweak fragment once the system reports the level. In demo mode there is no reply
			// to wait for, so the flag is cleared and the level queried right here.
			isAssigning = true;
			TelnetManager.getInstance().addZoneUpdateReceiver(EditorAddRemoveZonesListItem.this);

			if (mHelper instanceof VenetianZoneControlHelper) {
				// A Venetian helper keeps the receiver through the first update after assignment.
				removeListener = false;
			}

			BuilderManager.getInstance().addZone(tempZone, mHelper);
			if (ApplicationModeHelper.isDemoMode()) {
				isAssigning = false;
				mHelper.queryZoneLevel();
				if (mLoadTweakFragment) {
					loadTweakZoneFragment();
				}
			}
		}

		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Both registrations are dropped so a detached row stops reacting to updates and lock
			// changes.
			TelnetManager.getInstance().removeZoneUpdateReceiver(EditorAddRemoveZonesListItem.this);
			mZone.removeSecurityUpdateListener(this);
		}

		/*
		 * ZoneUpdateReceiver stuff
		 */
		public int integrationID() {
			// TelnetManager matches incoming updates to this row by this id.
			return mZone.getIntegrationId();
		}

		public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
			// Any update ends the pending assignment. Without live editing the receiver is
			// dropped, except that a Venetian row skips one removal and then re-arms
			// removeListener. Example: a Venetian row keeps listening after update one and is
			// removed on update two.
			isAssigning = false;
			mHelper.zoneUpdateReceived(updatedZones);
			if (!BuilderManager.getInstance().isLiveEditingEnabled()) {
				if (removeListener) {
					TelnetManager.getInstance().removeZoneUpdateReceiver(EditorAddRemoveZonesListItem.this);
				}
				if (mHelper instanceof VenetianZoneControlHelper) {
					removeListener = true;
				}
			}
			if (mLoadTweakFragment) {
				loadTweakZoneFragment();
			}
		}

		void loadTweakZoneFragment() {

			// Cleared first so a later zone update does not open a second fragment.
			mLoadTweakFragment = false;

			// Pick the tweak fragment matching the concrete editor type
			EditorTweakZoneFragment fragment = null;

			// The concrete subclass decides which tweak fragment opens.
			if (EditorAddRemoveZonesFragment.this instanceof TimeclockEventEditorAddRemoveZonesFragment) {
				fragment = new TimeclockEventEditorTweakZoneFragment();
			} else if (EditorAddRemoveZonesFragment.this instanceof LevelEditorAddRemoveZonesFragment) {
				fragment = new LevelEditorTweakZoneFragment();
			}
			final BuilderConstant.BuilderUiHost uiHost = BuilderManager.getInstance().getCurrentUIHost();

			final FragmentManager manager = getFragmentManager();
			FragmentTransaction fragmentTransaction = manager.beginTransaction();
			// Replaces the current host's container and adds to the back stack, so back returns to
			// this list.
			fragmentTransaction.replace(uiHost.getFragmentContainerID(),
			                            fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
		}

		@Override
		public void setIsLocked(final boolean locked) {
				// The checkbox is enabled only when the zone is unlocked, tweakable and buildable;
				// the detail container needs only unlocked and tweakable.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCheckBox.setEnabled(!locked && !mCannotTweakZone && !mCannotBuildZone);
						mViewZoneDetailContainer.setEnabled(!(locked || mCannotTweakZone));
					}
				});
		}
	}

	// -------------------------------------------------------------
	// }}------------------------------------------------------------

	// {{------------------------------------------------------------
	// AreaAdapter
	// -------------------------------------------------------------
	/**
	 * Controls the area buttons that a user can choose to enter.
	 *
	 */
	class AreaAdapter extends BaseAdapter {

		/**
		 * Filtered once at construction; later changes to the areas need a new adapter.
		 */
		private final ArrayList<Area> items;

		public AreaAdapter(ArrayList<Area> areas) {
			items = filterList(areas);
		}

		/**
		 * Filters the list of objects to contain only what is appropriate to show
		 */
		private ArrayList<Area> filterList(ArrayList<Area> areas) {
			ArrayList<Area> validAreas = new ArrayList<Area>();
			boolean isValid;

			// Areas that raise SystemNotLoadedException are logged and left out.
			for (Area a : areas) {
				try {
					isValid = areaHasZoneForCurrentEditMode(a);
					if (isValid) {
						validAreas.add(a);
					}
				}
				catch (SystemNotLoadedException e) {
					AppLog.e(LOGGER_TAG, "System not loaded while filtering list for Adapter", e);
				}
			}

			return validAreas;
		}

		/**
		 *
		 * @return whether or not the area has an element for the current edit mode
		 */
		private boolean areaHasZoneForCurrentEditMode(Area a) throws SystemNotLoadedException {

			boolean isValid = false;

			// An area is listed only when it has the category for the current edit mode and at
			// least one zone survives getZonesForAdapter, so an area with only unassigned motor
			// zones, or with no assigned zones for a non-buildable button, is hidden. Other edit
			// modes list no areas.
			switch (BuilderManager.getInstance().getCurrentEditMode()) {

			case lights:
				isValid = a.hasLights() && !GeneralHelper.isCollectionNullOrEmpty(getZonesForAdapter(a.getAllLights()));
				break;
			case shades:
				isValid = a.hasShadeCategoryObjects() && !GeneralHelper.isCollectionNullOrEmpty(getZonesForAdapter(a.getAllShadeCategoryObjects()));
				break;
			case fans:
				isValid = a.hasFans() && !GeneralHelper.isCollectionNullOrEmpty(getZonesForAdapter(a.getAllFans()));
				break;
			case misc:
				isValid = a.hasMiscZones() && !GeneralHelper.isCollectionNullOrEmpty(getZonesForAdapter(a.getAllMiscZones()));
				break;
			default:
			}

			return isValid;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			// A recycled row is re-enabled and its image made visible again before rebinding.
			if (convertView != null) {
				view = convertView;
				view.setEnabled(true);
				view.findViewById(R.id.ImageView01).setVisibility(View.VISIBLE);
			} else {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent; the list view attaches it.
				view = vi.inflate(R.layout.layout_editor_area_row, null);
			}

			final Area area = items.get(position);

			// A null item leaves the row unbound, with no tag or click handler.
			if (area != null) {
				view.setTag(area);

				TextView areaNameText = (TextView) view.findViewById(R.id.area_txt);
				TextView numZonesAdded = (TextView) view.findViewById(R.id.area_added_txt);
				areaNameText.setTypeface(GUIHelper.getThemeFont(parent.getContext(), FontVariantEnum.Regular));
				numZonesAdded.setTypeface(GUIHelper.getThemeFont(parent.getContext(), FontVariantEnum.Regular));
				areaNameText.setText(area.getName());

				//determine how many zones of the current type the area has programmed to it
				numZonesAdded.setText(getString(R.string.added,getNumberOfAssignedZoneType(area)));

				// Tapping drills into the area: it becomes current and loadScreen builds a new
				// adapter, a ZoneAdapter once a leaf area is reached.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BuilderManager.getInstance().setCurrentArea(area);

						loadScreen();
					}
				});
			}

			return view;
		}

		/**
		 * Based on the current edit mode, return the number of things programmed in the area of that type
		 */
		private int getNumberOfAssignedZoneType(Area area) {

			// Counts come from the programmable object; edit modes outside the four categories
			// show 0.
			int assignedZoneType = 0;

			switch (BuilderManager.getInstance().getCurrentEditMode()) {
			case lights:
				assignedZoneType = mProgrammableObject.getNumberOfLights(area);
				break;
			case shades:
				assignedZoneType = mProgrammableObject.getNumberOfShades(area);
				break;
			case fans:
				assignedZoneType = mProgrammableObject.getNumberOfFans(area);
				break;
			case misc:
				assignedZoneType = mProgrammableObject.getNumberOfMiscZones(area);
				break;
			default:
			}

			return assignedZoneType;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
	}

	// -------------------------------------------------------------
	// }}------------------------------------------------------------

	@Override
	public boolean handleBack() {

		// Back moves up one area level and returns true; at the root area, under a non-Area
		// parent, or when the system is not loaded it returns false so the caller handles back. If
		// the reload finds no programmable object, the builder is closed and true is still
		// returned.
		boolean backHandled = true;

		try {
			// Compares references, so only the project's own root area object stops the walk
			// upward.
			if (BuilderManager.getInstance().getCurrentArea() != ProjectManager.getInstance().getDefaultProject().getRootArea()) {
				Area currentArea = BuilderManager.getInstance().getCurrentArea();

				if (currentArea.getParent() instanceof Area) {

					Area parentArea = (Area) currentArea.getParent();

					BuilderManager.getInstance().setCurrentArea(parentArea); // go to the parent area

					// reload UI to reflect new area
					reloadUi();

				} else { // should never get here
					AppLog.d(LOGGER_TAG, "This area is not a child of area.");
					backHandled = false;
				}
			} else {
				backHandled = false;
			}
		} catch (SystemNotLoadedException e) {
			AppLog.e(LOGGER_TAG, "System not loaded", e);
			backHandled = false;
		} catch (NullProgrammableObjectException e) {
			AppLog.e(LOGGER_TAG, "No programmable object loaded. Closing Builder", e);
			forceCloseBuilder();
		}
		return backHandled;
	}

}
