/*
 * A registry that JAXB consults when it builds a context for this package. It has one no-argument
 * create method per bound class, each returning a new empty instance, so JAXB learns the package's
 * types from it. Code can also call it to build a configuration tree by hand. The list getters of
 * these classes create their lists on first use, so a new object needs no setup before items are
 * added.
 */
package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    
    /**
     * JAXB needs a public no-argument constructor so that it can create the registry.
     */
    public ObjectFactory() {
    }

    
    /**
     * Configuration carries XmlRootElement, so the instance made here can be marshalled directly
     * as a document root.
     */
    public Configuration createConfiguration() {
        return new Configuration();
    }

    
    public ClassBinding createClassBinding() {
        return new ClassBinding();
    }

    
    public IdentityBinding createIdentityBinding() {
        return new IdentityBinding();
    }

    
    public Input createInput() {
        return new Input();
    }

    
    /**
     * Base types such as this one are concrete classes, so they too get factory methods.
     */
    public AttributeBinding createAttributeBinding() {
        return new AttributeBinding();
    }

    
    public MultiInputBinding createMultiInputBinding() {
        return new MultiInputBinding();
    }

    
    public MonoInputBinding createMonoInputBinding() {
        return new MonoInputBinding();
    }

    
    public LinearBinding createLinearBinding() {
        return new LinearBinding();
    }

    
    public EnumerationBinding createEnumerationBinding() {
        return new EnumerationBinding();
    }

    
    public StringEnumerationRangeBinding createStringEnumerationRangeBinding() {
        return new StringEnumerationRangeBinding();
    }

    
    public StringEnumerationRangeItem createStringEnumerationRangeItem() {
        return new StringEnumerationRangeItem();
    }

    
    public IntegerEnumerationRangeBinding createIntegerEnumerationRangeBinding() {
        return new IntegerEnumerationRangeBinding();
    }

    
    public IntegerEnumerationRangeItem createIntegerEnumerationRangeItem() {
        return new IntegerEnumerationRangeItem();
    }

    
    public BooleanBinding createBooleanBinding() {
        return new BooleanBinding();
    }

    
    public BooleanBindingFromString createBooleanBindingFromString() {
        return new BooleanBindingFromString();
    }

    
    public BooleanBindingFromRange createBooleanBindingFromRange() {
        return new BooleanBindingFromRange();
    }

    
    public Range createRange() {
        return new Range();
    }

    
    public RangeItem createRangeItem() {
        return new RangeItem();
    }

    
    public RangeItemToString createRangeItemToString() {
        return new RangeItemToString();
    }

    
    public RangeItemToInteger createRangeItemToInteger() {
        return new RangeItemToInteger();
    }

}
