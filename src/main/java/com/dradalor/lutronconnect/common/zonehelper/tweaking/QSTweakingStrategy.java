/*
 * Sends level edits for a keypad button or time clock event to the processor as "#TWEAK" command
 * strings over telnet. startTweaking stores the parent integration id, number and kind of the
 * button or event in a ParentObjectHolder and empties the pending map. zoneChanged then keeps the
 * latest PresetAssignment per target zone, and save runs a background task that builds and sends
 * one command per pending assignment, stopping at the first nonzero result. configureDelegate and
 * startTweaking must run before save, because the task reports through the delegate and builds its
 * commands from the holder.
 */
package com.dradalor.lutronconnect.common.zonehelper.tweaking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.dradalor.lutronconnect.DradalorSparseArray;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.EditObjectType;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.LevelEditorResultHolder;
import com.dradalor.lutronconnect.manager.LevelEditingManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.manager.XMLManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.DradalorIntegrationObject;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.Preset;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.Scene;
import com.dradalor.lutronconnect.model.TimeClockEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class QSTweakingStrategy implements TweakingStrategy
{
    /**
     * Fixed middle segments placed right after the leading integration id of a command;
     * createAndSendTweakingCommand picks one from the holder's type, the assignment's tilt and
     * number, and the preset's parent.
     */
    private static final String VENETIAN_EDITING_COMMAND_CONST_PART = ",1,10,";    
    
    private static final String TIMECLOCK_LEVEL_EDITING_COMMAND_CONST_PART = ",2,1,";
    private static final String TWEAK_TIMECLOCK_AFFECTED_SCENE = ",2,17,";
    private static final String TIMECLOCK_LEVEL_EDITING_COMMAND_VENETIAN_CONST_PART = ",2,10,";

    private static final String TIMECLOCK_DEVICE_SCENE_TWEAKING_COMMAND = ",2,2,";

    /**
     * Ordered value lists: the command loop writes one comma-separated field per entry in array
     * order, so reordering an array changes the command text.
     */
    private static final CommandComponentType[] PAIdLevelFadeDelay = {CommandComponentType.PresetAssignmentID,
            CommandComponentType.Level, CommandComponentType.Fade, CommandComponentType.Delay};
    private static final CommandComponentType[] PAIdLevelTiltDelay = {CommandComponentType.PresetAssignmentID,
            CommandComponentType.Level, CommandComponentType.Tilt, CommandComponentType.Delay};
    
    // Predefined commands and corresponding places for values, with or without TILT
    private static final CommandComponentType[] PAIdLevelDelay = {CommandComponentType.PresetAssignmentID,
                    CommandComponentType.Level, CommandComponentType.Delay};
    
    private static final String KEYPAD_DEVICE_SCENE_TWEAKING_COMMAND = ",1,2,";
    
    private static final String KEYPAD_TWEAK_BUTTON_AFFECTED_SCENE = ",1,17,";
    
    private static final String ZONE_LEVEL_EDITING_COMMAND_CONST_PART = ",1,1,";
    
    private static final String TWEAK_SCENE_LEVEL = ",4,1,";
    private static final String TWEAK_SCENE_VENETIAN_LEVELS = ",4,10,";
    
    // This is a map of zones that are currently being edited.
    private final DradalorSparseArray<PresetAssignment> mDirtyZones = new DradalorSparseArray<PresetAssignment>();
    /**
     * Set by startTweaking and cleared by stopTweaking outside demo mode; command building and
     * getEditObjectType read it without a null check, so save must follow startTweaking.
     */
    private ParentObjectHolder mInfoHolder;
    
    // Delegate where level editing complete will be called.
    private LevelEditingCompleteListener mDelegate;

    private QSTweakingStrategy()
    {
    }

    /**
     * SingletonHolder is initialized on first access, so the one shared instance is created lazily
     * when this is first called.
     */
    public static QSTweakingStrategy getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Must run before save, which reports both success and demo-mode completion through this
     * delegate.
     */
    @Override
    public void configureDelegate(Activity self)
    {
        // Set the delegate; the activity must implement the listener.
        mDelegate = (LevelEditingCompleteListener) self;
    }

    @Override
    public void startTweaking(Button button)
    {
        // A new session discards assignments left from the previous one, including any that were
        // not sent after an error.
        mDirtyZones.clear();

        mInfoHolder = new ParentObjectHolder(button);
    }

    @Override
    public void startTweaking(TimeClockEvent timeClockEvent)
    {
        // Same reset as for a button, with the holder typed as a time clock event.
        mDirtyZones.clear();

        mInfoHolder = new ParentObjectHolder(timeClockEvent);
    }

    @Override
    public Button getButtonForTweaking()
    {
        // Returns null in every case; this strategy keeps only the numbers and ids copied into
        // ParentObjectHolder.
        return null;
    }

    /**
     * Update the zone that is being edited.
     */
    @Override
    public void zoneChanged(PresetAssignment pa)
    {
        // In demo mode nothing is recorded, and save reports completion without sending.
        if (!ApplicationModeHelper.isDemoMode())
        {
            // Keyed by the target integration id, so a second change to the same zone replaces the
            // earlier assignment and only the newest one is sent.
            mDirtyZones.put(pa.getTargetIntegrationId(), pa);
        }
    }

    /**
     * Save.
     */
    @Override
    public void save(Context context)
    {
        // The send runs off the UI thread, and the outcome arrives later through the delegate or
        // an error dialog, so the commands have not been sent yet when this returns.
        if (!ApplicationModeHelper.isDemoMode())
        {
            new TweakingAsyncTask(context).execute();
        }
        else
        {
            // Demo mode sends nothing and reports that no interim XML download is needed.
            mDelegate.onExecutionCompleted(false);
        }
    }

    /**
     * Sends every pending assignment in the background while a progress dialog shows; its flags
     * are written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
     * thread afterwards.
     */
    private class TweakingAsyncTask extends AsyncTask<Void, Void, Void>
    {
        private final Context mContext;
        private ProgressDialog mProgressDialog;
        private boolean isError = false;
        /**
         * Makes the interim XML check run once, before the first command, rather than once per
         * zone.
         */
        private boolean check_redownloadXML = false;
        private boolean isInterimXMLDownloadReq = false;
        /**
         * Result code of the last command sent: 0 means success and 2 selects the shared-scene
         * dialog. It stays 0 when nothing was pending.
         */
        private int error_type = 0;

        public TweakingAsyncTask(Context context)
        {
            mContext = context;
        }

        void dismissDialog()
        {
            GUIHelper.safelyDismissDialog(mProgressDialog);
        }

        @Override
        protected void onPreExecute()
        {
            // Indeterminate and cancelable with the back key but not by touching outside;
            // cancelling only closes the dialog and does not stop the task.
            mProgressDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(
                    R.string.sending_level_editing_commands), true, true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            dismissDialog();
            // Example: an empty pending map sets isError with error_type still 0, which shows the
            // generic error dialog, while error_type 2 shows the yes/no shared-scene warning.
            if (isError)
            {
                new LevelEditorDialogHandler(mContext, error_type, tweakingErrorListener);
            }
            else
            {
                // Passes the same flag that suppressed the timestamp updates, so the delegate
                // knows whether an interim XML download is due.
                mDelegate.onExecutionCompleted(isInterimXMLDownloadReq);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The lock on the pending map is held until every command has been sent or one has
            // failed.
            synchronized (mDirtyZones)
            {
                if (!mDirtyZones.isEmpty())
                {
                    Iterator<Integer> it = mDirtyZones.keySet().iterator();
                    while (it.hasNext())
                    {
                        // The key is the target integration id stored by zoneChanged.
                        Integer PresetAssignmentID = it.next();
                        
                        // 'dev_Type' - 0 : If the PresetAssignment is a zone
                        // level. 1 : If it is a device scene tweak. This will
                        // be used below while framing the command.
                        int dev_Type = LevelEditingManager.getInstance().checkIfDeviceOrZone(PresetAssignmentID);
                        
                        // Check the status of the zones that are being edited
                        // once before firing the first edit command. If an
                        // interim XML is going to be downloaded then don't
                        // update the current timestamp in all the commands.
                        if(!check_redownloadXML)
                        {
                            isInterimXMLDownloadReq = XMLManager.isInterimXMLUpdateRequired();
                            check_redownloadXML = true;
                        }
                        
                        LevelEditorResultHolder resultObj = createAndSendTweakingCommandForResultHolder(mDirtyZones.get(PresetAssignmentID), dev_Type);
                        error_type = resultObj.getError_type();
                        // The first failing command stops the loop; later zones are neither sent
                        // nor saved, and every entry stays in the map.
                        if (error_type != 0)
                        {
                            isError = true;
                            break;
                        }
                        else
                        {
                            // Save the value sent to the processor only if it goes through.
                            LevelEditingManager.getInstance().updatePAs(resultObj.getNewPresetAssignment());
                            
                            // Update the timestamp only if no interim XML is required.
                            if(!isInterimXMLDownloadReq)
                            {
                                TelnetManager.getInstance().updateXMLTimeStamp();
                            }
                        }
                    }
                }
                else
                {
                    // Saving with no pending edits counts as an error, with error_type left at 0.
                    isError = true;
                }
            }
            return null;
        }
    }

    /**
     * Wraps the result code together with the same assignment object that was passed in, so the
     * assignment saved afterwards is the one whose values were sent.
     */
    private LevelEditorResultHolder createAndSendTweakingCommandForResultHolder(PresetAssignment pa, int deviceOrZone)
    {
        LevelEditorResultHolder result = new LevelEditorResultHolder();
        
        int cmdResult = createAndSendTweakingCommand(pa, deviceOrZone);
            
        result.setError_type(cmdResult);
        result.setNewPresetAssignment(pa);

        return result;
    }
    
    /**
     * Builds the command text from the assignment and the holder and returns TelnetManager's
     * result code for the send. The assignment's parent must be a Preset. Device tweaks
     * (deviceOrZone 1) are built directly; every other value goes through the component list.
     */
    public int createAndSendTweakingCommand(PresetAssignment pa, int deviceOrZone)
    {
        StringBuilder tweakCommand = new StringBuilder();
        
        Preset currentPreset = (Preset) pa.getParent();
        DradalorDomainObject content = currentPreset.getParent();

        ArrayList<CommandComponentType> enumList = new ArrayList<CommandComponentType>();

        tweakCommand.append("#TWEAK,");

        // Needs startTweaking to have run first, because the edit type comes from mInfoHolder.
        EditObjectType editingControl = getEditObjectType();
        if (deviceOrZone == 1)
        {
            // Example with device id 5, holder number 3, pa number 2 and delay 0:
            // "#TWEAK,5,1,2,3,0,5,2,0".
            // Timeclock commands use their own constant, leave out the press action index and, as a
            // time clock has no device, name the assignment's target.
            boolean isTimeclock = mInfoHolder.getType() == TweakingType.TimeclockTweaking;
            tweakCommand.append(mInfoHolder.getIntegrationId()).append(isTimeclock ? TIMECLOCK_DEVICE_SCENE_TWEAKING_COMMAND : KEYPAD_DEVICE_SCENE_TWEAKING_COMMAND).append(mInfoHolder.getNumber()).append(",").append(isTimeclock ? "" : "0,")
                    .append(isTimeclock ? pa.getTargetIntegrationId() : pa.getDevice().getIntegrationId()).append(",").append(pa.getNumber()).append(",")
                    .append(pa.getDelay());

            // Device tweaks are sent here, so the component list and the comma trimming below do
            // not apply to them.
            return TelnetManager.getInstance().sendTweakCommandWithSafeCheck(tweakCommand.toString(), editingControl);
        }
        else
        {
            Scene currentScene = null;

            // Scene presets put the scene number first, then the target, the level values and the
            // delay; example with area id 20, scene number 4, target 12, level 50, delay 0 and no
            // tilt: "#TWEAK,20,4,1,4,12,50,0".
            if (content.getObjectType() == DradalorObjectType.Scene)
            {
                enumList.add(CommandComponentType.SceneObjectID);

                currentScene = (Scene) currentPreset.getParent();
                DradalorDomainObject parentOfCurrentScene = currentScene.getParent();

                if ((parentOfCurrentScene.getObjectType() == DradalorObjectType.ShadeGroup)
                        || (parentOfCurrentScene.getObjectType() == DradalorObjectType.Area))
                {
                    
                    tweakCommand.append(((DradalorIntegrationObject) parentOfCurrentScene).getIntegrationId());
                    
                    // A zone with both lift and tilt sends a tilt field after the level; other
                    // zones send neither tilt nor fade.
                    if (LevelEditingManager.getInstance().getIfZoneHasLiftAndTilt(pa.getTargetIntegrationId()))
                    {
                        tweakCommand.append(TWEAK_SCENE_VENETIAN_LEVELS);
                        enumList.addAll(Arrays.asList(PAIdLevelTiltDelay));
                    }
                    else
                    {
                        tweakCommand.append(TWEAK_SCENE_LEVEL);
                        enumList.addAll(Arrays.asList(PAIdLevelDelay));
                    }
                }
            }
            else
            {
                
                tweakCommand.append(mInfoHolder.getIntegrationId());
                
                // An assignment with a number sends the button or event number, the target and
                // that number instead of level values, and keypads also add a press action index
                // of 0; example for a keypad with holder id 5, button 3, target 12 and number 2:
                // "#TWEAK,5,1,17,3,0,12,2".
                if (pa.getNumber() != null)
                {
                    if(mInfoHolder.getType() == TweakingType.TimeclockTweaking)
                    {
                        tweakCommand.append(TWEAK_TIMECLOCK_AFFECTED_SCENE);
                        
                        enumList.addAll(Arrays.asList( CommandComponentType.ButtonComponentID, 
                                                        CommandComponentType.PresetAssignmentID, 
                                                        CommandComponentType.PresetAssignmentNumber));
                    }
                    else
                    {
                        tweakCommand.append(KEYPAD_TWEAK_BUTTON_AFFECTED_SCENE);
                        
                        enumList.addAll(Arrays.asList( CommandComponentType.ButtonComponentID, 
                                                        CommandComponentType.PressActionIndex, 
                                                        CommandComponentType.PresetAssignmentID, 
                                                        CommandComponentType.PresetAssignmentNumber));
                    }
                }
                else
                {
                    // Level edits use the venetian form, with tilt in place of fade, when the
                    // assignment has a tilt, and time clock commands leave out the press action
                    // index; example for a keypad with holder id 5, button 3, target 12, level 75,
                    // fade 2, delay 0 and no tilt: "#TWEAK,5,1,1,3,0,12,75,2,0".
                    enumList.add(CommandComponentType.ButtonComponentID);

                    if (pa.getTilt() == null)
                    {
                        if(mInfoHolder.getType() == TweakingType.TimeclockTweaking)
                        {
                            tweakCommand.append(TIMECLOCK_LEVEL_EDITING_COMMAND_CONST_PART);
                        }
                        else
                        {
                            tweakCommand.append(ZONE_LEVEL_EDITING_COMMAND_CONST_PART);
                            enumList.add(CommandComponentType.PressActionIndex);
                        }
                        
                        enumList.addAll(Arrays.asList(PAIdLevelFadeDelay));
                    }
                    else
                    {
                        if(mInfoHolder.getType() == TweakingType.TimeclockTweaking)
                        {
                            tweakCommand.append(TIMECLOCK_LEVEL_EDITING_COMMAND_VENETIAN_CONST_PART);
                        }
                        else
                        {
                            tweakCommand.append(VENETIAN_EDITING_COMMAND_CONST_PART);
                            enumList.add(CommandComponentType.PressActionIndex);
                        }
                        
                        enumList.addAll(Arrays.asList(PAIdLevelTiltDelay));
                    }
                }
            }

            // Each component writes its value followed by a comma, in list order.
            for (CommandComponentType value : enumList)
            {
                switch (value)
                {
                    case Level:
                        tweakCommand.append(pa.getLevel());
                        break;
                    case Tilt:
                        tweakCommand.append(pa.getTilt());
                        break;
                    case Fade:
                        tweakCommand.append(pa.getFade());
                        break;
                    case Delay:
                        tweakCommand.append(pa.getDelay());
                        break;
                    case PresetAssignmentID:
                        tweakCommand.append(pa.getTargetIntegrationId());
                        break;
                    case PresetAssignmentNumber:
                        tweakCommand.append(pa.getNumber());
                        break;
                    case SceneObjectID:
                        if (currentScene != null)
                        {
                            tweakCommand.append(currentScene.getSceneNumber());
                        }
                        break;
                    case PressActionIndex:
                        // The press action index is written as the literal 0.
                        tweakCommand.append("0");
                        break;
                    case ButtonComponentID:
                        tweakCommand.append(mInfoHolder.getNumber());
                        break;
                }
                tweakCommand.append(",");
            }

            // Drops the comma written after the last component; both branches add at least one
            // component, so the text always ends with one.
            if (tweakCommand.lastIndexOf(",") == tweakCommand.length() - 1)
            {
                tweakCommand.deleteCharAt(tweakCommand.lastIndexOf(","));
            }

            return TelnetManager.getInstance().sendTweakCommandWithSafeCheck(tweakCommand.toString(), editingControl);
        }
    }

    /**
     * Maps the holder's type to the EditObjectType sent with each command; each of the three
     * TweakingType values has its own case.
     */
    private EditObjectType getEditObjectType()
    {
        EditObjectType editingControl = null;
        switch (mInfoHolder.getType())
        {
        case KeypadTweaking:
            editingControl = EditObjectType.Keypad;
            break;
        case HomeOwnerKeyPadTweaking:
            editingControl = EditObjectType.HomeOwnerKeypad;
            break;
        case TimeclockTweaking:
            editingControl = EditObjectType.Timeclock;
            break;
        default:
            break;
        }
        return editingControl;
    }

    public static class SingletonHolder
    {
        private static final QSTweakingStrategy INSTANCE = new QSTweakingStrategy();
    }

    @Override
    public void stopTweaking()
    {
        // In demo mode the holder and the map are left unchanged.
        if (!ApplicationModeHelper.isDemoMode())
        {
            mDirtyZones.clear();
            mInfoHolder = null;
        }
    }

    /**
     * Builds and shows the dialog as soon as it is constructed, so the caller keeps no reference.
     */
    private class LevelEditorDialogHandler extends AlertDialog.Builder
    {
        LevelEditorDialogHandler(Context context, int error_type, DialogInterface.OnClickListener myClickListener)
        {
            super(context);
            // Error type 2 asks for confirmation of editing a shared scene.
            if (error_type == 2)
            {
                this.setMessage(context.getResources().getString(
                        R.string.shared_scene_usage_editing_warning));
                this.setNegativeButton(context.getResources().getString(R.string.no),
                        tweakingErrorListener);
                // As called from onPostExecute, both buttons get tweakingErrorListener, so either
                // choice only closes the dialog and nothing is resent.
                this.setPositiveButton(context.getResources().getString(R.string.yes), myClickListener);
            }
            else
            {
                this.setMessage(context.getResources().getString(R.string.generic_error));
                this.setPositiveButton(context.getResources().getString(R.string.ok_button), myClickListener);
            }
            final AlertDialog alert = create();
            alert.show();
        }
    }

    // Listener for the error dialog buttons; does nothing.
    private final DialogInterface.OnClickListener tweakingErrorListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int id)
        {
            // Do nothing.
        }
    };

    /**
     * Kinds of value field the command loop can write; each maps to one getter or fixed value in
     * its switch.
     */
    private enum CommandComponentType
    {
        Level, Tilt, Fade, Delay, PresetAssignmentID, PresetAssignmentNumber, SceneObjectID, PressActionIndex, ButtonComponentID
    }
    
    /**
     * Fixed for each holder: a time clock event, or a button split by whether its engraving can be
     * edited.
     */
    private enum TweakingType
    {
        TimeclockTweaking, KeypadTweaking, HomeOwnerKeyPadTweaking
    }

    @Override
    public void reset()
    {
    }
    
    /**
     * Snapshot of the tweaked button or event: the parent's integration id, its number (button
     * component id or event number) and its tweaking type, read when each command is built.
     */
    private class ParentObjectHolder implements DradalorIntegrationObject
    {
        private Integer integrationID;
        private final TweakingType type;
        private final int number;

        ParentObjectHolder(Button button)
        {
            DradalorDomainObject tempDomainObj = button.getParent();
            // Assumes the button's parent is a DradalorIntegrationObject; otherwise the cast throws.
            this.setIntegrationId(((DradalorIntegrationObject) tempDomainObj).getIntegrationId());
            this.number = button.getComponentID();
            // Editable engraving makes this a homeowner keypad, which changes only the
            // EditObjectType sent, since command building checks only for the time clock type.
            if (button.canEditEngraving())
            {
                type = TweakingType.HomeOwnerKeyPadTweaking;
            }
            else
            {
                type = TweakingType.KeypadTweaking;
            }
        }

        ParentObjectHolder(TimeClockEvent timeclockEvent)
        {
            DradalorDomainObject tempDomainObj = timeclockEvent.getParent();
            this.setIntegrationId(((DradalorIntegrationObject) tempDomainObj).getIntegrationId());
            // The event number fills the same command field as a button's component id.
            this.number = timeclockEvent.getEventNumber();
            this.type = TweakingType.TimeclockTweaking;
        }
        @Override
        public Integer getIntegrationId()
        {
            return integrationID;
        }
        @Override
        public void setIntegrationId(Integer integrationId)
        {
            integrationID = integrationId;
        }
        
        public int getNumber()
        {
            return number;
        }
        
        public TweakingType getType()
        {
            return type;
        }
        
    }
}
