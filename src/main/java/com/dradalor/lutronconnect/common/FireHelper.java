/*
 * Turns a keypad button press or a time clock event into device commands. The public entry points
 * get a list of preset assignments, either from a button's programmable preset or from the first
 * preset of an event's first action, and hand it to fire. fire resolves each assignment's target
 * integration ID to a zone through ProjectManager, then dispatches on the zone's kind. Each
 * per-kind method fetches a control strategy from StrategyStore, casts it, and calls it with an
 * anonymous helper that returns that zone, plus the assignment's level, tilt or scene number. The
 * class holds no state, so calls need no order.
 */
package com.dradalor.lutronconnect.common;

import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.ShadeGroupPresetControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.strategy.FanZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSDimmedZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSShadeZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.ShadeGroupPresetControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.SwitchedZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.VenetianZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.ZoneControlStrategy;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Preset;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.TimeClockEvent;
import com.dradalor.lutronconnect.model.Zone;

import java.util.List;

public class FireHelper {

    private static final String TAG = "FireHelper";

    /**
     * The private constructor keeps this static-only utility from being instantiated.
     */
    private FireHelper() {

    }

    /**
     * Hands the whole event to TimeclockHelper; unlike fireTimeClockEvent, it does not walk the
     * event's presets here.
     */
    public static void fireTimeClockEventAction(TimeClockEvent event) {
        TimeclockHelper.sendCommandToRunEvent(event);
    }

    /**
     * Check what action is assigned to the button.
     *
     * @param button the button selected by user.
     */
    public static void fireButton(Button button) {
        // A null button is silently ignored.
        if (null == button) {
            return;
        }
        // A button without a programmable preset sends nothing.
        Preset programmablePreset = button.getProgrammablePreset();
        if (null != programmablePreset) {
            fire(programmablePreset.getPresetAssignments());
        }
    }

    public static void fireTimeClockEvent(TimeClockEvent event) {
        if (null == event) {
            return;
        }

        // Only the first preset of the first action is fired; any later actions and presets on the
        // event are not read here.
        if (event.getActions().size() > 0) {
            Preset preset = event.getActions().get(0).getPresets().get(0);
            if (null != preset) {
                List<PresetAssignment> presetAssignments = preset.getPresetAssignments();
                fire(presetAssignments);
            }
        }
    }

    private static void fire(List<PresetAssignment> presetAssignments) {
        // Assignments are sent one at a time in list order, each as its own command.
        for (PresetAssignment pa : presetAssignments) {
            // The try sits inside the loop, so an ObjectNotFoundException for one assignment is
            // logged and the loop goes on with the rest.
            try {
                Zone z = ProjectManager.getZoneFromIntegrationID(pa.getTargetIntegrationId());

                // The shade group check comes before the switch on UI type, and continue skips
                // that switch, so a ShadeGroup is always sent as a scene and never as a level.
                if (z instanceof ShadeGroup) {
                    fireShadeGroup(z, pa);
                    continue;
                }
                // MISC_SWITCHED, SWITCHED and SWITCHED_FAN all end in fireSwitch, and
                // HORIZONTAL_SHEER and VENETIAN both end in sendVenOrSheerToLevel. UI types not
                // listed reach default and send nothing.
                switch (z.getUIType()) {
                    case FAN:
                        fireFan(z, pa);
                        break;
                    case DIMMED:
                        fireDimmed(z, pa);
                        break;
                    case HORIZONTAL_SHEER:
                        fireSheer(z, pa);
                        break;
                    case MISC_SWITCHED:
                        fireRelay(z, pa);
                        break;
                    case SHADE:
                        fireShade(z, pa);
                        break;
                    case SWITCHED_FAN:
                    case SWITCHED:
                        fireSwitch(z, pa);
                        break;
                    case VENETIAN:
                        fireVen(z, pa);
                        break;
                    case MOTOR:
                        fireMotor(z, pa);
                        break;
                    default:
                        break;
                }
            } catch (ObjectNotFoundException onfe) {
                AppLog.e(onfe);
            }
        }
    }

    private static void fireShadeGroup(final Zone z, PresetAssignment pa) {
        // Only a GOTO_SCENE assignment that carries a scene number is sent; any other assignment
        // is logged at debug level and dropped.
        if(pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE && pa.getNumber() != null) {
            final ShadeGroupPresetControlStrategy shadeGroupPresetControlStrategy = (ShadeGroupPresetControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.SHADE_GROUP_PRESET_CONTROL);
            // A null strategy from the store is logged as an error and this one assignment is
            // skipped.
            if (null == shadeGroupPresetControlStrategy) {
                AppLog.e(new Exception("No shadeGroupPresetControlStrategy for " + StrategyStore.DradalorStrategy.SHADE_GROUP_PRESET_CONTROL.name()));
                return;
            }
            // The helper only supplies the zone; the scene number goes to goToScene as its own
            // argument.
            shadeGroupPresetControlStrategy.goToScene(new ShadeGroupPresetControlHelper() {
                @Override
                public Zone getZone() {
                    return z;
                }
            }, pa.getNumber());
        } else {
            AppLog.d(TAG,"fireShadeGroup: Not Supported assignment type, PA-name="+pa.getName()+", PA-UUID="+pa.getUUID());
        }
    }

    private static void fireDimmed(final Zone z, PresetAssignment pa) {
        // The strategy is held through the ZoneControlStrategy type, so only goToLevel is called
        // on it.
        final ZoneControlStrategy dimmedZoneControlStrategy = (QSDimmedZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.DIMMED_ZONE_CONTROL);
        if (null == dimmedZoneControlStrategy) {
            AppLog.e(new Exception("No ZoneControlStrategy for " + StrategyStore.DradalorStrategy.DIMMED_ZONE_CONTROL.name()));
            return;
        }

        // The assignment's level is passed as it stands, with no scaling or clamping here.
        dimmedZoneControlStrategy.goToLevel(new DimmedZoneControlHelper(z) {
            @Override
            public Zone getZone() {
                return z;
            }
        }, pa.getLevel());
    }

    private static void fireFan(final Zone zone, PresetAssignment pa) {
        final FanZoneControlStrategy fanZoneControlStrategy = (FanZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.FAN_ZONE_CONTROL);
        // With a null strategy, nothing is sent for this fan and an error is logged.
        if (null == fanZoneControlStrategy) {
            AppLog.e(new Exception("No FanZoneControlStrategy for " + StrategyStore.DradalorStrategy.FAN_ZONE_CONTROL.name()));
            return;
        }

        // fromLevel turns the numeric level into a named fan speed. A null result means the level
        // matched no speed, and that case is logged at the else branch.
        DradalorConstant.FanLevels fanLevel = DradalorConstant.FanLevels.fromLevel(pa.getLevel());

        if (null != fanLevel) {
            // Each named speed maps to its own strategy call rather than a level value, and each
            // call gets a new helper for the same zone.
            switch (fanLevel) {
                case HIGH:
                    fanZoneControlStrategy.turnOnHigh(new FanZoneControlHelper(zone) {
                        @Override
                        public Zone getZone() {
                            return zone;
                        }
                    });
                    break;
                case MEDIUM_HIGH:
                    fanZoneControlStrategy.turnOnMediumHigh(new FanZoneControlHelper(zone) {
                        @Override
                        public Zone getZone() {
                            return zone;
                        }
                    });
                    break;
                case MEDIUM:
                    fanZoneControlStrategy.turnOnMedium(new FanZoneControlHelper(zone) {
                        @Override
                        public Zone getZone() {
                            return zone;
                        }
                    });
                    break;
                case LOW:
                    fanZoneControlStrategy.turnOnLow(new FanZoneControlHelper(zone) {
                        @Override
                        public Zone getZone() {
                            return zone;
                        }
                    });
                    break;
                case OFF:
                    fanZoneControlStrategy.turnOff(new FanZoneControlHelper(zone) {
                        @Override
                        public Zone getZone() {
                            return zone;
                        }
                    });
                    break;
                // Reached only by a FanLevels value that has no case above; it is logged at debug
                // level and nothing is sent.
                default:
                    AppLog.d(TAG, "Default : Not handling this value - " + fanLevel.name());
                    break;
            }
        } else {
            AppLog.e(new Exception("No fan level for: " + pa.getLevel()));
        }
    }

    private static void fireSheer(final Zone z, PresetAssignment pa) {
        // Sheer zones use the venetian strategy type but are looked up under their own
        // HORIZONTAL_SHEER key, so the two kinds can map to different strategy objects.
        VenetianZoneControlStrategy strategy = (VenetianZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.HORIZONTAL_SHEER_ZONE_CONTROL);
        sendVenOrSheerToLevel(strategy, z, pa);
    }

    /**
     * Relay zones take the same on/off path as switched zones.
     */
    private static void fireRelay(final Zone z, PresetAssignment pa) {
        fireSwitch(z, pa);
    }

    private static void fireShade(final Zone z, PresetAssignment pa) {
        final ZoneControlStrategy shadeZoneControlStrategy = (QSShadeZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.SHADE_ZONE_CONTROL);
        // A null strategy is logged and the shade is left where it is.
        if (null == shadeZoneControlStrategy) {
            AppLog.e(new Exception("No ShadeZoneControlStrategy for " + StrategyStore.DradalorStrategy.SHADE_ZONE_CONTROL.name()));
            return;
        }

        shadeZoneControlStrategy.goToLevel(new ShadeZoneControlHelper(z) {
            @Override
            public Zone getZone() {
                return z;
            }
        }, pa.getLevel());
    }

    private static void fireSwitch(final Zone z, PresetAssignment pa) {
        // A null strategy is logged and no on or off command is sent.
        final SwitchedZoneControlStrategy switchedZoneControlStrategy = (SwitchedZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.SWITCHED_ZONE_CONTROL);
        if (null == switchedZoneControlStrategy) {
            AppLog.e(new Exception("SwitchedZoneControlStrategy " + StrategyStore.DradalorStrategy.SWITCHED_ZONE_CONTROL.name()));
            return;
        }

        // Only a level of exactly 100 turns the load on. Every other level goes to turnOff, so 99,
        // 50 and 0 all switch the load off.
        if (pa.getLevel().intValue() == 100) {
            switchedZoneControlStrategy.turnOn(new SwitchedZoneControlHelper(z) {
                @Override
                public Zone getZone() {
                    return z;
                }
            });
        } else {
            switchedZoneControlStrategy.turnOff(new SwitchedZoneControlHelper(z) {
                @Override
                public Zone getZone() {
                    return z;
                }
            });
        }
    }

    private static void fireVen(final Zone z, PresetAssignment pa) {
        // Venetian zones use the VENETIAN key, so they may get a different strategy object from
        // sheer zones.
        VenetianZoneControlStrategy strategy = (VenetianZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.VENETIAN_ZONE_CONTROL);
        sendVenOrSheerToLevel(strategy, z, pa);
    }

    /**
     * Sends two commands in this order: goToLevel with the assignment's level, then goToLevelTilt
     * with its tilt. Both helpers also override getIntegrationId to return the zone's own
     * integration ID.
     */
    private static void sendVenOrSheerToLevel(VenetianZoneControlStrategy s, final Zone z, PresetAssignment pa) {
        s.goToLevel(new VenetianZoneControlHelper(z) {
            @Override
            public Zone getZone() {
                return z;
            }

            @Override
            public int getIntegrationId() {
                return z.getIntegrationId();
            }
        }, pa.getLevel());

        // The tilt command gets a separate helper instance, built the same way as the one for the
        // level command.
        s.goToLevelTilt(new VenetianZoneControlHelper(z) {
            @Override
            public Zone getZone() {
                return z;
            }

            @Override
            public int getIntegrationId() {
                return z.getIntegrationId();
            }
        }, pa.getTilt());
    }

    private static void fireMotor(final Zone z, PresetAssignment pa) {

    }
}
