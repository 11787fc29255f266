/*
 * A mono-input binding with optional scale and offset attributes, whose getters supply 1.0 and 0.0
 * when either is absent.
 */
package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LinearBinding")
public class LinearBinding
    extends MonoInputBinding
{

    /**
     * The value is boxed so that absence shows as null, which getScale hides.
     */
    @XmlAttribute(name = "scale")
    protected Double scale;
    @XmlAttribute(name = "offset")
    protected Double offset;

    
    /**
     * Unboxes the stored value. For example, with no scale attribute it yields 1.0, and
     * setScale(null) brings that default back.
     */
    public double getScale() {
        if (scale == null) {
            return  1.0D;
        } else {
            return scale;
        }
    }

    
    public void setScale(Double value) {
        this.scale = value;
    }

    
    /**
     * Returns 0.0 when the offset attribute is absent or was set to null.
     */
    public double getOffset() {
        if (offset == null) {
            return  0.0D;
        } else {
            return offset;
        }
    }

    
    public void setOffset(Double value) {
        this.offset = value;
    }

}
