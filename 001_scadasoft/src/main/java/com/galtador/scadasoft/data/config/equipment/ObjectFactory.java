package com.galtador.scadasoft.data.config.equipment;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB scans this registry to learn which types the package can create. A new schema type in this
 * package needs a factory method here.
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.galtador.scadasoft.data.config.equipment
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link SCSEquipmentStatusesType }
     * 
     */
    public SCSEquipmentStatusesType createSCSEquipmentStatusesType() {
        // Each factory method returns a fresh instance with every attribute null, because none of
        // these classes sets field initializers.
        return new SCSEquipmentStatusesType();
    }

    /**
     * Create an instance of {@link SCSEnvironmentStatusesType }
     * 
     */
    public SCSEnvironmentStatusesType createSCSEnvironmentStatusesType() {
        return new SCSEnvironmentStatusesType();
    }

    /**
     * Create an instance of {@link SCSSCADAEqptStatusesType }
     * 
     */
    public SCSSCADAEqptStatusesType createSCSSCADAEqptStatusesType() {
        return new SCSSCADAEqptStatusesType();
    }

    /**
     * Create an instance of {@link SCSFEPStatusesType }
     * 
     */
    public SCSFEPStatusesType createSCSFEPStatusesType() {
        return new SCSFEPStatusesType();
    }

    /**
     * Create an instance of {@link BasicEquipmentStatusesType }
     * 
     */
    public BasicEquipmentStatusesType createBasicEquipmentStatusesType() {
        return new BasicEquipmentStatusesType();
    }

}
