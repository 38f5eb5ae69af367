/*
 * Binds a voice command to a zone and takes its identity, names, area and eligibility from that
 * zone, reporting itself as a device item. Its hierarchy text is just the zone's full area path,
 * with no command type appended and no caching. Eligibility is computed once and cached, as in the
 * keypad-button variant. Clones share the Zone object and get a copied alias.
 */
package com.dradalor.lutronconnect.voice.model;

import android.content.Context;

import com.dradalor.leaplib.leapmodel.voicealias.AliasModel;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.Zone;

public class ZoneVoiceCommandModel extends BaseVoiceCommandModel {

    private final Zone mZone;

    public ZoneVoiceCommandModel(Zone zone, AliasModel alias) {
        super(alias, ItemTypesEnum.TYPE_DEVICES);
        mZone = zone;
    }

    public ZoneVoiceCommandModel(Zone zone, AliasModel alias, boolean isSelected) {
        super(alias, isSelected, ItemTypesEnum.TYPE_DEVICES);
        mZone = zone;
    }

    public ZoneVoiceCommandModel(ZoneVoiceCommandModel model) {
        super(model);
        mZone = model.getZone();
    }

    @Override
    public String getHierarchyWithCommmandType(final Context context) {
        // Zones add no command-type line, so this returns the same text as getAreaHierarchy.
        return getAreaHierarchy(context);
    }

    @Override
    public boolean isEligible() {
        // Queries the zone only while the cached value is null, then keeps the answer.
        return mEligible = mEligible == null ? mZone.isEligibleForVoiceCommand() : mEligible;
    }

    @Override
    public String getVoiceCommandName(Context context) {
        // The spoken command name is the zone name, while getName shows the trimmed device name
        // instead.
        return mZone.getName();
    }

    @Override
    public String getUUID() {
        return mZone.getUUID();
    }

    public Zone getZone() {
        return mZone;
    }

    @Override
    public String getName(Context context) {
        return mZone.getDeviceName().trim();
    }

    @Override
    public String getAreaName() {
        return mZone.getParent().getName();
    }

    @Override
    public DradalorDomainObject getResource() {
        return mZone;
    }

    @Override
    public BaseVoiceCommandModel createClone() {
        return new ZoneVoiceCommandModel(this);
    }

    @Override
    public String getAreaHierarchy(Context context) {
        return mZone.getFullPathTillRootArea();
    }

    @Override
    public Area getArea() {
        return mZone.getArea();
    }

}
