/*
 * Wraps a list of RangeItem elements, each written as an item child, and the getter creates the
 * list when absent so it never returns null.
 */
package com.galtador.scadasoft.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Range", propOrder = {
    "item"
})
public class Range {

    @XmlElement(required = true)
    protected List<RangeItem> item;

    
    public List<RangeItem> getItem() {
        if (item == null) {
            item = new ArrayList<RangeItem>();
        }
        return this.item;
    }

}
