/*
 * Pairs a preset assignment with a domain object and that object's integration id. setDradalorDO
 * works out the id from the object's reported type. setDOIntegrationId can later override that id
 * directly.
 */
package com.dradalor.lutronconnect.model;

public class ZonePresetAssignmentHolder {
    private PresetAssignment presetAssignment;
    private DradalorDomainObject dradalorDO;
    private Integer doIntegrationId;

    public PresetAssignment getPresetAssignment() {
        return presetAssignment;
    }

    public void setPresetAssignment(PresetAssignment presetAssignment) {
        this.presetAssignment = presetAssignment;
    }

    public void setDradalorDO(DradalorDomainObject dradalorDO) {
        this.dradalorDO = dradalorDO;

        // Only Zone, ShadeGroup and Device types set the id, each through a cast to its class. Any
        // other type keeps whatever id was stored before.
        DradalorObjectType objectType = this.dradalorDO.getObjectType();
        if (objectType == DradalorObjectType.Zone) {
            setDOIntegrationId(((Zone) this.dradalorDO).getIntegrationId());
        } else if (objectType == DradalorObjectType.ShadeGroup) {
            setDOIntegrationId(((ShadeGroup) this.dradalorDO).getIntegrationId());
        } else if (objectType == DradalorObjectType.Device) {
            setDOIntegrationId(((Device) this.dradalorDO).getIntegrationId());
        }
    }

    public DradalorDomainObject getDradalorDO() {
        return dradalorDO;
    }

    public void setDOIntegrationId(Integer integrationId) {
        this.doIntegrationId = integrationId;
    }

    public Integer getDOIntegrationId() {
        return doIntegrationId;
    }
}
