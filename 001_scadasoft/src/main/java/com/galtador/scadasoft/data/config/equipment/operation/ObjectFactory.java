package com.galtador.scadasoft.data.config.equipment.operation;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the
 * com.galtador.scadasoft.data.config.equipment.operation package.
 * <p>
 * A Java content class can be provided to specify instances that belong to a specific Java content interface.<br>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content.
 * The Java content interface is represented by a Java class and the factory method is the constructor for such class.<br>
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
    * com.galtador.scadasoft.data.config.equipment.operation
    * 
    */
   public ObjectFactory()
   {
   }

   /**
    * Create an instance of {@link OpFEPComStateInServiceRequest}
    * 
    */
   public OpFEPComStateInServiceRequest createOpFEPComStateInServiceRequest()
   {
      // JAXB finds every request and response class of this package through this registry when a
      // context is built from the package name. A new operation class must get a factory method
      // here, or it cannot be unmarshalled from such a context.
      return new OpFEPComStateInServiceRequest();
   }

   /**
    * Create an instance of {@link OpSCADARequest}
    * 
    */
   public OpSCADARequest createOpSCADARequest()
   {
      // The action string is left null. A caller must set it before marshalling, because nothing
      // here checks it.
      return new OpSCADARequest();
   }

   /**
    * Create an instance of {@link OpFEPSpyOnResponse}
    * 
    */
   public OpFEPSpyOnResponse createOpFEPSpyOnResponse()
   {
      return new OpFEPSpyOnResponse();
   }

   /**
    * Create an instance of {@link OpEqpChangeEqpTagRequest}
    * 
    */
   public OpEqpChangeEqpTagRequest createOpEqpChangeEqpTagRequest()
   {
      return new OpEqpChangeEqpTagRequest();
   }

   /**
    * Create an instance of {@link OpSCADAResponse}
    * 
    */
   public OpSCADAResponse createOpSCADAResponse()
   {
      // Response types add no elements of their own. What they carry comes from the shared
      // response base type.
      return new OpSCADAResponse();
   }

   /**
    * Create an instance of {@link OpFEPSpyOnRequest}
    * 
    */
   public OpFEPSpyOnRequest createOpFEPSpyOnRequest()
   {
      // The spy and service-state requests carry no fields beyond the base request, so the element
      // name alone selects the operation.
      return new OpFEPSpyOnRequest();
   }

   /**
    * Create an instance of {@link OpFEPComStateOutOfServiceResponse}
    * 
    */
   public OpFEPComStateOutOfServiceResponse createOpFEPComStateOutOfServiceResponse()
   {
      return new OpFEPComStateOutOfServiceResponse();
   }

   /**
    * Create an instance of {@link OpFEPComStateInServiceResponse}
    * 
    */
   public OpFEPComStateInServiceResponse createOpFEPComStateInServiceResponse()
   {
      return new OpFEPComStateInServiceResponse();
   }

   /**
    * Create an instance of {@link OpEqpChangeEqpTagResponse}
    * 
    */
   public OpEqpChangeEqpTagResponse createOpEqpChangeEqpTagResponse()
   {
      return new OpEqpChangeEqpTagResponse();
   }

   /**
    * Create an instance of {@link OpEqpChangeVarForceIntResponse}
    * 
    */
   public OpEqpChangeVarForceIntResponse createOpEqpChangeVarForceIntResponse()
   {
      return new OpEqpChangeVarForceIntResponse();
   }

   /**
    * Create an instance of {@link OpEqpChangeVarStatusRequest}
    * 
    */
   public OpEqpChangeVarStatusRequest createOpEqpChangeVarStatusRequest()
   {
      return new OpEqpChangeVarStatusRequest();
   }

   /**
    * Create an instance of {@link OpFEPSpyOffRequest}
    * 
    */
   public OpFEPSpyOffRequest createOpFEPSpyOffRequest()
   {
      return new OpFEPSpyOffRequest();
   }

   /**
    * Create an instance of {@link OpEqpChangeEqpStatusResponse}
    * 
    */
   public OpEqpChangeEqpStatusResponse createOpEqpChangeEqpStatusResponse()
   {
      return new OpEqpChangeEqpStatusResponse();
   }

   /**
    * Create an instance of {@link OpEqpChangeEqpStatusRequest}
    * 
    */
   public OpEqpChangeEqpStatusRequest createOpEqpChangeEqpStatusRequest()
   {
      return new OpEqpChangeEqpStatusRequest();
   }

   /**
    * Create an instance of {@link OpEqpChangeVarStatusResponse}
    * 
    */
   public OpEqpChangeVarStatusResponse createOpEqpChangeVarStatusResponse()
   {
      return new OpEqpChangeVarStatusResponse();
   }

   /**
    * Create an instance of {@link OpEqpChangeVarForceFloatResponse}
    * 
    */
   public OpEqpChangeVarForceFloatResponse createOpEqpChangeVarForceFloatResponse()
   {
      return new OpEqpChangeVarForceFloatResponse();
   }

   /**
    * Create an instance of {@link OpEqpChangeVarForceFloatRequest}
    * 
    */
   public OpEqpChangeVarForceFloatRequest createOpEqpChangeVarForceFloatRequest()
   {
      // newForceStatus and newValue start at 0, and since they are primitives, 0 is also what an
      // absent element reads back as.
      return new OpEqpChangeVarForceFloatRequest();
   }

   /**
    * Create an instance of {@link OpFEPSpyOffResponse}
    * 
    */
   public OpFEPSpyOffResponse createOpFEPSpyOffResponse()
   {
      return new OpFEPSpyOffResponse();
   }

   /**
    * Create an instance of {@link OpFEPComStateOutOfServiceRequest}
    * 
    */
   public OpFEPComStateOutOfServiceRequest createOpFEPComStateOutOfServiceRequest()
   {
      return new OpFEPComStateOutOfServiceRequest();
   }

   /**
    * Create an instance of {@link OpEqpChangeVarForceIntRequest}
    * 
    */
   public OpEqpChangeVarForceIntRequest createOpEqpChangeVarForceIntRequest()
   {
      // This is the integer twin of the float force request. Both carry the same element names, so
      // only the root element tells them apart.
      return new OpEqpChangeVarForceIntRequest();
   }

}
