package com.galtador.scadasoft.data.exchange.entity.alarm;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Usine pour les beans JAXB
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ScsAlmCommonType instance.
     * 
     * @return
     *     the new instance of {@link ScsAlmCommonType }
     */
    public ScsAlmCommonType createScsAlmCommonType() {
        // JAXB finds this class through the @XmlRegistry annotation and uses these methods to
        // build each mapped type; a new type in this package needs a matching create method here.
        return new ScsAlmCommonType();
    }

    /**
     * Create a new ScsListType instance.
     * 
     * @return
     *     the new instance of {@link ScsListType }
     */
    public ScsListType createScsListType() {
        return new ScsListType();
    }

    /**
     * Create a new SCADAsoftAlarmType instance.
     * 
     * @return
     *     the new instance of {@link SCADAsoftAlarmType }
     */
    public SCADAsoftAlarmType createSCADAsoftAlarmType() {
        return new SCADAsoftAlarmType();
    }

    /**
     * Create a new DpceqpEntryType instance.
     * 
     * @return
     *     the new instance of {@link DpceqpEntryType }
     */
    public DpceqpEntryType createDpceqpEntryType() {
        return new DpceqpEntryType();
    }

    /**
     * Create a new ScseventType instance.
     * 
     * @return
     *     the new instance of {@link ScseventType }
     */
    public ScseventType createScseventType() {
        return new ScseventType();
    }

    /**
     * Create a new OperationLongNotifType instance.
     * 
     * @return
     *     the new instance of {@link OperationLongNotifType }
     */
    public OperationLongNotifType createOperationLongNotifType() {
        return new OperationLongNotifType();
    }

}
