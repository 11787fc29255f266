package com.galtador.scadasoft.scsphysicalsystem.scsscada_cluster.configuration;

import com.galtador.hv.data_v1.service.configuration.AbstractBusinessServiceType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SCSSCADAType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SCSSCADAType")
public class SCSSCADAType extends AbstractBusinessServiceType implements Serializable
{
}
