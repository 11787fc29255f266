package com.galtador.scadasoft.data.config.equipment.configuration;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the
 * com.galtador.scadasoft.data.config.equipment.configuration package.
 * <p>A Java content class can be provided to specify instances that belong to a specific Java content interface.
 * 
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content.
 * The Java content interface is represented by a Java class and the factory method is the constructor for such class.
 * A Java element interface is represented by a JAXBElement object and the factory method is one of the
 * createJAXBElementinstance* methods.
 * </p>
 * 
 */
@XmlRegistry
public class ObjectFactory
{

   /**
    * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
    * com.galtador.scadasoft.data.config.equipment.configuration
    * 
    */
   public ObjectFactory()
   {
   }

   /**
    * Create an instance of {@link BasicEquipmentType}
    * 
    */
   public BasicEquipmentType createBasicEquipmentType()
   {
      // JAXB finds the classes of this package through this registry when a context is built from
      // the package name, so a type without a factory method here is unknown to such a context.
      // The returned instance has every field at its Java default.
      return new BasicEquipmentType();
   }

   /**
    * Create an instance of {@link SCSSCADAEqptType}
    * 
    */
   public SCSSCADAEqptType createSCSSCADAEqptType()
   {
      return new SCSSCADAEqptType();
   }

   /**
    * Create an instance of {@link SCSEquipmentType}
    * 
    */
   public SCSEquipmentType createSCSEquipmentType()
   {
      // The subtypes are also reached from this type through its XmlSeeAlso list. A new subtype
      // needs both an entry there and a factory method here to be bound either way.
      return new SCSEquipmentType();
   }

   /**
    * Create an instance of {@link SCSFEPType}
    * 
    */
   public SCSFEPType createSCSFEPType()
   {
      return new SCSFEPType();
   }

   /**
    * Create an instance of {@link SCSEnvironmentType}
    * 
    */
   public SCSEnvironmentType createSCSEnvironmentType()
   {
      return new SCSEnvironmentType();
   }

}
