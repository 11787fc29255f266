package com.galtador.scadasoft.data.exchange.entity.alarm;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Type de données pour beans JAXB
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SCADAsoftAlarmType")
public class SCADAsoftAlarmType
    extends ScsAlmCommonType
    implements Serializable
{


}
