package com.galtador.scadasoft.scsphysicalsystem.scsscada_cluster.configuration;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.galtador.scadasoft.scsphysicalsystem.scsscada_cluster.configuration
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * com.galtador.scadasoft.scsphysicalsystem.scsscada_cluster.configuration
     * 
     */
    public ObjectFactory()
    {
    }

    /**
     * Create an instance of {@link SCSSCADAType }
     * 
     */
    public SCSSCADAType createSCSSCADAType()
    {
        // Each call returns a new, empty SCSSCADAType rather than a shared instance, so callers
        // may fill in and marshal it on their own. The class adds no fields of its own, so every
        // value it carries comes from AbstractBusinessServiceType. JAXB finds this method through
        // the @XmlRegistry annotation on the class.
        return new SCSSCADAType();
    }

}
